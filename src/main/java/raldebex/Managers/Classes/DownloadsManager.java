/*
 * Keeps the list of downloaded episodes, loaded from SettingsDB at construction, and runs each new
 * download in two steps. download(episode, listener) registers the listener in _progressListeners
 * and asks the API for a file path. connectionSucceeded passes that path to download(episode,
 * path), which starts a DownloadFile task kept in _downloadTasks. The task streams the file into
 * the downloads directory and reports progress to the listener; on success it adds the episode to
 * _episodes, sets its local path and saves it. stopDownload, stopAllDownload and the task's own
 * callbacks empty the two collections again and clear the episode's in-progress flag.
 */
package raldebex.Managers.Classes;

import DB.SettingsDB;

import Font.Farsi;

import JSON.DownloadJSON;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.selrario.menassah.Home;
import com.selrario.menassah.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import raldebex.Connection.MPCConnection;
import raldebex.Connection.MPCConnectionsManager;
import raldebex.DataTypes.Episode;
import raldebex.Enums.MPCConnectionType;
import raldebex.Enums.SecretValueStatus;
import raldebex.Managers.Interfaces.IEpisodesCollection;
import raldebex.Managers.Interfaces.IProgressListener;

public class DownloadsManager extends MPCManagerBase implements IEpisodesCollection {

    public static  DownloadsManager sharedManager;
    /**
     * Episodes with a finished download. Filled from the database and by onPostExecute; delete and
     * deleteAll shrink it.
     */
    protected List<Episode> _episodes;
    /**
     * Listener per episode being downloaded, held from the path request until the task ends or is
     * stopped. Its keys form the in-progress set; getProgress and stopDownload match them on ID,
     * not on the key instance.
     */
    protected Hashtable<Episode,IProgressListener> _progressListeners;

    /**
     * Running DownloadFile tasks; created on the first transfer, and each task removes itself when
     * it finishes or is cancelled.
     */
    protected List<DownloadFile> _downloadTasks;
    /**
     * Read-only view of the episodes that currently have a listener. Each call copies the
     * Hashtable keys into a new list, in no set order, and its addSelf is empty, so this view is
     * not registered the way the manager is.
     */
    private IEpisodesCollection _onProgressEpisodes=new IEpisodesCollection(){

        @Override
        public List<Episode> getEpisodes() {
            ArrayList<Episode> episodes =new ArrayList<Episode>();
            if(_progressListeners!=null){
                Enumeration<Episode> iterator=_progressListeners.keys();
                while (iterator.hasMoreElements()){
                    Episode episode=iterator.nextElement();
                    episodes.add(episode);
                }

                return episodes;
            }
            return episodes;
        }

        @Override
        public int getEpisodesCount() {
            return _progressListeners==null?0:_progressListeners.size();
        }

        @Override
        public void addSelf() {

        }
    };




    /**
     * Loading must come first so the list exists before addSelf hands this manager to Episode.
     */
    public DownloadsManager(MPCConnectionsManager mgr) {
        super(mgr);
        loadFromDB();
        addSelf();
    }

    public void loadFromDB(){
        SettingsDB db=new SettingsDB(Home.sharedActivity);
        List<Episode> episodes=db.loadDownloads();
        _episodes=episodes;
    }

    public void saveToDB(Episode episode){
        SettingsDB db=new SettingsDB(Home.sharedActivity);
        db.saveToDownloads(episode);
    }


    /**
     * Returns the local path of the stored download with the same ID, or null when none matches; a
     * match whose path is null also gives null.
     */
    public String getIsEpisodeDownloaded(Episode episode){
        List<Episode> episodes=getEpisodes();
        if(episodes!=null){
            for(Episode episode1:episodes){
                if(episode1.ID==episode.ID)
                    return episode1.getLocalPath();
            }
        }
        return null;
    }

    public void download(Episode episode,IProgressListener listener){
        // The request is only sent when the episode has no transfer and no local path, and is in
        // neither the downloaded list nor the in-progress view; those last two checks use
        // List.contains, so they rely on Episode equality rather than on ID.
        if(!episode.isDownloadOnProgress()&&episode.getLocalPath()==null&&!_episodes.contains(episode)&&!_onProgressEpisodes.getEpisodes().contains(episode)){
            try{
                MPCConnection con= _connectionsManager.createConnection(true);
                String path=getDownloadRequestPath(episode.ID);
                if(path!=null){
                    // The listener is put before the flag is set: a null listener makes
                    // Hashtable.put throw, the catch below swallows it, and the episode stays
                    // untouched with nothing sent.
                    if(_progressListeners==null)
                        _progressListeners=new Hashtable<>();
                    _progressListeners.put(episode,listener);
                    episode.setDownloadOnProgress(true, true);

                    con.setURL(new URI(path));
                    con.type= MPCConnectionType.DownloadPath;
                    con.setConnectionListener(this);
                    // The episode travels as the connection's tag so connectionSucceeded and
                    // connectionFailed can find it.
                    con.tag=episode;
                    con.GETRequest();

                }


            }catch (Exception e){}
        }

    }
    /**
     * Builds apiURL + /download/<id>/<user value>, with 0 in place of the value when there is no
     * UserManager; episode 42 with no user gives .../download/42/0.
     */
    public String getDownloadRequestPath(int episodeID){
        StringBuilder sb = new StringBuilder();
        sb.append(apiURL());
        sb.append("/download");
        sb.append("/"+episodeID);

        if(UserManager.defaultManager==null)
            sb.append("/0");
        else
            sb.append("/"+UserManager.defaultManager.getValue());

        return sb.toString();
    }

