/*
 * Image-based on/off toggle: each click flips the state, swaps between the on and off drawables
 * and notifies an optional OnCheckChangedListener. The state starts on, and the constructors set
 * no image of their own. setEnabled shows a dimmed image when the switch is disabled while on.
 */
package com.selrario.menassah.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.selrario.menassah.R;

public class MPCSwitch extends ImageView {
    public interface OnCheckChangedListener{
        public void onCheckChanged(boolean newValue);
    }

    /**
     * Starts true, so calling setOn(true) before any change does nothing: it neither sets the
     * image nor calls the listener.
     */
    private boolean _isOn = true;

    private int _onDrawable = R.drawable.on_btn;
    private int _offDrawable = R.drawable.off_btn;

    private OnCheckChangedListener _onCheckChangedListener;

    public MPCSwitch(Context context) {
        super(context);
        setClick();
    }
    public MPCSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClick();
    }
    public MPCSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClick();
    }

    private void setClick(){
        // Every constructor installs this listener; a later setOnClickListener call on the view
        // would replace it, and clicks would stop toggling.
        setOnClickListener(_originaListener);
    }


    private OnClickListener _originaListener = new OnClickListener() {


        @Override
        public void onClick(View v) {
            setOn(!isOn());

        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Enabled and on sets R.drawable.on_btn, the same resource _onDrawable holds. The off
        // image is the same whether enabled or not; only the on image changes, to ondim_btn.
        if (enabled) {
            if (isOn()) {
                setImageResource(R.drawable.on_btn);
            }else{
                setImageResource(_offDrawable);
            }
        }else {
            if (isOn()) {
                setImageResource(R.drawable.ondim_btn);
            }else{
                setImageResource(_offDrawable);
            }
        }
    }

    public void setOn(boolean on){
        // A call with the current value is ignored, so the listener fires once per real change,
        // including changes made in code rather than by a click.
        if (_isOn != on){
            _isOn = on;

            if (_isOn){
                setImageResource(_onDrawable);
            }else{
                setImageResource(_offDrawable);
            }

            if (_onCheckChangedListener != null){
                _onCheckChangedListener.onCheckChanged(on);
            }
        }
    }

    public boolean isOn(){
        return _isOn;
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener){
        _onCheckChangedListener = listener;
    }

    public OnCheckChangedListener getOnCheckChangedListener(){
        return _onCheckChangedListener;
    }
}
