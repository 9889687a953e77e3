/*
 * The app's start in its host: starts the stand-in media server on the shipped catalogue (or
 * -Dcatalogue=FILE), launches the launcher activity under Robolectric, waits past the splash to
 * the main screen, prints what it shows and writes its picture to -Dpicture (target/main-screen.png).
 * Run through the README's start command; the test command leaves it out.
 */
package apphost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.models.Videos;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MediaServer server = Host.startServer(new File(System.getProperty("catalogue", "stubs/media-server/catalogue.json")));
		Host.prepareDevice();
		System.out.println("Launched " + Host.launch().getClass().getSimpleName());
		Host.waitUntil("the splash to hand over",
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		MainActivity main = Host.follow(MainActivity.class);
		Host.waitUntil("the top videos, their thumbnails and the login", () -> {
			for (Videos v : BaseActivity.arrTopVideos)
				if (v.thumb == null)
					return false;
			return BaseActivity.arrTopVideos.size() > 0 && BaseActivity.uID > 0;
		});

		System.out.println("Main screen, top videos in the slider ("
				+ ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount() + "):");
		for (Videos v : BaseActivity.arrTopVideos)
			System.out.println("  " + v.vID + ". " + v.vName + " - " + v.vNumView + " views, " + v.vNumLike + " likes");
		System.out.println("User: id " + BaseActivity.uID + ", name \"" + BaseActivity.uName + "\", opened "
				+ BaseActivity.numOpen + " time(s)");

		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File(System.getProperty("picture", "target/main-screen.png"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the main screen: " + file.getAbsolutePath());
		server.stop();
	}
}
