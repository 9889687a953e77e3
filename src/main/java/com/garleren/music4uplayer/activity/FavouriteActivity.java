/*
 * Shows the user's liked songs and liked videos in two lists, with a radio group switching between
 * them, and lets the user play, queue, download, like or unlike each item and delete its cached
 * file. Both adapters are built from copies of the inherited liked collections. Download delegates
 * match each callback to a row by id, update that item's flags and redraw just that row. Like
 * toggles call connectServer, which shows a progress dialog while a GET request runs. Leaving
 * through the buttons sets a result code that tells the caller what to open next.
 */
package com.garleren.music4uplayer.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.models.SongAdapter;
import com.garleren.music4uplayer.models.Songs;
import com.garleren.music4uplayer.models.VideoAdapter;
import com.garleren.music4uplayer.models.Videos;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntry;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntryDelegate;
import com.garleren.music4uplayer.server.asyntasks.DownloadTask;
import com.garleren.music4uplayer.server.asyntasks.DownloadTaskDelegate;
import com.garleren.music4uplayer.views.controls.DialogMessage;

import java.io.File;
import java.util.ArrayList;

public class FavouriteActivity extends BaseActivity {

    private ImageButton btnBack = null;
    private ImageButton btnPlaylist = null;

    private LinearLayout layoutNoSong = null;
    private LinearLayout layoutNoVideo = null;
    private TextView txtOpenLibs = null;
    private TextView txtOpenVideo = null;
    private ListView mListviewSong = null;
    private ListView mListviewVideo = null;
    SongAdapter mSongAdapter;
    VideoAdapter mVideoAdapter;

    /**
     * Each callback walks the adapter items in order until the song id matches, so i ends up as
     * that row's adapter position. If no item matches, nothing changes. Only onUpdate checks
     * whether the song adapter exists yet.
     */
    DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {
        @Override
        public void onUpdate(int idRequest, int song_id, int percent) {
            if(mSongAdapter == null)return;
            int i = 0;
            for (Songs obj : mSongAdapter.items) {
                if (obj.getSongId() == song_id) {
                    obj.isDownloading = true;
                    obj.percent = percent;
                    // Progress ticks also set isDownloading, so a row shows as busy even if it
                    // never saw onStart.
                    updateOnlyCell(i);
                    break;
                }
                i++;
            }
        }

        @Override
        public void onSuccess(int idRequest, int song_id, File localFile) {
            int i = 0;
            for (Songs obj : mSongAdapter.items) {
                if (obj.getSongId() == song_id) {
                    obj.isDownloading = false;
                    obj.isDownloaded = true;
                    obj.localLink = localFile.getPath();
                    // Called once the item has its local path, so the offline record it receives
                    // points at the downloaded file.
                    addSongToOffline(obj);
                    updateOnlyCell(i);
                    break;
                }
                i++;
            }

            // numDownload is shared with the video delegate, so completed downloads of both kinds
            // count together. For example, two songs and then one video bring it to 3, which shows
            // the interstitial and resets the count to 0.
            numDownload++;
            if (numDownload >= 3) {
                mInterstitialAd.show();
                numDownload = 0;
			}
        }

        @Override
        public void onStart(int idRequest, int song_id) {
            int i = 0;
            for (Songs obj : mSongAdapter.items) {
                if (obj.getSongId() == song_id) {
                    obj.isDownloading = true;
                    updateOnlyCell(i);
                    break;
                }
                i++;
            }
        }

        @Override
        public void onFailure(int idRequest, int song_id, String contentErr) {
            int i = 0;
            for (Songs obj : mSongAdapter.items) {
                if (obj.getSongId() == song_id) {
                    obj.isDownloaded = false;
                    obj.isDownloading = false;
                    updateOnlyCell(i);
                    break;
                }
                i++;
            }

        }

    };
    
