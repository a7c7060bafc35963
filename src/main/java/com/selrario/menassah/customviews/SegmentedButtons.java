/*
 * Horizontal row of text tabs built on ViewController, with _items holding the labels in the same
 * order as the row's child TextViews. Adding or removing an item changes both at one index, then
 * updateWeights gives every child an equal weight, retags it with its position and redraws its
 * background. A click reads the tag and calls setSelectedIndex, which restyles the old and new
 * tabs and notifies OnSegmentedIndexChangedListener. clearItems leaves the selected index as it
 * was.
 */
package com.selrario.menassah.customviews;

import Font.MPCStyles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrario.menassah.R;
import com.selrario.menassah.customCells.ViewController;

import java.util.ArrayList;
import java.util.List;

public class SegmentedButtons extends ViewController {

    protected LinearLayout _linearParent;
    protected List<String> _items;
    /**
     * Position of the highlighted tab in both _items and _linearParent; it defaults to 0, so the
     * first tab added is drawn selected without any listener call.
     */
    protected int _selectedIndex;
    private int _radius=5;

    protected OnSegmentedIndexChangedListener _onIndexChanged;

    /**
     * Construct the segmented buttons with a reference to the current context
     * @param context The context in which this segmented buttons runs
     */
    public SegmentedButtons(Context context){
        super(context);
        initLinear();
    }

    @Override
    public View getView(){
        return _linearParent;
    }

    public void initLinear(){
        _linearParent = new LinearLayout(getContext());
        _linearParent.setOrientation(LinearLayout.HORIZONTAL);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _linearParent.setLayoutParams(layoutParams);
    }

    public void addItem(String item){

        if (_items == null){
            _items = new ArrayList<String>();
        }

        // Both branches append at the end, since an empty list's end is index 0.
        if (_items.size() > 0) {
            addItem(_items.size(), item);
        }else{
            addItem(0, item);
        }
    }

