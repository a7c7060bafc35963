/*
 * Keeps the app's local state in one SQLite database through Android's SQLiteOpenHelper. A
 * key/value Settings table holds account, device, playlist-selection and preference values; two
 * episode tables hold the playlist and the downloads; a fourth table holds pending playing
 * reports. Typed public getters and setters turn their values into strings and pass them to the
 * private save, load and delete helpers, which all work on the Settings table, while the episode
 * and report methods query their own tables directly. Each data method opens a database handle,
 * does its work and closes the handle before returning, so no cursor or handle is kept between
 * calls.
 */
package DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrario.menassah.R;
import com.selrario.menassah.player.MPCPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import raldebex.DataTypes.Channel;
import raldebex.DataTypes.Episode;
import raldebex.DataTypes.PlayingReport;
import raldebex.DataTypes.Show;
import raldebex.DataTypes.User;
import raldebex.Managers.Classes.UserManager;

public class SettingsDB extends SQLiteOpenHelper {
    /**
     * Name of the database file; changing it would make Android open a new, empty database instead
     * of the existing one.
     */
    protected static final String dbName = "menassahdb";
    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes existing installs run onUpgrade
     * with the old and new numbers, while new installs run only onCreate.
     */
    protected static final int dbVersion = 29;
    protected static final String settingsTable = "Settings";
    protected static final String colID = "_id";
    /**
     * Key and Value are the two columns of the Settings table; DEVICE_ID, ACCESS_TOKEN, the USER_
     * and PLAYLIST_ names, appVersion, osVersion and Tutorial are stored as values of Key, not as
     * column names.
     */
    protected static final String colKey = "Key";
    protected static final String colValue = "Value";
    protected static final String DEVICE_ID = "Device_ID";
    protected static final String ACCESS_TOKEN = "Access_Token";
    protected static final String playlistsName = "Playlists";
    protected static final String USER_ID = "USER_ID";
    protected static final String USER_NAME = "USER_NAME";
    protected static final String USER_EMAIL = "USER_EMAIL";
    protected static final String SIGNIN_TYPE = "SIGNIN_TYPE";
    protected static final String USER_PIC = "USER_PIC";
    protected static final String PLAYLIST_NAME = "Playlist_Name";
    protected static final String PLAYLIST_ID = "Playlist_ID";
    /**
     * Column names shared by the Playlists and Downloads tables; ep_ID is also the episode column
     * of the reports table.
     */
    protected static final String ep_ID = "ep_ID";
    protected static final String ep_Title = "Title";
    protected static final String ep_Description = "Description";
    protected static final String ep_ChannelName = "Channel_Name";
    protected static final String ep_ChannelID = "Channel_ID";
    protected static final String ep_ShowName = "Show_Name";
    protected static final String ep_ShowID = "Show_ID";
    protected static final String ep_LogoPath = "Logo_Path";
    protected static final String ep_Path = "Path";
    protected static final String ep_Comments = "Comments";
    protected static final String ep_Plays = "Plays";
    protected static final String ep_LikesCount = "Likes";
    protected static final String ep_UserName = "User_Name";
    protected static final String ep_UserID = "User_ID";
    protected static final String ep_Liked = "Liked";
    protected static final String ep_Duration = "Duration";
    protected static final String ep_DateString = "Date_String";
    /**
     * Order_No exists only in Playlists, and Local_Path only in Downloads.
     */
    protected static final String ep_OrderNo = "Order_No";
    protected static final String downloadsName = "Downloads";
    protected static final String ep_LocalPath = "Local_Path";
    protected static final String PLAYLIST_INDEX = "Playlist_Index";
    
    /**
     * Settings key whose value is the name of an MPCPlayer.OnErrorOptions constant.
     */
    protected static final String PLAYER_ON_ERROR_OPTIONS = "PLAYER_CHECKBOX";
    
