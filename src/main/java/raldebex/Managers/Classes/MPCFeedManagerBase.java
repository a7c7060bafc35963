/*
 * Keeps a paged list of feed episodes, fetches pages over HTTP and reports list and loading
 * changes to a listener. getData builds the URL from apiURL plus feed type, subtype, start offset
 * and user value, then sends a GET on a connection tagged Feed. connectionSucceeded parses the
 * reply and appends episodes through addEpisodes, while connectionFailed rolls the offset back.
 * expandGetData moves the offset forward by 10, and updateData resets it to 0 and sets the
 * updating flag so the loaded list is replaced. When the device secret is not ready, apiURL
 * returns null and the fetch resumes from secretValueSucceeded.
 */
package raldebex.Managers.Classes;

import JSON.FeedJSON;

import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Episode;
import raldebex.DataTypes.PlayCountComp;
import raldebex.Enums.FeedSubType;
import raldebex.Enums.FeedType;
import raldebex.Enums.MPCConnectionType;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.IEpisodesCollection;
import raldebex.Managers.Interfaces.IExpandableGetData;
import raldebex.Managers.Interfaces.IExpandableUpdateData;
import raldebex.Managers.Interfaces.IFeedManagerBase;
import raldebex.Managers.Interfaces.OnUpdateListener;

import notification.NotificationHelper;
import notification.OnLocalNotifcationListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses set _feedType and _feedSubType in their own constructor, which runs after this base
 * constructor has already registered the instance with Episode.
 */
public abstract class MPCFeedManagerBase extends MPCManagerBase implements IExpandableGetData, IExpandableUpdateData, IEpisodesCollection,OnLocalNotifcationListener
{
    private OnUpdateListener _onUpdateListener;

    /**
     * Public and optional; every notification below checks it for null first.
     */
    public IFeedManagerBase feedListener;

    protected FeedType _feedType;
    protected FeedSubType _feedSubType;
    /**
     * Stays null until the first addEpisodes call, so readers go through getEpisodesCount, which
     * reports 0 for null.
     */
    protected List<Episode> _episodes;
    /**
     * True only while a next-page request started by expandGetData is in flight.
     */
    protected boolean _isExpandingGetData;
    /**
     * Offset of the next page request, moved in steps of 10 and written into the URL by feedURL.
     */
    protected int _getDataStartIndex;

    /**
     * Set true after a non-empty page and false after an empty page or a failed connection.
     */
    protected boolean _hasMoreData;

    /**
     * The one feed request in flight; each getData cancels it and replaces it.
     */
    protected MPCConnection _feedCon;

    /**
     * Raised only for a first load, not for a page expansion or a refresh.
     */
    protected boolean _isGettingData;

    /**
     * True during a refresh started by updateData, which makes addEpisodes clear the old list.
     */
    protected boolean _isUpdating;

    ///<summary>
    ///Initializes a new instance of the Manager.
    ///</summary>
    ///<param name="mgr">An instance of New MPCConnectionsManager.</param>
    public MPCFeedManagerBase(MPCConnectionsManager mgr)
    {
        super(mgr);

        addSelf();
    }

    ///<summary>
    ///Sets the FeedSubType for this feed and clears the loaded episodes.
    ///</summary>
    ///<param name="subType">The FeedSubType to be set for this feed.</param>
    public void setFeedSubType(FeedSubType subType)
    {
        // Setting the current subtype again is a no-op and keeps the loaded episodes.
        if (_feedSubType != subType)
        {
            _feedSubType = subType;

            if (feedListener != null)
                feedListener.feedSubTypeChanged(subType);

            // The listener hears of the subtype change before the removal. Nothing is fetched
            // here; the caller's next getData starts again from offset 0.
            removeEpisodes();

            setGetDataStartIndex(0);
        }
    }


    ///<summary>
    /// List Of Episode in this feed 
    ///</summary>
    @Override
    public List<Episode> getEpisodes()
    { return _episodes; }

    ///<summary>
    ///Gets Number of Episodes in this feed 
    ///</summary>
    @Override
    public int getEpisodesCount()
    { return _episodes == null? 0: _episodes.size(); }

