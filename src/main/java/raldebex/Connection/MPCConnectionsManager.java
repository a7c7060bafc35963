package raldebex.Connection;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

import raldebex.DataTypes.DeviceInfo;

/**
 * Creates the connections the managers send and keeps the ones asked to be tracked. Subclasses
 * choose the connection class and where downloads are stored.
 */
public abstract class MPCConnectionsManager {

	/** Tracked connections; null until the first is added. */
	protected List<MPCConnection> connections;

	/**
	 * A new connection, added to connections only when addToConnectionsList is true.
	 */
	public abstract MPCConnection createConnection(boolean addToConnectionsList);

	public void addConnection(MPCConnection con) {
		if (connections == null)
			connections = new ArrayList<MPCConnection>();
		connections.add(con);
	}

	public void removeConnection(MPCConnection con) {
		connections.remove(con);
	}

	/**
	 * The device's system, maker, model and screen, as sent when the device registers.
	 */
	public DeviceInfo getDeviceInfo() {
		DeviceInfo dInfo = new DeviceInfo();
		dInfo.OS = "Android";
		dInfo.OSVersion = Integer.toString(Build.VERSION.SDK_INT);
		dInfo.Manufacturer = Build.MANUFACTURER;
		dInfo.Model = Build.MODEL;
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		dInfo.Density = Float.toString(metrics.density);
		dInfo.Resolution = metrics.widthPixels + " x " + metrics.heightPixels;
		// Diagonal in inches from pixels over dpi.
		double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
		double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
		dInfo.ScreenSize = String.format("%.1f", Math.sqrt(x + y));
		return dInfo;
	}

	/**
	 * The directory downloaded episodes are written to.
	 */
	public abstract String getDownloadsDir();
}
