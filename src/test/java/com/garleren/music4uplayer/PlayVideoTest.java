/*
 * Plays a top video from the main screen's slider, which opens the video list screen and then the
 * player. It checks the player's video address and that preparing the video adds one view on the
 * server. It then steps the list pager forward and back and plays the second video. page finds the
 * pager child whose name text equals the given title and throws an assertion error when no loaded
 * child matches, so callers first wait until the pager has children.
 */
package com.garleren.music4uplayer;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.activity.PlayVideoActivity;
import com.garleren.music4uplayer.activity.PlayVideoListActivity;
import com.garleren.music4uplayer.views.controls.CustomVideoView;

import apphost.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayVideoTest extends AppTest {

	/** The pager's page that shows that name. */
	private static View page(ViewPager pager, String name) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Matching on the shown name avoids relying on which pager child holds which item.
			if (((TextView) page.findViewById(R.id.name)).getText().toString().equals(name))
				return page;
		}
		throw new AssertionError("no page shows " + name);
	}

	@Test
	public void aTopVideoPlaysFromItsPagerAndItsViewIsReported() throws Exception {
		MainActivity main = openMain();
		ViewPager slider = (ViewPager) main.findViewById(R.id.pager);
		waitUntil("the slider's pages", () -> slider.getChildCount() > 0);
		page(slider, "Morning Light (Live)").findViewById(R.id.slide_image_btnplay).performClick();

		PlayVideoListActivity list = Host.follow(PlayVideoListActivity.class);
		// The play button opens the list activity first, and that activity opens the player, so
		// both are followed in this order.
		PlayVideoActivity player = Host.follow(PlayVideoActivity.class);
		CustomVideoView video = (CustomVideoView) player.findViewById(R.id.play_video_videoview);
		assertTrue(shadowOf(video).getVideoURIString().endsWith("/Music4U/media/video1.mp4"));
		// Invoking the prepared listener directly triggers the view report, raising the first top
		// video's count from 100 to 101.
		shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
		waitUntil("the view on the server", () -> {
			try {
				return ask("video.php?action=get_top_video").getJSONArray("video").getJSONObject(0).getInt("num_view") == 101;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		click(player, R.id.play_video_btndone);

		ViewPager pager = (ViewPager) list.findViewById(R.id.play_video_list_pager);
		waitUntil("the list's pages", () -> pager.getChildCount() > 0);
		// Next moves the list to item 1. Once three children exist, the second video's page is
		// loaded, and its prev button returns the list to item 0.
		page(pager, "Morning Light (Live)").findViewById(R.id.slide_video_btnnext).performClick();
		assertEquals(1, pager.getCurrentItem());
		waitUntil("the next page", () -> pager.getChildCount() == 3);
		page(pager, "City Rain (Official Video)").findViewById(R.id.slide_video_btnprev).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Playing from City Rain's page opens a new player with video2.mp4.
		page(pager, "City Rain (Official Video)").findViewById(R.id.slide_video_btnplay).performClick();
		PlayVideoActivity second = Host.follow(PlayVideoActivity.class);
		assertTrue(shadowOf((CustomVideoView) second.findViewById(R.id.play_video_videoview)).getVideoURIString()
				.endsWith("/Music4U/media/video2.mp4"));
	}
}
