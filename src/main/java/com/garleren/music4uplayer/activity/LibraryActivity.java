/*
 * Browses the remote song catalogue and album list, and lets the user queue, play, like, download
 * and clear cached songs from either list. onCreate requests the first page of songs. When that
 * succeeds, it chains a request for the albums, and parserData turns each response into list
 * adapters. Scrolling to the end of the song list fetches further pages through loadMoreSong.
 * Choosing an album fetches its songs into a detail overlay, which has its own adapter, row
 * listener and download delegate, mirroring the main list. Row changes redraw single cells through
 * the updateOnlyCell helpers rather than reloading the whole list.
 */
package com.garleren.music4uplayer.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.models.Album;
import com.garleren.music4uplayer.models.AlbumAdapter;
import com.garleren.music4uplayer.models.SongAdapter;
import com.garleren.music4uplayer.models.Songs;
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

public class LibraryActivity extends BaseActivity {
	
	/**
	 * The scroll listener reads this as the catalogue size and requests another page only while it
	 * exceeds the rows shown; nothing in this class assigns it beyond zero, so paging stays idle
	 * until other code sets it.
	 */
	public static int totalSong = 0;
	
	private  RelativeLayout detailLayout;
	private ListView mListview;
	private ListView mDetailListview;
	private ListView mListviewAlbum;
	private View footer;
	
	private ArrayList<Songs> arrSongs = null;
	private ArrayList<Album> arrAlbums = null;
	private ArrayList<Songs> arrSongOfAlbum = null;
	private SongAdapter mSongAdapter;
	private SongAdapter mSongOfAlbumAdapter;
	private AlbumAdapter mAlbumAdapter;
	private TextView txtCaptionDetail;
	
	private ImageButton btnBack = null;
	private ImageButton btnPlaylist = null;
	private RadioGroup toggleButton;
	private EditText edtSearch = null;
	private EditText edtSearchDetail = null;
	
	/**
	 * Page number sent with song-list requests; because it is static it outlives the activity,
	 * which is why onCreate resets it to zero.
	 */
	private static int pageIndex = 0;
	/**
	 * Guards against repeated onScroll callbacks starting a second page request while one is in
	 * flight; both outcomes of loadMoreSong clear it.
	 */
	private boolean isLoadMore = false;
	
	/**
	 * Receives progress for downloads started from the main list. Each callback finds the song by
	 * id with a linear scan of the adapter's items, counting the position so only that row is
	 * redrawn.
	 */
	DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {
		
		@Override
		public void onUpdate(int idRequest, int song_id, int percent) {
			// Progress arrives often, so the scan returns at the first match.
			if(mSongAdapter != null) {
				int index = 0;
				for (Songs s : mSongAdapter.items) {
					if(s.getSongId() == song_id) {
						s.isDownloading = true;
						s.percent = percent;
						updateOnlyCell(index);
						return;
					} else {
						index++;
					}
				}
			}
		}
		
		@Override
		public void onSuccess(int idRequest, int song_id, File localFile) {
			int index = 0;
			for (Songs s : mSongAdapter.items) {
				if(s.getSongId() == song_id) {
					s.isDownloading = false;
					s.isDownloaded = true;
					s.localLink = localFile.getPath();

					addSongToOffline(s);
					updateOnlyCell(index);
					break;
				} else {
					index++;
				}
			}
			
			// This counter is shared with the album overlay delegate, so successes from both lists
			// add up: two main-list downloads and one overlay download show the interstitial on
			// the third, then the count restarts at zero.
			numDownload++;
			if(numDownload >= 3){
				mInterstitialAd.show();
				numDownload = 0;
			}
		}
		
		@Override
		public void onStart(int idRequest, int song_id) {
			int index = 0;
			for (Songs s : mSongAdapter.items) {
				if(s.getSongId() == song_id) {
					s.isDownloading = true;
					updateOnlyCell(index);
					break;
				} else {
					index++;
				}
			}
		}
		
		@Override
		public void onFailure(int idRequest, int song_id, String contentErr) {
			int index = 0;
			for (Songs s : mSongAdapter.items) {
				if(s.getSongId() == song_id) {
					s.isDownloaded = false;
					s.isDownloading = false;
					updateOnlyCell(index);
					break;
				} else {
					index++;
				}
			}
		}
	};
	