    /**
     * Refresh results replace the list and other results append to it. The listener receives the
     * removed indexes first, then the inserted ones.
     */
    public void addEpisodes(List<Episode> episodes)
    {
        List<Integer> insertedEpisodesIndexes = new ArrayList<Integer>();

        if (_episodes == null)
            _episodes = new ArrayList<Episode>();

        //remove all old episodes when refreshing
        if (this.isUpdatingData())
        {
            removeEpisodes();
        }        

        //sort popular episodes by play count
        if (getFeedSubType() == FeedSubType.Popular)
        {
            // This sorts the caller's list in place and only orders the incoming page by play
            // count, not the episodes already loaded.
            Collections.sort(episodes, new PlayCountComp());
        }

        // Inserted indexes continue from the old size: with 5 episodes loaded and 3 arriving, the
        // listener gets 5, 6 and 7.
        int startIndex = _episodes.size();
        _episodes.addAll(episodes);

        for (int i = 0; i < episodes.size(); i++)
        {
            int newIndex = startIndex + i;
            insertedEpisodesIndexes.add(newIndex);
        }

        if (feedListener != null)
            feedListener.feedItemsInsertedAtIndexes(insertedEpisodesIndexes);
    }

    


    /**
     * Returns without notifying when the list is null. An empty list still sends the listener an
     * empty index list.
     */
    public void removeEpisodes()
    {
        if (_episodes == null)
            return;

        // Indexes are collected before clear so that the listener learns every position that was
        // removed, 0 to size minus 1.
        List<Integer> itemsToRemove = new ArrayList<Integer>();
        for (int i = 0; i < _episodes.size(); i++)
        {
            itemsToRemove.add(i);
        }

        _episodes.clear();

        if (feedListener != null)
            feedListener.feedItemsRemovedAtIndexes(itemsToRemove);
    }

    /////FEED CONNECTION METHODS
    ///<summary>
    /// FeedSubType for this feed
    ///</summary>
    public FeedSubType getFeedSubType()
    {
        return _feedSubType;
    }

    ///<summary>
    ///Retrieve the Feed data
    ///</summary>
	@Override
    public void getData()
    {
        // Cancelling first keeps a single feed request outstanding, so a slower earlier reply
        // cannot add a stale page.
        if (_feedCon != null)
        {
            _feedCon.cancel();
            _feedCon = null;
        }

        // Any exception, for example a URI that fails to parse, is swallowed, and the getting-data
        // flag then stays unchanged.
        try
        {
            // A failed first page leaves the offset at -10 (0 minus 10), so it is clamped back to
            // 0 here.
            if (_getDataStartIndex < 0)
                _getDataStartIndex = 0;

            _feedCon = _connectionsManager.createConnection(true);
            String feedUrl = feedURL();
            // A null URL means the device secret is still loading; apiURL has registered this
            // manager, and secretValueSucceeded calls getData again.
            if (feedUrl != null)
            {
                _feedCon.setURL(new URI(feedUrl));

                // The Feed tag is what lets connectionSucceeded and connectionFailed tell this
                // request apart from other connections that only pass through to the base class.
                _feedCon.type = MPCConnectionType.Feed;
                _feedCon.setConnectionListener(this);
                _feedCon.GETRequest();

                //only a first load notifies the getting data state, not expanding or updating
                if (!isExpandingGetData() && !isUpdatingData())
                    setIsGettingData(true);
            }
        }
        catch (Exception ex)
        { }
    }

    protected String getFeedTypeString()
    {
        StringBuilder feedStringBuilder = new StringBuilder();

        // An unmatched type adds nothing, so that URL segment is left out. A null _feedType makes
        // the switch throw, and getData's catch swallows that exception.
        switch (_feedType)
        {
            case Global:
                feedStringBuilder.append( "/globalfeed");
                break;

            case User:
                feedStringBuilder.append("/myfeed");
                break;

            case Show:
                feedStringBuilder.append("/chshow");
                break;

            case Channel:
                feedStringBuilder.append("/channel");
                break;

            default:
                break;
        }

        return feedStringBuilder.toString();
    }

    protected String getFeedSubTypeString()
    {
        StringBuilder subTypeStringBuilder = new StringBuilder();

        switch (_feedSubType)
        {
            case Home:
                subTypeStringBuilder.append("/home");
                break;

            case Recent:
                subTypeStringBuilder.append("/recent");
                break;

            case Popular:
                subTypeStringBuilder.append("/popular");
                break;

            case Featured:
                subTypeStringBuilder.append("/featured");
                break;

            default:
                break;
        }

        return subTypeStringBuilder.toString();
    }

