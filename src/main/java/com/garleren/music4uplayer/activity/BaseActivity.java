/*
 * Holds the app-wide state and helpers for the screens that extend this activity. The first screen
 * created finds cbManager null, so it reads the user fields from the shared preferences and fills
 * the static song and video lists from the local database; later screens reuse that same static
 * state. Each add or delete below matches entries by songID or vID rather than by object, so
 * callers may pass a fresh copy of a song. Followed albums are kept only in the preferences, as a
 * string set of album ids. The remaining helpers open comment screens, share, rate, confirm
 * quitting and name the files that recordings are kept in.
 */
package com.garleren.music4uplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.models.Album;
import com.garleren.music4uplayer.models.Songs;
import com.garleren.music4uplayer.models.Videos;
import com.garleren.music4uplayer.server.ServerConfigs;
import com.garleren.music4uplayer.utils.AnimationManager;
import com.garleren.music4uplayer.utils.MsgUtil;
import com.garleren.music4uplayer.utils.couchbase_db.CouchbaseManager;
import com.garleren.music4uplayer.views.controls.DialogMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * State and helpers every screen shares. The static lists are loaded once from the local
 * databases when the first screen opens, and each add or delete below keeps list and database in
 * step.
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * Typefaces that adapters read directly, as SlidingImage_Adapter does for its page titles.
	 * They start as the platform defaults.
	 */
	public static Typeface font = Typeface.DEFAULT;
	public static Typeface fontBold = Typeface.DEFAULT_BOLD;

	// The user: set by the login, uID and uName kept in the preferences
	public static int uID = 0;
	public static String uName = "";
	public static int numOpen = 0;
	public static String version = "";
	public static String cCode = "";

	public static int pageCount = 10;
	public static int pageCountVideo = 10;

	/**
	 * Ids of liked songs held apart from arrSongsLiked; checkSongIsLiked counts a song as liked
	 * when its id is in either one.
	 */
	public static ArrayList<Integer> arrSongIDLiked = new ArrayList<Integer>();
	/**
	 * Ids of liked videos, read by checkVideoIsLiked alongside arrVideoLiked.
	 */
	public static ArrayList<Integer> arrVideoIDLiked = new ArrayList<Integer>();
	public static boolean isAllowShowAds = false;
	public static boolean isUpdateVersion = false;

	public static ArrayList<Songs> arrSongsPlaylist = new ArrayList<Songs>();
	public static ArrayList<Songs> arrSongsLiked = new ArrayList<Songs>();
	public static ArrayList<Songs> arrSongOffline = new ArrayList<Songs>();
	public static ArrayList<Videos> arrVideoLiked = new ArrayList<Videos>();
	public static ArrayList<Videos> arrTopVideos = new ArrayList<Videos>();
	public static ArrayList<Videos> arrListVideos = new ArrayList<Videos>();
	/**
	 * Album ids are stored as strings so the set can be written with putStringSet. loadLocalData
	 * and addFollow each work on their own copy of the stored set.
	 */
	private static Set<String> albumsFollowed = new HashSet<String>();

	public static int numDownload = 0;
	public static int numRecord = 0;
	public static int numDoneVideo = 0;
	public static int numPlayVideo = 0;
	public static int numPlayMp3 = 0;
	public static boolean isStop = false;
	public static boolean isLoadVideoListOK = false;

	/**
	 * Null until the first screen's onCreate, and it doubles as the flag that the static lists are
	 * loaded. Every add and delete below calls it unchecked, so a screen must have been created
	 * first.
	 */
	public static CouchbaseManager cbManager = null;

	public ServerConfigs urlUtil = new ServerConfigs();
	public MsgUtil msgUtil = new MsgUtil();
	public AnimationManager animationManager = new AnimationManager();
	public InterstitialAd mInterstitialAd;
	public Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the first screen loads. Loading again would append duplicates, because the playlist
		// and liked lists are filled with addAll and no check.
		if (cbManager == null)
			loadLocalData();

		// Each screen creates its own interstitial ad and starts loading it as soon as the screen
		// is created.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	private void loadLocalData() {
		// This is the same preferences file that addFollow and MusicService use.
		SharedPreferences settings = getSharedPreferences("Music4U_Player", Context.MODE_PRIVATE);
		uID = settings.getInt("uID", 0);
		uName = settings.getString("uName", "");
		// The set is copied because the set returned by getStringSet must not be modified;
		// addFollow later edits this copy.
		albumsFollowed = new HashSet<String>(settings.getStringSet("follow", new HashSet<String>()));
		try {
			// On NameNotFoundException, version keeps its previous value, which is empty on the
			// first load.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The country of the default locale, such as "US". replaceFileName stores it on recorded
		// songs.
		cCode = Locale.getDefault().getCountry();

		cbManager = new CouchbaseManager(getApplicationContext());
		arrSongsPlaylist.addAll(cbManager.getAllSongPlaylist());
		arrSongsLiked.addAll(cbManager.getAllSongLiked());
		// Reading a song found on disk adds it to the offline list already.
		for (Songs s : cbManager.getAllSongOffline())
			addSongToOffline(s);
		arrVideoLiked.addAll(cbManager.getAllVideoLiked());
	}

	/******************************** CHECKS ****************************************/
	private static int indexOfSong(ArrayList<Songs> list, int songID) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).songID == songID)
				return i;
		return -1;
	}

	private static int indexOfVideo(ArrayList<Videos> list, int vID) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).vID == vID)
				return i;
		return -1;
	}

	public static boolean checkSongInPlayList(int songID) {
		return indexOfSong(arrSongsPlaylist, songID) >= 0;
	}

	public static boolean checkSongIsLiked(int songID) {
		return indexOfSong(arrSongsLiked, songID) >= 0 || arrSongIDLiked.contains(songID);
	}

	public static boolean checkVideoIsLiked(int vID) {
		return indexOfVideo(arrVideoLiked, vID) >= 0 || arrVideoIDLiked.contains(vID);
	}

	public static boolean checkAlbumFollow(int aID) {
		return albumsFollowed.contains(String.valueOf(aID));
	}

	public static boolean checkVideoInTop(int vID) {
		return indexOfVideo(arrTopVideos, vID) >= 0;
	}

	public static boolean checkVideoInList(int vID) {
		return indexOfVideo(arrListVideos, vID) >= 0;
	}

	/******************************** LISTS AND DATABASE ****************************************/
	/** Returns true when the song is the first of the playlist; the caller then plays it. */
	public static boolean addSongToPlayList(Songs song) {
		// A duplicate id returns false and leaves both the list and the database unchanged.
		if (checkSongInPlayList(song.songID))
			return false;
		arrSongsPlaylist.add(song);
		cbManager.addSongPlaylist(song);
		// For example, adding to an empty playlist makes the size 1 and returns true; adding a
		// second song returns false.
		return arrSongsPlaylist.size() == 1;
	}

	public static void delSongFromPlayList(Songs song) {
		// The song is removed from the list by id, and the database delete runs whether or not the
		// list held it.
		int index = indexOfSong(arrSongsPlaylist, song.songID);
		if (index >= 0)
			arrSongsPlaylist.remove(index);
		cbManager.deleteSongPlaylist(song);
	}

	public static void addSongToLiked(Songs song) {
		// A song whose id is already liked is ignored, so neither the list nor the database gets a
		// duplicate.
		if (indexOfSong(arrSongsLiked, song.songID) < 0) {
			arrSongsLiked.add(song);
			cbManager.addSongLiked(song);
		}
	}

	public static void delSongFromLiked(Songs song) {
		int index = indexOfSong(arrSongsLiked, song.songID);
		if (index >= 0)
			arrSongsLiked.remove(index);
		arrSongIDLiked.remove(song.songID);
		cbManager.deleteSongLiked(song);
	}

	public static void addVideoToLiked(Videos video) {
		if (indexOfVideo(arrVideoLiked, video.vID) < 0) {
			arrVideoLiked.add(video);
			cbManager.addVideoLiked(video);
		}
	}

	public static void delVideoFromLiked(Videos video) {
		int index = indexOfVideo(arrVideoLiked, video.vID);
		if (index >= 0)
			arrVideoLiked.remove(index);
		arrVideoIDLiked.remove(video.vID);
		cbManager.deleteVideoLiked(video);
	}

	/** The downloaded songs of the 4U screen's offline tab; a song already there is skipped. */
	public static void addSongToOffline(Songs song) {
		if (indexOfSong(arrSongOffline, song.songID) < 0) {
			arrSongOffline.add(song);
			cbManager.addSongOffline(song);
		}
	}

	public static void delSongToOffline(Songs song) {
		// The song is removed from the list by id, then deleted from the database regardless of
		// whether the list held it.
		int index = indexOfSong(arrSongOffline, song.songID);
		if (index >= 0)
			arrSongOffline.remove(index);
		cbManager.deleteSongOffline(song);
	}

	/** A song the server sends again refreshes the local copies with the same songID. */
	public static void replaceSongAtLocal(Songs song) {
		// Each of the three lists may hold its own object for the song, and each match is updated
		// in place. A list that holds the very same object is skipped, since that object already
		// carries the new values.
		for (ArrayList<Songs> list : new ArrayList[] { arrSongsPlaylist, arrSongsLiked, arrSongOffline }) {
			int index = indexOfSong(list, song.songID);
			if (index >= 0 && list.get(index) != song)
				list.get(index).update(song);
		}
		// Only the offline table is rewritten in the database; the playlist and liked tables are
		// not touched here.
		if (indexOfSong(arrSongOffline, song.songID) >= 0)
			cbManager.updateSongOffline(song);
	}

	/** A new video the user liked stays liked, and the liked list holds the new object. */
	public static void replaceOldVideoInLike(Videos video) {
		// Unlike replaceSongAtLocal, this swaps in the new object rather than copying fields into
		// the old one, and it writes nothing to the database.
		int index = indexOfVideo(arrVideoLiked, video.vID);
		if (index >= 0) {
			video.isYourLiked = true;
			arrVideoLiked.set(index, video);
		}
	}

	/******************************** SCREEN HELPERS ****************************************/
	public void addFollow(Context context, Album album, boolean isFollow) {
		// Updates the in-memory set, then writes a copy with commit, which writes synchronously on
		// the calling thread. A repeated follow or unfollow leaves the set unchanged but still
		// rewrites it.
		if (isFollow)
			albumsFollowed.add(String.valueOf(album.aID));
		else
			albumsFollowed.remove(String.valueOf(album.aID));
		SharedPreferences.Editor editor = context.getSharedPreferences("Music4U_Player", Context.MODE_PRIVATE).edit();
		editor.putStringSet("follow", new HashSet<String>(albumsFollowed));
		editor.commit();
	}

	public void showCommentVideo(Videos video) {
		intent = new Intent(this, CommentVideoActivity.class);
		// The video or song travels as an intent extra, so its class must be Parcelable or
		// Serializable.
		intent.putExtra("video", video);
		startActivity(intent);
		// The slide pair is applied right after startActivity, which is when
		// overridePendingTransition takes effect.
		overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
	}

	public void showCommentSong(Songs song) {
		intent = new Intent(this, CommentSongActivity.class);
		intent.putExtra("song", song);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
	}

	public void rateApp() {
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
	}

	/** A null song shares the app; a song is shared as its downloaded file. */
	public void shareAction(Songs song, int type) {
		Intent share = new Intent(Intent.ACTION_SEND);
		if (song == null) {
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, "Listen to music with Music4U Player: "
					+ "https://play.google.com/store/apps/details?id=" + getPackageName());
		} else {
			share.setType("audio/*");
			share.putExtra(Intent.EXTRA_TEXT, song.songName);
			// The stream is a file Uri built from localLink, so the song is expected to be already
			// downloaded.
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(song.localLink)));
		}
		// The chooser lets the user pick the receiving app each time.
		startActivity(Intent.createChooser(share, "Share via"));
	}

	public void confirmQuitApp(final Context context) {
		// Both buttons are shown, but only Quit acts: it finishes the context passed in, which
		// must therefore be an Activity.
		msgUtil.showDialogMessage(context, "Quit", "Would you like to quit Music4U Player?", true, true, "Quit",
				"Cancel", new DialogMessage.ProcessDialogMessage() {

					@Override
					public void click_Ok() {
						((Activity) context).finish();
					}

					@Override
					public void click_Cancel() {
					}
				});
	}

	public String getDeviceName() {
		String model = Build.MODEL;
		// Avoids repeating the maker when the model already starts with it. With maker "Acme",
		// model "Acme X1" stays "Acme X1", and model "X1" becomes "Acme X1".
		return model.startsWith(Build.MANUFACTURER) ? model : Build.MANUFACTURER + " " + model;
	}

	/** The device's id for the login token; reading it needs no permission. */
	public String getIMEI(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The folder DownloadTask saves into. */
	private static File getMusicFolder(Context context) {
		// Uses a music4uplayer folder under external storage when that root exists, else a folder
		// of the same name under internal files. mkdirs creates it when missing and does nothing
		// when it is already there.
		File folder = Environment.getExternalStorageDirectory().exists()
				? new File(Environment.getExternalStorageDirectory(), "music4uplayer")
				: new File(context.getFilesDir(), "music4uplayer");
		folder.mkdirs();
		return folder;
	}

	/** A new file path for a voice recording. */
	public String getRecordFile(Context context) {
		// A millisecond timestamp in the name keeps two recordings apart, giving names like
		// record_<millis>.mp4.
		return new File(getMusicFolder(context), "record_" + System.currentTimeMillis() + ".mp4").getPath();
	}

	/**
	 * Keeps a recording under the name the user typed, named as a downloaded song is (name, id,
	 * ".mp3"), and lists it among the offline songs. Its id is negative, so it never meets a
	 * server song's.
	 */
	public void replaceFileName(Context context, File file, String name) {
		// Seconds since the epoch, negated: at 1000 s the id is -1000, and the name "Hi" gives the
		// file "Hi-1000.mp3", the minus sign coming from the id. Two saves within the same second
		// get the same id, and addSongToOffline then skips the second one.
		int id = -(int) (System.currentTimeMillis() / 1000);
		File saved = new File(getMusicFolder(context), name + id + ".mp3");
		// renameTo returns false on failure, for instance when moving across file systems. In that
		// case the recording stays where it was and nothing is listed.
		if (file.renameTo(saved)) {
			// The new id is passed as both of the first two constructor arguments, and cCode as
			// the last.
			Songs song = new Songs(id, id, -1, name, "", "", 0, 0, 0, 0, false, false, cCode);
			song.isDownloaded = true;
			song.localLink = saved.getPath();
			addSongToOffline(song);
		}
	}
}
