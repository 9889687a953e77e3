/*
 * Turns JSON server responses into model lists and updates static state held in BaseActivity,
 * LibraryActivity and KaraokeActivity. Each parser builds a JSONObject and proceeds only when
 * "type" equals "1", ignoring case; video and song arrays go through getArrVideo and getArrSongs,
 * which map each item, URI-encode its links with ALLOWED_URI_CHARS, look up like and playlist
 * state, and check for an already downloaded file. On a JSONException parserTopVideo and
 * parserAlbum return null, while the other list parsers return a list that may be empty or partly
 * filled. Only JSONException is caught, so a non-numeric id or count throws NumberFormatException
 * to the caller.
 */
package com.garleren.music4uplayer.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.activity.KaraokeActivity;
import com.garleren.music4uplayer.activity.LibraryActivity;
import com.garleren.music4uplayer.models.Album;
import com.garleren.music4uplayer.models.Comment;
import com.garleren.music4uplayer.models.Songs;
import com.garleren.music4uplayer.models.VideoBeat;
import com.garleren.music4uplayer.models.Videos;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJsonData {
	public static String errorContent="Error";
	
	/**
	 * When type is "1", copies num_open, uID and uName into BaseActivity statics and saves uID and
	 * uName to the "Music4U_Player" preferences. A JSON error is swallowed, so statics that were
	 * already set before the failing key keep their new values.
	 */
	public void parserLogin(Context baseActivity,String jsonData)
			throws UnsupportedEncodingException {
		try {
			JSONObject jsMain = new JSONObject(jsonData);
			String type = jsMain.getString("type");
			if ("1".compareToIgnoreCase(type) == 0) {
				BaseActivity.numOpen = jsMain.getInt("num_open");
				BaseActivity.uID = jsMain.getInt("uID");
				BaseActivity.uName = jsMain.getString("uName");
				// Save to shared preferences
		    	SharedPreferences settings = baseActivity.getSharedPreferences(
		    			"Music4U_Player", Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		        editor.putInt("uID", BaseActivity.uID);
		        editor.putString("uName", BaseActivity.uName);
		        // commit writes synchronously, so the saved user is on disk before the like lists
		        // are parsed.
		        editor.commit();
		        
		        if (jsMain.has("list_song_like"))
		        {
		        	String songIDList  = jsMain.getString("list_song_like");
		        	if (songIDList.length() > 0)
		        	{
		        		// The like lists are comma-separated ids; "3,,7" yields "3", "", "7", and
		        		// the length check skips the empty piece. Ids are appended to the existing
		        		// BaseActivity lists, which are not cleared here.
		        		String[] arr = songIDList.split(",");
		        		for(String s: arr)
		        		{
		        			if (s.length() > 0)
		        				BaseActivity.arrSongIDLiked.add(Integer.valueOf(s));
		        		}
		        	}
		        }
		        
		        if (jsMain.has("list_video_like"))
		        {
		        	String videoIDList  = jsMain.getString("list_video_like");
		        	if (videoIDList.length() > 0)
		        	{
		        		String[] arr = videoIDList.split(",");
		        		for(String s: arr)
		        		{
		        			if (s.length() > 0)
		        				BaseActivity.arrVideoIDLiked.add(Integer.valueOf(s));
		        		}
		        	}
		        }
			}
		} catch (JSONException je) {

		}
	}
	
	/**
	 * Returns the mapped "video" array when type is "1", otherwise an empty list. lstItems is
	 * replaced only after getArrVideo finishes, so a JSON error inside mapping also yields an
	 * empty list.
	 */
	public List<Videos> parserListVideo(Context baseActivity, String jsonData)
			throws UnsupportedEncodingException {
		List<Videos> lstResult = new ArrayList<Videos>();
		List<Videos> lstItems = new ArrayList<Videos>();
		try {
			JSONObject jsMain = new JSONObject(jsonData);
			String type = jsMain.getString("type");
			if ("1".compareToIgnoreCase(type) == 0) {
				  JSONArray jsArray = jsMain.getJSONArray("video");
				  lstItems = getArrVideo(baseActivity, jsArray);
				  lstResult = lstItems; 
			}
		} catch (JSONException je) {
			lstResult = lstItems;
		}
		return lstResult;
	}
	
	/**
	 * totalSong is updated only when "total" is present. getArrSongs has per-song side effects
	 * (offline list, local replacement), and these remain for earlier songs even if a later one
	 * throws and an empty list is returned.
	 */
	public ArrayList<Songs> parserAllSong(Context baseActivity, String jsonData)
			throws UnsupportedEncodingException {
		ArrayList<Songs> lstResult = new ArrayList<Songs>();
		ArrayList<Songs> lstItems = new ArrayList<Songs>();
		try {
			JSONObject jsMain = new JSONObject(jsonData);
			String type = jsMain.getString("type");
			if ("1".compareToIgnoreCase(type) == 0) {
				// get total
				if (jsMain.has("total"))
					LibraryActivity.totalSong = jsMain.getInt("total");
				
				// get data
				JSONArray jsArray = jsMain.getJSONArray("songs");
				lstItems = getArrSongs(baseActivity, jsArray);
				lstResult = lstItems; 
			}
		} catch (JSONException je) {
			lstResult = lstItems;
		}
		return lstResult;
	}
	
	/**
	 * allow_android and update_android are both required: if either is missing, getInt throws and
	 * the method returns null instead of a list. A type other than "1" gives an empty list.
	 */
	public List<Videos> parserTopVideo(Context baseActivity, String jsonData)
			throws UnsupportedEncodingException {
		List<Videos> lstResult = new ArrayList<Videos>();
		try {
			JSONObject jsMain = new JSONObject(jsonData);
			String type = jsMain.getString("type");
			if ("1".compareToIgnoreCase(type) == 0) {
				BaseActivity.isAllowShowAds = (jsMain.getInt("allow_android") == 1);
				BaseActivity.isUpdateVersion = (jsMain.getInt("update_android") == 1);
				JSONArray jsArray = jsMain.getJSONArray("video");
				lstResult = getArrVideo(baseActivity, jsArray);
			}
		} catch (JSONException je) {
			lstResult = null;
		}
		return lstResult;
	}
	
	/**
	 * The album fields are declared outside the loop, so a key missing from one album keeps the
	 * previous album's value; an album without subject_desc takes the description of the album
	 * before it. If the very first album has no subject_id, it keeps -1.
	 */
	public ArrayList<Album> parserAlbum(Context baseActivity, String jsonData)
			throws UnsupportedEncodingException {
		ArrayList<Album> lstResult = null;
		try {
			// The list is created inside the try, so a type other than "1" returns an empty list,
			// but a JSON error replaces it with null and drops the albums already parsed.
			lstResult = new ArrayList<Album>();
			JSONObject jsMain = new JSONObject(jsonData);
			String type = jsMain.getString("type");
			if ("1".compareToIgnoreCase(type) == 0) {
				JSONArray jsArray = jsMain.getJSONArray("albums");
				int aID = -1;
				int aNumFollow = 0;
				String aName = "";
				String aDesc = "";
				String aLinkPhoto = "";
				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject jsObj = jsArray.getJSONObject(i);
					if (jsObj.has("subject_id"))
						aID = Integer.parseInt(jsObj.getString("subject_id"));

					if (jsObj.has("subject_name"))
						aName = jsObj.getString("subject_name");

					if (jsObj.has("subject_desc"))
						aDesc = jsObj.getString("subject_desc");
					
					if (jsObj.has("subject_thumb")) {
						String link = jsObj.getString("subject_thumb");
						aLinkPhoto = Uri.encode(link, ALLOWED_URI_CHARS);
					}

					if (jsObj.has("num_follow"))
						aNumFollow = Integer.parseInt(jsObj.getString("num_follow"));
					
					// Check follow list
					boolean isYourLiked = BaseActivity.checkAlbumFollow(aID);

					Album obj = new Album(aID, aName, aDesc, aLinkPhoto, aNumFollow, isYourLiked);
					lstResult.add(obj);
				}
			}
		} catch (JSONException je) {
			lstResult = null;
		}
		return lstResult;
	}
	
	/**
	 * Like parserAlbum, the beat fields carry over from the previous item when a key is absent.
	 * Items are added one at a time, so a JSON error returns the beats parsed before the failure.
	 */
	public ArrayList<VideoBeat> parserBeatVideo(Context baseActivity, String jsonData)
			throws UnsupportedEncodingException {
		ArrayList<VideoBeat> lstResult = new ArrayList<VideoBeat>();
		ArrayList<VideoBeat> lstItems = new ArrayList<VideoBeat>();
		try {
			JSONObject jsMain = new JSONObject(jsonData);
			String type = jsMain.getString("type");
			if ("1".compareToIgnoreCase(type) == 0) {
				// get total
				if (jsMain.has("total"))
					KaraokeActivity.totalBeat = jsMain.getInt("total");
				
				JSONArray jsArray = jsMain.getJSONArray("video_beat");
				 int vID = -1;
				 String vName = "";
				 String vLink ="";
				 String vLinkPhoto ="";
				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject jsObj = jsArray.getJSONObject(i);
					 if (jsObj.has("id")) 
						 vID = Integer.parseInt(jsObj.getString("id"));
					 
					 if (jsObj.has("beat_name")) 
						 vName = jsObj.getString("beat_name");
					 
					 if (jsObj.has("beat_link")) {
						 String link = jsObj.getString("beat_link");
						 vLink = Uri.encode(link, ALLOWED_URI_CHARS);
					 }
					 
					 if (jsObj.has("beat_photo")) {
						 String link = jsObj.getString("beat_photo");
						 vLinkPhoto = Uri.encode(link, ALLOWED_URI_CHARS);
					 }
					 
					 if (jsObj.has("beat_lyrics")) 
						 jsObj.getString("beat_lyrics");
					 
					VideoBeat obj = new VideoBeat(vID, vName, vLink, vLinkPhoto);
					lstItems.add(obj);
				}
				lstResult = lstItems; 
			}
		} catch (JSONException je) {
			lstResult = lstItems;
		}
		return lstResult;
	}
	/**
	 * Always returns a Vector with songs at index 0 and videos at index 1, even after an error. If
	 * "songs" parses but "videos" is missing, index 0 is filled and index 1 stays empty.
	 */
	public Vector<ArrayList> parserSearchData(Context baseActivity,
			String jsonData) throws UnsupportedEncodingException {
		Vector<ArrayList> datas = new Vector<ArrayList>();
		

		ArrayList<Songs> lstItems = new ArrayList<Songs>();
		ArrayList<Videos> lstVideos = new ArrayList<Videos>();

		try {

			JSONObject jsMain = new JSONObject(jsonData);
			String type = jsMain.getString("type");

			if ("1".compareToIgnoreCase(type) == 0) {
				JSONArray jsArray = jsMain.getJSONArray("songs");
				lstItems = getArrSongs(baseActivity, jsArray);

				JSONArray jsArrayVideo = jsMain.getJSONArray("videos");
				lstVideos = getArrVideo(baseActivity, jsArrayVideo);
			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
		datas.add(lstItems);
		datas.add(lstVideos);
		return datas;
	}
	
	/**
	 * Each video's fields are declared inside the loop, so missing keys fall back to -1, "" or 0
	 * rather than carrying over. The JSONException is not caught here and reaches the calling
	 * parser.
	 */
	public ArrayList<Videos> getArrVideo(Context baseActivity, JSONArray jsArray) throws UnsupportedEncodingException, JSONException{
		ArrayList<Videos> lstResult = new ArrayList<Videos>();
         
        for (int i = 0; i < jsArray.length(); i++) {
            JSONObject jsObj = jsArray.getJSONObject(i);
            int vID = -1;
            String vName = "";
            String vLink ="";
            String vLinkPhoto ="";
            int numComment = 0;
            int numLike = 0;
            int numView = 0;
            int keyNew = 0;
            if (jsObj.has("id")) 
           	 vID = Integer.parseInt(jsObj.getString("id"));
            
            if (jsObj.has("video_name")) 
           	 vName = jsObj.getString("video_name");
            
            if (jsObj.has("video_link")) 
            {
           	 String link      = jsObj.getString("video_link");
           	 vLink =  Uri.encode(link, ALLOWED_URI_CHARS);
            }
            
            if (jsObj.has("video_thumb")) 
            {
            	 String link = jsObj.getString("video_thumb");
            	 vLinkPhoto =  Uri.encode(link, ALLOWED_URI_CHARS);
            }
            
            if (jsObj.has("num_like")) 
           	 numLike = Integer.parseInt(jsObj.getString("num_like"));
            
            if (jsObj.has("num_comment")) 
           	 numComment = Integer.parseInt(jsObj.getString("num_comment"));
            
            if (jsObj.has("num_view")) 
           	 numView = Integer.parseInt(jsObj.getString("num_view"));
            
            if (jsObj.has("key_new")) 
           	 keyNew = Integer.parseInt(jsObj.getString("key_new"));
            
            // Check video is liked or not
            boolean isYourLiked = BaseActivity.checkVideoIsLiked(vID);

            Videos obj = new Videos(vID, vName, vLink, vLinkPhoto, numComment, numLike, numView, keyNew, isYourLiked);
            // Check exitst
           
            String fileName = vName + vID + ".mp4";
            File f = Environment.getExternalStorageDirectory();
            // Check sdcard exitst
            if (f.exists())
            {
	            File file = new File(Environment.getExternalStorageDirectory()+"/music4uplayer/" + fileName);
	            if (file.exists())
	            {
	            	 obj.isDownloaded = true;
	            	 obj.localLink = file.getPath();
	            }
            }
            else
            {
            // Check internal exitst
            	File file = new File(baseActivity.getFilesDir().getAbsolutePath()+"/music4uplayer/" + fileName);
	            if (file.exists())
	            {
	            	 obj.isDownloaded = true;
	            	 obj.localLink = file.getPath();
	            }
            }
            lstResult.add(obj);
        }
        return lstResult;
	}
	
	/**
	 * The song_id value (sID), not "id", drives the playlist and like lookups and the local file
	 * name; "id" is passed to Songs as a separate value. Fields reset for each item, as in
	 * getArrVideo.
	 */
	public ArrayList<Songs> getArrSongs(Context baseActivity, JSONArray jsArray) throws UnsupportedEncodingException, JSONException{
		ArrayList<Songs> lstResult = new ArrayList<Songs>();
         
        for (int i = 0; i < jsArray.length(); i++) {
            JSONObject jsObj = jsArray.getJSONObject(i);
            int ID = -1;
            int sID = -1;
            int subjectID = -1;
            String sName = "";
            String sLyrics = "";
            String sLink = "";
            String cCode = "";
            int numComment = 0;
            int numLike = 0;
            int numView = 0;
            int keyNew = 0;
            if (jsObj.has("id")) 
           	 ID = Integer.parseInt(jsObj.getString("id"));
            
            if (jsObj.has("song_id")) 
              	 sID = Integer.parseInt(jsObj.getString("song_id"));
            
            if (jsObj.has("subject_id")) 
           	 subjectID = Integer.parseInt(jsObj.getString("subject_id"));
            
            if (jsObj.has("song_name")) 
           	 sName = jsObj.getString("song_name");
            
            if (jsObj.has("song_lyrics")) 
           	 sLyrics = jsObj.getString("song_lyrics");
            
            if (jsObj.has("song_link")) 
            {
           	 String link      = jsObj.getString("song_link");
           	 sLink =  Uri.encode(link, ALLOWED_URI_CHARS);
            }
            
            if (jsObj.has("num_like")) 
           	 numLike = Integer.parseInt(jsObj.getString("num_like"));
            
            if (jsObj.has("num_comment")) 
           	 numComment = Integer.parseInt(jsObj.getString("num_comment"));
            
            if (jsObj.has("num_view")) 
           	 numView = Integer.parseInt(jsObj.getString("num_view"));
            
            if (jsObj.has("key_new")) 
           	 keyNew = Integer.parseInt(jsObj.getString("key_new"));
            
            if (jsObj.has("country_code")) 
            	 cCode = jsObj.getString("country_code");
            
            // Check song is in playlist or not
            boolean isInPlaylist = BaseActivity.checkSongInPlayList(sID);
            
            // Check song is liked or not
            boolean isLiked = BaseActivity.checkSongIsLiked(sID);

            	
            Songs obj = new Songs(ID, sID, subjectID, sName,  sLyrics,  sLink, numView, numLike,numComment, keyNew, isInPlaylist, isLiked, cCode);
            // Check exitst
           
            String fileName = sName + sID + ".mp3";
            File f = Environment.getExternalStorageDirectory();
            // Check sdcard exitst
            if (f.exists())
            {
	            File file = new File(Environment.getExternalStorageDirectory()+"/music4uplayer/" + fileName);
	            if (file.exists())
	            {
	            	 obj.isDownloaded = true;
	            	 obj.localLink = file.getPath();
	            	 
	            	 // Add to offline list
	            	 BaseActivity.addSongToOffline(obj);
	            }
            }
            else
            {
            // Check internal exitst
            	File file = new File(baseActivity.getFilesDir().getAbsolutePath()+"/music4uplayer/" +   fileName);
	            if (file.exists())
	            {
	            	 obj.isDownloaded = true;
	            	 obj.localLink = file.getPath();
	            	 
	            	 // Add to offline list
	            	 BaseActivity.addSongToOffline(obj);
	            }
            }
            
            // Called for every parsed song, downloaded or not, after its download state is set, so
            // the local copy sees the final isDownloaded and localLink.
            BaseActivity.replaceSongAtLocal(obj);
            lstResult.add(obj);
        }
        return lstResult;
	}
	
	/**
	 * Returns the comments parsed so far when a JSON error occurs, because each comment is added
	 * as soon as it is built.
	 */
	public ArrayList<Comment> parserComment(Context baseActivity, String jsonData)
			throws UnsupportedEncodingException {
		ArrayList<Comment> lstResult = new ArrayList<Comment>();
		ArrayList<Comment> lstItems = new ArrayList<Comment>();
		try {

			JSONObject jsMain = new JSONObject(jsonData);
			String type = jsMain.getString("type");

			if ("1".compareToIgnoreCase(type) == 0) {
				JSONArray jsArray = jsMain.getJSONArray("comment");
				 int cID = 0;
				 int vID = 0;
				 int numLike = 0;
				 String uName ="";
				 String date ="";
				 String content ="";
				 String listLike ="";
				 boolean isYourLiked = false;
				// cID, vID, content, date and numLike carry over from the previous comment when
				// absent. uName, listLike and isYourLiked are reset for each item.
				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject jsObj = jsArray.getJSONObject(i);
					 isYourLiked = false;
					 uName = "";
					 listLike = "";
					 if (jsObj.has("id")) 
						 cID = Integer.parseInt(jsObj.getString("id"));
					 
					 if (jsObj.has("vID")) 
						 vID = Integer.parseInt(jsObj.getString("vID"));
					 
					 if (jsObj.has("uName")) 
						 uName = jsObj.getString("uName");
					 
					 if (jsObj.has("content")) 
						 content = jsObj.getString("content");
					 
					 if (jsObj.has("date")) 
						 date = jsObj.getString("date");
					 
					 if (jsObj.has("num_like")) 
						 numLike = Integer.parseInt(jsObj.getString("num_like"));
					 
					 if (jsObj.has("list_like")) {
						 listLike = jsObj.getString("list_like");
						 if (listLike.length() > 0) {
							 // list_like holds user ids; with "4,9" and BaseActivity.uID 9, the
							 // loop finds 9 and marks the comment as liked by the current user.
							 String[] arr = listLike.split(","); 
							 for(String s: arr) 
							 { 
								 // Integer.valueOf on a non-numeric entry throws
								 // NumberFormatException, which is not caught by this method.
								 if (s.length() > 0 && (Integer.valueOf(s).intValue() == BaseActivity.uID))
								 {
									 isYourLiked = true;
									 break;
								 }
								
							 } 
							 
						 }
					 }
					 
					 // A comment with no uName, or an empty one, is shown under the current user's
					 // name.
					 if (uName.length() == 0)
						 uName = BaseActivity.uName;
					 Comment comment = new Comment(cID, vID, content, uName, date, numLike, listLike, isYourLiked);
					 lstItems.add(comment);
				}
				lstResult = lstItems;
			}
		} catch (JSONException je) {
			lstResult = lstItems;
		}
		return lstResult;
	}
	
	/**
	 * Returns true only when type is "1"; any other type or a JSON error gives false.
	 */
	public boolean parserSaveName(Context baseActivity, String jsonData)
			throws UnsupportedEncodingException {
		boolean isOK = false;
		try {
			JSONObject jsMain = new JSONObject(jsonData);
			String type = jsMain.getString("type");
			if ("1".compareToIgnoreCase(type) == 0) {
				isOK = true;
			}
		} catch (JSONException je) {
		}
		return isOK;
	}
	
	
	/**
	 * Uri.encode leaves letters, digits and these characters unescaped, so URL separators and
	 * existing %-escapes survive while spaces and non-ASCII characters are percent-encoded, e.g.
	 * "a b.mp4" becomes "a%20b.mp4".
	 */
	public static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
}
