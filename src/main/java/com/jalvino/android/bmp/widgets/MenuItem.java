/*
 * A menu row that inflates its own layout with a text label and an icon, and takes the label text
 * from a styleable XML attribute. A pro flag and an enabled flag both drive the label color; the
 * icon shows only when the pro flag is off.
 */
package com.jalvino.android.bmp.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvino.bmap.R;

public class MenuItem extends RelativeLayout
{
    Context _context;
    private boolean _isProVersion = true;
    private CustomTextView _label;
    private ImageView _icon;
    
    public MenuItem(Context context)
    {
        this(context, null);
    }
    
    public MenuItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _context = context;
        ((Activity) _context).getLayoutInflater().inflate(R.layout.menu_item, this, true);
        _label = (CustomTextView) findViewById(R.id.menu_item_label);
        _icon = (ImageView) findViewById(R.id.menu_item_icon);
        setAttribute(attrs);
        // Starts in pro state: icon hidden and label in the enabled color.
        setIsProVersion(true);
    }
    
    private void setAttribute(AttributeSet attrs)
    {
        if(attrs != null)
        {
            TypedArray typedArray = _context.obtainStyledAttributes(attrs, R.styleable.MenuItem, 0, 0);
            if(typedArray != null)
            {
                // Reads the label text from the first attribute of the MenuItem styleable; the
                // layout editor preview keeps the inflated default text.
                if(!isInEditMode()) _label.setText(typedArray.getText(0));
                typedArray.recycle();
            }
        }
    }
    
    public void setIsProVersion(boolean isProVersion)
    {
        _isProVersion = isProVersion;
        _icon.setVisibility(isProVersion ? GONE : VISIBLE);
        _label.setTextColor(getResources().getColor(isProVersion ? R.color.menu_product_text_color_enable : R.color.menu_product_text_color_disable));
    }
    
    @Override
    public void setEnabled(boolean isEnabled)
    {
        _label.setTextColor(getResources().getColor(isEnabled ? R.color.menu_product_text_color_enable : R.color.menu_product_text_color_disable));
        // Clickability follows the enabled flag only in pro state; otherwise only the label color
        // changes.
        if (_isProVersion) setClickable(isEnabled);
    }

    public CharSequence getText()
    {
        return _label.getText();
    }
}
