/*
 * Picks songs into the playlist and checks that the first one starts playing and that the playlist
 * view numbers its rows. It also checks that deleting a row removes the song from the local store
 * and that the remaining song is read back after a restart. An empty playlist instead offers,
 * through a dialog, to open the library.
 */
package com.garleren.music4uplayer;

import android.view.View;
import android.widget.ListView;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.LibraryActivity;
import com.garleren.music4uplayer.activity.MainActivity;

import apphost.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PlaylistTest extends AppTest {

	@Test
	public void selectedSongsJoinThePlaylistTheFirstPlaysAndOneCanBeDeleted() throws Exception {
		MainActivity main = openMain();
		pickSongs(main, 0, 2);
		assertEquals("Morning Light", service.songPlaying.songName);
		assertEquals(2, BaseActivity.arrSongsPlaylist.size());

		assertEquals(View.VISIBLE, main.findViewById(R.id.main_playmp3_layout).getVisibility());
		ListView list = (ListView) main.findViewById(R.id.main_listview_song);
		assertEquals(2, list.getAdapter().getCount());
		// Row names carry their position, so the second row reads 2. Salt and Stone.
		assertEquals("2. Salt and Stone", ((android.widget.TextView) row(list, 1)
				.findViewById(R.id.item_playlist_song_name)).getText().toString());

		// Deleting removes the song from both the list adapter and cbManager's stored playlist.
		row(list, 1).findViewById(R.id.item_playlist_btnDel).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, BaseActivity.cbManager.getAllSongPlaylist().size());

		// after a restart the playlist is read back from the device
		resetProcess();
		openMain();
		assertEquals(1, BaseActivity.arrSongsPlaylist.size());
		assertEquals("Morning Light", BaseActivity.arrSongsPlaylist.get(0).songName);
	}

	@Test
	public void anEmptyPlaylistOffersTheLibrary() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.main_layout_content_btnplaylist);
		assertEquals("Your playlist is empty, would you like to open the library to add the song?", dialogMessage());
		// OK on the empty-playlist dialog starts the library screen, which follow must find.
		answerDialog(R.id.dialog_message_btnOk);
		Host.follow(LibraryActivity.class);
	}
}
