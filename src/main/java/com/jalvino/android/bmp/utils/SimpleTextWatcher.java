package com.jalvino.android.bmp.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher for callers that only react to onTextChanged; the other two callbacks do nothing.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
