/*
 * Shows a swipeable pager over one of three inherited video lists, chosen by the "type" extra and
 * opened at the "index" page, and at once launches PlayVideoActivity for the video that was passed
 * in. The pager's play, previous and next taps arrive through a delegate, and play taps count
 * toward an interstitial ad. A two-step rating prompt appears on some app opens, and the button
 * labels record which step the prompt is in.
 */
package com.garleren.music4uplayer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.models.Videos;
import com.garleren.music4uplayer.views.SlidingVideo_Adapter;

import java.util.ArrayList;

public class PlayVideoListActivity extends BaseActivity {
	
	private ViewPager mPager;	
	/**
	 * Static, so all instances share the page index and it outlives this activity; it serves as
	 * both the pager position and the index sent to the player.
	 */
	private static int currentPage = 0;
	private SlidingVideo_Adapter adapter;
	
	private Videos videoSelected;
	private ArrayList<Videos> arrVideos = null;
	
	private RelativeLayout layoutRating = null;
	private TextView ratingBtnYes = null;
	private TextView ratingBtnNo = null;
	private TextView ratingCaption = null;
	
	/**
	 * Builds the player intent from videoSelected, passes its thumbnail as a separate extra, and
	 * starts the player for result with request code 0.
	 */
	private void callPlayVideo() {
		
		intent = new Intent(this, PlayVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("video", videoSelected);
		bundle.putParcelable("thumb", videoSelected.thumb);
		bundle.putInt("index", currentPage);
		intent.putExtras(bundle);		
		
		startActivityForResult(intent, 0);
	}
	
	SlidingVideo_Adapter.SlideVideo_Delegate slide_delegate = new SlidingVideo_Adapter.SlideVideo_Delegate() {
		
		@Override
		public void click_Play(Videos video, int index) {
			videoSelected = video;
			currentPage = index;
			
			numPlayVideo++;
			
			// Every third play tap shows the interstitial and resets the counter before the player
			// is launched.
			if (numPlayVideo >= 3) {
				
					mInterstitialAd.show();
					numPlayVideo = 0;
			}
			
			callPlayVideo();
		}
		
		@Override
		public void click_Pre(Videos video, int index) {
			// Reads the pager's own position, not the tapped index. On page 0 the decremented
			// value is -1, so the pager does not move.
			currentPage = mPager.getCurrentItem();
			currentPage--;
			
			if (currentPage >= 0) {
				mPager.setCurrentItem(currentPage, true);
			}
		}
		
		@Override
		public void click_Next(Videos video, int index) {
			currentPage = mPager.getCurrentItem();
			currentPage++;
			// The pager moves only while the next index is below the adapter count, so the last
			// page stays put.
			if (currentPage < adapter.getCount()) {
				mPager.setCurrentItem(currentPage, true);
			}
		}
	};
	
	protected void onResume() {
		super.onResume();		
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video_list);
		
		AdView mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        mAdView.setAdListener(new AdListener() {
        	
        	@Override
        	public void onAdLoaded() {
        		
        		mAdView.setVisibility(View.VISIBLE);
        		super.onAdLoaded();
        	}
        });
        
        layoutRating = (RelativeLayout)findViewById(R.id.play_layout_rating);
        
        // The prompt shows on open counts above 9 that are multiples of 5: 10, 15 and 20 qualify,
        // but 5 and 12 do not.
        if (numOpen > 9 && numOpen%5 == 0) {
        	
        	layoutRating.setVisibility(View.VISIBLE);
        } else {
        	
        	layoutRating.setVisibility(View.GONE);
        }
		
		ImageButton back = (ImageButton)findViewById(R.id.play_list_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
			}
		});
		
		ratingCaption	= (TextView)findViewById(R.id.play_video_rating_caption);
		ratingCaption.setTypeface(font);
		ratingCaption.setText("Are You Enjoying Music4U - Music Free?");
		
		ratingBtnYes	= (TextView)findViewById(R.id.play_video_list_btnYes);
		ratingBtnYes.setTypeface(font);
		ratingBtnYes.setText("Yes!");
		
		ratingBtnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// "Yes!" marks the first question and leads to updateContentRating(true).
				// Afterwards the label reads "Ok, sure", so a second tap hides the prompt and
				// calls rateApp.
				if (ratingBtnYes.getText().toString().compareToIgnoreCase("Yes!") == 0) {
					
					updateContentRating(true);
				} else {
					
					layoutRating.setVisibility(View.GONE);
					animationManager.runAnimations(PlayVideoListActivity.this, layoutRating, R.anim.slide_hide_right);
					
					rateApp();
				}
			}
		});
		
		ratingBtnNo	= (TextView)findViewById(R.id.play_video_list_btnNotReally);
		ratingBtnNo.setTypeface(font);
		ratingBtnNo.setText("Not really");
		
		ratingBtnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Uses the same label check as the yes button; in the second step, "No, thanks"
				// only hides the prompt.
				if (ratingBtnNo.getText().toString().compareToIgnoreCase("Not really") == 0) {
					
					updateContentRating(false);
				} else {
					
					layoutRating.setVisibility(View.GONE);
					animationManager.runAnimations(PlayVideoListActivity.this, layoutRating, R.anim.slide_hide_right);
				}
			}
		});
		
		intent = getIntent();
		videoSelected = intent.getParcelableExtra("video");
		Bitmap thumb = intent.getParcelableExtra("thumb");
		// The thumbnail arrives as a separate extra and is put back on the video so that
		// callPlayVideo can forward it.
		videoSelected.thumb = thumb;
		currentPage = intent.getIntExtra("index", 0);
		int type = intent.getIntExtra("type", 0);
		arrVideos = new ArrayList<Videos>();
		
		// Type 0 copies the top videos, 1 the main list and 2 the liked videos; any other value
		// leaves the list empty.
		switch (type) {
		case 0:
			arrVideos.addAll(arrTopVideos);
			break;
		case 1:
			arrVideos.addAll(arrListVideos);
			break;
		case 2:
			arrVideos.addAll(arrVideoLiked);
		default:
			break;
		}

		mPager = (ViewPager)findViewById(R.id.play_video_list_pager);
		adapter = new SlidingVideo_Adapter(this, arrVideos, slide_delegate);
		mPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mPager.setCurrentItem(currentPage, false);
		
		// Opening the list starts playback of the passed video right away, with the pager already
		// on its page.
		callPlayVideo();
	}
	
	/**
	 * Hides the prompt, sets the second-step caption according to the first answer and slides the
	 * prompt back in. Both answers get the same new button labels, which tell the click handlers
	 * that the first step is over.
	 */
	private void updateContentRating(boolean value) {
		
		layoutRating.setVisibility(View.GONE);
		animationManager.runAnimations(this, layoutRating, R.anim.slide_hide_right);
		
		if (value) {
			
			ratingCaption.setText("How about a rating on the CH Play, then?");
			ratingBtnYes.setText("Ok, sure");
			ratingBtnNo.setText("No, thanks");
		} else {
			
			ratingCaption.setText("Would you mind giving us some feedback?");
			ratingBtnYes.setText("Ok, sure");
			ratingBtnNo.setText("No, thanks");
		}
		
		layoutRating.setVisibility(View.VISIBLE);
		animationManager.runAnimations(this, layoutRating, R.anim.slide_show_left);
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
	}
}
