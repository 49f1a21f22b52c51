/*
 * An AppCompatTextView whose typeface TypefaceLoader picks from the context and the XML attributes
 * the view was inflated with.
 */
package com.jalvino.android.bmp.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalvino.android.bmp.widgets.TypefaceLoader;

public class BmpTextView
    extends AppCompatTextView
{

    public BmpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceLoader.getTypeface(context, attrs));
    }

}
