/*
 * Tests the karaoke play screen. A take is recorded over a beat video, then published, saved as an
 * offline song, replayed or discarded. Leaving the screen mid-recording must stop the recording
 * clock. singAlong drives one take by hand: it fires the video's prepared and rendering-start
 * callbacks and advances the main looper's clock. It then writes known bytes where the recording
 * goes and stops recording. Those bytes are later compared with the uploaded file and the saved
 * song.
 */
package com.garleren.music4uplayer;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.KaraokeActivity;
import com.garleren.music4uplayer.activity.KaraokePlayActivity;
import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.models.Songs;
import com.garleren.music4uplayer.models.VideoBeat;
import com.garleren.music4uplayer.views.controls.CustomVideoView;

import apphost.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KaraokePlayTest extends AppTest {

	/**
	 * Known content used as the recording, so the upload and the saved copy can be matched byte
	 * for byte.
	 */
	private final byte[] voice = "a recorded voice".getBytes();

	/** The beat starts, recording starts with its picture and stops after three seconds. */
	private File singAlong(KaraokePlayActivity play) throws Exception {
		CustomVideoView video = (CustomVideoView) play.findViewById(R.id.kara_play_videoview);
		MediaPlayer mp = new MediaPlayer();
		// No real media plays here, so the prepared callback is fired by hand with a fresh
		// MediaPlayer. Recording starts on the rendering-start info event, which the selected
		// record button confirms.
		shadowOf(video).getOnPreparedListener().onPrepared(mp);
		shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		assertTrue(play.findViewById(R.id.kara_play_btnRecord).isSelected());
		// 3.5 s of looper time gives three one-second ticks, so the clock reads 00:03 without
		// reaching a fourth tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("00:03", ((TextView) play.findViewById(R.id.kara_play_timerecord)).getText().toString());

		// what the device's recorder writes
		Field name = KaraokePlayActivity.class.getDeclaredField("mFileName");
		// mFileName is a static field, so it is read with null as the instance.
		name.setAccessible(true);
		File recording = new File((String) name.get(null));
		Files.write(recording.toPath(), voice);
		click(play, R.id.kara_play_btnRecord);
		assertEquals(View.VISIBLE, play.findViewById(R.id.kara_play_confirm_layout).getVisibility());
		// One more second of looper time lets work posted after the stop run before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return recording;
	}

	@Test
	public void aRecordingIsPublishedSavedIntoThe4UTabOrDeleted() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.main_layout_content_btnKaraoke);
		KaraokeActivity karaoke = Host.follow(KaraokeActivity.class);
		ListView beats = (ListView) karaoke.findViewById(R.id.kara_listView_beat);
		waitUntil("the beats", () -> beats.getAdapter() != null);
		((EditText) karaoke.findViewById(R.id.kara_search_edtsearch)).setText("city");
		waitUntil("the filter", () -> beats.getAdapter().getCount() == 1);
		row(beats, 0).performClick();

		KaraokePlayActivity play = Host.follow(KaraokePlayActivity.class);
		assertEquals("City Rain (Karaoke)", ((TextView) play.findViewById(R.id.kara_play_title)).getText().toString());
		// The video URI ends in beat2, so the filtered row maps to the second beat, not the first.
		assertTrue(shadowOf((CustomVideoView) play.findViewById(R.id.kara_play_videoview)).getVideoURIString()
				.endsWith("/Music4U/media/beat2.mp4"));
		File recording = singAlong(play);

		click(play, R.id.kara_play_confirm_btnPublish);
		Dialog upload = ShadowDialog.getLatestDialog();
		// Publish hides itself once the upload ends, which is the signal awaited; the upload
		// dialog's seekbar must then read 100.
		waitUntil("the upload", () -> play.findViewById(R.id.kara_play_confirm_btnPublish).getVisibility() == View.GONE);
		assertEquals(100, ((SeekBar) upload.findViewById(R.id.dialog_upload_seekbar)).getProgress());
		File[] stored = server.uploadDir.listFiles();
		assertEquals(1, stored.length);
		// The server stores exactly one file, with the robolectric_karaoke_ prefix, holding the
		// recorded bytes.
		assertTrue(stored[0].getName().startsWith("robolectric_karaoke_"));
		assertArrayEquals(voice, Files.readAllBytes(stored[0].toPath()));

		((EditText) play.findViewById(R.id.kara_play_confirm_edtname)).setText("My Voice");
		click(play, R.id.kara_play_confirm_btnsave);
		assertEquals("Finished, your voice has saved in tab 4U", ShadowToast.getTextOfLatestToast());
		// The saved take becomes the first offline song, named from the edit box. Its file holds
		// the recorded bytes, and exactly one offline song is stored.
		Songs saved = BaseActivity.arrSongOffline.get(0);
		assertEquals("My Voice", saved.songName);
		assertArrayEquals(voice, Files.readAllBytes(new File(saved.localLink).toPath()));
		assertEquals(1, BaseActivity.cbManager.getAllSongOffline().size());

		// Replay records a second take, and Publish is visible again for it.
		click(play, R.id.kara_play_btnreplay);
		File second = singAlong(play);
		assertEquals(View.VISIBLE, play.findViewById(R.id.kara_play_confirm_btnPublish).getVisibility());

		// the voice plays, pauses and goes on in the same player
		click(play, R.id.kara_play_confirm_btnplay);
		Field player = KaraokePlayActivity.class.getDeclaredField("mPlayer");
		player.setAccessible(true);
		MediaPlayer playing = (MediaPlayer) player.get(play);
		// Two more presses pause and resume, and the same MediaPlayer must still be in use and
		// playing, so resuming does not build a new player.
		click(play, R.id.kara_play_confirm_btnplay);
		click(play, R.id.kara_play_confirm_btnplay);
		assertSame(playing, player.get(play));
		assertTrue(playing.isPlaying());
		// Closing the panel deletes the unsaved second take's file and hides the panel. The
		// offline song count stays at 1.
		click(play, R.id.kara_play_confirm_close);
		assertFalse(second.exists());
		assertEquals(View.GONE, play.findViewById(R.id.kara_play_confirm_layout).getVisibility());
		assertEquals(1, BaseActivity.arrSongOffline.size());
	}

	@Test
	public void leavingWhileRecordingStopsTheClock() throws Exception {
		// The play screen is built directly, with its beat list seeded statically instead of
		// through the karaoke list.
		KaraokeActivity.arrBeat = new ArrayList<>(Arrays.asList(new VideoBeat(1, "Beat", "http://media-server.example/Music4U/media/beat1.mp4", "")));
		ActivityController<KaraokePlayActivity> screen = Robolectric.buildActivity(KaraokePlayActivity.class).setup();
		CustomVideoView video = (CustomVideoView) screen.get().findViewById(R.id.kara_play_videoview);
		MediaPlayer mp = new MediaPlayer();
		shadowOf(video).getOnPreparedListener().onPrepared(mp);
		shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		TextView clock = (TextView) screen.get().findViewById(R.id.kara_play_timerecord);
		// 1.5 s of looper time gives one tick, 00:01.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals("00:01", clock.getText().toString());
		// The screen is paused, stopped and destroyed. Three more seconds of looper time must then
		// leave the clock at 00:01, so no tick outlives the screen.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:01", clock.getText().toString());
	}
}
