/*
 * A ScrimInsetsFrameLayout that sets fitsSystemWindows from index 2 of its PanelLayout styleable
 * attributes, defaulting to false.
 */
package com.jalvino.android.bmp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import com.jalvino.android.bmp.R;
import com.google.android.material.internal.ScrimInsetsFrameLayout;

/**
 * ScrimInsetsFrameLayout is restricted to use within the Material library, so the lint warning is
 * suppressed.
 */
@SuppressLint("RestrictedApi")
public class PanelLayout extends ScrimInsetsFrameLayout {
    
    public PanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
    
    public PanelLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This falls back to the Widget_Jalvino_PanelLayout style for attributes that the layout
        // and theme leave unset.
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.PanelLayout,
                defStyle,
                R.style.Widget_Jalvino_PanelLayout);
        // Index 2 is the third attribute in the declared order of R.styleable.PanelLayout.
        ViewCompat.setFitsSystemWindows(this, a.getBoolean(2,
                false));
        a.recycle();
    }
}
