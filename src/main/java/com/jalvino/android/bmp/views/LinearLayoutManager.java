/*
 * Extends RecyclerView's LinearLayoutManager so a RecyclerView can size itself to its content when
 * the measure specs are not both EXACTLY. onMeasure fetches items one by one through the recycler
 * and measures each with an unspecified size along the scroll axis. It sums their sizes until the
 * available space is filled, then sets the total plus padding, capped by any bounded limit.
 * childSize holds the last measured item size and is reused across passes; setOrientation clears
 * it. A private layout-param flag is set by reflection around each measurement, and this is turned
 * off for all instances if the field cannot be reached.
 */
package com.jalvino.android.bmp.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
    
    /**
     * Holds [width, height] of the most recently measured item; measureChild writes into it, and
     * onMeasure reuses it when a position is not measured.
     */
    private final int[] childSize = new int[2];
    
    /**
     * Static, so the cached field and the on/off switch are shared by every instance.
     */
    private static Field flagField;
    private static boolean reflectionEnabled = true;
    
    private int defaultSize = 100;
    private int measureMode = 0;
    /**
     * Output buffer for calculateItemDecorationsForChild; its contents are not read here.
     */
    private final Rect decorRect = new Rect();
    private final RecyclerView recyclerView = null;
    private boolean layoutPending;
    
    public LinearLayoutManager(Context context) {
        super(context);
    }
    
    private void setDefaultChildSize(int parentWidth, int parentHeight, boolean isVertical) {
        // Supplies a guess only before anything has been measured. For example, a vertical list
        // with a parent 720 px wide starts at [720, 100].
        if (childSize[0] == 0 && childSize[1] == 0) {
            if (isVertical) {
                childSize[0] = parentWidth;
                childSize[1] = defaultSize;
            } else {
                childSize[0] = defaultSize;
                childSize[1] = parentHeight;
            }
        }
    }
    
    private void skipChild(int child) {
    }
    
    private static void forceFlagOnParams(RecyclerView.LayoutParams params) {
        if (!reflectionEnabled) {
            return;
        }
        try {
            if (flagField == null) {
                flagField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                flagField.setAccessible(true);
            }
            // Marks the params' cached decoration insets as dirty, so
            // calculateItemDecorationsForChild recomputes them.
            flagField.set(params, true);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Any failure switches reflection off for good, and later measurements skip the flag.
            disableReflection();
        }
    }
    
    public static int makeUnspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
    
    private void measureChild(RecyclerView.Recycler recycler, int position,
                              int widthSpec, int heightSpec, int[] measured) {
        View child;
        try {
            child = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException ex) {
            // A position the recycler cannot supply leaves measured unchanged, so the previous
            // item size is counted again.
            return;
        }
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int hMargin = lp.leftMargin + lp.rightMargin;
        int vMargin = lp.topMargin + lp.bottomMargin;
        
        forceFlagOnParams(lp);
        calculateItemDecorationsForChild(child, decorRect);
        
        int hDecoration = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        int vDecoration = getTopDecorationHeight(child) + getBottomDecorationHeight(child);
        
        // Padding, margins and decoration insets are taken out of the available space before the
        // item's own layout params are applied.
        int childWidthSpec = getChildMeasureSpec(
                widthSpec,
                hPadding + hMargin + hDecoration,
                lp.width,
                canScrollHorizontally());
        
        int childHeightSpec = getChildMeasureSpec(
                heightSpec,
                vPadding + vMargin + vDecoration,
                lp.height,
                canScrollVertically());
        
        child.measure(childWidthSpec, childHeightSpec);
        
        // The stored size includes decorations and margins. For example, a decorated height of 48
        // with 4 px top and bottom margins gives 56.
        measured[0] = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
        measured[1] = getDecoratedMeasuredHeight(child) + lp.bottomMargin + lp.topMargin;
        
        // Set again before recycling, so the recycled view recomputes its insets when it is laid
        // out for real.
        forceFlagOnParams(lp);
        recycler.recycleView(child);
    }
    
    private static void disableReflection() {
        reflectionEnabled = false;
    }
    
    @Override
    public void onMeasure(RecyclerView.Recycler  recycler,
                          RecyclerView.State state,
                          int widthSpec,
                          int heightSpec) {
        
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        
        // True for both AT_MOST and EXACTLY, that is, whenever the parent gives a bounded size.
        boolean widthAtMost = (widthMode != View.MeasureSpec.UNSPECIFIED);
        boolean heightAtMost = (heightMode != View.MeasureSpec.UNSPECIFIED);
        boolean widthExact = (widthMode == View.MeasureSpec.EXACTLY);
        boolean heightExact = (heightMode == View.MeasureSpec.EXACTLY);
        
        int width = 0, height = 0, unspecSpec = 0;
        final int scrolledChildCount = getItemCount();
        final int unmeasuredCount = state.getItemCount();
        
        unspecSpec = makeUnspecifiedSpec();
        
        // With both sizes fixed, nothing depends on content, so the default measuring is used.
        if (widthExact && heightExact) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        
        final boolean isVertical = (getOrientation() == VERTICAL);
        setDefaultChildSize(widthSize, heightSize, isVertical);
        recycler.clear();
        
        for (int i = 0; i < scrolledChildCount; i++) {
            
            if (isVertical) {
                
                if (!layoutPending) {
                    if (i < unmeasuredCount) {
                        measureChild(recycler, i, widthSize, unspecSpec, childSize);
                    } else {
                        // Items beyond the state's item count are counted with the last measured
                        // size.
                        skipChild(i);
                    }
                }
                
                height += childSize[1];
                
                if (i == 0) {
                    width = childSize[0];
                }
                
                // For example, with AT_MOST 500 and items 120 px tall, the running total goes 120,
                // 240, 360, 480, 600 and stops at the fifth item. Width comes from the first item
                // only.
                if (heightAtMost && height >= heightSize) {
                    break;
                }
                
            } else {
                
                if (!layoutPending) {
                    if (i < unmeasuredCount) {
                        measureChild(recycler, i, unspecSpec, heightSize, childSize);
                    } else {
                        skipChild(i);
                    }
                }
                
                width += childSize[0];
                
                if (i == 0) {
                    height = childSize[1];
                }
                
                if (widthAtMost && width >= widthSize) {
                    break;
                }
                
            }
        }
        
        int childWidth, childHeight;
        if (widthExact) {
            childWidth = widthSize;
        } else {
            childWidth = width + getPaddingLeft() + getPaddingRight();
            if (widthAtMost) {
                // Content plus padding is capped at the bounded size, so the 600 above becomes
                // 500, while UNSPECIFIED keeps the full content size.
                childWidth = Math.min(childWidth, widthSize);
            }
        }
        
        if (heightExact) {
            childHeight = heightSize;
        } else {
            childHeight = height + getPaddingTop() + getPaddingBottom();
            if (heightAtMost) {
                childHeight = Math.min(childHeight, heightSize);
            }
        }
        
        setMeasuredDimension(childWidth, childHeight);
        
        if (recyclerView != null && measureMode == 1) {
            ViewCompat.setOverScrollMode(recyclerView,
                    (isVertical && (!heightAtMost || childHeight < heightSize)
                            || !isVertical && (!widthAtMost || childWidth < widthSize))
                            ? 2 : 0);
        }
    }
    
    @Override
    public void setOrientation(int orientation) {
        // The null check matters because the superclass constructor can call setOrientation before
        // this class's field initializers have run. Clearing the array lets setDefaultChildSize
        // make a fresh guess for the new axis.
        if (childSize != null && getOrientation() != orientation) {
            childSize[0] = 0;
            childSize[1] = 0;
        }
        super.setOrientation(orientation);
    }
}
