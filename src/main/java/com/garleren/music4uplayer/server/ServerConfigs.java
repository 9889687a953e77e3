/*
 * Builds one request URL per server action. Each method starts a buffer from the fixed base
 * address, appends a script name with its action, adds query parameters in a fixed order, and
 * returns the text. Nothing is sent and no state is kept, so the methods can be called in any
 * order. Numbers go in as decimal text. Search text, song names, user names and comments pass
 * through Uri.encode, while codes such as cCode and version are appended exactly as given. Many
 * list and search actions also add the fixed pairs cName=NA and typeOS=ANDROID.
 */
package com.garleren.music4uplayer.server;

import android.net.Uri;

/**
 * Builds the server's URLs. Text a user types is percent-encoded here, so '&', '=', '#', '+' or
 * '%' in it stay part of its value; the user's token goes in the request body, never in a URL.
 */
public class ServerConfigs {
	
	/**
	 * Ends in a slash so each method can append the script name directly, as in
	 * user.php?action=save_token.
	 */
	private static final String BASEURL = "http://media-server.example/Music4U/";
	
	/**
	 * In milliseconds, so 60000 is one minute; AsyncTaskBitmap passes it to setConnectTimeout.
	 */
	public static final int CONNECT_TIMEOUT = 60000;
	/**
	 * Also one minute, used by AsyncTaskBitmap as the read timeout, which is the longest wait for
	 * data after connecting.
	 */
	public static final int SESSION_TIMEOUT = 60000;
	
	/*
	 * Save user token
	 * */
	public String loginUser() {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("user.php?action=save_token");
		return urlBf.toString();
	}
	
