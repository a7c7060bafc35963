/*
 * Inflates a small layout with a percentage label, a size label and a bar, and offers it as an
 * IProgressListener view. setProgress turns a byte count and a total into a 0–100 percentage and
 * megabyte text. It redraws only when either number differs from the stored pair.
 */
package com.selrario.menassah.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrario.menassah.R;

import raldebex.Managers.Interfaces.IProgressListener;

public class MPCProgressView implements IProgressListener {
    /**
     * Bytes per megabyte; it is a double so the MB labels divide without truncation.
     */
    public final static double MEGA_BYTES = 1024 * 1024;
    protected  TextView _txtProgress;
    protected  TextView _txtTotal ;
    protected  ProgressBar _progressBar ;
    protected  View _view ;
    protected  Context _context;

    protected  long _progress;
    protected  long _totalSize;


    public  MPCProgressView(Context context) {

        _context = context;
        _view  = ((LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mpc_progress, null);
        _txtProgress = (TextView) _view.findViewById(R.id.txtProgress_mpcProgress);
        _txtTotal = (TextView) _view.findViewById(R.id.txtTotal_mpcProgress);
        _progressBar = (ProgressBar) _view.findViewById(R.id.progressBar_mpcProgress);
        _progressBar.setMax(100);
        // Both fields are still zero here, so this call matches the stored pair and changes
        // nothing; the labels keep the layout's own text.
        setProgress(_progress, _totalSize);
    }

    @Override
    public View getView(){
        return _view;
    }


    @Override
    public void setProgress(long progress, long total) {
        if (_progress != progress || _totalSize != total) {
            _progress = progress;
            _totalSize = total;

            // The percentage uses long integer math before the cast: 512 of 2048 gives 51200 /
            // 2048 = 25. The size label formats to two decimals, so 1572864 bytes shows as 1.50MB.
            _progressBar.setProgress((int) ((100 * progress) / total));
            _txtProgress.setText("%" + Integer.toString(( (int)((100 * progress) / total))));
            _txtTotal.setText(" (" + String.format("%.2f", ((double) progress / MEGA_BYTES)) + "MB / " + String.format("%.2f", ((double) total / MEGA_BYTES)) + "MB)");
        }

    }
}
