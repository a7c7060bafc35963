package raldebex.DataTypes;

import java.io.Serializable;

/**
 * The category of a show.
 */
public class Category implements Serializable {

	public int ID;
	public String Name;

}
