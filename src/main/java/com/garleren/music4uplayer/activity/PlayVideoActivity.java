/*
 * Plays one video in a CustomVideoView with a media controller; the caller passes the video in the
 * "video" extra and may add a "thumb" bitmap. While the video loads, a progress bar, the thumbnail
 * and a banner ad cover the player, and they are hidden once the first frame renders. When the
 * player is prepared, the view count is raised, reported to the server and playback starts;
 * reaching the end closes the screen. The done button and the back key share one counter that
 * shows an interstitial ad.
 */
package com.garleren.music4uplayer.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.models.Videos;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntry;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntryDelegate;
import com.garleren.music4uplayer.views.controls.CustomVideoView;

public class PlayVideoActivity extends BaseActivity {
	
	private AdView mAdView;	
	
	private ProgressBar progressLoading;	
	private ImageView thumbView;
	private TextView txtDone;
	private CustomVideoView videoView;
	private MediaController mediacontroller;
	private Videos videoSelected;
	/**
	 * Playback position in milliseconds, saved in onPause and sought back to in onResume; it
	 * starts at 0.
	 */
	private int position = 0;
	AsyncTaskEntry asynEntryTask = null;
	
	protected void onResume() {
		super.onResume();
		
		try {
		
			if (videoView != null) {
			
				// Shows the loading overlays again, then resumes from the position saved in
				// onPause.
				progressLoading.setVisibility(View.VISIBLE);
				thumbView.setVisibility(View.VISIBLE);
				mAdView.setVisibility(View.VISIBLE);
				
				videoView.seekTo(position);
				videoView.start();
			}
		} catch (Exception ex) {
			
		}
	}
	
	protected void onPause() {
		super.onPause();
		
		try {
			if (videoView != null) {
				position = videoView.getCurrentPosition();
				videoView.pause();
			}
		} catch (Exception ex) {
			
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);
		
		mAdView	= (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
				
	    intent = getIntent();
		videoSelected = intent.getParcelableExtra("video");
		
		Bitmap thumb = intent.getParcelableExtra("thumb");
		
		progressLoading = (ProgressBar)findViewById(R.id.play_video_progress);
		videoView = (CustomVideoView)findViewById(R.id.play_video_videoview);
		txtDone	= (TextView) findViewById(R.id.play_video_btndone);
		txtDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					// numDoneVideo is inherited and shared with onBackPressed. Here the ad shows
					// on reaching 5, so a tap at a count of 4 shows the interstitial and resets
					// the count to 0 before the screen closes.
					numDoneVideo++;
					
					if (numDoneVideo >= 5) {
						
						mInterstitialAd.show();
						numDoneVideo = 0;
					}
				
				finish();				
			}
		});	
		
		thumbView = (ImageView)findViewById(R.id.play_video_thumb);
		
		if (thumb != null) {
			thumbView.setImageBitmap(thumb);
		}
		
		progressLoading.setVisibility(View.VISIBLE);
		mAdView.setVisibility(View.VISIBLE);
		
		try {

			mediacontroller = new MediaController(this);
			mediacontroller.setAnchorView(videoView);
			videoView.setMediaController(mediacontroller);			

			// The local path is used only when the video is downloaded and the path is non-empty;
			// otherwise vLink is parsed as a URI and streamed.
			if (videoSelected.isDownloaded && videoSelected.localLink.length() > 0) {

				videoView.setVideoPath(videoSelected.localLink);
			} else {

				Uri video = Uri.parse(videoSelected.vLink);
				videoView.setVideoURI(video);
			}
		} catch (Exception e) {

			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		
		videoView.requestFocus();
		
		videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {

			@Override
			public void onPlay() {
				
			}

			@Override
			public void onPause() {
				
			}
		});
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				
				if (videoView != null) {
					
					// The count is raised on the local object, and the same view is reported with
					// request id 0; the server reply is ignored because every delegate callback is
					// empty.
					videoSelected.vNumView++;
					
					connectServer(0, videoSelected.vID);
					videoView.start();
					
					mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						
						@Override
						public boolean onInfo(MediaPlayer mp, int what, int extra) {
							
							// Only the first-rendered-frame event is consumed: it hides the
							// progress bar and thumbnail and removes the ad from layout, while
							// every other info event returns false.
							if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
								
								progressLoading.setVisibility(View.INVISIBLE);	
								thumbView.setVisibility(View.INVISIBLE);
								mAdView.setVisibility(View.GONE);
								
							    return true;
							}
							
							return false;
						}
					});
				}
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		// Back has a lower threshold than the done button, so three increments of the shared
		// counter show the interstitial and reset it.
		numDoneVideo++;
		
		if (numDoneVideo >= 3) {
			
				mInterstitialAd.show();
				numDoneVideo = 0;
		}			
	}
	
	@Override
	protected void onDestroy() {		
		
		// Playback is stopped only if it is still playing. The view references are then cleared,
		// and the prepared listener checks videoView for null before acting.
		if (videoView.isPlaying()) {
			
			videoView.stopPlayback();
		}
		
		thumbView = null;
		progressLoading = null;
		videoSelected = null;
		videoView = null;		
		
		super.onDestroy();
	}
	
	/**
	 * Sends a GET to the URL that urlUtil.addViewVideo builds for the video id and keeps the task
	 * in asynEntryTask; idReq is handed back to the delegate callbacks.
	 */
	private void connectServer(final int idReq, int _ID) {
		
		AsyncTaskEntryDelegate entryDelegate = new AsyncTaskEntryDelegate() {
			
			@Override
			public void onStart(int idRequest) {
				
			}
			
			@Override
			public void onSuccess(int idRequest, String result) {
				
			}
			
			@Override
			public void onFailure(int idRequest, String contentErr) {
				
			}
		};

		asynEntryTask = new AsyncTaskEntry(entryDelegate);
		asynEntryTask.executeGet(idReq, urlUtil.addViewVideo(_ID), "");
	}
}
