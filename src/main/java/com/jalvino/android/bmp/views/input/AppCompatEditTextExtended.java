package com.jalvino.android.bmp.views.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input field of pages that close together with their keyboard: the back key that hides the
 * keyboard sets keyboardOpened, and the page's keyboard-hidden callback closes the page when it is
 * set. Pages clear it when the keyboard shows again, and BaseFragment.closeFragment clears it.
 */
public class AppCompatEditTextExtended extends AppCompatEditText {

    /**
     * The back key was pressed in this field, so the next keyboard hide comes from it. Static:
     * one flag for every field.
     */
    public static boolean keyboardOpened;

    public AppCompatEditTextExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyboardOpened = true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