    /**
     * Yields, in order, the API base, type segment, subtype segment, start offset and user value,
     * for example base + "/globalfeed/recent/10/0" on the second page without a user manager.
     */
    protected String feedURL()
    {
        String apiUrl = apiURL();
        if (apiUrl == null)
            return null;

        StringBuilder url = new StringBuilder();

        // apiURL is evaluated a second time here; the first result only served the null check.
        url.append(apiURL());

        url.append(getFeedTypeString());

        url.append(getFeedSubTypeString());

        url.append("/" + getDataStartIndex());

        // Without a default UserManager the last path segment is 0.
        if (UserManager.defaultManager == null)
            url.append("/0");
        else
            url.append("/" + UserManager.defaultManager.getValue());

        return url.toString();
    }

    ///<summary>
    ///Representation of The Index used to load the next feed.
    ///</summary>
	@Override
    public int getDataStartIndex()
    { return _getDataStartIndex; }

    /**
     * Only updates the field and sends no notification, unlike the flag setters.
     */
    protected void setGetDataStartIndex(int startIndex)
    {
        if (_getDataStartIndex != startIndex)
        {
            _getDataStartIndex = startIndex;
        }
    }


    //IExpandableGetData

	@Override
    public boolean isGettingData()
    { return _isGettingData; }

	/**
	 * Listener is told only when the value actually changes; the same holds for the expanding flag
	 * below.
	 */
	@Override
    public void setIsGettingData(boolean value)
    {
        if (_isGettingData != value)
        {
            _isGettingData = value;

            if (feedListener != null)
                feedListener.feedIsGettingDataChanged(value);
        }
    }

	@Override
    public boolean isExpandingGetData()
    { return _isExpandingGetData; }

	@Override
    public void setIsExpandingGettingData(boolean value)
    {
        if (_isExpandingGetData != value)
        {
            _isExpandingGetData = value;

            if (feedListener != null)
                feedListener.feedIsExpandingGetDataChanged(value);
        }
    }

	@Override
    public void expandGetData()
    {
        // The increment happens before getData, so feedURL already sees the new offset: a feed at
        // 0 requests 10 next.
        _getDataStartIndex += 10;

        setIsExpandingGettingData(true);
        getData();
    }

	@Override
    public boolean getHasMoreData()
    { return _hasMoreData; }

	@Override
    public void updateData()
    {
        // Setting the flag before getData keeps the first-load flag down and makes addEpisodes
        // clear the old episodes when the reply arrives.
        this.setUpdating(true);
        setGetDataStartIndex(0);
        getData();
    }

	@Override
    public boolean isUpdatingData()
    { return _isUpdating; }

	@Override
    public void expandUpdateData()
    {
    }

	@Override
    public int getUpdateDataStartIndex()
    { return 0; }

	@Override
    public boolean getUpdateHasMoreData()
    { return false; }


    /**
     * Resumes the fetch that getData gave up on while apiURL returned null.
     */
    @Override
    public void secretValueSucceeded()
    {
        super.secretValueSucceeded();

        getData();
    }

    /**
     * While the secret is loading, the feed reports itself as getting data.
     */
    @Override
    public void secretValueIsLoading(boolean value)
    {
        super.secretValueIsLoading(value);

        setIsGettingData(value);
    }

    /**
     * A secret failure is turned into a feed failure. Tagging the connection Feed makes
     * connectionFailed run its feed branch, including the offset rollback.
     */
    @Override
    public void secretValueFailed(MPCConnection connection)
    {
        super.secretValueFailed(connection);

        setIsGettingData(false);
        connection.type = MPCConnectionType.Feed;
        this.connectionFailed(connection);
    }



