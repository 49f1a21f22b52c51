/*
 * A FrameLayout that infers soft-keyboard visibility from changes in its height and notifies the
 * registered listeners in the order they were added. Each measure pass compares the height offered
 * by the parent's spec with the height from the last layout. A smaller offer fires onKeyboardShown
 * and a larger one fires onKeyboardHidden, and normal measuring runs after that.
 */
package com.jalvino.android.bmp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DetectedKeyboardFrameLayout
    extends FrameLayout
{

    private ArrayList listeners = new ArrayList();

    public DetectedKeyboardFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private void dispatchKeyboardHidden() {
        for (Object listener : this.listeners) {
            ((OnKeyboardListener) listener).onKeyboardHidden();
        }
    }

    private void dispatchKeyboardShown() {
        for (Object listener : this.listeners) {
            ((OnKeyboardListener) listener).onKeyboardShown();
        }
    }

    public void addListener(final OnKeyboardListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(final OnKeyboardListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int actualHeight = MeasureSpec.getSize(heightMeasureSpec);
        int proposedHeight = this.getHeight();

        // For example, a last height of 1800 and a spec of 1100 means the view shrank, so
        // listeners hear shown; equal heights notify nobody.
        if (proposedHeight > actualHeight) {
            dispatchKeyboardShown();
        }
        else if (proposedHeight != 0 && proposedHeight < actualHeight) {
            dispatchKeyboardHidden();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface OnKeyboardListener
    {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

}
