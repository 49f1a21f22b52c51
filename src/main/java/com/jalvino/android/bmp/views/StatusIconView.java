/*
 * A padded frame holding a centered icon that shows nothing, a check or a plus according to
 * ItemStatus, over a background tinted with a group color. It intercepts every touch, so its child
 * never receives one, and reports each ACTION_UP to the registered listener. initViews only
 * prepares the background drawable; setGroup tints and applies it.
 */
package com.jalvino.android.bmp.views;

import app.core.ResourceProvider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalvino.android.bmp.R;

public class StatusIconView extends FrameLayout {
    public enum ItemStatus {Normal, Selected, Add}
    
    public interface OnStatusClickListener {
        void onClick(StatusIconView view);
    }
    
    private ItemStatus status = ItemStatus.Normal;
    private AppCompatImageView imageView;
    private Drawable background;
    private OnStatusClickListener clickListener;
    
    public StatusIconView(Context context) {
        super(context);
        initViews();
    }
    
    public ItemStatus getStatus() {
        return status;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event routes the whole gesture to this view's onTouchEvent instead of
        // the image child.
        return true;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the gesture coming through ACTION_UP. The listener
        // fires on any release, even one outside the view.
        if ((clickListener != null) && (event.getAction() == MotionEvent.ACTION_UP)) {
            clickListener.onClick(this);
        }
        return true;
    }
    
    private void initViews() {
        int cardPadding = ResourceProvider.instance.getCardPaddingPx();
        setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
        FrameLayout.LayoutParams imageParams = new FrameLayout
                .LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView = new AppCompatImageView(getContext());
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView);
        
        // Wrapping lets DrawableCompat.setTint work on older platform versions. The same wrapped
        // instance is tinted again on each setGroup call.
        background = DrawableCompat.wrap(ResourceProvider.instance.getIconDrawable());
    }
    
    public void setGroup(int groupIndex) {
        int color = ResourceProvider.instance.getThemeColorIndexed(groupIndex);
        DrawableCompat.setTint(background, color);
        setBackground(background);
    }
    
    public void setOnClick(OnStatusClickListener listener) {
        this.clickListener = listener;
    }
    
    /**
     * Only Selected marks the image as selected, so a state-based drawable or tint on it reacts in
     * that state alone.
     */
    public void setStatus(ItemStatus status) {
        this.status = status;
        switch (status) {
            case Normal:
                imageView.setImageDrawable(null);
                imageView.setSelected(false);
                break;
            case Selected:
                imageView.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_check));
                imageView.setSelected(true);
                break;
            case Add:
                imageView.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_add));
                imageView.setSelected(false);
                break;
        }
    }
}
