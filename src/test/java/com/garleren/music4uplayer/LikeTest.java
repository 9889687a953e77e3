/*
 * Checks liking and unliking a song from the library list against three things: the stub server's
 * like counts, the static liked lists in BaseActivity, and the local cbManager store. likes reads
 * one song's num_like from the server and turns any failure into an assertion error, so it can be
 * used inside a waitUntil condition. The second test sets up a song that the app treats as liked
 * while the server's count is already 0.
 */
package com.garleren.music4uplayer;

import android.widget.ListView;
import android.widget.TextView;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.LibraryActivity;
import com.garleren.music4uplayer.models.Songs;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LikeTest extends AppTest {

	private int likes(int songID) {
		try {
			return songOnServer(songID).getInt("num_like");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aLikeRaisesTheServersCountAndFillsTheLikedList() throws Exception {
		LibraryActivity library = openLibrary(openMain());
		ListView songs = (ListView) library.findViewById(R.id.libs_listView_all);
		// Row 1 holds the song with id 2, whose server count goes from 2 to 3 on the like and back
		// to 2 on the unlike.
		Songs song = (Songs) songs.getAdapter().getItem(1);

		row(songs, 1).findViewById(R.id.item_song_btnLike).performClick();
		waitUntil("the like on the server", () -> likes(2) == 3);
		assertTrue(BaseActivity.checkSongIsLiked(2));
		assertEquals("3", ((TextView) row(songs, 1).findViewById(R.id.item_song_btnLike_caption)).getText().toString());
		// The like is also written to the local store, and the unlike below empties it again.
		assertEquals(1, BaseActivity.cbManager.getAllSongLiked().size());

		row(songs, 1).findViewById(R.id.item_song_btnLike).performClick();
		waitUntil("the unlike on the server", () -> likes(2) == 2);
		assertFalse(song.isLiked);
		assertTrue(BaseActivity.arrSongsLiked.isEmpty());
		assertTrue(BaseActivity.cbManager.getAllSongLiked().isEmpty());
	}

	@Test
	public void likeCountsNeverGoBelowZero() throws Exception {
		// the server's login said this user liked song 4, whose count is 0
		ask("user.php?action=save_token&token=other&uName=x");
		// Disliking at a count of 0 leaves the server's count at 0 instead of going negative.
		ask("song.php?action=dislike_song&songID=4&uID=1");
		assertEquals(0, likes(4));

		// Adding id 4 to the liked ids before the library opens makes the fourth row, index 3,
		// show as liked.
		BaseActivity.arrSongIDLiked.add(4);
		LibraryActivity library = openLibrary(openMain());
		ListView songs = (ListView) library.findViewById(R.id.libs_listView_all);
		Songs song = (Songs) songs.getAdapter().getItem(3);
		assertTrue(song.isLiked);
		// No wait follows this click because the local state flips at once. The count stays at 0
		// instead of dropping to -1.
		row(songs, 3).findViewById(R.id.item_song_btnLike).performClick();
		assertFalse(song.isLiked);
		assertEquals(0, (int) song.numLike);
		assertFalse(BaseActivity.checkSongIsLiked(4));
	}
}
