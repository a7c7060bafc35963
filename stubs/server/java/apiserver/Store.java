package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in API server (not part of the app): the in-memory state (devices, users, channels,
 * shows, episodes, comments, playlists, files), loaded from the seed folder, and the JSON records
 * the client parses.
 */
public class Store {

	public static class Device {
		public String id;
		/** Push settings (updatedevice_push_notifications), which GET updatedevice gives back. */
		public final Map<String, String> push = new TreeMap<String, String>();
	}

	public static class User {
		public int id;
		public String name, password, email, pic;
		/** The network and tokens a Facebook or Twitter account signs in with. */
		public String social;
		public final Set<Integer> shows = new LinkedHashSet<Integer>();
		public final Set<Integer> channels = new LinkedHashSet<Integer>();
	}

	/** A record the client gets in collections keyed by id. */
	public static class Item {
		public int id;
	}

	/** What shows and channels have alike. */
	public static class Listing extends Item {
		public int userId;
		public String name, description, logo;
	}

	public static class Channel extends Listing {
	}

	public static class Show extends Listing {
		public int categoryId, channelId;
	}

	public static class Episode extends Item {
		public int playCount, showId, channelId, userId;
		public String title, description, file, date, keywords;
		public double duration;
		public boolean featured;
		public final Set<Integer> likedBy = new LinkedHashSet<Integer>();
	}

	public static class Comment extends Item {
		public int episodeId, userId;
		public String text, file, date;
		public double duration;
		public final Set<Integer> likedBy = new LinkedHashSet<Integer>();
	}

	public static class Playlist {
		public int id, userId;
		public String name;
		public final List<Integer> items = new ArrayList<Integer>();
	}

	public final Map<String, Device> devices = new HashMap<String, Device>();
	public final Map<String, Integer> tokens = new HashMap<String, Integer>();
	public final Map<Integer, User> users = new TreeMap<Integer, User>();
	public final Map<Integer, Channel> channels = new TreeMap<Integer, Channel>();
	public final Map<Integer, Show> shows = new TreeMap<Integer, Show>();
	public final Map<Integer, Episode> episodes = new TreeMap<Integer, Episode>();
	public final Map<Integer, Comment> comments = new TreeMap<Integer, Comment>();
	public final Map<Integer, Playlist> playlists = new TreeMap<Integer, Playlist>();
	public final Map<Integer, String> categories = new TreeMap<Integer, String>();
	/** Served files by name: seed logos and audio, then uploads. Read without the store lock. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public JSONArray localNotifications = new JSONArray();
	/** Show that recorded episodes go to. */
	public int uploadShowId;
	public String baseUrl;

