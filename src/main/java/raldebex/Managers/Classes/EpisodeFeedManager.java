/*
 * Pages the comments of one episode from the API, ten at a time, keeps them in _comments, and
 * tells an IEpisodesFeedListener which positions were inserted or removed. A first load,
 * expandGetData (next page) and updateData (refresh from index 0) all go through getData and
 * feedURL. The reply in connectionSucceeded appends the page; on a refresh it first clears the old
 * comments. One flag per request kind shows which is running, and every reply or failure resets
 * all three. setEpisode must come before getData, since the URL uses the episode ID.
 */
package raldebex.Managers.Classes;

import JSON.CommentsJSON;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Comment;
import raldebex.DataTypes.Episode;
import raldebex.Enums.MPCConnectionType;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.ICommentsCollection;
import raldebex.Managers.Interfaces.IEpisodesFeedListener;
import raldebex.Managers.Interfaces.IExpandableGetData;
import raldebex.Managers.Interfaces.IExpandableUpdateData;
import raldebex.Managers.Interfaces.OnUpdateListener;

public class EpisodeFeedManager extends MPCManagerBase implements ICommentsCollection, IExpandableGetData ,IExpandableUpdateData{


    /**
     * Raised only for a first load; expand and refresh use their own flags.
     */
    protected boolean _isGettingData;
    protected boolean _isExpandingGetData;
    protected boolean _isUpdating;
    /**
     * False after an empty page; set to true by any page that has comments.
     */
    protected boolean _hasMoreData;
    protected Episode _episode;
    protected List<Comment> _comments;
    /**
     * Offset sent as the page start; moves in steps of 10.
     */
    private int _getDataStartIndex;
    protected IEpisodesFeedListener _listener;
    private OnUpdateListener _onUpdateListener;

    public EpisodeFeedManager(MPCConnectionsManager mgr) {
        super(mgr);
    }

    public void setEpisode(Episode episode){
        if(_episode!=episode){
            _episode=episode;
        }
    }

    public IEpisodesFeedListener getListener() {
        return _listener;
    }

    public void setListener(IEpisodesFeedListener listener){
        if(_listener!=listener){
            _listener=listener;
        }
    }

    /**
     * Appends one page. During a refresh the old comments are removed first, so the listener gets
     * the removal before the insertion; with 10 old and 10 new comments an expand inserts at
     * indexes 10 to 19, while a refresh inserts at 0 to 9.
     */
    public void addComments(List<Comment> comments){
        List<Integer> inseretedIndexes=new ArrayList<Integer>();
        if(_comments==null)
            _comments=new ArrayList<Comment>();

        if(isUpdatingData()){
            removeComments();
        }

        _comments.addAll(comments);
        for (int i=0;i<comments.size();i++){
            // the new comments sit at the end of the list
            inseretedIndexes.add(new Integer(_comments.size()-comments.size()+i));
        }
        if(_listener!=null)
            _listener.feedItemsInsertedAtIndexes(inseretedIndexes);
    }

    /**
     * Indexes 0 to size-1 are gathered before the clear, so the listener is told the old
     * positions; an empty list still notifies, with no indexes.
     */
    public void removeComments(){
        if(_comments!=null){
            List<Integer> itemsToRemove=new ArrayList<Integer>();
            for (int i=0;i<_comments.size();i++)
                itemsToRemove.add(i);

            _comments.clear();
            if(_listener!=null)
                _listener.feedItemsRemovedAtIndexes(itemsToRemove);
        }
    }

    public Episode getEpisode() {
        return _episode;
    }

    @Override
    public void getData() {
        // The guard only blocks while a first load is pending, since expand and refresh never
        // raise _isGettingData.
        if(!isGettingData()){
            try{
                MPCConnection con= _connectionsManager.createConnection(true);
                String path=feedURL();
                if(path!=null){
                    con.setURL(new URI(path));
                    con.type= MPCConnectionType.Feed;
                    con.setConnectionListener(this);
                    con.GETRequest();
                    if(!isUpdatingData()&&!isExpandingGetData())
                        setIsGettingData(true);
                }
            }catch (Exception e){
                if(_listener!=null)
                    _listener.feedFailed(e);
                // A failed expand steps the offset back by 10 so the next expand asks for the same
                // page.
                if(isExpandingGetData())
                    setGetDataStartIndex(getDataStartIndex()-10);
                setIsExpandingGettingData(false);
                setUpdating(false);
            }
        }
    }