    protected static final String appVersion = "AppVersion";
    protected static final String osVersion = "osVersion";
    protected static final String Tutorial = "Tutorial";
    /**
     * Name of the table of pending playing reports; Status and Seconds below are its columns.
     */
    protected static final String RateConnFaild = "RateConnFaild";
    protected static final String Rate_Status = "Status";
    protected static final String Rate_Seconds = "Seconds";
    
	public SettingsDB(Context context) {
		// Passing null as the cursor factory makes queries use the default cursor.
		super(context, dbName, null, dbVersion);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, and builds the whole current
		// schema; existing installs get only what onUpgrade adds.
		String createSettingsTable = "CREATE TABLE "+ settingsTable + " ("+colID+" INTEGER PRIMARY KEY , "+colKey+" TEXT , "+colValue +" TEXT )";
		String createPlaylistsTable = "CREATE TABLE " +playlistsName+ " ("+colID+" INTEGER PRIMARY KEY , "+ep_ID+" INTEGER , "
				+ep_Title +" TEXT , "+ep_Description+" TEXT , "+ep_ChannelID+" INTEGER , "+ep_ChannelName+" TEXT , "
				+ep_ShowID+" INTEGER , "+ep_ShowName+" TEXT , "+ep_Duration+" INTEGER , " +ep_Path+" TEXT , "+
				ep_LogoPath+" TEXT , "+ep_Liked+" INTEGER , "+ep_LikesCount+" INTEGER , "+ep_Plays+" INTEGER , "+ep_Comments+
				" INTEGER , "+ep_UserID+" INTEGER , "+ep_UserName+" TEXT , "+ep_OrderNo+" INTEGER , "+ep_DateString+ " TEXT  )";
		
		// Downloads repeats the playlist columns with Local_Path added after Path and without
		// Order_No, so its rows carry no stored order.
		String createDownloadsTable = "CREATE TABLE " +downloadsName+ " ("+colID+" INTEGER PRIMARY KEY , "+ep_ID+" INTEGER , "
				+ep_Title +" TEXT , "+ep_Description+" TEXT , "+ep_ChannelID+" INTEGER , "+ep_ChannelName+" TEXT , "
				+ep_ShowID+" INTEGER , "+ep_ShowName+" TEXT , "+ep_Duration+" INTEGER , " +ep_Path+" TEXT , "+ep_LocalPath +" TEXT , "+
				ep_LogoPath+" TEXT , "+ep_Liked+" INTEGER , "+ep_LikesCount+" INTEGER , "+ep_Plays+" INTEGER , "+ep_Comments+
				" INTEGER , "+ep_UserID+" INTEGER , "+ep_UserName+" TEXT , "+ep_DateString+ " TEXT  )";
		String createFailedReportsTable = "CREATE TABLE "+ RateConnFaild + " ("+colID+" INTEGER PRIMARY KEY , "+ep_ID+" INTEGER ,"+Rate_Status+" TEXT,"+Rate_Seconds+" INTEGER )";
		db.execSQL(createSettingsTable);
		db.execSQL(createPlaylistsTable);
		db.execSQL(createDownloadsTable);
		db.execSQL(createFailedReportsTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      
		// The check holds for every upgrade to version 27 or later, including the current 29, so
		// each upgrade creates the reports table if it is missing, and IF NOT EXISTS makes this a
		// no-op when it is there; Settings, Playlists and Downloads are left as they are.
		if (newVersion >= 27) {
			String createFailedReportsTable = "CREATE TABLE IF NOT EXISTS "+ RateConnFaild + " ("+colID+" INTEGER PRIMARY KEY , "+ep_ID+" INTEGER ,"+Rate_Status+" TEXT,"+Rate_Seconds+" INTEGER )";
			db.execSQL(createFailedReportsTable);
		}
	}
	
	public int LoadAppVersion(){
		int appValue=-1;
    	try{
    		// With no stored version, load returns null and parseInt throws NumberFormatException,
    		// so the result is -1; a non-numeric value gives -1 too.
    		appValue=Integer.parseInt(load(appVersion));
    	}catch(NumberFormatException e){}
    	return appValue;
	}
	
	public void SaveAppVersion(int version){
		save(appVersion,Integer.toString(version));
	}
	
	public void savePlayingReport(int TrackID,String status,long time)
	{
	    // Each report becomes a new row with an auto-assigned _id, and time goes into the Seconds
	    // column.
	    SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(ep_ID,TrackID);
	    values.put(Rate_Status, status);
	    values.put(Rate_Seconds, time);
	    // Inserting Row
	    db.insert(RateConnFaild, null, values);
	    db.close();
	}

	public PlayingReport LoadPlayingReport(){
		PlayingReport pReport = new PlayingReport();
		SQLiteDatabase db = this.getReadableDatabase();

		    // LIMIT 1 without ORDER BY returns whichever row SQLite yields first, so reports come
		    // back one at a time in no set order; passing the returned ID to deletePlayingReport
		    // removes that row.
		    String sql = "SELECT "+colID+" , "+ep_ID +" , "+Rate_Status+" , "+Rate_Seconds+" FROM "+ RateConnFaild + " LIMIT 1 ";
		    Cursor cur = db.rawQuery(sql, null);
		    // On an empty table the new PlayingReport is returned without any field set.
		    if(cur.moveToFirst())
		    {
		    	
		    	pReport.ID=cur.getInt(cur.getColumnIndex(colID));
		    	pReport.status=cur.getString(cur.getColumnIndex(Rate_Status));
		    	pReport.seconds=cur.getInt(cur.getColumnIndex(Rate_Seconds));
		    	pReport.episodeID=cur.getInt(cur.getColumnIndex(ep_ID));
		    	
		    }
		    cur.close();
		
		db.close();
		return pReport;
	}
	
	public Boolean deletePlayingReport(int ID)
	{
		SQLiteDatabase db = this.getWritableDatabase(); 
		// Deletes by _id, so only the single row read by LoadPlayingReport goes; true means a row
		// matched.
		int i = db.delete(RateConnFaild , colID+" = " + Integer.toString(ID) , null);
		db.close();
		return i > 0;
	}
	
	public void saveOsVersion(int sysVer){
		save(osVersion,Integer.toString(sysVer));
	}
	
	public int loadOsVersion(){
		int osVer=-1;
    	try{
    		osVer=Integer.parseInt(load(osVersion));
    	}catch(NumberFormatException e){}
    	return osVer;
	}
	
	public void saveTutorialStatus(boolean status){
		// Only true is ever written, so false calls do nothing and, once set, the stored value
		// cannot go back to false through this method.
		if(status)
			save(Tutorial,Boolean.toString(status));
		
	}
	
	public boolean loadTutorialStatus(){
		
		// Boolean.parseBoolean(null) is false, so a fresh install reads false until
		// saveTutorialStatus(true) runs.
		return Boolean.parseBoolean(load(Tutorial));
		
	}
	
	public void saveNotificationStatus(boolean status,int nameResourceID){
		// The key is the decimal form of the string resource ID, so these entries share the
		// Settings table with the named keys.
		save(Integer.toString(nameResourceID),Boolean.toString(status));
			
	}
	
	public boolean loadNotificationStatus(int nameResourceID){
		boolean state = true;
		String result = load(Integer.toString(nameResourceID).toString());
		
		// With no stored value the default depends on the resource: notifications_globalfeed
		// starts off, while notifications_AllowDisable, notifications_myfeed, notifications_daily
		// and any other ID start on. For example an unsaved globalfeed gives false, and after
		// saveNotificationStatus(true, that ID) it gives true.
		if(result == null)
		{
			if(nameResourceID == R.string.notifications_AllowDisable)
					state = true ;
			else if (nameResourceID == R.string.notifications_globalfeed)
				state= false;
			else if (nameResourceID == R.string.notifications_myfeed)
				state= true;
			else if (nameResourceID == R.string.notifications_daily)
				state= true ;
		}
		else
			state= Boolean.parseBoolean(result);
		return state;
		
	}
	
	private boolean save(String key, String value)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	// Removing any existing row for the key first keeps one row per key, so load never sees
    	// two values; the key gets a new _id on each save, and the delete and insert run without a
    	// transaction.
    	db.delete(settingsTable , colKey + " = ?", new String[]{key});
    	
        ContentValues cv = new ContentValues();
        cv.put(colKey, key);
        cv.put(colValue, value);
        // insert returns -1 on failure, so true means a row id was assigned; a null value is
        // stored as NULL and later read back as null.
        long i = db.insert(settingsTable, null, cv);
        db.close(); 
    	return i >= 0;
    }
    
