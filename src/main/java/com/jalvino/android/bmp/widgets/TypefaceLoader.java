package com.jalvino.android.bmp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.jalvino.android.bmp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Typeface of views/BmpTextView: the typefaceAsset attribute names a font file under assets/,
 * loaded once per file. Without the attribute it gives null, the default typeface.
 */
public class TypefaceLoader {

    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static Typeface getTypeface(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BmpTextView);
        String asset = a.getString(R.styleable.BmpTextView_typefaceAsset);
        a.recycle();
        if (asset == null) {
            return null;
        }
        Typeface typeface = typefaces.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            typefaces.put(asset, typeface);
        }
        return typeface;
    }
}
