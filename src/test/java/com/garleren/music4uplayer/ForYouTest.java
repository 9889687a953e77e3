/*
 * Walks the For You screen from empty to filled. With nothing picked, it shows an empty playlist
 * panel whose button opens the library. There one song is added to the playlist and another is
 * downloaded. Reopened, the playlist tab lists the picked song and the offline tab the downloaded
 * one, and each tab hides the other's list. A song downloaded from the playlist tab must then
 * appear in the offline list without reopening the screen.
 */
package com.garleren.music4uplayer;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garleren.music4uplayer.activity.ForYouActivity;
import com.garleren.music4uplayer.activity.LibraryActivity;
import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.models.Songs;

import apphost.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ForYouTest extends AppTest {

	@Test
	public void thePlaylistAndOfflineTabs() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.main_layout_content_btn4U);
		ForYouActivity forYou = Host.follow(ForYouActivity.class);
		assertEquals(View.VISIBLE, forYou.findViewById(R.id.foryou_empty_layout_playlist).getVisibility());
		click(forYou, R.id.foryou_open_library);
		Host.returnTo(main, forYou);

		LibraryActivity library = Host.follow(LibraryActivity.class);
		ListView songs = (ListView) library.findViewById(R.id.libs_listView_all);
		waitUntil("the songs", () -> songs.getAdapter() != null);
		// A click on row 0 adds that song to the playlist.
		row(songs, 0).performClick();
		Songs second = (Songs) songs.getAdapter().getItem(1);
		// The download button of row 1 downloads the second song; its isDownloaded flag is polled
		// until the download is done.
		row(songs, 1).findViewById(R.id.item_song_btnDownload).performClick();
		waitUntil("the download", () -> second.isDownloaded);
		library.finish();

		click(main, R.id.main_layout_content_btn4U);
		forYou = Host.follow(ForYouActivity.class);
		ListView playlist = (ListView) forYou.findViewById(R.id.foryou_listView_all);
		ListView offline = (ListView) forYou.findViewById(R.id.foryou_listView_offline);
		assertEquals(View.VISIBLE, playlist.getVisibility());
		assertEquals("Morning Light", playlist.getAdapter().getItem(0).toString());
		((RadioButton) forYou.findViewById(R.id.tab_offline)).setChecked(true);
		// Checking the offline tab removes the playlist list from the layout and shows the offline
		// list in its place.
		assertEquals(View.GONE, playlist.getVisibility());
		assertEquals(View.VISIBLE, offline.getVisibility());
		assertEquals("Harbor Lights", offline.getAdapter().getItem(0).toString());

		// a song downloaded from the playlist tab shows in the offline tab at once
		((RadioButton) forYou.findViewById(R.id.tab_playlist)).setChecked(true);
		Songs first = (Songs) playlist.getAdapter().getItem(0);
		row(playlist, 0).findViewById(R.id.item_song_btnDownload).performClick();
		waitUntil("the download", () -> first.isDownloaded);
		((RadioButton) forYou.findViewById(R.id.tab_offline)).setChecked(true);
		// The earlier download stays at position 0 and the new one is appended at position 1.
		assertEquals(2, offline.getAdapter().getCount());
		assertEquals("Morning Light", offline.getAdapter().getItem(1).toString());
	}
}