    private boolean delete(String key)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
    	// A key with no row still counts as success, since delete returns 0 rather than a negative
    	// number.
    	long i = db.delete(settingsTable , colKey + " = ?", new String[]{key});
    	db.close();
    	return i >=0;
    }
    
    private String load(String key)
    {
    	String value = null;
    	SQLiteDatabase db = this.getReadableDatabase();
    	String sql = "SELECT "+colID+" , "+colKey +" , "+colValue+" FROM "+settingsTable + " WHERE "+colKey+" = ?";
        
    	// The key is bound as a selection argument, not joined into the SQL; only the first
    	// matching row is read, and null means no row or a NULL value.
    	Cursor cur = db.rawQuery(sql, new String[]{key});
        if(cur.moveToFirst())
        	value = cur.getString(cur.getColumnIndex(colValue));
        cur.close();
        
    	db.close();
    	return value;
    }
    
    public boolean saveDeviceID(String value)
    {
		return save(DEVICE_ID,value);
    	
    }
    
    public boolean removeDeviceID()
    {
    	return delete(DEVICE_ID);
    }
    
    public boolean saveAccessToken(String value)
    {
    	return save(ACCESS_TOKEN,value);
    }
    
    public boolean savePlayerCheckBox(MPCPlayer.OnErrorOptions value)
    {
    	return save(PLAYER_ON_ERROR_OPTIONS,value.toString());
    }
    
    public MPCPlayer.OnErrorOptions loadPlayerCheckBox()
    {
    	String value = load(PLAYER_ON_ERROR_OPTIONS);
    	
    	// The stored text is the enum constant's name, and valueOf throws IllegalArgumentException
    	// if that text no longer matches a constant.
    	return value == null ? null : MPCPlayer.OnErrorOptions.valueOf(value);
    }
    
    public String loadDeviceID()
    {
    	return load(DEVICE_ID);
    }
    
    public String loadAccessToken()
    {
    	return load(ACCESS_TOKEN);
    }
    
    public User loadUserInfo()
    {
    	User user = new User();
    	String id = load(USER_ID);
    	// A missing ID leaves user.ID at its default, and the other fields come back null when not
    	// stored; a stored non-numeric ID would make Integer.valueOf throw.
    	if(id != null)
    		user.ID = Integer.valueOf(id);
    	user.Name = load(USER_NAME);
    	user.Email = load(USER_EMAIL);
    	user.Pic_Path = load(USER_PIC);

    	return user;
    }
    
    public boolean saveSignInType(UserManager.SignInType signInType)
    {
    	return save(SIGNIN_TYPE, signInType.toString());
    }
    
    public UserManager.SignInType loadSignInType()
    {
    	String value = load(SIGNIN_TYPE);
    	
    	return value == null ? null : UserManager.SignInType.valueOf(value);
    }
    
    public boolean saveUserInfo(User user)
    {
    	// A null user writes nothing, and true is returned either way; each field is saved with
    	// its own open and close of the database.
    	if(user != null)
    	{
	    	save(USER_ID,Integer.toString(user.ID));
	    	save(USER_NAME,user.Name);
	    	save(USER_PIC,user.Pic_Path);
	    	save(USER_EMAIL,user.Email);
    	}
    	return true;
    }
    
    public boolean savePlaylistIndex(int i)
    {
    	return save(PLAYLIST_INDEX, Integer.toString(i));
    }
    
    public int loadPlaylistIndex()
    {
    	String indexString = load(PLAYLIST_INDEX);
    	int i = -1;
    	try
    	{
    		// Integer.valueOf(null) throws NumberFormatException, which is caught here, so an
    		// unsaved index gives -1.
    		i = Integer.valueOf(indexString);
    	}catch(Exception e){}
    	
    	return i;
    }
    
    public void removeUserInfo()
    {
    	// Clears the account keys and the access token; the device ID, playlist name and ID,
    	// player option and preference entries stay.
    	delete(USER_ID);
    	delete(ACCESS_TOKEN);
    	delete(USER_NAME);
    	delete(USER_PIC);
    	delete(USER_EMAIL);
    	delete(SIGNIN_TYPE);
    }
    
    public boolean savePlaylistName(String name)
    {
    	return save(PLAYLIST_NAME,name);
    }
    
    public boolean removePlaylistID()
    {
    	return delete(PLAYLIST_ID);
    }
    
    public boolean removePlaylistName()
    {
    	return delete(PLAYLIST_NAME);
    }
    
    public boolean savePlaylistID(int ID)
    {
    	return save(PLAYLIST_ID,Integer.toString(ID));
    }
    
    public String loadPlaylistName()
    {
    	return load(PLAYLIST_NAME);
    }
    
    public int loadPlaylistID()
    {
    	String idString = load(PLAYLIST_ID);
    	int i = -1;
    	// The null check skips parsing when no ID is saved; both a missing and a non-numeric value
    	// give -1.
    	if(idString != null)
	    	try
	    	{
	    		i = Integer.parseInt(idString);
	    	}catch(NumberFormatException e){}
    	return i;
    }
    
    public List<Episode> loadPlaylist()
    {
    	List<Episode> playlist = new ArrayList<Episode>();
    	SQLiteDatabase db = this.getReadableDatabase();
    	// SELECT * works here because every column is read by name through getColumnIndex, not by
    	// position.
    	String sql = "SELECT * FROM "+playlistsName;
    	Cursor cur = db.rawQuery(sql, null);
        cur.getCount();
        while(cur.moveToNext())
        {
        	Episode episode = new Episode();
        	episode.ID = cur.getInt(cur.getColumnIndex(ep_ID));
        	episode.Title = cur.getString(cur.getColumnIndex(ep_Title));
        	episode.Description = cur.getString(cur.getColumnIndex(ep_Description));
        	// Channel, Show and User objects are always created, even for rows saved from an
        	// episode without them, where those columns were left unset.
        	episode.channel = new Channel();
        	episode.channel.ID = cur.getInt(cur.getColumnIndex(ep_ChannelID));
        	episode.channel.Name = cur.getString(cur.getColumnIndex(ep_ChannelName));
        	episode.show = new Show();
        	episode.show.ID = cur.getInt(cur.getColumnIndex(ep_ShowID));
        	episode.show.Name = cur.getString(cur.getColumnIndex(ep_ShowName));
        	episode.Logo_Path = cur.getString(cur.getColumnIndex(ep_LogoPath));
        	episode.Remote_Path = cur.getString(cur.getColumnIndex(ep_Path));
        	episode.Comments_Count = cur.getInt(cur.getColumnIndex(ep_Comments));
        	episode.Play_Count = cur.getInt(cur.getColumnIndex(ep_Plays));
        	episode.Likes_Count = cur.getInt(cur.getColumnIndex(ep_LikesCount));
        	episode.Date_String = cur.getString(cur.getColumnIndex(ep_DateString));
        	episode.duration = cur.getInt(cur.getColumnIndex(ep_Duration));
        	episode.user = new User();
        	episode.user.ID = cur.getInt(cur.getColumnIndex(ep_UserID));
        	episode.user.Name = cur.getString(cur.getColumnIndex(ep_UserName));
        	int liked = cur.getInt(cur.getColumnIndex(ep_Liked));
        	// saveToPlaylist stores Liked as 1 or 0, and any non-zero value reads as liked.
        	episode.setLiked(liked!=0, false);
        	// Every episode loaded from this table is marked as being on the playlist.
        	episode.setOnPlaylist(true,true);
        	episode.getIsDownloaded();
        	int order = cur.getInt(cur.getColumnIndex(ep_OrderNo));
        	episode.OrderNo = order;
        	
        	playlist.add(episode);
        	
        }
        // Rows are read in table order and then sorted with Episode.OrderComp, so the returned
        // order is that comparator's, not the table's.
        Collections.sort(playlist,new Episode.OrderComp());
        cur.close();
        
        db.close();
        return playlist;
    }
    
    public boolean saveToPlaylist(Episode episode,int order){
    	// Each call inserts a new row without looking for the episode first, so saving the same
    	// episode twice gives two rows; channel, show and user columns stay NULL when the related
    	// object is null.
    	SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put(ep_ID, episode.ID);
        cv.put(ep_Title, episode.Title);
        cv.put(ep_Description, episode.Description);
        if(episode.channel != null)
        {
        	cv.put(ep_ChannelID, episode.channel.ID);
        	cv.put(ep_ChannelName, episode.channel.Name);
        }
        if(episode.show != null)
        {
        	cv.put(ep_ShowID, episode.show.ID);
        	cv.put(ep_ShowName, episode.show.Name);
        }
        cv.put(ep_LogoPath, episode.Logo_Path);
        cv.put(ep_Path, episode.Remote_Path);
        cv.put(ep_Comments, episode.Comments_Count);
        cv.put(ep_Plays, episode.Play_Count);
        cv.put(ep_LikesCount, episode.Likes_Count);
        cv.put(ep_DateString, episode.Date_String);
        cv.put(ep_Duration, episode.duration);
        if(episode.user != null)
        {
        	cv.put(ep_UserID, episode.user.ID);
        	cv.put(ep_UserName, episode.user.Name);
        }
        cv.put(ep_Liked, episode.isLiked() ? 1 : 0);
        // order is stored in Order_No and read back into Episode.OrderNo by loadPlaylist.
        cv.put(ep_OrderNo, order);
        long i = db.insert(playlistsName, null, cv);
        
        db.close(); 
        return  i >= 0;
    }
    
    public boolean deleteFromPlaylist(Episode episode){
    	SQLiteDatabase db = this.getWritableDatabase();
    	// Matches on the episode ID, not _id, so every playlist row for that episode is removed;
    	// zero matches still returns true.
    	String where = ep_ID+" = ?";
    	String[] whereArgs = {Integer.toString(episode.ID)};
    	int i = db.delete(playlistsName, where, whereArgs);
    	db.close();
    	return i >= 0;
    }
    
    public boolean deleteAllFromPlaylist(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	// The where clause "1" matches every row, and passing it rather than null makes delete
    	// return the number of rows removed.
    	int i = db.delete(playlistsName, "1", null);
    	db.close();
    	return i >= 0;
    }
    
 public boolean deleteAllFromDownloadList(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	// Same as deleteAllFromPlaylist, for the Downloads table.
    	int i = db.delete(downloadsName, "1", null);
    	db.close();
    	return i >= 0;
    }
    
    public boolean deleteFromDownloadList(Episode episode){
    	SQLiteDatabase db = this.getWritableDatabase();
    	String where = ep_ID+" = ?";
    	String[] whereArgs = {Integer.toString(episode.ID)};
    	// Matches on the episode ID, so every download row for that episode is removed; zero
    	// matches still returns true.
    	int i = db.delete(downloadsName, where, whereArgs);
    	db.close();
    	return i >= 0;
    }
    
    public List<Episode> loadDownloads()
    {
    	List<Episode> downloads = new ArrayList<Episode>();
    	SQLiteDatabase db = this.getReadableDatabase();
    	String sql = "SELECT * FROM "+downloadsName;
    	// Unlike loadPlaylist, no sort follows, so downloads come back in the order SQLite returns
    	// the rows.
    	Cursor cur = db.rawQuery(sql, null);
        cur.getCount();
        while(cur.moveToNext())
        {
        	Episode episode = new Episode();
        	episode.ID = cur.getInt(cur.getColumnIndex(ep_ID));
        	episode.Title = cur.getString(cur.getColumnIndex(ep_Title));
        	episode.Description = cur.getString(cur.getColumnIndex(ep_Description));
        	episode.channel = new Channel();
        	episode.channel.ID = cur.getInt(cur.getColumnIndex(ep_ChannelID));
        	episode.channel.Name = cur.getString(cur.getColumnIndex(ep_ChannelName));
        	episode.show = new Show();
        	episode.show.ID = cur.getInt(cur.getColumnIndex(ep_ShowID));
        	episode.show.Name = cur.getString(cur.getColumnIndex(ep_ShowName));
        	episode.Logo_Path = cur.getString(cur.getColumnIndex(ep_LogoPath));
        	episode.Remote_Path = cur.getString(cur.getColumnIndex(ep_Path));
        	// The stored Local_Path is handed to setLocalPath with true instead of being assigned
        	// to a field.
        	episode.setLocalPath(cur.getString(cur.getColumnIndex(ep_LocalPath)), true);
        	episode.Comments_Count = cur.getInt(cur.getColumnIndex(ep_Comments));
        	episode.Play_Count = cur.getInt(cur.getColumnIndex(ep_Plays));
        	episode.Likes_Count = cur.getInt(cur.getColumnIndex(ep_LikesCount));
        	episode.Date_String = cur.getString(cur.getColumnIndex(ep_DateString));
        	episode.duration = cur.getInt(cur.getColumnIndex(ep_Duration));
        	episode.user = new User();
        	episode.user.ID = cur.getInt(cur.getColumnIndex(ep_UserID));
        	episode.user.Name = cur.getString(cur.getColumnIndex(ep_UserName));
        	int liked = cur.getInt(cur.getColumnIndex(ep_Liked));
        	episode.setLiked(liked!=0, false);
        	downloads.add(episode);
        	
        }
        cur.close();
        db.close();
        return downloads;
    }
    
    public boolean saveToDownloads(Episode episode)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put(ep_ID, episode.ID);
        cv.put(ep_Title, episode.Title);
        cv.put(ep_Description, episode.Description);
        if(episode.channel != null)
        {
        	cv.put(ep_ChannelID, episode.channel.ID);
        	cv.put(ep_ChannelName, episode.channel.Name);
        }
        if(episode.show != null)
        {
        	cv.put(ep_ShowID, episode.show.ID);
        	cv.put(ep_ShowName, episode.show.Name);
        }
        cv.put(ep_LogoPath, episode.Logo_Path);
        cv.put(ep_Path, episode.Remote_Path);
        cv.put(ep_LocalPath, episode.getLocalPath());
        cv.put(ep_Comments, episode.Comments_Count);
        cv.put(ep_Plays, episode.Play_Count);
        cv.put(ep_LikesCount, episode.Likes_Count);
        cv.put(ep_DateString, episode.Date_String);
        // duration is cast to int before it goes into the INTEGER Duration column.
        cv.put(ep_Duration, (int)episode.duration);
        if(episode.user != null)
        {
        	cv.put(ep_UserID, episode.user.ID);
        	cv.put(ep_UserName, episode.user.Name);
        }
        cv.put(ep_Liked, episode.isLiked() ? 1 : 0);
        // As with saveToPlaylist, no duplicate check is made, so each call adds a row and
        // deleteFromDownloadList later removes all rows with that episode ID.
        long i = db.insert(downloadsName, null, cv);
        
        db.close(); 
        return  i >= 0;
    }

	
}
