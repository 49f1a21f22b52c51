/*
 * A frame holding one centered icon over a background tinted by group index. It shows a group as
 * normal (no icon), selected (check mark) or add (plus). The frame takes every touch inside it,
 * and lifting the finger reports the whole view to the one registered listener. The background
 * drawable is wrapped once at construction and retinted by each setGroup call, while setStatus
 * swaps only the icon.
 */
package com.jalvino.android.bmp.views;

import app.core.ResourceProvider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalvino.bmap.R;

public class GroupView extends FrameLayout {
    public enum GroupStatus {Normal, Selected, Add}

    public interface OnGroupClickListener {
        void onClick(GroupView view);
    }

    private AppCompatImageView imageView;
    private Drawable background;
    private OnGroupClickListener clickListener;

    private GroupStatus status;

    public GroupStatus getStatus() {
        return status;
    }

    public GroupView(@NonNull Context context) {
        super(context);
        status = GroupStatus.Normal;

        initViews();
    }

    private void initViews() {
        // Card padding insets the icon, leaving a ring of the tinted background visible around it.
        int margin = ResourceProvider.instance.getCardPaddingPx();

        setPadding(margin, margin, margin, margin);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView = new AppCompatImageView(getContext());
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView);

        background = ResourceProvider.instance.getIconDrawable();
        background = DrawableCompat.wrap(background);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this view's own onTouchEvent, so the inner image
        // never receives it.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener != null) {
            // Only ACTION_UP fires the listener, so one tap reports once. Without a listener,
            // touches are still consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    clickListener.onClick(this);
                    break;
            }
        }

        return true;
    }

    public void setGroup(int group) {
        int color = ResourceProvider.instance.getThemeColorIndexed(group);
        // The same wrapped background is reused across calls, so each call replaces the previous
        // group tint.
        DrawableCompat.setTint(background, color);
        setBackground(background);
    }

    public void setOnClick(OnGroupClickListener listener) {
        clickListener = listener;
    }

    public void setStatus(GroupStatus status) {
        this.status = status;

        switch (status) {
            case Normal:
                imageView.setImageDrawable(null);
                imageView.setSelected(false);
                break;
            case Selected:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_done_36px));
                imageView.setSelected(true);
                break;
            case Add:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_36px));
                imageView.setSelected(false);
                break;
        }
    }
}