	/**
	 * Same bookkeeping as downloadDelegate, but against the album overlay's adapter. Closing the
	 * overlay sets that adapter to null while downloads may still run, hence the null checks.
	 */
	DownloadTaskDelegate downloadOnDetailDelegate = new DownloadTaskDelegate() {
		
		@Override
		public void onUpdate(int idRequest, int song_id, int percent) {
			if(mSongOfAlbumAdapter != null) {
				int index = 0;
				for (Songs s : mSongOfAlbumAdapter.items) {
					if(s.getSongId() == song_id) {
						s.isDownloading = true;
						s.percent = percent;
						updateOnlyCellForDetail(index);
						return;
					} else {
						index++;
					}
				}
			}
		}
		
		@Override
		public void onSuccess(int idRequest, int song_id, File localFile) {
			// The album overlay may have been closed meanwhile, dropping its adapter. The file
			// stays, and the song joins the offline list when it is next listed.
			if(mSongOfAlbumAdapter != null) {
				int index = 0;
				for (Songs s : mSongOfAlbumAdapter.items) {
					if(s.getSongId() == song_id) {
						s.isDownloading = false;
						s.isDownloaded = true;
						s.localLink = localFile.getPath();

						addSongToOffline(s);
						updateOnlyCellForDetail(index);
						break;
					} else {
						index++;
					}
				}
			}
			
			numDownload++;
			if(numDownload >= 3){
				mInterstitialAd.show();
				numDownload = 0;
			}
		}
		
		@Override
		public void onStart(int idRequest, int song_id) {
			if(mSongOfAlbumAdapter != null) {
				int index = 0;
				for (Songs s : mSongOfAlbumAdapter.items) {
					if(s.getSongId() == song_id) {
						s.isDownloading = true;
						updateOnlyCellForDetail(index);
						break;
					} else {
						index++;
					}
				}
			}
		}
		
		@Override
		public void onFailure(int idRequest, int song_id, String contentErr) {
			if(mSongOfAlbumAdapter != null) {
				int index = 0;
				for (Songs s : mSongOfAlbumAdapter.items) {
					if(s.getSongId() == song_id) {
						s.isDownloaded = false;
						s.isDownloading = false;
						updateOnlyCellForDetail(index);
						break;
					} else {
						index++;
					}
				}
			}
		}
	};
	
	/**
	 * Row actions for the main song list, each updating the Songs object and then redrawing its
	 * row.
	 */
	SongAdapter.AdapterSongListener adapterListener = new SongAdapter.AdapterSongListener() {
		
		@Override
		public void click_Selected(Songs song, int pos) {
			song.isInPlaylist = !song.isInPlaylist;
			updateOnlyCell(pos);
			
			if(song.isInPlaylist) {
				// A true result from adding to the playlist starts playback of this song
				// immediately; otherwise it is only queued.
				boolean isFirstSong = addSongToPlayList(song);
				if(isFirstSong) MainActivity.callPlay(song);
			} else {
				delSongFromPlayList(song);
			}
		}
		
		@Override
		public void click_Download(Songs song, int pos) {
			
			// Prevents a second download of a song that is already running or finished; the file
			// is named after the song with an .mp3 extension.
			if(!song.isDownloading && !song.isDownloaded) {
				DownloadTask downloadTask = new DownloadTask(LibraryActivity.this, song.getSongId(), song.songName, ".mp3", downloadDelegate);
				downloadTask.execute(new String[] { song.getLink() });
			}
		}
		
		@Override
		public void click_Like(Songs song, int index) {
			// Liking toggles locally first, then sends request 2 (like) or 3 (unlike); the count
			// is clamped so unliking at zero stays at zero.
			song.isLiked = !song.isLiked;
			
			if(song.isLiked) {
				song.numLike++;
				connectServer(2, song.songID);
				addSongToLiked(song);
			} else {
				song.numLike--;
				if(song.numLike < 0) song.numLike = 0;
				connectServer(3, song.songID);
				delSongFromLiked(song);
			}

			updateOnlyCell(index);
		}
		
		@Override
		public void click_Play(Songs song, int index) {
			// Play always puts the song in the playlist and bumps its view count locally before
			// starting it.
			song.isInPlaylist = true;
			song.numView++;
			updateOnlyCell(index);
			addSongToPlayList(song);
			MainActivity.callPlay(song);
		}
		
		@Override
		public void click_Clear(final Songs obj, final int index) {
			msgUtil.showDialogMessage(LibraryActivity.this, "Confirm!", "Would you like to clear cache the song?", true, true, "Yes", "No", new DialogMessage.ProcessDialogMessage() {
				
				@Override
				public void click_Ok() {
					// State is reset only when the file was actually deleted, so a failed delete
					// leaves the row showing the song as downloaded.
					boolean ok = new File(obj.localLink).delete();
					if(ok) {
						obj.localLink = "";
						obj.isDownloaded = false;
						updateOnlyCell(index);
						msgUtil.showToast(LibraryActivity.this, "Congratulations, You have finished clear cache");
						delSongToOffline(obj);
					}
				}
				
				@Override
				public void click_Cancel() {
				}
			});
		}
	};
	
