package com.selrario.menassah;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the window-debugging ViewServer (HierarchyViewer), written from this app's
 * callers. It serves nothing: adding and removing a window do nothing.
 */
public class ViewServer {

	private static ViewServer sServer;

	public static ViewServer get(Context context) {
		if (sServer == null) {
			sServer = new ViewServer();
		}
		return sServer;
	}

	public void addWindow(Activity activity) {
	}

	public void removeWindow(Activity activity) {
	}
}
