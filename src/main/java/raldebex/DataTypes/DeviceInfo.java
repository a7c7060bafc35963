package raldebex.DataTypes;

/**
 * The device details sent when the device registers or updates.
 */
public class DeviceInfo {

	public String OS;
	public String OSVersion;
	public String Model;
	public String Manufacturer;
	public String Density;
	public String ScreenSize;
	public String Resolution;

}
