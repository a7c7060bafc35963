/*
 * Loads a remote image into an ImageView on a background task and keeps decoded bitmaps in one map
 * shared by every instance of the view. setImageURL checks that map first. On a miss it starts an
 * AsyncImageTask, unless the view's current task already holds the same URI; a task for a
 * different URI is cancelled. The task downloads and decodes over HTTP and reports back through
 * IAsyncImageTaskListener. bitmapDidFinish shows the result only if the view still wants that URI,
 * then stores it in the map.
 */
package com.selrario.menassah.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncImageView extends ImageView implements IAsyncImageTaskListener {
    /**
     * Held weakly, so the view does not keep its task reachable; once the task is collected,
     * getBitmapWorkerTask returns null and any new request starts a load.
     */
    private WeakReference<AsyncImageTask> taskReference;


    /**
     * The URI most recently requested; bitmapDidFinish compares against it, so a late result for
     * an older request is cached but not shown.
     */
    private URI _uri;
    /**
     * Static, so all AsyncImageView instances share one cache; saveToCache creates it lazily, and
     * until then it is null and loadFromCache returns null.
     */
    private static HashMap<URI, Bitmap> cache;

    public static void cleanCache() {
        if (cache != null) {
            cache.clear();
        }
    }

    public AsyncImageView(Context context){
        super(context);
    }
    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void saveToCache(URI uri, Bitmap bmp){
        if (cache == null){
            cache = new HashMap<URI, Bitmap>();
        }

        // Eviction happens only when a new key arrives at a full map: with 50 entries, ten are
        // removed in the HashMap's iteration order, leaving 40, and the put makes 41. Replacing an
        // existing key never evicts.
        if (!cache.containsKey(uri) && cache.size() >= 50){
            // ten bitmaps are evicted to make room for the new one
            Iterator<URI> keys = cache.keySet().iterator();
            for (int i=0;i<10;i++){
                keys.next();
                keys.remove();
            }
        }

        cache.put(uri, bmp);
    }

    private Bitmap loadFromCache(URI uri){
        return  cache == null? null :  cache.get(uri);
    }


    public void setImageURL(URI uri) {
        Bitmap bmp =loadFromCache(uri);

        // Recorded before the cache check, so bitmapDidFinish tests against the newest request
        // even when this call is a cache hit.
        _uri = uri;

        if (bmp == null) {

            // Check if the task is already working to load this URI
            if (cancelPotentialWork(uri)) {
                // Reached only when no live task exists, or the previous one was for another URI
                // and has just been cancelled; taskReference then points at the new task.
                AsyncImageTask task = new AsyncImageTask(this);
                taskReference = new WeakReference<AsyncImageTask>(task);
                task.execute(uri);
            }
        }else{
            setImageBitmap(bmp);
        }

    }

    public AsyncImageTask getBitmapWorkerTask() {
        return taskReference == null ? null : taskReference.get();
    }


    /**
     * Returns true when a new load should start: there is no live task, or the live task has
     * another URI and is cancelled with interruption. Returns false when the live task holds this
     * URI. The URIs are compared as references, so an equal but distinct URI object counts as
     * different.
     */
    public boolean cancelPotentialWork(URI uri) {
        boolean result = true;

        AsyncImageTask bitmapWorkerTask = getBitmapWorkerTask();
        if (bitmapWorkerTask != null) {
            URI bitmapData = bitmapWorkerTask.uri;
            if (bitmapData != uri) {
                bitmapWorkerTask.cancel(true);
            } else {
                result = false;
            }
        }
        return result;
    }


    @Override
    public void bitmapDidFinish(URI uri, Bitmap bmp) {
        // The bitmap is drawn only if the view still wants this URI, but it is cached either way.
        if (_uri.equals(uri)){
            setImageBitmap(bmp);
        }
        saveToCache(uri, bmp);
    }

    @Override
    public void bitmapDidFail(Exception ex) {
    }


    /**
     * Inner class that downloads one URI; the listener is held weakly so the task does not keep
     * the view reachable.
     */
    private class AsyncImageTask extends AsyncTask<URI, Void, Bitmap> {

        public URI uri;
        private WeakReference<IAsyncImageTaskListener> _listener;

        public AsyncImageTask(IAsyncImageTaskListener listener){
            this._listener = new WeakReference<IAsyncImageTaskListener>(listener);
        }

        @Override
        protected Bitmap doInBackground(URI... params) {
            Bitmap bmp = null;

            // is there a valid URI to use ?
            if (params.length >0){
                // uri is assigned here on the background thread, so a task that has not started
                // yet has a null uri, and cancelPotentialWork treats it as loading a different
                // URI.
                uri = params[0];
                bmp = getBitmap(uri);
            }

            return bmp;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // A null bitmap, whether from a failed request or undecodable data, is not reported
            // here; exceptions are reported from getBitmap instead.
            if (result != null && _listener != null){
                IAsyncImageTaskListener listener = _listener.get();
                listener.bitmapDidFinish(uri, result);
            }
        }

        public Bitmap getBitmap(URI uri) {
            Bitmap bmp  = null;


            try {

                HttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();

                httpGet.setURI(uri);
                HttpResponse resp = client.execute(httpGet);
                // decodeStream returns null when the data cannot be decoded. Any exception from
                // the request or the decode is caught below and passed to bitmapDidFail on the
                // background thread.
                bmp = BitmapFactory.decodeStream(resp.getEntity().getContent());
            }catch(Exception ex){
                if (_listener != null){
                    IAsyncImageTaskListener listener = _listener.get();
                    listener.bitmapDidFail(ex);
                }
            }

            return bmp;
        }
    }
}
