package com.jalvino.android.bmp.widgets;

import android.content.Context;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Hint button of widgets/Hinter, recycled through utils/CustomButtonPool.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
    }
}