	/**
	 * Mirrors adapterListener for the album overlay, redrawing overlay rows and routing downloads
	 * to downloadOnDetailDelegate so progress lands in the overlay list.
	 */
	SongAdapter.AdapterSongListener adapterDetailListener = new SongAdapter.AdapterSongListener() {
		
		@Override
		public void click_Selected(Songs song, int pos) {
			song.isInPlaylist = !song.isInPlaylist;
			updateOnlyCellForDetail(pos);
			
			if(song.isInPlaylist) {
				boolean isFirstSong = addSongToPlayList(song);
				if(isFirstSong) MainActivity.callPlay(song);
			} else {
				delSongFromPlayList(song);
			}
		}
		
		@Override
		public void click_Download(Songs song, int pos) {
			
			if(!song.isDownloading && !song.isDownloaded) {
				DownloadTask downloadTask = new DownloadTask(LibraryActivity.this, song.getSongId(), song.songName, ".mp3", downloadOnDetailDelegate);
				downloadTask.execute(new String[] { song.getLink() });
			}
		}
		
		@Override
		public void click_Like(Songs song, int index) {
			song.isLiked = !song.isLiked;
			
			if(song.isLiked) {
				song.numLike++;
				connectServer(2, song.songID);
				addSongToLiked(song);
			} else {
				song.numLike--;
				if(song.numLike < 0) song.numLike = 0;
				connectServer(3, song.songID);
				delSongFromLiked(song);
			}

			updateOnlyCellForDetail(index);
		}
		
		@Override
		public void click_Play(Songs song, int index) {
			song.isInPlaylist = true;
			song.numView++;
			updateOnlyCellForDetail(index);
			addSongToPlayList(song);
			MainActivity.callPlay(song);
		}
		
		@Override
		public void click_Clear(final Songs obj, final int index) {
			msgUtil.showDialogMessage(LibraryActivity.this, "Confirm!", "Would you like to clear cache the song?", true, true, "Yes", "No", new DialogMessage.ProcessDialogMessage() {
				
				@Override
				public void click_Ok() {
					boolean ok = new File(obj.localLink).delete();
					if(ok) {
						obj.localLink = "";
						obj.isDownloaded = false;
						updateOnlyCellForDetail(index);
						msgUtil.showToast(LibraryActivity.this, "Congratulations, You have finished clear cache");
						delSongToOffline(obj);
					}
				}
				
				@Override
				public void click_Cancel() {
				}
			});
		}
	};
	
