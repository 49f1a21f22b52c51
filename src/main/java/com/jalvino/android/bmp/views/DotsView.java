/*
 * A LinearLayout of ImageView dots that marks one page as current. Callers set the two drawable
 * resource ids with setDrawables first, because setNumberOfPage reads the unselected id while it
 * builds one dot per page. updateSelection then swaps drawables so that only the chosen index
 * shows the selected one.
 */
package com.jalvino.android.bmp.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DotsView
    extends LinearLayout
{

    private int selectedDrawable;
    private int unselectedDrawable;
    private int pageCount = 0;
    private List dots;

    public DotsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes selected the point with {@code selectedIndex}, unselects all others
     *
     * @param selectedIndex Index of the point to be selected
     */
    public void updateSelection(int selectedIndex) {
        Resources resources = getResources();

        // The loop covers pageCount dots, so an index outside 0 to pageCount-1 leaves every dot
        // unselected.
        for (int i = 0; i < pageCount; i++) {
            Drawable drawable = resources.getDrawable(i == selectedIndex
                                                      ? selectedDrawable
                                                      : unselectedDrawable);
            ((ImageView) dots.get(i)).setImageDrawable(drawable);
        }
    }

    /**
     * Sets drawables for selected and unselected point
     */
    public void setDrawables(int selectedDrawable, int unselectedDrawable) {
        this.selectedDrawable = selectedDrawable;
        this.unselectedDrawable = unselectedDrawable;
    }

    public void setNumberOfPage(int pageCount) {
        this.pageCount = pageCount;

        dots = new ArrayList();

        for (int i = 0; i < this.pageCount; i++) {
            ImageView point = new ImageView(getContext());
            point.setImageDrawable(getResources().getDrawable(unselectedDrawable));

            // The value -2 is WRAP_CONTENT for both width and height, so each dot takes the size
            // of its drawable.
            LayoutParams params = new LayoutParams(-2, -2);
            addView(point, params);
            dots.add(point);
        }

        // The first dot starts selected; with zero pages nothing is added and the loop does
        // nothing.
        updateSelection(0);
    }

}
