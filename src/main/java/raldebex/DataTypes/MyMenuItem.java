package raldebex.DataTypes;

/**
 * One row of a menu dialog: its label and its drawable id (0 for no image).
 */
public class MyMenuItem {

	public String itemName;
	public int itemBitmapID;

}
