/*
 * Shows two song lists as tabs: a playlist tab and an offline tab. Each tab has its own
 * SongAdapter, built from a copy of a song list held outside this class, and a radio group
 * switches between them with slide animations. Row taps go to that tab's AdapterSongListener,
 * which changes the Songs object, starts a DownloadTask or sends a like request to the server,
 * then redraws only that row. Each tab's DownloadTaskDelegate finds the song by id in its
 * adapter's items to report progress. The buttons close the screen with different result codes.
 */
package com.garleren.music4uplayer.activity;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntry;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntryDelegate;
import com.garleren.music4uplayer.server.asyntasks.DownloadTask;
import com.garleren.music4uplayer.server.asyntasks.DownloadTaskDelegate;
import com.garleren.music4uplayer.views.controls.DialogMessage;

import java.io.File;
import java.util.ArrayList;

/**
 * Uses fields it does not declare, such as the song lists, msgUtil, mInterstitialAd, numDownload
 * and animationManager, from BaseActivity.
 */
public class ForYouActivity extends BaseActivity {

	private ImageButton btnBack = null;
	private ImageButton btnPlaylist = null;

	/**
	 * The onCheckedChange handler in onCreate keeps at most one of these two lists visible at a
	 * time.
	 */
	private ListView mListview,mListviewOffline;

	private LinearLayout layoutNoSong = null;
	private LinearLayout layoutNoOffline = null;
	private TextView txtOpenLibs = null;
	private TextView txtSyncNow = null;

	/**
	 * Each adapter is built in onCreate over a new ArrayList copied from a shared list. Songs
	 * added to the shared lists after onCreate therefore do not appear here unless they are also
	 * added to the adapter.
	 */
	SongAdapter mSongAdapter,mSongAdapterOffline;

	/**
	 * Redraws one row without notifyDataSetChanged by asking the adapter to rebind the view
	 * already on screen. The child index is the list position minus the first visible position, so
	 * index 7 with row 5 at the top gives child 2. If the row is off screen, getChildAt returns
	 * null and the adapter receives null as the view to reuse.
	 */
	private void updateOnlyCell(int index) {
		int visiblePosition = mListview.getFirstVisiblePosition();
		View view = mListview.getChildAt(index - visiblePosition);
		mListview.getAdapter().getView(index, view, mListview);
	}

	/**
	 * Same single-row redraw as updateOnlyCell, applied to the offline list.
	 */
	private void updateOnlyCellOffline(int index) {
		int visiblePosition = mListviewOffline.getFirstVisiblePosition();
		View view = mListviewOffline.getChildAt(index - visiblePosition);
		mListviewOffline.getAdapter().getView(index, view, mListviewOffline);
	}

