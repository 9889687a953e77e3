/*
 * Launches the app from its splash screen and waits for the splash to finish and hand over to the
 * main screen. It then checks that the three top videos loaded into the shared static list also
 * fill the main screen's pager.
 */
package com.garleren.music4uplayer;

import android.support.v4.view.ViewPager;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.activity.SplashActivity;

import apphost.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

	@Test
	public void splashHandsOverToTheMainScreen() throws Exception {
		SplashActivity splash = (SplashActivity) Host.launch();
		// The main screen is followed only once the splash reports it is finishing.
		waitUntil("the splash to hand over", () -> splash.isFinishing());
		MainActivity main = Host.follow(MainActivity.class);
		waitUntil("the top videos", () -> BaseActivity.arrTopVideos.size() == 3);
		assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
	}
}
