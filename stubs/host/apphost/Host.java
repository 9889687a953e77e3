/*
 * Stand-in for the device that hosts the app, under Robolectric: it does by hand what a device
 * would do and no more. It points the JVM's http proxy at the stand-in media server, binds
 * MusicService when the app asks, knows the media behind the server's URLs, opens the activities
 * the app starts and runs the main looper while background work finishes.
 */
package apphost;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.garleren.music4uplayer.models.MusicService;

import mediaserver.MediaServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {

	/** Songs last a minute; they are prepared as soon as the main looper runs. */
	public static final int MEDIA_DURATION = 60000;

	public static MediaServer startServer(File catalogue) throws Exception {
		MediaServer server = new MediaServer(0, catalogue);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** The service the app binds, and the media info the player asks for. */
	public static MusicService prepareDevice() {
		Application app = RuntimeEnvironment.getApplication();
		MusicService service = Robolectric.buildService(MusicService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.onBind(null));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 0));
		return service;
	}

	/** The launcher activity, started through the intent the manifest names. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(launcher);
	}

	/** Opens the activity the app started last, as the device would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Class<T> expected) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		return (T) open(intent);
	}

	/** Closes the child and hands its result to the parent that started it. */
	public static void returnTo(Activity parent, Activity child) {
		child.finish();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
}
