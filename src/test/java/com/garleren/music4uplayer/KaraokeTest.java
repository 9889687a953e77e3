/*
 * Drives the karaoke screen from the main screen's karaoke button. It checks the beat list's first
 * page and the second page that loads when the last row is selected. It then checks a text filter
 * over the loaded beats, the no-beat view when the filter matches nothing, and a send action on
 * the request box that the stub server records.
 */
package com.garleren.music4uplayer;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.garleren.music4uplayer.activity.KaraokeActivity;
import com.garleren.music4uplayer.activity.MainActivity;

import apphost.Host;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class KaraokeTest extends AppTest {

	@Test
	public void beatsArePagedFilteredAndRequested() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.main_layout_content_btnKaraoke);
		KaraokeActivity karaoke = Host.follow(KaraokeActivity.class);
		ListView beats = (ListView) karaoke.findViewById(R.id.kara_listView_beat);
		// The adapter is set only once the first page arrives, so the count check has to wait for
		// it.
		waitUntil("the first page", () -> beats.getAdapter() != null);
		assertEquals(10, adapter(beats).getCount());
		// Selecting row 9, the last of the first ten, asks for the next page. The count settles at
		// 12, and the static arrBeat list holds the same 12 entries.
		beats.setSelection(9);
		waitUntil("the second page", () -> adapter(beats).getCount() == 12);
		assertEquals(12, KaraokeActivity.arrBeat.size());

		EditText filter = (EditText) karaoke.findViewById(R.id.kara_search_edtsearch);
		filter.setText("last");
		waitUntil("the filter", () -> adapter(beats).getCount() == 1);
		assertEquals("Last Letter (Karaoke)", adapter(beats).getItem(0).toString());
		filter.setText("blue moon");
		View noBeat = karaoke.findViewById(R.id.kara_layout_nobeat);
		waitUntil("no beat", () -> noBeat.getVisibility() == View.VISIBLE);

		EditText request = (EditText) karaoke.findViewById(R.id.kara_edtrequest_beat);
		request.setText("Blue Moon");
		// The request goes out on the send editor action, not on a button.
		request.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitUntil("the request", () -> server.requests.size() == 1);
		// The server records the typed name followed by the BEAT tag.
		assertEquals(Arrays.asList("Blue Moon (BEAT)"), server.requests);
	}
}
