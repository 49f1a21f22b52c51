/*
 * An icon tab image that loads a vector drawable and tints it with the primary color when
 * selected, or with an inactive color otherwise. Callers chain setIconResource after construction.
 * setSelected then recolors whatever drawable that call installed, so the icon is expected to be
 * set before selection changes.
 */
package com.jalvino.android.bmp.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.jalvino.bmap.R;

public class BmpUnqListTab extends AppCompatImageView {
    public BmpUnqListTab(@NonNull Context context) {
        super(context);
    }

    private void setDefaultLayoutParams() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    @NonNull
    public BmpUnqListTab setIconResource(@DrawableRes int resId) {
        // Wrap-content sizing is applied on every icon change, replacing any layout params set
        // earlier.
        setDefaultLayoutParams();

        Resources resources = getResources();
        Drawable drawable = VectorDrawableCompat.create(resources, resId, null);
        setImageDrawable(drawable);
        return this;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        ColorStateList colorStateList;
        if (selected) {
            colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.color_primary));
        } else {
            colorStateList = ColorStateList.valueOf(getResources().getColor(R.color.icons_color_no_active));
        }

        Drawable drawable = getDrawable();
        // Wrapping lets the tint list apply on older platform versions, and the wrapped drawable
        // is set back so the view shows it.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, colorStateList);
        setImageDrawable(drawable);
    }
}
