/*
 * Callbacks for an image download: a decoded bitmap with its URI, or an exception.
 */
package com.selrario.menassah.customviews;

import android.graphics.Bitmap;

import java.net.URI;

public interface IAsyncImageTaskListener {
    public void bitmapDidFinish(URI uri, Bitmap bmp);
    public void bitmapDidFail(Exception ex);
}
