/*
 * Base activity for the screens shown here. It reports foreground state to AppManager.instance
 * from onResume and onPause, cancels notification id 42 on every resume, and makes finish use a
 * fade-out animation.
 */
package com.jalvino.android.bmp.activities;

import android.app.Activity;
import android.app.NotificationManager;

import com.jalvino.android.bmp.managers.AppManager;

public class BmpActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.instance.setActivityVisible(true);

        NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mManager.cancel(42);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppManager.instance.setActivityVisible(false);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