    /**
     * Second step, with the file URL from the server. The listener is looked up by ID, so if the
     * download was stopped in the meantime there is no listener and no task starts.
     */
    public void download(Episode episode,String path){
        IProgressListener listener= getProgress(episode);
        if(listener!=null){
            DownloadFile dwn=new DownloadFile(listener,episode);

            if(_downloadTasks==null)
                _downloadTasks=new ArrayList<>();

            _downloadTasks.add(dwn);
            dwn.execute(path);
        }



    }

    /**
     * Removes the episode from the list, the database and the disk, then clears its path. Removal
     * from the list relies on equals, while the file is found from this episode's own local path.
     */
    public void delete(Episode episode){
        _episodes.remove(episode);

        SettingsDB settingDB = new SettingsDB(Home.sharedActivity);
        settingDB.deleteFromDownloadList(episode);

        if(episode.getLocalPath()!=null){
            File epFile = new File(episode.getLocalPath());
            epFile.delete();
        }

        episode.setLocalPath(null, true);
    }

    /**
     * Deletes every stored file and clears each path before emptying the list and the database
     * table; downloads still in flight are left alone.
     */
    public void deleteAll(){
        for (int i= 0; i < _episodes.size(); i++){
            Episode tempEpisode= _episodes.get(i);
            if(tempEpisode.getLocalPath()!=null){
                File epFile = new File(tempEpisode.getLocalPath());
                epFile.delete();
            }
            tempEpisode.setLocalPath(null, true);
        }

        _episodes.clear();

        SettingsDB settingDB = new SettingsDB(Home.sharedActivity);
        settingDB.deleteAllFromDownloadList();
    }

    /**
     * Linear scan of the keys matching on ID, so a different Episode object with the same ID finds
     * the same listener; null when none matches or no download has begun yet.
     */
    public IProgressListener getProgress(Episode episode){


        if(_progressListeners!=null){
            Set<Episode> episodes=_progressListeners.keySet();
            for(Episode download:episodes){
                if(download.ID==episode.ID)
                    return _progressListeners.get(download);
            }
        }
        return null;
    }

    @Override
    public void connectionSucceeded(MPCConnection connection) {
        // Only path replies are handled, and the result flag chooses between starting the transfer
        // and stopping. The getProgress check skips replies for episodes stopped while the request
        // was pending.
        if(connection.type== MPCConnectionType.DownloadPath){
            DownloadJSON json=new DownloadJSON(connection.responseString);
            if(json.result){
                String filepath=json.getFilePath();
                Episode ep;
                if(connection.tag!=null&&connection.tag instanceof Episode){
                    ep=(Episode)connection.tag;
                    if(getProgress(ep)!=null)
                        download(ep,filepath);

                }
            }
            else{
                Episode ep;
                if(connection.tag!=null&&connection.tag instanceof Episode){
                    ep=(Episode)connection.tag;
                    if(getProgress(ep)!=null)
                        stopDownload(ep);

                }
            }
        }
    }

    @Override
    public void connectionFailed(MPCConnection connection) {
        if(connection.type== MPCConnectionType.DownloadPath){
            Episode ep;
            if(connection.tag!=null&&connection.tag instanceof Episode){
                ep=(Episode)connection.tag;
                if(getProgress(ep)!=null)
                    stopDownload(ep);

            }
        }
    }

    @Override
    public void secretValueStatusChanged(SecretValueStatus status) {

    }

    @Override
    public List<Episode> getEpisodes() {
        return _episodes;
    }

    @Override
    public int getEpisodesCount() {
        return _episodes==null?0:_episodes.size();
    }

    @Override
    public void addSelf() {
        Episode.addIEpisodesCollection(this);
    }

