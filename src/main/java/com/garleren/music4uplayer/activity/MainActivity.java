/*
 * The home screen: a carousel of top videos, a search box, buttons that open the other screens, a
 * settings popup, and a built-in MP3 player panel driven by a bound MusicService. onCreate
 * schedules a repeating broadcast alarm, loads a banner ad, wires the views and requests the top
 * videos. A successful top-video reply is parsed, fills the carousel and then sends the background
 * login. onStart binds and starts the service, whose connection callback stores it in the static
 * musicSrv and hands it the shared playlist and a listener that keeps the panel's labels, seek bar
 * and buttons in step with playback. Mute, repeat and shuffle choices persist in the
 * "Music4U_Player" preferences, and onDestroy cancels timers and downloads and stops the service.
 */
package com.garleren.music4uplayer.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.models.MusicService;
import com.garleren.music4uplayer.models.SongPlaylistAdapter;
import com.garleren.music4uplayer.models.Songs;
import com.garleren.music4uplayer.models.Videos;
import com.garleren.music4uplayer.server.ParserJsonData;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskBitmap;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskBitmapDelegate;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntry;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntryDelegate;
import com.garleren.music4uplayer.server.asyntasks.DownloadTask;
import com.garleren.music4uplayer.server.asyntasks.DownloadTaskDelegate;
import com.garleren.music4uplayer.utils.ProcessBitmap;
import com.garleren.music4uplayer.views.CirclePageIndicator;
import com.garleren.music4uplayer.views.SlidingImage_Adapter;
import com.garleren.music4uplayer.views.controls.DialogMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the touch listener of the player's seek bar, so a touch there can seek the service.
 */
public class MainActivity extends BaseActivity implements View.OnTouchListener{

	/**
	 * Set in onServiceConnected and cleared in onDestroy; it is static because the static callPlay
	 * reaches the service through it, so every instance shares one reference.
	 */
	private static MusicService musicSrv;

	/** Background ***/
	private static int currentPage = 0;

	/**
	 * Created on the first initPager call and reused afterwards; a thumbnail arriving later
	 * refreshes the carousel through it.
	 */
	private SlidingImage_Adapter adapter;
	// Swipes the top videos; cancelled in onDestroy.
	private Timer swipeTimer;
	
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mPager;
	private CirclePageIndicator page_indicator;
	/**
	 * Player-panel background; setImageBackground gives it the same time-picked image as bgImage.
	 */
	private ImageView imgBackground;
	
	private EditText edtSearch;
	public RelativeLayout layoutHeader;
	public RelativeLayout layoutControl;
	
	private TextView txtTopVideo;
	private TextView txtMore;
	// popup menu
	private LinearLayout popupLayout = null;
	
	// bg
	private ImageView bgImage;
	
	/** Layout contents **/
	private ImageButton btnFavourite;
	private ImageButton btnForYou;
	private ImageButton btnPlaylist;
	private ImageButton btnKaraoke;
	private ImageButton btnLibs;
	private ImageButton btnOut;
	private ImageButton btnSetting;
	
	/** Layout mp3 **/
	public RelativeLayout layoutMp3Main;
	private SongPlaylistAdapter mAdapterPlaylist;
	/**
	 * Stays null until onStart first runs, which limits binding and starting the service to once
	 * per activity instance.
	 */
	private Intent playIntent;
	private ProgressBar progress = null;
	/**
	 * Bound to the main thread, so the once-a-second seek bar refresh posted on it runs where
	 * views may be touched.
	 */
	private final Handler handler = new Handler();
	private ImageButton btnBack = null;
	private ImageButton btnLike = null;
	private ImageButton btnPlay = null;
	private ImageButton btnPrev = null;
	private ImageButton btnNext = null;
	private ImageButton btnMute = null;
	private ImageButton btnAddSong = null;
	private ImageButton btnDownload = null;
	private ImageButton btnShuffle = null;
	private ImageButton btnRepeat = null;
	private ImageView btnShowLyrics = null;
	private TextView txtSongName = null;
	private TextView txtMediaTitle = null;
	private TextView txtLyrics = null;
	private ListView listViewSong= null;
	private TextView txtTimeRun = null;
	private TextView txtTimeDuration = null;
	private SeekBar seekCustom = null;
	/**
	 * Takes the place of the download button while a download runs, showing its percentage.
	 */
	private SeekBar seekbarDownload = null;
	/**
	 * Holds the two-stage rating question; which stage is showing is read back from the button
	 * texts.
	 */
	private RelativeLayout ratingLayout = null;
	private TextView ratingCaption = null;
	private TextView ratingBtnYes = null;
	private TextView ratingBtnNo = null;
	
