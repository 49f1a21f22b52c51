/*
 * A LinearLayout that guesses whether the soft keyboard is open from how its height changes, and
 * tells registered KeyboardListeners. onMeasure checks the height in the parent's measure spec
 * against the height of the previous layout. A squeeze signals shown, a growth signals hidden, and
 * only then does the normal measure run.
 */
package com.jalvino.android.bmp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DetectedKeyboardLinearLayout
    extends LinearLayout
{

    private ArrayList listeners = new ArrayList();

    public DetectedKeyboardLinearLayout(final Context context,
                                        final AttributeSet attrs) {
        super(context, attrs);
    }

    private void dispatchKeyboardHidden() {
        for (Object listener : this.listeners) {
            ((KeyboardListener) listener).onKeyboardHidden();
        }
    }

    private void dispatchKeyboardShown() {
        for (Object listener : this.listeners) {
            ((KeyboardListener) listener).onKeyboardShown();
        }
    }

    public void addListener(final KeyboardListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(final KeyboardListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int actualHeight = MeasureSpec.getSize(heightMeasureSpec);
        int proposedHeight = this.getHeight();

        // For example, a height of 1200 on the last pass and 700 in the spec now means the view is
        // squeezed, so listeners hear shown.
        if (proposedHeight > actualHeight) {
            dispatchKeyboardShown();
        }
        else if (proposedHeight != 0 && proposedHeight < actualHeight) {
            dispatchKeyboardHidden();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface KeyboardListener
    {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

}
