/*
 * Checks the main screen: its top-video slider and page tracking, and the thumbnails cached as
 * files. It also covers the fallback to cached videos when no server answers, the background login
 * stored in preferences and restored on a later start, the update prompt for an older version, and
 * replies still applied after the screen is destroyed at once. thumbsLoaded is true only when the
 * shared top-video list is non-empty and every video in it has a thumbnail. Tests wait on it
 * before reading files or restarting.
 */
package com.garleren.music4uplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.models.Videos;

import apphost.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

	private static boolean thumbsLoaded() {
		for (Videos v : BaseActivity.arrTopVideos)
			if (v.thumb == null)
				return false;
		// An empty list passes the loop, so the size check keeps it from counting as loaded.
		return BaseActivity.arrTopVideos.size() > 0;
	}

	@Test
	public void topVideosFillTheSliderThatTheIndicatorFollowsAndTheirThumbnailsAreCached() throws Exception {
		MainActivity main = openMain();
		waitUntil("the thumbnails", MainScreenTest::thumbsLoaded);

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Morning Light (Live)", BaseActivity.arrTopVideos.get(0).vName);
		// Each thumbnail file is named from the id twice: with id 2 the name is videothumb2_2.png.
		for (int id = 1; id <= 3; id++)
			assertTrue(new File(main.getFilesDir(), "videothumb" + id + "_" + id + ".png").exists());

		pager.setCurrentItem(2);
		// currentPage is a private static field read by reflection, since getInt is given null.
		// After setCurrentItem(2) it holds 2.
		Field currentPage = MainActivity.class.getDeclaredField("currentPage");
		currentPage.setAccessible(true);
		assertEquals(2, currentPage.getInt(null));
	}

	@Test
	public void anUnreachableServerGivesTheCachedTopVideos() throws Exception {
		openMain();
		waitUntil("the thumbnails", MainScreenTest::thumbsLoaded);

		// The first start must finish caching thumbnails before the reset, because the second
		// start reads that cache.
		resetProcess();
		// The second start runs with the HTTP proxy port set to 1. It is expected to fall back to
		// the three cached videos and show the connection toast.
		System.setProperty("http.proxyPort", "1");
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil("the cached top videos", MainScreenTest::thumbsLoaded);
		assertEquals(3, BaseActivity.arrTopVideos.size());
		assertEquals("Can not connect to server, please check internet on your device.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBackgroundLoginStoresTheUserWhoKeepsIdAndNameOnReturn() throws Exception {
		MainActivity main = openMain();
		SharedPreferences settings = main.getSharedPreferences("Music4U_Player", Context.MODE_PRIVATE);
		// The login stores uID 1 and the device name as uName, and numOpen counts this as the
		// first open.
		assertEquals(1, settings.getInt("uID", 0));
		assertEquals(main.getDeviceName(), settings.getString("uName", ""));
		assertEquals(1, BaseActivity.numOpen);

		// The name is changed on the server only. After the reset, the second login must bring
		// back uID 1 with the new name and raise numOpen to 2.
		ask("user.php?action=save_name&uID=1&uName=Anna");
		resetProcess();
		openMain();
		waitUntil("the second login", () -> BaseActivity.numOpen == 2);
		assertEquals(1, BaseActivity.uID);
		assertEquals("Anna", BaseActivity.uName);
	}

	@Test
	public void theServerAsksForAnUpdateOfAnOlderVersion() throws Exception {
		// A copy of the stub catalogue with android_version set to 2.0 is served by a fresh
		// server, which makes the app raise isUpdateVersion and show the upgrade dialog.
		File folder = Files.createTempDirectory("catalogue").toFile();
		JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(new File("stubs/media-server/catalogue.json").toPath())));
		Files.write(new File(folder, "catalogue.json").toPath(), catalogue.put("android_version", "2.0").toString().getBytes());
		server.stop();
		server = Host.startServer(new File(folder, "catalogue.json"));

		MainActivity main = openMain();
		assertTrue(BaseActivity.isUpdateVersion);
		assertEquals("At the moment, we have new version on Store, Would you like to upgrade now?", dialogMessage());
		// Answering OK starts a view intent whose link ends with the app's package id.
		answerDialog(R.id.dialog_message_btnOk);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=com.garleren.music4uplayer"));
	}

	@Test
	public void aMainScreenLeftAtOnceLetsItsRepliesGo() throws Exception {
		// The whole lifecycle finishes before any reply arrives, yet the login and top videos must
		// still reach the static fields.
		Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
		waitUntil("the login", () -> BaseActivity.uID > 0);
		waitUntil("the top videos", () -> BaseActivity.arrTopVideos.size() == 3);
	}
}