    /**
     * Row actions for the song list. Each handler changes the shared Songs object first and then
     * redraws its row with updateOnlyCell.
     */
    SongAdapter.AdapterSongListener adapterListener = new SongAdapter.AdapterSongListener() {
        @Override
        public void click_Selected(Songs song, int position) {
            // Flips playlist membership and redraws the row before the playlist itself is changed.
            song.isInPlaylist = !song.isInPlaylist;
            updateOnlyCell(position);
            if (song.isInPlaylist) {
                // When addSongToPlayList returns true, playback starts with this song at once.
                // Otherwise the song is only queued.
                boolean isFirstSong = BaseActivity.addSongToPlayList(song);
                if (isFirstSong) {
                    MainActivity.callPlay(song);
                }
            } else {
                BaseActivity.delSongFromPlayList(song);
            }
            
        }
        
        @Override
        public void click_Download(Songs song, int position) {
            // Taps are ignored while a download runs. For a song that is already downloaded, the
            // download button acts like the select toggle.
            if (!song.isDownloading) {
                if (song.isDownloaded) {
                    click_Selected(song, position);
                } else {
                    // The song id passed here comes back in every downloadDelegate callback and is
                    // how the row is found again.
                    DownloadTask downloadTask = new DownloadTask(FavouriteActivity.this,
                            song.getSongId(), song.songName, ".mp3", downloadDelegate);
                    downloadTask.execute(song.getLink());
                }
            }
        }
        
        @Override
        public void click_Like(Songs song, int index) {
            // Liking sends request code 2 and unliking sends code 3, so isFlag is not used for
            // songs. The local count never goes below zero: if numLike is 0 when a song is
            // unliked, 0 - 1 = -1 is clamped back to 0.
            song.isLiked = !song.isLiked;
        	if (song.isLiked) {
        		song.numLike++;
                connectServer(2, song.songID, false);
                addSongToLiked(song);
            }else {
            	song.numLike--;
                if (song.numLike < 0) song.numLike = 0;
                connectServer(3, song.songID, false);
                delSongFromLiked(song);
            }
            updateOnlyCell(index);
        }

        @Override
        public void click_Clear(final Songs obj, final int index) {
            // The item's fields are reset, the row redrawn, the toast shown and the offline entry
            // removed only when the file is really deleted. If delete returns false, nothing
            // changes and no message appears.
            msgUtil.showDialogMessage(FavouriteActivity.this, "Confirm!", "Would you like to clear cache the song?", true, true, "Yes", "No", new DialogMessage.ProcessDialogMessage() {

                @Override
                public void click_Ok() {
                    File file = new File(obj.localLink);
                    boolean deleted = file.delete();
                    if (deleted) {
                        obj.localLink = "";
                        obj.isDownloaded = false;
                        updateOnlyCell(index);
                        msgUtil.showToast(FavouriteActivity.this, "Congratulations, You have finished clear cache");
                        delSongToOffline(obj);
                    }
                }

                @Override
                public void click_Cancel() {

                }
            });
        }

        @Override
        public void click_Play(Songs song, int index) {
            // Play always marks the song as queued, counts a view and starts playback, whatever
            // addSongToPlayList returns.
            song.isInPlaylist = true;
        	song.numView++;
            updateOnlyCell(index);
            BaseActivity.addSongToPlayList(song);
            MainActivity.callPlay(song);
        }
    };

    /**
     * Turns an adapter position into a child index of the ListView and rebinds that existing child
     * through getView. For example, with first visible position 5 and index 7, child 2 is
     * refreshed. For an off-screen row getChildAt gives null, so getView builds a view that is
     * never shown.
     */
    private void updateOnlyCell(int index) {
        int firstPosition = mListviewSong.getFirstVisiblePosition();
        View v = mListviewSong.getChildAt(index - firstPosition);
        mListviewSong.getAdapter().getView(index, v, mListviewSong);
    }

