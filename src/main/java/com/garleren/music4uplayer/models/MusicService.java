/*
 * Plays songs from a bound service. A screen binds, gets the service through MusicBinder, calls
 * setList, setSong and playSong, and learns of loading and track changes through the
 * MusicServiceListener it sets. Playback is asynchronous: playSong resets the player and starts
 * preparation, and onPrepared starts the sound and passes the song id to callPlayToServer. When a
 * track ends, the stored repeat preference either replays it or calls playNext, which wraps around
 * or picks at random when shuffle is on. The listener must be set before playSong, because every
 * step calls it without a null check.
 */
package com.garleren.music4uplayer.models;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

/**
 * The playlist player behind MainActivity. It plays the list it is given (the shared playlist, so
 * later additions play too) and tells the screen through its listener.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	public static abstract class MusicServiceListener {
		public abstract void showloading();

		public abstract void hideloading();

		public abstract void updateInfo();

		public abstract void resetInfo();

		public abstract void callPlayToServer(int songID);
	}

	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	public MediaPlayer player;
	public Songs songPlaying;
	/**
	 * Index into songs, with no bounds check in playSong. An empty list or an index out of range
	 * makes playSong throw.
	 */
	public int songPosn = 0;
	public String songTitle = "";
	public String songLyrics = "";
	public MusicServiceListener listener;

	private ArrayList<Songs> songs = new ArrayList<Songs>();
	private boolean shuffle = false;
	private final Random rand = new Random();
	private final IBinder musicBind = new MusicBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayer();
		// The player holds a partial wake lock so the CPU keeps running while music plays with the
		// screen off.
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// The mute button's stored state applies from the start.
		if (getSettings().getBoolean("mute", false))
			player.setVolume(0.0f, 0.0f);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return musicBind;
	}

	public void setList(ArrayList<Songs> list) {
		songs = list;
	}

	public void setSong(int index) {
		songPosn = index;
	}

	public void setShuffle(boolean isShuffle) {
		shuffle = isShuffle;
	}

	/** Plays the song at songPosn: its local file when downloaded, else its link. */
	public void playSong() {
		// reset clears the previous source; setDataSource fails on a player that already has one.
		player.reset();
		songPlaying = songs.get(songPosn);
		songTitle = songPlaying.songName;
		songLyrics = songPlaying.songLyrics;
		listener.resetInfo();
		listener.showloading();
		try {
			player.setDataSource(songPlaying.isDownloaded ? songPlaying.localLink : songPlaying.songLink);
			player.prepareAsync();
		} catch (Exception e) {
			Log.e("MusicService", "Error setting data source", e);
			listener.hideloading();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		listener.hideloading();
		listener.updateInfo();
		listener.callPlayToServer(songPlaying.songID);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The repeat flag is read from the preferences at each completion, so a change takes
		// effect at the next track end.
		if (getSettings().getBoolean("repeat", false))
			playSong();
		else
			playNext();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so onCompletion is not called and playback
		// does not advance.
		mp.reset();
		listener.hideloading();
		return true;
	}

	public void playPrev() {
		// Steps back, wrapping from the first song to the last: with 5 songs, position 0 goes to
		// 4.
		songPosn--;
		if (songPosn < 0)
			songPosn = songs.size() - 1;
		playSong();
	}

	public void playNext() {
		// Shuffle keeps drawing until the index differs from the current one, so no song plays
		// twice in a row. With a single song it falls through to the sequential step, which wraps
		// to 0 and replays that song.
		if (shuffle && songs.size() > 1) {
			int newSong = songPosn;
			while (newSong == songPosn)
				newSong = rand.nextInt(songs.size());
			songPosn = newSong;
		} else {
			songPosn++;
			if (songPosn >= songs.size())
				songPosn = 0;
		}
		playSong();
	}

	public void go() {
		player.start();
	}

	public void pausePlayer() {
		player.pause();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public int getDur() {
		return player.getDuration();
	}

	public int getPosn() {
		return player.getCurrentPosition();
	}

	public void seek(int posn) {
		player.seekTo(posn);
	}

	@Override
	public void onDestroy() {
		// MainActivity calls this itself before stopping the service, so it runs twice.
		if (player != null) {
			player.release();
			// Nulling the field makes the second onDestroy skip the release.
			player = null;
		}
		super.onDestroy();
	}

	private SharedPreferences getSettings() {
		return getSharedPreferences("Music4U_Player", Context.MODE_PRIVATE);
	}
}
