/*
 * A Preference whose row view carries a touch listener supplied by the caller. setTouchListener
 * only stores the listener, and onBindViewHolder applies it, so a new listener takes effect on the
 * next bind.
 */
package com.jalvino.android.bmp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class BmpPreference
    extends Preference
{

    private View.OnTouchListener touchListener;

    public BmpPreference(final Context context) {
        super(context);
    }

    public BmpPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BmpPreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BmpPreference(final Context context, final AttributeSet attrs,
                         final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setTouchListener(final View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // This is set on every bind because RecyclerView reuses item views, and a null field
        // clears a listener left by an earlier row.
        holder.itemView.setOnTouchListener(this.touchListener);
    }

}