	/** Loads seed.json and every other file of the folder. */
	public Store(File seedDir, String baseUrl) throws IOException {
		this.baseUrl = baseUrl;
		File[] list = seedDir.listFiles();
		if (list == null)
			throw new IOException("seed folder not found: " + seedDir.getAbsolutePath());
		for (File f : list) {
			if (f.isFile() && !f.getName().equals("seed.json"))
				files.put(f.getName(), read(f));
		}
		try {
			load(new JSONObject(new String(read(new File(seedDir, "seed.json")), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("bad seed.json: " + e.getMessage(), e);
		}
	}

	private void load(JSONObject seed) throws JSONException {
		uploadShowId = seed.optInt("upload_show_id");
		localNotifications = seed.optJSONArray("local_push_notifications");
		if (localNotifications == null)
			localNotifications = new JSONArray();
		JSONObject cats = seed.optJSONObject("categories");
		if (cats != null) {
			for (Iterator<String> it = cats.keys(); it.hasNext(); ) {
				String key = it.next();
				categories.put(Integer.valueOf(key), cats.getString(key));
			}
		}
		forEach(seed.getJSONArray("users"), o -> {
			User u = new User();
			u.id = o.getInt("id");
			u.name = o.getString("name");
			u.password = o.getString("password");
			u.email = o.optString("email");
			u.pic = o.optString("pic", "user.png");
			addInts(u.shows, o.optJSONArray("follows_shows"));
			addInts(u.channels, o.optJSONArray("follows_channels"));
			users.put(u.id, u);
		});
		forEach(seed.getJSONArray("channels"), o -> {
			Channel c = readListing(new Channel(), o);
			channels.put(c.id, c);
		});
		forEach(seed.getJSONArray("shows"), o -> {
			Show s = readListing(new Show(), o);
			s.channelId = o.optInt("channel_id");
			s.categoryId = o.optInt("category_id");
			shows.put(s.id, s);
		});
		forEach(seed.getJSONArray("episodes"), o -> {
			Episode e = new Episode();
			e.id = o.getInt("id");
			e.title = o.getString("title");
			e.description = o.getString("description");
			e.file = o.getString("file");
			e.date = o.getString("date");
			e.playCount = o.optInt("play_count");
			e.showId = o.optInt("show_id");
			e.channelId = o.optInt("channel_id");
			e.userId = o.optInt("user_id");
			e.featured = o.optBoolean("featured");
			e.keywords = o.optString("keywords");
			e.duration = wavSeconds(files.get(e.file));
			addInts(e.likedBy, o.optJSONArray("liked_by"));
			episodes.put(e.id, e);
		});
		forEach(seed.getJSONArray("comments"), o -> {
			Comment c = new Comment();
			c.id = o.getInt("id");
			c.episodeId = o.getInt("episode_id");
			c.userId = o.getInt("user_id");
			c.text = o.optString("comment");
			c.file = o.optString("file");
			c.date = o.getString("date");
			c.duration = c.file.isEmpty() ? 0 : wavSeconds(files.get(c.file));
			addInts(c.likedBy, o.optJSONArray("liked_by"));
			comments.put(c.id, c);
		});
		forEach(seed.getJSONArray("playlists"), o -> {
			Playlist p = new Playlist();
			p.id = o.getInt("id");
			p.userId = o.getInt("user_id");
			p.name = o.getString("name");
			addInts(p.items, o.optJSONArray("items"));
			playlists.put(p.id, p);
		});
	}

	private interface RecordReader {
		void read(JSONObject record) throws JSONException;
	}

	private static void forEach(JSONArray records, RecordReader reader) throws JSONException {
		for (int i = 0; i < records.length(); i++)
			reader.read(records.getJSONObject(i));
	}

	private static <T extends Listing> T readListing(T l, JSONObject o) throws JSONException {
		l.id = o.getInt("id");
		l.name = o.getString("name");
		l.description = o.getString("description");
		l.logo = o.getString("logo");
		l.userId = o.optInt("user_id");
		return l;
	}

	private static void addInts(Collection<Integer> into, JSONArray a) throws JSONException {
		if (a != null) {
			for (int i = 0; i < a.length(); i++)
				into.add(a.getInt(i));
		}
	}

	static byte[] read(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** Length in seconds of a PCM WAV file (data size / byte rate), or 0 for anything else. */
	static double wavSeconds(byte[] d) {
		if (d == null || d.length < 12 || !new String(d, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF"))
			return 0;
		int byteRate = 0;
		int pos = 12;
		while (pos + 8 <= d.length) {
			String id = new String(d, pos, 4, StandardCharsets.ISO_8859_1);
			int size = le(d, pos + 4);
			if (id.equals("fmt ") && pos + 16 <= d.length)
				byteRate = le(d, pos + 16);
			if (id.equals("data"))
				return byteRate > 0 ? Math.round(1000.0 * size / byteRate) / 1000.0 : 0;
			pos += 8 + size + (size & 1);
		}
		return 0;
	}

	private static int le(byte[] d, int at) {
		return (d[at] & 0xff) | (d[at + 1] & 0xff) << 8 | (d[at + 2] & 0xff) << 16 | (d[at + 3] & 0xff) << 24;
	}

	// ids and times

	/** Highest id handed out per collection, so ids of deleted records are not given again. */
	private final Map<Object, Integer> _lastIds = new IdentityHashMap<Object, Integer>();

	/** A new id for the collection: one past the highest it ever held. */
	public int newId(Map<Integer, ?> map) {
		Integer last = _lastIds.get(map);
		if (last == null)
			last = map.isEmpty() ? 0 : ((TreeMap<Integer, ?>) map).lastKey();
		_lastIds.put(map, last + 1);
		return last + 1;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Absolute URL of a served file. */
	public String url(String fileName) {
		return baseUrl + "/files/" + fileName;
	}

	// JSON records (shapes as the client's parsers read them)

	public JSONObject episodeJson(Episode e, User viewer) throws JSONException {
		Show show = shows.get(e.showId);
		Channel channel = channels.get(e.channelId);
		String logo = show != null ? show.logo : channel != null ? channel.logo : "user.png";
		JSONObject o = new JSONObject();
		o.put("id", e.id);
		o.put("title", e.title);
		o.put("description", e.description);
		o.put("logo", url(logo));
		o.put("file_path", url(e.file));
		o.put("date", e.date);
		o.put("play_count", e.playCount);
		o.put("likes_count", e.likedBy.size());
		o.put("comments_count", comments.values().stream().filter(c -> c.episodeId == e.id).count());
		o.put("duration", e.duration);
		o.put("liked", viewer != null && e.likedBy.contains(viewer.id) ? 1 : 0);
		o.put("show_id", show != null ? show.id : 0);
		o.put("show_name", show != null ? show.name : "");
		o.put("channel_id", channel != null ? channel.id : 0);
		o.put("channel_name", channel != null ? channel.name : "");
		o.put("user_id", e.userId);
		return o;
	}

	public JSONObject showJson(Show s, User viewer) throws JSONException {
		Channel channel = channels.get(s.channelId);
		String category = categories.get(s.categoryId);
		JSONObject o = listingJson(s, viewer, u -> u.shows);
		o.put("category_id", category != null ? s.categoryId : 0);
		o.put("category_name", category != null ? category : "");
		o.put("channel_id", channel != null ? channel.id : 0);
		o.put("channel_name", channel != null ? channel.name : "");
		o.put("episodes_count", episodes.values().stream().filter(e -> e.showId == s.id).count());
		return o;
	}

	public JSONObject channelJson(Channel c, User viewer) throws JSONException {
		JSONObject o = listingJson(c, viewer, u -> u.channels);
		o.put("shows_count", shows.values().stream().filter(s -> s.channelId == c.id).count());
		return o;
	}

	/** The fields of a show or channel; follows gives the ids of that kind a user follows. */
	private JSONObject listingJson(Listing l, User viewer, Function<User, Set<Integer>> follows) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", l.id);
		o.put("name", l.name);
		o.put("description", l.description);
		o.put("logo", url(l.logo));
		putUser(o, l.userId);
		o.put("followers_count", users.values().stream().filter(u -> follows.apply(u).contains(l.id)).count());
		o.put("followed", viewer != null && follows.apply(viewer).contains(l.id) ? 1 : 0);
		return o;
	}

	public JSONObject commentJson(Comment c, User viewer) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("comment", c.text);
		putUser(o, c.userId);
		if (!c.file.isEmpty())
			o.put("duration", c.duration);
		o.put("file_path", c.file.isEmpty() ? "" : url(c.file));
		o.put("date", c.date);
		o.put("liked", viewer != null && c.likedBy.contains(viewer.id) ? 1 : 0);
		o.put("likes_count", c.likedBy.size());
		return o;
	}

	/** user_id, and user_name/user_pic when the owner is a known user. */
	private void putUser(JSONObject o, int userId) throws JSONException {
		User u = users.get(userId);
		o.put("user_id", u != null ? u.id : 0);
		if (u != null) {
			o.put("user_name", u.name);
			o.put("user_pic", url(u.pic));
		}
	}
}