	/**
	 * Callbacks from the carousel slides: tapping a slide opens the full video list, tapping play
	 * opens that video's player.
	 */
	SlidingImage_Adapter.Slide_Delegate slide_delegate = new SlidingImage_Adapter.Slide_Delegate() {
		
		@Override
		public void click_Selected(Videos obj, int idx) {
			
			// redirect to top video
			txtMore.performClick();
		}
		
		// The video, its thumbnail bitmap, its index and type 0 travel in the bundle; request code
		// 2 is also used for ForYouActivity, and onActivityResult does not tell the two apart.
		@Override
		public void click_Play(Videos obj, int idx) {

			// redirect to play screen of topvideo
			intent = new Intent(MainActivity.this, PlayVideoListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("video", obj);
			bundle.putParcelable("thumb", obj.thumb);
			bundle.putInt("index", idx);
			bundle.putInt("type", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
		}
	};
	
	// ASYNC task
	Dialog dialogProgress = null;
	/**
	 * Holds only the most recent request's task, because each connectServer call replaces it, so
	 * cancelling the progress dialog targets that last task.
	 */
	AsyncTaskEntry asynEntryTask = null;
	AsyncTaskBitmap asynBitmapTask = null;
	
	/**
	 * Clearing isStop lets the carousel timer post page changes again; taking focus away from the
	 * search box keeps it from holding focus on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		isStop = false;
		
		if(edtSearch != null)
			edtSearch.clearFocus();
		if(layoutMp3Main != null)
			layoutMp3Main.requestFocus();
		
	}
	
	/**
	 * The carousel timer keeps firing while the screen is hidden; isStop only makes its ticks skip
	 * the page change.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		isStop = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		isStop = true;
	}
	
	/**
	 * Order matters here: the navigation buttons must be looked up before their listeners are
	 * added, and initControlMp3 must run before setImageBackground and before any player callback,
	 * because those use the views it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		//////////////////////////////////////////////
		// init Alarm: notification broadcast every 5 days
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first broadcast fires five days from now and then every five days; with the same
		// request code 100 and FLAG_UPDATE_CURRENT, each onCreate reuses the same PendingIntent,
		// so AlarmManager replaces the earlier alarm and pushes the first firing five days out
		// again.
		Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
		notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
		PendingIntent broadcast = PendingIntent.getBroadcast(this, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, 5);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 5 * AlarmManager.INTERVAL_DAY, broadcast);
		
		//////////////////////////////////////////////
		// this code below to implement ADS
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
        // The banner is made visible only after an ad has actually loaded.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
		///////////////////////////////////

		txtTopVideo = (TextView) findViewById(R.id.topvideo);
		txtMore = (TextView) findViewById(R.id.more);
		bgImage = (ImageView) findViewById(R.id.main_bg_image);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		page_indicator = (CirclePageIndicator)findViewById(R.id.pager_indicator);

		edtSearch = (EditText) findViewById(R.id.main_edtsearch);
		edtSearch.setTypeface(font);
		btnOut = (ImageButton) findViewById(R.id.main_layout_content_bottom_btnmore);
		btnSetting = (ImageButton) findViewById(R.id.main_layout_content_bottom_btnsetting);
		btnPlaylist = (ImageButton) findViewById(R.id.main_layout_content_btnplaylist);
		btnLibs = (ImageButton) findViewById(R.id.main_layout_content_btnlibs);
		btnKaraoke = (ImageButton) findViewById(R.id.main_layout_content_btnKaraoke);
		btnForYou = (ImageButton) findViewById(R.id.main_layout_content_btn4U);
		btnFavourite = (ImageButton) findViewById(R.id.main_layout_content_btnFavouites);
		
		// Adds every navigation listener; those listeners read layoutMp3Main only when clicked, by
		// which time initControlMp3 has set it.
		addListenerForButton();
		
		/////////////////////////////////////////////////////////////
		// Get newest top video from server
		connectServer(1, 0);
		
		// set font
		txtMore.setTypeface(font);
		txtTopVideo.setTypeface(font);
		
		// bind control visible mp3 on device
		initControlMp3();

		// set background time
		setImageBackground();
		
		// init popup menu
		initPopup();
		
	}
	
	private void setImageBackground(){
		
		// The minute of the hour selects bg0 to bg5; for example, minute 47 gives 47 % 6 = 5, so
		// "mipmap/bg5" is used.
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		// The minute is always 0 to 59, so the remainder is always 0 to 5.
		int number = minute % 6;
		String name = "mipmap/bg" + number;
		
		final int resID = getResources().getIdentifier(name , "mipmap", getPackageName());
		
		bgImage.setImageResource(resID);
		// imgBackground is looked up in initControlMp3, so this method must run after it, as
		// onCreate orders it.
		imgBackground.setImageResource(resID);
	}
	
	/**
	 * Each navigation button first closes the popup and then opens its screen only while the
	 * player panel is hidden; the request codes (1 library, 2 for-you, 3 karaoke, 4 favourites, 5
	 * videos, 6 search) are passed along, but onActivityResult acts on the result code alone.
	 */
	private void addListenerForButton(){
		
		// Returning false leaves the touch to the EditText, so it still takes focus and opens the
		// keyboard after the popup closes.
		edtSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidePopup();
				return false;
			}
		});

		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled; text is trimmed first, so "   "
				// counts as empty and gets a toast instead of a search, and false is returned so
				// the key is not consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					String content = v.getText().toString().trim();
					if (content.length() > 0) {
						
						// goto detail screen
						intent = new Intent(MainActivity.this, SearchActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("key_search", content);
						intent.putExtras(bundle);
						startActivityForResult(intent, 6);
						overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
						
						return true;
					} else {
						msgUtil.showToast(MainActivity.this, "Please enter song name or artist to search");
					}

				}
				return false;
			}

		});
		
		// Opens the player panel with its slide-up animation; showLayoutMp3 itself handles an
		// empty playlist with a dialog.
		btnPlaylist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				hidePopup();
				
				if(layoutMp3Main.isShown() == false)
					showLayoutMp3(true);
			}
		});
		
		btnLibs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hidePopup();
				if(layoutMp3Main.isShown() == false){
					
					intent = new Intent(MainActivity.this, LibraryActivity.class);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
				}
			}
		});

		btnKaraoke.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hidePopup();
				if(layoutMp3Main.isShown() == false){
					
					intent = new Intent(MainActivity.this, KaraokeActivity.class);
					startActivityForResult(intent, 3);
					overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
				}
			}
		});

		btnFavourite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hidePopup();
				if(layoutMp3Main.isShown() == false){
					
					intent = new Intent(MainActivity.this, FavouriteActivity.class);
					startActivityForResult(intent, 4);
					overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
				}
			}
		});
		
		btnForYou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				hidePopup();
				if(layoutMp3Main.isShown() == false){
					
					intent = new Intent(MainActivity.this, ForYouActivity.class);
					intent.putExtra("tab", 0);
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
				}
			}
		});

		btnOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePopup();
				confirmQuitApp(MainActivity.this);
				
			}
		});
		
		btnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopUp();
			}
		});
		
		// Also reached indirectly: a tapped carousel slide and result code 101 both trigger this
		// click.
		txtMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hidePopup();
				if(layoutMp3Main.isShown() == false){
					
					intent = new Intent(MainActivity.this, VideoActivity.class);
					startActivityForResult(intent, 5);
					overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
				}
			}
		});
	}
	
	/**
	 * The popup starts hidden; the About entry only closes it.
	 */
	private void initPopup(){
		popupLayout = (LinearLayout) findViewById(R.id.popup_layout);
		popupLayout.setVisibility(View.GONE);

		TextView txtRate = (TextView) findViewById(R.id.popup_rate);
		txtRate.setTypeface(font);
		txtRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rateApp();
				hidePopup();
			}
		});
		
		TextView txtShare = (TextView) findViewById(R.id.popup_share);
		txtShare.setTypeface(font);
		txtShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares with no song and index -1, unlike clickShare, which passes the playing
				// song and 0.
				shareAction(null, -1);
				hidePopup();
			}
		});

		TextView txtAbout = (TextView) findViewById(R.id.popup_about);
		txtAbout.setTypeface(font);
		txtAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				hidePopup();
			}
		});
	}
	
	/**
	 * Toggles the popup: a second tap on the settings button hides it again.
	 */
	private void showPopUp(){
		
		if (popupLayout.isShown()) {
			hidePopup();
		} else {
			popupLayout.setVisibility(View.VISIBLE);
			animationManager.runAnimations(this, popupLayout, R.anim.slide_show_left);
		}
	}

	/**
	 * Does nothing when the popup is already hidden, so every button can call it unconditionally.
	 */
	private void hidePopup(){

		if (popupLayout.isShown()) {
			popupLayout.setVisibility(View.GONE);
			animationManager.runAnimations(this, popupLayout, R.anim.slide_hide_right);
		}
	}
	
	//////////////////////////////////////////
	// Pager init
	private void initPager(){
		
		// mPager is null once onDestroy has run, when the top videos come after the screen went.
		if(arrTopVideos != null && mPager != null){

			// On a later refresh the existing adapter is pointed at the current list instead of
			// building a new one.
			if(adapter == null)
				adapter = new SlidingImage_Adapter(this, arrTopVideos, slide_delegate);
			else
				adapter.arrVideos = arrTopVideos;
			
			// The adapter and indicator are attached only the first time; later calls just notify
			// the adapter.
			if(mPager.getAdapter() == null){

				mPager.setAdapter(adapter);
				page_indicator.setViewPager(mPager);
			}
			
			adapter.notifyDataSetChanged();
			
			// The Timer runs on its own thread, so each tick posts to this Handler, made on the
			// calling main thread, and the page change runs where the ViewPager may be touched;
			// ticks start after 5 seconds and repeat every 5 seconds.
			final Handler autoHandle = new Handler();
			final Runnable Update = new Runnable() {
			    public void run() {
			        if (mPager != null) {
			            // Wraps the carousel: with 4 videos, once currentPage reaches 4 it goes
			            // back to 0 and the first slide is shown again.
			            if (currentPage == arrTopVideos.size()) {
			                currentPage = 0;
			            }
			            mPager.setCurrentItem(currentPage++, true);
			        }
			    }
			};
			
			swipeTimer = new Timer();
			swipeTimer.schedule(new TimerTask() {
			    @Override
			    public void run() {
			    	if(isStop == false)
			    		autoHandle.post(Update);
			    }
			}, 5000, 5000);
			
			// Pager listener over the screen
			page_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {}

				@Override
				public void onPageSelected(int pos) {
					// Keeps currentPage in step with the page the indicator reports, so automatic
					// swiping continues from where the user left off.
					currentPage = pos;
				}

				@Override
				public void onPageScrollStateChanged(int pos) {}
			});
		}		
	}
	
	///////////////////////////////////////
	// SERVER UPDATE
	private void connectServer(int idReq, int songID){
		
		// Request ids: 0 background login, 1 top videos, 2 like, 3 dislike, 4 play report. Every
		// id except 0 builds a progress dialog that is shown on start and dismissed on success or
		// failure; the login runs with no dialog at all.
		if (idReq != 0){
			
			dialogProgress = msgUtil.initCustomDialogProgress(MainActivity.this,
				new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if (asynEntryTask != null)
							asynEntryTask.cancel(true);
						
					}
				});
			
			dialogProgress.setCancelable(false);
		}
		
		// The reply text "-1" signals that the server could not be reached; only replies to
		// requests 0 and 1 are parsed, so like, dislike and play reports ignore their content.
		AsyncTaskEntryDelegate entryDelegate = new AsyncTaskEntryDelegate() {

			@Override
			public void onSuccess(int idRequest, String result) {
				
				if (result.compareToIgnoreCase("-1") == 0) {
					
					msgUtil.showToast(MainActivity.this, "Can not connect to server, please check internet on your device.");
					
					if(idRequest == 1){
						
						// Falls back to the cached top videos only when nothing is loaded yet, so
						// a failed refresh never duplicates entries already on screen.
						if(arrTopVideos.size() == 0){
							arrTopVideos.addAll(cbManager.getAllVideoTop());
							initPager();
						}
					}
					
				} else {

					if(idRequest == 0 || idRequest == 1)
						parserData(idRequest, result);
				}
				
				// Request 0 never created a dialog, so there is none to dismiss for it.
				if(idRequest != 0)
					dialogProgress.dismiss();
			}

			@Override
			public void onStart(int idRequest) {
				
				if(idRequest != 0)
					dialogProgress.show();
			}

			@Override
			public void onFailure(int idRequest, String contentErr) {
				
				// A failed login stays silent; any other failed request closes its dialog and
				// shows the error text.
				if(idRequest != 0){
					
					dialogProgress.dismiss();
					msgUtil.showToast(MainActivity.this, contentErr);
					
					if(idRequest == 1){
						
						if(arrTopVideos.size() == 0){
							arrTopVideos.addAll(cbManager.getAllVideoTop());
							initPager();
						}
					}
				}
			}
		};
		
		asynEntryTask = new AsyncTaskEntry(entryDelegate);
		
		switch (idReq) {
			case 0:
				
				// login to server background
				String name = getDeviceName();
				// The login query is built from the device name, the identifier from getIMEI, the
				// inherited uID and version, and the fixed device type ANDROID.
				String imei = getIMEI(MainActivity.this);
				String url = urlUtil.loginUser();
				
				StringBuffer buffer = new StringBuffer();
				buffer.append("token=").append(imei);
				buffer.append("&uID=").append(uID);
				buffer.append("&uName=").append(name);
				buffer.append("&version=").append(version);
				buffer.append("&device=ANDROID");
				
				// The allowed URI characters are left unencoded, so '&' and '=' keep the query
				// structure while a space in the device name becomes %20.
				String parm = Uri.encode(buffer.toString(), ParserJsonData.ALLOWED_URI_CHARS);
				
				asynEntryTask.executeGet(idReq, url, parm);
				break;
				
			case 1:
				
				// The top-video URL carries the inherited country code and version; no extra
				// parameters are sent.
				url = urlUtil.getTopVideo(cCode, version);
				asynEntryTask.executeGet(idReq, url, "");
				break;
				
			case 2:
				
					// like song
					asynEntryTask.executeGet(idReq, urlUtil.likeSong(songID, uID), "");
					break;
					
				case 3:
					
					// dislike song
					asynEntryTask.executeGet(idReq, urlUtil.disLikeSong(songID, uID), "");
					break;
					
				case 4:
					
					// report played song
					asynEntryTask.executeGet(idReq, urlUtil.addPlaySong(songID), "");
					break;
				
			default:
				break;
		}
	}
	
	/**
	 * Only a reply that was not "-1" arrives here; an UnsupportedEncodingException from the parser
	 * is printed and the reply dropped.
	 */
	private void parserData(int idREQ, String result){
		
		try {
			
			ParserJsonData parserJson = new ParserJsonData();
			
			switch (idREQ) {
			case 0:
				
				parserJson.parserLogin(this, result);
				break;

			case 1:
				
				// The login is sent from here, so it happens only after a top-video reply that
				// could be parsed.
				connectServer(0, 0);
				
				List<Videos> arr = parserJson.parserTopVideo(this, result);
				
				// A non-empty list replaces the cached table, but in memory a video is appended
				// only when checkVideoInTop finds its vID absent, so repeated loads do not
				// duplicate slides; an empty or null list shows the parser's error text.
				if (arr != null && arr.size() > 0) {

					cbManager.deleteAllVideoTop();
					ProcessBitmap processBitmap = new ProcessBitmap();
					
					for (int i = 0; i < arr.size(); i++) {
						Videos obj = arr.get(i);
						
						// add to db
						if(checkVideoInTop(obj.vID) == false){
							arrTopVideos.add(obj);
							cbManager.addVideoTop(obj);
						}
						
						// The vID appears twice in the name, for example vID 42 gives
						// "videothumb42_42.png"; a saved file is decoded at once, otherwise the
						// image is downloaded and attached when it arrives.
						String fileName = "videothumb"+obj.vID+"_"+obj.vID+".png";
						File filePath = processBitmap.checkImageOnLocal(this, fileName);
						if (filePath != null) {
							obj.thumb = BitmapFactory.decodeFile(filePath.getPath());
						} else {
							connectGetImage(obj.vID, fileName, 0, obj.vLinkPhoto);
						}
					}

					// The carousel is built before downloaded thumbnails arrive; each arrival
					// refreshes it through the adapter.
					initPager();
					
					// When the inherited isUpdateVersion flag is set, the user is offered the
					// store page; choosing Later does nothing.
					if (isUpdateVersion){
						
						msgUtil.showDialogMessage(this, "New version",
								"At the moment, we have new version on Store, Would you like to upgrade now?",
								true, true, "Update", "Later", new DialogMessage.ProcessDialogMessage() {

									@Override
									public void click_Ok() {

										String rateLink = "https://play.google.com/store/apps/details?id=com.garleren.music4uplayer";
										
										Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(rateLink));
										startActivity(viewIntent);
									}

									@Override
									public void click_Cancel() {
										
									}
									
								});
					}
					
				} else
					msgUtil.showToast(this, ParserJsonData.errorContent);

				
				break;

			default:
				break;
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads one thumbnail; on success the video with the same vID in arrTopVideos gets the
	 * bitmap, the carousel is refreshed and the image is saved under the given name, so the next
	 * parse finds it on disk. Failures are ignored and the slide keeps no thumbnail.
	 */
	private void connectGetImage(int vID, String vName, final int indexBitmap, String url) {
		
		asynBitmapTask = new AsyncTaskBitmap(new AsyncTaskBitmapDelegate() {
			
			@Override
			public void onSuccess(int vID, int indexBitmap, Bitmap bm, String name) {
				
			    try{ 
			    	
			    	for(Videos v : arrTopVideos){
			    		
			    		if(v.vID == vID){

			    			v.thumb = bm;
							MainActivity.this.adapter.notifyDataSetChanged();
							break;
			    		}
			    	}
			    	
			        // Saving happens after the refresh and inside the same try, so an exception
			        // there is printed and only this thumbnail is affected.
			        ProcessBitmap processBitmap = new ProcessBitmap();
			        processBitmap.saveImage(MainActivity.this, name, bm);
			         
			    }catch(Exception e){
			        e.printStackTrace();
			    }
			}
			
			@Override
			public void onStart(int idRequest, int indexBitmap) {
				
			}
			
			@Override
			public void onFailure(int idRequest, int indexBitmap, String contentErr) {
				
			}
		});
		
		asynBitmapTask.executeBitmap(vID, indexBitmap, url, "",
				vName);
	}
	
	////////////////////////////////////////
	// Layout Mp3
	public static void callPlay(Songs obj){
		
		// Nothing happens when the playlist is empty; otherwise the songs are scanned in order for
		// the first one with an equal songID, for example a match on the third song gives index 2,
		// which the service then plays.
		if(arrSongsPlaylist.size() != 0){

			int index = 0;
			for(Songs s : arrSongsPlaylist){
				
				if(s.songID.equals(obj.songID))
					break;
				
				index ++;
			}
			
			musicSrv.setSong(index);
			musicSrv.playSong();
		}
	}
	
	/**
	 * With an empty playlist a dialog offers the library, and Open simply clicks the library
	 * button, which works because the panel is still hidden. Otherwise the panel opens showing the
	 * list rather than lyrics, the service's shuffle is synced from the button, the playing
	 * position is highlighted, and the rating prompt appears only when numOpen is above 9 and a
	 * multiple of 5 (10, 15, 20, ...), so a count of 5 never shows it.
	 */
	private void showLayoutMp3(boolean isAnimation){
		
		if(arrSongsPlaylist.size() == 0){
			
			// alerrt to user
			msgUtil.showDialogMessage(this, "Warning",
					"Your playlist is empty, would you like to open the library to add the song?",
					true, true, "Open", "No, thanks", new DialogMessage.ProcessDialogMessage() {

						@Override
						public void click_Ok() {
							
							btnLibs.performClick();
						}

						@Override
						public void click_Cancel() {
							
						}

			});
		}else{
			
			layoutMp3Main.setVisibility(View.VISIBLE);
			
			if(isAnimation)
				animationManager.runAnimations(this, layoutMp3Main, R.anim.slide_up);

			// The service learns the restored shuffle choice here, since initControlMp3 only sets
			// the button state.
			musicSrv.setShuffle(btnShuffle.isSelected());
			
			// The adapter is made once and later given the current list; it is attached to the
			// ListView only the first time.
			if(mAdapterPlaylist == null){
				
				mAdapterPlaylist = new SongPlaylistAdapter(this, R.layout.item_playlist_songs, arrSongsPlaylist, listener);
			}else{
				
				mAdapterPlaylist.setListData(arrSongsPlaylist);
			}
			
			if(listViewSong.getAdapter() == null)
				listViewSong.setAdapter(mAdapterPlaylist);

			listViewSong.setVisibility(View.VISIBLE);
			txtLyrics.setVisibility(View.GONE);

			mAdapterPlaylist.indexSelected = musicSrv.songPosn;
			mAdapterPlaylist.notifyDataSetChanged();

			// check to show ads
			numPlayMp3 ++;
			// An interstitial is shown on every third opening of the panel, after which the
			// inherited counter restarts at 0.
			if(numPlayMp3 >= 3){
				
				mInterstitialAd.show();
				numPlayMp3 = 0;
			}
			
			// check show content rating or not
			if(numOpen > 9 && numOpen % 5 == 0)
				ratingLayout.setVisibility(View.VISIBLE);
			else
				ratingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Row callbacks from the playlist: play jumps the service to that position, delete removes the
	 * song through the inherited delSongFromPlayList and redraws the list.
	 */
	private SongPlaylistAdapter.SongPlaylistListener listener = new SongPlaylistAdapter.SongPlaylistListener() {
		
		@Override
		public void click_play(Songs obj, int idx) {
			
			musicSrv.setSong(idx);
			musicSrv.playSong();
		}

		@Override
		public void click_del(Songs obj, int idx) {
			
			delSongFromPlayList(obj);
			mAdapterPlaylist.notifyDataSetChanged();
		}
	};
	
	/**
	 * Looks up the player panel's views, restores the saved button states and wires every control;
	 * the preference keys "mute", "repeat" and "suffe" must match the ones written in clickMute,
	 * clickRepeat and clickShuffle.
	 */
	private void initControlMp3(){

		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.GONE);
		
		layoutMp3Main = (RelativeLayout) findViewById(R.id.main_playmp3_layout);
		imgBackground = (ImageView) findViewById(R.id.play_background_image);
		layoutHeader = (RelativeLayout) findViewById(R.id.play_layout_header);
		layoutControl = (RelativeLayout) findViewById(R.id.play_layout_control);
		
		SharedPreferences settings= getSharedPreferences("Music4U_Player", Context.MODE_PRIVATE);
		boolean mute = settings.getBoolean("mute", false);
		boolean repeat = settings.getBoolean("repeat", false);
		boolean shuffle = settings.getBoolean("suffe", false);
		
		seekbarDownload = (SeekBar) findViewById(R.id.main_seekbar_download);
		seekbarDownload.setVisibility(View.GONE);
		
		// button back from this screen
		btnBack = (ImageButton) findViewById(R.id.play_btn_back);

		// Only hides the panel with a slide-down animation; playback in the service is left
		// running.
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				layoutMp3Main.setVisibility(View.GONE);
				animationManager.runAnimations(MainActivity.this, layoutMp3Main, R.anim.slide_down);
			}
		});

		btnLike = (ImageButton) findViewById(R.id.play_control_btnLike);
		btnLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				clickLike();
			}
		});

		// button play or pause
		btnPlay = (ImageButton) findViewById(R.id.play_control_btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				clickPlay();
			}
		});

		// button previous
		btnPrev = (ImageButton) findViewById(R.id.play_control_btnPre);
		btnPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickPrev();
			}
		});

		// button next
		btnNext = (ImageButton) findViewById(R.id.play_control_btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickNext();
			}
		});

		// mute / unmute
		btnMute = (ImageButton) findViewById(R.id.play_control_btnMute);
		btnMute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickMute();
			}
		});
		// Restores only the button's selected state; the player's volume is changed in clickMute.
		btnMute.setSelected(mute);

		// download
		btnDownload = (ImageButton) findViewById(R.id.play_control_btnDownload);
		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The same button has two roles: while the playing song is not marked downloaded
				// it starts a download, and once updateInfo or a finished download selects it, it
				// shares the song.
				if(btnDownload.isSelected() == false)
					clickDownload();
				else
					clickShare();
			}
		});

		// add song later to list
		btnAddSong = (ImageButton) findViewById(R.id.play_btn_addsong);
		// Opens the library with request code 1 like the library button, but without its check
		// that the panel is hidden.
		btnAddSong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				intent = new Intent(MainActivity.this, LibraryActivity.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
			}
		});

		///////////////////////////////////////////
		// click repeat
		btnRepeat = (ImageButton) findViewById(R.id.play_control_btnRepeat);
		btnRepeat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				clickRepeat();
			}
		});
		btnRepeat.setSelected(repeat);
		
		// click shuffle
		btnShuffle = (ImageButton) findViewById(R.id.play_control_btnSuffe);
		btnShuffle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				clickShuffle();
			}
		});
		btnShuffle.setSelected(shuffle);

		// song name ID
		txtSongName = (TextView) findViewById(R.id.song_name);
		txtSongName.setTypeface(font);
		// The song's comments open from its name.
		txtSongName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (musicSrv.songPlaying != null)
					showCommentSong(musicSrv.songPlaying);
			}
		});
		txtMediaTitle = (TextView) findViewById(R.id.play_media);
		txtMediaTitle.setTypeface(font);
		txtTimeRun = (TextView) findViewById(R.id.song_timerun);
		txtTimeRun.setTypeface(font);
		txtTimeDuration = (TextView) findViewById(R.id.song_timerDuration);
		txtTimeDuration.setTypeface(font);

		seekCustom = (SeekBar) findViewById(R.id.seekbar_bar);
		seekCustom.setOnTouchListener(this);
		
		btnShowLyrics = (ImageView) findViewById(R.id.play_control_btnLyrics);
		// The lyrics button swaps the song list for the service's current lyrics and back;
		// txtLyrics and listViewSong are assigned further down, which is enough because they are
		// read only on a click.
		btnShowLyrics.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(btnShowLyrics.isSelected() == false){
					
					btnShowLyrics.setSelected(true);
					txtLyrics.setText(musicSrv.songLyrics);
					txtLyrics.setVisibility(View.VISIBLE);
					listViewSong.setVisibility(View.GONE);
				}else{

					btnShowLyrics.setSelected(false);
					txtLyrics.setVisibility(View.GONE);
					listViewSong.setVisibility(View.VISIBLE);
				}
			}
		});
		
		txtLyrics = (TextView) findViewById(R.id.main_txt_lyrics);
		txtLyrics.setTypeface(font);
		txtLyrics.setMovementMethod(new ScrollingMovementMethod());
		
		listViewSong = (ListView) findViewById(R.id.main_listview_song);
		
		// layout rating
		ratingLayout = (RelativeLayout) findViewById(R.id.play_mp3_ratinglayout);

		// The first stage of the rating prompt uses the texts "Yes!" and "Not really"; each
		// button's click handler compares its own text against these to decide which stage it is
		// in.
		ratingCaption = (TextView) findViewById(R.id.play_mp3_ratingcaption);
		ratingCaption.setTypeface(font);
		
		ratingCaption.setText("Are You Enjoying Music4U Player?");
		ratingBtnYes = (TextView) findViewById(R.id.play_mp3_btnYes);
		ratingBtnYes.setTypeface(font);
		
		ratingBtnYes.setText("Yes!");
		ratingBtnYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// In the first stage Yes moves to the second stage; in the second stage its text
				// is "Ok, sure" and it closes the prompt and opens the rating flow, for both the
				// rating and the feedback questions.
				if(ratingBtnYes.getText().toString().compareToIgnoreCase("Yes!") == 0)
					updateContentRating(true);
				else{
					ratingLayout.setVisibility(View.GONE);
					animationManager.runAnimations(MainActivity.this, ratingLayout, R.anim.slide_hide_right);
					
					rateApp();
				}
			}
		});
		
		ratingBtnNo = (TextView) findViewById(R.id.play_mp3_btnNotReally);
		ratingBtnNo.setTypeface(font);

		ratingBtnNo.setText("Not really");
		ratingBtnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// In the first stage No moves to the feedback question; in the second stage its
				// text is "No, thanks" and it only closes the prompt.
				if(ratingBtnNo.getText().toString().compareToIgnoreCase("Not really") == 0)
					updateContentRating(false);
				else{
					ratingLayout.setVisibility(View.GONE);
					animationManager.runAnimations(MainActivity.this, ratingLayout, R.anim.slide_hide_right);
				}
			}
		});
	}
	
	/**
	 * Hides the prompt and shows it again with the second-stage question; both answers set the
	 * same button texts, so after this neither button matches its first-stage text any more.
	 */
	private void updateContentRating(boolean isYes){
		
		ratingLayout.setVisibility(View.GONE);
		animationManager.runAnimations(MainActivity.this, ratingLayout, R.anim.slide_hide_right);
		
		if(isYes){
			
			ratingCaption.setText("How about a rating on the CHPlay, then?");
			ratingBtnYes.setText("Ok, sure");

			ratingBtnNo.setText("No, thanks");
		}else{
			
			ratingCaption.setText("Would you mind giving us some feedback?");
			ratingBtnYes.setText("Ok, sure");

			ratingBtnNo.setText("No, thanks");
		}

		ratingLayout.setVisibility(View.VISIBLE);
		animationManager.runAnimations(this, ratingLayout, R.anim.slide_show_left);
	}
	
	/**
	 * Callbacks the service makes once onServiceConnected has registered this listener; they read
	 * the service's state back through musicSrv.
	 */
	MusicService.MusicServiceListener musicListener = new MusicService.MusicServiceListener() {

		@Override
		public void showloading() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void hideloading() {
			progress.setVisibility(View.GONE);
		}

		// Refreshes title and duration, starts the seek bar refresh, and syncs the like, play and
		// download buttons and the highlighted playlist row with the playing song.
		@Override
		public void updateInfo() {
			
			// set information for control and update main list
			txtSongName.setText(musicSrv.songTitle);
			txtTimeDuration.setText(msToString(musicSrv.getDur()));

			primarySeekBarProgressUpdater();
			
			if(musicSrv.songPlaying != null){
				
				btnLike.setSelected(musicSrv.songPlaying.isLiked);
				
				if(mAdapterPlaylist != null){
					
					mAdapterPlaylist.indexSelected = musicSrv.songPosn;
					mAdapterPlaylist.notifyDataSetChanged();
				}
			}

			// The play button's selected state mirrors the service, which is what clickPlay later
			// reads to choose between resume and pause.
			btnPlay.setSelected(musicSrv.isPlaying());
			if(musicSrv.songPlaying != null)
				btnDownload.setSelected(musicSrv.songPlaying.isDownloaded);
		}

		// Clears the position and duration labels and the seek bar back to zero.
		@Override
		public void resetInfo() {

			seekCustom.setProgress(0);
			txtTimeRun.setText("00:00");
			txtTimeDuration.setText("00:00");
		}

		// Sends request 4, reporting that this song was played.
		@Override
		public void callPlayToServer(int songID) {
			
			connectServer(4, songID);
		}
	};
	
	//connect to the service
	private ServiceConnection musicConnection = new ServiceConnection(){

		// The service gets the shared playlist list object and this activity's listener, so
		// playlist changes made elsewhere are seen by the service through the same list.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
			
			musicSrv = binder.getService();
			musicSrv.setList(arrSongsPlaylist);
			musicSrv.listener = musicListener;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();

		// The service is both bound and started; a started service keeps running after unbinding
		// until stopService, which onDestroy calls.
		if(playIntent==null){
			playIntent = new Intent(this, MusicService.class);
			bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
			startService(playIntent);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if ( v.getId() == R.id.seekbar_bar ) {
		    /** Seekbar onTouch event handler. Method which seeks MediaPlayer to seekBar primary progress position*/
		    if(  musicSrv.isPlaying() ){
		        SeekBar sb = (SeekBar)v;
		        // The bar's progress is a percentage, so the position is the duration in
		        // hundredths times that percentage in integer milliseconds: a 215,000 ms song
		        // touched at 40 gives 2,150 * 40 = 86,000 ms.
		        int playPositionInMilliseconds = (musicSrv.getDur() / 100) * sb.getProgress();
		        musicSrv.seek(playPositionInMilliseconds);
		    }
		}
		// Returning false lets the SeekBar handle the touch itself and move its thumb; seeking
		// happens only while a song is playing.
		return false;
	}

	/**
	 * Only the most recent download is kept here and cancelled in onDestroy.
	 */
	private DownloadTask downloadTask;
	
	/*** CLICK ON CONTROL SELECTED ***/
	public void clickPlay(){
		
		// When no song has played yet, the first playlist entry is started; otherwise the button's
		// selected state decides between resuming and pausing, and each pause shows an
		// interstitial.
		if(musicSrv.songPlaying == null && arrSongsPlaylist.size() > 0){
			
			musicSrv.setSong(0);
			musicSrv.playSong();
			
		}else{
			
			if(btnPlay.isSelected() == false){
			    
				btnPlay.setSelected(true);
				musicSrv.go();
				
			}else{
				
				btnPlay.setSelected(false);
				musicSrv.pausePlayer();
				
				mInterstitialAd.show();
			}
		}
	}
	
	/**
	 * The bar is zeroed at once; the next updateInfo from the service fills in the new song's
	 * values.
	 */
	public void clickNext(){
		
		musicSrv.playNext();
		seekCustom.setProgress(0);
	}
	
	public void clickPrev(){
		
		musicSrv.playPrev();
		seekCustom.setProgress(0);
	}
	
	/**
	 * Muting sets both channels of the service's player to 0 and unmuting back to full volume 1;
	 * commit writes the choice to disk before returning.
	 */
	public void clickMute(){
		
		if(btnMute.isSelected()){

			btnMute.setSelected(false);
			musicSrv.player.setVolume(1.0f, 1.0f);
		}else{
			
			btnMute.setSelected(true);
			musicSrv.player.setVolume(0.0f, 0.0f);
		}
		
		SharedPreferences settings = getSharedPreferences("Music4U_Player", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("mute", btnMute.isSelected());
		editor.commit();
	}
	
	/**
	 * Only the button state and the preference change here; the service is not told about repeat
	 * in this method.
	 */
	public void clickRepeat(){
		
		if(btnRepeat.isSelected()){
			
			btnRepeat.setSelected(false);
		}else{
			
			btnRepeat.setSelected(true);
		}
		
		SharedPreferences settings = getSharedPreferences("Music4U_Player", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("repeat", btnRepeat.isSelected());
		editor.commit();
	}
	
	/**
	 * Unlike repeat, shuffle is pushed to the service immediately as well as saved.
	 */
	public void clickShuffle(){
		
		if(btnShuffle.isSelected()){
			
			btnShuffle.setSelected(false);
			musicSrv.setShuffle(false);
		}else{
			
			btnShuffle.setSelected(true);
			musicSrv.setShuffle(true);
		}
		
		SharedPreferences settings = getSharedPreferences("Music4U_Player", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("suffe", btnShuffle.isSelected());
		editor.commit();
	}
	
	public void clickLike(){
		
		// Flips the liked flag on the playing song, updates the local liked list, and sends
		// request 2 for like or request 3 for dislike. Until a song has played there is none.
		if(musicSrv.songPlaying == null) return;
		boolean isLike = (musicSrv.songPlaying.isLiked) ? false : true;
		musicSrv.songPlaying.isLiked = isLike;
		
		btnLike.setSelected(isLike);

		if (isLike) {

			addSongToLiked(musicSrv.songPlaying);
			connectServer(2, musicSrv.songPlaying.songID);
		}else{

			delSongFromLiked(musicSrv.songPlaying);
			connectServer(3, musicSrv.songPlaying.songID);
		}
	}
	
	public void clickDownload(){
		
		// Songs whose cCode is "N/A" cannot be downloaded. Otherwise a download starts only if the
		// song is not yet downloaded, and only once a song has played.
		if(musicSrv.songPlaying == null) return;
		if(musicSrv.songPlaying.cCode.equalsIgnoreCase("N/A")){
			
			msgUtil.showToast(this, "Can not download this song for copyright reason.");
		}else{
			
			if(musicSrv.songPlaying.isDownloaded == false){
				
				// The download is keyed by the song id, named after the current title with ".mp3",
				// and its progress comes back through downloadDelegate.
				downloadTask = new DownloadTask(this, musicSrv.songPlaying.getSongId(), musicSrv.songTitle, ".mp3", downloadDelegate);
				downloadTask.execute(musicSrv.songPlaying.getLink());
			}
		}
	}
	
	/**
	 * Shares the playing song, with index 0.
	 */
	public void clickShare(){
		
		shareAction(musicSrv.songPlaying, 0);
	}
	
	//update seek bar
	private void primarySeekBarProgressUpdater() {
		
		if(seekCustom != null){
			
			// Float division keeps the fraction: 30,000 ms played of 120,000 ms gives 0.25 * 100 =
			// 25.
			int percent = (int) ((float)musicSrv.getPosn() / musicSrv.getDur() * 100);
			txtTimeRun.setText(msToString(musicSrv.getPosn()));
			seekCustom.setProgress(percent);

			// The method schedules itself every second only while the service reports playing, so
			// the refresh stops after a pause until updateInfo starts it again.
			if(musicSrv.isPlaying() == true){
				
				Runnable notification = new Runnable() {
					public void run() {
						primarySeekBarProgressUpdater();
					}
				};
				handler.postDelayed(notification,1000);
				
			}
		}
	}
	
	/**
	 * Formats milliseconds as [h:]mm:ss with unpadded hours: 3,725,000 ms is 3725 s, which gives
	 * "1:02:05"; 65,000 ms gives "01:05"; and 5,000 ms gives "00:05".
	 */
	public String msToString(long ms) {
		
	    long totalSecs = ms/1000;
	    long hours = (totalSecs / 3600);
	    long mins = (totalSecs / 60) % 60;
	    long secs = totalSecs % 60;
	    
	    String minsString = (mins == 0)
	        ? "00"
	        : ((mins < 10)
	           ? "0" + mins
	           : "" + mins);
	
	    String secsString = (secs == 0)
	        ? "00"
	        : ((secs < 10)
	           ? "0" + secs
	           : "" + secs);
	    
	    if (hours > 0)
	        return hours + ":" + minsString + ":" + secsString;
	    else if (mins > 0)
	        return minsString + ":" + secsString;
	    else
	        return "00:" + secsString;
	}
	
	// Download delegate
	private DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {

		// Besides moving the download bar, the percentage is stored on the matching playlist song,
		// found by id; a song not in the playlist is left untouched.
		@Override
		public void onUpdate(int idRequest, int song_id, int percent) {
			
			seekbarDownload.setProgress(percent);
			for(Songs s : arrSongsPlaylist){
				
				if(s.getSongId() == song_id){
					
					s.percent = percent;
					s.isDownloading = true;
					break;
				}
			}
		}

		// Restores and selects the download button, so its next tap shares, and marks the song
		// downloaded with its local path before adding it to the offline list through the
		// inherited addSongToOffline.
		@Override
		public void onSuccess(int idRequest, int song_id, File localFile) {
			
			seekbarDownload.setVisibility(View.GONE);
			btnDownload.setVisibility(View.VISIBLE);
			btnDownload.setSelected(true);
			
			for(Songs s : arrSongsPlaylist){
				
				if(s.getSongId() == song_id){
					
					s.isDownloading = false;
					s.isDownloaded = true;
					s.localLink = localFile.getPath();
					addSongToOffline(s);
					break;
				}
			}
		}

		// The download bar takes the place of the download button, which is made invisible but
		// still keeps its space.
		@Override
		public void onStart(int idRequest, int song_id) {
			
			seekbarDownload.setVisibility(View.VISIBLE);
			btnDownload.setVisibility(View.INVISIBLE);
			
			for(Songs s : arrSongsPlaylist){
				
				if(s.getSongId() == song_id){
					
					s.isDownloading = true;
					break;
				}
			}
		}

		// The button comes back unselected and the song's downloaded flag is left as it was, so
		// the user can try again; no message is shown.
		@Override
		public void onFailure(int idRequest, int song_id, String contentErr) {
			
			seekbarDownload.setVisibility(View.GONE);
			btnDownload.setVisibility(View.VISIBLE);
			
			for(Songs s : arrSongsPlaylist){
				
				if(s.getSongId() == song_id){
					
					s.isDownloading = false;
					break;
				}
			}
		}
	};

	/**
	 * The first back press closes an open popup; otherwise the task moves to the background
	 * instead of finishing, so the activity and its music service stay alive.
	 */
	@Override
	public void onBackPressed() {

		if (popupLayout.isShown()) {
			hidePopup();
		} else
			moveTaskToBack(true);
	}
	
	private void updateOnlyCell(int index){
		
		// update only cell
		int visiblePosition = listViewSong.getFirstVisiblePosition();
		// Child views are indexed from the first visible row: with rows 5 onward visible, index 7
		// is child 2.
		View view = listViewSong.getChildAt(index - visiblePosition);
		// The adapter re-binds that one row in place instead of redrawing the whole list.
		listViewSong.getAdapter().getView(index, view, listViewSong);
	}

	@Override
	protected void onDestroy() {
		
		btnBack = null;
		seekCustom = null;
		mPager = null;
		
		// The timer and a running download are stopped before the service goes, so neither keeps
		// working for a closed screen.
		if(downloadTask != null)
			downloadTask.cancel(true);
		if(swipeTimer != null)
			swipeTimer.cancel();

		// The service is shut down and the static reference is cleared before unbinding and
		// stopping the service, together with any running download. It is still null when the
		// activity goes before the service has connected.
		if(musicSrv != null)
			musicSrv.onDestroy();
		musicSrv = null;
		unbindService(musicConnection);
		stopService(playIntent);

		btnPlay = null;
		btnAddSong = null;
		btnMute = null;
		btnNext = null;
		btnPrev = null;
		btnRepeat = null;
		btnLike = null;
		btnShuffle = null;
		
		progress = null;
		btnDownload = null;
		
		imgBackground = null;
		layoutControl = null;
		layoutHeader = null;
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result codes are read without the request code: RESULT_OK from any child screen opens
		// the player panel without animation, while 100 to 103 send the user on to the library,
		// videos, karaoke or the second ForYou tab.
		if(resultCode == RESULT_OK){
			
			if(layoutMp3Main.isShown() == false){
				
				showLayoutMp3(false);
			}
		}else if(resultCode == 100){
			
			// performClick goes through the normal listener, including its popup hiding and its
			// check that the panel is hidden.
			btnLibs.performClick();
		}else if(resultCode == 101){
			
			txtMore.performClick();
		}else if(resultCode == 102){
			
			btnKaraoke.performClick();
		}else if(resultCode == 103){
			
			// Request code 2 is reused, so a result from this tab is handled the same way as from
			// the ForYou button.
			intent = new Intent(MainActivity.this, ForYouActivity.class);
			intent.putExtra("tab", 1);
			startActivityForResult(intent, 2);
			overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
		}
	}
}