	//for playlist
	DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {

		// Searches the adapter's items linearly for the song id, counting index alongside so it
		// matches the row position. It stops at the first match, and the null check skips progress
		// that arrives before the adapter exists.
		@Override
		public void onUpdate(int idRequest, int song_id, int percent) {

			if (mSongAdapter != null) {

				int index=0;
				for(Songs s:mSongAdapter.items){

					if (s.getSongId() == song_id) {
						s.isDownloading = true;
						s.percent = percent;
						updateOnlyCell(index);
						break;
					}
					index++;
				}

			}
		}

		// Marks the song as downloaded, records its file path and registers it with the offline
		// store and the offline tab.
		@Override
		public void onSuccess(int idRequest, int song_id, File localFile) {

			int index=0;
			for(Songs s:mSongAdapter.items){

				if (s.getSongId() == song_id) {
					s.isDownloading 	= false;
					s.isDownloaded 		= true;
					s.localLink			= localFile.getPath();
					addSongToOffline(s);
					// The offline tab's adapter holds its own copy of the list, so it gets the song too.
					mSongAdapterOffline.add(s);
					mSongAdapterOffline.items.add(s);
					updateOnlyCell(index);
					break;
				}
				index++;
			}

			// numDownload persists between downloads: when the count goes from 2 to 3, the
			// interstitial is shown and the count restarts at 0, so the ad appears after every
			// third successful download.
			numDownload++;
			if (numDownload >= 3) {

				mInterstitialAd.show();
				numDownload = 0;
			}

		}

		// Setting isDownloading makes click_Download ignore further taps on this song while the
		// transfer runs.
		@Override
		public void onStart(int idRequest, int song_id) {

			int index=0;
			for(Songs s:mSongAdapter.items){

				if (s.getSongId() == song_id) {
					s.isDownloading = true;
					updateOnlyCell(index);
					break;
				}
				index++;
			}
		}

		// Clearing both flags lets a later tap on the download button start the download again.
		@Override
		public void onFailure(int idRequest, int song_id, String contentErr) {

			int index=0;
			for(Songs s:mSongAdapter.items){

				if (s.getSongId() == song_id) {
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
	 * Handles row actions in the playlist tab; every change is redrawn with updateOnlyCell on
	 * mListview.
	 */
	SongAdapter.AdapterSongListener adapterListener =  new SongAdapter.AdapterSongListener() {
		@Override
		public void click_Selected(Songs song, int pos) {

			// The flag is flipped and the row redrawn before the shared playlist is changed.
			song.isInPlaylist = !song.isInPlaylist;
			updateOnlyCell(pos);

			if(song.isInPlaylist) {

				// When addSongToPlayList returns true, playback starts immediately with this song.
				boolean isFirstSong = addSongToPlayList(song);

				if (isFirstSong) {
					MainActivity.callPlay(song);
				}
			}else{

				delSongFromPlayList(song);
			}
		}

		@Override
		public void click_Download(Songs song, int pos) {

			// Taps during a download do nothing. Tapping an already downloaded song acts like a
			// selection toggle. Otherwise a download starts for the song's link, saved under its
			// name with an .mp3 extension, and reports back through downloadDelegate.
			if(!song.isDownloading) {

				if(song.isDownloaded) {

					click_Selected(song,pos);
				}
				else {

					DownloadTask downloadTask = new DownloadTask(ForYouActivity.this, song.getSongId(), song.songName, ".mp3", downloadDelegate);
					downloadTask.execute(song.getLink());
				}
			}
		}

		@Override
		public void click_Like(Songs song, int pos) {

			// The like count moves with the toggle, and the server gets request 2 (like) or 3
			// (dislike). The count is clamped at zero, so unliking at 0 goes to -1 and then back
			// to 0.
			song.isLiked = !song.isLiked;

			if (song.isLiked) {
				song.numLike++;
				connectServer(2,song.songID);

				addSongToLiked(song);

			} else {
				song.numLike--;
				if(song.numLike<0) song.numLike = 0;
				connectServer(3,song.songID);

				delSongFromLiked(song);
			}

			updateOnlyCell(pos);
		}

		@Override
		public void click_Play(Songs song, int pos) {

			// Unlike click_Selected, this always puts the song in the playlist and starts
			// playback, and it also increments the view count.
			song.isInPlaylist = true;
			song.numView++;
			updateOnlyCell(pos);

			addSongToPlayList(song);
			MainActivity.callPlay(song);

		}

		@Override
		public void click_Clear(final Songs obj, final int index) {

			// Asks for confirmation first. On Yes, the cached file at localLink is deleted, and
			// only if delete returns true are the path and flag reset and the offline record
			// removed. A failed delete leaves everything unchanged and shows no message.
			msgUtil.showDialogMessage(ForYouActivity.this, "Confirm!", "Would you like to clear cache the song?", true, true, "Yes", "No", new DialogMessage.ProcessDialogMessage() {
				@Override
				public void click_Ok() {

					File file = new File(obj.localLink);

					boolean ok = file.delete();
					if (ok) {
						obj.localLink 		= "";
						obj.isDownloaded 	= false;
						updateOnlyCell(index);
						msgUtil.showToast(ForYouActivity.this, "Congratulations, You have finished clear cache");
						delSongToOffline(obj);
					}

				}

				@Override
				public void click_Cancel() {

				}
			});
		}
	};

	//for offline
	DownloadTaskDelegate downloadDelegateOffline = new DownloadTaskDelegate() {

		// The offline-tab delegate mirrors downloadDelegate's search but redraws rows in
		// mListviewOffline.
		@Override
		public void onUpdate(int idRequest, int song_id, int percent) {

			if (mSongAdapterOffline != null) {

				int index=0;
				for(Songs s:mSongAdapterOffline.items){

					if (s.getSongId() == song_id) {
						s.isDownloading = true;
						s.percent = percent;
						updateOnlyCellOffline(index);
						break;
					}
					index++;
				}

			}

		}

		// Updates only the flags and path: it adds nothing to the offline store and does not count
		// toward numDownload.
		@Override
		public void onSuccess(int idRequest, int song_id, File localFile) {

			int index=0;
			for(Songs s:mSongAdapterOffline.items){

				if (s.getSongId() == song_id) {
					s.isDownloading 	= false;
					s.isDownloaded 		= true;
					s.localLink 		= localFile.getPath();
					updateOnlyCellOffline(index);
					break;
				}
				index++;
			}

		}

		@Override
		public void onStart(int idRequest, int song_id) {

			int index=0;
			for(Songs s:mSongAdapterOffline.items){

				if (s.getSongId() == song_id) {
					s.isDownloading = true;
					updateOnlyCellOffline(index);
					break;
				}
				index++;
			}

			// In the offline tab, the interstitial is shown as soon as any download starts, not
			// after a count.
			mInterstitialAd.show();
		}

		@Override
		public void onFailure(int idRequest, int song_id, String contentErr) {

			int index=0;
			for(Songs s:mSongAdapterOffline.items){

				if (s.getSongId() == song_id) {
					s.isDownloaded = false;
					s.isDownloading = false;
					updateOnlyCellOffline(index);
					break;
				}
				index++;
			}
		}
	};

	/**
	 * Handles row actions in the offline tab; it matches adapterListener but starts downloads
	 * through downloadDelegateOffline and redraws mListviewOffline.
	 */
	SongAdapter.AdapterSongListener adapterListenerOffline =  new SongAdapter.AdapterSongListener() {

		@Override
		public void click_Selected(Songs song, int pos) {

			song.isInPlaylist = !song.isInPlaylist;
			updateOnlyCellOffline(pos);

			if(song.isInPlaylist) {

				boolean isFirstSong = addSongToPlayList(song);

				if (isFirstSong) {
					MainActivity.callPlay(song);
				}
			}else{

				delSongFromPlayList(song);
			}
		}

		@Override
		public void click_Download(Songs song, int pos) {

			if(!song.isDownloading) {

				if(song.isDownloaded) {

					click_Selected(song,pos);
				}
				else {

					DownloadTask downloadTask = new DownloadTask(ForYouActivity.this, song.getSongId(), song.songName, ".mp3", downloadDelegateOffline);
					downloadTask.execute(song.getLink());
				}
			}
		}

		@Override
		public void click_Like(Songs song, int pos) {
			song.isLiked = !song.isLiked;

			if (song.isLiked) {
				song.numLike++;
				connectServer(2,song.songID);

				addSongToLiked(song);

			} else {
				song.numLike--;
				if(song.numLike<0) song.numLike = 0;
				connectServer(3,song.songID);

				delSongFromLiked(song);
			}

			updateOnlyCellOffline(pos);
		}

		@Override
		public void click_Play(Songs song, int pos) {

			song.isInPlaylist = true;
			song.numView++;
			updateOnlyCellOffline(pos);

			addSongToPlayList(song);
			MainActivity.callPlay(song);
		}

		@Override
		public void click_Clear(final Songs obj, final int index) {


			// The same confirm-then-delete flow as the playlist tab; the offline record is removed
			// before the row is redrawn.
			msgUtil.showDialogMessage(ForYouActivity.this, "Confirm!", "Would you like to clear cache the song?", true, true, "Yes", "No", new DialogMessage.ProcessDialogMessage() {
				@Override
				public void click_Ok() {

					File file = new File(obj.localLink);

					boolean ok = file.delete();
					if (ok) {
						obj.localLink 		= "";
						obj.isDownloaded 	= false;
						msgUtil.showToast(ForYouActivity.this, "Congratulations, You have finished clear cache");
						delSongToOffline(obj);
						updateOnlyCellOffline(index);
					}

				}

				@Override
				public void click_Cancel() {

				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.activity_foryou);

		//ADMOB
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The ad view is made visible only once an ad has actually loaded.
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});

		intent = getIntent();
		// The "tab" extra picks the starting tab: 0 or a missing extra opens the playlist tab, and
		// any other value opens the offline tab.
		int tab = intent.getIntExtra("tab",0);

		//BUTTON BACK
		btnBack = (ImageButton) findViewById(R.id.foryou_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
				overridePendingTransition(R.anim.slide_show_right,R.anim.slide_hide_right);
			}
		});

		//BUTTON MY PLAYLIST
		btnPlaylist = (ImageButton) findViewById(R.id.foryou_btn_playlist);
		btnPlaylist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Returns RESULT_OK only when the shared playlist has songs; otherwise the screen
				// stays open and shows a toast.
				if (arrSongsPlaylist.size() > 0) {
					ForYouActivity.this.setResult(RESULT_OK);
					ForYouActivity.this.finish();

				} else {
					msgUtil.showToast(ForYouActivity.this,
							"Your playlist is empty, please choose a song to play.");
				}
			}
		});

		((TextView) findViewById(R.id.foryou_nosong_caption)).setTypeface(font);
		((TextView) findViewById(R.id.foryou_offline_caption)).setTypeface(font);

		layoutNoSong = (LinearLayout) findViewById(R.id.foryou_empty_layout_playlist);
		layoutNoOffline = (LinearLayout) findViewById(R.id.foryou_no_offline);

		txtOpenLibs = (TextView) findViewById(R.id.foryou_open_library);
		txtOpenLibs.setTypeface(fontBold);
		txtOpenLibs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Result code 100 differs from the 102 sent by the sync link and from RESULT_OK,
				// so the caller can tell which control closed the screen.
				ForYouActivity.this.setResult(100);
				ForYouActivity.this.finish();
				overridePendingTransition(R.anim.slide_show_right,R.anim.slide_hide_right);
			}
		});

		txtSyncNow = (TextView) findViewById(R.id.foryou_sync_now);
		txtSyncNow.setTypeface(fontBold);
		txtSyncNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ForYouActivity.this.setResult(102);
				ForYouActivity.this.finish();
				overridePendingTransition(R.anim.slide_show_right,R.anim.slide_hide_right);
			}
		});

		//EVENT LISTVIEW
		mListview = (ListView) findViewById(R.id.foryou_listView_all);
		// The adapter copies arrSongsPlaylist, so its items list can be searched and changed by
		// the delegates without changing the shared list.
		mSongAdapter = new SongAdapter(ForYouActivity.this, R.layout.item_songs,
				new ArrayList<Songs>(arrSongsPlaylist),adapterListener);
		mListview.setAdapter(mSongAdapter);
		mSongAdapter.notifyDataSetChanged();

		mListviewOffline = (ListView) findViewById(R.id.foryou_listView_offline);
		mSongAdapterOffline = new SongAdapter(ForYouActivity.this, R.layout.item_songs,
				new ArrayList<Songs>(arrSongOffline),adapterListenerOffline);
		mListviewOffline.setAdapter(mSongAdapterOffline);
		mSongAdapterOffline.notifyDataSetChanged();
		// The offline list starts hidden; the onCheckedChange handler then sets the real
		// visibility for the chosen tab.
		mListviewOffline.setVisibility(View.GONE);

		RadioGroup toggleButton = (RadioGroup) findViewById(R.id.foryou_toggle);
		// The chosen tab shows its list when it has songs and its empty layout when it has none.
		// The tab being left animates out whichever of its views applies. For example, selecting
		// offline while the playlist has 0 songs slides layoutNoSong out to the left.
		toggleButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.tab_playlist) {

					if ( mSongAdapter.getCount() > 0) {

						layoutNoSong.setVisibility(View.GONE);
						layoutNoOffline.setVisibility(View.GONE);

						mListview.setVisibility(View.VISIBLE);
						animationManager.runAnimations(ForYouActivity.this, mListview, R.anim.slide_show_right);

						mListviewOffline.setVisibility(View.GONE);
						animationManager.runAnimations(ForYouActivity.this, mSongAdapterOffline.getCount() > 0 ? mListviewOffline : layoutNoOffline, R.anim.slide_hide_right);

					} else {

						layoutNoSong.setVisibility(View.VISIBLE);
						layoutNoOffline.setVisibility(View.GONE);

						mListview.setVisibility(View.GONE);
						animationManager.runAnimations(ForYouActivity.this, layoutNoSong, R.anim.slide_show_right);

						mListviewOffline.setVisibility(View.GONE);
						animationManager.runAnimations(ForYouActivity.this, mSongAdapterOffline.getCount() > 0 ? mListviewOffline : layoutNoOffline, R.anim.slide_hide_right);

					}

				} else if (checkedId == R.id.tab_offline) {

					if ( mSongAdapterOffline.getCount() > 0 ) {

						layoutNoSong.setVisibility(View.GONE);
						layoutNoOffline.setVisibility(View.GONE);

						mListview.setVisibility(View.GONE);
						animationManager.runAnimations(ForYouActivity.this, mSongAdapter.getCount() > 0 ? mListview : layoutNoSong, R.anim.slide_hide_left);

						mListviewOffline.setVisibility(View.VISIBLE);
						animationManager.runAnimations(ForYouActivity.this, mListviewOffline, R.anim.slide_show_left);

					} else {

						layoutNoSong.setVisibility(View.GONE);
						layoutNoOffline.setVisibility(View.VISIBLE);

						mListview.setVisibility(View.GONE);
						animationManager.runAnimations(ForYouActivity.this,  mSongAdapter.getCount() > 0 ? mListview : layoutNoSong, R.anim.slide_hide_left);

						mListviewOffline.setVisibility(View.GONE);
						animationManager.runAnimations(ForYouActivity.this, layoutNoOffline, R.anim.slide_show_left);

					}
				}
			}
		});

		// RadioGroup.check does not notify when the id is already checked, so clearing first
		// guarantees the handler runs. The clearCheck call itself reports -1, which matches
		// neither branch.
		toggleButton.clearCheck();
		toggleButton.check( (tab == 0)? R.id.tab_playlist : R.id.tab_offline);

	}

	@Override
	public void onBackPressed() {

		// Pressing back plays the same slide-out animation as the back button.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_show_right,R.anim.slide_hide_right);
	}

	/**
	 * Both are replaced on every connectServer call; the dialog's cancel listener stops whichever
	 * task was created last.
	 */
	Dialog dialogProgress = null;
	AsyncTaskEntry asynEntryTask = null;

	/**
	 * Sends a like or dislike for songID and the current user. A progress dialog shows from the
	 * task's start until it succeeds or fails, and a failure shows the error text as a toast.
	 * Request 2 calls likeSong and 3 calls disLikeSong; any other idReq builds the task but sends
	 * nothing.
	 */
	private void connectServer(int idReq, int songID) {

		dialogProgress = msgUtil
				.initCustomDialogProgress(ForYouActivity.this,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {

								if (asynEntryTask != null) {
									asynEntryTask.cancel(true);
								}
							}
						});
		// Non-cancelable, so the back key cannot close the dialog while the request is running.
		dialogProgress.setCancelable(false);

		AsyncTaskEntryDelegate entryDelegate = new AsyncTaskEntryDelegate() {

			@Override
			public void onStart(int idRequest) {

				dialogProgress.show();
			}

			@Override
			public void onSuccess(int idRequest, String result) {

				dialogProgress.dismiss();
			}

			@Override
			public void onFailure(int idRequest, String contentErr) {

				dialogProgress.dismiss();
				msgUtil.showToast(ForYouActivity.this, contentErr);
			}
		};

		asynEntryTask = new AsyncTaskEntry(entryDelegate);

		switch (idReq) {

			case 2:

				// The empty third argument is passed as the request body for both like and dislike
				// requests.
				asynEntryTask.executeGet(idReq, urlUtil.likeSong(songID, uID), "");
				break;

			case 3:

				asynEntryTask.executeGet(idReq,	urlUtil.disLikeSong(songID, uID), "");
				break;
		}
	}


}
