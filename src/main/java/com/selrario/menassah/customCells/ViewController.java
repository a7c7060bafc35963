/*
 * Base for the cells: holds the Context and the root View each subclass inflates into _view, which
 * getView returns.
 */
package com.selrario.menassah.customCells;

import android.content.Context;
import android.view.View;

public class ViewController {

    protected View _view;
    protected Context _context;

    public ViewController(Context context) {
        _context = context;
    }

    public View getView() {
        return _view;
    }

}