    /**
     * Mirrors the song delegate, keyed by vID. On success it records the local path but makes no
     * offline-collection call.
     */
    DownloadTaskDelegate downloadVideoDelegate = new DownloadTaskDelegate() {
        @Override
        public void onUpdate(int idRequest, int vID, int percent) {
            if(mVideoAdapter == null) return;
            int i = 0;
            for (Videos obj : mVideoAdapter.items) {
                if (obj.vID == vID) {
                    obj.isDownloading = true;
                    obj.percent = percent;
                    updateOnlyCellVideo(i);
                    break;
                }
                i++;
            }
        }

        @Override
        public void onSuccess(int idRequest, int vID, File localFile) {
            int i = 0;
            for (Videos obj : mVideoAdapter.items) {
                if (obj.vID == vID) {
                    obj.isDownloading = false;
                    obj.isDownloaded = true;
                    obj.localLink = localFile.getPath();
                    updateOnlyCellVideo(i);
                    break;
                }
                i++;
            }
            
            numDownload++;
            if (numDownload >= 3) {
                mInterstitialAd.show();
                numDownload = 0;
			}
        }

        @Override
        public void onStart(int idRequest, int vID) {
            int i = 0;
            for (Videos obj : mVideoAdapter.items) {
                if (obj.vID == vID) {
                    obj.isDownloading = true;
                    updateOnlyCellVideo(i);
                    break;
                }
                i++;
            }
        }

        @Override
        public void onFailure(int idRequest, int vID, String contentErr) {
        	int i = 0;
            for (Videos obj : mVideoAdapter.items) {
                if (obj.vID == vID) {
                    obj.isDownloaded = false;
                    obj.isDownloading = false;
                    updateOnlyCellVideo(i);
                    break;
                }
                i++;
            }
        }
    };

    VideoAdapter.AdapterVideoListener adapterVideoListener = new VideoAdapter.AdapterVideoListener() {
        @Override
        public void click_Download(Videos obj, int index) {
        	// A download starts only when the video is neither downloading nor already downloaded.
        	// There is no fallback action for a video that is already downloaded.
        	if(!obj.isDownloading &&!obj.isDownloaded){
	            DownloadTask downloadTask = new DownloadTask(FavouriteActivity.this, obj.vID,obj.vName, ".mp4", downloadVideoDelegate);
	            downloadTask.execute(obj.vLink);
        	}
        }

        @Override
        public void click_Play(Videos obj, int index) {
        	// Passes the video, its thumbnail, the row index and type 2 in the bundle and waits
        	// for a result under request code 0. The slide-left transition matches how the song
        	// screens open.
        	intent = new Intent(FavouriteActivity.this, PlayVideoListActivity.class);
        	Bundle b = new Bundle();
        	b.putParcelable("video", obj);
        	b.putParcelable("thumb", obj.thumb);
        	b.putInt("index", index);
        	b.putInt("type", 2);
        	intent.putExtras(b);
        	startActivityForResult(intent, 0);
        	overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
        }

        @Override
        public void click_Like(Videos obj, int index) {
        	// isLike is the negation of the current state. It is sent as the flag with request
        	// code 1 before the local like count changes. The count is clamped at zero the same
        	// way as for songs.
        	boolean isLike = obj.isYourLiked ? false : true;
        	obj.isYourLiked = isLike;
        	connectServer(1, obj.vID, isLike);
            if (isLike) {
            	obj.vNumLike++;
                addVideoToLiked(obj);
            }else {
            	obj.vNumLike--;
                if (obj.vNumLike < 0) obj.vNumLike = 0;
                delVideoFromLiked(obj);
            }
        	updateOnlyCellVideo(index);
        }

        @Override
        public void click_Comment(Videos obj, int index) {
            showCommentVideo(obj);
        }

        // Same confirm-then-delete flow as for songs, but without any offline-collection update.
        @Override
        public void click_Clear(final Videos obj, final int index) {
            msgUtil.showDialogMessage(FavouriteActivity.this, "Confirm!", "Would you like to clear cache the video?", true, true, "Yes", "No", new DialogMessage.ProcessDialogMessage() {
                @Override
                public void click_Ok() {
                    File file = new File(obj.localLink);
                    boolean deleted = file.delete();
                    if (deleted) {
                        obj.localLink = "";
                        obj.isDownloaded = false;
                        updateOnlyCellVideo(index);
                        msgUtil.showToast(FavouriteActivity.this, "Congratulations, You have finished clear cache");
                    }
                }

                @Override
                public void click_Cancel() {

                }
            });
        }
    };

