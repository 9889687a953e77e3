/*
 * Runs the search screen: a query from the launching intent, the search box or a song request goes
 * through connectServer, and the reply is parsed into song and video lists shown in two list views
 * that a radio group switches between. Row taps on play, playlist, like, download or clear change
 * the item objects in place and redraw just that row through updateOnlyCell or
 * updateOnlyCellVideo. Download and thumbnail tasks report back through delegates that find the
 * item again by its id. arrSongs and arrVideos mirror the adapters' data, and the tab listener
 * reads their sizes to pick a list or an empty caption.
 */
package com.garleren.music4uplayer.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.garleren.music4uplayer.server.ParserJsonData;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskBitmap;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskBitmapDelegate;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntry;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntryDelegate;
import com.garleren.music4uplayer.server.asyntasks.DownloadTask;
import com.garleren.music4uplayer.server.asyntasks.DownloadTaskDelegate;
import com.garleren.music4uplayer.utils.ProcessBitmap;
import com.garleren.music4uplayer.views.controls.DialogMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;

public class SearchActivity extends BaseActivity{
    
    /**
     * Khai bao list songs
     */
    SongAdapter mSongAdapter = null;
    
    /**
     * Khai bao list video
     */
    VideoAdapter mVideoAdapter = null;
    
    /**
     * Khai bao bien cho phan tim kiem
     */
    ArrayList<Songs> arrSongs = null;	
    /**
     * Both lists are filled only by parserData, and the tab listener dereferences them, so
     * onCreate must create them before any tab can be checked.
     */
    ArrayList<Videos> arrVideos = null;	
    
    /**
     * Khai bao cac button chuc nang
     */
    private ImageButton btnBack = null;
    private ImageButton btnPlaylist = null;
    private ListView mListviewSong = null;
    private ListView mListviewVideo = null;
    private EditText edtSearch = null;
    private ImageButton btnSearch = null;
    /**
     * Holds the current query text: set from the "key_search" extra, the search box or the request
     * name, and read by connectServer for request 0.
     */
    private String content = "";
    private RadioGroup toggleButton = null;
    private RadioButton tabSongs = null;
    private RadioButton tabVideos = null;
    private TextView txtNoSong = null;
    private TextView txtNoVideo = null;
    private LinearLayout layoutNoSong = null;
    private TextView txtRequest = null;
    private EditText edtNameRequest = null;

    
    

    /**
     * Lang nghe su kien khi tai bai hat vao thiet bi (Download)
     */
    DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {
        
        @Override
        public void onUpdate(int idRequest, int song_id, int percent) {
            // Finds the row by scanning adapter items in order, so index equals the list position;
            // only the first item with a matching id is updated because of the break.
            int index = 0;
            if(mSongAdapter != null) {
                for (Songs s : mSongAdapter.items) {
                    if(s.getSongId() == song_id){
                        s.isDownloading = true;
                        s.percent = percent;
                        updateOnlyCell(index);
                        break;
                    }
                    index++;
                }
            }
            
        }
        
        @Override
        public void onSuccess(int idRequest, int song_id, File localFile) {
            int index = 0;
            // Marks the song as downloaded, keeps the local file path used later by click_Clear,
            // records it as offline, then redraws its row.
            for (Songs s : mSongAdapter.items) {
                if(s.getSongId() == song_id){
                    s.isDownloading = false;
                    s.isDownloaded = true;
                    s.localLink = localFile.getPath();
                    addSongToOffline(s);
                    updateOnlyCell(index);
                    break;
                }
                index++;
            }
            // numDownload is shared with the video delegate, so successes of both kinds count
            // together: the third success in a row shows the interstitial and resets the count to
            // 0.
            numDownload++;
            if(numDownload >= 3){
                mInterstitialAd.show();
                numDownload = 0;
            }
        }
        
        @Override
        public void onStart(int idRequest, int song_id) {
            // Marks the row as downloading before any progress arrives, so the row can show a busy
            // state at once.
            int index = 0;
            for (Songs s : mSongAdapter.items) {
                if(s.getSongId() == song_id){
                    s.isDownloading = true;
                    updateOnlyCell(index);
                    break;
                }
                index++;
            }
            
        }
        
        @Override
        public void onFailure(int idRequest, int song_id, String contentErr) {
            // Clears both flags so a later click_Download starts a new download for this song.
            int index = 0;
            for (Songs s : mSongAdapter.items) {
                if(s.getSongId() == song_id){
                    s.isDownloaded = false;
                    s.isDownloading = false;
                    updateOnlyCell(index);
                    break;
                }
                index++;
            }
        }
    };
    
