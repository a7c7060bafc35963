package apiserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import apiserver.Store.Channel;
import apiserver.Store.Comment;
import apiserver.Store.Device;
import apiserver.Store.Episode;
import apiserver.Store.Item;
import apiserver.Store.Playlist;
import apiserver.Store.Show;
import apiserver.Store.User;

/**
 * Stand-in API server (not part of the app): the endpoints the client calls, answered from the
 * Store. Every answer is the {"result","message"} envelope; callers hold the store's lock.
 */
public class Api {

	/** Page size of feeds, comments and search: fixed in the client. */
	static final int PAGE = 10;

	/** A failure answered as {"result":"error","message":text}. */
	static class ApiError extends Exception {
		ApiError(String text) {
			super(text);
		}
	}

	private final Store _store;
	private final SecureRandom _random = new SecureRandom();

	public Api(Store store) {
		_store = store;
	}

	static JSONObject success(Object message) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("result", "success");
		o.put("message", message);
		return o;
	}

	static JSONObject error(String text) {
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("result", "error");
		o.put("message", text);
		return new JSONObject(o);
	}

	// devices

	/** POST /YOUR_APPLICATION_ID/registerdevice: a new device id. */
	public JSONObject registerDevice(Form form) throws JSONException {
		Device d = new Device();
		d.id = "d" + randomHex(8);
		if (form.get("device_token") != null)
			d.push.put("device_token", form.get("device_token"));
		_store.devices.put(d.id, d);
		return deviceMessage(d);
	}

	private JSONObject deviceMessage(Device d) throws JSONException {
		JSONObject m = new JSONObject();
		m.put("deviceid", d.id);
		m.put("local_push_notifications", _store.localNotifications);
		return success(m);
	}

	/**
	 * /API_KEY_PLACEHOLDER_{deviceId}/{keyword}/...: seg[0] is the device id, seg[1] the keyword,
	 * and the last segment the token wherever the path has one.
	 */
	public JSONObject call(String method, List<String> seg, Form form) throws JSONException {
		try {
			Device device = _store.devices.get(seg.get(0));
			if (device == null)
				throw new ApiError("invalid device id");
			if (seg.size() < 2)
				throw new ApiError("unknown request");
			return dispatch(method, device, seg.get(1), seg.subList(2, seg.size()), form);
		} catch (ApiError e) {
			return error(e.getMessage());
		}
	}

	private JSONObject dispatch(String method, Device device, String keyword, List<String> p, Form form) throws JSONException, ApiError {
		String token = p.isEmpty() ? "0" : p.get(p.size() - 1);
		switch (keyword) {
		case "updatedevice":
			if (method.equals("GET")) {
				viewer(token);
				return success(new JSONObject(device.push));
			}
			return deviceMessage(device);
		case "updatedevice_push_notifications":
			for (String key : new String[] {"device_token", "global_push_notification", "myfeed_push_notification",
					"daily_push_notification", "playlist_push_notification", "comment_push_notification"}) {
				if (form.get(key) != null)
					device.push.put(key, form.get(key));
			}
			return success("notification settings saved");
		case "login": return login(form);
		case "signup": return signUp(form);
		case "fblogin": {
			String code = trim(form.get("code"));
			if (code.isEmpty())
				throw new ApiError("invalid facebook access token");
			return socialLogin("facebook", code);
		}
		case "twitterlogin": {
			String oauthToken = trim(form.get("oauth_token"));
			String secret = trim(form.get("oauth_token_secret"));
			if (oauthToken.isEmpty() || secret.isEmpty())
				throw new ApiError("invalid twitter tokens");
			return socialLogin("twitter", oauthToken + " " + secret);
		}
		case "logout":
			_store.tokens.remove(token);
			return success("logged out");
		case "restore": return restore(form);
		case "updateprofile": return updateProfile(p, form, signedIn(token));
		case "profile": return profile(signedIn(token));
		case "globalfeed":
		case "myfeed":
		case "chshow":
		case "channel":
			return feed(keyword, p, viewer(token));
		case "episode": {
			User viewer = viewer(token);
			Episode e = episode(p, 0);
			return success(new JSONObject().put(String.valueOf(e.id), _store.episodeJson(e, viewer)));
		}
		case "comments": return comments(p, viewer(token));
		case "search": return search(p, form, viewer(token));
		case "likeepisode":
		case "unlikeepisode":
		case "likecomment":
		case "unlikecomment":
		case "followshow":
		case "unfollowshow":
		case "followchannel":
		case "unfollowchannel":
			return mark(keyword, p, signedIn(token));
		case "deleteepisode": return deleteEpisode(form, signedIn(token));
		case "deletecomment": return deleteComment(form, signedIn(token));
		case "episodeplay":
		case "episodepaused":
		case "episodeplaying":
		case "episodeplayed":
		case "commentplayed":
			viewer(token);
			if (keyword.equals("commentplayed")) {
				comment(number(p, 0));
			} else {
				Episode e = episode(p, 0);
				if (keyword.equals("episodeplay"))
					e.playCount++;
			}
			return success("ok");
		case "loadplaylists": return loadPlaylists(signedIn(token));
		case "loadplaylist": return loadPlaylist(number(p, 0), viewer(token));
		case "saveplaylist": return savePlaylist(form, signedIn(token));
		case "saveplaylistas": return savePlaylistAs(form, signedIn(token));
		case "deleteplaylist": {
			User user = signedIn(token);
			Playlist pl = ownPlaylist(form.get("id"), user);
			_store.playlists.remove(pl.id);
			return success("playlist deleted");
		}
		case "download": {
			viewer(token);
			Episode e = episode(p, 0);
			JSONObject m = new JSONObject();
			m.put("file_path", _store.url(e.file));
			return success(m);
		}
		case "postepisode": return postEpisode(form, signedIn(token));
		case "postcomment": return postComment(form, signedIn(token));
		default:
			throw new ApiError("unknown request");
		}
	}

	// users and tokens

	/** The token's user, null for "0"; an unknown token is an error the client signs out on. */
	private User viewer(String token) throws ApiError {
		if (token == null || token.equals("0") || token.isEmpty())
			return null;
		Integer id = _store.tokens.get(token);
		User u = id == null ? null : _store.users.get(id);
		if (u == null)
			throw new ApiError("invalid access token");
		return u;
	}

	private User signedIn(String token) throws ApiError {
		User u = viewer(token);
		if (u == null)
			throw new ApiError("login required");
		return u;
	}

	/** A new access token for the user, with the user info login returns. */
	private JSONObject session(User u) throws JSONException {
		String token = randomHex(16);
		_store.tokens.put(token, u.id);
		JSONObject m = new JSONObject();
		m.put("access_token", token);
		m.put("userid", u.id);
		m.put("username", u.name);
		m.put("picture", _store.url(u.pic));
		m.put("email", u.email);
		return success(m);
	}

	private JSONObject login(Form form) throws JSONException, ApiError {
		User u = userByName(form.get("username"));
		if (u == null || !u.password.equals(form.get("password")))
			throw new ApiError("Invalid username or password");
		return session(u);
	}

	private JSONObject signUp(Form form) throws JSONException, ApiError {
		String name = trim(form.get("username"));
		String password = form.get("password");
		String email = trim(form.get("email"));
		if (name.isEmpty() || password == null || password.isEmpty() || email.isEmpty())
			throw new ApiError("username, password and email are required");
		if (userByName(name) != null)
			throw new ApiError("username exists");
		if (userByEmail(email) != null)
			throw new ApiError("email address exists");
		if (!email.contains("@"))
			throw new ApiError("invalid email address");
		User u = newUser(name, email);
		u.password = password;
		return success("account created, you can sign in now");
	}

	/** fblogin and twitterlogin: the account of these tokens, made on its first sign-in as {network}_{id}. */
	private JSONObject socialLogin(String network, String tokens) throws JSONException {
		String social = network + " " + tokens;
		for (User u : _store.users.values()) {
			if (social.equals(u.social))
				return session(u);
		}
		User u = newUser(null, "");
		u.name = network + "_" + u.id;
		u.social = social;
		return session(u);
	}

	private User newUser(String name, String email) {
		User u = new User();
		u.id = _store.newId(_store.users);
		u.name = name;
		u.email = email;
		u.password = "";
		u.pic = "user.png";
		_store.users.put(u.id, u);
		return u;
	}

	private JSONObject restore(Form form) throws JSONException, ApiError {
		String email = trim(form.get("email"));
		if (userByEmail(email) == null)
			throw new ApiError("email address not found");
		return success("password reset instructions were sent to " + email);
	}

	/** updateprofile/email/{token} and updateprofile/password/{token}. */
	private JSONObject updateProfile(List<String> p, Form form, User user) throws JSONException, ApiError {
		String what = p.isEmpty() ? "" : p.get(0);
		if (what.equals("email")) {
			String email = trim(form.get("email"));
			if (!email.contains("@"))
				throw new ApiError("invalid email address");
			User other = userByEmail(email);
			if (other != null && other != user)
				throw new ApiError("email address exists");
			user.email = email;
			return success("email changed");
		}
		if (what.equals("password")) {
			if (!user.password.equals(form.get("oldpassword")))
				throw new ApiError("invalid old password");
			String password = form.get("newpassword");
			if (password == null || password.isEmpty())
				throw new ApiError("new password is required");
			user.password = password;
			return success("password changed");
		}
		throw new ApiError("unknown request");
	}

	/** profile/{userId}/{token}, or profile/{token}: the token's user (the only id the client sends). */
	private JSONObject profile(User u) throws JSONException {
		JSONObject m = new JSONObject();
		m.put("userid", u.id);
		m.put("email", u.email);
		m.put("user_name", u.name);
		m.put("user_pic", _store.url(u.pic));
		m.put("shows", keyed(select(_store.shows, s -> u.shows.contains(s.id)), _store::showJson, u));
		m.put("channels", keyed(select(_store.channels, c -> u.channels.contains(c.id)), _store::channelJson, u));
		return success(m);
	}

	// feeds

	/**
	 * globalfeed/{sub}/{start}, myfeed/{sub}/{start}, chshow/{showId}/{sub}/{start},
	 * channel/{channelId}/{sub}/{start} (each followed by the token).
	 */
	private JSONObject feed(String type, List<String> p, User viewer) throws JSONException, ApiError {
		boolean hasId = type.equals("chshow") || type.equals("channel");
		if (p.size() != (hasId ? 4 : 3))
			throw new ApiError(type.equals("chshow") ? "show not found" : type.equals("channel") ? "channel not found" : "unknown request");
		String sub = p.get(hasId ? 1 : 0);
		int start = number(p, hasId ? 2 : 1);
		List<Episode> list;
		JSONObject m = new JSONObject();
		if (type.equals("globalfeed")) {
			list = new ArrayList<Episode>(_store.episodes.values());
		} else if (type.equals("myfeed")) {
			if (viewer == null)
				throw new ApiError("login required");
			list = select(_store.episodes, e -> viewer.shows.contains(e.showId) || viewer.channels.contains(e.channelId));
		} else if (type.equals("chshow")) {
			Show s = show(number(p, 0));
			m = _store.showJson(s, viewer);
			list = select(_store.episodes, e -> e.showId == s.id);
		} else {
			Channel c = channel(number(p, 0));
			m = _store.channelJson(c, viewer);
			m.put("shows", keyed(page(select(_store.shows, s -> s.channelId == c.id), start), _store::showJson, viewer));
			list = select(_store.episodes, e -> e.channelId == c.id);
		}
		order(list, sub);
		m.put("episodes", keyed(page(list, start), _store::episodeJson, viewer));
		if (type.equals("globalfeed") && sub.equals("recent"))
			m.put("local_push_notifications", _store.localNotifications);
		if (type.equals("myfeed") && list.isEmpty())
			m.put("suggestions", suggestions(viewer));
		return success(m);
	}

	/** Shows and channels the user does not follow yet. */
	private JSONObject suggestions(User viewer) throws JSONException {
		JSONObject m = new JSONObject();
		m.put("shows", keyed(select(_store.shows, s -> !viewer.shows.contains(s.id)), _store::showJson, viewer));
		m.put("channels", keyed(select(_store.channels, c -> !viewer.channels.contains(c.id)), _store::channelJson, viewer));
		return m;
	}

	/** featured: featured ones, newest first; popular: most played first; home/recent: newest first. */
	private static void order(List<Episode> list, String sub) throws ApiError {
		Comparator<Episode> newest = new Comparator<Episode>() {
			@Override
			public int compare(Episode a, Episode b) {
				int c = b.date.compareTo(a.date);
				return c != 0 ? c : b.id - a.id;
			}
		};
		if (sub.equals("featured")) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (!list.get(i).featured)
					list.remove(i);
			}
			Collections.sort(list, newest);
		} else if (sub.equals("popular")) {
			Collections.sort(list, newest);
			Collections.sort(list, new Comparator<Episode>() {
				@Override
				public int compare(Episode a, Episode b) {
					return b.playCount - a.playCount;
				}
			});
		} else if (sub.equals("recent") || sub.equals("home")) {
			Collections.sort(list, newest);
		} else {
			throw new ApiError("unknown feed type");
		}
	}

	/** comments/{episodeId}/{start}/{token}: newest first, keyed by comment id. */
	private JSONObject comments(List<String> p, User viewer) throws JSONException, ApiError {
		Episode e = episode(p, 0);
		int start = number(p, 1);
		List<Comment> list = select(_store.comments, c -> c.episodeId == e.id);
		Collections.reverse(list);
		return success(keyed(page(list, start), _store::commentJson, viewer));
	}

	/** search/{start}/{token} with form field query: episodes, shows and channels, each paged. */
	private JSONObject search(List<String> p, Form form, User viewer) throws JSONException, ApiError {
		int start = number(p, 0);
		String q = trim(form.get("query")).toLowerCase(Locale.ROOT);
		List<Episode> episodes = select(_store.episodes, e -> matches(q, e.title, e.description, e.keywords));
		order(episodes, "recent");
		JSONObject m = new JSONObject();
		m.put("episodes", keyed(page(episodes, start), _store::episodeJson, viewer));
		m.put("shows", keyed(page(select(_store.shows, s -> matches(q, s.name, s.description)), start), _store::showJson, viewer));
		m.put("channels", keyed(page(select(_store.channels, c -> matches(q, c.name, c.description)), start), _store::channelJson, viewer));
		return success(m);
	}

	private static boolean matches(String q, String... texts) {
		for (String t : texts) {
			if (t != null && t.toLowerCase(Locale.ROOT).contains(q))
				return true;
		}
		return false;
	}

	// marks

	/**
	 * likeepisode, likecomment, followshow, followchannel and their "un" forms (id, then token):
	 * adds or removes the user's like of the episode or comment, or the follow of the show or channel.
	 */
	private JSONObject mark(String keyword, List<String> p, User user) throws JSONException, ApiError {
		boolean add = !keyword.startsWith("un");
		int id = number(p, 0);
		switch (add ? keyword : keyword.substring(2)) {
		case "likeepisode":
			setMember(find(_store.episodes, id, "episode").likedBy, user.id, add);
			break;
		case "likecomment":
			setMember(comment(id).likedBy, user.id, add);
			break;
		case "followshow":
			setMember(user.shows, show(id).id, add);
			break;
		default:
			setMember(user.channels, channel(id).id, add);
		}
		return success("ok");
	}

	// deletes and uploads

	private JSONObject deleteEpisode(Form form, User user) throws JSONException, ApiError {
		Episode e = episode(form.get("id"));
		if (e.userId != user.id)
			throw new ApiError("you can only delete your own episodes");
		_store.episodes.remove(e.id);
		_store.comments.values().removeIf(c -> c.episodeId == e.id);
		for (Playlist pl : _store.playlists.values())
			pl.items.removeAll(Collections.singleton(e.id));
		return success("episode deleted");
	}

	private JSONObject deleteComment(Form form, User user) throws JSONException, ApiError {
		Comment c = comment(parse(form.get("id")));
		if (c.userId != user.id)
			throw new ApiError("you can only delete your own comments");
		_store.comments.remove(c.id);
		return success("comment deleted");
	}

	/** postepisode/{token}, multipart title, description, keywords and file: the new episode keyed by id. */
	private JSONObject postEpisode(Form form, User user) throws JSONException, ApiError {
		String title = trim(form.get("title"));
		Form.Upload file = form.file("file");
		if (title.isEmpty())
			throw new ApiError("title is required");
		if (file == null || file.data.length == 0)
			throw new ApiError("audio file is required");
		Show show = _store.shows.get(_store.uploadShowId);
		Episode e = new Episode();
		e.id = _store.newId(_store.episodes);
		e.title = title;
		e.description = trim(form.get("description"));
		e.keywords = trim(form.get("keywords"));
		e.file = "episode_" + e.id + extension(file.fileName);
		e.date = Store.now();
		e.showId = show != null ? show.id : 0;
		e.channelId = show != null ? show.channelId : 0;
		e.userId = user.id;
		_store.files.put(e.file, file.data);
		e.duration = Store.wavSeconds(file.data);
		_store.episodes.put(e.id, e);
		return success(new JSONObject().put(String.valueOf(e.id), _store.episodeJson(e, user)));
	}

	/** postcomment/{token}: episodeid plus comment text or an audio file part; the new comment keyed by id. */
	private JSONObject postComment(Form form, User user) throws JSONException, ApiError {
		Episode e = episode(form.get("episodeid"));
		String text = trim(form.get("comment"));
		Form.Upload file = form.file("file");
		if (text.isEmpty() && (file == null || file.data.length == 0))
			throw new ApiError("comment is empty");
		Comment c = new Comment();
		c.id = _store.newId(_store.comments);
		c.episodeId = e.id;
		c.userId = user.id;
		c.text = text;
		c.file = "";
		if (file != null && file.data.length > 0) {
			c.file = "comment_" + c.id + extension(file.fileName);
			_store.files.put(c.file, file.data);
			c.duration = Store.wavSeconds(file.data);
		}
		c.date = Store.now();
		_store.comments.put(c.id, c);
		return success(new JSONObject().put(String.valueOf(c.id), _store.commentJson(c, user)));
	}

	private static String extension(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String ext = dot < 0 ? "" : fileName.substring(dot).toLowerCase(Locale.ROOT);
		return ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".bin";
	}

	// playlists

	/** loadplaylists/{token}: the user's playlists keyed by id, items as an array of episode ids. */
	private JSONObject loadPlaylists(User user) throws JSONException {
		JSONObject m = new JSONObject();
		for (Playlist pl : _store.playlists.values()) {
			if (pl.userId != user.id)
				continue;
			JSONObject o = new JSONObject();
			o.put("name", pl.name);
			o.put("items", new JSONArray(pl.items));
			m.put(String.valueOf(pl.id), o);
		}
		return success(m);
	}

	/** loadplaylist/{id}/{token}: {id: {name, items: {"1": {episodeId: record}, ...}}}. */
	private JSONObject loadPlaylist(int id, User viewer) throws JSONException, ApiError {
		Playlist pl = _store.playlists.get(id);
		if (pl == null)
			throw new ApiError("playlist not found");
		JSONObject items = new JSONObject();
		for (int episodeId : pl.items) {
			JSONObject item = new JSONObject().put(String.valueOf(episodeId), _store.episodeJson(_store.episodes.get(episodeId), viewer));
			items.put(String.valueOf(items.length() + 1), item);
		}
		JSONObject o = new JSONObject();
		o.put("name", pl.name);
		o.put("items", items);
		JSONObject m = new JSONObject();
		m.put(String.valueOf(pl.id), o);
		return success(m);
	}

	private JSONObject savePlaylist(Form form, User user) throws JSONException, ApiError {
		Playlist pl = ownPlaylist(form.get("id"), user);
		String name = trim(form.get("name"));
		if (!name.isEmpty())
			pl.name = name;
		setItems(pl, form);
		return success("playlist saved");
	}

	private JSONObject savePlaylistAs(Form form, User user) throws JSONException, ApiError {
		String name = trim(form.get("name"));
		if (name.isEmpty())
			throw new ApiError("playlist name is required");
		Playlist pl = new Playlist();
		pl.id = _store.newId(_store.playlists);
		pl.userId = user.id;
		pl.name = name;
		setItems(pl, form);
		_store.playlists.put(pl.id, pl);
		return success(new JSONObject().put("playlistID", pl.id));
	}

	/** items[] in order; ids of unknown episodes are left out. */
	private void setItems(Playlist pl, Form form) throws ApiError {
		pl.items.clear();
		for (String item : form.getAll("items[]")) {
			int id = parse(item);
			if (_store.episodes.containsKey(id))
				pl.items.add(id);
		}
	}

	private Playlist ownPlaylist(String id, User user) throws ApiError {
		Playlist pl = _store.playlists.get(parse(id));
		if (pl == null || pl.userId != user.id)
			throw new ApiError("playlist not found");
		return pl;
	}

	// lookups

	private Episode episode(List<String> p, int index) throws ApiError {
		return episode(index < p.size() - 1 ? p.get(index) : null);
	}

	private Episode episode(String id) throws ApiError {
		return find(_store.episodes, parse(id), "episode");
	}

	private Comment comment(int id) throws ApiError {
		return find(_store.comments, id, "comment");
	}

	private Show show(int id) throws ApiError {
		return find(_store.shows, id, "show");
	}

	private Channel channel(int id) throws ApiError {
		return find(_store.channels, id, "channel");
	}

	private static <T> T find(Map<Integer, T> map, int id, String what) throws ApiError {
		T t = map.get(id);
		if (t == null)
			throw new ApiError(what + " not found");
		return t;
	}

	private User userByName(String name) {
		for (User u : _store.users.values()) {
			if (u.name.equalsIgnoreCase(trim(name)))
				return u;
		}
		return null;
	}

	private User userByEmail(String email) {
		for (User u : _store.users.values()) {
			if (!u.email.isEmpty() && u.email.equalsIgnoreCase(trim(email)))
				return u;
		}
		return null;
	}

	// small helpers

	/** The path parameter at index, as an int. */
	private static int number(List<String> p, int index) throws ApiError {
		return parse(index < p.size() - 1 ? p.get(index) : null);
	}

	private static int parse(String s) throws ApiError {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			throw new ApiError("invalid request");
		}
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static void setMember(Set<Integer> set, int id, boolean add) {
		if (add)
			set.add(id);
		else
			set.remove(id);
	}

	/** The records that pass the test, in id order. */
	private static <T> List<T> select(Map<Integer, T> records, Predicate<T> test) {
		return records.values().stream().filter(test).collect(Collectors.toCollection(ArrayList::new));
	}

	private interface RecordJson<T> {
		JSONObject json(T record, User viewer) throws JSONException;
	}

	/** The records as the client's collections have them: an object keyed by id. */
	private static <T extends Item> JSONObject keyed(List<T> records, RecordJson<T> json, User viewer) throws JSONException {
		JSONObject o = new JSONObject();
		for (T t : records)
			o.put(String.valueOf(t.id), json.json(t, viewer));
		return o;
	}

	private static <T> List<T> page(List<T> list, int start) {
		if (start < 0 || start >= list.size())
			return new ArrayList<T>();
		return list.subList(start, Math.min(start + PAGE, list.size()));
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		_random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
