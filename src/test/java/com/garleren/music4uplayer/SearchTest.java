/*
 * Searches from the main screen's box and checks the results screen's song and video tabs. It also
 * covers the request sent for a song that isn't found, how typed text is encoded in the call the
 * stub server records, and that blank boxes send nothing. search types the text, sends the search
 * editor action, follows the started SearchActivity, and waits until its song tab is checked
 * before returning it.
 */
package com.garleren.music4uplayer;

import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.activity.SearchActivity;

import apphost.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

	private SearchActivity search(MainActivity main, String text) throws Exception {
		EditText box = (EditText) main.findViewById(R.id.main_edtsearch);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchActivity search = Host.follow(SearchActivity.class);
		waitUntil("the results", () -> ((RadioButton) search.findViewById(R.id.search_tab_song)).isChecked());
		return search;
	}

	@Test
	public void theMainBoxFindsSongsAndVideosShownInTabs() throws Exception {
		SearchActivity search = search(openMain(), "light");
		ListView songs = (ListView) search.findViewById(R.id.search_listView_song);
		ListView videos = (ListView) search.findViewById(R.id.search_listView_video);
		// light matches two songs, with Harbor Lights second.
		assertEquals(2, songs.getAdapter().getCount());
		assertEquals("Harbor Lights", songs.getAdapter().getItem(1).toString());
		assertEquals(View.VISIBLE, songs.getVisibility());

		((RadioButton) search.findViewById(R.id.search_tab_video)).setChecked(true);
		// Checking the video tab hides the song list and shows the video list.
		assertEquals(View.GONE, songs.getVisibility());
		assertEquals(View.VISIBLE, videos.getVisibility());
		assertEquals("Morning Light (Live)", videos.getAdapter().getItem(0).toString());
	}

	@Test
	public void aSongNotFoundCanBeRequested() throws Exception {
		SearchActivity search = search(openMain(), "blue moon");
		// No match for blue moon shows the no-song layout with its request box.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout_no_song).getVisibility());

		((EditText) search.findViewById(R.id.search_edt_name_request)).setText("Blue Moon");
		click(search, R.id.search_request);
		waitUntil("the request", () -> server.requests.size() == 1);
		// The request is recorded with the SONG tag, and a thanks toast follows.
		assertEquals(Arrays.asList("Blue Moon (SONG)"), server.requests);
		waitUntil("the thanks", () -> "Thank for your request, we will update for you as soon as possible."
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void typedTextKeepsItsSignsAndTheTokenTravelsInTheBody() throws Exception {
		SearchActivity search = search(openMain(), "rock & roll");
		// The query encodes a space as %20 and & as %26 and carries no token parameter. The token
		// comes after the ' | ' separator in the recorded call and holds the encoded device name.
		String call = server.calls.stream().filter(c -> c.contains("search_info")).findFirst().get();
		assertTrue(call, call.startsWith("action=search_info&content=rock%20%26%20roll&") && !call.contains("&token=")
				&& call.endsWith(" | token=" + Uri.encode(search.getDeviceName())));

		((EditText) search.findViewById(R.id.search_edt_name_request)).setText("Rock & Roll #1 = 100%");
		click(search, R.id.search_request);
		waitUntil("the request", () -> server.requests.size() == 1);
		// The request text reaches the server with its &, #, = and % signs intact.
		assertEquals(Arrays.asList("Rock & Roll #1 = 100% (SONG)"), server.requests);
	}

	@Test
	public void blankBoxesSendNothing() throws Exception {
		MainActivity main = openMain();
		EditText box = (EditText) main.findViewById(R.id.main_edtsearch);
		// A box of spaces counts as blank: a toast asks for input and no activity starts.
		box.setText("   ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter song name or artist to search", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		SearchActivity search = search(main, "zzz");
		((EditText) search.findViewById(R.id.search_edt_name_request)).setText(" ");
		// A blank request is tried through both the button and the send action. The sleep and the
		// always-true wait give any request time to arrive before the empty check.
		click(search, R.id.search_request);
		((EditText) search.findViewById(R.id.search_edt_name_request)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		Thread.sleep(300);
		waitUntil("nothing", () -> true);
		assertTrue(server.requests.isEmpty());
	}
}
