package com.selrario.menassah;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import DB.SettingsDB;
import apiserver.ApiServer;
import com.selrario.menassah.player.MPCPlayer;
import raldebex.DataTypes.Episode;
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

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		String host = "http://127.0.0.1:" + server.getPort();
		System.setProperty("menassah.api.host", host);
		System.setProperty("menassah.register.host", host);
		resetStatics();
	}

	@After
	public void stopServer() throws Exception {
		if (server != null)
			server.stop();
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
		if (server != null)
			waitFor(() -> new SettingsDB(home).loadDeviceID() != null);
		return home;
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

	protected Fragment fillFragment() {
		return home.getSupportFragmentManager().findFragmentByTag("FILL_FRAGMENT");
	}

	protected Fragment contentFragment() {
		return home.getSupportFragmentManager().findFragmentByTag("CONTENT_FRAGMENT");
	}
}
