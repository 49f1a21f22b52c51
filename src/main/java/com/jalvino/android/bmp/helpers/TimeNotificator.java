/*
 * Decides at app launch whether to show three time-based prompts: a rate-the-app dialog, the
 * paid-version screen and the newsletter signup screen. appLaunched must be called first, because
 * it stores the context and the preference store in static fields that every other method and the
 * click listener read. Each check compares the stored count of used days with a threshold day kept
 * in SharedDataManager. The prompts then move those thresholds forward or switch them off. All
 * three checks run on each launch in a fixed order, so more than one prompt can appear together.
 */
package com.jalvino.android.bmp.helpers;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvino.android.bmp.activities.AboutPaidActivity;
import com.jalvino.android.bmp.activities.EmailCollectingActivity;
import com.jalvino.android.bmp.config.Config;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.Logger;
import com.jalvino.android.bmp.managers.SharedDataManager;
import com.jalvino.bmap.R;

public class TimeNotificator {
	
	/**
	 * Used as view ids on the rate dialog's buttons so one shared listener can tell them apart in
	 * its switch.
	 */
	private static final int RATE_BTN_RATE = 1;
	private static final int RATE_BTN_LATE = 2;
	private static final int RATE_BTN_CANCEL = 3;

	/**
	 * Last rate dialog built, kept with the context it was built for; the click listener dismisses
	 * this instance.
	 */
	private static Dialog _dialog;
	private static Context _dialogContext;
	private static SharedDataManager _preference;
	private static Context _context;

	public static void appLaunched(Context context) {
		_context = context;
		_preference = AppManager.instance.getPreference();
		runShowingRateDialog();
		runShowingAboutPro();
		runShowingSubscribeNews();
	}

	private static void runShowingRateDialog() {
		Logger.d("TimeNotificator.runShowingRateDialog()", (!_preference.getDontShowRateDialog()), _preference.getUsedDay(), _preference.getRateDay());

		// Shows only if the user has not opted out and the used-day count has reached the
		// threshold, which defaults to day 7.
		if (!_preference.getDontShowRateDialog() && _preference.getUsedDay() >= _preference.getRateDay()) {
			// The dialog is reused on later launches only while the context stays the same; a new
			// context gets a new dialog.
			if(_dialog == null || _dialogContext != _context) {
				_dialog = createRateDialog();
				_dialogContext = _context;
			}
			_dialog.show();
		}
	}

	private static Dialog createRateDialog() {
		Dialog dialog = new Dialog(_context);
		
		// Not cancelable, so back presses and outside taps do not close it and only one of the
		// three buttons can.
		dialog.setCancelable(false);
		
		dialog.setTitle(" " + _context.getResources().getString(R.string.rate_app_title));
		

		final int pad = 20;
		LinearLayout container = new LinearLayout(_context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(pad, 0, pad, pad);
		
		// One listener instance serves all three buttons and switches on their ids.
		final OnRateDialogClicker onClick = new OnRateDialogClicker();
		
		
		TextView message = new TextView(_context);
		message.setText(_context.getResources().getString(R.string.rate_app_message));
		message.setPadding(5, 0, 0, 10);
		message.setTextSize(16);
		container.addView(message);



		TextView hintStars = new TextView(_context);
		hintStars.setText(_context.getResources().getString(R.string.STARS));
		hintStars.setPadding(5, 0, 0, pad);
		hintStars.setTextSize(22);

		container.addView(hintStars);
		
		Button rateNow = new Button(_context);
		rateNow.setText(_context.getResources().getString(R.string.rate_app_rate));
		rateNow.setId(RATE_BTN_RATE);
		rateNow.setOnClickListener(onClick);
		container.addView(rateNow);
		

		Button now = new Button(_context);
		now.setText(_context.getResources().getString(R.string.rate_app_later));
		now.setId(RATE_BTN_LATE);
		now.setOnClickListener(onClick);
		
		LinearLayout closeContainer = new LinearLayout(_context);
		closeContainer.setOrientation(LinearLayout.VERTICAL);
		closeContainer.setPadding(0, 10, 0, 40);
		closeContainer.addView(now);
		container.addView(closeContainer);
		
		Button never = new Button(_context);
		never.setText(_context.getResources().getString(R.string.rate_app_no));
		never.setId(RATE_BTN_CANCEL);
		never.setOnClickListener(onClick);
		container.addView(never);
		
	
        dialog.setContentView(container);

		return dialog;
	}

	private static void runShowingAboutPro() {
		Logger.d("TimeNotificator.runShowingAboutPro()", !Config.APP_IS_PRO(), !Config.hasPROVersion(), _preference.getUsedDay(), _preference.getAboutProDay());
		// Skipped in the paid build or when a paid version is present; otherwise fires once the
		// used-day count reaches the about-pro threshold, default 3.
		if (!Config.APP_IS_PRO() && !Config.hasPROVersion() && (_preference.getUsedDay() >= _preference.getAboutProDay())) {
			Intent intent = new Intent(_context, AboutPaidActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(intent);
			
			// Moves the threshold three used days ahead, e.g. from day 3 to day 6, so the screen
			// returns every three used days rather than every launch.
			_preference.updateAboutProDay();
		}
	}

	private static void runShowingSubscribeNews() {
		Logger.d("TimeNotificator.runShowingSubscribeNews()", !_preference.isSubscribedNews(), _preference.getUsedDay(), _preference.getSubscribeDay(), !_preference.isShowedSubscribeNews());

		boolean usedDayCondition = _preference.getUsedDay() >= _preference.getSubscribeDay();
		boolean isNotSubscribedCondition = !_preference.isSubscribedNews();
		boolean isNotSowedSubscribeNewsCondition = !_preference.isShowedSubscribeNews();

		// Nothing happens once the signup is marked as shown or before the subscribe threshold,
		// default 9; past it, an unsubscribed user gets the signup screen and a subscribed one
		// triggers a server status request instead.
		if (isNotSowedSubscribeNewsCondition && usedDayCondition) {
			if (isNotSubscribedCondition) {
				showSubscribeDialog();
			} else {
			    AppManager.instance.requestSubscribeNewsServerStatus();
			}
		}
	}

	/**
	 * Public, but it relies on appLaunched having stored the context first.
	 */
	public static void showSubscribeDialog() {
		Intent intent = new Intent(_context, EmailCollectingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
	}

	/**
	 * Rate and never both turn the dialog off for good, later pushes the threshold seven used days
	 * ahead (used day 10 gives 17), and every path dismisses the stored dialog.
	 */
	private static class OnRateDialogClicker implements View.OnClickListener {
    	@Override
    	public void onClick(View v) {
    		switch (v.getId()) {
    		case RATE_BTN_RATE:
    			_preference.setDontShowRateDialog(true);

		        try {
		            // Opens the app's store listing by package name through the market scheme.
		            _context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _context.getPackageName())));
		        } catch (ActivityNotFoundException e) {
		            // No app store is installed; the dialog just closes.
		        }

    			break;
    		
    		case RATE_BTN_LATE:
    			_preference.updateRateDay();
    			break;
    		
    		case RATE_BTN_CANCEL:
    			_preference.setDontShowRateDialog(true);
    			break;
    		
    		}
    		_dialog.dismiss();
    	}
    }
}