	/**
	 * Album row actions.
	 */
	AlbumAdapter.AdapterAlbumListener albumListener = new AlbumAdapter.AdapterAlbumListener() {

		@Override
		public void click_ViewAll(Album album, int index) {
			// Request 4 fetches the album's songs; the caption is set now, but the overlay only
			// appears once that response parses with at least one song.
			connectServer(4, album.aID);
			txtCaptionDetail.setText(album.aName);
		}

		@Override
		public void click_Follow(Album album, int index) {
			// Following sends request 5 to the server, while unfollowing only adjusts the local
			// count, clamped at zero.
			album.isYourLiked = !album.isYourLiked;
			addFollow(LibraryActivity.this, album, album.isYourLiked);
			if(album.isYourLiked) {
				album.aNumFollow++;
				connectServer(5, album.aID);
			} else {
				album.aNumFollow--;
				if(album.aNumFollow < 0) album.aNumFollow = 0;
			}
			
			updateOnlyCellForAlbum(index);
		}
	};
	
	/**
	 * Redraws one row without notifyDataSetChanged by letting the adapter rebind the existing
	 * child view. With the first visible position 10, index 12 maps to child 2. For an off-screen
	 * row, getChildAt returns null and no visible view is rebound.
	 */
	private void updateOnlyCell(int index) {
		int visiblePosition = mListview.getFirstVisiblePosition();
		View view = mListview.getChildAt(index - visiblePosition);
		mListview.getAdapter().getView(index, view, mListview);
	}
	
	private void updateOnlyCellForDetail(int index) {
		int visiblePosition = mDetailListview.getFirstVisiblePosition();
		View view = mDetailListview.getChildAt(index - visiblePosition);
		mDetailListview.getAdapter().getView(index, view, mDetailListview);
	}
	
	private void updateOnlyCellForAlbum(int index) {
		int visiblePosition = mListviewAlbum.getFirstVisiblePosition();
		View view = mListviewAlbum.getChildAt(index - visiblePosition);
		mListviewAlbum.getAdapter().getView(index, view, mListviewAlbum);
	}
	
