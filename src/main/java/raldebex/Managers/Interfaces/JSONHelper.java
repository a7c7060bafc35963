/*
 * JSONObject subclass adding lookups that swallow JSONException and return a fallback value.
 */
package raldebex.Managers.Interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper extends JSONObject{
	
	public int tryGetInt(String name)
	{
		// Stays -1 when the key is absent or unreadable as a number, so a stored -1 looks the same
		// as a miss.
		int val = -1;
		try
		{
			val = getInt(name);
		}
		catch(JSONException e){}
		return val;
	}
	public String tryGetString(String name)
	{
		// Stays null when the key is absent.
		String val = null;
		try
		{
			val = getString(name);
		}
		catch(JSONException e){}
		return val;
	}
	public double tryGetDouble(String name)
	{
		double val = -1;
		try
		{
			val = getDouble(name);
		}
		catch(JSONException e){}
		return val;
	}
}
