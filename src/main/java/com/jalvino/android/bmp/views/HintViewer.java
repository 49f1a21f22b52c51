/*
 * A FrameLayout that lays hint chips out in rows from the bottom up and reports taps through
 * HintClickListener. Spacing and the maximum row count come from styled attributes whose indices
 * ResourceProvider supplies, and the same step creates the pool of 20 HintView children. setData
 * swaps in the TUnique list and requests a layout. onLayout then binds, places, shows or hides
 * each child.
 */
package com.jalvino.android.bmp.views;

import app.core.ResourceProvider;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvino.android.bmp.db.tables.TUnique;

import java.util.List;

public class HintViewer
    extends FrameLayout
    implements View.OnClickListener
{

    private float horizontalSpacing;
    private float verticalSpacing;

    private List items;
    private int maxRows;
    private HintClickListener listener;

    public HintViewer(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HintViewer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttribute(attrs);
    }

    private void addItemViews() {
        // These are 20 reusable children, so onLayout shows at most 20 hints.
        for (int i = 0; i < 20; i++) {
            View view = new HintView(getContext());
            view.setOnClickListener(this);
            addView(view);
        }
    }

    private void setAttribute(AttributeSet attrs) {
        if (attrs == null) { return; }

        TypedArray ta = this.getContext()
                            .obtainStyledAttributes(attrs, ResourceProvider
                                                               .instance.getHintViewerAttrs(), 0, 0);

        if (ta == null) { return; }

        this.verticalSpacing = ta.getDimension(ResourceProvider.instance.getSpanCount(), 10.0F);
        this.horizontalSpacing = ta.getDimension(ResourceProvider.instance.getLeftGravity(), 10.0F);
        // The default is 1 row; a value of 0 or less turns off the row limit in onLayout.
        this.maxRows = ta.getInt(ResourceProvider.instance.getRightGravity(), 1);

        ta.recycle();
        addItemViews();
    }

    public TUnique getItem(int position) {
        return items != null ? (TUnique) items.get(position) : null;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getPaddingTop() {
        return super.getPaddingTop();
    }

    @Override
    public void onClick(final View v) {
        if (this.listener == null) {
            return;
        }

        HintView ih = (HintView) v;

        // The child reports the title, position and index it was given when onLayout bound it.
        this.listener.onHintClick(ih.getTitle(), ih.getPosition(), ih.getIndex());
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
                            final int bottom) {
        int maxWidth = right - left - getPaddingLeft() - getPaddingRight();
        int maxHeight = bottom - top - getPaddingTop() - getPaddingBottom();

        int x = getPaddingLeft();
        int y = 0;
        int rowHeight = 0;
        int currentRow = 1;
        boolean finish = false;

        for (int i = 0; i < 20; i++) {
            // Once i reaches the item count, finish stays true and every remaining child is
            // hidden.
            finish = finish || i == getCount();

            HintView item = (HintView) getChildAt(i);

            if (finish) {
                item.setVisibility(GONE);
            }
            else {
                item.setVisibility(VISIBLE);
                TUnique hint = (TUnique) items.get(i);
                item.bind(hint, i);

                item.measure(maxWidth, maxHeight);
                int width = Math.min(maxWidth, item.getMeasuredWidth());
                int height = item.getMeasuredHeight();

                if (i == 0) {
                    // The first hint sits on the bottom padding edge, and later rows stack upward
                    // from there.
                    y = bottom - top - getPaddingBottom() - height;
                }

                // The row wraps when the chip would pass maxWidth, but never for a chip already at
                // the row start. A chip that is too wide therefore gets a row to itself, clamped
                // to maxWidth.
                if (x + width > maxWidth && x > this.getPaddingLeft()) {
                    x = this.getPaddingLeft();
                    // Every row moves up by the same step: the first chip's height plus
                    // verticalSpacing.
                    y -= rowHeight;
                    currentRow++;

                }

                // For example, with maxRows 2 the first chip that would open row 3 is hidden along
                // with every later child, and layout stops.
                if (maxRows > 0 && currentRow > maxRows) {
                    item.setVisibility(GONE);

                    for (int j = i + 1; j < 20; j++) {
                        item = (HintView) getChildAt(j);
                        item.setVisibility(GONE);
                    }

                    return;
                }

                item.layout(x, y, x + width, y + height);

                if (rowHeight == 0) {
                    rowHeight = (int) (height + verticalSpacing);
                }

                // horizontalSpacing is a float, so the compound add truncates the new x to an int.
                x += width + horizontalSpacing;
            }
        }

    }

    public void setData(final List<TUnique> list) {
        items = list;
        // The requested layout makes onLayout rebind every child to the new list.
        invalidate();
        requestLayout();
    }

    public void setOnClickItemListener(final HintClickListener listener) {
        this.listener = listener;
    }

    public interface HintClickListener
    {
        void onHintClick(String hint, int position, int index);
    }

}
