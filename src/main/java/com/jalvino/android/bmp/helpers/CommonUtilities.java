package com.jalvino.android.bmp.helpers;

import android.content.Context;
import android.content.Intent;


public final class CommonUtilities {
    
    // give your server registration url here
    public static final String SERVER_URL = "https://api.shoplist.example/device"; 

    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 

    public static final String LOGGED_IN_ACTION = "com.jalvino.android.bmp.LOGGED_IN_ACTION";
    public static final String DISPLAY_MESSAGE_ACTION = "com.jalvino.android.bmp.DISPLAY_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Only receivers registered for DISPLAY_MESSAGE_ACTION get this broadcast, and they must
        // read the text under the EXTRA_MESSAGE key.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
