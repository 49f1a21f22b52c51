/*
 * Checks user-entered email, login and PIN strings and returns whether each is acceptable. When a
 * value fails, it also shows a matching error snackbar through the shared AppManager instance.
 */
package com.jalvino.android.bmp.utils;

import app.core.AppManager;
import app.validation.Validators;
import com.jalvino.bmap.R;

import java.util.regex.Matcher;

public class Validator {

    public static boolean emailIsCorrect(String email) {
        AppManager _appManager = AppManager.instance;

        boolean result;
        // An empty email gets its own message, separate from the one for a malformed address.
        if (email.equals("")) {
			_appManager.showSnackbar(R.string.notify_error_email_field_is_empty);
            result = false;
        } else {
            Matcher matcher = Validators.EMAIL.matcher(email);
            result = matcher.matches();
            if (!result) {
				_appManager.showSnackbar(R.string.notify_error_email_field);
            }
        }
        return result;
    }

    public static boolean loginIsCorrect(String login) {
        // Any string with at least one character passes, including one made only of whitespace.
        boolean result = login.length() > 0;
        if (!result) {
            AppManager.instance.showSnackbar(R.string.notify_error_login_field);
        }
        return result;
    }

    public static boolean pinIsCorrect(String pin) {
        // matches() requires the whole PIN to fit the pattern, not just a part of it.
        Matcher matcher = Validators.PIN.matcher(pin);
        boolean result = matcher.matches();
        if (!result) {
            AppManager.instance.showSnackbar(R.string.notify_error_pin_field);
        }
        return result;
    }

}