	/**
	 * Only Feed connections are handled here. Every connection is then passed to super, which
	 * removes it from the connections manager.
	 */
	@Override
    public void connectionSucceeded(MPCConnection connection)
    {

        if (connection.type == MPCConnectionType.Feed)
        {
            setIsGettingData(false);

            FeedJSON feedJson = new FeedJSON(connection.responseString);
            // When result is true, the reply holds episodes. When it is false, its error is passed
            // to feedFailed.
            if (feedJson.result)
            {
                List<Episode> responseEpisodes = feedJson.getEpisodes();

                // Only the global recent feed carries notification times. A missing key makes get
                // throw JSONException, which is logged and does not stop the episodes from being
                // added.
                if (this.getFeedSubType()==FeedSubType.Recent && _feedType == FeedType.Global) {
                    try {
                        onLocalNotificationChange(((JSONObject) feedJson.message).get("local_push_notifications"));
                    } catch (JSONException e) {
                        Log.i(this.getClass().getSimpleName(), "mpc feed managerabase "+ e.getMessage());

                    }


                }

                // An empty page ends paging: after an expand to 20 the offset goes back to 10, so
                // the same offset is asked for again next time.
                if (responseEpisodes.isEmpty())
                {
                    //No more data to return with this result
                    _getDataStartIndex -= 10;
                    _hasMoreData = false;
                }
                else
                {
                    _hasMoreData = true;
                    addEpisodes(responseEpisodes);

                }
            }
            else
            {
                // The same page rollback as a failed connection.
                _getDataStartIndex -= 10;
                if (feedListener != null)
                    feedListener.feedFailed(new MPCException(feedJson.error));
            }

            // Both flags are cleared whatever the outcome, so the listeners leave their loading
            // state.
            setIsExpandingGettingData(false);
            this.setUpdating(false);
        }

        super.connectionSucceeded(connection);
    }


	/**
	 * On failure the offset steps back 10 and paging stops, so a failed expand from 10 leaves the
	 * offset at 0.
	 */
	@Override
    public void connectionFailed(MPCConnection connection)
    {
        if (connection.type == MPCConnectionType.Feed)
        {
            //An Error occurred
            if (feedListener != null)
                feedListener.feedFailed(new ConnectionException(connection._exception));

            // On a first page this gives -10, which getData clamps to 0.
            _getDataStartIndex -= 10;
            _hasMoreData = false;

            setIsGettingData(false);
            setIsExpandingGettingData(false);
            setUpdating(false);
        }

        super.connectionFailed(connection);
    }

	/**
	 * Called from the constructor, so each feed manager is added to Episode's collection as soon
	 * as it is created.
	 */
	@Override
    public void addSelf()
    {
        //add self to episodes collection for update notifications
        Episode.addIEpisodesCollection(this);
    }

    //IExpandableUpdateData

    public void setUpdating(boolean _isUpdating)
    {

        // onUpdateIsLoadingChanged fires only on a real change, so repeated calls with the same
        // value stay silent.
        if (this._isUpdating!=_isUpdating) {
            this._isUpdating = _isUpdating;
            if (getOnUpdateListener() != null)
                getOnUpdateListener().onUpdateIsLoadingChanged(_isUpdating);
        }

    }

    public OnUpdateListener getOnUpdateListener() {
        return _onUpdateListener;
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this._onUpdateListener = onUpdateListener;
    }

    /**
     * Each call hands one time, text and id to NotificationHelper.
     */
    @Override
    public void onLocalNotificationUpdate(Calendar mComingCalendar, String mComingText, int mID) {
        NotificationHelper.setmLocalNotifcationDATA(mComingCalendar,mComingText,mID);
    }

    @Override
    public void onLocalNotificationChange(Object mComingObject) {
        try {
            // A JSONException from any entry, such as a missing "timing" or "text", ends the whole
            // loop, so the entries after it are not scheduled.
            JSONArray mTimes= (JSONArray) mComingObject;
        for (int i=0;i<mTimes.length();i++){
            JSONObject mObject = mTimes.getJSONObject(i);
            String sTime=mObject.getString("timing");
                String sText=mObject.getString("text");
                Calendar mCalendar=Calendar.getInstance();

                String mHour="";
                String mMinute="";
                try {
                     // "18:30" gives hour 18 and minute 30. Without a colon the minute stays empty
                     // and the entry is skipped, as is one whose hour or minute is not a number.
                     mHour = sTime.split(":")[0];
                     mMinute = sTime.split(":")[1];
                }catch (Exception mException)
                {
                    mException.printStackTrace();
                }

                if (mHour.matches("\\d+") && mMinute.matches("\\d+")) {
                    mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mHour));
                    mCalendar.set(Calendar.MINUTE, Integer.parseInt(mMinute));
                    // The entry's array position i serves as its notification id, so the first
                    // time always gets id 0.
                    onLocalNotificationUpdate(mCalendar,sText,i);
                }


        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
