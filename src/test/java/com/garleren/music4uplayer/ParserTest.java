/*
 * Calls ParserJsonData directly with hand-written replies, and runs the request tasks with their
 * delegates. A login reply needs type 1 to change anything, and empty entries are dropped from its
 * comma lists. Depending on the parser, a failed reply gives an empty list, null, false or a
 * two-entry list. The task tests check that a requested size yields a bitmap narrower than 64
 * pixels. They also check that an unreachable host reports -1 through onSuccess, while a cancelled
 * request goes to onFailure.
 */
package com.garleren.music4uplayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.models.Comment;
import com.garleren.music4uplayer.server.ParserJsonData;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskBitmap;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskBitmapDelegate;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntry;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntryDelegate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parsers' key handling and failure paths, and how a request ends. */
public class ParserTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ParserJsonData parser = new ParserJsonData();

	@Test
	public void theLoginSkipsEmptyIdsAndAFailedLoginChangesNothing() throws Exception {
		// A type of 0 and a missing type both leave uID at its starting 0.
		parser.parserLogin(context, "{\"type\":\"0\",\"num_open\":4,\"uID\":9,\"uName\":\"Z\"}");
		parser.parserLogin(context, "{\"num_open\":4,\"uID\":9,\"uName\":\"Z\"}");
		assertEquals(0, BaseActivity.uID);

		// The list 12,,7 yields [12, 7] and the empty list_video_like gives an empty list. The uID
		// is also written to preferences.
		parser.parserLogin(context, "{\"type\":\"1\",\"num_open\":4,\"uID\":9,\"uName\":\"Z\",\"list_song_like\":\"12,,7\",\"list_video_like\":\"\"}");
		assertEquals(9, BaseActivity.uID);
		assertEquals(Arrays.asList(12, 7), BaseActivity.arrSongIDLiked);
		assertTrue(BaseActivity.arrVideoIDLiked.isEmpty());
		assertEquals(9, context.getSharedPreferences("Music4U_Player", Context.MODE_PRIVATE).getInt("uID", 0));
	}

	@Test
	public void failedRepliesGiveEmptyListsOrNull() throws Exception {
		// A type of 0 gives an empty list even though songs are present.
		assertTrue(parser.parserAllSong(context, "{\"type\":\"0\",\"songs\":[{\"id\":\"1\"}]}").isEmpty());
		assertTrue(parser.parserBeatVideo(context, "not json").isEmpty());
		assertTrue(parser.parserListVideo(context, "{\"type\":\"1\"}").isEmpty());
		// One album entry that is a plain string rather than an object makes the whole album parse
		// return null.
		assertNull(parser.parserAlbum(context, "{\"type\":\"1\",\"albums\":[{\"subject_id\":\"1\"},\"x\"]}"));
		assertFalse(parser.parserSaveName(context, "{\"type\":\"0\"}"));
		// A reply of -1 still gives a two-entry list rather than an empty one.
		assertEquals(2, parser.parserSearchData(context, "-1").size());

		// the top-video flags are read before the videos, so they stay set when the videos fail
		assertNull(parser.parserTopVideo(context, "{\"type\":\"1\",\"allow_android\":1,\"update_android\":1}"));
		// update_android has already set isUpdateVersion by the time the missing video array makes
		// the parse return null.
		assertTrue(BaseActivity.isUpdateVersion);
	}

	@Test
	public void aCommentIsLikedWhenTheUserIsInItsLikesAndANamelessOneIsTheUsers() throws Exception {
		// The comment parser matches against id 17 and the name Me.
		BaseActivity.uID = 17;
		BaseActivity.uName = "Me";
		ArrayList<Comment> comments = parser.parserComment(context, "{\"type\":\"1\",\"comment\":["
				+ "{\"id\":\"1\",\"uName\":\"A\",\"content\":\"one\",\"list_like\":\"3,17\"},"
				+ "{\"id\":\"2\",\"content\":\"two\",\"list_like\":\"3\"}]}");
		// list_like 3,17 contains 17, so the first comment is liked. The second comment's list is
		// just 3, and having no uName it takes Me.
		assertTrue(comments.get(0).isYourLiked);
		assertFalse(comments.get(1).isYourLiked);
		assertEquals("Me", comments.get(1).uName);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureAskedForAtASizeIsDecodedSmaller() throws Exception {
		List<Bitmap> pictures = new ArrayList<>();
		// Success and failure both add one entry, so a failure also ends the wait and then fails
		// the non-null check.
		AsyncTaskBitmap task = new AsyncTaskBitmap(new AsyncTaskBitmapDelegate() {
			public void onStart(int idRequest, int indexBitmap) {
			}

			public void onSuccess(int idRequest, int indexBitmap, Bitmap bm, String name) {
				pictures.add(bm);
			}

			public void onFailure(int idRequest, int indexBitmap, String err) {
				pictures.add(null);
			}
		});
		// A requested size of 20 by 20 is expected to give a bitmap narrower than 64 pixels.
		task.setRequireSizeBitmapResult(20, 20);
		task.executeBitmap(1, 0, "http://media-server.example/Music4U/media/album1.png", "", "album_1.png");
		waitUntil("the picture", () -> pictures.size() == 1);
		assertTrue(pictures.get(0) != null && pictures.get(0).getWidth() < 64);
	}

	@Test
	public void anUnreachableServerAnswersMinusOneAndACancelledRequestFails() throws Exception {
		List<String> ends = new ArrayList<>();
		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
			public void onStart(int idRequest) {
			}

			public void onSuccess(int idRequest, String reply) {
				ends.add(idRequest + " " + reply);
			}

			public void onFailure(int idRequest, String err) {
				ends.add(idRequest + " failed: " + err);
			}
		};
		// Port 1 on localhost answers nothing, yet the task still calls onSuccess, with the reply
		// -1.
		new AsyncTaskEntry(delegate).executeGet(1, "http://127.0.0.1:1/Music4U/song.php", "");
		waitUntil("the reply", () -> ends.size() == 1);
		AsyncTaskEntry cancelled = new AsyncTaskEntry(delegate);
		cancelled.executeGet(2, "http://media-server.example/Music4U/song.php?action=get_album", "");
		// Cancelling right after the start sends this request to onFailure with Request cancel
		// instead of to onSuccess.
		cancelled.cancel(true);
		waitUntil("the failure", () -> ends.size() == 2);
		// Request 1 ends before request 2 starts, so the order of the two entries is fixed.
		assertEquals(Arrays.asList("1 -1", "2 failed: Request cancel"), ends);
	}
}
