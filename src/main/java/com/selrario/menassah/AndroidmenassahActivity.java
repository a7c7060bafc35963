package com.selrario.menassah;

import android.app.Activity;
import android.os.Bundle;

public class AndroidmenassahActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the base setup runs here; no content view is set.
        super.onCreate(savedInstanceState);
    }
}