    /**
     * Lang nghe su kien su dung chuc nang listsong
     */
    SongAdapter.AdapterSongListener adapterListener = new SongAdapter.AdapterSongListener() {
        
        @Override
        public void click_Selected(Songs song, int pos) {
            // Toggles membership first so the redrawn row matches the new state; addSongToPlayList
            // reports whether the song is the first one, and only then does playback start.
            song.isInPlaylist = !song.isInPlaylist;
            updateOnlyCell(pos);
            if(song.isInPlaylist){
                boolean isFirstSong = addSongToPlayList(song);
                if(isFirstSong){
                    MainActivity.callPlay(song);
                }
            }else{
                delSongFromPlayList(song);
            }
        }
        
        @Override
        public void click_Download(Songs song, int pos) {
            // Taps during a download are ignored; a downloaded song behaves as a playlist toggle;
            // otherwise a new DownloadTask saves it with an ".mp3" extension and reports progress
            // by song id to downloadDelegate.
            if(!song.isDownloading){
                if(song.isDownloaded){
    				click_Selected(song, pos);
    			}else{
                    DownloadTask downloadTask = new DownloadTask(SearchActivity.this, song.getSongId(), song.songName, ".mp3", downloadDelegate);
                    downloadTask.execute(song.getLink());
                }
            }
        }
        
        @Override
        public void click_Like(Songs song, int index) {
            // The like count changes locally before the server answers, with request 2 for like
            // and 3 for unlike; unlike floors the count at zero, so 0 stays 0 rather than becoming
            // -1.
            song.isLiked = !song.isLiked;
            if(song.isLiked){
                song.numLike++;
                connectServer(2, song.songID, false);
                addSongToLiked(song);
            }else{
                song.numLike--;
                if(song.numLike < 0) song.numLike = 0;
                connectServer(3, song.songID, false);
                delSongFromLiked(song);
            }
            updateOnlyCell(index);
            
        }

        @Override
        public void click_Play(Songs song, int index) {
            // Unlike click_Selected, this always starts playback of the song and adds one to its
            // local view count.
            song.isInPlaylist = true;
            song.numView++;
            addSongToPlayList(song);
            updateOnlyCell(index);
            MainActivity.callPlay(song);
        }
        
        @Override
        public void click_Clear(final Songs obj, final int index) {
            // Local state and the offline record change only when the file delete returns true; if
            // it fails, the row keeps its downloaded state and no message is shown.
            msgUtil.showDialogMessage(SearchActivity.this, "Confirm!", "Would you like to clear cache the song?", true, true, "Yes", "No",
					new DialogMessage.ProcessDialogMessage() {
						@Override
						public void click_Ok() {
							boolean ok = new File(obj.localLink).delete();
							if(ok){
								obj.localLink = "";
								obj.isDownloaded = false;
								updateOnlyCell(index);
								msgUtil.showToast(SearchActivity.this, "Congratulations, You have finished clear cache");
								delSongToOffline(obj);
							}
						}

						@Override
						public void click_Cancel() {
						}
					});
        }
	};
    
