/*
 * Builds, entirely in code, a dialog telling the user the network is unavailable. It has one
 * button that opens the system Settings screen and one that just closes. The constructor does all
 * the work: it lays out a vertical container holding the message, the settings button and a padded
 * wrapper around the cancel button, then sets that container as the content view. The context
 * passed in must be an Activity, because it is cast to one and used to resolve strings and start
 * Settings.
 */
package com.jalvino.android.bmp.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvino.bmap.R;

public class NoInternetDialog extends Dialog {
	

	
	public NoInternetDialog(Context context) {
		super(context);
		
		final Activity activity = (Activity) context;
		
		setTitle(" " + activity.getResources().getString(R.string.error_network_title));
		

		// Padding values are raw pixels, since setPadding takes pixels, so the spacing changes
		// with screen density.
		final int pad = 20;
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(pad, 0, pad, pad);
		
		
		
		TextView message = new TextView(context);
		message.setText(activity.getResources().getString(R.string.error_network_message));
		message.setPadding(0, 0, 0, pad);
		message.setTextSize(16);
		

		container.addView(message);

		
		Button goToSettings = new Button(context);
		goToSettings.setText(activity.getResources().getString(android.R.string.ok));
		goToSettings.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                dismiss();
            }
        });
		container.addView(goToSettings);
		

		Button close = new Button(context);
		close.setText(activity.getResources().getString(android.R.string.cancel));
		close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
		
		LinearLayout closeContainer = new LinearLayout(context);
		closeContainer.setOrientation(LinearLayout.VERTICAL);
		closeContainer.setPadding(0, 10, 0, 0);
		closeContainer.addView(close);
		container.addView(closeContainer);
		
	
        setContentView(container);
	}

	
}
