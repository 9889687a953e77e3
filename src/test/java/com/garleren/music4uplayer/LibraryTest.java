/*
 * Exercises the library screen: paging the song list up to the server's total, the search filter
 * and its reset, the artist tab's album list with its detail panel, and following an album. The
 * first test checks each step through the list adapters, the stub server's replies and the app's
 * shared preferences. The second test starts a download from the album detail, closes the panel,
 * and checks that the panel is still hidden once the download's wake lock is released.
 */
package com.garleren.music4uplayer;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garleren.music4uplayer.activity.LibraryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LibraryTest extends AppTest {

	@Test
	public void songsArePagedFilteredAndGroupedInAlbumsThatCanBeFollowed() throws Exception {
		LibraryActivity library = openLibrary(openMain());
		ListView songs = (ListView) library.findViewById(R.id.libs_listView_all);
		// The first page holds ten songs.
		assertEquals(10, adapter(songs).getCount());

		// the end of the list loads the next page, up to the server's total
		songs.setSelection(9);
		waitUntil("the second page", () -> adapter(songs).getCount() == 12);
		// Selecting the last of the twelve rows must not load more, and the sleep gives any such
		// load time to start before the footer check.
		songs.setSelection(11);
		Thread.sleep(300);
		// With no footer left and the count still at 12, the list has stopped at the server's
		// total.
		waitUntil("the list to settle", () -> songs.getFooterViewsCount() == 0);
		assertEquals(12, adapter(songs).getCount());

		EditText filter = (EditText) library.findViewById(R.id.libs_edtsearch);
		filter.setText("city");
		waitUntil("the filter", () -> adapter(songs).getCount() == 1);
		assertEquals("City Rain", adapter(songs).getItem(0).toString());
		// Clearing the filter brings back all 12 loaded songs, not just the first page.
		filter.setText("");
		waitUntil("the whole list", () -> adapter(songs).getCount() == 12);

		((RadioButton) library.findViewById(R.id.tab_artist)).setChecked(true);
		ListView albums = (ListView) library.findViewById(R.id.libs_listView_album);
		assertEquals(View.VISIBLE, albums.getVisibility());
		assertEquals(3, albums.getAdapter().getCount());

		// Clicking the first album row opens its detail panel, whose caption and four-song list
		// come from that album.
		row(albums, 0).performClick();
		View detail = library.findViewById(R.id.album_detail_layout);
		waitUntil("the album's songs", () -> detail.getVisibility() == View.VISIBLE);
		assertEquals("Harbor Band", ((TextView) library.findViewById(R.id.album_detail_caption)).getText().toString());
		assertEquals(4, ((ListView) library.findViewById(R.id.album_detail_listView)).getAdapter().getCount());

		// The follow button sits inside the album row. The test waits for the server's first album
		// to report 6 follows, then checks that album id 1 is in the follow set in preferences.
		row(albums, 0).findViewById(R.id.item_album_btnFollow).performClick();
		waitUntil("the follow", () -> {
			try {
				return ask("song.php?action=get_album").getJSONArray("albums").getJSONObject(0).getInt("num_follow") == 6;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(library.getSharedPreferences("Music4U_Player", Context.MODE_PRIVATE)
				.getStringSet("follow", null).contains("1"));
	}

	@Test
	public void anAlbumClosedWhileItsSongDownloadsStaysClosed() throws Exception {
		LibraryActivity library = openLibrary(openMain());
		((RadioButton) library.findViewById(R.id.tab_artist)).setChecked(true);
		row((ListView) library.findViewById(R.id.libs_listView_album), 0).performClick();
		View detail = library.findViewById(R.id.album_detail_layout);
		waitUntil("the album's songs", () -> detail.getVisibility() == View.VISIBLE);
		row((ListView) library.findViewById(R.id.album_detail_listView), 0).findViewById(R.id.item_song_btnDownload).performClick();
		click(library, R.id.album_detail_btn_back);
		// Waiting for the wake lock to be released lets any late view change from the download
		// happen before the panel's visibility is read.
		waitUntil("the end of the download", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(View.GONE, detail.getVisibility());
	}
}
