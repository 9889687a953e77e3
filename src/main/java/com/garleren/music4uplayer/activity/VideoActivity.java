/*
 * Shows a list of videos and lets the user play, download, like, comment on and clear the cached
 * file of each entry. On first creation it seeds the shared video list from the top-videos list
 * and asks the server for the full list. Parsed results are appended, and each thumbnail is either
 * read from local storage or downloaded and then saved. Download, like and thumbnail callbacks
 * find the matching Videos entry by vID, change its flags and redraw only that row through
 * updateOnlyCell. onDestroy cancels the latest tasks and clears the views and adapter, so several
 * callbacks first check for null.
 */
package com.garleren.music4uplayer.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garleren.music4uplayer.R;
import com.garleren.music4uplayer.models.VideoAdapter;
import com.garleren.music4uplayer.models.Videos;
import com.garleren.music4uplayer.server.ParserJsonData;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskBitmap;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskBitmapDelegate;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntry;
import com.garleren.music4uplayer.server.asyntasks.AsyncTaskEntryDelegate;
import com.garleren.music4uplayer.server.asyntasks.DownloadTask;
import com.garleren.music4uplayer.server.asyntasks.DownloadTaskDelegate;
import com.garleren.music4uplayer.utils.ProcessBitmap;
import com.garleren.music4uplayer.views.controls.DialogMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class VideoActivity extends BaseActivity {

	private ImageButton btnBack = null;
	private ImageButton btnPlaylist  = null;
	private ListView mListview;

	VideoAdapter mVideoAdapter;
	/**
	 * Each callback finds the row by a linear search of the adapter items, so the index passed to
	 * updateOnlyCell is that vID's position in the list.
	 */
	DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {
		
		@Override
		public void onUpdate(int idRequest, int _id, int percent) {
			if(mVideoAdapter!=null){
				int index=0;
				for(Videos media:mVideoAdapter.items){
					if(media.vID==_id){
						media.isDownloading=true;
						media.percent=percent;
						updateOnlyCell(index);
						return;
					}
					++index;
				}
			}
		}
		
		@Override
		public void onSuccess(int idRequest, int _id, File localFile) {
			// A download may end after onDestroy has cleared the adapter.
			if(mVideoAdapter!=null){
				int index=0;
				for(Videos media:mVideoAdapter.items){
					if(media.vID==_id){
						media.isDownloading=false;
						media.isDownloaded=true;
						media.localLink=localFile.getPath();
						updateOnlyCell(index);
						break;
					}
					++index;
				}
			}
			// Completed downloads are counted even when the adapter is gone. On every third
			// success the interstitial shows and the count restarts, so counts 1, 2, 3 show the ad
			// at 3 and reset to 0.
			numDownload++;
			if(numDownload>=3){
				mInterstitialAd.show();
				numDownload=0;
			}
		}
		
		@Override
		public void onStart(int idRequest, int _id) {
			int index=0;
			for(Videos media:mVideoAdapter.items){
				if(media.vID==_id){
					media.isDownloading=true;
					updateOnlyCell(index);
					break;
				}
				++index;
			}
		}
		
		@Override
		public void onFailure(int idRequest, int _id, String contentErr) {
			if(mVideoAdapter!=null){
				int index=0;
				for(Videos media:mVideoAdapter.items){
					if(media.vID==_id){
						media.isDownloaded=false;
						media.isDownloading=false;
						updateOnlyCell(index);
						break;
					}
					++index;
				}
			}
		}
	};
	VideoAdapter.AdapterVideoListener adapterListener = new VideoAdapter.AdapterVideoListener() {
		
		@Override
		public void click_Play(Videos obj, int index) {
			// Sends the video, its thumbnail, its row index and type 1 to the player, and waits
			// for a result with request code 1.
			intent = new Intent(VideoActivity.this,
					PlayVideoListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("video", obj);
			bundle.putParcelable("thumb", obj.thumb);
			bundle.putInt("index", index);
			bundle.putInt("type", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
		}
		
		@Override
		public void click_Download(Videos obj, int index) {
			// A download starts only when the entry is neither in progress nor stored, so repeated
			// taps never start a second task for it. The file is named from vName with an .mp4
			// extension.
			if(obj.isDownloading==false && obj.isDownloaded==false){
				DownloadTask downloadTask=new DownloadTask(VideoActivity.this,obj.vID,obj.vName, ".mp4",downloadDelegate);
				downloadTask.execute(obj.vLink);
			}
		}

		@Override
		public void click_Like(Videos obj, int index) {
			// isLike ends up as the opposite of the current flag, so each tap toggles the like.
			boolean isLike=false;
			if(obj.isYourLiked==false){
				isLike=true;
			}
			obj.isYourLiked=isLike;
			// Request id 1 is a like call; its success result is checked only for the "-1"
			// connection error.
			connectServer(1,obj.vID,isLike);
			if(isLike==true){
				obj.vNumLike++;
				addVideoToLiked(obj);
			}else{
				obj.vNumLike--;
				// Keeps the count from going below zero, so unliking at 0 would give -1 and is
				// reset to 0.
				if(obj.vNumLike<0){
					obj.vNumLike=0;
				}
				delVideoFromLiked(obj);
			}
			 
			updateOnlyCell(index);
		}

		@Override
		public void click_Comment(Videos obj, int index) {
			showCommentVideo(obj);
		}

		@Override
		public void click_Clear(final Videos obj, final int index) {
			msgUtil.showDialogMessage(VideoActivity.this, "Confirm!", "Would you like to clear cache the video?", true, true, "Yes", "No", new DialogMessage.ProcessDialogMessage() {
				
				@Override
				public void click_Ok() {
					// The entry is reset only when the delete succeeds. On failure, localLink and
					// isDownloaded stay as they are and no message is shown.
					boolean ok=(new File(obj.localLink)).delete();
					if(ok==true){
						obj.localLink="";
						obj.isDownloaded=false;
						updateOnlyCell(index);
						msgUtil.showToast(VideoActivity.this, "Congratulations, You have finished clear cache");
					}
				}
				
				@Override
				public void click_Cancel() {
				}
			});
		}
	};
	
	
	// Redraws a single visible row by letting the adapter rebind its existing view
	private void updateOnlyCell(int currIndex){
        // getChildAt counts from the first visible row, so index 7 with row 5 first visible maps
        // to child 2. For an off-screen row the child is null, and getView builds a detached view
        // that is never shown.
        int visiblePosition = mListview.getFirstVisiblePosition();
        View view = mListview.getChildAt(currIndex - visiblePosition);
        mListview.getAdapter().getView(currIndex, view, mListview);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);

		//AD
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder()
	    .build();
	    mAdView.loadAd(adRequest);
	    mAdView.setAdListener(new AdListener() {
	    	@Override
	    	public void onAdLoaded() {
	    		mAdView.setVisibility(View.VISIBLE);
	    		super.onAdLoaded();
	    	}
	    });
	    
	    btnBack = (ImageButton) findViewById(R.id.video_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoActivity.this.finish();
				overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
			}
		});

		btnPlaylist = (ImageButton) findViewById(R.id.video_btn_playlist);
		btnPlaylist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RESULT_OK goes back to the caller only when the shared playlist holds songs;
				// otherwise the activity stays open and shows a toast.
				if(arrSongsPlaylist.size()>0){
					VideoActivity.this.setResult(RESULT_OK);
					VideoActivity.this.finish();
				}else{
					msgUtil.showToast(VideoActivity.this, "Your playlist is empty, please choose a song to play.");
				}
			}
		});
		
		mListview = (ListView) findViewById(R.id.video_listView);
		
		//InitData
		if(isLoadVideoListOK==false){
			// While isLoadVideoListOK is false, the list is seeded from the top videos and a full
			// fetch is requested. parserData sets the flag once a non-empty result is parsed.
			arrListVideos.addAll(arrTopVideos);
			connectServer(0,0,false);
		}
		reloadListView();
	}
	
	//InitListView
	private void reloadListView(){
		
		// The adapter is created once over the shared arrListVideos, so later additions to that
		// list appear after notifyDataSetChanged.
		if(mVideoAdapter==null){
			mVideoAdapter = new VideoAdapter(VideoActivity.this, R.layout.item_video, arrListVideos, adapterListener);
			mListview.setAdapter(mVideoAdapter);
		}
		mVideoAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
	}

	@Override
	protected void onDestroy() {
		
		//cancel
		if(asynBitmapTask!=null){
			// Each new request overwrites these fields, so only the most recent bitmap and entry
			// tasks are cancelled here.
			asynBitmapTask.cancel(true);
		}
		if(asynEntryTask!=null){
			asynEntryTask.cancel(true);
		}
		downloadBitmapDelegate=null;

		btnBack = null;
		btnPlaylist = null;
		mListview = null;
		mVideoAdapter = null;
		
		super.onDestroy();
	}
	
	Dialog dialogProgress = null;
	AsyncTaskEntry asynEntryTask = null;
	/**
	 * idReq picks the request. 0 fetches the video list with arguments 100, 100, 0 plus cCode and
	 * version. 1 sends a like or unlike for vID using isFlag. Any other value leaves url empty, so
	 * nothing is sent.
	 */
	private void connectServer(final int idReq,final int vID,final boolean isFlag) {
		
		dialogProgress = msgUtil.initCustomDialogProgress(this, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (asynEntryTask != null) {
					asynEntryTask.cancel(true);
				}
			}
		});
		// With cancelling off, the back key does not dismiss the dialog, so the cancel listener
		// does not run that way.
		dialogProgress.setCancelable(false);
		
		AsyncTaskEntryDelegate entryDelegate = new AsyncTaskEntryDelegate() {

			@Override
			public void onSuccess(int idRequest, String result) {
				// A result of "-1" counts as a connection failure. Every success path ends by
				// dismissing the dialog.
				if (result.compareToIgnoreCase("-1") == 0) {
					msgUtil.showToast(VideoActivity.this,"Can not connect to server, please check internet on your device.");
				} else {
					if(idRequest==1){//like
						
					}else{
						parserData(idRequest, result);						
					}
				}
				dialogProgress.dismiss();
			}

			@Override
			public void onStart(int idRequest) {
				dialogProgress.show();
			}

			@Override
			public void onFailure(int idRequest, String contentErr) {
				dialogProgress.dismiss();
				msgUtil.showToast(VideoActivity.this, contentErr);
			}
		};
		String url="";
		asynEntryTask = new AsyncTaskEntry(entryDelegate);
		switch (idReq) {
		case 0:
			url=urlUtil.getAllVideo(100,100,0,cCode, version);
			break;
		case 1:
			url=urlUtil.likeOrDisLikeVideo(vID,uID,isFlag);
			break;
		default:
			break;
		}
		
		if(url.length()>0)	asynEntryTask.executeGet(idReq, url, "");

	}
	private void parserData(int idREQ, final String result) {
		try {
			ParserJsonData parserJson = new ParserJsonData();
			switch (idREQ) {
			case 0:{
				List<Videos> arr = parserJson.parserListVideo(VideoActivity.this, result);
				if (arr != null && arr.size() > 0) {
					
					ProcessBitmap processBitmap=new ProcessBitmap();
					for (int i = 0; i < arr.size(); i++) {
						Videos obj = arr.get(i);
						// A video whose vID is already in the list is not added again. Each new
						// one is appended, the adapter is refreshed, and the video is passed to
						// replaceOldVideoInLike.
						if(checkVideoInList(obj.vID)==false){
							arrListVideos.add(obj);
							if(mVideoAdapter!=null) mVideoAdapter.notifyDataSetChanged();
							//Item cu nen luon danh dau like
							replaceOldVideoInLike(obj);
						}
						//Load image
						String fileName="videothumb"+obj.vID+"_"+obj.vID+".png";
						// The cache name repeats the vID, so vID 42 gives videothumb42_42.png. A
						// local hit is decoded at once; otherwise the image is downloaded with
						// index 0 and saved under that name by downloadBitmapDelegate.
						File filePath=processBitmap.checkImageOnLocal(VideoActivity.this,fileName);
						if(filePath!=null){
							obj.thumb=BitmapFactory.decodeFile(filePath.getPath());
						}else{
							connectGetImage(obj.vID,fileName,0, obj.vLinkPhoto);
						}
						
						isLoadVideoListOK=true;
					}
				} else {
					// A null or empty parse shows the parser's error text and leaves
					// isLoadVideoListOK unchanged.
					msgUtil.showToast(VideoActivity.this, ParserJsonData.errorContent);
				}
			}
				break;

			default:
				break;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	AsyncTaskBitmap asynBitmapTask = null;
	AsyncTaskBitmapDelegate downloadBitmapDelegate = new AsyncTaskBitmapDelegate() {
		@Override
		public void onSuccess(int vID,int indexBitmap,Bitmap bm, String name) {
			try {
				int pos=0;
				// Sets the thumbnail on the first list entry with this vID and redraws its row.
				// The bitmap is then saved under name so the next parse finds it locally; any
				// exception is printed and ignored.
				for(Videos v:arrListVideos){
					if(v.vID==vID){
						v.thumb=bm;
						// The list is gone once onDestroy has run; the thumb is still saved below.
						if(mListview!=null)
							updateOnlyCell(pos);
						break;
					}
					pos++;
				}
				//Luu anh xuong may
				ProcessBitmap processBitmap=new ProcessBitmap();
				processBitmap.saveImage(VideoActivity.this,name,bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStart(int idRequest,int indexBitmap) {
		}

		@Override
		public void onFailure(int idRequest,int indexBitmap, String contentErr){
		}
	};
	
	private void connectGetImage(final int vID,final String name,final int indexBitmap,String url){
		// Each call replaces asynBitmapTask, so onDestroy can reach only the latest thumbnail task
		// to cancel it.
		asynBitmapTask = new AsyncTaskBitmap(downloadBitmapDelegate);
		asynBitmapTask.executeBitmap(vID,indexBitmap,url,"",name);
	}
}
