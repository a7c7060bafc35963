/*
 * Defines the callback for a slide menu item click, given an id.
 */
package com.selrario.menassah;

public interface SlideMenuInterface{

    public interface OnSlideMenuItemClickListener {
            public void onSlideMenuItemClick(int id);
    }
}
