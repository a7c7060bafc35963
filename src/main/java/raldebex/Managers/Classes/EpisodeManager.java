/*
 * Loads one episode's details and reports the outcome to three optional listeners, on top of the
 * audio behaviour inherited from AudioBaseManger. getData sends a GET to the path from
 * getDataPath, which is built from the current audio's ID. connectionSucceeded then replaces the
 * audio with the parsed episode. The keyword methods return the episode words for the ones this
 * class overrides.
 */
package raldebex.Managers.Classes;

import JSON.EpisodeJSON;

import java.net.URI;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Episode;
import raldebex.Enums.MPCConnectionType;
import raldebex.Managers.Exceptions.ConnectionException;
import raldebex.Managers.Exceptions.MPCException;
import raldebex.Managers.Interfaces.IGetData;
import raldebex.Managers.Interfaces.OnGetDataFailedListener;
import raldebex.Managers.Interfaces.OnGetDataSucceededListener;
import raldebex.Managers.Interfaces.OnIsGettingDataChangedListener;

public class EpisodeManager extends AudioBaseManger implements IGetData {
    private boolean _isGettingData;

    protected OnGetDataSucceededListener _onGetSucceededListener;
    protected OnGetDataFailedListener _onGetFailedListener;
    protected OnIsGettingDataChangedListener _onIsGettingDataChangedListener;

    public OnGetDataSucceededListener getOnGetSucceededListener() {
        return _onGetSucceededListener;
    }

    public void setOnGetSucceededListener(OnGetDataSucceededListener onGetSucceededListener) {
        this._onGetSucceededListener = onGetSucceededListener;
    }

    public OnGetDataFailedListener getOnGetFailedListener() {
        return _onGetFailedListener;
    }

    public void setOnGetFailedListener(OnGetDataFailedListener onGetFailedListener) {
        this._onGetFailedListener = onGetFailedListener;
    }

    public OnIsGettingDataChangedListener getOnIsGettingDataChangedListener() {
        return _onIsGettingDataChangedListener;
    }

    public void setOnIsGettingDataChangedListener(OnIsGettingDataChangedListener onIsGettingDataChangedListener) {
        this._onIsGettingDataChangedListener = onIsGettingDataChangedListener;
    }

    public EpisodeManager(MPCConnectionsManager mgr) {
        super(mgr);
    }

    /**
     * Narrows the base getter with a cast, which throws ClassCastException if the base holds an
     * audio that is not an Episode.
     */
    @Override
    public Episode getAudio() {
        return (Episode) super.getAudio();
    }

    public void setAudio(Episode ep) {
        super.setAudio(ep);

    }
    /**
     * Each keyword method returns a fixed word naming one episode action; the base class decides
     * where it is used.
     */
    @Override
    public  String getLikeKeyword(){
        return "likeepisode";
    }


    @Override
    public  String getUnLikeKeyword(){
        return "unlikeepisode";
    }

    @Override
    public  String getDeleteKeyword(){
        return "deleteepisode";
    }

    @Override
    public  String getTrackStartedKeyword(){
        return "episodeplay";
    }

    @Override
    public String getTrackPausedKeyword() {
        return "episodepaused";
    }

    @Override
    public String getTrackCompletedKeyword(){
        return "episodeplayed";
    }

    @Override
    public String getTrackUpdateKeyword(){
        return "episodeplaying";
    }


    /**
     * The path comes from _audio.ID, so setAudio must be called first. With a null _audio the
     * exception is caught here, no request is sent and the failure listener is told.
     */
    @Override
    public void getData(){
        try{
            // The flag is raised only after GETRequest returns, so an exception while building the
            // request leaves it false.
            MPCConnection con= _connectionsManager.createConnection(false);
            String path=getDataPath();

            con.setURL(new URI(path));
            con.setConnectionListener(this);
            con.type= MPCConnectionType.Feed;
            con.GETRequest();

            setIsGettingData(true);
        }catch (Exception e){
            if(getOnGetFailedListener()!=null)
                getOnGetFailedListener().getDataFailed(e);
        }
    }

    /**
     * Builds apiURL + /episode/<id>/<user value>, with 0 when there is no UserManager; ID 42 with
     * no user gives .../episode/42/0.
     */
    public String getDataPath(){
        StringBuilder sb = new StringBuilder();
        sb.append(apiURL());
        sb.append("/episode");
        sb.append("/" + _audio.ID);

        if(UserManager.defaultManager==null)
            sb.append("/0");
        else
            sb.append("/" + UserManager.defaultManager.getValue());

        return sb.toString();
    }

    @Override
    public boolean isGettingData() {
        return _isGettingData;
    }

    /**
     * The listener is told only on a real change, so repeated calls with the same value stay
     * silent.
     */
    @Override
    public void setIsGettingData(boolean value) {
        if (_isGettingData != value) {
            _isGettingData = value;
            if (getOnIsGettingDataChangedListener() != null)
                getOnIsGettingDataChangedListener().feedIsGettingDataChanged(value);
        }
    }

    @Override
    public void connectionSucceeded(MPCConnection connection) {
        // The base class handles its own connection types first; the Feed type here marks the
        // episode request.
        super.connectionSucceeded(connection);
        if(connection.type== MPCConnectionType.Feed){
            EpisodeJSON json=new EpisodeJSON(connection.responseString);
            if(json.result){
                Episode ep=json.getEpisode();
                // A successful reply without an episode keeps the current audio but still reports
                // success.
                if(ep!=null)
                    setAudio(ep);

                if(getOnGetSucceededListener()!=null)
                    getOnGetSucceededListener().getDataSucceeded();

            }
            else{
                if(getOnGetFailedListener()!=null){
                    getOnGetFailedListener().getDataFailed(new MPCException(json.error));
                }

            }
            // Cleared after the listeners run, whereas connectionFailed clears it before telling
            // the failure listener.
            setIsGettingData(false);

        }
    }

    @Override
    public void connectionFailed(MPCConnection connection) {
        super.connectionFailed(connection);
        if(connection.type== MPCConnectionType.Feed){
            setIsGettingData(false);
            if(getOnGetFailedListener()!=null){
                getOnGetFailedListener().getDataFailed(new ConnectionException(connection._exception));
            }


        }
    }

}
