/*
 * Shows the comments for one video taken from the launching intent's "video" extra, and lets the
 * user post a comment, like or unlike a comment, and change their nickname. Each server action
 * goes through connectServer with a request number from 0 to 3, which builds the URL, starts an
 * AsyncTaskEntry and shows a progress dialog. The delegate passes responses for requests 0, 1 and
 * 3 to parserData, which updates the comment list, the empty-state layout or the saved nickname.
 * Likes change the local Comment at once, because request 2 responses are never parsed.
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
import com.garleren.music4uplayer.models.Videos;
import com.garleren.music4uplayer.server.ParserJsonData;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntry;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntryDelegate;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class CommentVideoActivity extends BaseActivity {
	private ImageButton btnBack = null;
	private ListView mListview = null;
	private EditText edtName = null;
	private EditText edtComment = null;
	private TextView txtSongName = null;

	private LinearLayout layoutNoComment = null;

	private CommentAdapter mAdapter = null;
	/**
	 * Flips isYourLiked, sends the matching like or unlike, then adjusts the count locally and
	 * redraws just that row. For example, numLike 5 unliked gives 4, and liked again gives 5. The
	 * clamp keeps the count at 0 or above.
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
	 * ListView children are counted from the first visible row, so the row at index 12 with first
	 * visible position 10 is child 2. getView rebinds that view in place instead of redrawing the
	 * whole list.
	 */
	private void updateOnlyCell(int index) {
		// only update the one cell whose data changed
		int visiblePosition = mListview.getFirstVisiblePosition();
		View view = mListview.getChildAt(index - visiblePosition);
		mListview.getAdapter().getView(index, view, mListview);

	}

	/**
	 * Its vID keys requests 0 and 1, and vNumComment is raised after each successful post.
	 */
	private Videos videoSelected = null;
	/**
	 * Both fields are replaced on every connectServer call and point at the latest request only.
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

		// The ad view becomes visible only once an ad has loaded.
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});

		// The video extra must be present, because videoSelected's fields are read below without a
		// null check.
		intent = getIntent();
		videoSelected = intent
				.getParcelableExtra("video");

		edtName = (EditText) findViewById(R.id.comment_song_edtname);
		edtName.setTypeface(font);
		edtName.setText(uName);
		// On the keyboard's send action, a non-empty trimmed nickname sends request 3 and consumes
		// the action. A blank name shows a toast and returns false.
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
						msgUtil.showToast(CommentVideoActivity.this,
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
							// The trimmed text only guards against blank input, because
							// connectServer rereads the field when it builds the URL.
							if (content.length() > 0) {

								// request 1: post a comment
								connectServer(1, videoSelected.vID, false);

								return true;
							} else {
								msgUtil.showToast(CommentVideoActivity.this,
										"Please enter your comment");
							}

						}
						return false;
					}
				});

		txtSongName = (TextView) findViewById(R.id.comment_song_name);
		txtSongName.setTypeface(font);
		txtSongName.setText(videoSelected.vName);

		TextView txtCaptionNoItem = (TextView) findViewById(R.id.comment_noitem_caption);
		txtCaptionNoItem.setTypeface(font);

		layoutNoComment = (LinearLayout) findViewById(R.id.comment_noitem);
		// Shown only when a load returns no comments.
		layoutNoComment.setVisibility(View.GONE);

		btnBack = (ImageButton) findViewById(R.id.comment_song_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentVideoActivity.this.finish();
				overridePendingTransition(R.anim.slide_show_right,
						R.anim.slide_hide_right);
			};
		});

		mListview = (ListView) findViewById(R.id.comment_song_listView);

		// request 0: load the video's comments
		connectServer(0, videoSelected.vID, false);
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
	 *            video, comment or user id, depending on the request
	 * @param isFlag
	 *            like (true) or unlike (false) for request 2
	 */
	private void connectServer(final int idReq, int ID, boolean isFlag) {

		// Each request gets its own dialog, and it cannot be dismissed by the user while the
		// request runs.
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
				// Only an exact "-1" result means the server could not be reached. Request 2
				// responses are ignored because the like was already applied locally.
				if (result.compareToIgnoreCase("-1") == 0) {
					msgUtil.showToast(CommentVideoActivity.this,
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
				msgUtil.showToast(CommentVideoActivity.this, contentErr);
			}
		};

		// An idReq outside 0 to 3 leaves url empty, and the length check below then skips sending.
		String url = "";
		asynEntryTask = new AsyncTaskEntry(entryDelegate);
		switch (idReq) {
		case 1:

			// The comment text is read at send time and cleared only after a successful post, so a
			// failed post keeps what the user typed.
			String comment = edtComment.getText().toString().trim();
			url = urlUtil.addCommentForVideo(ID, uID, uName, comment);
			// Characters in the kept set, including / : ? & = and %, stay as they are, so the
			// URL's structure and the escapes ServerConfigs gave the comment and name survive.
			// Loading (request 0) is not encoded.
			url = Uri.encode(url, ParserJsonData.ALLOWED_URI_CHARS);
			break;
		case 0:
			url = urlUtil.getCommentForVideo(ID);
			break;
		case 2:
			// The like flag is sent as 1 for like and 0 for unlike.
			int comment_like = 0;
			if (isFlag) {
				comment_like = 1;
			}

			url = urlUtil.addLikeCommentForVideo(ID, uID, comment_like);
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
	 * Applies a server response to the screen according to the request it answers. Request 1
	 * appends the new comments, request 3 stores the nickname, and request 0 fills the list or
	 * shows the empty layout.
	 */
	private void parserData(final int idREQ, final String result) {
		ParserJsonData parserJson;
		try {
			parserJson = new ParserJsonData();
			List<Comment> arr = null;
			switch (idREQ) {
			case 1:
				arr = parserJson.parserComment(this, result);
				if (arr != null && arr.size() > 0) {
					videoSelected.vNumComment += 1;

					// The list is shown again and the empty layout hidden, in case the first load
					// found nothing.
					mListview.setVisibility(View.VISIBLE);
					layoutNoComment.setVisibility(View.GONE);
					// With no comments on the first load, mAdapter is still null, so the first
					// post creates it through reloadData.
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
				// A successful save stores the trimmed name in uName and under "uName" in the
				// "Music4U_Player" preferences, written synchronously by commit.
				if (isOK) {
					uName = edtName.getText().toString().trim();
					SharedPreferences settings = getSharedPreferences(
							"Music4U_Player", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("uName", uName);
					editor.commit();
					msgUtil.showToast(CommentVideoActivity.this,
							"Congratulation, you have saved nickname success");
				} else {
					msgUtil.showToast(CommentVideoActivity.this,
							"Sorry, save nickname fail.");
				}
				// Runs in both cases, so after a failed save the field shows the previous nickname
				// again.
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
	 * Builds a fresh adapter over the given list and attaches it, dropping any earlier data. It is
	 * used for the first load, or for the first post when no adapter exists yet.
	 */
	private void reloadData(List<Comment> arr) {
		mAdapter = new CommentAdapter(this, R.layout.item_comment, arr,
				listener);
		mListview.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	};
}
