/*
 * Stores songs and videos in five local Couchbase Lite databases: liked songs, liked videos,
 * playlist songs, offline songs and top videos. It converts between their documents and Songs or
 * Videos objects. The constructor opens one shared Manager. Each database getter opens its
 * database on first use and caches the handle in a field. Documents are keyed by the song or video
 * ID as a string, so an ID is stored at most once per database; add methods skip IDs already
 * present, and the update method writes only IDs already present. Reads rebuild each object from
 * its property map and mark it downloaded when a matching media file exists on disk. Couchbase
 * errors are printed and swallowed, so callers never see them.
 */
package com.garleren.music4uplayer.utils.couchbase_db;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.android.AndroidContext;
import com.garleren.music4uplayer.activity.BaseActivity;
import com.garleren.music4uplayer.models.Songs;
import com.garleren.music4uplayer.models.Videos;
import com.garleren.music4uplayer.utils.ProcessBitmap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CouchbaseManager {

    /**
     * Database names passed to Manager.getDatabase, which opens the named database or creates it
     * when it does not exist yet.
     */
    private static String DB_SONG_LIKED = "dbt_song_liked";
    private static String DB_VIDEO_LIKED = "dbt_video_liked";
    private static String DB_PLAYLIST = "dbt_playlist";
    private static String DB_OFFLINE = "dbt_offline";
    private static String DB_TOP_VIDEO = "dbt_topvideo";

    /**
     * Cached handles filled lazily by the getters below; each stays null until its getter runs
     * with a Manager present.
     */
    Manager manager = null;
    Database dbSongLiked = null;
    Database dbVideoLiked = null;
    Database dbPlaylist = null;
    Database dbOffline = null;
    Database dbTopVideo = null;
    /**
     * Used to build paths under the app's private files directory and to look up saved video
     * thumbnails.
     */
    private Context context;

    /**
     * The Manager must exist before any database getter is useful, because each getter opens its
     * database only when manager is non-null and otherwise returns the still-null field. An
     * IOException is printed and leaves manager null.
     */
    public CouchbaseManager(Context context){
        this.context = context;
        if (manager == null) {
            try {
                getManagerInstance(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the Manager with default options on the first call, wrapping the Android context for
     * Couchbase, and returns the same instance on later calls.
     */
    public Manager getManagerInstance(Context context) throws IOException{
        if (manager == null) {
            manager = new Manager(new AndroidContext(context), Manager.DEFAULT_OPTIONS);
        }
        return manager;
    }

    /**
     * Opens the liked-songs database on the first call made with a Manager present; later calls
     * return the cached handle. The other four getters follow the same pattern for their own
     * database names.
     */
    public Database getDBSongLikedInstance() throws CouchbaseLiteException{
        if (dbSongLiked == null & manager != null) {
            dbSongLiked = manager.getDatabase(DB_SONG_LIKED);
        }
        return dbSongLiked;
    }

    public Database getDBVideoLikedInstance() throws CouchbaseLiteException{
        if (dbVideoLiked == null & manager != null) {
            dbVideoLiked = manager.getDatabase(DB_VIDEO_LIKED);
        }
        return dbVideoLiked;
    }

    public Database getDBPlaylistInstance() throws CouchbaseLiteException{
        if (dbPlaylist == null & manager != null) {
            dbPlaylist = manager.getDatabase(DB_PLAYLIST);
        }
        return dbPlaylist;
    }

    public Database getDBOfflineInstance() throws CouchbaseLiteException{
        if (dbOffline == null & manager != null) {
            dbOffline = manager.getDatabase(DB_OFFLINE);
        }
        return dbOffline;
    }

    public Database getDBTopVideoInstance() throws CouchbaseLiteException{
        if (dbTopVideo == null & manager != null) {
            dbTopVideo = manager.getDatabase(DB_TOP_VIDEO);
        }
        return dbTopVideo;
    }
    /******************************** SHARED FOR TABLES ****************************************/
    private boolean checkDocument(Database db, int dID){
        // getExistingDocument returns null when no document has this ID, unlike getDocument which
        // would create an empty one, so this check never adds anything to the database.
        Document doc = db.getExistingDocument(String.valueOf(dID));
        if (doc == null) return false;
        return true;
    }
    /******************************** PLAYLIST SONGS ****************************************/
    public void addSongPlaylist(Songs obj){
        try {
            // Null songs and songIDs already in the playlist are skipped, so adding a song twice
            // keeps the first stored copy unchanged. For example, songID 42 is stored under
            // document ID "42".
            if (obj != null  && !checkDocument(getDBPlaylistInstance(), obj.songID)) {
                // Keys written here must match those read in getSongFromMap: isLiked is stored
                // under "isLike" and cCode under "country_code".
                Map<String, Object> songMap = new HashMap<String, Object>();
                songMap.put("ID", obj.ID);
                songMap.put("songID", obj.songID);
                songMap.put("subjectID", obj.subjectID);
                songMap.put("songName", obj.songName);
                songMap.put("songLyrics", obj.songLyrics);

                songMap.put("songLink", obj.songLink);

                songMap.put("numView", obj.numView);
                songMap.put("numLike", obj.numLike);
                songMap.put("numComment", obj.numComment);

                songMap.put("key_new", obj.key_new);
                songMap.put("isInPlaylist", obj.isInPlaylist);
                songMap.put("isLike", obj.isLiked);
                songMap.put("country_code", obj.cCode);
                // getDocument creates the document with this ID because the check above found
                // none, and putProperties saves the map as its first revision.
                Document document = getDBPlaylistInstance().getDocument(String.valueOf(obj.songID));
                document.putProperties(songMap);
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs an all-documents query and rebuilds every row through getSongFromMap. Rows come in
     * document-ID order, which compares IDs as strings, so songID 10 ("10") is listed before
     * songID 9 ("9").
     */
    public ArrayList<Songs> getAllSongPlaylist(){
        ArrayList<Songs> arr = new ArrayList<Songs>();
        try {
            Query query = getDBPlaylistInstance().createAllDocumentsQuery();
            QueryEnumerator result = query.run();
            for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                QueryRow row = it.next();
                Document doc = row.getDocument();
                Map<String, Object> map = doc.getProperties();
                // Rebuilding a song also checks disk for its downloaded file and may register it
                // with BaseActivity, so listing has side effects.
                Songs obj = getSongFromMap(map);
                if (obj != null) {
                    arr.add(obj);
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return arr;
    }

    public void deleteSongPlaylist(Songs obj){
        try{
            // The existence check comes first so that getDocument below fetches a real document
            // instead of creating an empty one only to delete it.
            if (checkDocument(getDBPlaylistInstance(), obj.songID)) {
                Document document = getDBPlaylistInstance().getDocument(String.valueOf(obj.songID));
                if (document != null) {
                    document.delete();
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /******************************** SONG LIKED ***************************************/
    public void addSongLiked(Songs obj){
        try {
            // Same rules as the playlist add, against the liked-songs database: a null song or an
            // already-liked songID is ignored.
            if (obj != null  && !checkDocument(getDBSongLikedInstance(), obj.songID)) {
                Map<String, Object> songMap = new HashMap<String, Object>();
                songMap.put("ID", obj.ID);
                songMap.put("songID", obj.songID);
                songMap.put("subjectID", obj.subjectID);
                songMap.put("songName", obj.songName);
                songMap.put("songLyrics", obj.songLyrics);

                songMap.put("songLink", obj.songLink);

                songMap.put("numView", obj.numView);
                songMap.put("numLike", obj.numLike);
                songMap.put("numComment", obj.numComment);

                songMap.put("key_new", obj.key_new);
                songMap.put("isInPlaylist", obj.isInPlaylist);
                songMap.put("isLike", obj.isLiked);
                songMap.put("country_code", obj.cCode);

                Document document = getDBSongLikedInstance().getDocument(String.valueOf(obj.songID));
                document.putProperties(songMap);
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every liked song in document-ID order. A Couchbase error ends the loop and returns the
     * songs collected so far.
     */
    public ArrayList<Songs> getAllSongLiked(){
        ArrayList<Songs> arr = new ArrayList<Songs>();
        try {
            Query query = getDBSongLikedInstance().createAllDocumentsQuery();
            QueryEnumerator result = query.run();
            for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                QueryRow row = it.next();
                Document doc = row.getDocument();
                Map<String, Object> map = doc.getProperties();
                Songs obj = getSongFromMap(map);
                if (obj != null) {
                    arr.add(obj);
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Method delete memory local of songs liked
     */
    public void deleteSongLiked(Songs obj){
        try{
            // Only an existing liked-song document is fetched and deleted; an unknown songID does
            // nothing.
            if (checkDocument(getDBSongLikedInstance(), obj.songID)) {
                Document document = getDBSongLikedInstance().getDocument(String.valueOf(obj.songID));
                if (document != null) {
                    document.delete();
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /******************************** SONG OFFLINE ****************************************/
    public void addSongOffline(Songs obj){
        try {
            // Adds a song to the offline database only once per songID; use updateSongOffline to
            // change fields of a stored song.
            if (obj != null  && !checkDocument(getDBOfflineInstance(), obj.songID)) {
                Map<String, Object> songMap = new HashMap<String, Object>();
                songMap.put("ID", obj.ID);
                songMap.put("songID", obj.songID);
                songMap.put("subjectID", obj.subjectID);
                songMap.put("songName", obj.songName);
                songMap.put("songLyrics", obj.songLyrics);

                songMap.put("songLink", obj.songLink);

                songMap.put("numView", obj.numView);
                songMap.put("numLike", obj.numLike);
                songMap.put("numComment", obj.numComment);

                songMap.put("key_new", obj.key_new);
                songMap.put("isInPlaylist", obj.isInPlaylist);
                songMap.put("isLike", obj.isLiked);
                songMap.put("country_code", obj.cCode);

                Document document = getDBOfflineInstance().getDocument(String.valueOf(obj.songID));
                document.putProperties(songMap);
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    public void updateSongOffline(Songs obj){
        try {
            // This is the reverse check of addSongOffline: only songIDs already stored are
            // written, and an unknown songID is ignored rather than created.
            if (obj != null  && checkDocument(getDBOfflineInstance(), obj.songID)) {
                // The whole property map is rebuilt from obj, so the new revision replaces every
                // stored field, not just the changed ones.
                Map<String, Object> songMap = new HashMap<String, Object>();
                songMap.put("ID", obj.ID);
                songMap.put("songID", obj.songID);
                songMap.put("subjectID", obj.subjectID);
                songMap.put("songName", obj.songName);
                songMap.put("songLyrics", obj.songLyrics);

                songMap.put("songLink", obj.songLink);

                songMap.put("numView", obj.numView);
                songMap.put("numLike", obj.numLike);
                songMap.put("numComment", obj.numComment);

                songMap.put("key_new", obj.key_new);
                songMap.put("isInPlaylist", obj.isInPlaylist);
                songMap.put("isLike", obj.isLiked);
                songMap.put("country_code", obj.cCode);

                Document document = getDBOfflineInstance().getDocument(String.valueOf(obj.songID));
                // A new revision of a saved document names the current one, else it is a conflict.
                songMap.put("_rev", document.getCurrentRevisionId());
                document.putProperties(songMap);
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists offline songs. Each one also gets its downloaded flag and local path from the file
     * check in getSongFromMap.
     */
    public ArrayList<Songs> getAllSongOffline(){
        ArrayList<Songs> arr = new ArrayList<Songs>();
        try {
            Query query = getDBOfflineInstance().createAllDocumentsQuery();
            QueryEnumerator result = query.run();
            for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                QueryRow row = it.next();
                Document doc = row.getDocument();
                Map<String, Object> map = doc.getProperties();
                Songs obj = getSongFromMap(map);
                if (obj != null) {
                    arr.add(obj);
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return arr;
    }

    public void deleteSongOffline(Songs obj){
        try{
            // Only an existing offline document is fetched and deleted, so no empty document is
            // created for an unknown songID.
            if (checkDocument(getDBOfflineInstance(), obj.songID)) {
                Document document = getDBOfflineInstance().getDocument(String.valueOf(obj.songID));
                if (document != null) {
                    document.delete();
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a Songs object from a stored property map, reading back the same keys the song add
     * methods write. It returns null only when the map itself is null.
     */
    private Songs getSongFromMap(Map<String, Object> map){
        Songs obj=null;
        if (map != null) {
            Integer ID = (Integer) map.get("ID");
            Integer sID = (Integer) map.get("songID");
            Integer subjectID = (Integer) map.get("subjectID");
            String sName = (String) map.get("songName");
            String sLyrics = (String) map.get("songLyrics");

            String sLink = (String) map.get("songLink");

            Integer numView = (Integer) map.get("numView");
            Integer numLike = (Integer) map.get("numLike");
            Integer numComment = (Integer) map.get("numComment");

            Integer key_new = (Integer) map.get("key_new");
            // These casts unbox, so they rely on both flags being present, which every song add
            // method ensures.
            boolean isPlaylist = (boolean) map.get("isInPlaylist");
            boolean isLike = (boolean) map.get("isLike");

            String cCode = (String) map.get("country_code");

            obj = new Songs(ID, sID, subjectID, sName, sLyrics, sLink, numView, numLike, numComment, key_new, isPlaylist, isLike, cCode);

            // The expected file name is the song name followed by its ID. For example, name
            // "Hello" with songID 7 gives "Hello7.mp3".
            String fileName = sName + sID + ".mp3";

            // The external storage root is searched when that directory exists. The app's private
            // files directory is searched only when it does not, so just one of the two folders is
            // checked per song.
            File f = Environment.getExternalStorageDirectory();
            if (f.exists()){
                File f1 = new File(Environment.getExternalStorageDirectory() + "/music4uplayer/" + fileName);
                if (f1.exists()) {
                    // A found file marks the song downloaded, stores its path and passes it to
                    // BaseActivity.addSongToOffline. Every read of any song database does this
                    // again for each song with a local file.
                    obj.isDownloaded = true;
                    obj.localLink = f1.getPath();
                    BaseActivity.addSongToOffline(obj);
                }
            }else{
                File f1 = new File(context.getFilesDir().getAbsolutePath() +"/music4uplayer/"+ fileName);
                if (f1.exists()) {
                    obj.isDownloaded = true;
                    obj.localLink = f1.getPath();
                    BaseActivity.addSongToOffline(obj);
                }
            }
        }
        return obj;
    }


    /**************************************EXTRACT FOR VIDEOS **********************************************/
    /**
     * Method add videos liked to local
     * @param obj: object videos
     */
    public void addVideoLiked(Videos obj){
        try {
            // Keyed by vID as a string. A null video or a vID already liked is skipped, so the
            // first stored copy is kept.
            if (obj != null && !checkDocument(getDBVideoLikedInstance(), obj.vID)) {
                // Video fields are stored under the same short keys getVideoFromMap reads:
                // vNumView as "numView", vKeyNew as "key_new" and isYourLiked as "isLike".
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("vID", obj.vID);
                map.put("vName", obj.vName);
                map.put("vLink", obj.vLink);
                map.put("vLinkPhoto", obj.vLinkPhoto);

                map.put("numView", obj.vNumView);
                map.put("numLike", obj.vNumLike);
                map.put("numComment", obj.vNumComment);

                map.put("key_new", obj.vKeyNew);
                map.put("isLike", obj.isYourLiked);

                Document document = getDBVideoLikedInstance().getDocument(String.valueOf(obj.vID));
                document.putProperties(map);
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method get all videos liked in local
     * @return an array videos
     */
    public ArrayList<Videos> getAllVideoLiked(){
        ArrayList<Videos> arr = new ArrayList<Videos>();
        try {
            Query query = getDBVideoLikedInstance().createAllDocumentsQuery();
            QueryEnumerator result = query.run();
            for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                QueryRow row = it.next();
                Document doc = row.getDocument();
                Map<String, Object> map = doc.getProperties();

                // Conversion also decodes any saved thumbnail from disk, so this costs one bitmap
                // decode per video that has a thumbnail file.
                Videos obj = getVideoFromMap(map);
                if (obj != null) {
                    arr.add(obj);
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Method delete object of videos
     * @param obj: object info of videos
     */
    public void deleteVideoLiked(Videos obj){
        try{
            // Only an existing liked-video document is fetched and deleted; an unknown vID does
            // nothing.
            if (checkDocument(getDBVideoLikedInstance(), obj.vID)) {
                Document document = getDBVideoLikedInstance().getDocument(String.valueOf(obj.vID));
                if (document != null) {
                    document.delete();
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    public void addVideoTop(Videos obj){
        try {
            // Same rules as addVideoLiked, against the top-video database. Because an existing vID
            // is skipped, refreshed fields are stored only after deleteAllVideoTop has cleared the
            // old entries.
            if (obj != null && !checkDocument(getDBTopVideoInstance(), obj.vID)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("vID", obj.vID);
                map.put("vName", obj.vName);
                map.put("vLink", obj.vLink);
                map.put("vLinkPhoto", obj.vLinkPhoto);

                map.put("numView", obj.vNumView);
                map.put("numLike", obj.vNumLike);
                map.put("numComment", obj.vNumComment);

                map.put("key_new", obj.vKeyNew);
                map.put("isLike", obj.isYourLiked);

                Document document = getDBTopVideoInstance().getDocument(String.valueOf(obj.vID));
                document.putProperties(map);
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists stored top videos in document-ID string order. Each one gets its thumbnail and
     * download state from getVideoFromMap.
     */
    public ArrayList<Videos> getAllVideoTop(){
        ArrayList<Videos> arr = new ArrayList<Videos>();
        try {
            Query query = getDBTopVideoInstance().createAllDocumentsQuery();
            QueryEnumerator result = query.run();
            for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                QueryRow row = it.next();
                Document doc = row.getDocument();
                Map<String, Object> map = doc.getProperties();

                Videos obj = getVideoFromMap(map);
                if (obj != null) {
                    arr.add(obj);
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        return arr;
    }

    public void deleteAllVideoTop(){
        try {
            // Deletes each document returned by the all-documents query one at a time. A Couchbase
            // error partway stops the loop and leaves the remaining top videos stored.
            Query query = getDBTopVideoInstance().createAllDocumentsQuery();
            QueryEnumerator result = query.run();
            for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                QueryRow row = it.next();
                Document doc = row.getDocument();
                doc.delete();
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a Videos object from a stored map, then attaches its thumbnail and local file when
     * they exist. It returns null only for a null map.
     */
    private Videos getVideoFromMap(Map<String, Object> map){
        Videos obj = null;
        if (map != null) {
            Integer vID = (Integer) map.get("vID");
            String vName = (String) map.get("vName");
            String vLink = (String) map.get("vLink");
            String vLinkPhoto = (String) map.get("vLinkPhoto");

            Integer numView = (Integer) map.get("numView");
            Integer numLike = (Integer) map.get("numLike");
            Integer numComment = (Integer) map.get("numComment");

            Integer key_new = (Integer) map.get("key_new");
            boolean isLike = (boolean) map.get("isLike");

            // The constructor takes the counts in the order comment, like, view, which is the
            // reverse of the order they are read from the map.
            obj = new Videos(vID, vName, vLink, vLinkPhoto, numComment, numLike, numView, key_new, isLike);

            // The thumbnail name repeats the vID; for example, vID 5 gives "videothumb5_5.png". A
            // null result from the lookup leaves thumb unset.
            String fileName = "videothumb" + obj.vID + "_" + obj.vID + ".png";
            ProcessBitmap processBitmap = new ProcessBitmap();
            File filePath = processBitmap.checkImageOnLocal(context, fileName);
            if (filePath != null){
                obj.thumb = BitmapFactory.decodeFile(filePath.getPath());
            }

            // For example, vName "Clip" with vID 3 gives "Clip3.mp4". It is searched in the same
            // folder choice as songs, but found videos are not passed to BaseActivity.
            fileName = vName + vID + ".mp4";

            File f = Environment.getExternalStorageDirectory();
            if (f.exists()){
                File f1 = new File(Environment.getExternalStorageDirectory() + "/music4uplayer/" + fileName);
                if (f1.exists()) {
                    obj.isDownloaded = true;
                    obj.localLink = f1.getPath();
                }
            }else{
                File f1 = new File(context.getFilesDir().getAbsolutePath() + "/music4uplayer/" + fileName);
                if (f1.exists()) {
                    obj.isDownloaded = true;
                    obj.localLink = f1.getPath();
                }
            }
        }
        return obj;
    }

}
