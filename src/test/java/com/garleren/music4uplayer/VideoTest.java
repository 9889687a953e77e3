/*
 * Exercises the video list screen: one test reaches it from the main screen through the more
 * button, likes a video and checks the count the server reports, then downloads a video and
 * deletes it by long press and dialog; the other starts a download, destroys the screen and waits
 * for the wake lock to be let go.
 */
package com.garleren.music4uplayer;

import android.widget.ListView;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.activity.VideoActivity;
import com.garleren.music4uplayer.models.Videos;

import apphost.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VideoTest extends AppTest {

	/**
	 * Reads num_like at index vID - 1 of the first page of ten videos, so vID 2 reads the second
	 * entry; any failure becomes an AssertionError so it can be polled inside a wait condition.
	 */
	private int likes(int vID) {
		try {
			return ask("video.php?action=get_list_video&count=10&page=0").getJSONArray("video").getJSONObject(vID - 1)
					.getInt("num_like");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theListLikeDownloadAndClear() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.more);
		VideoActivity videos = Host.follow(VideoActivity.class);
		ListView list = (ListView) videos.findViewById(R.id.video_listView);
		waitUntil("the videos", () -> list.getAdapter().getCount() == 6);
		assertEquals("Last Letter (Live)", list.getAdapter().getItem(5).toString());

		row(list, 1).findViewById(R.id.item_video_btnLike).performClick();
		// The row at index 1 is the video read as vID 2, and the like reaches the server in the
		// background, so this polls.
		waitUntil("the like on the server", () -> likes(2) == 3);
		assertTrue(BaseActivity.checkVideoIsLiked(2));

		Videos first = (Videos) list.getAdapter().getItem(0);
		row(list, 0).findViewById(R.id.item_video_btnDownload).performClick();
		waitUntil("the download", () -> first.isDownloaded);
		File file = new File(first.localLink);
		assertEquals("Morning Light (Live)1.mp4", file.getName());
		assertTrue(row(list, 0).findViewById(R.id.item_video_btnDownload).isSelected());

		row(list, 0).findViewById(R.id.item_video_btnDownload).performLongClick();
		answerDialog(R.id.dialog_message_btnOk);
		assertFalse(file.exists());
		assertFalse(first.isDownloaded);
	}

	@Test
	public void aDownloadEndingAfterTheScreenClosedIsLetGo() throws Exception {
		ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.video_listView);
		waitUntil("the videos", () -> list.getAdapter().getCount() == 6);
		row(list, 0).findViewById(R.id.item_video_btnDownload).performClick();
		// The download is still running when the activity is destroyed, so the wait shows its wake
		// lock is released without the screen.
		screen.pause().stop().destroy();
		waitUntil("the end of the download", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
