// Stand-in for the app's server, for the YouTube and Vimeo services it reads and for Google's user
// info service (none of them can be had here): a small in-memory HTTP server on the JDK's
// com.sun.net.httpserver, seeded from the classpath resource /stubserver/seed.json. It is not the
// real service; it answers in the shapes the app's model classes read (com.bralanix.model) and keeps
// users, tokens, favorites and plays in memory.
//   /v1/...                       the app's API (EndpointManager paths; q-it-token in the query)
//   /vimeo/v2/video/{id}/config   Vimeo player config (403 for a video marked vimeoForbidden)
//   /youtube/get_video_info       YouTube video info, form-encoded, with url_encoded_fmt_stream_map
//   /google/oauth2/v1/userinfo    Google user info (id, email) for a seeded Google account's access token
//   /media/{name}                 small generated images for thumbnails (*.png); streams are not served
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {

	private static final long DAY = 86400000L;
	private static final List<String> TOKEN_ROUTES = Arrays.asList("GET users/viewlist",
			"GET viewlists/*/videos/*", "GET favorites", "POST markfavorite/*", "POST insights",
			"GET recent", "GET search/videos", "GET parents", "POST logout");

	// Seed shapes (read with Gson from seed.json); Mark is a favorite or a play.
	static class Video { String id, title, source, videoLength, creatorId, questions; boolean vimeoForbidden; List<Integer> youtubeItags; }
	static class ViewList { String _id, title; List<String> videos; }
	static class Mark { String id, videoId, viewListId, playDuration; long secondsAgo, time; }
	static class User { String _id, name, email, password, facebookId, googleId, googleToken; List<String> viewlists; List<Mark> favorites, plays; }
	static class Seed { String terms; List<JsonObject> creators; List<Video> videos; List<ViewList> viewlists; List<String> newUserViewlists; List<User> users; }

	private final HttpServer server;
	private final ExecutorService executor;
	private final String root;
	private Seed seed;
	private final Map<String, Video> videos = new LinkedHashMap<String, Video>();
	private final Map<String, ViewList> viewLists = new LinkedHashMap<String, ViewList>();
	private final Map<String, JsonObject> creators = new HashMap<String, JsonObject>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private int nextId;

	private StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		root = "http://127.0.0.1:" + server.getAddress().getPort();
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		reset();
	}

	/** Starts a server on the port (0 = any free port), with state fresh from the seed. */
	public static StubServer start(int port) {
		try {
			StubServer s = new StubServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stub server could not start on port " + port, e);
		}
	}

	public int port() { return server.getAddress().getPort(); }
	public String baseUrl() { return root + "/v1/"; }
	public String vimeoHost() { return root + "/vimeo"; }
	public String youtubeEndpoint() { return root + "/youtube/get_video_info?&video_id="; }
	public String googleUserInfoUrl() { return root + "/google/oauth2/v1/userinfo"; }
	/** Media URLs the answers give: "{sourceId}.mp4" (Vimeo), "{sourceId}_{itag}.mp4" (YouTube), "{videoId}_s.png" / "_l.png" (thumbnails). */
	public String mediaUrl(String name) { return root + "/media/" + name; }

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Throws away all state (accounts, tokens, favorites, plays) and reloads the seed. */
	public synchronized void reset() {
		try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
			if (in == null) throw new IllegalStateException("resource /stubserver/seed.json not found");
			seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		videos.clear(); viewLists.clear(); creators.clear(); tokens.clear();
		nextId = 100;
		for (Video v : seed.videos) videos.put(v.id, v);
		for (ViewList l : seed.viewlists) viewLists.put(l._id, l);
		for (JsonObject c : seed.creators) creators.put(c.get("_id").getAsString(), c);
		long now = System.currentTimeMillis();
		for (User u : seed.users) {
			for (Mark m : u.favorites) { m.id = newId("f"); m.time = now - m.secondsAgo * 1000; }
			for (Mark m : u.plays) { m.id = newId("p"); m.time = now - m.secondsAgo * 1000; }
		}
	}

	/** Logs a user in without HTTP (for a test that starts logged in); null for an unknown email. */
	public synchronized String issueToken(String email) {
		User u = userByEmail(email);
		return u == null ? null : newToken(u);
	}

	/** A user's favorites, newest first, as "viewListId/videoId". */
	public synchronized List<String> favorites(String email) {
		List<String> out = new ArrayList<String>();
		for (Mark m : newestFirst(userByEmail(email).favorites)) out.add(m.viewListId + "/" + m.videoId);
		return out;
	}

	/** The Google id the user's account holds (the one its last Google log in sent). */
	public synchronized String googleId(String email) { return userByEmail(email).googleId; }

	/** A user's plays, newest first, as "viewListId/videoId/playDuration". */
	public synchronized List<String> plays(String email) {
		List<String> out = new ArrayList<String>();
		for (Mark m : newestFirst(userByEmail(email).plays)) out.add(m.viewListId + "/" + m.videoId + "/" + m.playDuration);
		return out;
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("base URL:         " + s.baseUrl());
		System.out.println("Vimeo host:       " + s.vimeoHost());
		System.out.println("YouTube endpoint: " + s.youtubeEndpoint());
		System.out.println("Google user info: " + s.googleUserInfoUrl());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		int code = 500;
		String type = "text/plain; charset=utf-8";
		byte[] body;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			Object[] answer;
			synchronized (this) {
				if (path.startsWith("/v1/")) answer = api(ex.getRequestMethod(), path.substring(4), p);
				else if (path.startsWith("/vimeo/")) answer = vimeo(path);
				else if (path.startsWith("/youtube/get_video_info")) answer = youtube(p.get("video_id"));
				else if (path.equals("/google/oauth2/v1/userinfo")) answer = googleUserInfo(ex.getRequestHeaders().getFirst("Authorization"));
				else if (path.startsWith("/media/") && path.endsWith(".png")) answer = image(path);
				else answer = new Object[] { 404, "not found" };
			}
			code = (Integer) answer[0];
			if (answer[1] instanceof JsonElement) type = "application/json; charset=utf-8";
			else if (path.startsWith("/youtube/")) type = "application/x-www-form-urlencoded; charset=utf-8";
			else if (answer[1] instanceof byte[]) type = "image/png";
			body = answer[1] instanceof byte[] ? (byte[]) answer[1] : answer[1].toString().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			body = ("stub server error: " + e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** Query parameters, then form body parameters (x-www-form-urlencoded or no type, UTF-8 unless the type names a charset). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), "UTF-8", p);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String lower = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
		if (ct == null || lower.startsWith("application/x-www-form-urlencoded")) {
			String cs = lower.contains("charset=") ? ct.substring(lower.indexOf("charset=") + 8).trim() : "UTF-8";
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
			parseForm(buf.toString("ISO-8859-1"), cs, p);
		}
		return p;
	}

	private static void parseForm(String s, String charset, Map<String, String> into) throws UnsupportedEncodingException {
		if (s == null) return;
		for (String field : s.split("&")) {
			if (field.isEmpty()) continue;
			int eq = field.indexOf('=');
			String k = eq < 0 ? field : field.substring(0, eq), v = eq < 0 ? "" : field.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
			} catch (IllegalArgumentException e) {
				into.put(k, v); // a raw '%' the app did not encode
			}
		}
	}

	// ---- the app's API ----

	private Object[] api(String method, String path, Map<String, String> p) {
		String route = method + " " + path.replaceAll("^viewlists/[^/]+/videos/[^/]+$", "viewlists/*/videos/*")
				.replaceAll("^markfavorite/[^/]+$", "markfavorite/*");
		switch (route) {
		case "POST users/login": return login(p);
		case "POST users": return signUp(p);
		case "POST users/forgot": return userByEmail(p.get("email")) != null ? ok(null)
				: fail(200, "1004", "No account was found for this email address.");
		case "POST users/login/facebook": return socialLogin(p, "facebookId");
		case "POST users/login/google": return socialLogin(p, "googleId");
		case "GET terms": return ok(new JsonPrimitive(seed.terms));
		}
		if (!TOKEN_ROUTES.contains(route)) return new Object[] { 404, "not found" };
		User u = tokens.get(p.get("q-it-token"));
		if (u == null) return fail(200, "5000", "Session expired. Please log in again.");
		String[] parts = path.split("/");
		switch (route) {
		case "GET users/viewlist": return sandbox(u, p);
		case "GET viewlists/*/videos/*": return details(u, parts[1], parts[3]);
		case "GET favorites": return favoriteList(u, p);
		case "POST markfavorite/*": return markFavorite(u, parts[1], p.get("mark"), p.get("viewlistId"));
		case "POST insights": return insight(u, p);
		case "GET recent": return ok(page(recent(u), p));
		case "GET search/videos": return search(u, p);
		case "GET parents": return parents(u, p);
		default: // POST logout
			tokens.remove(p.get("q-it-token"));
			return ok(new JsonPrimitive("Logged out."));
		}
	}

	private Object[] login(Map<String, String> p) {
		if (blank(p.get("email")) || blank(p.get("password"))) return fail(200, "1000", "Email and password are required.");
		User u = userByEmail(p.get("email"));
		if (u == null || !p.get("password").equals(u.password)) return fail(200, "1001", "Invalid email or password.");
		return ok(userJson(u, newToken(u)));
	}

	private Object[] signUp(Map<String, String> p) {
		for (String k : new String[] { "name", "email", "password", "confirmPassword" })
			if (blank(p.get(k))) return fail(500, "1000", "Name, email, password and confirmation are required.");
		if (!p.get("password").equals(p.get("confirmPassword"))) return fail(500, "1003", "Passwords do not match.");
		if (userByEmail(p.get("email")) != null) return fail(500, "1002", "An account with this email already exists.");
		User u = newUser(p.get("name"), p.get("email"));
		u.password = p.get("password");
		return ok(userJson(u, null));
	}

	/**
	 * Facebook or Google: the account with that id, else the one with that email, else a new one. A blank
	 * id (the app sends none when Google's user info does not know its token) goes by the email alone.
	 */
	private Object[] socialLogin(Map<String, String> p, String idKey) {
		String id = p.get(idKey), email = p.get("email");
		if (blank(p.get("accessToken"))) return fail(200, "1000", "The sign-in service gave no account.");
		User u = null;
		if (!blank(id)) for (User x : seed.users) if (id.equals("facebookId".equals(idKey) ? x.facebookId : x.googleId)) u = x;
		if (u == null) u = userByEmail(email);
		if (u == null && blank(email)) return fail(200, "1000", "An email address is required.");
		if (u == null) u = newUser(blank(p.get("name")) ? email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')) : p.get("name"), email);
		if ("facebookId".equals(idKey)) u.facebookId = id; else u.googleId = id;
		return ok(userJson(u, newToken(u)));
	}

	private Object[] sandbox(User u, Map<String, String> p) {
		List<JsonElement> lists = new ArrayList<JsonElement>();
		for (String id : u.viewlists) {
			ViewList l = viewLists.get(id);
			JsonArray vs = new JsonArray();
			for (String v : l.videos) vs.add(videoJson(u, videos.get(v), id));
			lists.add(obj("_id", id, "title", l.title, "videosCount", String.valueOf(l.videos.size()), "isPublished", "true", "videos", vs));
		}
		return ok(page(lists, p));
	}

	private Object[] details(User u, String listId, String videoId) {
		if (!u.viewlists.contains(listId)) return fail(200, "2000", "This view list is no longer available.");
		ViewList l = viewLists.get(listId);
		if (!l.videos.contains(videoId)) return fail(200, "2001", "This video is no longer in the view list.");
		JsonArray related = new JsonArray();
		for (String v : l.videos) if (!v.equals(videoId)) related.add(videoJson(u, videos.get(v), listId));
		return ok(obj("currentVideo", videoJson(u, videos.get(videoId), listId), "relatedVideos", related));
	}

	private Object[] favoriteList(User u, Map<String, String> p) {
		List<JsonElement> out = new ArrayList<JsonElement>();
		for (Mark f : newestFirst(u.favorites)) {
			JsonObject o = videoJson(u, videos.get(f.videoId), f.viewListId);
			o.addProperty("userId", u._id);
			o.addProperty("created", String.valueOf(f.time));
			out.add(o);
		}
		return ok(page(out, p));
	}

	private Object[] markFavorite(User u, String videoId, String mark, String listId) {
		if (!"yes".equals(mark) && !"no".equals(mark)) return fail(200, "1000", "mark must be yes or no.");
		if (listId == null || !u.viewlists.contains(listId)) return fail(200, "2000", "This view list is no longer available.");
		if (!viewLists.get(listId).videos.contains(videoId)) return fail(200, "2001", "This video is no longer in the view list.");
		Mark f = find(u.favorites, videoId, listId);
		if ("yes".equals(mark) && f == null) u.favorites.add(f = mark(newId("f"), videoId, listId, null));
		if ("no".equals(mark) && f != null) u.favorites.remove(f);
		return ok(obj("_id", f == null ? null : f.id, "userId", u._id, "videoId", videoId, "viewlistId", listId,
				"created", f == null ? null : String.valueOf(f.time)));
	}

	private Object[] insight(User u, Map<String, String> p) {
		String videoId = p.get("videoId"), listId = p.get("viewListId"), duration = p.get("playDuration");
		if (!videos.containsKey(videoId)) return fail(200, "2001", "Unknown video: " + videoId);
		if (!viewLists.containsKey(listId)) return fail(200, "2000", "Unknown view list: " + listId);
		try {
			if (Double.parseDouble(duration) < 0) throw new NumberFormatException();
		} catch (RuntimeException e) {
			return fail(200, "1000", "playDuration must be a number of seconds.");
		}
		u.plays.add(mark(newId("p"), videoId, listId, duration));
		return ok(new JsonPrimitive("Play recorded."));
	}

	/** The user's plays, newest first, one row per video and view list (its latest play). */
	private List<JsonElement> recent(User u) {
		List<JsonElement> out = new ArrayList<JsonElement>();
		Set<String> seen = new LinkedHashSet<String>();
		for (Mark m : newestFirst(u.plays)) {
			if (!seen.add(m.viewListId + "/" + m.videoId)) continue;
			JsonObject o = videoJson(u, videos.get(m.videoId), m.viewListId);
			o.addProperty("_id", m.id);
			o.addProperty("userId", u._id);
			o.addProperty("playedDate", String.valueOf(m.time));
			o.addProperty("playDuration", m.playDuration);
			out.add(o);
		}
		return out;
	}

	/** Videos in the user's view lists whose title holds q, case-insensitive. */
	private Object[] search(User u, Map<String, String> p) {
		String q = p.containsKey("q") ? p.get("q").trim().toLowerCase(Locale.ROOT) : "";
		List<JsonElement> hits = new ArrayList<JsonElement>();
		Set<String> seen = new LinkedHashSet<String>();
		for (String l : u.viewlists)
			for (String v : viewLists.get(l).videos)
				if (seen.add(v) && videos.get(v).title.toLowerCase(Locale.ROOT).contains(q)) hits.add(videoJson(u, videos.get(v), null));
		return ok(page(hits, p));
	}

	/** Today's play time in seconds ("today" from timeStamp ms and timeZone offset seconds), videos and view lists played, recent rows. */
	private Object[] parents(User u, Map<String, String> p) {
		long now = System.currentTimeMillis();
		long ts = number(p.get("timeStamp"), now);
		long tz = number(p.get("timeZone"), TimeZone.getDefault().getOffset(ts) / 1000) * 1000;
		double today = 0;
		Set<String> vids = new LinkedHashSet<String>(), lists = new LinkedHashSet<String>();
		for (Mark m : u.plays) {
			if (Math.floorDiv(m.time + tz, DAY) == Math.floorDiv(ts + tz, DAY)) today += Double.parseDouble(m.playDuration);
			vids.add(m.videoId);
			lists.add(m.viewListId);
		}
		String time = today == Math.floor(today) ? String.valueOf((long) today) : String.valueOf(today);
		return ok(obj("videoTimeToday", time, "videosCount", String.valueOf(vids.size()),
				"viewlistsCount", String.valueOf(lists.size()), "recently", String.valueOf(recent(u).size())));
	}

	// ---- Vimeo, YouTube, images ----

	private Object[] vimeo(String path) {
		Matcher m = Pattern.compile("/video/([^/]+)/config$").matcher(path);
		Video v = m.find() ? bySource("vimeo.com", m.group(1)) : null;
		if (v == null) return new Object[] { 404, obj("message", "Video not found.") };
		if (v.vimeoForbidden) return new Object[] { 403, obj("message", "Sorry, because of its privacy settings, this video cannot be played here.") };
		String id = sourceId(v);
		// Here sd and mobile point to the same file with fixed heights of 360 and 270, whereas
		// Vimeo's real config gives each quality its own file, with a width as well as a height.
		JsonObject h264 = obj("sd", obj("url", mediaUrl(id + ".mp4"), "height", 360), "mobile", obj("url", mediaUrl(id + ".mp4"), "height", 270));
		return new Object[] { 200, obj("request", obj("files", obj("h264", h264)), "video", obj("id", id, "title", v.title, "duration", v.videoLength)) };
	}

	private Object[] youtube(String sourceId) {
		Video v = bySource("youtube.com", sourceId);
		if (v == null) return new Object[] { 200, "status=fail&errorcode=100&reason=" + enc("This video does not exist.") };
		if (v.youtubeItags == null || v.youtubeItags.isEmpty())
			return new Object[] { 200, "status=fail&errorcode=150&reason=" + enc("This video is not available on mobile.") };
		StringBuilder streams = new StringBuilder();
		for (int itag : v.youtubeItags) {
			if (streams.length() > 0) streams.append(',');
			// Any itag other than 36, 18 and 22 is labelled hd1080 and video/mp4 here, whereas the
			// real service gives each format its own quality and type.
			String quality = itag == 36 ? "small" : itag == 18 ? "medium" : itag == 22 ? "hd720" : "hd1080";
			// Each entry here has only itag, quality, type and url; the real service's entries
			// carry more fields, such as fallback_host.
			streams.append("itag=").append(itag).append("&quality=").append(quality)
					.append("&type=").append(enc(itag == 36 ? "video/3gpp" : "video/mp4"))
					.append("&url=").append(enc(mediaUrl(sourceId + "_" + itag + ".mp4")));
		}
		return new Object[] { 200, "status=ok&video_id=" + sourceId + "&title=" + enc(v.title) + "&length_seconds=" + v.videoLength
				+ "&url_encoded_fmt_stream_map=" + enc(streams.toString()) };
	}

	/** Google's user info for "Bearer T", T the access token of a seeded Google account; 401 for any other. */
	private Object[] googleUserInfo(String authorization) {
		// Only the Authorization header is read here, while Google also takes the token as an
		// access_token query parameter; the answer holds just id and email, where Google's also
		// has verified_email and, with the profile scope, fields such as name and picture.
		for (User u : seed.users)
			if (u.googleToken != null && ("Bearer " + u.googleToken).equals(authorization)) return new Object[] { 200, obj("id", u.googleId, "email", u.email) };
		// Google's real error body also has an errors array beside code and message.
		return new Object[] { 401, obj("error", obj("code", 401, "message", "Invalid Credentials")) };
	}

	private Object[] image(String path) {
		BufferedImage img = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
		for (int x = 0; x < 16; x++) for (int y = 0; y < 9; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Object[] { 200, out.toByteArray() };
	}

	// ---- helpers ----

	/** A video as the models read it; listId (or the user's first view list holding it) comes first in viewlists. */
	private JsonObject videoJson(User u, Video v, String listId) {
		List<String> ids = new ArrayList<String>();
		if (listId != null) ids.add(listId);
		for (String l : u.viewlists) if (!ids.contains(l) && viewLists.get(l).videos.contains(v.id)) ids.add(l);
		JsonArray lists = new JsonArray();
		for (String l : ids) lists.add(obj("_id", l, "title", viewLists.get(l).title));
		String first = ids.isEmpty() ? null : ids.get(0);
		JsonArray thumbs = new JsonArray();
		thumbs.add(obj("mainImg", mediaUrl(v.id + "_s.png"), "image", mediaUrl(v.id + "_l.png")));
		JsonArray creator = new JsonArray();
		creator.add(creators.get(v.creatorId));
		return obj("_id", v.id, "videoId", v.id, "viewListId", first, "title", v.title, "source", v.source,
				"sourceId", sourceId(v), "videoLength", v.videoLength, "questions", v.questions,
				"isFavorite", String.valueOf(first != null && find(u.favorites, v.id, first) != null),
				"viewlists", lists, "thumbnail", thumbs, "creatorInfo", creator);
	}

	private static JsonObject userJson(User u, String token) {
		return obj("_id", u._id, "name", u.name, "email", u.email, "token", token, "createdViewlists", new JsonArray());
	}

	private static Object[] ok(JsonElement data) {
		return new Object[] { 200, obj("status", "true", "error", obj("code", "", "message", ""), "data", data) };
	}

	private static Object[] fail(int code, String errorCode, String message) {
		return new Object[] { code, obj("status", "false", "error", obj("code", errorCode, "message", message)) };
	}

	/** Builds a JSON object from key, value pairs; null values are left out. */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
			else if (v != null) o.addProperty((String) kv[i], v.toString());
		}
		return o;
	}

	private static JsonArray page(List<JsonElement> all, Map<String, String> p) {
		int skip = (int) Math.max(0, number(p.get("skip"), 0));
		int limit = (int) number(p.get("limit"), 10);
		JsonArray out = new JsonArray();
		for (int i = skip; i < all.size() && (limit <= 0 || i < skip + limit); i++) out.add(all.get(i));
		return out;
	}

	private User newUser(String name, String email) {
		User u = new User();
		u._id = newId("u");
		u.name = name;
		u.email = email;
		u.viewlists = new ArrayList<String>(seed.newUserViewlists);
		u.favorites = new ArrayList<Mark>();
		u.plays = new ArrayList<Mark>();
		seed.users.add(u);
		return u;
	}

	private static Mark mark(String id, String videoId, String listId, String playDuration) {
		Mark m = new Mark();
		m.id = id; m.videoId = videoId; m.viewListId = listId; m.playDuration = playDuration;
		m.time = System.currentTimeMillis();
		return m;
	}

	private static Mark find(List<Mark> marks, String videoId, String listId) {
		for (Mark m : marks) if (m.videoId.equals(videoId) && m.viewListId.equals(listId)) return m;
		return null;
	}

	private static List<Mark> newestFirst(List<Mark> marks) {
		List<Mark> out = new ArrayList<Mark>(marks);
		out.sort(Comparator.comparingLong((Mark m) -> m.time).reversed());
		return out;
	}

	private User userByEmail(String email) {
		for (User u : seed.users) if (email != null && email.trim().equalsIgnoreCase(u.email)) return u;
		return null;
	}

	private Video bySource(String host, String sourceId) {
		for (Video v : videos.values()) if (v.source.contains(host) && sourceId(v).equals(sourceId)) return v;
		return null;
	}

	/** The id at the source: the last path part of a Vimeo link, the v= value of a YouTube link. */
	private static String sourceId(Video v) {
		if (v.source.contains("vimeo.com")) return v.source.substring(v.source.lastIndexOf('/') + 1);
		String s = v.source.substring(v.source.indexOf("v=") + 2);
		return s.contains("&") ? s.substring(0, s.indexOf('&')) : s;
	}

	private String newToken(User u) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, u);
		return t;
	}

	private String newId(String prefix) { return prefix + (nextId++); }

	private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

	private static long number(String s, long fallback) {
		try {
			return s == null ? fallback : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