	/**
	 * The list arrays must exist before connectServer(0, 0), because the song response appends to
	 * arrSongs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library);
		
		// Ads banner
		final AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(AdView.VISIBLE);
				super.onAdLoaded();
			}
		});
		
		// Second ads banner
				final AdView mAdView1 = (AdView) findViewById(R.id.adView1);
				AdRequest adRequest1 = new AdRequest.Builder().build();
				mAdView1.loadAd(adRequest1);
				mAdView1.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						mAdView1.setVisibility(AdView.VISIBLE);
						super.onAdLoaded();
					}
				});
		
		arrSongs = new ArrayList<Songs>();
		arrAlbums = new ArrayList<Album>();
		arrSongOfAlbum = new ArrayList<Songs>();
		
		// Reset here because the static value may still hold the page of an earlier visit.
		pageIndex = 0;
		connectServer(0, 0);
		
		btnBack = (ImageButton) findViewById(R.id.libs_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
			}
		});

		btnPlaylist = (ImageButton) findViewById(R.id.libs_btn_playlist);
		btnPlaylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK to the caller only when something is queued; otherwise it
				// stays open and explains why.
				if(arrSongsPlaylist.size() > 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					msgUtil.showToast(LibraryActivity.this, "Your playlist is empty, please choose a song to play.");
				}
			}
		});

		detailLayout = (RelativeLayout) findViewById(R.id.album_detail_layout);
		
		ImageButton closeDetail = (ImageButton) findViewById(R.id.album_detail_btn_back);
		closeDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dropping the adapter is what the overlay download delegates test for, so
				// downloads finishing later touch no stale rows.
				mSongOfAlbumAdapter.clear();
				mSongOfAlbumAdapter = null;
				mDetailListview.setAdapter(null);
				detailLayout.setVisibility(View.GONE);
				animationManager.runAnimations(LibraryActivity.this, detailLayout, R.anim.slide_hide_right);
			}
		});

		ImageButton playlistDetail = (ImageButton) findViewById(R.id.album_detail_btn_playlist);
		playlistDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(arrSongsPlaylist.size() > 0) {
					setResult(RESULT_OK);
					finish();
				} else {
					msgUtil.showToast(LibraryActivity.this, "Your playlist is empty, please choose a song to play.");
				}
			}
		});
		
		txtCaptionDetail = (TextView) findViewById(R.id.album_detail_caption);
		mListview = (ListView) findViewById(R.id.libs_listView_all);
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused; loadMoreSong adds it while a page loads and removes it on
		// either outcome.
		footer = layoutInflater.inflate(R.layout.footer_loadmore, null, false);
		
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Load the next page when the end of the list is reached and no search is active
				int total = (firstVisibleItem + visibleItemCount);
				// Example: first visible 0 and 8 visible rows out of 8 gives total 8, the end of
				// the list; with totalSong at 50 and an empty search box, pageIndex goes from 0 to
				// 1. A non-empty search blocks paging, since the end of a filtered list is not the
				// end of the catalogue.
				if (total == totalItemCount && totalItemCount > 0 && !isLoadMore && totalSong > total && edtSearch.getText().toString().trim().length() == 0) {
					isLoadMore = true;
					pageIndex++;
					loadMoreSong();
				}
			}
		});

		mListviewAlbum = (ListView) findViewById(R.id.libs_listView_album);
		mDetailListview = (ListView) findViewById(R.id.album_detail_listView);

		toggleButton = (RadioGroup) findViewById(R.id.libs_toggle);
		toggleButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// setText fires the search watcher, which checks the tab id already switched to
				// the new tab, so the newly shown list is filtered with an empty string.
				edtSearch.setText("");
				if(checkedId == R.id.tab_all) {
					mListview.setVisibility(View.VISIBLE);
					animationManager.runAnimations(LibraryActivity.this, mListview, R.anim.slide_show_right);
					mListviewAlbum.setVisibility(View.GONE);
					animationManager.runAnimations(LibraryActivity.this, mListviewAlbum, R.anim.slide_hide_right);
				} else if(checkedId == R.id.tab_artist) {
					mListview.setVisibility(View.GONE);
					animationManager.runAnimations(LibraryActivity.this, mListview, R.anim.slide_hide_left);
					mListviewAlbum.setVisibility(View.VISIBLE);
					animationManager.runAnimations(LibraryActivity.this, mListviewAlbum, R.anim.slide_show_left);
				}
			}
		});

		edtSearch = (EditText) findViewById(R.id.libs_edtsearch);
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters only the list of the checked tab; the adapters exist only after their
				// first successful response, hence the null checks.
				if(toggleButton.getCheckedRadioButtonId() == R.id.tab_all) {
					if(mSongAdapter != null) mSongAdapter.getFilter().filter(s);
				} else {
					if(mAlbumAdapter != null) mAlbumAdapter.getFilter().filter(s);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		edtSearchDetail = (EditText) findViewById(R.id.album_detail_edtsearch);
		edtSearchDetail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mSongOfAlbumAdapter.getFilter().filter(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
	}
	
	Dialog dialogProgress = null;
	AsyncTaskEntry asynEntryTask = null;
	AsyncTaskBitmap asynBitmapTask = null;
	
	/*
	 * idReq, idREQ:
	 * 0-> get All song.
	 * 1-> get all album
	 * 2-> Like
	 * 3-> Remove like
	 * 4-> Get all song of an album
	 * 5-> add follow
	 * */
	private void connectServer(int idReq, int songID) {
		// Each call builds a fresh progress dialog and a fresh task, replacing asynEntryTask; the
		// dialog is made non-cancelable, so the user cannot dismiss it while the request runs.
		dialogProgress = msgUtil.initCustomDialogProgress(this, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (asynEntryTask != null) {
					asynEntryTask.cancel(true);
				}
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
				// A result of "-1" means the server could not be reached. Only requests 0, 1 and 4
				// return lists to parse; like, unlike and follow responses are ignored.
				if(result.compareToIgnoreCase("-1") == 0) {
					msgUtil.showToast(LibraryActivity.this, "Can not connect to server, please check internet on your device.");
				} else {
					if(idRequest == 0 || idRequest == 1 || idRequest == 4) 
						parserData(idRequest, result);
				}

				dialogProgress.dismiss();
				
				// Albums are requested only after the first page of songs succeeds, so the two
				// requests never share the dialog. loadMoreSong uses its own delegate, so later
				// pages never trigger this chain.
				if(idRequest == 0 && pageIndex == 0) {
					connectServer(1, 0);
				}
			}
			
			@Override
			public void onFailure(int idRequest, String contentErr) {
				dialogProgress.dismiss();
				msgUtil.showToast(LibraryActivity.this, contentErr); 
			}
		};
		