	public String getTopVideo(String cCode, String version) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("video.php?action=get_top_video");
		urlBf.append("&cCode=").append(cCode);
		urlBf.append("&cName=NA");
		urlBf.append("&version=").append(version);
		urlBf.append("&typeOS=ANDROID");
		return urlBf.toString();
	}
	
	public String getAllVideo(int sID, int count, int page, String cCode, String version) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("video.php?action=get_list_video");
		// sID, count and page go out unchecked, so a zero or negative page reaches the server as
		// written.
		urlBf.append("&sID=").append(sID);
		urlBf.append("&count=").append(count);
		urlBf.append("&page=").append(page);
		urlBf.append("&cCode=").append(cCode);
		urlBf.append("&cName=NA");
		urlBf.append("&version=").append(version);
		urlBf.append("&typeOS=ANDROID");
		return urlBf.toString();
	}
	
	public String likeOrDisLikeVideo(int videoID, int userID, boolean isLike) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		// The flag only chooses the action; both branches then send the same vID and uID pair.
		if (isLike) {
			urlBf.append("video.php?action=like_video");
		} else {
			urlBf.append("video.php?action=dislike_video");
		}
		urlBf.append("&vID=").append(videoID);
		urlBf.append("&uID=").append(userID);
		return urlBf.toString();
	}
	
	public String addViewVideo(int videoId) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("video.php?action=add_view_video");
		// Only the video id is sent, with no user id, so this URL is the same for every viewer of
		// that video.
		urlBf.append("&vID=").append(videoId);
		return urlBf.toString();
	}
	
	public String addFollow(int channelID) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("video.php?action=add_follow");
		// The id key here is plain ID, not vID, even though the action sits on video.php.
		urlBf.append("&ID=").append(channelID);
		return urlBf.toString();
	}
	
	// song information
	public String getAllSong(int sID, int count, int page, String cCode, String version) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("song.php?action=get_all_song");
		urlBf.append("&sID=").append(sID);
		urlBf.append("&count=").append(count);
		urlBf.append("&page=").append(page);
		urlBf.append("&cCode=").append(cCode);
		urlBf.append("&cName=NA");
		// Song actions name this parameter app_version, where getTopVideo and getAllVideo use
		// version.
		urlBf.append("&app_version=").append(version);
		urlBf.append("&typeOS=ANDROID");
		return urlBf.toString();
	}
	
	public String getAlbum(String cCode, String appVersion) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("song.php?action=get_album");
		urlBf.append("&cCode=").append(cCode);
		urlBf.append("&cName=NA");
		urlBf.append("&app_version=").append(appVersion);
		urlBf.append("&typeOS=ANDROID");
		return urlBf.toString();
	}
	
	public String getSongForAlbum(int albumID, String cCode, String appVersion) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("song.php?action=get_song_for_album");
		urlBf.append("&albumID=").append(albumID);
		urlBf.append("&cCode=").append(cCode);
		urlBf.append("&cName=NA");
		urlBf.append("&app_version=").append(appVersion);
		urlBf.append("&typeOS=ANDROID");
		return urlBf.toString();
	}
	
	public String likeSong(int songID, int userID) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("song.php?action=like_song");
		urlBf.append("&songID=").append(songID);
		urlBf.append("&uID=").append(userID);
		return urlBf.toString();
	}
	
	public String disLikeSong(int songID, int userID) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("song.php?action=dislike_song");
		urlBf.append("&songID=").append(songID);
		urlBf.append("&uID=").append(userID);
		return urlBf.toString();
	}
	
	public String addPlaySong(int songID) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		// The action sent is add_view_song, keyed by songID like the other song actions.
		urlBf.append("song.php?action=add_view_song");
		urlBf.append("&songID=").append(songID);
		return urlBf.toString();
	}
	
	/*
	 * Search results
	 * */
	public String search(int userID, String cCode, String songName, String appVersion) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("user.php?action=search_info");
		// For example, the text rock & roll is sent as rock%20%26%20roll, so the ampersand stays
		// inside the content value.
		urlBf.append("&content=").append(Uri.encode(songName));
		urlBf.append("&uID=").append(userID);
		urlBf.append("&cCode=").append(cCode);
		urlBf.append("&cName=NA");
		urlBf.append("&app_version=").append(appVersion);
		urlBf.append("&typeOS=ANDROID");
		return urlBf.toString();
	}
	
	/*
	 * Request song
	 * */
	public String request_song(int userID, String cCode, String songName, String songType) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("user.php?action=request_song");
		urlBf.append("&song_name=").append(Uri.encode(songName));
		// song_type is appended as given, and unlike search this action sends no cName or
		// app_version.
		urlBf.append("&song_type=").append(songType);
		urlBf.append("&uID=").append(userID);
		urlBf.append("&cCode=").append(cCode);
		urlBf.append("&typeOS=ANDROID");
		return urlBf.toString();
	}
	
	// song comment
	public String getCommentForSong(int songID) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("comment_song.php?action=get_comment_song");
		urlBf.append("&songID=").append(songID);
		return urlBf.toString();
	}
	
	public String addCommentForSong(int songID, int userID, String userName, String comment) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("comment_song.php?action=add_comment_song");
		urlBf.append("&songID=").append(songID);
		urlBf.append("&uID=").append(userID);
		urlBf.append("&uName=").append(Uri.encode(userName));
		// The user name and the comment are encoded separately, so a comment such as a=b stays one
		// value and is sent as a%3Db.
		urlBf.append("&comment=").append(Uri.encode(comment));
		return urlBf.toString();
	}
	
	public String addLikeCommentForSong(int commentID, int userID, int status) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("comment_song.php?action=like_comment_song");
		urlBf.append("&cID=").append(commentID);
		urlBf.append("&uID=").append(userID);
		// status is forwarded unchanged; nothing here limits it to particular values.
		urlBf.append("&status=").append(status);
		return urlBf.toString();
	}
	
	// video  comment
	public String getCommentForVideo(int videoID) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		// Video comments use the action get_comment and the key vID, while the song version uses
		// get_comment_song and songID.
		urlBf.append("comment_video.php?action=get_comment");
		urlBf.append("&vID=").append(videoID);
		return urlBf.toString();
	}
	
	public String addCommentForVideo(int videoID, int userID, String userName, String comment) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("comment_video.php?action=add_comment_video");
		urlBf.append("&vID=").append(videoID);
		urlBf.append("&uID=").append(userID);
		urlBf.append("&uName=").append(Uri.encode(userName));
		urlBf.append("&comment=").append(Uri.encode(comment));
		return urlBf.toString();
	}
	
	public String addLikeCommentForVideo(int commentID, int userID, int status) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("comment_video.php?action=like_comment");
		urlBf.append("&cID=").append(commentID);
		urlBf.append("&uID=").append(userID);
		urlBf.append("&status=").append(status);
		return urlBf.toString();
	}
	
	public String changeUName(int userID, String userName) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("user.php?action=save_name");
		urlBf.append("&uID=").append(userID);
		// Encoded so that a name with spaces or symbols reaches save_name as one value.
		urlBf.append("&uName=").append(Uri.encode(userName));
		return urlBf.toString();
	}
	
	/*
	 * Beat statements
	 * */
	public String getBeatVideo(String cCode, String appVersion, int page, int count) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("video.php?action=get_video_beat");
		// count is appended before page although the signature lists page first; in a query string
		// only the names matter, not the order.
		urlBf.append("&count=").append(count);
		urlBf.append("&page=").append(page);
		urlBf.append("&cCode=").append(cCode);
		urlBf.append("&app_version=").append(appVersion);
		urlBf.append("&typeOS=ANDROID");
		return urlBf.toString();
	}
	
	/*
	 * Publish a recorded voice: the file goes in the request body
	 * */
	public String uploadVoice(int voiceID, String cCode, String voiceName) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		// Unlike the listing actions, this one adds no version parameter.
		urlBf.append("voice.php?action=upload_voice");
		urlBf.append("&voiceID=").append(voiceID);
		urlBf.append("&voiceName=").append(voiceName);
		urlBf.append("&cCode=").append(cCode);
		urlBf.append("&typeOS=ANDROID");
		return urlBf.toString();
	}
	
	public String searchBeatVideo(String cCode, String appVersion, String beatName) {
		StringBuffer urlBf = new StringBuffer(BASEURL);
		urlBf.append("video.php?action=search_video_beat");
		// Reuses the content key of search, but on video.php and without a user id.
		urlBf.append("&content=").append(Uri.encode(beatName));
		urlBf.append("&cCode=").append(cCode);
		urlBf.append("&app_version=").append(appVersion);
		urlBf.append("&typeOS=ANDROID");
		return urlBf.toString();
	}
}