    /**
     * Builds apiURL + /comments/<episode id>/<start index>/<user value>, with 0 when there is no
     * UserManager; episode 7 after two expands gives .../comments/7/20/<value>. Returns null when
     * apiURL is null, and getData then sends nothing.
     */
    protected String feedURL() {
        String path=null;
        StringBuilder stringBuilder=new StringBuilder();
        String apiURL=apiURL();

        if (apiURL!=null){
            stringBuilder.append(apiURL());
            stringBuilder.append("/comments");
            stringBuilder.append("/"+getEpisode().ID);
            stringBuilder.append("/"+getDataStartIndex());

            if(UserManager.defaultManager==null)
                stringBuilder.append("/0");
            else
                stringBuilder.append("/"+UserManager.defaultManager.getValue());

            path=stringBuilder.toString();

        }
        return path;
    }

    @Override
    public boolean isGettingData() {
        return _isGettingData;
    }

    @Override
    public int getDataStartIndex() {
        return _getDataStartIndex;
    }

    @Override
    public boolean getHasMoreData() {
        return _hasMoreData;
    }

    @Override
    public void setIsGettingData(boolean value) {
        if(_isGettingData!=value){
            _isGettingData=value;
            if(_listener!=null)
                _listener.feedIsGettingDataChanged(value);
        }
    }

    @Override
    public void expandGetData() {
        // Moves to the next page before requesting, e.g. from 10 to 20; a thrown error or an empty
        // reply moves it back.
        setGetDataStartIndex(getDataStartIndex() + 10);
        setIsExpandingGettingData(true);
        getData();
    }



    @Override
    public void updateData() {
        // A refresh restarts at 0 and, through addComments, replaces the list rather than
        // appending to it.
        setUpdating(true);
        setGetDataStartIndex(0);
        getData();
    }

    @Override
    public boolean isUpdatingData() {
        return _isUpdating;
    }

    /**
     * A refresh is not paged and always starts at 0, which is why the two getters below return
     * fixed values.
     */
    @Override
    public void expandUpdateData() {

    }

    @Override
    public int getUpdateDataStartIndex() {
        return 0;
    }

    @Override
    public boolean getUpdateHasMoreData() {
        return false;
    }

    @Override
    public void connectionSucceeded(MPCConnection connection) {
        if(connection.type==MPCConnectionType.Feed){
            CommentsJSON json=new CommentsJSON(connection.responseString);
            if(json.result){
                List<Comment> responseComments=json.getComments();
                // An empty page marks the end. The index is stepped back so a later expand asks
                // for the same page again; a first page stays at 0, and a refresh with no
                // comments clears the old ones.
                if(responseComments.isEmpty()){
                    if(isUpdatingData())
                        removeComments();
                    if(getDataStartIndex()>0)
                        setGetDataStartIndex(getDataStartIndex()-10);
                    _hasMoreData = false;
                }else {
                    _hasMoreData = true;
                    addComments(responseComments);
                }

            }
            else{
                // A reply whose result flag is false passes json.error to the listener; the
                // comments and the index stay as they were.
                if(_listener!=null){
                    _listener.feedFailed(new MPCException(json.error));
                }

            }
            // Every reply clears all three flags, whatever kind of request it answered.
            setIsGettingData(false);
            setIsExpandingGettingData(false);
            setUpdating(false);

        }
    }



    @Override
    public void connectionFailed(MPCConnection connection) {
        if(connection.type==MPCConnectionType.Feed){
            if(_listener!=null){
                // The connection's own exception is wrapped in a ConnectionException for the
                // listener, then all three flags are cleared.
                _listener.feedFailed(new ConnectionException(connection._exception));
            }
            setIsGettingData(false);
            setIsExpandingGettingData(false);
            setUpdating(false);
        }

    }




    @Override
    public void secretValueStatusChanged(SecretValueStatus status) {

    }

    @Override
    public List<Comment> getComments() {
        return _comments;
    }

    @Override
    public boolean isExpandingGetData() {
        return _isExpandingGetData;
    }

    @Override
    public void setIsExpandingGettingData(boolean value) {
        if(_isExpandingGetData!=value){
            _isExpandingGetData=value;
            if(_listener!=null)
                _listener.feedIsExpandingGetDataChanged(value);
        }
    }

    /**
     * No listener is told; the new index only takes effect in the next feedURL.
     */
    public void setGetDataStartIndex(int _getDataStartIndex) {
        this._getDataStartIndex = _getDataStartIndex;
    }

    /**
     * The update listener is told only when the value actually changes.
     */
    public void setUpdating(boolean _isUpdating) {
        if (this._isUpdating != _isUpdating) {
            this._isUpdating = _isUpdating;
            if (getOnUpdateListener() != null)
                getOnUpdateListener().onUpdateIsLoadingChanged(_isUpdating);
        }
    }

    public OnUpdateListener getOnUpdateListener() {
        return _onUpdateListener;
    }

    public void setOnUpdateListener(OnUpdateListener _onUpdateListener) {
        this._onUpdateListener = _onUpdateListener;
    }
}
