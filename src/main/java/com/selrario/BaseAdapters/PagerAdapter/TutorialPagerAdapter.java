/*
 * Supplies five fixed tutorial pages to a ViewPager, each an ImageView with one drawable as its
 * background. instantiateItem creates the page and adds it to the pager, and destroyItem removes
 * it. isViewFromObject can compare by identity because the key returned for each page is the view
 * itself.
 */
package com.selrario.BaseAdapters.PagerAdapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.selrario.menassah.R;

public class TutorialPagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public Object instantiateItem(View collection, int position) {


        ImageView img = new ImageView(collection.getContext());
        int imgId = 0;
        // Pages run in reverse drawable order: position 0 shows tut_5 and position 4 shows tut_1.
        // Any other position leaves imgId at 0, so no background is set.
        switch (position) {
            case 0:
                imgId = R.drawable.tut_5;
                break;
            case 1:
                imgId = R.drawable.tut_4;
                break;
            case 2:
                imgId = R.drawable.tut_3;
                break;
            case 3:
                imgId = R.drawable.tut_2;
                break;

            case 4:
                imgId = R.drawable.tut_1;
                break;
        }
        img.setBackgroundResource(imgId);
        ((ViewPager) collection).addView(img, 0);
        return img;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);

    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no state for the pager to restore.
        return null;
    }
}
