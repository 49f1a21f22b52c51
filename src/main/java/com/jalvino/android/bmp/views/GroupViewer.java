/*
 * A FrameLayout that hosts a four-column GroupGridView of StatusIconView cells, one per group id
 * from GroupColors, for choosing a group. ItemAdapter keeps the selection and decides how many
 * cells appear, based on premium rights and TUnique.getMaxIndex. onLayout derives the square cell
 * width, and taps reach the owner through GroupClickListener.
 */
package com.jalvino.android.bmp.views;

import app.core.RightsManager;

import com.jalvino.android.bmp.widgets.GroupGridView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.utils.GroupColors;

import java.lang.ref.WeakReference;
import java.util.List;

public class GroupViewer
    extends FrameLayout
{

    private GroupGridView gridView;
    private ItemAdapter adapter;

    /**
     * These are the grid's side margin and the gap between cells, in pixels; both stay 0 when no
     * attributes are given.
     */
    private int padding;
    private int spacing;

    public GroupViewer(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public GroupViewer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttribute(attrs);
    }

    private void initGridView() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        lp.setMargins(padding, spacing, padding, spacing);

        gridView = new GroupGridView(this.getContext());
        gridView.setNumColumns(4);
        gridView.setVerticalSpacing(spacing);
        gridView.setHorizontalSpacing(spacing);
        // The value 0 is GridView.NO_STRETCH, so columns keep the width set in onLayout.
        gridView.setStretchMode(0);
        gridView.setLayoutParams(lp);
        gridView.setVerticalScrollBarEnabled(false);

        // The adapter constructor already runs selectIndex(-1), so the items are loaded before the
        // grid receives the adapter.
        adapter = new ItemAdapter(gridView);
        gridView.setAdapter(adapter);

        addView(gridView);
    }

    private void setAttribute(AttributeSet attrs) {
        if (attrs == null) {
            initGridView();
            return;
        }

        // Reads indices 0 and 2 of R.styleable.GroupViewer. Each falls back to 10 px when absent.
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.GroupViewer, 0, 0);

        if (ta != null) {
            this.padding = (int) ta.getDimension(0, 10f);
            this.spacing = (int) ta.getDimension(2, 10f);

            ta.recycle();
        }

        initGridView();
    }

    public void scrollToPosition(int index) {
        adapter.scrollToPosition(index);
    }

    public int getSelectedIndex() {
        return adapter.getSelectedIndex();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
                            final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Four columns have two side margins and three gaps. For example, 400 px wide with padding
        // 10 and spacing 10 gives (400 - 20 - 30) / 4 = 87 px.
        int w = (right - left - padding * 2 - spacing * 3) / 4;

        adapter.setItemWidth(w);
        gridView.setColumnWidth(w);
    }

    public void setOnClickItemListener(GroupClickListener listener) {
        adapter.setOnClickItemListener(listener);
    }

    public void setSelectedIndex(final int index) {
        adapter.selectIndex(index);
    }

    public interface GroupClickListener
    {
        void onItemClick(boolean long_press, boolean edit);
    }

    private static class ItemAdapter
        extends BaseAdapter
    {

        /**
         * The reference is weak so the adapter does not keep the grid alive; scrollToPosition does
         * nothing once the grid is gone.
         */
        private WeakReference gridViewRef;
        private int lastIndex;

        /**
         * This is how many groups the user may see: 7 for non-premium users, otherwise the larger
         * of TUnique.getMaxIndex and the selection.
         */
        private int visibleCount = 0;
        private GroupClickListener onItemClickListener;
        private List items;
        private int selectedIndex;
        private int itemWidth;

        public ItemAdapter(GridView gridView) {
            gridViewRef = new WeakReference(gridView);

            selectIndex(-1);
        }

        /**
         * Picks the visible prefix of the source. If visibleCount reaches size minus 2, every id
         * except the last is shown. Otherwise premium users with at least 7 get whole rows:
         * visibleCount 7 gives 7 % 4 = 3, so scale is 2 and (1 + 2) * 4 = 12; visibleCount 9 gives
         * scale 1 and (2 + 1) * 4 = 12. Everyone else gets 8.
         */
        private List limitItems(List source) {
            int minAddBtn = 2;
            int minCount = 8;
            lastIndex = source.size() - 1;

            if (visibleCount >= source.size() - minAddBtn) {
                return source.subList(0, lastIndex);
            }

            int count;

            if (visibleCount >= 7 && RightsManager.isPremium()) {
                int scale = visibleCount % 4 == 3 ? 2 : 1;

                count = (visibleCount / 4 + scale) * 4;
            }
            else {
                count = minCount;
            }

            return source.subList(0, count);
        }

        public void bindView(int position, View view) {
            StatusIconView statusIcon = ((StatusIconView) view);

            // Selected takes priority. Otherwise the final shown cell becomes Add unless it sits
            // at lastIndex - 1, which happens when every id but the last is listed.
            StatusIconView.ItemStatus status =
                selectedIndex != position ? ((position == this.items.size() - 1 && position != lastIndex - 1)
                                             ? StatusIconView.ItemStatus.Add
                                             : StatusIconView.ItemStatus.Normal)
                                          : StatusIconView.ItemStatus.Selected;

            statusIcon.setGroup((Integer) this.items.get(position));
            statusIcon.setStatus(status);
            statusIcon.setTag(Integer.valueOf(position));

            // Layout params are replaced only when the width differs, which keeps each cell square
            // with sides of itemWidth.
            if (this.itemWidth != statusIcon.getWidth()) {
                int w = this.itemWidth;
                statusIcon.setLayoutParams(new AbsListView.LayoutParams(w, w));
            }
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StatusIconView view;

            // New cells get the click handler once; recycled cells keep theirs and are only
            // rebound below.
            if (convertView == null) {
                StatusIconView statusIcon = new StatusIconView(parent.getContext());

                view = statusIcon;
                view.setOnClick(new StatusIconView.OnStatusClickListener() {
                    @Override
                    public void onClick(final StatusIconView sv) {
                        // An Add cell tapped by a non-premium user leaves the selection alone. Any
                        // other tap toggles it, so tapping the selected cell clears it to -1.
                        final boolean add = !RightsManager.isPremium()
                                            && statusIcon.getStatus()
                                            == StatusIconView.ItemStatus.Add;

                        int position = (Integer) sv.getTag();

                        if (!add) {
                            selectedIndex = position == selectedIndex ? -1 : position;
                        }

                        // edit is true for a tap on the final shown cell while the list is shorter
                        // than lastIndex. The listener receives edit first and add second.
                        boolean edit = !add && position == items.size() - 1
                                       && items.size() != lastIndex;

                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(edit, add);
                        }

                        selectIndex(selectedIndex);
                    }
                });
            }
            else {
                view = (StatusIconView) convertView;
            }

            bindView(position, view);

            return view;
        }

        public void scrollToPosition(final int index) {
            if (gridViewRef.get() == null) { return; }

            // The target is four cells, one row, past the index, capped at the last cell, so the
            // next row shows too; for -1 this targets index 3.
            int mustBeVisible = Math.min(index + 4, this.getCount() - 1);

            ((GridView) gridViewRef.get()).smoothScrollToPosition(mustBeVisible);
        }

        public void selectIndex(final int index) {
            int oldCount = visibleCount;

            List source = GroupColors.groupIds;
            // Selecting the last source id counts as no selection.
            this.selectedIndex = index == source.size() - 1 ? -1 : index;
            visibleCount = RightsManager.isPremium() ? Math.max(TUnique.getMaxIndex(), this.selectedIndex) : 7;

            // The list only grows: it is rebuilt when visibleCount rises and never trimmed when it
            // falls.
            if (this.items == null || oldCount < visibleCount) {
                this.items = limitItems(source);
            }

            this.notifyDataSetChanged();
            this.scrollToPosition(this.selectedIndex);
        }

        public void setOnClickItemListener(final GroupClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setItemWidth(final int width) {
            // The refresh is skipped when the width is unchanged, since onLayout calls this on
            // every layout pass.
            if (itemWidth == width) { return; }

            itemWidth = width;
            this.notifyDataSetChanged();
        }

    }
}
