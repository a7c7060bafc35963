package com.selrario.menassah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.google.android.gcm.GCMBaseIntentService;

import DB.SettingsDB;
import apiserver.ApiServer;
import apiserver.Store;
import com.selrario.menassah.customCells.EpisodeCell;
import com.selrario.menassah.player.MPCPlayer;
import com.selrario.menassah.sdkExtensions.ConnectionsManager;
import raldebex.DataTypes.Episode;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Classes.DeviceManager;
import raldebex.Managers.Classes.DownloadsManager;
import raldebex.Managers.Classes.UserManager;

/**
 * Starts the stand-in API server, points the app at it and starts Home as a launcher would.
 */
public abstract class AppTestBase {

	protected ApiServer server;
	protected ActivityController<Home> controller;
	protected Home home;
	/**
	 * The app's AsyncTasks, one at a time as on a device, on a queue of this test's own. A stopped JDK server
	 * may take a connection and never answer it; the request it leaves hanging then blocks only this queue.
	 */
	private ExecutorService tasks;

	@Before
	public void startServer() throws Exception {
		tasks = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		server = ApiServer.start(0);
		String host = "http://127.0.0.1:" + server.getPort();
		System.setProperty("menassah.api.host", host);
		System.setProperty("menassah.register.host", host);
		resetStatics();
	}

	@After
	public void stopServer() throws Exception {
		tasks.shutdownNow(); // the requests this test left queued are not sent
		server.stop();
	}

	/** The stand-in server's data; a test that changes it holds its lock, as the server does. */
	protected Store store() throws Exception {
		Field f = ApiServer.class.getDeclaredField("_store");
		f.setAccessible(true);
		return (Store) f.get(server);
	}

	/** A listener of this interface that notes each call it gets, with its arguments, in calls. */
	protected static <T> T recorder(Class<T> type, List<String> calls) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			calls.add(method.getName() + (args == null ? "" : Arrays.asList(args).toString()));
			return null;
		}));
	}

	/** An address on a loopback port where nothing listens: requests to it are refused. */
	protected static String unreachableHost() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		return "http://127.0.0.1:" + closed.getLocalPort();
	}

	/** The app keeps its managers and players in statics: each test starts from none. */
	private static void resetStatics() throws Exception {
		DeviceManager.defaultManager = null;
		UserManager.defaultManager = null;
		DownloadsManager.sharedManager = null;
		Home.sharedActivity = null;
		setStatic(MPCPlayer.class, "_episodesPlayer", null);
		setStatic(MPCPlayer.class, "mCommentPlayer", null);
		Field f = Episode.class.getDeclaredField("_collections");
		f.setAccessible(true);
		((List<?>) f.get(null)).clear();
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Starts Home and lets the splash run out. */
	protected Home startHome() throws Exception {
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		idleFor(6000);
		// The device registers with the server after the splash, before a user can act.
		waitFor(() -> db().loadDeviceID() != null);
		return home;
	}

	/** Starts Home as a returning user: the tutorial was seen on an earlier run. */
	protected void startReturning() throws Exception {
		db().saveTutorialStatus(true);
		startHome();
	}

	/** A returning user's start, then GCM registration reaches the app as the device delivers it. */
	protected void startRegistered() throws Exception {
		startReturning();
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, registration.getAction());
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
	}

	protected void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper until the condition holds (background work such as HTTP finishes). */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Opens the link in the running Home, as a tap on it elsewhere on the device does. */
	protected void openLink(String link) {
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		idleFor(500);
	}

	protected SettingsDB db() {
		return new SettingsDB(RuntimeEnvironment.getApplication());
	}

	protected NotificationManager notifications() {
		return (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	protected void signIn(String name, String password) throws Exception {
		if (UserManager.defaultManager == null)
			UserManager.defaultManager = new UserManager(new ConnectionsManager());
		UserManager.defaultManager.SignIn(name, password);
		waitFor(() -> UserManager.defaultManager.getStatus() == SecretValueStatus.Done);
	}

	/** Fills in the login screen shown in the activity and taps its button. */
	static void login(Activity activity, String name, String password) {
		((TextView) activity.findViewById(R.id.txtUserName_loginAccount)).setText(name);
		((TextView) activity.findViewById(R.id.txtPassword_loginAccount)).setText(password);
		activity.findViewById(R.id.btnlogin_loginAccount).performClick();
	}

	/** Opens the side menu with the header's menu button (unless it shows) and taps the item with this id. */
	protected void tapMenuItem(int itemId) {
		if (!home.getMenu().isMenuShowing())
			home.findViewById(R.id.activity_btnMenu).performClick();
		ListView list = (ListView) home.getMenu().getMenu().findViewById(R.id.menu_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((HeaderedActivity.SlideMenuItem) list.getAdapter().getItem(i)).id == itemId) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idleFor(500);
				return;
			}
		}
		throw new AssertionError("no menu item " + itemId);
	}

	/** Presses the menu key: the screen's menu dialog. */
	protected AlertDialog openMenu() {
		home.openOptionsMenu();
		idleFor(100);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the item at this position of the screen's menu dialog. */
	protected void menu(int item) {
		shadowOf(openMenu()).clickOnItem(item);
		idleFor(100);
	}

	/** Taps the confirming button of the latest alert (the app puts its action in the negative slot). */
	protected void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(100);
	}

	/** The text of the newest alert still showing, or null. */
	protected static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing())
			return null;
		TextView t = (TextView) d.findViewById(R.id.text_alertLayout);
		return t == null ? null : t.getText().toString();
	}

	/** The view and every view inside it of this type, in layout order. */
	protected static <T> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** Every text inside the view, each followed by "|". */
	static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		for (TextView t : views(root, TextView.class))
			sb.append(t.getText()).append('|');
		return sb.toString();
	}

	/** The shown row of the episode with this id, or null. */
	protected EpisodeCell cell(int episodeId) {
		for (View v : views(home.getWindow().getDecorView(), View.class))
			if (v.getTag() instanceof EpisodeCell && v.isShown() && id(v) == episodeId)
				return (EpisodeCell) v.getTag();
		return null;
	}

	protected static int id(View row) {
		return ((EpisodeCell) row.getTag()).getmEpisdeManager().getAudio().ID;
	}

	/** The content screen's list. */
	protected ListView list() {
		return (ListView) contentFragment().getView().findViewById(R.id.chnl_list);
	}

	/** The list's own adapter, without its pull-to-refresh header. */
	static ListAdapter unwrap(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Drags the list down from its top and lets go, as a user pulls to refresh. */
	protected void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 800; y += 100)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/** The push settings the stand-in server keeps for this device (its answer to GET updatedevice). */
	protected JSONObject serverSettings() throws Exception {
		String url = "http://127.0.0.1:" + server.getPort() + "/API_KEY_PLACEHOLDER_" + db().loadDeviceID() + "/updatedevice/0";
		return new JSONObject(get(url)).getJSONObject("message");
	}

	protected Fragment fillFragment() {
		return home.getSupportFragmentManager().findFragmentByTag("FILL_FRAGMENT");
	}

	protected Fragment contentFragment() {
		return home.getSupportFragmentManager().findFragmentByTag("CONTENT_FRAGMENT");
	}
}
