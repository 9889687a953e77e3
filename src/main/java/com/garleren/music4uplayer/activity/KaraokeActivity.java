/*
 * Shows karaoke beats fetched from the server one page at a time, filters them by search text,
 * sends requests for missing beats and opens a tapped beat in KaraokePlayActivity. onCreate wires
 * the views, then either requests page 0 through connectServer or, if the static arrBeat already
 * holds beats, rebuilds the adapter from it. Scrolling to the bottom with an empty search box
 * fetches the next page through loadMoreSong, which appends to both arrBeat and the adapter. Each
 * thumbnail is read from a local file or downloaded; the download delegate stores the bitmap on
 * its beat, redraws that row and saves the file. arrBeat, totalBeat and pIndex are static, so they
 * outlive one instance of this screen.
 */
package com.garleren.music4uplayer.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.models.VideoBeat;
import com.garleren.music4uplayer.models.VideoBeatAdapter;
import com.garleren.music4uplayer.server.ParserJsonData;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskBitmap;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskBitmapDelegate;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntry;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntryDelegate;
import com.garleren.music4uplayer.utils.ProcessBitmap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class KaraokeActivity extends BaseActivity {
	/**
	 * Full list of beats loaded so far, shared with the player screen; being static it survives
	 * leaving and reopening this screen, which then skips the first server request.
	 */
	public static ArrayList<VideoBeat> arrBeat = null;
	VideoBeatAdapter mBeatAdapter = null;

	private ImageButton btnBack = null;
	private TextView btn4U = null;
	private TextView txtTitle = null;
	private ListView mListviewBeat  = null;
	private LinearLayout layoutNobeat = null;
	private EditText edtSearch = null;
	private EditText edtRequest = null;
	/**
	 * The scroll listener loads another page only while this total is larger than the number of
	 * rows the list holds.
	 */
	public static int totalBeat = 0;

	private View footer;
	/**
	 * Zero-based page number of the last page requested; reset to 0 on a fresh load, raised before
	 * each loadMoreSong and lowered again when that page fails or comes back empty.
	 */
	private static int pIndex = 0;
	/**
	 * onScroll fires many times while the bottom is showing, so this flag lets only one page
	 * request run at a time; both outcomes of loadMoreSong clear it.
	 */
	private boolean isLoadMore = false;

	VideoBeatAdapter.AdapterVideoBeatListener listener = new VideoBeatAdapter.AdapterVideoBeatListener() {

		@Override
		public void no_item(boolean isNO) {
			// The adapter reports whether its current list is empty, for example after a filter
			// matches nothing.
			layoutNobeat.setVisibility(isNO ? View.VISIBLE : View.GONE);
		}

		@Override
		public void click_Play(VideoBeat obj, int index) {
			intent = new Intent(KaraokeActivity.this, KaraokePlayActivity.class);
			Bundle bundle = new Bundle();
			// The player reads the beat from arrBeat, so it gets the beat's index there: the tapped
			// row's index is in the adapter's list, which may be filtered.
			bundle.putInt("index", arrBeat.indexOf(obj));
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_karaoke);

		//making ads
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The ad view is made visible only once an ad has actually loaded.
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

		});

		btnBack = (ImageButton) findViewById(R.id.kara_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KaraokeActivity.this.finish();
				KaraokeActivity.this.overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
			}
		});

		btn4U = (TextView) findViewById(R.id.kara_btn4u);
		btn4U.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen with result code 103 for the activity that started it.
				KaraokeActivity.this.setResult(103);
				KaraokeActivity.this.finish();
			}
		});

		edtSearch = (EditText) findViewById(R.id.kara_search_edtsearch);
		edtSearch.setTypeface(font);
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// the adapter exists only once beats have been loaded
				if (mBeatAdapter != null) {
					mBeatAdapter.getFilter().filter(s);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				return false;
			}
		});

		layoutNobeat = (LinearLayout) findViewById(R.id.kara_layout_nobeat);
		layoutNobeat.setVisibility(View.GONE);

		edtRequest = (EditText) findViewById(R.id.kara_edtrequest_beat);
		edtRequest.setTypeface(font);
		edtRequest.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Send action submits a request only when the trimmed name is not
				// empty; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEND){
					String name = v.getText().toString().trim();
					if(name.length() > 0){
						// connectServer reads the beat name from edtRequest itself, so only the
						// request id is passed.
						connectServer(4, BaseActivity.uID, false);
						return true;
					}else{
						return false;
					}
				}
				return false;
			}
		});

		TextView txtRequest = (TextView) findViewById(R.id.kara_btnrequest);
		txtRequest.setTypeface(font);
		txtRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edtRequest.getText().toString().trim();
				if(name.length() > 0){
					connectServer(4, BaseActivity.uID, false);
				}
			}
		});

		mListviewBeat  = (ListView) findViewById(R.id.kara_listView_beat);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// One footer view is inflated here and then added and removed around every page request.
		footer = inflater.inflate(R.layout.footer_loadmore,null,false);

		mListviewBeat.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) 
			{
				// Position just past the last visible row; e.g. first 10 plus 8 visible gives 18,
				// which equals a total of 18 when the bottom is reached.
				int position = firstVisibleItem + visibleItemCount;
				if(position == totalItemCount && totalItemCount > 0 && !isLoadMore){
					// Paging is skipped while search text is present, since the filtered row count
					// would not be comparable with totalBeat.
					if(totalBeat >  position && edtSearch.getText().toString().trim().length() == 0){
						isLoadMore = true;
						pIndex += 1;
						loadMoreSong();
					}
				}
			}
		});

		txtTitle = (TextView) findViewById(R.id.kara_title);
		txtTitle.setTypeface(font);

		// A null or empty cache means a fresh start from page 0; otherwise the cached beats are
		// shown without contacting the server.
		if(arrBeat == null || arrBeat.size() == 0){
			pIndex = 0;
			arrBeat = new ArrayList<VideoBeat>();
			connectServer(0, uID, false);
		}else{
			reloadListview();
		}
	}

	public void reloadListview(){
		// The adapter gets its own copy, so filtering it never removes beats from arrBeat.
		mBeatAdapter = new VideoBeatAdapter(this, R.layout.item_video_beat, new ArrayList<VideoBeat>(arrBeat), listener);
		mListviewBeat.setAdapter(mBeatAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		KaraokeActivity.this.overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
	}

	Dialog dialogProgress = null;
	AsyncTaskEntry asynEntryTask = null;
	AsyncTaskBitmap asynBitmapTask = null;

	private void connectServer(int idReq, int _ID, boolean isFlag) {
		dialogProgress = msgUtil.initCustomDialogProgress(this, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(asynEntryTask != null){
					asynEntryTask.cancel(true);
				}
			}
		});

		// Back presses and outside touches cannot close the dialog, so it stays up until the
		// request succeeds or fails.
		dialogProgress.setCancelable(false);

		AsyncTaskEntryDelegate entryDelegate = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int idRequest) {
				dialogProgress.show();
			}
			@Override
			public void onSuccess(int idRequest, String result) {
				// The string "-1" is how the task reports a connection failure; any other result
				// is real data.
				if(result.compareToIgnoreCase("-1") == 0){
					msgUtil.showToast(KaraokeActivity.this, "Can not connect to server, please check internet on your device.");
				}else{
					// Request 0 carries a page of beats to parse; request 4 only needs an
					// acknowledgement.
					if(idRequest == 0){
						parserData(idRequest, result);
					}else if(idRequest == 4){
						msgUtil.showToast(KaraokeActivity.this,"Thank for your request, we will update for you as soon as possible.");
					}
				}
				dialogProgress.dismiss();
			}
			@Override
			public void onFailure(int idRequest, String contentErr) {
				dialogProgress.dismiss();
				msgUtil.showToast(KaraokeActivity.this, contentErr);
			}
		};

		String url = "";
		// The token goes in the request body, so no URL carries it.
		String parm = "";
		asynEntryTask = new AsyncTaskEntry(entryDelegate);
		switch (idReq) {
			case 0:
				url = urlUtil.getBeatVideo(cCode, version, pIndex, pageCountVideo);
				// The listed characters stay as they are so the URL's own separators and existing
				// %-escapes survive, such as those ServerConfigs gives a requested name. Anything
				// else is percent-encoded.
				url = Uri.encode(url, ParserJsonData.ALLOWED_URI_CHARS);
				break;
			case 4:
				String name = "";
				name = edtRequest.getText().toString().trim();
				url = urlUtil.request_song(uID, cCode, name, "BEAT");
				parm = "token=" + Uri.encode(getDeviceName());
				url = Uri.encode(url, ParserJsonData.ALLOWED_URI_CHARS);
				break;
			default:
				break;
		}
		// An unknown request id leaves the URL empty, so nothing is sent and the progress dialog
		// is never shown.
		if(url.length() > 0){
			asynEntryTask.executeGet(idReq, url, parm);
		}
	}

	private void parserData(int idREQ, String result){
		try {
			ParserJsonData parserJson = new ParserJsonData();
			switch (idREQ) {
			case 0:
				List<VideoBeat> arr = parserJson.parserBeatVideo(this, result);
				if(arr != null && arr.size() > 0){
					// A first page replaces the whole cache rather than appending, and the adapter
					// is rebuilt from it afterwards.
					arrBeat = new ArrayList<VideoBeat>();
					VideoBeat obj;

					ProcessBitmap processBitmap = new ProcessBitmap();
					String fileName = "";
					File filePath = null;
					for(int i = 0; i < arr.size(); i++){
						obj = arr.get(i);
						arrBeat.add(obj);
						// Thumbnail files are named from the beat id twice, e.g. id 42 gives
						// "beatthumb42_42.png"; loadMoreSong uses the same name and the download
						// delegate saves under it.
						fileName = "beatthumb"+obj.vID+"_"+obj.vID+".png";
						filePath = processBitmap.checkImageOnLocal(this, fileName);
						if(filePath != null){
							obj.thumb = BitmapFactory.decodeFile( filePath.getPath() );
						}else{
							// The download is asynchronous, so this beat has no thumbnail until
							// downloadBitmapDelegate fills it in.
							connectGetImage(obj.vID, fileName, 0, obj.vLinkPhoto);
						}
					}
					reloadListview();
				}else{
					// A null or empty first page shows the "no beat" layout instead of a list.
					layoutNobeat.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void loadMoreSong() {
		AsyncTaskEntryDelegate entryDelegate = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int idRequest) {
				mListviewBeat.addFooterView(footer);
			}
			@Override
			public void onSuccess(int idRequest, String result) {
				mListviewBeat.removeFooterView(footer);
				try {
					ParserJsonData parserJson = new ParserJsonData();
					ArrayList<VideoBeat> arr = parserJson.parserBeatVideo(KaraokeActivity.this, result);
					if(arr != null && arr.size() > 0){
						ProcessBitmap processBitmap = new ProcessBitmap();
						String fileName = "";
						File filePath = null;
						VideoBeat obj;
						for(int i = 0; i < arr.size(); i++){
							obj = arr.get(i);
							arrBeat.add(obj);
							fileName = "beatthumb"+obj.vID+"_"+obj.vID+".png";
							filePath = processBitmap.checkImageOnLocal(KaraokeActivity.this, fileName);
							if(filePath != null){
								obj.thumb = BitmapFactory.decodeFile( filePath.getPath() );
							}else{
								connectGetImage(obj.vID, fileName, 0, obj.vLinkPhoto);
							}
							// Each new beat goes into arrBeat, into the adapter and into the
							// adapter's items list, so the cache, the shown rows and the adapter's
							// own list all grow together.
							mBeatAdapter.add(obj);
							mBeatAdapter.items.add(obj);
						}
						mBeatAdapter.notifyDataSetChanged();
					}else{
						// nothing came back for this page, so step back to the previous one
						pIndex -= 1;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				isLoadMore = false;
			}
			@Override
			public void onFailure(int idRequest, String contentErr) {
				mListviewBeat.removeFooterView(footer);
				// the page did not come, so step back to load it again
				pIndex -= 1;
				isLoadMore = false;
			}
		};

		asynEntryTask = new AsyncTaskEntry(entryDelegate);
		// pIndex was already raised by the scroll listener, so this asks for the next page.
		String url = urlUtil.getBeatVideo(cCode, version, pIndex, pageCountVideo);
		asynEntryTask.executeGet(0, url, "");
	}

	private void connectGetImage(int vID, String vName, int indexBitmap, String url){
		// Every thumbnail gets its own task; the field keeps only the most recently started one.
		asynBitmapTask = new AsyncTaskBitmap(downloadBitmapDelegate);
		asynBitmapTask.executeBitmap(vID, indexBitmap, url, "", vName);
	}

	AsyncTaskBitmapDelegate downloadBitmapDelegate = new AsyncTaskBitmapDelegate() {
		@Override
		public void onFailure(int idRequest, int indexBitmap, String contentErr) {
		}

		@Override
		public void onStart(int idRequest, int indexBitmap) {
		}

		@Override
		public void onSuccess(int vID, int indexBitmap, Bitmap bm, String name) {
			try {
				int pos = 0;
				// Only the first beat with a matching id receives the bitmap; pos counts its place
				// in arrBeat and is used as the list row to redraw.
				for(VideoBeat v : arrBeat){
					if(v.vID == vID){
						v.thumb = bm;
						updateOnlyCell(pos);
						break;
					}
					pos++;
				}
				ProcessBitmap processBitmap = new ProcessBitmap();
				// Saving under the same file name lets the next load find the thumbnail through
				// checkImageOnLocal instead of downloading it again.
				processBitmap.saveImage(KaraokeActivity.this, name, bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// refreshes a single visible row without rebuilding the whole list
	private void updateOnlyCell(int index){
		// ListView children exist only for visible rows, so the row index is shifted by the first
		// visible position; e.g. row 12 with row 9 at the top is child 3.
		int visiblePosition = mListviewBeat.getFirstVisiblePosition();
		// For a row outside the visible range getChildAt returns null.
		View view = mListviewBeat.getChildAt(index - visiblePosition);
		// Calling getView with the existing row view rebinds it in place, showing the new
		// thumbnail without notifying the whole adapter.
		mListviewBeat.getAdapter().getView(index, view, mListviewBeat); 
	}
}
