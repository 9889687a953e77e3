package com.garleren.music4uplayer.activity;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.models.VideoBeat;
import com.garleren.music4uplayer.models.VideoBeatAdapter;
import com.garleren.music4uplayer.server.asyntasks.UploadTask;
import com.garleren.music4uplayer.server.asyntasks.UploadTaskDelegate;
import com.garleren.music4uplayer.utils.StringUtil;
import com.garleren.music4uplayer.views.controls.CustomVideoView;
import com.garleren.music4uplayer.views.controls.DialogUpload;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class KaraokePlayActivity extends BaseActivity {
	// file ghi âm hiện tại
	private static String mFileName = null;
	// đối tượng
	VideoBeatAdapter mBeatAdapter = null;
	// button + textview
	private ImageButton btnBack = null;
	private ImageButton btnRecord = null;
	private TextView txtTimeRecord = null;
	private TextView txtTitle = null;
	// view
	private ListView mListviewBeat = null;
	private ProgressBar progressLoading;
	private CustomVideoView videoView = null;
	// biến hỗ trợ

	private Integer recordTime = 0;
	private Integer playTime = 0;
	private RelativeLayout layoutConfirm = null;
	// confirm
	private ImageButton btnPlayRecord = null;
	private EditText edtVoiceName = null;
	private TextView txtTimePlay = null;

	private ImageView videoThumb = null;

	private TextView txtPublish = null;

	// bài hát đang play
	private VideoBeat objSelect = null;
	// tab
	private RelativeLayout layoutHeader = null;
	private RelativeLayout layoutRecord = null;
	// button tab
	private ImageButton btnFullScreen = null;
	private ImageButton btnReplay = null;
	// upload
	private DialogUpload dialogUpload;

	// Lấy event phần tử ở đâu đó
	VideoBeatAdapter.AdapterVideoBeatListener listener = new VideoBeatAdapter.AdapterVideoBeatListener() {
		// click play beat
		@Override
		public void click_Play(VideoBeat obj, int index) {
			// reset time
			recordTime = 0;
			txtTimeRecord.setText(StringUtil.getStringforTime(recordTime));
			// stop record
			btnRecord.setSelected(false);
			txtTimeRecord.setSelected(false);
			// release mRecord
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
			}
			mRecorder = null;
			objSelect = obj;
			playVideoKaraoke(objSelect);
		}

		@Override
		public void no_item(boolean isNO) {
		}
	};
	private final Handler handlerTimeRecord = new Handler();
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_karaoke_play);
		// add ads
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// lay intent
		intent = getIntent();
		int index = intent.getIntExtra("index", 0);
		// Without an "index" extra, the first beat in the list is played.
		objSelect = KaraokeActivity.arrBeat.get(index);

		// Ánh xạ phần tử
		btnBack = (ImageButton) findViewById(R.id.kara_play_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRecord = (ImageButton) findViewById(R.id.kara_play_btnRecord);
		btnRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected state of btnRecord is the only record flag. The timer runnable
				// checks it each second, so it must change before onRecord runs.
				boolean isRecording = !btnRecord.isSelected();
				btnRecord.setSelected(isRecording);
				onRecord(isRecording);
				txtTimeRecord.setSelected(btnRecord.isSelected());
			}
		});
		txtTimeRecord = (TextView) findViewById(R.id.kara_play_timerecord);
		txtTimeRecord.setTypeface(font);
		txtTimePlay = (TextView) findViewById(R.id.kara_play_timeplay);
		txtTimePlay.setTypeface(font);

		// tab
		layoutHeader = (RelativeLayout) findViewById(R.id.kara_play_layout_header);
		layoutRecord = (RelativeLayout) findViewById(R.id.kara_play_layout_record);
		// button tab
		btnFullScreen = (ImageButton) findViewById(R.id.kara_play_btnFullscreen);
		btnFullScreen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isFullScreen = !btnFullScreen.isSelected();
				btnFullScreen.setSelected(isFullScreen);

				if (isFullScreen) {
					// ẩn các view
					layoutHeader.setVisibility(View.GONE);
					animationManager.runAnimations(KaraokePlayActivity.this,
							layoutHeader, R.anim.slide_up);
					mListviewBeat.setVisibility(View.GONE);
					animationManager.runAnimations(KaraokePlayActivity.this,
							mListviewBeat, R.anim.slide_hide_right);
					layoutRecord.setVisibility(View.GONE);
					animationManager.runAnimations(KaraokePlayActivity.this,
							layoutRecord, R.anim.slide_down);

				} else {
					thunhomanhinh();
				}
			}

		});
		btnReplay = (ImageButton) findViewById(R.id.kara_play_btnreplay);
		btnReplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// play bai hat
				if (objSelect != null)
					playVideoKaraoke(objSelect);
			}
		});

		// view
		progressLoading = (ProgressBar) findViewById(R.id.kara_play_progress);
		videoView = (CustomVideoView) findViewById(R.id.kara_play_videoview);
		videoThumb = (ImageView) findViewById(R.id.kara_play_thumb);
		// xac nhan
		ImageButton closeConfirm = (ImageButton) findViewById(R.id.kara_play_confirm_close);
		closeConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ads
				numRecord += 1;
				// Every third close or save shows the interstitial, and the counter is then reset
				// to 0.
				if (numRecord >= 3) {
					mInterstitialAd.show();
					numRecord = 0;
				}
				// delete file not publish
				File fdelete = new File(mFileName);
				if (fdelete.exists()) {
					fdelete.delete();
				}
				// stop playing
				stopPlaying();
				// reset record time
				recordTime = 0;
				txtTimeRecord.setText(StringUtil.getStringforTime(recordTime));
				layoutConfirm.setVisibility(View.GONE);
				animationManager.runAnimations(KaraokePlayActivity.this,
						layoutConfirm, R.anim.slide_down);
				// Publish is shown again, since a success or failure of an upload hides it.
				txtPublish.setVisibility(View.VISIBLE);
			}
		});
		// btn save
		TextView txtSave = (TextView) findViewById(R.id.kara_play_confirm_btnsave);
		txtSave.setTypeface(font);
		txtSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String voicename = edtVoiceName.getText().toString().trim();
				if (voicename.length() > 0) {
					// ads
					numRecord += 1;
					if (numRecord >= 3) {
						mInterstitialAd.show();
						numRecord = 0;
					}
					// rename file

					replaceFileName(KaraokePlayActivity.this, new File(
							mFileName), voicename);

					msgUtil.showToast(KaraokePlayActivity.this,
							"Finished, your voice has saved in tab 4U");
					// stop playing
					stopPlaying();
					// reset record time
					recordTime = 0;
					txtTimeRecord
							.setText(StringUtil.getStringforTime(recordTime));
					layoutConfirm.setVisibility(View.GONE);
					animationManager.runAnimations(KaraokePlayActivity.this,
							layoutConfirm, R.anim.slide_down);
					// Publish is shown again for the next recording, as closing does.
					txtPublish.setVisibility(View.VISIBLE);

				} else {
					msgUtil.showToast(KaraokePlayActivity.this,
							"Please enter your voice name");
				}

			}
		});

		txtPublish = (TextView) findViewById(R.id.kara_play_confirm_btnPublish);
		txtPublish.setTypeface(font);
		txtPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callPublish();
			}
		});
		// btn play
		btnPlayRecord = (ImageButton) findViewById(R.id.kara_play_confirm_btnplay);
		btnPlayRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isPlayRecord = !btnPlayRecord.isSelected();
				btnPlayRecord.setSelected(isPlayRecord);
				onPlay(isPlayRecord);
			}
		});
		layoutConfirm = (RelativeLayout) findViewById(R.id.kara_play_confirm_layout);
		layoutConfirm.setVisibility(View.GONE);
		edtVoiceName = (EditText) findViewById(R.id.kara_play_confirm_edtname);
		edtVoiceName.setTypeface(font);
		mListviewBeat = (ListView) findViewById(R.id.kara_play_listView_beat);
		txtTitle = (TextView) findViewById(R.id.kara_play_title);
		txtTitle.setTypeface(font);
		// khai báo adapter
		mBeatAdapter = new VideoBeatAdapter(this, R.layout.item_kara_play,
				KaraokeActivity.arrBeat, listener);
		// set adapter cho listview
		mListviewBeat.setAdapter(mBeatAdapter);
		// play
		playVideoKaraoke(objSelect);
	}

	private void thunhomanhinh() {
		btnFullScreen.setSelected(false);
		layoutHeader.setVisibility(View.VISIBLE);
		animationManager.runAnimations(KaraokePlayActivity.this, layoutHeader,
				R.anim.slide_down);
		mListviewBeat.setVisibility(View.VISIBLE);
		animationManager.runAnimations(KaraokePlayActivity.this, mListviewBeat,
				R.anim.slide_show_left);
		layoutRecord.setVisibility(View.VISIBLE);
		animationManager.runAnimations(KaraokePlayActivity.this, layoutRecord,
				R.anim.slide_up);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// play video
	private void playVideoKaraoke(VideoBeat obj) {
		txtTitle.setText(obj.getName());
		btnReplay.setVisibility(View.GONE);
		// show progress dialog
		progressLoading.setVisibility(View.VISIBLE);
		videoThumb.setVisibility(View.VISIBLE);
		try {
			// set thumb
			if (obj.thumb != null) {
				videoThumb.setImageBitmap(obj.thumb);
			}
			Uri video = Uri.parse(obj.vLink);
			videoView.setVideoURI(video);

		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		videoView.requestFocus();

		// set processer
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				// start video
				if (videoView != null) {
					videoView.start();
					mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

						@Override
						public boolean onInfo(MediaPlayer mp, int what,
								int extra) {
							// bắt đầu ghi âm khi video hiện hình đầu tiên
							if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
								// Recording starts only when the first video frame is drawn, not
								// when playback is prepared. The click flips btnRecord to
								// selected, which calls startRecording, so the voice stays in step
								// with the beat on screen; a recording the user started goes on.
								if (!btnRecord.isSelected())
									btnRecord.performClick();
								progressLoading.setVisibility(View.INVISIBLE);
								videoThumb.setVisibility(View.GONE);
								return true;
							}
							return false;
						}
					});
				}

			}
		});
		// on Completion Listener
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// The end of the video toggles btnRecord back, which runs stopRecording and opens
				// the confirm panel, unless no recording runs. If the screen is full, the normal
				// layout is restored so that panel can be seen.
				if (btnRecord.isSelected())
					btnRecord.performClick();
				if (btnFullScreen.isSelected()) {
					thunhomanhinh();
				}
			}
		});

	}

	// click play / pause record
	private void onRecord(boolean start) {
		if (start) {

			startRecording();
		} else {
			stopRecording();

		}
	}

	// click play record
	private void onPlay(boolean start) {
		if (start) {

			startPlaying();
		} else {

			pausePlaying();
		}
	}

	// ---------------------------PLAY RECORD-----------------------------
	private void startPlaying() {
		// A paused player resumes where it stopped, and so does the countdown.
		if (mPlayer != null) {
			mPlayer.start();
			updateTimePlay();
			return;
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mFileName);
			mPlayer.prepare();
			mPlayer.start();
			// The countdown starts from the length of the last recording.
			playTime = recordTime;
			updateTimePlay();
		} catch (IOException e) {
			// Nothing to play: the player is let go and the button goes back to idle.
			stopPlaying();
		}

	}

	// pause play record
	private void pausePlaying() {
		mPlayer.pause();
	}

	private void stopPlaying() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
		btnPlayRecord.setSelected(false);
	}

	// ---------------------------------RECORD------------------------
	private void startRecording() {
		// Each recording gets a new path. mFileName is static, so it is shared by every instance
		// of this activity.
		mFileName = getRecordFile(this);
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			// An unprepared recorder can not start: the button goes back to idle.
			mRecorder.release();
			mRecorder = null;
			btnRecord.setSelected(false);
			msgUtil.showToast(this, "Can not record your voice, please check the microphone and storage.");
			return;
		}
		mRecorder.start();
		updateTimeRecord();
	}

	// kết thúc record
	private void stopRecording() {
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
		// Xử lý với play video
		if (videoView.isPlaying()) {
			videoView.stopPlayback();
		}
		videoView.setVideoURI(null);
		videoThumb.setVisibility(View.VISIBLE);
		btnReplay.setVisibility(View.VISIBLE);
		// cập nhật time
		txtTimePlay.setText(StringUtil.getStringforTime(recordTime));
		// chuyển đến dialog confirm
		layoutConfirm.setVisibility(View.VISIBLE);
		animationManager.runAnimations(KaraokePlayActivity.this, layoutConfirm,
				R.anim.slide_up);
		// This clears the name field so the last recording's name is not offered again.
		edtVoiceName.setText("");
	}

	// update time
	private void updateTimeRecord() {
		Runnable notification = new Runnable() {
			@Override
			public void run() {
				// The tick reposts itself only while btnRecord is selected, so deselecting the
				// button ends the chain within one second. recordTime counts whole seconds: 65
				// ticks gives 65, shown as the formatted time.
				if (btnRecord.isSelected()) {
					recordTime += 1;
					txtTimeRecord.setText(StringUtil
							.getStringforTime(recordTime));
					updateTimeRecord();
				}
			}
		};
		handlerTimeRecord.postDelayed(notification, 1000);
	}

	private void updateTimePlay() {
		Runnable notification = new Runnable() {
			@Override
			public void run() {
				if (btnPlayRecord.isSelected()) {
					// This counts down from the recorded length rather than reading the player
					// position. With recordTime 10 it ticks 10 times, then the click deselects the
					// button and pauses, and stopPlaying releases the player.
					if (playTime > 0) {
						playTime -= 1;
						txtTimePlay.setText(StringUtil
								.getStringforTime(playTime));
						updateTimePlay();
					} else {
						btnPlayRecord.performClick();
						stopPlaying();
					}
				}
			}
		};
		// This shares the handler with the record timer. Each chain is stopped only by its own
		// button state.
		handlerTimeRecord.postDelayed(notification, 1000);
	}

	@Override
	protected void onDestroy() {
		// The video, recorder, player and the timers' ticks are released here so none of them
		// outlives the activity.
		handlerTimeRecord.removeCallbacksAndMessages(null);
		if (videoView != null) {
			videoView.stopPlayback();
		}
		videoView = null;
		if (mRecorder != null) {

			mRecorder.stop();
			mRecorder.release();

		}
		mRecorder = null;
		if (mPlayer != null) {

			mPlayer.release();

		}
		mPlayer = null;
		super.onDestroy();
	}

	// publish
	private void callPublish() {
		// show dialg
		if (dialogUpload == null) {
			dialogUpload = new DialogUpload(KaraokePlayActivity.this,
					"Publishing ...");
		}
		UploadTaskDelegate uploadDelegate = new UploadTaskDelegate() {

			@Override
			public void onStart(int idRequest, int song_id) {
				dialogUpload.show();
				dialogUpload.updateSeek(0);
			}

			@Override
			public void onSuccess(int idRequest, int song_id, File localFile) {
				txtPublish.setVisibility(View.GONE);
				if (dialogUpload != null) {
					dialogUpload.dismiss();
				}
			}

			@Override
			public void onUpdate(int idRequest, int song_id, int percent) {
				dialogUpload.updateSeek(percent);
			}

			@Override
			public void onFailure(int idRequest, int song_id, String contentErr) {
				// Failure hides Publish just as success does, so each recording is published at
				// most once until the confirm panel is closed.
				txtPublish.setVisibility(View.GONE);
				if (dialogUpload != null) {
					dialogUpload.dismiss();
				}
			}
		};
		// This is only the millisecond field, 0 to 999. It is used as both the request id and the
		// name suffix.
		int voiceID = Calendar.getInstance().get(Calendar.MILLISECOND);
		String voiceName = uName + "_karaoke_" + voiceID;
		// Percent-encoded whole, so a '&', '=' or '#' in the user's name stays part of the name:
		// a space becomes %20 and '&' becomes %26.
		voiceName = Uri.encode(voiceName);
		UploadTask uploadTask = new UploadTask(this, voiceID, cCode,
				voiceName, mFileName, uploadDelegate);
		uploadTask.execute("");

	}
}
