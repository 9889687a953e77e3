/*
 * Stand-in for the media server that ServerConfigs names (http://media-server.example/Music4U/),
 * which nothing serves here. It answers the calls the app sends, from a catalogue file read at
 * start, and keeps logins, likes, views, follows, comments, names, requests and uploaded voices
 * while it runs. The media files sit in the folder "media" beside the catalogue.
 *
 * Alone: MediaServer <port> <catalogue.json>. The app reaches it through the JVM's http proxy
 * (http.proxyHost / http.proxyPort), so every link it gives points back at the base URL asked for.
 */
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class MediaServer {

	private final HttpServer http;
	private final File mediaDir;
	/** Where published voices are stored. */
	public final File uploadDir;

	private final JSONObject catalogue;
	private final Map<Integer, JSONObject> songs = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> videos = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> albums = new LinkedHashMap<>();
	private final List<JSONObject> beats = new ArrayList<>();

	private final Map<String, Integer> userOfToken = new HashMap<>();
	private final Map<Integer, JSONObject> users = new HashMap<>();
	private final Map<String, List<JSONObject>> comments = new HashMap<>();
	private final Map<Integer, Set<Integer>> commentLikes = new HashMap<>();
	private int nextCommentID = 1;
	/** Song and beat requests: name and type. */
	public final List<String> requests = new ArrayList<>();
	/** Each call as it came: its raw query, then its body after " | ". */
	public final List<String> calls = new ArrayList<>();

	public MediaServer(int port, File catalogueFile) throws IOException, JSONException {
		catalogue = new JSONObject(new String(Files.readAllBytes(catalogueFile.toPath()), StandardCharsets.UTF_8));
		mediaDir = new File(catalogueFile.getAbsoluteFile().getParentFile(), "media");
		uploadDir = Files.createTempDirectory("voices").toFile();
		index(catalogue.getJSONArray("songs"), songs);
		index(catalogue.getJSONArray("videos"), videos);
		index(catalogue.getJSONArray("albums"), albums);
		JSONArray arr = catalogue.getJSONArray("beats");
		for (int i = 0; i < arr.length(); i++)
			beats.add(arr.getJSONObject(i));

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/Music4U/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		MediaServer server = new MediaServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Media server on port " + server.port() + ", voices stored in " + server.uploadDir);
	}

	private static void index(JSONArray arr, Map<Integer, JSONObject> into) throws JSONException {
		for (int i = 0; i < arr.length(); i++)
			into.put(arr.getJSONObject(i).getInt("id"), arr.getJSONObject(i));
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/Music4U/".length());
			if (path.startsWith("media/")) {
				File file = new File(mediaDir, path.substring("media/".length()));
				if (!file.isFile() || !file.getParentFile().equals(mediaDir)) {
					send(ex, 404, new byte[0]);
					return;
				}
				send(ex, 200, Files.readAllBytes(file.toPath()));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/Music4U/media/";
			JSONObject reply;
			synchronized (this) {
				calls.add(ex.getRequestURI().getRawQuery() + " | " + new String(body, StandardCharsets.UTF_8));
				if (path.equals("voice.php") && "upload_voice".equals(p.get("action")))
					reply = upload(p, body);
				else {
					p.putAll(params(new String(body, StandardCharsets.UTF_8)));
					reply = answer(path, p.getOrDefault("action", ""), p, base);
				}
			}
			send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static Map<String, String> params(String text) {
		Map<String, String> p = new HashMap<>();
		if (text == null || text.isEmpty())
			return p;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("type", "1");
	}

	private static JSONObject fail() throws JSONException {
		return new JSONObject().put("type", "0");
	}

	private JSONObject answer(String path, String action, Map<String, String> p, String base) throws JSONException {
		switch (path + "?" + action) {
		case "user.php?save_token":
			return login(p);
		case "user.php?search_info": {
			String content = p.getOrDefault("content", "").trim().toUpperCase();
			JSONArray foundSongs = new JSONArray(), foundVideos = new JSONArray();
			if (content.isEmpty())
				return fail();
			for (JSONObject s : songs.values())
				if (s.getString("name").toUpperCase().contains(content))
					foundSongs.put(song(s, base));
			for (JSONObject v : videos.values())
				if (v.getString("name").toUpperCase().contains(content))
					foundVideos.put(video(v, base));
			return ok().put("songs", foundSongs).put("videos", foundVideos);
		}
		case "user.php?request_song": {
			String name = p.getOrDefault("song_name", "").trim();
			if (name.isEmpty())
				return fail();
			requests.add(name + " (" + p.get("song_type") + ")");
			return ok();
		}
		case "user.php?save_name": {
			JSONObject user = users.get(num(p, "uID"));
			String name = p.getOrDefault("uName", "").trim();
			if (user == null || name.isEmpty())
				return fail();
			user.put("uName", name);
			return ok();
		}
		case "video.php?get_top_video": {
			JSONArray top = new JSONArray();
			for (JSONObject v : videos.values())
				if (v.optBoolean("top"))
					top.put(video(v, base));
			boolean outdated = !catalogue.getString("android_version").equals(p.get("version"));
			return ok().put("allow_android", catalogue.getInt("allow_android"))
					.put("update_android", outdated ? 1 : 0).put("video", top);
		}
		case "video.php?get_list_video": {
			JSONArray page = new JSONArray();
			for (JSONObject v : page(new ArrayList<>(videos.values()), p))
				page.put(video(v, base));
			return ok().put("video", page);
		}
		case "video.php?like_video":
		case "video.php?dislike_video":
			return like(videos.get(num(p, "vID")), p, "videos", action.startsWith("like"));
		case "video.php?add_view_video":
			return count(videos.get(num(p, "vID")), "num_view", 1);
		case "video.php?add_follow":
			return count(albums.get(num(p, "ID")), "num_follow", 1);
		case "video.php?get_video_beat": {
			JSONArray page = new JSONArray();
			for (JSONObject b : page(beats, p))
				page.put(new JSONObject().put("id", b.getInt("id")).put("beat_name", b.getString("name"))
						.put("beat_link", base + b.getString("file")).put("beat_photo", base + b.getString("thumb"))
						.put("beat_lyrics", b.optString("lyrics")));
			return ok().put("total", beats.size()).put("video_beat", page);
		}
		case "song.php?get_all_song": {
			JSONArray page = new JSONArray();
			for (JSONObject s : page(new ArrayList<>(songs.values()), p))
				page.put(song(s, base));
			return ok().put("total", songs.size()).put("songs", page);
		}
		case "song.php?get_album": {
			JSONArray all = new JSONArray();
			for (JSONObject a : albums.values())
				all.put(new JSONObject().put("subject_id", a.getInt("id")).put("subject_name", a.getString("name"))
						.put("subject_desc", a.getString("desc")).put("subject_thumb", base + a.getString("thumb"))
						.put("num_follow", a.getInt("num_follow")));
			return ok().put("albums", all);
		}
		case "song.php?get_song_for_album": {
			JSONArray found = new JSONArray();
			for (JSONObject s : songs.values())
				if (s.getInt("album") == num(p, "albumID"))
					found.put(song(s, base));
			return ok().put("songs", found);
		}
		case "song.php?like_song":
		case "song.php?dislike_song":
			return like(songs.get(num(p, "songID")), p, "songs", action.startsWith("like"));
		case "song.php?add_view_song":
			return count(songs.get(num(p, "songID")), "num_view", 1);
		case "comment_song.php?get_comment_song":
			return listComments("song" + num(p, "songID"));
		case "comment_song.php?add_comment_song":
			return addComment(songs.get(num(p, "songID")), "song", p);
		case "comment_song.php?like_comment_song":
		case "comment_video.php?like_comment":
			return likeComment(p);
		case "comment_video.php?get_comment":
			return listComments("video" + num(p, "vID"));
		case "comment_video.php?add_comment_video":
			return addComment(videos.get(num(p, "vID")), "video", p);
		default:
			return fail();
		}
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		String token = p.getOrDefault("token", "");
		Integer id = userOfToken.get(token);
		JSONObject user;
		if (id == null) {
			id = users.size() + 1;
			user = new JSONObject().put("uName", p.getOrDefault("uName", "")).put("num_open", 0)
					.put("songs", new JSONArray()).put("videos", new JSONArray());
			users.put(id, user);
			userOfToken.put(token, id);
		} else
			user = users.get(id);
		user.put("num_open", user.getInt("num_open") + 1);
		return ok().put("num_open", user.getInt("num_open")).put("uID", id).put("uName", user.getString("uName"))
				.put("list_song_like", join(user.getJSONArray("songs")))
				.put("list_video_like", join(user.getJSONArray("videos")));
	}

	private static String join(JSONArray ids) throws JSONException {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ids.length(); i++)
			text.append(i > 0 ? "," : "").append(ids.getInt(i));
		return text.toString();
	}

	/** A like or unlike of a song or video; the count never goes below 0 and each user likes once. */
	private JSONObject like(JSONObject item, Map<String, String> p, String kind, boolean isLike) throws JSONException {
		JSONObject user = users.get(num(p, "uID"));
		if (item == null || user == null)
			return fail();
		Set<Integer> liked = new LinkedHashSet<>();
		JSONArray ids = user.getJSONArray(kind);
		for (int i = 0; i < ids.length(); i++)
			liked.add(ids.getInt(i));
		boolean changed = isLike ? liked.add(item.getInt("id")) : liked.remove(item.getInt("id"));
		user.put(kind, new JSONArray(liked));
		if (changed)
			count(item, "num_like", isLike ? 1 : -1);
		return ok();
	}

	private JSONObject count(JSONObject item, String key, int step) throws JSONException {
		if (item == null)
			return fail();
		item.put(key, Math.max(0, item.optInt(key) + step));
		return ok().put(key, item.getInt(key));
	}

	private JSONObject listComments(String key) throws JSONException {
		JSONArray all = new JSONArray();
		for (JSONObject c : comments.getOrDefault(key, new ArrayList<>()))
			all.put(comment(c));
		return ok().put("comment", all);
	}

	private JSONObject addComment(JSONObject item, String kind, Map<String, String> p) throws JSONException {
		String content = p.getOrDefault("comment", "").trim();
		if (item == null || content.isEmpty())
			return fail();
		JSONObject c = new JSONObject().put("id", nextCommentID++).put("vID", item.getInt("id"))
				.put("uName", p.getOrDefault("uName", "")).put("content", content)
				.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		commentLikes.put(c.getInt("id"), new LinkedHashSet<>());
		comments.computeIfAbsent(kind + item.getInt("id"), k -> new ArrayList<>()).add(c);
		count(item, "num_comment", 1);
		return ok().put("comment", new JSONArray().put(comment(c)));
	}

	/** status 1 likes the comment for uID, 0 unlikes it. */
	private JSONObject likeComment(Map<String, String> p) throws JSONException {
		Set<Integer> likes = commentLikes.get(num(p, "cID"));
		if (likes == null || num(p, "uID") < 0)
			return fail();
		if (num(p, "status") == 1)
			likes.add(num(p, "uID"));
		else
			likes.remove(num(p, "uID"));
		return ok();
	}

	private JSONObject comment(JSONObject c) throws JSONException {
		StringBuilder listLike = new StringBuilder();
		for (int uID : commentLikes.get(c.getInt("id")))
			listLike.append(listLike.length() > 0 ? "," : "").append(uID);
		return new JSONObject(c.toString()).put("num_like", commentLikes.get(c.getInt("id")).size())
				.put("list_like", listLike.toString());
	}

	private JSONObject upload(Map<String, String> p, byte[] body) throws IOException, JSONException {
		String name = p.getOrDefault("voiceName", "").replaceAll("[^A-Za-z0-9_.-]", "_");
		if (name.isEmpty() || body.length == 0)
			return fail();
		Files.write(new File(uploadDir, name + "_" + num(p, "voiceID") + "_" + p.get("cCode") + ".mp4").toPath(), body);
		return ok();
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int count = num(p, "count"), from = Math.max(0, num(p, "page")) * count;
		if (count <= 0 || from >= all.size())
			return new ArrayList<>();
		return all.subList(from, Math.min(all.size(), from + count));
	}

	private JSONObject song(JSONObject s, String base) throws JSONException {
		return new JSONObject().put("id", s.getInt("id")).put("song_id", s.getInt("id")).put("subject_id", s.getInt("album"))
				.put("song_name", s.getString("name")).put("song_lyrics", s.getString("lyrics"))
				.put("song_link", base + s.getString("file")).put("num_like", s.optInt("num_like"))
				.put("num_comment", s.optInt("num_comment")).put("num_view", s.optInt("num_view"))
				.put("key_new", s.optInt("key_new")).put("country_code", s.getString("country_code"));
	}

	private JSONObject video(JSONObject v, String base) throws JSONException {
		return new JSONObject().put("id", v.getInt("id")).put("video_name", v.getString("name"))
				.put("video_link", base + v.getString("file")).put("video_thumb", base + v.getString("thumb"))
				.put("num_like", v.optInt("num_like")).put("num_comment", v.optInt("num_comment"))
				.put("num_view", v.optInt("num_view")).put("key_new", v.optInt("key_new"));
	}
}
