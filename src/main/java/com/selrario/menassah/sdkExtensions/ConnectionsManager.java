/*
 * Builds this app's connections and device details for the shared connection layer. It creates
 * Connection objects and can keep them in a list it creates on first use. It reports the OS level,
 * manufacturer, model, density, resolution and a screen diagonal read from the Home activity's
 * display. It also supplies a downloads folder on external storage.
 */
package com.selrario.menassah.sdkExtensions;

import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.selrario.menassah.Home;

import java.io.File;
import java.util.ArrayList;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.DeviceInfo;

public class ConnectionsManager extends MPCConnectionsManager {
	@Override
	public MPCConnection createConnection(boolean addToConnectionsList) {
		Connection con = new Connection();
		if (addToConnectionsList) {
			addConnection(con);
		}
		return con;
	}

	@Override
	public void addConnection(MPCConnection con) {
		if (connections == null)
			connections = new ArrayList<MPCConnection>();
		connections.add(con);
	}

	@Override
	public void removeConnection(MPCConnection con) {
		connections.remove(con);
	}
	
	@Override
	public DeviceInfo getDeviceInfo() {
		DeviceInfo dInfo = new DeviceInfo();
		dInfo.OS = "Android";
		dInfo.Manufacturer = getManufacturer();
		dInfo.Model = getModel();
		// This is the numeric API level, not the release name.
		dInfo.OSVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);
		// Home.sharedActivity must already be set, or this throws.
		DisplayMetrics metrics = Home.sharedActivity.getResources().getDisplayMetrics();
		dInfo.Density = Float.toString(metrics.density);
		dInfo.Resolution = metrics.widthPixels + " x " + metrics.heightPixels;
		
		DisplayMetrics dm = new DisplayMetrics();
		Home.sharedActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The diagonal in inches follows from Pythagoras. For 1080 x 1920 pixels at 420 dpi,
		// 2.571² + 4.571² ≈ 27.51, and its square root ≈ 5.245 is formatted as 5.2, with the
		// default locale's decimal mark.
		double x = Math.pow(metrics.widthPixels/dm.xdpi,2);
		double y = Math.pow(metrics.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);		
		dInfo.ScreenSize = String.format("%.1f", screenInches);

        return dInfo;
	}
	
	private String getManufacturer() {
		String manufacturer = Build.MANUFACTURER;
		return capitalize(manufacturer);
	}
	 
	private String getModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The capitalized maker name is removed from the model. For a maker "acme" and a model
		// "Acme X1", this gives "X1". replaceAll treats the name as a regular expression.
		if (model.contains(capitalize(manufacturer))) {
			model = model.replaceAll(capitalize(manufacturer), " ").trim();
		}
		return model;
	}
	 
	/**
	 * Only the first character changes, and null or empty input gives "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
	
	@Override
	public String getDownloadsDir() {
		File sdCard = Environment.getExternalStorageDirectory();
		File downloadsDirectory = new File(sdCard.toString() + "/menassah_downloads/");
		// mkdirs creates any missing parent folders, and File.toString drops the trailing slash
		// from the path it returns.
		downloadsDirectory.mkdirs();
		return downloadsDirectory.toString();
	}
}