		asynEntryTask = new AsyncTaskEntry(entryDelegate);
		
		String url = "";
		switch (idReq) {
		case 0:
			// Requests page pageIndex of pageCount songs.
			url = urlUtil.getAllSong(1, pageCount, pageIndex, cCode, version);
			asynEntryTask.executeGet(idReq, url, "");
			break;
		case 1:
			url = urlUtil.getAlbum(cCode, version);
			asynEntryTask.executeGet(idReq, url, "");
			break;
		case 2:
			url = urlUtil.likeSong(songID, uID);
			asynEntryTask.executeGet(idReq, url, "");
			break;
		case 3:
			url = urlUtil.disLikeSong(songID, uID);
			asynEntryTask.executeGet(idReq, url, "");
			break;
		case 4:
			url = urlUtil.getSongForAlbum(songID, cCode, version);
			asynEntryTask.executeGet(idReq, url, "");
			break;
		case 5:
			url = urlUtil.addFollow(songID);
			asynEntryTask.executeGet(idReq, url, "");
			break;

		default:
			break;
		}
	}
	
	/*
	 * idREQ:
	 * 0-> get All song.
	 * 1-> get all album
	 * 4-> Get all song of an album
	 * */
	private void parserData(int idREQ, String result) {
		try {
			ParserJsonData parserJson = new ParserJsonData();
			
			switch (idREQ) {
			case 0:
				// Song pages are appended, not replaced. The adapter starts from a copy of
				// arrSongs and later receives arrSongs through setListData; the list view is bound
				// to the adapter only once.
				arrSongs.addAll(parserJson.parserAllSong(this, result));
				if(arrSongs != null && arrSongs.size() > 0) {
					if(mSongAdapter == null) {
						mSongAdapter = new SongAdapter(this, R.layout.item_songs, new ArrayList<Songs>(arrSongs), adapterListener);
					} else {
						mSongAdapter.setListData(arrSongs);
					}
					
					if(mListview.getAdapter() == null) 
						mListview.setAdapter(mSongAdapter);
					
					mSongAdapter.notifyDataSetChanged();
				} else {
					msgUtil.showToast(this, ParserJsonData.errorContent);
				}
				break;
			case 1:
				arrAlbums.clear();
				// The parser's list replaces arrAlbums and is handed to the adapter, so a row
				// position equals an index into arrAlbums. connectGetImage relies on this when it
				// writes thumbnails back by index.
				arrAlbums = parserJson.parserAlbum(this, result);
				if(arrAlbums != null && arrAlbums.size() > 0) {
					ProcessBitmap processBitmap = new ProcessBitmap();
					for (int i = 0; i < arrAlbums.size(); i++) {
						Album obj = arrAlbums.get(i);
						
						// Thumbnails are cached per album id; for album 7 the file is album_7.png,
						// decoded directly when present and otherwise downloaded.
						String fileName = "album_" + obj.aID + ".png";
						File filePath = processBitmap.checkImageOnLocal(this, fileName);
						if(filePath != null) {
							obj.thumb = BitmapFactory.decodeFile(filePath.getPath());
						} else {
							connectGetImage(i, 0, obj.aLinkPhoto, fileName);
						}
					}					
					
					if(mAlbumAdapter == null) {
						mAlbumAdapter = new AlbumAdapter(this, R.layout.item_album, arrAlbums, albumListener);
					} else {
						mAlbumAdapter.setListData(arrAlbums);
					}

					if(mListviewAlbum.getAdapter() == null) 
						mListviewAlbum.setAdapter(mAlbumAdapter);

					mAlbumAdapter.notifyDataSetChanged();
				} else {
					msgUtil.showToast(this, ParserJsonData.errorContent);
				}
				break;
			case 4:
				// Each album opens with a new overlay adapter; the overlay is shown only when the
				// album has songs.
				arrSongOfAlbum.clear();
				arrSongOfAlbum = parserJson.parserAllSong(this, result);
				if(arrSongOfAlbum != null && arrSongOfAlbum.size() > 0) {
					mSongOfAlbumAdapter = new SongAdapter(this, R.layout.item_songs, arrSongOfAlbum, adapterDetailListener);
					mDetailListview.setAdapter(mSongOfAlbumAdapter);
					mSongOfAlbumAdapter.notifyDataSetChanged();
					detailLayout.setVisibility(View.VISIBLE);
					animationManager.runAnimations(this, detailLayout, R.anim.slide_show_left);
				} else {
					msgUtil.showToast(this, ParserJsonData.errorContent);
				}
				break;

			default:
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The album's index travels as idRequest and comes back in onSuccess.
	 */
	private void connectGetImage(int idRequest, int indexBitmap, String url, String fileName) {
		asynBitmapTask = new AsyncTaskBitmap(new AsyncTaskBitmapDelegate() {
			
			@Override
			public void onSuccess(int idRequest, int indexBitmap, Bitmap bm, String name) {
				try {
					// The catch covers, for example, an index past the end of an album list
					// replaced meanwhile.
					Album obj = arrAlbums.get(idRequest);
					obj.thumb = bm;
					updateOnlyCellForAlbum(idRequest);
					
					ProcessBitmap processBitmap = new ProcessBitmap();
					// Saving under the same file name lets the next album listing decode the local
					// copy instead of downloading again.
					processBitmap.saveImage(LibraryActivity.this, name, bm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart(int idRequest, int indexBitmap) { }
			
			@Override
			public void onFailure(int idRequest, int indexBitmap, String contentErr) { }
		});
		
		asynBitmapTask.executeBitmap(idRequest, indexBitmap, url, "", fileName);
	}

	/**
	 * Fetches the next song page, showing a footer row instead of the progress dialog. It passes
	 * request id 0 but uses its own delegate, so it never chains the album request.
	 */
	private void loadMoreSong() {
		AsyncTaskEntryDelegate entryDelegate = new AsyncTaskEntryDelegate() {
			
			@Override
			public void onStart(int idRequest) {
				mListview.addFooterView(footer);		
			}
			
			@Override
			public void onSuccess(int idRequest, String result) {
				mListview.removeFooterView(footer);
				
				try {
					ParserJsonData parserJson = new ParserJsonData();
					ArrayList<Songs> arr = parserJson.parserAllSong(LibraryActivity.this, result);
					if(arr.size() > 0) {
						arrSongs.addAll(arr);
						// New songs go into the adapter and into its items list, which the
						// download delegates scan by song id.
						mSongAdapter.addAll(arr);
						mSongAdapter.items.addAll(arr);
						mSongAdapter.notifyDataSetChanged();
					} else {
						// An empty page steps pageIndex back, so the same page is asked for on the
						// next scroll to the end.
						pageIndex--;
					}
				} catch(UnsupportedEncodingException ex) {
					ex.printStackTrace();
				}

				isLoadMore = false;
			}
			
			@Override
			public void onFailure(int idRequest, String contentErr) {
				mListview.removeFooterView(footer);
				// The page did not come, so the next scroll to the end asks for it again.
				pageIndex--;
				isLoadMore = false;
			}
		};
		
		asynEntryTask = new AsyncTaskEntry(entryDelegate);
		String url = urlUtil.getAllSong(1, pageCount, pageIndex, cCode, version);
		asynEntryTask.executeGet(0, url, "");
	}

}
