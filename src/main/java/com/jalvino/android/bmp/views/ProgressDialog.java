package com.jalvino.android.bmp.views;

import android.app.Dialog;
import android.content.Context;

import com.jalvino.android.bmp.managers.AppRes;

/**
 * Progress dialog that cannot be dismissed by the user.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        // The theme and layout both come from AppRes.instance.
        super(context, AppRes.instance.getProgressDialogTheme());
        setContentView(AppRes.instance.getProgressDialogLayout());
        setCancelable(false);
    }
}
