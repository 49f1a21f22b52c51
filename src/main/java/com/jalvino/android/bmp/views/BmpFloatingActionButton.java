/*
 * A floating action button that, on platforms older than Lollipop, adjusts its own margins
 * whenever its size changes. The constructor reads a size setting once from styled attributes.
 * onSizeChanged compares the view's width and height with the standard dimension for that setting
 * and subtracts half of each difference from the opposite margins.
 */
package com.jalvino.android.bmp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.jalvino.bmap.R;

public class BmpFloatingActionButton extends FloatingActionButton
{
    private int mSize;

    public BmpFloatingActionButton(Context context)
    {
        this(context, null);
    }

    public BmpFloatingActionButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @SuppressLint("PrivateResource")
    public BmpFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton,
                defStyleAttr, R.style.Widget_Design_FloatingActionButton);
        // The value read here, defaulting to 0, picks the dimension in getSizeDimension: 1 means
        // mini, and any other value means normal.
        mSize = a.getInt(5, 0);

        a.recycle();
    }

    @SuppressLint("PrivateResource")
    private int getSizeDimension()
    {
        return mSize == 1
                ? getResources().getDimensionPixelSize(R.dimen.design_fab_size_mini)
                : getResources().getDimensionPixelSize(R.dimen.design_fab_size_normal);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            final int sizeDimension = getSizeDimension();

            // For example, h=100 and size=56 give deltaY=22, so the top and bottom margins each
            // shrink by 22.
            int deltaY = (h - sizeDimension)/2;
            int deltaX = (w - sizeDimension)/2;
            // The parent's layout params must be MarginLayoutParams for this cast.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            params.leftMargin -= deltaX;
            params.rightMargin -= deltaX;
            params.topMargin -= deltaY;
            params.bottomMargin -= deltaY;
            setLayoutParams(params);
        }
    }
}