    /****
     * Update only 1 cell item in listview (use fast when download images)
     */
    private void updateOnlyCell(int index){
        // index is an adapter position, while getChildAt counts only on-screen rows: with first
        // visible position 5 and index 7 the child is 2. Passing that child as convertView makes
        // the adapter rebind it in place, avoiding a full notifyDataSetChanged; for a row off
        // screen getChildAt returns null and no shown row changes.
        int visiblePosition = mListviewSong.getFirstVisiblePosition();
        View view = mListviewSong.getChildAt(index - visiblePosition);
        mListviewSong.getAdapter().getView(index, view, mListviewSong);
    }
    
    /**
     * Same single-row redraw as updateOnlyCell, applied to the video list view.
     */
    private void updateOnlyCellVideo(int index){
        int visiblePosition = mListviewVideo.getFirstVisiblePosition();
        View view = mListviewVideo.getChildAt(index - visiblePosition);
        mListviewVideo.getAdapter().getView(index, view, mListviewVideo);
    }

    /**
     * Lang nghe su kien Tai ve mot Video
     */
    DownloadTaskDelegate downloadVideoDelegate = new DownloadTaskDelegate() {
		
		@Override
		public void onUpdate(int idRequest, int vID, int percent) {
			// Mirrors the song progress handler, matching videos by vID and guarding against a
			// missing adapter.
			int index = 0;
			if(mVideoAdapter != null) {
				for (Videos obj : mVideoAdapter.items) {
					if(obj.vID == vID){
						obj.isDownloading = true;
						obj.percent = percent;
						updateOnlyCellVideo(index);
						break;
					}
					index++;
				}
	        }
			
		}
		
		@Override
		public void onSuccess(int idRequest, int vID, File localFile) {
			// Unlike the song handler, a finished video is not added to any offline record; only
			// its flags and local path change.
			int index = 0;
			for (Videos obj : mVideoAdapter.items) {
				if(obj.vID == vID){
					obj.isDownloading = false;
					obj.isDownloaded = true;
					obj.localLink = localFile.getPath();
					updateOnlyCellVideo(index);
					break;
				}
				index++;
			}
			// Same counter as the song delegate, so a mix such as two songs and one video also
			// reaches three and shows the ad.
			numDownload++;
			if(numDownload >= 3){
				mInterstitialAd.show();
				numDownload = 0;
			}
		}
		
		@Override
		public void onStart(int idRequest, int vID) {
			int index = 0;
			for (Videos obj: mVideoAdapter.items) {
				if(obj.vID == vID){
					obj.isDownloading = true;
					updateOnlyCellVideo(index);
					break;
				}
				index++;
			}
			
		}
		
		@Override
		public void onFailure(int idRequest, int vID, String contentErr) {
			int index = 0;
			for (Videos obj : mVideoAdapter.items) {
				if(obj.vID == vID){
					obj.isDownloaded = false;
					obj.isDownloading = false;
					updateOnlyCellVideo(index);
					break;
				}
				index++;
			}
		}
	};
	
