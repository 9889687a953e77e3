/*
 * Tests downloading songs and the handling around it. Covered are the player's download button,
 * sharing and deleting the file, refreshing an offline song's server data, and releasing the wake
 * lock on cancel. It also covers refusing a song that may not be downloaded. downloadFromThePlayer
 * queues song row 0 and waits until the player's download button becomes selected. The first test
 * then presses that same button again, which now starts a share instead of another download.
 */
package com.garleren.music4uplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.ForYouActivity;
import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.activity.SearchActivity;
import com.garleren.music4uplayer.server.asyntasks.DownloadTask;
import com.garleren.music4uplayer.server.asyntasks.DownloadTaskDelegate;

import apphost.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {

	/** The first song plays in the player and is downloaded from there; gives the download button. */
	private View downloadFromThePlayer(MainActivity main) throws Exception {
		pickSongs(main, 0);
		View download = main.findViewById(R.id.play_control_btnDownload);
		download.performClick();
		// The selected state of the button marks a finished download; nothing after this runs
		// until it is set.
		waitUntil("the download", () -> download.isSelected());
		return download;
	}

	@Test
	public void aSongDownloadedFromThePlayerIsOfflineSharedAndCleared() throws Exception {
		MainActivity main = openMain();
		View download = downloadFromThePlayer(main);
		File file = new File(service.songPlaying.localLink);
		assertEquals("Morning Light1.mp3", file.getName());
		// A byte-for-byte match with the server's media file proves the whole body was written,
		// not just that a file was created.
		assertArrayEquals(Files.readAllBytes(new File("stubs/media-server/media/song1.mp3").toPath()), Files.readAllBytes(file.toPath()));
		assertEquals(1, BaseActivity.arrSongOffline.size());

		// A second press on the selected button starts a chooser that wraps an ACTION_SEND intent,
		// whose stream is the downloaded file.
		download.performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

		click(main, R.id.play_btn_back);
		click(main, R.id.main_layout_content_btn4U);
		ForYouActivity forYou = Host.follow(ForYouActivity.class);
		((RadioButton) forYou.findViewById(R.id.tab_offline)).setChecked(true);
		ListView offline = (ListView) forYou.findViewById(R.id.foryou_listView_offline);
		assertEquals(1, offline.getAdapter().getCount());
		// A long press on the offline row's download button asks for deletion and OK confirms it.
		// The file, the static offline list and the stored offline songs must then all be empty.
		row(offline, 0).findViewById(R.id.item_song_btnDownload).performLongClick();
		answerDialog(R.id.dialog_message_btnOk);
		assertFalse(file.exists());
		assertTrue(BaseActivity.arrSongOffline.isEmpty());
		assertTrue(BaseActivity.cbManager.getAllSongOffline().isEmpty());
	}

	@Test
	public void anOfflineSongKeepsUpWithTheServer() throws Exception {
		MainActivity main = openMain();
		downloadFromThePlayer(main);
		// Adds one comment on the server after the download; reopening the library must refresh
		// the stored offline copy so that its numComment reads 1.
		ask("comment_song.php?action=add_comment_song&songID=1&uID=7&uName=Bob&comment=Lovely");
		click(main, R.id.play_btn_back);
		openLibrary(main);
		assertEquals(1, (int) BaseActivity.cbManager.getAllSongOffline().get(0).numComment);
	}

	@Test
	public void aCancelledDownloadLetsTheDeviceSleep() throws Exception {
		// Built outside any screen, with a delegate whose callbacks do nothing, so only the wake
		// lock is observed.
		DownloadTask task = new DownloadTask(RuntimeEnvironment.getApplication(), 1, "Morning Light", ".mp3",
				new DownloadTaskDelegate() {
					public void onStart(int idRequest, int id) {
					}

					public void onUpdate(int idRequest, int id, int percent) {
					}

					public void onSuccess(int idRequest, int id, File file) {
					}

					public void onFailure(int idRequest, int id, String err) {
					}
				});
		task.execute("http://media-server.example/Music4U/media/song1.mp3");
		// The lock is already held when execute returns, so it is taken before the background work
		// begins.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		task.cancel(true);
		// An AsyncTask reports FINISHED only after its cancellation callback has run, so the lock
		// must be released by then.
		waitUntil("the end of the task", () -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aSongWithoutCopyrightIsRefused() throws Exception {
		MainActivity main = openMain();
		EditText box = (EditText) main.findViewById(R.id.main_edtsearch);
		// This search is expected to return exactly one song, the one the player must refuse to
		// download.
		box.setText("last letter");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchActivity search = Host.follow(SearchActivity.class);
		ListView songs = (ListView) search.findViewById(R.id.search_listView_song);
		waitUntil("the results", () -> songs.getAdapter().getCount() == 1);
		row(songs, 0).performClick();
		click(search, R.id.search_btn_playlist);
		Host.returnTo(main, search);
		waitUntil("the song to play", () -> service.isPlaying());

		click(main, R.id.play_control_btnDownload);
		assertEquals("Can not download this song for copyright reason.", ShadowToast.getTextOfLatestToast());
		// The refusal comes before any transfer, so the download progress bar is never shown.
		assertFalse(main.findViewById(R.id.main_seekbar_download).isShown());
	}
}