    /**
     * Finds the registered key with the same ID; tempEpi is reset on each miss, so it ends as null
     * when nothing matches. Needs _progressListeners to exist, so at least one download must have
     * begun.
     */
    public void stopDownload(Episode episode){

            Episode tempEpi=null;
            Enumeration<Episode> enumrat=_progressListeners.keys();
            while (enumrat.hasMoreElements()){
                tempEpi=enumrat.nextElement();
                if(tempEpi.ID==episode.ID)
                    break;
                tempEpi=null;
            }

        // Cancels the first task with that ID; cancel(true) lets AsyncTask interrupt the
        // background thread.
        if((tempEpi!=null)&&(_downloadTasks!=null)&&(_downloadTasks.size()!=0)){
                int j=0;
                for(j=0;j<_downloadTasks.size();j++){
                    DownloadFile task= _downloadTasks.get(j);
                    if(task.getEpisode().ID==tempEpi.ID){
                        task.cancel(true);
                        break;
                    }

                }
            }

        // With only a path request pending there is no task, so dropping the listener is enough:
        // the later reply finds no listener and is ignored.
        if(tempEpi!=null){
            _progressListeners.remove(tempEpi);
            tempEpi.setDownloadOnProgress(false,true);

            if((tempEpi!=null)&&(_downloadTasks!=null)&&(_downloadTasks.size()!=0)){
                int j=0;
                for(j=0;j<_downloadTasks.size();j++){
                    DownloadFile task= _downloadTasks.get(j);
                    if(task.getEpisode().ID==tempEpi.ID){
                        // Calling onCancelled directly removes the task and deletes the partial
                        // file now, instead of waiting for AsyncTask to run it after
                        // doInBackground returns.
                        task.onCancelled();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Every task is cancelled, then every episode still registered (a pending path request or a
     * transfer) loses its in-progress flag and both collections are cleared.
     */
    public void stopAllDownload(){
        if(_downloadTasks!=null){

            for(int j=0;j<_downloadTasks.size();j++){
                DownloadFile task= _downloadTasks.get(j);
                task.cancel(true);
            }

            _downloadTasks.clear();


        }
        if(_progressListeners!=null){
            Set<Episode> episodes=_progressListeners.keySet();
            for (Episode episode : episodes) {
                episode.setDownloadOnProgress(false, true);
            }
            _progressListeners.clear();
        }



    }

    public IEpisodesCollection getOnProgressEpisodes() {
        return _onProgressEpisodes;
    }


    /**
     * Transfers one file for one episode: doInBackground writes it and reports progress,
     * onProgressUpdate forwards that progress to the listener, and onPostExecute or onCancelled
     * record or undo the result.
     */
    public class DownloadFile extends AsyncTask<String, Long, Boolean> {
        private IProgressListener _listener;
        private Episode _episode;

        /**
         * Set once the output file is opened; stays null if the task fails before that point,
         * which is why cleanup checks it.
         */
        public String filePath;

        public DownloadFile(IProgressListener listener,Episode episode){
            _listener=listener;
            _episode=episode;
        }
        public Episode getEpisode(){
            return _episode;
        }



        @Override
        protected Boolean doInBackground(String... sUrl) {
            try{


                StringBuilder sb = new StringBuilder();

                // The file is named after the episode ID, so episode 42 becomes 42.men in the
                // downloads directory.
                sb.append(Integer.toString(_episode.ID));
                sb.append(".men");


                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The length comes from this first connection; the bytes are read later through a
                // second request made by openStream.
                long fileLength = connection.getContentLength();

                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                // Free bytes are available blocks times block size; with 1000 blocks of 4096 bytes
                // that is 4,096,000, so a 5,000,000-byte file is refused with a dialog.
                long sdAvailSize = (long)stat.getAvailableBlocks()
                        * (long)stat.getBlockSize();

                if(fileLength>=sdAvailSize){
                    Farsi.showMessageDialog(Home.sharedActivity, Home.sharedActivity.getString(R.string.NoFreeSpaceAvailableError));
                    return false;
                }

                InputStream input = new BufferedInputStream(url.openStream());
                File fileObj= new File(_connectionsManager.getDownloadsDir(),sb.toString());
                OutputStream output = new FileOutputStream(fileObj);
                filePath =fileObj.getPath();
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Reporting 0 first lets the listener show the total before any data arrives. Each
                // later report follows one read of up to 1024 bytes, e.g. 1024, 2048, 2500 for a
                // 2500-byte file with full reads.
                publishProgress(total,fileLength);
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress(total,fileLength);
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // A size that differs from the announced length counts as failure, so
                // onPostExecute deletes the file.
                if(fileLength!=fileObj.length())
                    return false;
            }
            catch (Exception e){
                // Any failure returns false, so onPostExecute removes the partial file if one was
                // opened.
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Long... progress) {
            super.onProgressUpdate(progress);
            if(_listener!=null)
                _listener.setProgress(progress[0],progress[1]);


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            _progressListeners.remove(_episode);
            _downloadTasks.remove(this);
            _episode.setDownloadOnProgress(false,true);
            if(filePath!=null){
                File file = new File(filePath);
                file.delete();
            }
        }

        @Override
        protected void onPostExecute(Boolean v) {
            super.onPostExecute(null);
            if(v){
                if(_episodes==null)
                    _episodes=new ArrayList<>();
                File fileObj= new File(filePath);
                if(fileObj.canRead()){
                    _episodes.add(_episode);
                    _episode.setLocalPath(filePath, true);
                    saveToDB(_episode);
                }
                else
                    onPostExecute(false);


            }
            else{
                if(filePath!=null){
                    File file = new File(filePath);
                    file.delete();
                }
            }

            // Cleanup for every outcome: clear the flag and drop the listener and this task, so
            // stopDownload and the in-progress view no longer see the episode.
            _episode.setDownloadOnProgress(false,true);
            _progressListeners.remove(_episode);
            _downloadTasks.remove(this);
        }

    }




}
