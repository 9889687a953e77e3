/*
 * Drives playback from the main screen after songs are picked into the playlist. It checks the
 * music service's state for play, pause, next, previous, seek, lyrics, repeat, shuffle and mute,
 * and the play counts the stub server receives. The third test starts from a playlist kept in the
 * local Couchbase store and checks that like and download do nothing before a song plays. views
 * reads a song's num_view from the server and turns failures into assertion errors, so it can be
 * polled.
 */
package com.garleren.music4uplayer;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.models.MusicService;
import com.garleren.music4uplayer.models.Songs;
import com.garleren.music4uplayer.utils.couchbase_db.CouchbaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {

	@Test
	public void playPauseNextPreviousSeekAndLyricsAndThePlaysAreReported() throws Exception {
		MainActivity main = openMain();
		pickSongs(main, 0, 1, 2);
		// Song 1's views go from 10 to 11 when it starts playing.
		waitUntil("the play report", () -> views(1) == 11);

		// The play button toggles: the first press pauses, the second plays again.
		click(main, R.id.play_control_btnPlay);
		assertFalse(service.isPlaying());
		click(main, R.id.play_control_btnPlay);
		assertTrue(service.isPlaying());

		click(main, R.id.play_control_btnNext);
		waitUntil("the next song", () -> service.isPlaying());
		assertEquals("Harbor Lights", service.songTitle);
		click(main, R.id.play_control_btnPre);
		waitUntil("the first song", () -> service.isPlaying());
		// Previous from the first song wraps round to the last of the three picked songs, Salt and
		// Stone.
		click(main, R.id.play_control_btnPre);
		waitUntil("the last song", () -> service.isPlaying());
		assertEquals("Salt and Stone", service.songTitle);
		// Each started song reports a play: song 1 twice (10 to 12), and songs 2 and 3 once each
		// (20 to 21, 30 to 31).
		waitUntil("the play reports", () -> views(2) == 21 && views(3) == 31 && views(1) == 12);

		SeekBar seek = (SeekBar) main.findViewById(R.id.seekbar_bar);
		// Progress only moves the bar. The seek happens on the touch release, and the expected 30
		// to 31 seconds is half the song.
		seek.setProgress(50);
		main.onTouch(seek, MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		waitUntil("the seek to half the song", () -> service.getPosn() >= 30000 && service.getPosn() < 31000);

		// The lyrics view shows text that begins with the current song's title.
		click(main, R.id.play_control_btnLyrics);
		TextView lyrics = (TextView) main.findViewById(R.id.main_txt_lyrics);
		assertEquals(View.VISIBLE, lyrics.getVisibility());
		assertTrue(lyrics.getText().toString().startsWith("Salt and Stone"));
	}

	@Test
	public void muteRepeatAndShuffleAreKept() throws Exception {
		MainActivity main = openMain();
		pickSongs(main, 0, 1, 2, 3);

		// With repeat on, a completion replays the same song. With repeat off again, the next song
		// follows.
		click(main, R.id.play_control_btnRepeat);
		shadowOf(service.player).invokeCompletionListener();
		waitUntil("the song again", () -> service.isPlaying());
		assertEquals("Morning Light", service.songTitle);
		click(main, R.id.play_control_btnRepeat);
		shadowOf(service.player).invokeCompletionListener();
		waitUntil("the next song", () -> service.isPlaying());
		assertEquals("Harbor Lights", service.songTitle);

		click(main, R.id.play_control_btnSuffe);
		// With shuffle on, each of five next presses must move to a different position from the
		// one before.
		for (int i = 0; i < 5; i++) {
			int before = service.songPosn;
			click(main, R.id.play_control_btnNext);
			assertNotEquals(before, service.songPosn);
		}

		// Mute sets the player's volume to zero. The shuffle choice is already saved in
		// preferences under suffe.
		click(main, R.id.play_control_btnMute);
		assertEquals(0f, shadowOf(service.player).getLeftVolume(), 0f);
		assertTrue(main.getSharedPreferences("Music4U_Player", Context.MODE_PRIVATE).getBoolean("suffe", false));

		// a new player starts muted, and a new screen shows the stored choices
		MusicService next = Robolectric.buildService(MusicService.class).create().get();
		assertEquals(0f, shadowOf(next.player).getLeftVolume(), 0f);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(again.findViewById(R.id.play_control_btnMute).isSelected());
		assertTrue(again.findViewById(R.id.play_control_btnSuffe).isSelected());
		// Repeat was switched off again earlier, so only mute and shuffle show as selected.
		assertFalse(again.findViewById(R.id.play_control_btnRepeat).isSelected());
	}

	private int views(int songID) {
		try {
			return songOnServer(songID).getInt("num_view");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aKeptPlaylistOpensWithNothingPlayingAndLikeAndDownloadWaitForASong() throws Exception {
		// The song goes straight into the local store before the screen opens, so the playlist
		// loads with it while nothing has started.
		new CouchbaseManager(RuntimeEnvironment.getApplication()).addSongPlaylist(new Songs(1, 1, 1, "Morning Light", "",
				"http://media-server.example/Music4U/media/song1.mp3", 0, 0, 0, 0, true, false, "US"));
		MainActivity main = openMain();
		click(main, R.id.main_layout_content_btnplaylist);
		click(main, R.id.play_control_btnLike);
		click(main, R.id.play_control_btnDownload);
		// With no song playing, like and download leave songPlaying null and the liked list empty.
		assertNull(service.songPlaying);
		assertTrue(BaseActivity.arrSongsLiked.isEmpty());
	}
}
