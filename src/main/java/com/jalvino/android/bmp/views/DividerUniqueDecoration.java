/*
 * Draws the same per-child divider as a plain list divider, taken from the theme's listDivider or
 * a given resource, but stops it short of the right edge by the uniq_item_divider_right_margin
 * dimension.
 */
package com.jalvino.android.bmp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.jalvino.bmap.R;

public class DividerUniqueDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    public DividerUniqueDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public DividerUniqueDecoration(Context context, int resource) {
        mDivider = ContextCompat.getDrawable(context, resource);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The margin is read from resources on every draw; for example a 1080-pixel-wide list with
        // 16 pixels of padding each side and a 48-pixel margin gives left 16 and right 1016.
        int right = parent.getWidth() - parent.getPaddingRight()
                - parent.getContext().getResources().getDimensionPixelSize(R.dimen.uniq_item_divider_right_margin);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Top is the child's bottom plus its bottom margin, so the divider begins just past
            // that margin.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
