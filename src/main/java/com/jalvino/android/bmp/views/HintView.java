/*
 * A single-line white text label that shows a unique entry's text on a background tinted by that
 * entry's group. bind copies the entry's text and index, plus the caller's position, into fields
 * the getters read later, then sets the text and tint.
 */
package com.jalvino.android.bmp.views;

import app.core.ResourceProvider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.db.tables.TUnique;

public class HintView extends AppCompatTextView {
    private int position;
    private String title;
    private int index;

    private Drawable background;

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public HintView(@NonNull Context context) {
        super(context);

        initView();
    }

    private void initView() {
        DisplayMetrics displayMetrics = ResourceProvider.instance.getDisplayMetrics();
        int margin = getResources().getDimensionPixelSize(R.dimen.add_product_padding);
        int padding = getResources().getDimensionPixelSize(R.dimen.hint_view_padding);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutParams);
        setPadding(padding, padding, padding, padding);
        // Width is capped to the screen width minus the margin on both sides. For example, a 1080
        // px screen with a 32 px margin gives a 1016 px maximum, and longer text is cut in the
        // middle.
        setMaxWidth(displayMetrics.widthPixels - margin * 2);
        setGravity(Gravity.CENTER);
        setEllipsize(TextUtils.TruncateAt.MIDDLE);
        setSingleLine(true);
        setTextColor(Color.WHITE);

        background = ResourceProvider.instance.getIconDrawable();
        background = DrawableCompat.wrap(background);
    }

    public void bind(TUnique value, int position) {
        // The title comes from the entry's idx field and is also the text shown.
        this.title = value.idx;
        this.index = value.index;
        this.position = position;

        int color = ResourceProvider.instance.getThemeColorIndexed(value.group);

        setText(this.title);
        // The background wrapped in initView is reused, so each bind only retints it.
        DrawableCompat.setTint(background, color);
        setBackground(background);
    }
}
