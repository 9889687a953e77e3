package com.garleren.music4uplayer;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.KaraokeActivity;
import com.garleren.music4uplayer.activity.LibraryActivity;
import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.models.MusicService;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskBitmapManager;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntryManager;

import apphost.Host;
import mediaserver.MediaServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs the app against a fresh stand-in media server, with the app's shared state as a
 * newly started process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected MediaServer server;
	protected MusicService service;

	@Before
	public void startHost() throws Exception {
		resetProcess();
		server = Host.startServer(new File("stubs/media-server/catalogue.json"));
		service = Host.prepareDevice();
	}

	/**
	 * The background work a test started ends within it: every AsyncTask runs on the serial
	 * executor, so a marker queued behind them runs once they are done, and their results then
	 * reach the main looper here, not in the next test.
	 */
	@After
	public void stopServer() throws Exception {
		for (int round = 0; round < 3; round++) {
			FutureTask<Void> marker = new FutureTask<>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(marker);
			waitUntil("the background work", marker::isDone);
		}
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/** The static state a new process starts with. */
	protected static void resetProcess() throws Exception {
		BaseActivity.cbManager = null;
		BaseActivity.uID = 0;
		BaseActivity.uName = "";
		BaseActivity.numOpen = 0;
		BaseActivity.isUpdateVersion = false;
		BaseActivity.isLoadVideoListOK = false;
		for (String list : new String[] { "arrSongIDLiked", "arrVideoIDLiked", "arrSongsPlaylist", "arrSongsLiked",
				"arrSongOffline", "arrVideoLiked", "arrTopVideos", "arrListVideos" })
			BaseActivity.class.getField(list).set(null, new ArrayList<>());
		LibraryActivity.totalSong = 0;
		KaraokeActivity.arrBeat = null;
		KaraokeActivity.totalBeat = 0;
		setStatic(MainActivity.class, "musicSrv", null);
		setStatic(MainActivity.class, "currentPage", 0);
		setStatic(AsyncTaskEntryManager.class, "instance", null);
		setStatic(AsyncTaskBitmapManager.class, "instance", null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		Host.waitUntil(what, condition);
	}

	/** The main screen once the top videos and the login have come back. */
	protected MainActivity openMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil("the login", () -> BaseActivity.uID > 0);
		return main;
	}

	/** Opens the library from the main screen once its first page and the albums are in. */
	protected LibraryActivity openLibrary(MainActivity main) throws Exception {
		click(main, R.id.main_layout_content_btnlibs);
		LibraryActivity library = Host.follow(LibraryActivity.class);
		ListView albums = (ListView) library.findViewById(R.id.libs_listView_album);
		waitUntil("the albums", () -> albums.getAdapter() != null);
		return library;
	}

	/** Picks songs in the library by their rows, then goes back to the player. */
	protected void pickSongs(MainActivity main, int... rows) throws Exception {
		LibraryActivity library = openLibrary(main);
		ListView songs = (ListView) library.findViewById(R.id.libs_listView_all);
		for (int position : rows)
			row(songs, position).performClick();
		click(library, R.id.libs_btn_playlist);
		Host.returnTo(main, library);
		waitUntil("the first song to play", () -> service.isPlaying());
	}

	/** The adapter behind a list, without its footer. */
	protected static Adapter adapter(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** What the server says now, asked directly. */
	protected JSONObject ask(String call) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/Music4U/" + call)
				.openConnection();
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	protected JSONObject songOnServer(int songID) throws Exception {
		return ask("song.php?action=get_all_song&count=100&page=0").getJSONArray("songs").getJSONObject(songID - 1);
	}

	/** The row the list shows at that position, bound by its adapter. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Presses a button of the message dialog shown last. */
	protected static void answerDialog(int buttonId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(buttonId).performClick();
	}

	protected static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_content)).getText().toString();
	}
}
