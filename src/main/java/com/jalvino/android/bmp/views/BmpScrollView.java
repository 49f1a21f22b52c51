/*
 * A ScrollView that keeps its scroll position when children take focus, and never passes focus
 * requests down to its descendants.
 */
package com.jalvino.android.bmp.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class BmpScrollView extends ScrollView {
    /**
     * Left empty, so a child gaining focus neither scrolls this view nor is reported up the
     * hierarchy.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return false;
    }

    protected BmpScrollView() {
        super(null);
    }

    public BmpScrollView(Context context) {
        super(context);
    }

    public BmpScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
