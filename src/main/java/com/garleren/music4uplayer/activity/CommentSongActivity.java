/*
 * Shows the comments for one song taken from the launching intent's "song" extra, and lets the
 * user post a comment, like or unlike a comment, and change their nickname. Each server action
 * goes through connectServer with a request number from 0 to 3, which builds the URL, starts an
 * AsyncTaskEntry and shows a progress dialog. The delegate passes responses for requests 0, 1 and
 * 3 to parserData, which refreshes the list, the empty-state layout or the saved nickname. Likes
 * change the local Comment at once, because request 2 responses are never parsed.
 */
package com.garleren.music4uplayer.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.models.Comment;
import com.garleren.music4uplayer.models.CommentAdapter;
import com.garleren.music4uplayer.models.Songs;
import com.garleren.music4uplayer.server.ParserJsonData;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntry;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntryDelegate;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class CommentSongActivity extends BaseActivity {
	private ImageButton btnBack = null;
	private ListView mListview = null;
	private EditText edtName = null;
	private EditText edtComment = null;
	private TextView txtSongName = null;

	private LinearLayout layoutNoComment = null;

	private CommentAdapter mAdapter = null;
	/**
	 * Toggles the like on a tapped comment: the request goes out first, then the count changes
	 * locally and only that row is redrawn. For example, a comment with numLike 3 and isYourLiked
	 * false becomes liked with numLike 4, and a second tap sends an unlike and brings it back to
	 * 3. The clamp keeps an unlike from ever showing a negative count.
	 */
	private CommentAdapter.CommentAdapterListener listener = new CommentAdapter.CommentAdapterListener() {

		@Override
		public void click_Like(Comment obj, int index) {
			boolean isLike = false;
			if (!obj.isYourLiked) {
				isLike = true;
			}
			obj.isYourLiked = isLike;

			// request 2: like / unlike a comment
			connectServer(2, obj.cID, isLike);

			if (isLike) {
				obj.numLike += 1;
			} else {
				obj.numLike -= 1;
				if (obj.numLike < 0) {
					obj.numLike = 0;
				}
			}

			updateOnlyCell(index);

		}
	};

	/**
	 * Redraws one row without notifying the whole adapter. ListView children are counted from the
	 * first visible row, so with index 7 and first visible position 5 the row's view is child 2,
	 * and getView rebinds it in place.
	 */
	private void updateOnlyCell(int index) {
		// only update the one cell whose data changed
		int visiblePosition = mListview.getFirstVisiblePosition();
		View view = mListview.getChildAt(index - visiblePosition);
		mListview.getAdapter().getView(index, view, mListview);

	}

	/**
	 * Its songID keys requests 0 and 1, and its numComment is raised after a successful post.
	 */
	private Songs songSelected = null;
	/**
	 * Both fields are replaced on every connectServer call, so they always refer to the latest
	 * request.
	 */
	Dialog dialogProgress = null;

	AsyncTaskEntry asynEntryTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.garleren.music4uplayer.R.layout.activity_comment);

		final AdView mAdView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);

		// Makes the ad view visible only after an ad has actually loaded.
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});

		// The song extra must be present, because songSelected's fields are read below without a
		// null check.
		intent = getIntent();
		songSelected = intent
				.getParcelableExtra("song");

		edtName = (EditText) findViewById(R.id.comment_song_edtname);
		edtName.setTypeface(font);
		edtName.setText(uName);
		// On the keyboard's send action, a non-empty trimmed nickname starts request 3. Returning
		// true consumes the action; an empty name or any other action returns false, so default
		// handling runs.
		edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isSuccess = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String content = v.getText().toString().trim();
					if (content.length() > 0) {

						// request 3: change nickname
						connectServer(3, uID, false);
						isSuccess = true;
					} else {
						msgUtil.showToast(CommentSongActivity.this,
								"Please enter your nickname");
					}

				}
				return isSuccess;
			}
		});

		edtComment = (EditText) findViewById(R.id.comment_song_edtittext);
		edtComment.setTypeface(font);
		edtComment
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEND) {
							String content = v.getText().toString().trim();
							// The trimmed text is only used to reject blank input, because
							// connectServer reads the field again when it builds the URL.
							if (content.length() > 0) {

								// request 1: post a comment
								connectServer(1,
										songSelected.songID, false);
								return true;
							} else {
								msgUtil.showToast(CommentSongActivity.this,
										"Please enter your comment");
							}

						}
						return false;
					}
				});

		txtSongName = (TextView) findViewById(R.id.comment_song_name);
		txtSongName.setTypeface(font);
		txtSongName.setText(songSelected.songName);

		TextView txtCaptionNoItem = (TextView) findViewById(R.id.comment_noitem_caption);
		txtCaptionNoItem.setTypeface(font);

		layoutNoComment = (LinearLayout) findViewById(R.id.comment_noitem);
		// Stays hidden until a load returns no comments.
		layoutNoComment.setVisibility(View.GONE);

		btnBack = (ImageButton) findViewById(R.id.comment_song_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentSongActivity.this.finish();
				overridePendingTransition(R.anim.slide_show_right,
						R.anim.slide_hide_right);
			};
		});

		mListview = (ListView) findViewById(R.id.comment_song_listView);

		// request 0: load the song's comments
		connectServer(0, songSelected.songID, false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_show_right,
				R.anim.slide_hide_right);
	}

	@Override
	protected void onDestroy() {
		btnBack = null;
		txtSongName = null;
		edtComment = null;
		edtName = null;
		mListview = null;
		mAdapter = null;

		super.onDestroy();
	}

	/**
	 * Sends a request to the server.
	 * 
	 * @param idReq
	 *            0 = load comments, 1 = post comment, 2 = like/unlike
	 *            comment, 3 = change nickname
	 * @param ID
	 *            song, comment or user id, depending on the request
	 * @param isFlag
	 *            like (true) or unlike (false) for request 2
	 */
	private void connectServer(final int idReq, int ID, boolean isFlag) {

		// A new dialog is built for every request, and setCancelable(false) stops the user from
		// dismissing it while the request runs.
		dialogProgress = msgUtil.initCustomDialogProgress(this,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (asynEntryTask != null) {
							asynEntryTask.cancel(true);
						}
					}
				});
		dialogProgress.setCancelable(false);
		AsyncTaskEntryDelegate entryDelegate = new AsyncTaskEntryDelegate() {

			@Override
			public void onStart(int idRequest) {
				dialogProgress.show();
			}

			@Override
			public void onSuccess(int idRequest, String result) {
				// A result of exactly "-1" is treated as a connection failure. Any other result
				// counts as a response, although request 2 is skipped because its like was already
				// applied locally.
				if (result.compareToIgnoreCase("-1") == 0) {
					msgUtil.showToast(CommentSongActivity.this,
							"Can not connect to server, please check internet on your device.");

				} else {
					if (idRequest != 2) {
						parserData(idRequest, result);
					}

				}
				dialogProgress.dismiss();
			}

			@Override
			public void onFailure(int idRequest, String contentErr) {
				dialogProgress.dismiss();
				msgUtil.showToast(CommentSongActivity.this, contentErr);
			}
		};

		// url stays empty for an idReq outside 0 to 3, and the length check below then sends
		// nothing.
		String url = "";
		asynEntryTask = new AsyncTaskEntry(entryDelegate);
		switch (idReq) {
		case 1:

			// The comment is read from the field at send time. The field is cleared only after the
			// post succeeds, so a failed post keeps the text.
			String comment = edtComment.getText().toString().trim();
			url = urlUtil.addCommentForSong(ID, uID, uName, comment);
			// The kept characters leave the URL structure and the % escapes that ServerConfigs
			// gave the name and comment intact. Request 0 is sent unencoded.
			url = Uri.encode(url, ParserJsonData.ALLOWED_URI_CHARS);
			break;
		case 0:
			url = urlUtil.getCommentForSong(ID);
			break;
		case 2:
			// The like flag goes to the server as 1 for like and 0 for unlike.
			int comment_like = 0;
			if (isFlag) {
				comment_like = 1;
			}

			url = urlUtil.addLikeCommentForSong(ID, uID, comment_like);
			url = Uri.encode(url, ParserJsonData.ALLOWED_URI_CHARS);
			break;
		case 3:

			String name = edtName.getText().toString().trim();
			url = urlUtil.changeUName(uID, name);
			url = Uri.encode(url, ParserJsonData.ALLOWED_URI_CHARS);
			break;
		}

		if (url.length() > 0) {
			asynEntryTask.executeGet(idReq, url, "");
		}
	}

	/**
	 * Turns a server response into screen updates for the request it answers. Request 1 appends
	 * the returned comments, request 3 saves the nickname, and request 0 fills the list or shows
	 * the empty layout.
	 */
	private void parserData(final int idREQ, final String result) {
		ParserJsonData parserJson;
		try {
			parserJson = new ParserJsonData();
			List<Comment> arr = null;
			switch (idREQ) {
			case 1:
				arr = parserJson.parserComment(this, result);
				// The list and empty layout are switched back, because the first load may have
				// hidden the list.
				if (arr != null && arr.size() > 0) {
					songSelected.numComment += 1;

					mListview.setVisibility(View.VISIBLE);
					layoutNoComment.setVisibility(View.GONE);
					// mAdapter is still null when the first load found no comments, so the first
					// post builds the adapter through reloadData.
					if (mAdapter != null) {
						mAdapter.addAll(arr);
					} else {
						reloadData(arr);
					}

					edtComment.setText("");
				}
				break;

			case 3:
				boolean isOK = parserJson.parserSaveName(this, result);
				// On success, the trimmed name becomes uName and is stored under "uName" in the
				// "Music4U_Player" preferences. commit writes it synchronously.
				if (isOK) {
					uName = edtName.getText().toString().trim();
					SharedPreferences settings = getSharedPreferences(
							"Music4U_Player", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("uName", uName);
					editor.commit();
					msgUtil.showToast(CommentSongActivity.this,
							"Congratulation, you have saved nickname success");
				} else {
					msgUtil.showToast(CommentSongActivity.this,
							"Sorry, save nickname fail.");
				}
				// Runs in both cases, so a failed change puts the previous nickname back into the
				// field.
				edtName.setText(uName);
				break;
			case 0:
				arr = parserJson.parserComment(this, result);
				if (arr == null || arr.size() <= 0) {

					mListview.setVisibility(View.GONE);
					layoutNoComment.setVisibility(View.VISIBLE);
				} else {

					reloadData(arr);

				}
				break;

			default:
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the adapter and its data completely. It is used for the first load, and for the
	 * first post when no adapter exists yet.
	 */
	private void reloadData(List<Comment> arr) {
		mAdapter = new CommentAdapter(this, R.layout.item_comment, arr,
				listener);
		mListview.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	};
}
