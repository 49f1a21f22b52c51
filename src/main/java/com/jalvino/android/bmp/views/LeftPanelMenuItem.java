/*
 * A LinearLayout menu row that inflates panel_left_menu_item into itself and fills its icon and
 * title children from the LeftPanelMenuItem styleable attributes. Inflation uses the
 * LayoutInflater of the AppCompatActivity found by unwrapping the context, so the view expects a
 * context that is or wraps such an activity.
 */
package com.jalvino.android.bmp.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.jalvino.android.bmp.R;

public class LeftPanelMenuItem extends LinearLayout {
    
    public LeftPanelMenuItem(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }
    
    public LeftPanelMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }
    
    /**
     * Follows ContextWrapper base contexts until an AppCompatActivity appears, and returns null
     * when the chain ends without one.
     */
    private static AppCompatActivity findAppCompatActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextWrapper) {
            return findAppCompatActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
    
    private void initAttributes(Context context, AttributeSet attrs) {
        // A row created without attributes stays empty, because the child layout is not inflated
        // either.
        if (attrs == null) {
            return;
        }
        
        TypedArray arr = context.obtainStyledAttributes(
                attrs, R.styleable.LeftPanelMenuItem, 0, 0);
        
        AppCompatActivity activity = findAppCompatActivity(context);
        // attachToRoot is true, so the inflated children become children of this row and
        // findViewById below can find them.
        activity.getLayoutInflater().inflate(R.layout.panel_left_menu_item, this, true);
        if (arr == null) {
            return;
        }
        // Index 0 holds the icon resource and index 1 the title, following the order of
        // R.styleable.LeftPanelMenuItem.
        if (arr.hasValue(0)) {
            int resId = arr.getResourceId(0, -1);
            AppCompatImageView icon = findViewById(R.id.icon);
            icon.setImageResource(resId);
        }
        if (arr.hasValue(1)) {
            CharSequence text = arr.getText(1);
            TextView textView = findViewById(R.id.title);
            textView.setText(text);
        }
        // Returns the TypedArray to the shared pool; it must not be read after this.
        arr.recycle();
    }
}