    public void addItem(int index, String item){
        if (_items ==null){
            _items = new ArrayList<String>();
        }
        // List.add throws IndexOutOfBoundsException for an index below 0 or above the size, before
        // any view is created.
        _items.add(index, item);


        TextView txtView = new TextView(getContext());
        // The tab height comes from MPCStyles.getmPixeles for 40, which takes the context cast to
        // Activity, so any other kind of context throws ClassCastException here.
        int height = MPCStyles.getmPixeles((Activity)_context, 40);
        // LinearLayout.addView converts these plain params into LinearLayout.LayoutParams, which
        // updateWeights relies on when it casts.
        txtView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        txtView.setText(item);
        txtView.setTextColor(Color.WHITE);
        this.addView(txtView, index);
        // This tag is provisional; updateWeights below rewrites every child's tag to its current
        // position.
        txtView.setTag(index);
        txtView.setGravity(Gravity.CENTER);
        txtView.setPadding(10, 0, 10, 0);
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Any failure here, such as a tag that is not an Integer, is swallowed and the
                    // click does nothing.
                    setSelectedIndex((Integer)v.getTag());
                }catch (Exception ex){

                }
            }
        });

        updateWeights();
    }

    private void addView(View child, int location){
        _linearParent.addView(child, location);
    }

    public void updateWeights(){
        // Every tab gets weight 1/n for n items, for example 0.25 with four tabs, so the tabs
        // share the row's width equally.
        float weight = 1.0f / (float) _items.size();

        for (int i =0;i<this._linearParent.getChildCount();i++){
            View v = _linearParent.getChildAt(i);
            LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams)v.getLayoutParams();

            pa.weight = weight;
            // The tag follows the child's position, which an insert or a removal shifts.
            v.setTag(i);

            Drawable sd = getDrawableForIndex(i);


            v.setBackgroundDrawable(sd);
        }

    }

    /**
     * Returns tab_selected_bg for the position equal to the stored selected index and
     * tab_normal_bg for every other position.
     */
    private Drawable getDrawableForIndex(int i){

        Drawable sd = new GradientDrawable();
        int color = _context.getResources().getColor(R.color.RED);
        if(i==getSelectedIndex()){
         color = _context.getResources().getColor(R.color.DARK_RED);
         sd =_context.getResources().getDrawable(R.drawable.tab_selected_bg);
        }else{
            color = _context.getResources().getColor(R.color.RED);
            sd =_context.getResources().getDrawable(R.drawable.tab_normal_bg);
        }


       return sd;
    }


    /**
     * Masks a bitmap to a rounded rectangle with a 12-pixel corner radius. The rectangle is
     * painted opaque first, then SRC_IN draws the source only where that rectangle has alpha,
     * leaving the corners transparent. The result is a new ARGB_8888 bitmap of the input's size.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap){
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 12;

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so nothing is drawn outside the rounded
        // rectangle.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    public Context getContext(){
        return _context;
    }

    public void removeItem(String item){
        if (_items !=null){
            // indexOf finds the first match, so with duplicate labels only the first tab is
            // removed; a missing label gives -1 and nothing changes.
            int i = _items.indexOf(item);

            if (i >= 0 && i < _items.size()){
                removeItem(i);
            }

        }
    }

    public void removeItem(int index){
        if (_items !=null){
            // An index outside 0 to size-1 makes List.remove throw before the row changes, so the
            // list and the row stay in step.
            _items.remove(index);
            _linearParent.removeViewAt(index);
            // The selection stays on its item, or on the new last one when it was the last.
            if (index < _selectedIndex || _selectedIndex >= _items.size())
                _selectedIndex--;

            // Example: with A, B and C and C selected at 2, removing A gives index 1, still C;
            // removing C instead gives 2, which is at least the new size 2, so 1, now B.
            updateWeights();
        }
    }

    public List<String> getItems(){
        return _items;
    }

    /**
     * Empties the row and drops the list; the next addItem starts a new list.
     */
    public void clearItems(){
        _linearParent.removeAllViews();
        _items = null;
    }

    /**
     * Gets the current selected index for this seg. buttons
     * @return the current selected index
     */
    public int getSelectedIndex(){
        return _selectedIndex;
    }


    private View getChildAt(int i){
        return _linearParent == null ? null : _linearParent.getChildAt(i);
    }


    /**
     * Sets the current selected index for this seg. buttons
     * @param index the new current selected index
     */
    public void setSelectedIndex(int index){
        // A call with the current index or an out-of-range value neither redraws nor notifies.
        if (_selectedIndex != index) {
            if (_items != null && index < _items.size() && index >=0){

                int oldIndex = _selectedIndex;

                // The old tab is looked up before _selectedIndex changes, and both are restyled
                // after it changes, because getDrawableForIndex compares against the stored index.
                View oldView = getChildAt(_selectedIndex);



                _selectedIndex = index;

                oldView.setBackgroundDrawable(getDrawableForIndex(oldIndex));
                View newView = getChildAt(_selectedIndex);
                newView.setBackgroundDrawable(getDrawableForIndex(index));




                // The listener fires only after both backgrounds are updated, and only on a real
                // change within range.
                if (getOnSegmentedIndexChanged() != null){
                    getOnSegmentedIndexChanged().onSegmentedIndexChanged(this, index);
                }
            }
        }
    }

    public OnSegmentedIndexChangedListener getOnSegmentedIndexChanged(){
        return _onIndexChanged;
    }

    public void setOnSegmentedIndexChanged(OnSegmentedIndexChangedListener listener){
        _onIndexChanged = listener;
    }

    public int getRadius() {
        return _radius;
    }

    public void setRadius(int _radius) {
        this._radius = _radius;
    }

    public interface OnSegmentedIndexChangedListener{
        public void onSegmentedIndexChanged(SegmentedButtons segmentedButtons, int newIndex);
    }
}
