/*
 * Drives the comment screens end to end against the media server each test starts. The video test
 * opens the second video's comments and posts two comments through the keyboard send action. It
 * then likes the first comment and saves a nickname, checking each change on screen and by
 * querying the server directly. The song test seeds a comment on the server first, then opens the
 * song's comments from the player and checks both the seeded row and a newly posted one.
 */
package com.garleren.music4uplayer;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.CommentSongActivity;
import com.garleren.music4uplayer.activity.CommentVideoActivity;
import com.garleren.music4uplayer.activity.MainActivity;
import com.garleren.music4uplayer.activity.VideoActivity;

import apphost.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CommentTest extends AppTest {

	/**
	 * Checked exceptions become AssertionError so this can be called inside a waitUntil lambda,
	 * whose BooleanSupplier cannot throw them.
	 */
	private JSONObject comment(String call) {
		try {
			return ask(call).getJSONArray("comment").getJSONObject(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aVideosCommentsAreReadPostedLikedAndTheNicknameChanged() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.more);
		VideoActivity videos = Host.follow(VideoActivity.class);
		ListView videoList = (ListView) videos.findViewById(R.id.video_listView);
		// Waiting for all six rows ensures the list has loaded before a row is clicked.
		waitUntil("the videos", () -> videoList.getAdapter().getCount() == 6);
		// Row 1 is the second video, whose comments are queried below with vID=2.
		row(videoList, 1).performClick();

		CommentVideoActivity comments = Host.follow(CommentVideoActivity.class);
		View noComment = comments.findViewById(R.id.comment_noitem);
		// The empty marker shows that loading finished before anything is posted, so the count of
		// 1 below can only come from the post.
		waitUntil("the empty comments", () -> noComment.getVisibility() == View.VISIBLE);

		EditText box = (EditText) comments.findViewById(R.id.comment_song_edtittext);
		box.setText("Great video");
		// Posting goes through the editor's send action, not a button click.
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		ListView list = (ListView) comments.findViewById(R.id.comment_song_listView);
		waitUntil("the posted comment", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Great video", comment("comment_video.php?action=get_comment&vID=2").getString("content"));
		// No toast means the post produced no error message.
		assertNull(ShadowToast.getTextOfLatestToast());

		// The &, # and % characters check that the comment is encoded for the request and stored
		// unchanged.
		box.setText("Tom & Jerry #1 = 100%");
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitUntil("the second comment", () -> list.getAdapter().getCount() == 2);
		assertEquals("Tom & Jerry #1 = 100%", ask("comment_video.php?action=get_comment&vID=2")
				.getJSONArray("comment").getJSONObject(1).getString("content"));

		row(list, 0).findViewById(R.id.item_comment_btnLike).performClick();
		// The server reports list_like as a string, so one like is checked as "1".
		waitUntil("the like", () -> comment("comment_video.php?action=get_comment&vID=2").optString("list_like").equals("1"));

		EditText name = (EditText) comments.findViewById(R.id.comment_song_edtname);
		name.setText("Anna");
		name.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The toast signals that the save has finished; only then must both the static uName and
		// the stored preference hold the new name.
		waitUntil("the nickname", () -> "Congratulation, you have saved nickname success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Anna", BaseActivity.uName);
		assertEquals("Anna", comments.getSharedPreferences("Music4U_Player", Context.MODE_PRIVATE).getString("uName", ""));
	}

	@Test
	public void aSongsCommentsOpenFromThePlayer() throws Exception {
		// The comment is added on the server before the app starts, so the screen can only show it
		// by loading it.
		ask("comment_song.php?action=add_comment_song&songID=1&uID=7&uName=Bob&comment=Lovely");
		MainActivity main = openMain();
		pickSongs(main, 0);
		// Tapping the song name in the player opens that song's comments.
		click(main, R.id.song_name);

		CommentSongActivity comments = Host.follow(CommentSongActivity.class);
		assertEquals("Morning Light", ((TextView) comments.findViewById(R.id.comment_song_name)).getText().toString());
		ListView list = (ListView) comments.findViewById(R.id.comment_song_listView);
		waitUntil("the comments", () -> list.getAdapter() != null);
		assertEquals("Lovely", ((TextView) row(list, 0).findViewById(R.id.item_comment_content)).getText().toString());
		assertEquals("by Bob", ((TextView) row(list, 0).findViewById(R.id.item_comment_name)).getText().toString());

		EditText box = (EditText) comments.findViewById(R.id.comment_song_edtittext);
		box.setText("Me too");
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitUntil("the posted comment", () -> list.getAdapter().getCount() == 2);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
