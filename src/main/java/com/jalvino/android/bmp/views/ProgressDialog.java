/*
 * Shows a non-cancelable dialog with the progress_dialog layout and Theme_ProgressDialog style, so
 * the back key cannot dismiss it.
 */
package com.jalvino.android.bmp.views;

import android.app.Dialog;
import android.content.Context;

import com.jalvino.android.bmp.R;

public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.Theme_ProgressDialog);
        setContentView(R.layout.progress_dialog);
        setCancelable(false);
    }
}
