/*
 * Static helpers that build dialogs but do not show them: a delete confirmation, a cancelable
 * wrapper around a given view, a bare view dialog, and a promo-code prompt. Callers must call show
 * themselves. Only the promo prompt reaches the network, and its reply goes to the supplied
 * callback.
 */
package com.jalvino.android.bmp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.api.ApiCallback;
import app.api.ApiRequests;
import com.jalvino.bmap.R;

public class DialogFactory {

	public static Dialog createConfirmDialog(boolean isList, AppCompatActivity activity,
	                                         DialogInterface.OnClickListener okListener,
	                                         DialogInterface.OnClickListener cancelListener) {
		Resources res = activity.getResources();
		// isList only picks the message text, and both button labels come from the list strings
		// either way, so deleting a product shows the same OK and Cancel wording.
		String msg = res.getString(isList
				? R.string.dialog_delete_list_text
				: R.string.dialog_delete_product_text);

		return new AlertDialog.Builder(activity)
				.setMessage(msg)
				.setPositiveButton(res.getString(R.string.dialog_delete_list_ok), okListener)
				.setNegativeButton(res.getString(R.string.dialog_delete_list_cancel), cancelListener)
				.create();
	}

	public static Dialog createUnqDialog(AppCompatActivity activity,
	                                     View contentView,
	                                     String title) {
		// MATCH_PARENT in both directions makes the supplied view fill the dialog's content area
		// rather than wrap its own size.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		AppCompatDialog dialog = new AppCompatDialog(activity);
		dialog.setCancelable(true);
		dialog.setTitle(title);
		dialog.addContentView(contentView, params);

		return dialog;
	}

	public static Dialog createBannerDialog(AppCompatActivity activity, View contentView) {
		// No title or buttons are set, so the dialog holds only contentView.
		return new AlertDialog.Builder(activity)
				.setView(contentView)
				.create();
	}

	/**
	 * OK sends the typed code to ApiRequests.getPromoStatus, and the result goes to
	 * promoStatusListener. Cancel only closes the dialog.
	 */
	public static AlertDialog createPromoDialog(Context context, final ApiCallback promoStatusListener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.pref_promo_code_title);

		// Set an EditText view to get user input
		final EditText input = new EditText(context);
		input.setSingleLine();
		input.setImeOptions(EditorInfo.IME_ACTION_DONE);

		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				// Blank input returns without a request, and the button still dismisses the
				// dialog, so the user must reopen it to retry.
				if (value.isEmpty() || value == null) return;

				ApiRequests.getPromoStatus(promoStatusListener, value);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.setView(input);

		final AlertDialog dialog = alert.create();
		Window window = dialog.getWindow();
		// Asks for the keyboard to appear as soon as the window shows, so the code can be typed
		// without tapping the field.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, including the Done key set above, is routed to the OK button,
				// which is looked up when the action fires; returning true consumes the action.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				return true;
			}
		});

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			//set dialog gravity to stay above keyboard
			WindowManager.LayoutParams wmlp = window.getAttributes();
			//get display height
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// On a 1920-pixel-tall display, -1920 / 6 gives y = -320, moving the window 320 pixels
			// up.
			wmlp.y = -size.y / 6; //shift the dialog up by a sixth of the screen height
			window.setAttributes(wmlp);
		}

		return dialog;
	}
}