    /**
     * Same position-to-child mapping as updateOnlyCell, applied to the video list.
     */
    private void updateOnlyCellVideo(int index) {
		int firstPosition = mListviewVideo.getFirstVisiblePosition();
		View v = mListviewVideo.getChildAt(index - firstPosition);
		mListviewVideo.getAdapter().getView(index, v, mListviewVideo);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        
        // The banner is set visible only after an ad has loaded.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        
        btnBack = (ImageButton) findViewById(R.id.favourite_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
            }
        });

        btnPlaylist = (ImageButton) findViewById(R.id.favourite_btn_playlist);
        btnPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with RESULT_OK only when the inherited playlist has at least one song.
                // Otherwise the screen stays open and a toast explains why.
                if (arrSongsPlaylist.size() > 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    msgUtil.showToast(FavouriteActivity.this, "Your playlist is empty, please choose a song to play.");
                }
            }
        });
        TextView text  = (TextView) findViewById(R.id.favourite_nosong_caption);
        text.setTypeface(font);
        
        text  = (TextView) findViewById(R.id.favourite_novideo_caption);
        text.setTypeface(font);
        layoutNoSong = (LinearLayout) findViewById(R.id.favourite_empty_layout_song);

        layoutNoVideo = (LinearLayout) findViewById(R.id.favourite_empty_layout_video);
        
        txtOpenLibs = (TextView) findViewById(R.id.favourite_open_library);
        txtOpenLibs.setTypeface(fontBold);
        
        txtOpenLibs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 100 asks the caller to open the song library. The video link below
                // uses 101 for the video screen.
                setResult(100);
                finish();
                overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
            }
        });

        txtOpenVideo = (TextView) findViewById(R.id.favourite_open_video);
        txtOpenVideo.setTypeface(fontBold);
        
        txtOpenVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(101);
                finish();
                overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
            }
        });

        mListviewSong = (ListView) findViewById(R.id.favourite_listView_song);
        mListviewVideo = (ListView) findViewById(R.id.favourite_listView_video);

        // For each tab, the listener shows either its list or its empty placeholder, depending on
        // that adapter's count. It then animates out whichever view the other tab would be
        // showing. It reads both adapters, so they must exist before it first fires. That is why
        // the initial check comes after the adapters are built.
        final RadioGroup toggleButton = (RadioGroup) findViewById(R.id.favourite_toggle);
        toggleButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tab_song) {
                    if (mSongAdapter.getCount() > 0) {
                        layoutNoSong.setVisibility(View.GONE);
                        layoutNoVideo.setVisibility(View.GONE);
                        mListviewSong.setVisibility(View.VISIBLE);
                        animationManager.runAnimations(FavouriteActivity.this, mListviewSong, R.anim.slide_show_right);
                        mListviewVideo.setVisibility(View.GONE);
                        // The view animated out is chosen by the video adapter's count: the list
                        // if it has items, otherwise the empty layout.
                        animationManager.runAnimations(FavouriteActivity.this, mVideoAdapter.getCount() > 0 ? mListviewVideo : layoutNoVideo, R.anim.slide_hide_right);
                    } else {
                        layoutNoSong.setVisibility(View.VISIBLE);
                        layoutNoVideo.setVisibility(View.GONE);
                        mListviewSong.setVisibility(View.GONE);
                        animationManager.runAnimations(FavouriteActivity.this, layoutNoSong, R.anim.slide_show_right);
                        mListviewVideo.setVisibility(View.GONE);
                        animationManager.runAnimations(FavouriteActivity.this, mVideoAdapter.getCount() > 0 ? mListviewVideo : layoutNoVideo, R.anim.slide_hide_right);
                    }
                    
                } else if(checkedId == R.id.tab_video){      
                    if (mVideoAdapter.getCount() > 0) {
                        layoutNoSong.setVisibility(View.GONE);
                        layoutNoVideo.setVisibility(View.GONE);
                        mListviewSong.setVisibility(View.GONE);
                        animationManager.runAnimations(FavouriteActivity.this, mSongAdapter.getCount() > 0 ? mListviewSong : layoutNoSong, R.anim.slide_hide_left);
                        mListviewVideo.setVisibility(View.VISIBLE);
                        animationManager.runAnimations(FavouriteActivity.this, mListviewVideo, R.anim.slide_show_left);
                    } else {
                        layoutNoSong.setVisibility(View.GONE);
                        layoutNoVideo.setVisibility(View.VISIBLE);
                        mListviewSong.setVisibility(View.GONE);
                        animationManager.runAnimations(FavouriteActivity.this, mSongAdapter.getCount() > 0 ? mListviewSong : layoutNoSong, R.anim.slide_hide_left);
                        mListviewVideo.setVisibility(View.GONE);
                        animationManager.runAnimations(FavouriteActivity.this, layoutNoVideo, R.anim.slide_show_left);
                    }
                }
            }
        });
        
        // Each adapter gets a new ArrayList over the same item objects. Adding or removing liked
        // entries later does not change the rows shown, but flag changes on an item appear in both
        // places.
        mSongAdapter = new SongAdapter(this, R.layout.item_songs, new ArrayList<>(arrSongsLiked), adapterListener);
        mListviewSong.setAdapter(mSongAdapter);
        mSongAdapter.notifyDataSetChanged();

        mVideoAdapter = new VideoAdapter(this, R.layout.item_video, new ArrayList<>(arrVideoLiked), adapterVideoListener);
        mListviewVideo.setAdapter(mVideoAdapter);
        mVideoAdapter.notifyDataSetChanged();
        
        // The video list starts hidden. Selecting the song tab then runs the listener, when this
        // changes the selection, which sets the first visibility state.
        mListviewVideo.setVisibility(View.GONE);
        toggleButton.check(R.id.tab_song);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
    }

    /**
     * Both fields are replaced on every connectServer call, so they always refer to the most
     * recent request.
     */
    Dialog dialogProgress = null;
    AsyncTaskEntry asynEntryTask = null;
    
    /**
     * idReq selects the URL: 1 likes or unlikes a video using isFlag, 2 likes a song and 3 unlikes
     * a song. Any other code leaves the URL empty and sends nothing. The dialog is shown on start
     * and dismissed on success or failure; on failure the error text is also shown as a toast.
     */
    private void connectServer(int idReq, int _ID, boolean isFlag) {
        dialogProgress = msgUtil.initCustomDialogProgress(FavouriteActivity.this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(asynEntryTask != null)asynEntryTask.cancel(true);                
            }
        });
        // With cancelable set to false, the back key cannot dismiss the dialog, so the cancel
        // listener above runs only on an explicit cancel.
        dialogProgress.setCancelable(false);
        
        AsyncTaskEntryDelegate entryDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onSuccess(int idRequest, String result) {
                dialogProgress.dismiss();                
            }
            
            @Override
            public void onStart(int idRequest) {
                dialogProgress.show();                
            }
            
            @Override
            public void onFailure(int idRequest, String contentErr) {
                dialogProgress.dismiss();
                msgUtil.showToast(FavouriteActivity.this, contentErr);
            }
        };

        String url = "";

        asynEntryTask = new AsyncTaskEntry(entryDelegate);
        switch (idReq) {
            case 1:
                url = urlUtil.likeOrDisLikeVideo(_ID, uID, isFlag);
                break;
            case 2:
            	url = urlUtil.likeSong(_ID, uID);
                break;
            case 3:
                url = urlUtil.disLikeSong(_ID, uID);
                break;
        }

        // idReq is passed along so the delegate callbacks receive the same request code.
        if(url.length()>0) asynEntryTask.executeGet(idReq, url, "");

    }
}
