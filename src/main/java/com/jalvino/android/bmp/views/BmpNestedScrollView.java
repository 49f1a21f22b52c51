/*
 * A NestedScrollView that refuses focus handling, so focus changes among its children never move
 * the scroll position.
 */
package com.jalvino.android.bmp.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class BmpNestedScrollView
    extends NestedScrollView
{

    public BmpNestedScrollView(final Context context, final
        @Nullable
        AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean onRequestFocusInDescendants(final int direction,
                                                  final Rect previouslyFocusedRect) {
        // Returning false reports that no descendant took initial focus.
        return false;
    }

    @Override
    public void requestChildFocus(final View child, final View focused) {
        // Refuse focus
    }

}
