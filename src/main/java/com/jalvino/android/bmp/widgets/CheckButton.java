/*
 * An image button that shows one of two drawables depending on a checked flag. The two resource
 * ids and the starting state come from XML attributes or from setIconSources. Every change to the
 * state or the icons redraws the button through updateView.
 */
package com.jalvino.android.bmp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.jalvino.bmap.R;

public class CheckButton extends ImageButton {

    protected int _checkedBG, _uncheckedBG;
    protected boolean _isChecked;

    public CheckButton(Context context) {
        this(context, null);
    }

    public CheckButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CheckButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setAttribute(attrs);
    }

    private void setAttribute(AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by index: 0 is the checked drawable, 1 the unchecked drawable
            // and 2 the initial state, defaulting to 0, 0 and false when absent.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CheckButton, 0, 0);
            if (ta != null) {
                _checkedBG = ta.getResourceId(0, 0);
                _uncheckedBG = ta.getResourceId(1, 0);
                _isChecked = ta.getBoolean(2, false);
                ta.recycle();

                // Without attributes no image is set until setIconSources or a state change calls
                // updateView.
                updateView();
            }
        }
    }

    public void setIconSources(int checkedIcon, int uncheckedIcon) {
        _checkedBG = checkedIcon;
        _uncheckedBG = uncheckedIcon;
        updateView();
    }

    private void updateView() {
        setImageResource(_isChecked ? _checkedBG : _uncheckedBG);
    }

    public void setChecked(boolean checked) {
        // Skips the redraw when the requested state equals the current one.
        if (checked != _isChecked) {
            _isChecked = checked;
            updateView();
        }
    }

    public boolean getChecked() {
        return _isChecked;
    }

    public void toggle() {
        setChecked(!_isChecked);
    }

}