    /**
     * Lang nghe su kien Video adapter
     */
    VideoAdapter.AdapterVideoListener adapterVideoListener = new VideoAdapter.AdapterVideoListener() {
	
		@Override
		public void click_Play(Videos obj, int index) {
			// The video and its thumbnail go as separate parcelables, with the list index and type
			// 2; the slide animation is set after starting the activity so it applies to this
			// transition.
			intent = new Intent(SearchActivity.this, PlayVideoListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("video", obj);
			bundle.putParcelable("thumb", obj.thumb);
			bundle.putInt("index", index);
			bundle.putInt("type", 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			
			/**HIEU UNG MO MAN HINH LEN BEN TRAI**/
			SearchActivity.this.overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
		}
		
		@Override
		public void click_Download(Videos obj, int index) {
			// Starts a download only when the video is neither downloading nor already saved,
			// using an ".mp4" extension and the video delegate.
			if(!obj.isDownloading && !obj.isDownloaded){
				DownloadTask downloadTask = new DownloadTask(SearchActivity.this, obj.vID, obj.vName, ".mp4", downloadVideoDelegate);
				downloadTask.execute(obj.vLink);
			}
		}
		
		@Override
		public void click_Like(Videos obj, int index) {
			// Videos use the single request 1 with the new liked flag for both like and unlike,
			// whereas songs use separate requests 2 and 3.
			obj.isYourLiked = !obj.isYourLiked;
			connectServer(1, obj.vID, obj.isYourLiked);
			if(obj.isYourLiked){
				obj.vNumLike++;
				addVideoToLiked(obj);
			}else{
				obj.vNumLike--;
				if(obj.vNumLike < 0) obj.vNumLike = 0;
				delVideoFromLiked(obj);
			}
			updateOnlyCellVideo(index);
		}
		
		@Override
		public void click_Comment(Videos obj, int index) {
			showCommentVideo(obj);
		}
		
		@Override
		public void click_Clear(final Videos obj, final int index) {
			// Same confirm-and-delete flow as for songs, except no offline record is removed
			// afterwards.
			msgUtil.showDialogMessage(SearchActivity.this, "Confirm!", "Would you like to clear cache the video?", true, true, "Yes", "No",
					new DialogMessage.ProcessDialogMessage() {
						@Override
						public void click_Ok() {
							boolean ok = new File(obj.localLink).delete();
							if(ok){
								obj.localLink = "";
								obj.isDownloaded = false;
								updateOnlyCellVideo(index);
								msgUtil.showToast(SearchActivity.this, "Congratulations, You have finished clear cache");
							}
						}

						@Override
						public void click_Cancel() {
						}
					});
			
		}
	};
    
    
    /**
     * dialogProgress and asynEntryTask are replaced on every connectServer call, so they always
     * refer to the most recent request.
     */
    Dialog dialogProgress;
	AsyncTaskEntry asynEntryTask = null;
	AsyncTaskBitmap asynBitmapTask = null;

	
	/**
	 * Thumbnail results arrive here one per video; the first id argument is the video's vID passed
	 * to connectGetImage.
	 */
	AsyncTaskBitmapDelegate downloadBitmapDelegate = new AsyncTaskBitmapDelegate() {
		
		@Override
		public void onStart(int idRequest, int indexBitmap) {
		}
		
		@Override
		public void onSuccess(int vID, int indexBitmap, Bitmap bm, String name) {
			// Sets the thumbnail on the matching video and redraws its row, then saves the bitmap
			// under the same file name parserData checks, so later searches load it from local
			// storage instead of fetching it again; any exception is printed and not rethrown.
			try {
				int pos = 0;
				for (Videos v : arrVideos) {
					if(v.vID == vID){
						v.thumb = bm;
						updateOnlyCellVideo(pos);
						break;
					}
					pos++;
				}
				ProcessBitmap processBitmap = new ProcessBitmap();
				processBitmap.saveImage(SearchActivity.this, name, bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(int idRequest, int indexBitmap, String contentErr) {
		}
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        
        /*******LOAD ADMOB******/
        final AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        
        btnBack = (ImageButton)findViewById(R.id.search_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
            }
        });
        
        btnPlaylist = (ImageButton)findViewById(R.id.search_btn_playlist);
        btnPlaylist.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK to the caller only when the playlist has songs; with an empty
                // playlist the screen stays open and shows a toast.
                if(arrSongsPlaylist.size() > 0){
                    setResult(RESULT_OK);
                    finish();
                }else{
                    msgUtil.showToast(SearchActivity.this, "Your playlist is empty, please choose a song to play.");
                }
            }
        });
        edtSearch = (EditText)findViewById(R.id.search_edtsearch);
        edtSearch.setTypeface(font);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only when a non-empty query was sent, so any other editor action
				// keeps its default handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					content = v.getText().toString().trim();
					if(content.length() > 0){
						connectServer(0, 0, false);
						handled = true;
					}else{
						msgUtil.showToast(SearchActivity.this, "Please enter song name or artist to search");
					}
				}
				return handled;
			}
		});
        
        layoutNoSong = (LinearLayout)findViewById(R.id.search_layout_no_song);
        edtNameRequest = (EditText)findViewById(R.id.search_edt_name_request);
        edtNameRequest.setTypeface(font);
        edtNameRequest.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Sends request 4 with uID as the id; connectServer reads the requested name from
				// the field again itself.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String name = v.getText().toString().trim();
					if(name.length() > 0){
						connectServer(4, uID, false);
						handled = true;
					}
				}
				return handled;
			}
		});
        txtRequest = (TextView)findViewById(R.id.search_request);
        txtRequest.setTypeface(font);
        txtRequest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the request label sends the same request as the keyboard send action,
				// and does nothing when the field is empty.
				String name = edtNameRequest.getText().toString().trim();
				if(name.length() > 0){
					connectServer(4, uID, false);
				}
			}
		});
        txtNoSong = (TextView)findViewById(R.id.search_empty_caption_song);
        txtNoSong.setTypeface(font);
        
        txtNoVideo = (TextView)findViewById(R.id.search_empty_caption_video);
        txtNoVideo.setTypeface(font);
        
        mListviewSong = (ListView)findViewById(R.id.search_listView_song);
        mListviewVideo = (ListView)findViewById(R.id.search_listView_video);
        
        /*****XU LY CHUYEN TAB*****/
        toggleButton = (RadioGroup)findViewById(R.id.search_toggle);
        toggleButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// On the songs tab the incoming view is the song list if there are results, or the
				// no-song layout if not; the outgoing video side is animated on whichever of its
				// views was in use, the list or the empty caption.
				if(checkedId == R.id.search_tab_song){
					if(arrSongs.size() > 0){
						mListviewSong.setVisibility(View.VISIBLE);
						animationManager.runAnimations(SearchActivity.this, mListviewSong, R.anim.slide_show_right);
						
						mListviewVideo.setVisibility(View.GONE);
						animationManager.runAnimations(SearchActivity.this, arrVideos.size() > 0 ? mListviewVideo: txtNoVideo, R.anim.slide_hide_right);
						
						layoutNoSong.setVisibility(View.GONE);
						txtNoVideo.setVisibility(View.GONE);
					}else{
						mListviewSong.setVisibility(View.GONE);
						layoutNoSong.setVisibility(View.VISIBLE);
						animationManager.runAnimations(SearchActivity.this, layoutNoSong, R.anim.slide_show_right);
						
						txtNoVideo.setVisibility(View.GONE);
						mListviewVideo.setVisibility(View.GONE);
						
						animationManager.runAnimations(SearchActivity.this, arrVideos.size() > 0 ? mListviewVideo: txtNoVideo, R.anim.slide_hide_right);
					}
					
				}else if(checkedId == R.id.search_tab_video){
					// Mirrors the songs branch for the video tab, sliding to the left instead of
					// to the right.
					if(arrVideos.size() > 0){
						mListviewSong.setVisibility(View.GONE);
						animationManager.runAnimations(SearchActivity.this, arrSongs.size() > 0 ? mListviewSong: layoutNoSong, R.anim.slide_hide_left);
						
						mListviewVideo.setVisibility(View.VISIBLE);
						animationManager.runAnimations(SearchActivity.this, mListviewVideo, R.anim.slide_show_left);
						
						txtNoVideo.setVisibility(View.GONE);
						layoutNoSong.setVisibility(View.GONE);
					}else{
						mListviewVideo.setVisibility(View.GONE);
						txtNoVideo.setVisibility(View.VISIBLE);
						animationManager.runAnimations(SearchActivity.this, txtNoVideo, R.anim.slide_show_left);
						
						layoutNoSong.setVisibility(View.GONE);
						mListviewSong.setVisibility(View.GONE);
						
						animationManager.runAnimations(SearchActivity.this, arrSongs.size() > 0 ? mListviewSong: layoutNoSong, R.anim.slide_hide_left);
							
					}
					
				}
			}
		});
        
        tabSongs = (RadioButton)findViewById(R.id.search_tab_song);
        tabVideos = (RadioButton)findViewById(R.id.search_tab_video);
        
        arrSongs = new ArrayList<Songs>();
        arrVideos = new ArrayList<Videos>();
        
        // Each adapter starts with its own empty list; parserData later fills it through addAll
        // and setListData.
        mSongAdapter = new SongAdapter(SearchActivity.this, R.layout.item_songs, new ArrayList<Songs>(), adapterListener);
        mListviewSong.setAdapter(mSongAdapter);
        mSongAdapter.notifyDataSetChanged();
        
        mVideoAdapter = new VideoAdapter(SearchActivity.this, R.layout.item_video, new ArrayList<Videos>(), adapterVideoListener);
        mListviewVideo.setAdapter(mVideoAdapter);
        mVideoAdapter.notifyDataSetChanged();
        // The video list starts hidden, since a finished search checks the songs tab unless only
        // videos were found.
        mListviewVideo.setVisibility(View.GONE);
        
        
        intent = getIntent();
        content = intent.getStringExtra("key_search");
        // A non-empty "key_search" extra starts the search at once; an empty one shows a hint and
        // leaves the lists empty.
        if(content.length() > 0){
        	connectServer(0, 0, false);
        }else{
        	msgUtil.showToast(SearchActivity.this, "Please enter song name or artist to search");
        }
        
    }
    
    @Override
    public void onBackPressed() {
    	// Plays the same right slide on back as the back button does.
    	super.onBackPressed();
    	SearchActivity.this.overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
    }
    
    
	/**
	 * idReq: 0 search, 1 like/dislike video, 2 like song, 3 dislike song, 4 song request
	 */
	private void connectServer(final int idReq, int _ID, boolean isFlag) {
		// Builds a new progress dialog for each request. With setCancelable(false) the back key
		// cannot dismiss it, so the cancel listener runs only if cancel() is called on the dialog.
		dialogProgress = msgUtil.initCustomDialogProgress(SearchActivity.this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (asynEntryTask != null)
					asynEntryTask.cancel(true);
			}
		});
		dialogProgress.setCancelable(false);

		AsyncTaskEntryDelegate entryDelegate = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int idRequest) {
				dialogProgress.show();
			}

			@Override
			public void onSuccess(int idRequest, String result) {
				dialogProgress.dismiss();
				
				// A result equal to "-1" is handled as a connection failure; for requests 1 to 3
				// the reply is otherwise ignored apart from closing the dialog.
				if(result.compareToIgnoreCase("-1") == 0){
					msgUtil.showToast(SearchActivity.this, "Can not connect to server, please check internet on your device.");
				}else{
    				if(idRequest == 0){
    					parserData(idRequest, result);
    				}else if(idRequest == 4){
    				    // After a song request succeeds, the requested name becomes the query and
    				    // a new search runs, so the lists refresh for that name.
    				    msgUtil.showToast(SearchActivity.this, "Thank for your request, we will update for you as soon as possible.");
    				    content = edtNameRequest.getText().toString().trim();
    				    connectServer(0, 0, false);
    				}
				}
			}

			@Override
			public void onFailure(int idRequest, String contentErr) {
				dialogProgress.dismiss();
				msgUtil.showToast(SearchActivity.this, contentErr);
			}
		};
		
		// url stays empty for any other idReq, so no request is sent; parm stays empty for the
		// like and unlike requests.
		String url = "";
		// The token goes in the request body, so no URL carries it.
		String parm = "";
		asynEntryTask = new AsyncTaskEntry(entryDelegate);
		switch (idReq) {
		case 0:
			url = urlUtil.search(uID, cCode, content, version);
			parm = "token=" + Uri.encode(getDeviceName());
			// Only the search and request URLs carry typed text. ServerConfigs has encoded it
			// already, and the allowed set keeps URL structure characters and '%' as they are, so
			// those escapes are not encoded twice.
			url = Uri.encode(url, ParserJsonData.ALLOWED_URI_CHARS);
			break;
		case 1:
			url = urlUtil.likeOrDisLikeVideo(_ID, uID, isFlag);
			break;
		case 2:
			url = urlUtil.likeSong(_ID, uID);
			break;
		case 3:
			url = urlUtil.disLikeSong(_ID, uID);
			break;
		case 4:
			String name = edtNameRequest.getText().toString().trim();
			url = urlUtil.request_song(uID, cCode, name, "SONG");
			parm = "token=" + Uri.encode(getDeviceName());
			url = Uri.encode(url, ParserJsonData.ALLOWED_URI_CHARS);
			break;
		default:
			break;
		}
		// idReq is passed along and comes back as idRequest in the delegate, which is how
		// onSuccess picks between parsing and the request toast.
		if (url.length() > 0) asynEntryTask.executeGet(idReq, url, parm);
	}
	
	private void parserData(int idREQ, String result) {
		try {
			ParserJsonData parserJson = new ParserJsonData();
			switch (idREQ) {
			case 0:
				// The parser returns songs at index 0 and videos at index 1 of the vector.
				Vector<ArrayList> vector = parserJson.parserSearchData(SearchActivity.this, result);
				ArrayList<Songs> songList = vector.get(0);
				ArrayList<Videos> videoList = vector.get(1);
				
				// All four containers are emptied before adding, so a new search replaces earlier
				// results instead of adding to them.
				arrSongs.clear();
				arrVideos.clear();
				mSongAdapter.clear();
				mVideoAdapter.clear();
				
				if(songList.size() != 0 || videoList.size() != 0) {
				    ProcessBitmap processBitmap = new ProcessBitmap();
					for (Videos obj : videoList) {
						// The cache name repeats the id, e.g. vID 12 gives "videothumb12_12.png";
						// the same name goes to connectGetImage and is used when the fetched
						// bitmap is saved, so later lookups find it.
						String fileName = "videothumb" + obj.vID+"_"+obj.vID + ".png";
						File filePath = processBitmap.checkImageOnLocal(SearchActivity.this, fileName);
						if (filePath != null) {
							// A cached thumbnail is decoded here at once, while a missing one is
							// fetched later and set by downloadBitmapDelegate.
							obj.thumb = BitmapFactory.decodeFile(filePath.getPath());
						} else {
							connectGetImage(obj.vID, fileName, 0, obj.vLinkPhoto);
						}
					}
					
					arrSongs.addAll(songList);
					arrVideos.addAll(videoList);
					
					mSongAdapter.addAll(songList);
					mVideoAdapter.addAll(videoList);
					mSongAdapter.setListData(songList);
					mVideoAdapter.setListData(videoList);
					// Clearing the check first makes setChecked fire the tab listener even when
					// that tab was already checked, so the views refresh; e.g. 0 songs and 3
					// videos selects the videos tab.
					toggleButton.clearCheck();
					if(songList.size() == 0 && videoList.size() > 0){
						tabVideos.setChecked(true);
					}else{
						tabSongs.setChecked(true);
					}
				}else{
					layoutNoSong.setVisibility(View.VISIBLE);
					mListviewSong.setVisibility(View.GONE);
					mListviewVideo.setVisibility(View.GONE);
					
					// With both lists empty, checking the songs tab runs the listener's empty
					// branch, which keeps the no-song layout shown and animates it.
					toggleButton.clearCheck();
					tabSongs.setChecked(true);
				}
				break;
            default:
                break;
			}
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
	}
	
	private void connectGetImage(int vID, String vName, int indexBitmap, String url) {
		// asynBitmapTask is replaced on each call, so several thumbnail fetches can run at once;
		// each result is matched back to its video by vID, and vName here is the cache file name.
		asynBitmapTask = new AsyncTaskBitmap(downloadBitmapDelegate);
		asynBitmapTask.executeBitmap(vID, indexBitmap, url, "", vName);
	}
}
