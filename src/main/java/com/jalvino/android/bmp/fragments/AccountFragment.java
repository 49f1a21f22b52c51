/*
 * Drives an account screen whose four panels (start, log in, sign up, forgot PIN) all live in one
 * inflated layout and are switched by showScreen, which binds a panel's listeners the first time
 * it is shown and cross-fades from the previous panel. Each submit method validates its fields,
 * checks the network, shows a progress dialog and hands the request to AdInfoLoader with one of
 * the callback fields. The callbacks then store the token and credentials and post an AccEvent, or
 * show an error and bring back the toolbar back button. Only log-in starts timeoutTimer, which
 * clears the session if no answer arrives; a ParsingEvent or a log-in error cancels it. EventBus
 * delivery runs from onResume to onPause.
 */
package com.jalvino.android.bmp.fragments;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.core.BaseFragment;
import com.jalvino.android.bmp.core.IFragment;
import com.jalvino.android.bmp.db.DB;
import com.jalvino.android.bmp.events.AccEvent;
import com.jalvino.android.bmp.events.SessionEndedEvent;
import com.jalvino.android.bmp.logging.Logger;
import com.jalvino.android.bmp.managers.AccountManager;
import com.jalvino.android.bmp.managers.AppPrefs;
import com.jalvino.android.bmp.managers.AppTexts;
import com.jalvino.android.bmp.managers.Notifier;
import com.jalvino.android.bmp.network.AdInfoLoader;
import com.jalvino.android.bmp.network.AdResponseCallback;
import com.jalvino.android.bmp.tracking.Analytics;
import com.jalvino.android.bmp.utils.Clock;
import com.jalvino.android.bmp.utils.CountdownCallback;
import com.jalvino.android.bmp.utils.NetworkUtils;
import com.jalvino.android.bmp.utils.SimpleTextWatcher;
import com.jalvino.android.bmp.validation.InputPatterns;
import com.jalvino.android.bmp.views.LoadingDialog;
import com.jalvino.android.bmp.views.input.TextInputLayout;
import com.jalvino.bmap.R;
import com.eclipsesource.json.JsonObject;
import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountFragment extends BaseFragment {

    /**
     * Used by the log-in, sign-up and forgot-PIN screens and callbacks; onCreateView calls
     * App.instance.inject(this) before the first showScreen.
     */
    public Analytics analytics;

    /**
     * Created on the first showProgress and reused after that; hideProgress tolerates it still
     * being null.
     */
    private LoadingDialog progressDialog;

    /**
     * Holds the views of one panel. Not every panel fills every field: start uses only container,
     * log in uses emailLayout for the login name plus pinLayout, sign up uses all of them, and
     * forgot PIN uses container and emailLayout.
     */
    private static class FormViews {

        ViewGroup container;

        TextInputLayout loginLayout;
        TextInputLayout emailLayout;
        TextInputLayout pinLayout;

        CheckBox newsCheckBox;
    }

    /**
     * Names the visible panel; handleBack uses it to pick the screen that Back leads to.
     */
    private enum STATE {
        START, LOG_IN, SIGN_UP, FORGOT_PIN
    }

    private STATE state;

    /**
     * Null until the first showScreen, which is why that first call shows its panel directly
     * instead of cross-fading.
     */
    private View currentView;
    private FormViews startForm;
    private FormViews logInForm;
    private FormViews signUpForm;
    private FormViews forgotPinForm;

    /**
     * Started only by submitLogIn. When it finishes while the progress dialog is still up, no
     * response has cancelled it, so the pending log-in is abandoned.
     */
    private CountdownCallback timeoutTimer = new CountdownCallback() {

        @Override
        public void onFinish() {
            // A dismissed or never-created dialog means the request already ended, so the timeout
            // does nothing.
            if (progressDialog != null && progressDialog.isShowing()) {

                // Resets the loader, wipes any partly stored session, and gives Back to the user
                // again before telling them the server did not answer.
                AdInfoLoader.reset();
                clearSession();
                hideProgress();
                getToolbarController().showBackButton();

                Notifier.instance.showMessage(R.string.notify_server_is_unavailable);
            }
        }
    };

    /**
     * Fades hideView out and the panel already stored in currentView in, each over 300 ms;
     * showScreen must assign currentView before calling this.
     */
    private void crossFade(final View hideView) {

        hideView.animate().alpha(0.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) { hideView.setVisibility(View.GONE); }

            @Override
            public void onAnimationCancel(Animator animator) { hideView.setVisibility(View.GONE); }

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        currentView.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                // Starting from alpha 0 and making the panel visible only when the animation
                // starts keeps it from flashing at full opacity before the fade.
                currentView.setAlpha(0.0f);
                currentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) { }

            // An interrupted fade-in would otherwise leave the panel partly transparent.
            @Override
            public void onAnimationCancel(Animator animator) { currentView.setAlpha(1.0f); }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });
    }

    /**
     * The start panel is the root of this flow, so it hides the back button; its two buttons lead
     * to LOG_IN and SIGN_UP.
     */
    private View createStartView() {
        getToolbarController().hideBackButton();
        if (startForm == null) {

            startForm = new FormViews();
            startForm.container = (ViewGroup) root.findViewById(R.id.acc_start);
            startForm.container.findViewById(R.id.acc_btn_log_in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScreen(STATE.LOG_IN);
                }
            });
            startForm.container.findViewById(R.id.acc_btn_sign_up).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScreen(STATE.SIGN_UP);
                }
            });
        }
        return startForm.container;
    }

    /**
     * Binds the log-in panel once and then, on every display, focuses the first field and records
     * a "show_dialog" event. The field held in emailLayout is checked with validateLogin, which
     * only requires it to be non-empty, not with the email pattern.
     */
    private View createLogInView() {
        getToolbarController().showBackButton();
        if (logInForm == null) {

            logInForm = new FormViews();
            logInForm.container = (ViewGroup) root.findViewById(R.id.acc_log_in);

            logInForm.emailLayout = logInForm.container.findViewById(R.id.acc_log_in_add_email);
            logInForm.emailLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Leaving the field shows any error; entering it clears the error so the user
                    // is not shown a stale message while editing.
                    if (!hasFocus) validateLogin(logInForm.emailLayout);
                    else logInForm.emailLayout.setErrorEnabled(false);
                }
            });
            logInForm.emailLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    logInForm.emailLayout.setErrorEnabled(false);
                }
            });

            logInForm.pinLayout = logInForm.container.findViewById(R.id.acc_log_in_add_pin);
            logInForm.pinLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) validatePin(logInForm.pinLayout, true);
                    else logInForm.pinLayout.setErrorEnabled(false);
                }
            });
            logInForm.pinLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    logInForm.pinLayout.setErrorEnabled(false);
                    // Runs without showing an error, so a PIN still being typed is not marked
                    // wrong; once it matches pinPattern the form is submitted without a button
                    // press.
                    final boolean isFourDigit = validatePin(logInForm.pinLayout, false);

                    if (isFourDigit) { // submit as soon as the pin is complete
                        submitLogIn();
                    }
                }
            });

            logInForm.pinLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // A null event comes from an IME action button; a key event submits only on
                    // Enter going down, so one key press does not submit twice.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submitLogIn();
                    }
                    return true;
                }
            });

            logInForm.container.findViewById(R.id.acc_log_in_forgot_pin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screen must be shown first, because createForgotPinView creates
                    // forgotPinForm; on the first visit the field below would otherwise be read
                    // from a null form.
                    showScreen(STATE.FORGOT_PIN);
                    // Carries the name typed here into the forgot-PIN email field, trimmed.
                    String email = logInForm.emailLayout.getEditText().getText().toString().trim();
                    forgotPinForm.emailLayout.getEditText().setText(email);
                }
            });
        }

        logInForm.emailLayout.getEditText().requestFocus();

        analytics.trackLogIn("show_dialog");

        return logInForm.container;
    }

    /**
     * Binds the sign-up panel once, with the same focus and text handlers as log in. Here the
     * email is checked against the email pattern and the login name only for being non-empty.
     * Every display focuses the email field and records "show_dialog".
     */
    private View createSignUpView() {
        getToolbarController().showBackButton();
        if (signUpForm == null) {
            signUpForm = new FormViews();
            signUpForm.container = (ViewGroup) root.findViewById(R.id.acc_sign_up);

            signUpForm.newsCheckBox = signUpForm.container.findViewById(R.id.acc_sign_up_news);

            signUpForm.emailLayout = signUpForm.container.findViewById(R.id.acc_sign_up_add_email);
            signUpForm.emailLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) validateEmail(signUpForm.emailLayout);
                    else signUpForm.emailLayout.setErrorEnabled(false);
                }
            });
            signUpForm.emailLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    signUpForm.emailLayout.setErrorEnabled(false);
                }
            });

            signUpForm.loginLayout = signUpForm.container.findViewById(R.id.acc_sign_up_add_login);
            signUpForm.loginLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) validateLogin(signUpForm.loginLayout);
                    else signUpForm.loginLayout.setErrorEnabled(false);
                }
            });
            signUpForm.loginLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    signUpForm.loginLayout.setErrorEnabled(false);
                }
            });

            signUpForm.pinLayout = signUpForm.container.findViewById(R.id.acc_sign_up_add_pin);
            signUpForm.pinLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) validatePin(signUpForm.pinLayout, true);
                    else signUpForm.pinLayout.setErrorEnabled(false);
                }
            });
            signUpForm.pinLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    signUpForm.pinLayout.setErrorEnabled(false);
                    // As in log in, a PIN that matches pinPattern submits the sign-up form
                    // straight away.
                    final boolean isFourDigit = validatePin(signUpForm.pinLayout, false);

                    if (isFourDigit) {

                        submitSignUp(); // submit as soon as the pin is complete
                    }
                }
            });

            signUpForm.pinLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submitSignUp();
                    }
                    // Returning false leaves the editor action unconsumed, unlike the log-in PIN
                    // handler, which returns true.
                    return false;
                }
            });

            // Looked up from root rather than the panel container; the text and the link target
            // both come from AppTexts.
            TextView textView = root.findViewById(R.id.acc_sign_up_to_privacy);

            textView.setText(AppTexts.Strings.getPrivacyText());
            textView.setOnClickListener((v) -> {

                // Opens the privacy URL in whatever activity handles ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(AppTexts.Strings.getPrivacyUrl()));
                startActivity(browserIntent);
            });
        }

        signUpForm.emailLayout.getEditText().requestFocus();

        analytics.trackSignUp("show_dialog");

        return signUpForm.container;
    }

    /**
     * Binds the forgot-PIN panel once. Its only input is the email field, and within this class
     * only that field's editor action submits the request.
     */
    private View createForgotPinView() {
        getToolbarController().showBackButton();
        if (forgotPinForm == null) {

            forgotPinForm = new FormViews();
            forgotPinForm.container = (ViewGroup) root.findViewById(R.id.acc_forgot_pin);
            forgotPinForm.emailLayout = forgotPinForm.container.findViewById(R.id.acc_forgot_pin_add_email);
            forgotPinForm.emailLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) validateEmail(forgotPinForm.emailLayout);
                    else forgotPinForm.emailLayout.setErrorEnabled(false);
                }
            });
            forgotPinForm.emailLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    forgotPinForm.emailLayout.setErrorEnabled(false);
                }
            });

            forgotPinForm.emailLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submitForgotPin();
                    }
                    return false;
                }
            });
        }

        forgotPinForm.emailLayout.getEditText().requestFocus();

        analytics.trackForgotPin("open");

        return forgotPinForm.container;
    }

    /**
     * Records the new state before building the panel, so handleBack sees it at once. The create
     * method it picks also sets the back button and binds the panel on first use. Example: going
     * from START to LOG_IN keeps the start container as hideView and makes the log-in container
     * currentView, then cross-fades.
     */
    private void showScreen(STATE state) {
        final View hideView = currentView;
        this.state = state;

        switch (state) {
            case START:
                currentView = createStartView();
                break;
            case LOG_IN:
                currentView = createLogInView();
                break;
            case SIGN_UP:
                currentView = createSignUpView();
                break;
            case FORGOT_PIN:
                currentView = createForgotPinView();
                break;
        }

        if (hideView == null) {
            currentView.setVisibility(View.VISIBLE);
        } else {
            crossFade(hideView);
        }
    }

    private void showNoInternetSnackbar() {
        // The CONFIG action opens the system Settings screen so the user can turn on a connection.
        Snackbar snackbar = Snackbar.make(root, "no internet",  Snackbar.LENGTH_LONG)
                .setAction("CONFIG", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getLifecycleActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });

        snackbar.a0(Color.WHITE);

        snackbar.M();
    }

    /**
     * Checks the trimmed text, so an input of only spaces counts as empty and gets the empty-field
     * message, not the format message. A value that passes clears any earlier error.
     */
    private boolean validateEmail(TextInputLayout emailLayout) {
        final String email = emailLayout.getEditText().getText().toString().trim();
        if (email.isEmpty()) {
            emailLayout.setError(getString(R.string.notify_error_email_field_is_empty));
            return false;
        } else if (!InputPatterns.emailPattern.matcher(email).matches()) {
            emailLayout.setError(getString(R.string.notify_error_email_field));
            return false;
        } else {
            emailLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The only rule for a login name is that it is non-empty after trimming.
     */
    private boolean validateLogin(TextInputLayout loginLayout) {
        final String login = loginLayout.getEditText().getText().toString().trim();
        if (login.isEmpty()) {
            loginLayout.setError(getString(R.string.notify_error_login_field));
            return false;
        } else {
            loginLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * showError is false while typing and true on focus loss or submit. In both cases the result
     * is whether the trimmed PIN matches InputPatterns.pinPattern.
     */
    private boolean validatePin(TextInputLayout pinLayout, boolean showError) {

        final String pin = pinLayout.getEditText().getText().toString().trim();

        final boolean isFourDigit = InputPatterns.pinPattern.matcher(pin).matches();
        if (showError) {
            if (!isFourDigit) {
                pinLayout.setError(getString(R.string.notify_error_pin_field));
            } else {
                pinLayout.setErrorEnabled(false);
            }
        }

        return isFourDigit;
    }

    /**
     * Comes last in each submit condition, so because of short-circuiting the no-internet snackbar
     * appears only after the fields themselves pass.
     */
    private boolean checkNetwork() {
        final boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getContext());
        if (!isNetworkAvailable) showNoInternetSnackbar();

        return isNetworkAvailable;
    }

    /**
     * Blanks the stored token and credentials, marks the user logged out, and posts RESET so other
     * listeners drop account state; the timeout path uses it.
     */
    private void clearSession() {
        AccountManager.setToken("", 2);
        AppPrefs.setCredentials("", "");
        AppPrefs.setLoggedIn(false);
        EventBus.getDefault().post(new AccEvent(AccEvent.Status.RESET));
    }

    private void submitForgotPin() {

        // The back button is hidden while the request is pending and restored if validation or the
        // network check fails. After a request, the error callback restores it, or success returns
        // to the log-in screen, which shows it.
        getToolbarController().hideBackButton();

        final String email = forgotPinForm.emailLayout.getEditText().getText().toString().trim();
        if (validateEmail(forgotPinForm.emailLayout) && checkNetwork()) {

            showProgress();

            final JsonObject emailData = new JsonObject();
            // The request body carries only the trimmed email.
            emailData.x("email", email);

            AdInfoLoader.remindPin(forgotPinCallback, emailData);
        } else {
            getToolbarController().showBackButton();
        }
    }

    private void submitLogIn() {

        // Counted on every submit attempt, including ones that then fail validation.
        analytics.trackLogIn("account_login");

        getToolbarController().hideBackButton();

        final String login = logInForm.emailLayout.getEditText().getText().toString().trim();
        final String pin = logInForm.pinLayout.getEditText().getText().toString().trim();
        // The PIN is checked first; because of short-circuiting, a bad PIN means the login field
        // is not re-checked and its error is not refreshed on this attempt.
        if (validatePin(logInForm.pinLayout, true) && validateLogin(logInForm.emailLayout) && checkNetwork()) {

            // Armed before the request goes out, so a server that never answers still ends in
            // onFinish.
            timeoutTimer.start("progress", 120000L, 1);

            showProgress();
            getToolbarController().hideBackButton();

            // The trimmed login and PIN are passed separately, not as a JsonObject as in sign-up
            // and forgot PIN.
            AdInfoLoader.logIn(loginCallback, login, pin);
        } else {
            getToolbarController().showBackButton();
        }
    }

    private void submitSignUp() {

        getToolbarController().hideBackButton();
        final String email = signUpForm.emailLayout.getEditText().getText().toString().trim();
        final String login = signUpForm.loginLayout.getEditText().getText().toString().trim();
        final String pin = signUpForm.pinLayout.getEditText().getText().toString().trim();

        // Read before validation but reported to analytics only when the request is actually sent.
        final boolean newsChecked = signUpForm.newsCheckBox.isChecked();

        if (validateEmail(signUpForm.emailLayout) && validateLogin(signUpForm.loginLayout)
                && validatePin(signUpForm.pinLayout, true) && checkNetwork()) {

            showProgress();

            analytics.trackNewsletter(newsChecked ? "checked" : "unchecked");

            // The keys login, pin, email and subscribed make up the sign-up request body.
            final JsonObject userData = new JsonObject();
            userData.x("login", login);
            userData.x("pin", pin);
            userData.x("email", email);
            userData.y("subscribed", newsChecked);

            getToolbarController().hideBackButton();

            AdInfoLoader.signUp(registerCallback, userData);
        } else {
            getToolbarController().showBackButton();
        }
    }

    /**
     * Called after a successful sign-up. It does nothing unless the newsletter box is ticked, and
     * takes the email from AccountManager rather than from the form.
     */
    private void subscribeNews() {
        final boolean newsChecked = signUpForm.newsCheckBox.isChecked();
        if (newsChecked) {
            final JsonObject subscribeData = new JsonObject();
            subscribeData.x("email", AccountManager.getEmail());

            // Sends the request from an AsyncTask worker thread, named here so it can be told
            // apart from other threads.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("subscribeNews_at");
                    AdInfoLoader.subscribeNews(subscribeCallback, subscribeData);
                }
            });
        }
    }

    /**
     * Reuses one dialog for every request in this fragment.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getContext());
        }
        progressDialog.show();
    }

    private void hideProgress() {
        // Any exception from dismiss, including a null dialog before the first showProgress, is
        // swallowed so error paths can call this without checking.
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getTitle() {
        return AppTexts.Strings.getTitle();
    }

    @Override
    public IFragment.Type getType() {
        return IFragment.Type.Account;
    }

    /**
     * Answers submitLogIn. Success replaces local data with the new account's session; errors undo
     * the waiting state and show one message.
     */
    private AdResponseCallback loginCallback = new AdResponseCallback() {

        @Override public void onSuccess(JsonObject json) {

            // Local data is cleared before the new token and credentials are written, so nothing
            // left from a previous account remains.
            DB.cleanData();

            analytics.trackLogIn("account_logged");

            // A response without "login" stores an empty user name rather than failing.
            final String userName = json.names().contains("login")
                    ? json.get("login").asString() : "";

            final String newToken = AccountManager.parseToken(json);
            AccountManager.setToken(newToken, 1);
            // The PIN is read back from the form, which still holds what was submitted.
            AppPrefs.setCredentials(userName, logInForm.pinLayout.getEditText().getText().toString().trim());
            AppPrefs.setLoggedIn(true);

            AppPrefs.setSyncNeeded(true);

            EventBus.getDefault().post(new AccEvent(AccEvent.Status.LOG_IN));
        }

        @Override public void onError(int code, String msg, JsonObject jsonBody) {

            Logger.log("AccountActivity.loginListener code =", code, "msg =", msg);
            // Cancelling first stops the timer from later clearing a session after this error has
            // already been reported.
            if (timeoutTimer.isStarted()) timeoutTimer.cancel();
            hideProgress();
            getToolbarController().showBackButton();

            String errorMessage = null;
            // Checked in order: the no-connection and no-internet codes, then 401 as rejected
            // credentials, then a server "errors" object, then a generic message.
            if (code == AdResponseCallback.SC_NO_CONNECTION) {
                errorMessage = getString(R.string.notify_error_connection);
            } else if (code == AdResponseCallback.SC_NO_INTERNET) {
                errorMessage = getString(R.string.error_network_message);
            } else if (code == 401) {
                errorMessage = getString(R.string.notify_error_logining);
            } else if (jsonBody != null && jsonBody.names().contains("errors")) {

                final JsonObject errNode = jsonBody.get("errors").asObject();
                // Only the first entry is shown. Example: {"errors":{"email":"taken"}} becomes the
                // message "email: taken".
                final String key = errNode.names().get(0);

                errorMessage = key + ": " + errNode.get(key).asString();
            } else {
                errorMessage = getString(R.string.notify_server_is_unavailable);
            }

            Notifier.instance.showMessage(errorMessage);

            // The same text shown to the user is sent to analytics as the error label.
            analytics.trackLogInError(errorMessage);
        }
    };

    /**
     * Answers submitSignUp. No timer is involved, so errors only need to hide the dialog and
     * restore Back.
     */
    private AdResponseCallback registerCallback = new AdResponseCallback() {

        @Override protected void onError(int code, String msg, JsonObject jsonBody) {

            Logger.log("AccountActivity.registerListener code =", code, "msg =", msg);

            String errorMessage = null;
            if (code == AdResponseCallback.SC_NO_CONNECTION) {
                errorMessage = getString(R.string.notify_error_connection);
            } else if (code == AdResponseCallback.SC_NO_INTERNET) {
                errorMessage = getString(R.string.error_network_message);
            } else if (code == 401) {
                // The error ladder matches log-in, but 401 maps to the registration message.
                errorMessage = getString(R.string.notify_error_registering);
            } else if (jsonBody != null && jsonBody.names().contains("errors")) {

                final JsonObject errNode = jsonBody.get("errors").asObject();
                final String key = errNode.names().get(0);
                errorMessage = key + ": " + errNode.get(key).asString();
            } else {
                errorMessage = getString(R.string.notify_server_is_unavailable);
            }

            Notifier.instance.showMessage(errorMessage);

            analytics.trackSignUpError(errorMessage);

            hideProgress();
            getToolbarController().showBackButton();
        }

        @Override public void onSuccess(JsonObject json) {

            final String newToken = AccountManager.parseToken(json);

            final String userName = json.names().contains("login")
                    ? json.get("login").asString() : "";

            // Stores the session the same way as log-in, but without clearing DB first.
            AccountManager.setToken(newToken, 1);
            AppPrefs.setCredentials(userName, signUpForm.pinLayout.getEditText().getText().toString().trim());
            AppPrefs.setLoggedIn(true);

            AppPrefs.setSyncNeeded(true);

            analytics.trackSignUp("registered");
            // The time from install to registration is cast to int and sent as a string. Example:
            // Clock.now() 5000 and install time 2000 send "3000".
            final int regTime = (int) (Clock.now() - AppPrefs.getInstallTime());
            analytics.trackSignUpTime(String.valueOf(regTime));

            // The newsletter request is queued before SIGN_UP is posted.
            subscribeNews();

            EventBus.getDefault().post(new AccEvent(AccEvent.Status.SIGN_UP));
        }
    };

    /**
     * Newsletter subscription is fire-and-forget: errors are only logged and success does nothing.
     */
    private AdResponseCallback subscribeCallback = new AdResponseCallback() {

        @Override protected void onError(int code, String msg, JsonObject jsonBody) {

            Logger.log("AccountActivity.onSubscribeNewsListener code =", code, "msg =", msg);
        }

        @Override public void onSuccess(JsonObject json) {
        }
    };

    /**
     * Answers submitForgotPin. Unlike the other callbacks, it reads a single "error" string rather
     * than an "errors" object.
     */
    private AdResponseCallback forgotPinCallback = new AdResponseCallback() {

        @Override protected void onError(int code, String msg, JsonObject jsonBody) {

            hideProgress();
            getToolbarController().showBackButton();

            if (code == AdResponseCallback.SC_NO_CONNECTION) {
                Notifier.instance.showMessage(R.string.notify_error_connection);
            } else if (code == AdResponseCallback.SC_NO_INTERNET) {
                Notifier.instance.showMessage(R.string.error_network_message);
            } else if (jsonBody != null && jsonBody.names().contains("error")) {

                final String errorName = jsonBody.get("error").asString();
                Notifier.instance.showMessage(errorName);
            } else {
                Notifier.instance.showMessage(R.string.notify_server_is_unavailable);
            }
        }

        @Override public void onSuccess(JsonObject json) {
            hideProgress();
            analytics.trackForgotPin("requested");
            Notifier.instance.showMessage(R.string.notify_forgot_pin);
            // Returns to log in so the user can enter the PIN they receive; that screen shows the
            // back button again.
            showScreen(STATE.LOG_IN);
        }
    };

    /**
     * START leaves the fragment by popping the back stack; LOG_IN and SIGN_UP go back to START;
     * FORGOT_PIN goes back to LOG_IN.
     */
    public void handleBack() {
        switch (state) {
            case START:
                getLifecycleActivity().getSupportFragmentManager().popBackStack();
                break;
            case LOG_IN:
            case SIGN_UP:
                showScreen(STATE.START);
                break;
            case FORGOT_PIN:
                showScreen(STATE.LOG_IN);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {


      // Injection runs before any panel is shown, so the screen code and the callbacks can use
      // analytics.
      App.instance.inject(this);

        root = (ViewGroup) layoutInflater.inflate(R.layout.fr_account, container, false);

        // An empty click listener makes the root clickable, so taps on blank areas are taken by
        // this layout instead of reaching views underneath.
        root.setOnClickListener((v) -> {});

        showScreen(STATE.START);

        return root;
    }

    /**
     * When the session ends, any pending dialog is closed, the state goes back to START and the
     * fragment is popped.
     */
    @Subscribe
    public void onEvent(SessionEndedEvent event) {

        hideProgress();
        state = STATE.START;
        getLifecycleActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here, paired with the register in onResume, limits event delivery to the
        // time the fragment is resumed.
        EventBus.getDefault().unregister(this);
        // The back button belongs to this screen's panels, so it is hidden when the fragment goes
        // away.
        getToolbarController().hideBackButton();
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
    }

    /**
     * A ParsingEvent means a server response is being processed, so the log-in timeout no longer
     * applies.
     */
    @Subscribe
    public void onEvent(com.jalvino.android.bmp.events.ParsingEvent event) {

        if (timeoutTimer.isStarted()) timeoutTimer.cancel();
    }
}
