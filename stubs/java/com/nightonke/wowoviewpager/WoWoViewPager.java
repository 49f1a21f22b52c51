/* Stand-in for WoWoViewPager (com.nightonke.wowoviewpager), which no registry serves: a small
 * working ViewPager that also moves the views registered with v, the obfuscated name the app calls
 * for addAnimation, as its pages scroll. */
package com.nightonke.wowoviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import walkthrough.ViewAnimation;

public class WoWoViewPager extends ViewPager {

    private final List<ViewAnimation> animations = new ArrayList<>();

    public WoWoViewPager(Context context) {
        super(context);
    }

    public WoWoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers the animations of one view (addAnimation).
     */
    public void v(ViewAnimation animation) {
        animations.add(animation);
    }

    /**
     * Called on every scroll step, and once at the first layout, with the page on the left of the
     * screen and how far (0 to 1) the pager has moved on from it.
     */
    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        for (ViewAnimation animation : animations) {
            animation.play(position, offset);
        }
    }
}
