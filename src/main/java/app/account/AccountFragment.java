/*
 * Shows the account flow as four panels inside one inflated layout (start, log in, sign up and
 * forgot PIN), cross-fading between them and keeping the current one in `screen` so goBack can
 * step back through them. Each panel's views are looked up and wired the first time it is shown,
 * then cached in a ScreenViews holder. Submitting a panel validates its fields, checks
 * connectivity, shows one shared progress dialog and sends an ApiRequests call. Its callback
 * either stores the account in SharedData and posts an AccEvent, or shows a snackbar. After a
 * successful login or sign-up the dialog stays up until a SyncGetFinishedEvent closes the
 * fragment, and for login a timer also limits the wait; EventBus events arrive only between
 * onResume and onPause.
 */
package app.account;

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
import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.core.BaseFragment;
import com.jalvino.android.bmp.core.Page.FragmentType;
import com.jalvino.android.bmp.db.DB;
import com.jalvino.android.bmp.utils.Timer;
import com.jalvino.android.bmp.utils.NetworkUtil;
import com.jalvino.android.bmp.utils.SimpleTextWatcher;
import com.jalvino.android.bmp.utils.DaysUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.snackbar.Snackbar;

import javax.net.ssl.HttpsURLConnection;

import analytics.Analytics;
import app.api.ApiCallback;
import app.api.ApiRequests;
import com.jalvino.android.bmp.events.AccEvent;
import com.jalvino.android.bmp.events.SyncGetSuccessEvent;
import com.jalvino.android.bmp.events.SyncGetFinishedEvent;
import app.core.AccountHelper;
import app.core.AppManager;
import app.core.ResourceProvider;
import app.core.SharedData;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.eclipsesource.json.JsonObject;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.views.ProgressDialog;
import app.validation.Validators;

public class AccountFragment extends BaseFragment {
    /**
     * The panel now on screen. It is null until the first showScreen call, which is how showScreen
     * knows to skip the fade.
     */
    private View activeView;
    /**
     * Created by the first showProgress and reused for every later request.
     */
    private ProgressDialog progressDialog;
    /**
     * Current panel, read by goBack to choose where back navigation leads; SyncGetFinishedEvent
     * resets it to START.
     */
    private Screen screen;

    private ScreenViews startViews;
    private ScreenViews loginViews;
    private ScreenViews signUpViews;
    private ScreenViews forgotPinViews;

    /**
     * Public so AccountFragmentInjector can assign it. The panels other than START and all result
     * callbacks log through it, so it has to be set before the user can leave the start panel.
     */
    public Analytics analytics;

    /**
     * View references for one panel. Each panel fills only what it uses and leaves the rest null:
     * START only root; LOG_IN emailLayout and pinLayout, where the email field takes a login and
     * is only checked for emptiness; SIGN_UP every field; FORGOT_PIN emailLayout.
     */
    private static class ScreenViews {
        ViewGroup root;

        TextInputLayout loginLayout;
        TextInputLayout pinLayout;
        TextInputLayout emailLayout;

        CheckBox subscribeCheckBox;
    }

    private enum Screen {
        START,
        LOG_IN,
        SIGN_UP,
        FORGOT_PIN,
    }

    @Override
    public FragmentType getType() {
        return FragmentType.Account;
    }

    @Override
    public String getTitle() {
        return ResourceProvider.instance.getAccountTitle();
    }


    /**
     * Started only by submitLogin. If it finishes while the dialog is still up, the login counts
     * as failed: pending requests are cancelled, the stored account is cleared through
     * resetAccount and an unknown-error snackbar is shown. A SyncGetSuccessEvent cancels it
     * beforehand, so a sync that already succeeded is not undone.
     */
    private Timer progressTimer = new Timer() {
        @Override
        public void onFinish() {
            // The showing check turns onFinish into a no-op once an error callback or
            // SyncGetFinishedEvent has dismissed the dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                ApiRequests.cancelAllRequests();
                resetAccount();
                dismissProgress();
                AppManager.instance.showSnackbar(R.string.error_unknown);
            }
        }
    };

    /**
     * Callback for ApiRequests.login. On error it dismisses the dialog and maps the code to a
     * message. On success it leaves the dialog open, so the sync events or the timer end the wait.
     */
    private ApiCallback loginListener = new ApiCallback() {
        @Override
        public void onError(int errorCode, String msg, JsonObject error) {
            Logger.d("AccountActivity.loginListener code =", errorCode, "msg =", msg);
            dismissProgress();

            String errorMsg;
            if (errorCode == SC_NO_CONNECTION) {
                errorMsg = AccountFragment.this.getString(R.string.error_server_connection);
            } else if (errorCode == SC_NO_INTERNET) {
                errorMsg = AccountFragment.this.getString(R.string.toast_internet_connection);
            } else if (errorCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                errorMsg = AccountFragment.this.getString(R.string.error_credentials);
            } else {

                // Only the first entry of an "errors" object is reported. For example
                // {"errors":{"pin":"wrong format"}} becomes "pin: wrong format".
                if (error != null && error.names().contains("errors")) {
                    JsonObject errorObject = error.get("errors").asObject();
                    String value = errorObject.names().get(0);
                    errorMsg = value + ": " + errorObject.get(value).asString();
                } else {
                    errorMsg = AccountFragment.this.getString(R.string.error_unknown);
                }
            }
            AppManager.instance.showSnackbarText(errorMsg);
            analytics.logLoginError(errorMsg);
        }

        @Override
        public void onSuccess(JsonObject result) {
            // Local data is wiped before the new account's details are stored, so nothing from an
            // earlier account stays behind.
            DB.cleanData();
            analytics.logLogin("account_logged");
            // login falls back to "" when the response has no "login" key.
            String login = "";
            if (result.names().contains("login")) {
                login = result.get("login").asString();
            }
            String email = AccountHelper.getEmailFromAccount(result);
            AccountHelper.saveAccountEmail(email, 1);
            // The PIN that gets saved is read back from the input field, not taken from the
            // response, so the field must still hold the submitted value.
            String pin = loginViews.pinLayout.getEditText().getText().toString().trim();
            SharedData.saveLogin(login, pin);
            SharedData.setRegistered(true);
            SharedData.setUnsyncFlag(true);
            EventBus.getDefault().post(new AccEvent(AccEvent.Status.LOG_IN));
        }
    };

    /**
     * Callback for ApiRequests.register. Errors are handled as in loginListener, except that 401
     * is shown as already registered. Success stores the account like a login, but without
     * clearing DB, and then logs analytics and may subscribe to news.
     */
    private ApiCallback signUpListener = new ApiCallback() {
        @Override
        protected void onError(int errorCode, String msg, JsonObject error) {
            Logger.d("AccountActivity.registerListener code =", errorCode, "msg =", msg);
            String errorMsg;
            if (errorCode == SC_NO_CONNECTION) {
                errorMsg = AccountFragment.this.getString(R.string.error_server_connection);
            } else if (errorCode == SC_NO_INTERNET) {
                errorMsg = AccountFragment.this.getString(R.string.toast_internet_connection);
            } else if (errorCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                errorMsg = AccountFragment.this.getString(R.string.error_registered);
            } else {

                if (error != null && error.names().contains("errors")) {
                    JsonObject errorObject = error.get("errors").asObject();
                    String value = errorObject.names().get(0);
                    errorMsg = value + ": " + errorObject.get(value).asString();
                } else {
                    errorMsg = AccountFragment.this.getString(R.string.error_unknown);
                }
            }
            AppManager.instance.showSnackbarText(errorMsg);
            analytics.logSignUpError(errorMsg);
            dismissProgress();
        }

        @Override
        public void onSuccess(JsonObject result) {
            String email = AccountHelper.getEmailFromAccount(result);
            String login = "";
            if (result.names().contains("login")) {
                login = result.get("login").asString();
            }
            AccountHelper.saveAccountEmail(email, 1);

            String pin = signUpViews.pinLayout.getEditText().getText().toString().trim();
            SharedData.saveLogin(login, pin);
            SharedData.setRegistered(true);
            SharedData.setUnsyncFlag(true);

            analytics.logSignUp("registered");
            // Whole days between first install and today. A current day of 20 and a first-install
            // day of 14 log "6".
            int days = (int)(DaysUtils.getCurrentDay() - SharedData.getFirstInstalledDay());
            analytics.logDaysBeforeSignUp(String.valueOf(days));

            // subscribeNews reads the sign-up checkbox, so it depends on signUpViews still being
            // populated here.
            subscribeNews();
            EventBus.getDefault().post(new AccEvent(AccEvent.Status.SIGN_UP));
        }
    };

    /**
     * Callback for the newsletter request. Errors are only logged and success does nothing, so a
     * failed subscription never touches the sign-up result.
     */
    private ApiCallback subscribeListener = new ApiCallback() {
        @Override
        protected void onError(int errorCode, String msg, JsonObject error) {
            Logger.d("AccountActivity.onSubscribeNewsListener code =", errorCode, "msg =", msg);
        }

        @Override
        public void onSuccess(JsonObject result) {
        }
    };

    /**
     * Callback for ApiRequests.forgotPin. Unlike the other callbacks it reads a single string
     * under "error" instead of an "errors" object, and it has no 401 case.
     */
    private ApiCallback requestPinListener = new ApiCallback() {
        @Override
        protected void onError(int errorCode, String msg, JsonObject error) {
            dismissProgress();

            if (errorCode == SC_NO_CONNECTION) {
                AppManager.instance.showSnackbar(R.string.error_server_connection);
            } else if (errorCode == SC_NO_INTERNET) {
                AppManager.instance.showSnackbar(R.string.toast_internet_connection);
            } else {
                if (error != null && error.names().contains("error")) {
                    AppManager.instance.showSnackbarText(error.get("error").asString());
                } else {
                    AppManager.instance.showSnackbar(R.string.error_unknown);
                }
            }
        }

        @Override
        public void onSuccess(JsonObject result) {
            dismissProgress();
            analytics.logForgotPin("requested");
            AppManager.instance.showSnackbar(R.string.forgot_pin_sent);
            // After the PIN is sent, the user is returned to the log-in panel.
            showScreen(Screen.LOG_IN);
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        App.appComponent.inject(this);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_account, container, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume clicks so they don't pass through to views below
            }
        });
        // Because activeView is still null, START appears at once without a fade.
        showScreen(Screen.START);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means sync events posted while the
        // fragment is paused never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        getFrmActivity().hideKeyboard();
    }

    /**
     * Ends the wait after a login or sign-up: dismisses the dialog and pops the fragment. screen
     * is set to START so that a later goBack pops rather than switching panels.
     */
    @Subscribe
    public void onEvent(SyncGetFinishedEvent event) {
        dismissProgress();
        screen = Screen.START;
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Stops the login timer once sync has succeeded, so its onFinish cannot reset the account. The
     * dialog stays up until SyncGetFinishedEvent.
     */
    @Subscribe
    public void onEvent(SyncGetSuccessEvent event) {
        if (progressTimer.isStarted()) {
            progressTimer.cancel();
        }
    }

    /**
     * Cross-fades over 300 ms. oldView fades to 0 and is set GONE when its animation ends or is
     * cancelled. activeView is set to alpha 0 and made visible when its fade starts, and forced to
     * full alpha if that fade is cancelled. Each animate() call replaces the listener left on that
     * view by an earlier switch.
     */
    private void switchView(final View oldView) {
        oldView.animate().alpha(0)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        oldView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        oldView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        activeView.animate().alpha(1)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        activeView.setAlpha(0);
                        activeView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        activeView.setAlpha(1);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * Swallows every exception. This covers a dialog never created (null, e.g. on SyncGetFinishedEvent) as
     * well as one whose window is already gone.
     */
    private void dismissProgress() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        } // no op
    }

    /**
     * Shows the keyboard and builds the panel on first use. On every showing it focuses the email
     * field and logs "open".
     */
    private View createForgotPinView() {
        getFrmActivity().showKeyboard();
        if (forgotPinViews == null) {
            forgotPinViews = new ScreenViews();
            forgotPinViews.root = (ViewGroup) rootView.findViewById(R.id.fp_layout);

            forgotPinViews.emailLayout = (TextInputLayout) forgotPinViews.root.findViewById(R.id.forgot_pin_email_layout);
            forgotPinViews.emailLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Validation runs only when focus leaves the field. Gaining focus or typing
                    // just hides the error, so no error flashes while the user edits.
                    if (!hasFocus) {
                        validateEmail(forgotPinViews.emailLayout);
                    }
                    else {
                        forgotPinViews.emailLayout.setErrorEnabled(false);
                    }
                }
            });
            forgotPinViews.emailLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    forgotPinViews.emailLayout.setErrorEnabled(false);
                }
            });
            forgotPinViews.emailLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Submits on an IME action, where event is null, or on an Enter key-down. &&
                    // binds tighter than ||, so a null event never reaches getAction. Returning
                    // false lets the keyboard's default handling run as well.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submitForgotPin();
                    }
                    return false;
                }
            });
        }

        forgotPinViews.emailLayout.getEditText().requestFocus();
        analytics.logForgotPin("open");
        return forgotPinViews.root;
    }

    /**
     * Builds the log-in panel once and then focuses its login field on every showing.
     */
    private View createLoginView() {
        getFrmActivity().showKeyboard();
        if (loginViews == null) {
            loginViews = new ScreenViews();
            loginViews.root = (ViewGroup) rootView.findViewById(R.id.l_layout);

            loginViews.emailLayout = (TextInputLayout) loginViews.root.findViewById(R.id.login_email_layout);
            loginViews.emailLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateNotEmpty(loginViews.emailLayout);
                    } else {
                        loginViews.emailLayout.setErrorEnabled(false);
                    }
                }
            });
            loginViews.emailLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    loginViews.emailLayout.setErrorEnabled(false);
                }
            });

            loginViews.pinLayout = (TextInputLayout) loginViews.root.findViewById(R.id.login_pin_layout);
            loginViews.pinLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validatePin(loginViews.pinLayout, true);
                    } else {
                        loginViews.pinLayout.setErrorEnabled(false);
                    }
                }
            });
            loginViews.pinLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    loginViews.pinLayout.setErrorEnabled(false);
                    // Checks the PIN silently on every keystroke and submits as soon as it matches
                    // Validators.PIN, so no Enter press is needed. showError is false so a partly
                    // typed PIN shows no error.
                    if (validatePin(loginViews.pinLayout, false)) {
                        submitLogin();
                    }
                }
            });
            loginViews.pinLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submitLogin();
                    }
                    // Returning true consumes the action, unlike the other panels' editor
                    // listeners.
                    return true;
                }
            });

            loginViews.root.findViewById(R.id.forgot_pin_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // showScreen has to come first, because it creates forgotPinViews on the first
                    // visit. The typed login is then copied into that panel's email field.
                    showScreen(Screen.FORGOT_PIN);
                    String email = loginViews.emailLayout.getEditText().getText().toString().trim();
                    forgotPinViews.emailLayout.getEditText().setText(email);
                }
            });
        }

        loginViews.emailLayout.getEditText().requestFocus();
        analytics.logLogin("show_dialog");
        return loginViews.root;
    }

    /**
     * Builds the sign-up panel once: email, login, PIN, the newsletter checkbox and the about
     * text. Only the PIN field submits, either by auto-submit or by an editor action.
     */
    private View createSignUpView() {
        getFrmActivity().showKeyboard();
        if (signUpViews == null) {
            signUpViews = new ScreenViews();
            signUpViews.root = (ViewGroup) rootView.findViewById(R.id.signup_layout);

            signUpViews.subscribeCheckBox = (CheckBox) signUpViews.root.findViewById(R.id.signup_subscribe_checkbox);

            signUpViews.emailLayout = (TextInputLayout) signUpViews.root.findViewById(R.id.signup_email_layout);
            signUpViews.emailLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateEmail(signUpViews.emailLayout);
                    } else {
                        signUpViews.emailLayout.setErrorEnabled(false);
                    }
                }
            });
            signUpViews.emailLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    signUpViews.emailLayout.setErrorEnabled(false);
                }
            });

            signUpViews.loginLayout = (TextInputLayout) signUpViews.root.findViewById(R.id.signup_login_layout);
            signUpViews.loginLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateNotEmpty(signUpViews.loginLayout);
                    } else {
                        signUpViews.loginLayout.setErrorEnabled(false);
                    }
                }
            });
            signUpViews.loginLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    signUpViews.loginLayout.setErrorEnabled(false);
                }
            });

            signUpViews.pinLayout = (TextInputLayout) signUpViews.root.findViewById(R.id.signup_pin_layout);
            signUpViews.pinLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validatePin(signUpViews.pinLayout, true);
                    } else {
                        signUpViews.pinLayout.setErrorEnabled(false);
                    }
                }
            });
            signUpViews.pinLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    signUpViews.pinLayout.setErrorEnabled(false);
                    // Auto-submits when the PIN matches, as on the log-in panel. submitSignUp then
                    // rechecks every field and shows errors on the first one that fails.
                    if (validatePin(signUpViews.pinLayout, false)) {
                        submitSignUp();
                    }
                }
            });
            signUpViews.pinLayout.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        submitSignUp();
                    }
                    return false;
                }
            });

            TextView signUpAboutTextView = (TextView) rootView.findViewById(R.id.signup_about_text);
            // The about text is HTML from ResourceProvider. A click on it opens the licence link
            // through ExternalLinkClickListener.
            signUpAboutTextView.setText(ResourceProvider.instance.getHtmlAboutText());
            signUpAboutTextView.setOnClickListener(new ExternalLinkClickListener(this));
        }

        signUpViews.emailLayout.getEditText().requestFocus();
        analytics.logSignUp("show_dialog");
        return signUpViews.root;
    }

    /**
     * Entry panel. It hides the keyboard and its two buttons lead to log in and sign up.
     */
    private View createStartView() {
        getFrmActivity().hideKeyboard();
        if (startViews == null) {
            startViews = new ScreenViews();
            startViews.root = (ViewGroup) rootView.findViewById(R.id.start_layout);

            startViews.root.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScreen(Screen.LOG_IN);
                }
            });
            startViews.root.findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showScreen(Screen.SIGN_UP);
                }
            });
        }

        return startViews.root;
    }

    /**
     * Records the new screen and gets that panel's root, creating the panel on first use. It then
     * fades from the previous panel, or just shows the new one when there is none yet.
     */
    private void showScreen(final Screen newScreen) {
        View oldView = activeView;
        screen = newScreen;
        switch (newScreen) {
            case START: {
                activeView = createStartView();
                break;
            }
            case LOG_IN: {
                activeView = createLoginView();
                break;
            }
            case SIGN_UP: {
                activeView = createSignUpView();
                break;
            }
            case FORGOT_PIN: {
                activeView = createForgotPinView();
                break;
            }
        }

        if (oldView == null) {
            activeView.setVisibility(View.VISIBLE);
        } else {
            switchView(oldView);
        }
    }

    /**
     * Validates the PIN, then the login, then the network. && stops at the first failure, so only
     * that field shows an error and no request or timer starts.
     */
    private void submitLogin() {
        analytics.logLogin("account_login");
        getFrmActivity().hideKeyboard();
        String login = loginViews.emailLayout.getEditText().getText().toString().trim();
        String pin = loginViews.pinLayout.getEditText().getText().toString().trim();

        // check first the pin
        if (validatePin(loginViews.pinLayout, true)
                && validateNotEmpty(loginViews.emailLayout)
                && checkNetwork()) {
            //total 2 minutes
            progressTimer.start("progress", 120000, 1);
            // The timer is started before the dialog and the request, so every login wait is
            // bounded even if no sync event ever arrives.
            showProgress();

            getFrmActivity().hideKeyboard();
            ApiRequests.login(loginListener, login, pin);
        }
    }

    /**
     * Sends the trimmed email under "email" once it passes validation and a network check. No
     * timer bounds this wait, so the dialog closes only through requestPinListener.
     */
    private void submitForgotPin() {
        getFrmActivity().hideKeyboard();
        String email = forgotPinViews.emailLayout.getEditText().getText().toString().trim();
        if (validateEmail(forgotPinViews.emailLayout)
                && checkNetwork()) {
            showProgress();
            JsonObject body = new JsonObject();
            body.set("email", email);
            ApiRequests.forgotPin(requestPinListener, body);
        }
    }

    /**
     * Validates the email, then the login, then the PIN, then the network, and stops at the first
     * failure. The checkbox value is read up front and sent as the boolean "subscribed" alongside
     * the three trimmed fields.
     */
    private void submitSignUp() {
        getFrmActivity().hideKeyboard();
        String email = signUpViews.emailLayout.getEditText().getText().toString().trim();
        String login = signUpViews.loginLayout.getEditText().getText().toString().trim();
        String pin = signUpViews.pinLayout.getEditText().getText().toString().trim();
        boolean isSubscribed = signUpViews.subscribeCheckBox.isChecked();
        if (validateEmail(signUpViews.emailLayout)
                && validateNotEmpty(signUpViews.loginLayout)
                && validatePin(signUpViews.pinLayout, true)
                && checkNetwork()) {
            showProgress();
            analytics.logNewsSubscription(isSubscribed ? "checked" : "unchecked");
            JsonObject body = new JsonObject();
            body.set("login", login);
            body.set("pin", pin);
            body.set("email", email);
            body.set("subscribed", isSubscribed);

            getFrmActivity().hideKeyboard();
            ApiRequests.register(signUpListener, body);
        }
    }

    /**
     * With showError true, a mismatch sets the PIN error and a match clears it. With showError
     * false the field is left untouched, which lets the text watchers test each keystroke
     * silently.
     */
    private boolean validatePin(TextInputLayout pinLayout, boolean showError) {
        String pin = pinLayout.getEditText().getText().toString().trim();

        boolean pinMatches = Validators.PIN.matcher(pin).matches();

        if (showError) {
            if (!pinMatches) {
                pinLayout.setError(getString(R.string.error_pin_validate));
            } else {
                pinLayout.setErrorEnabled(false);
            }
        }

        return pinMatches;
    }

    /**
     * Emptiness is checked before the pattern so a blank field gets its own message. The method
     * returns true, clearing the error, only when the trimmed text matches Validators.EMAIL.
     */
    private boolean validateEmail(TextInputLayout emailLayout) {
        String email = emailLayout.getEditText().getText().toString().trim();
        if (email.isEmpty()) {
            emailLayout.setError(getString(R.string.error_empty_email));
            return false;
        }

        if (!Validators.EMAIL.matcher(email).matches()) {
            emailLayout.setError(getString(R.string.error_email_validate));
            return false;
        }

        emailLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Validate login
     * Basically just check if field is empty
     * @return true if field is not empty
     */
    private boolean validateNotEmpty(TextInputLayout layout) {
        // Whitespace-only input counts as empty. The login-empty message is shown on whichever
        // layout is passed, including the log-in email field.
        boolean isEmpty = layout.getEditText().getText().toString().trim().isEmpty();
        if (isEmpty) {
            layout.setError(getString(R.string.error_login_empty));
        } else {
            layout.setErrorEnabled(false);
        }

        return !isEmpty;
    }

    /**
     * Returns false when offline and shows a snackbar. Callers put this check after field
     * validation, so field errors are reported first.
     */
    private boolean checkNetwork() {
        boolean hasNet = NetworkUtil.isOnline(getContext());
        if (!hasNet) {
            showNoInternetSnackbar();
        }

        return hasNet;
    }

    private void showNoInternetSnackbar() {
        Snackbar.make(
                rootView,
                "no internet",
                Snackbar.LENGTH_LONG)
                .setAction("CONFIG", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The snackbar action opens the system Settings screen so the user can
                        // turn networking on.
                        getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                })
                .setActionTextColor(Color.WHITE)
                .show();
    }

    /**
     * One dialog instance is reused across requests. It is created with the fragment's context on
     * the first call.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        progressDialog.show();
    }

    /**
     * START leaves the fragment; LOG_IN and SIGN_UP return to START; FORGOT_PIN returns to LOG_IN
     * with its cached fields intact.
     */
    public void goBack() {
        switch (screen) {
            case START: {
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            }
            case LOG_IN:
            case SIGN_UP: {
                showScreen(Screen.START);
                break;
            }
            case FORGOT_PIN: {
                showScreen(Screen.LOG_IN);
                break;
            }
        }

    }

    /**
     * Static bridge that lets ExternalLinkClickListener reach the private openLink.
     */
    public static void openLinkFrom(AccountFragment accountFragment, View view) {
        accountFragment.openLink(view);
    }

    /**
     * Opens the licence URL from ResourceProvider with ACTION_VIEW, so the system chooses which
     * app handles it.
     */
    private void openLink(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(ResourceProvider.instance.getLicenseLink()));
        startActivity(intent);
    }

    /**
     * Runs only when the sign-up checkbox is ticked. The request is sent from an AsyncTask
     * executor thread with the email taken from AccountHelper.getCurrentEmail, not from the form
     * field.
     */
    private void subscribeNews(){
        if (signUpViews.subscribeCheckBox.isChecked()) {
            final JsonObject body = new JsonObject();
            body.set("email", AccountHelper.getCurrentEmail());
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("subscribeNews_at");
                    ApiRequests.subscribeNews(subscribeListener, body);
                }
            });
        }
    }

    /**
     * Clears what the success callbacks stored (account email, login and PIN, and the registered
     * flag), then posts RESET so other listeners learn the account is gone.
     */
    private void resetAccount() {
        AccountHelper.saveAccountEmail("", 2);
        SharedData.saveLogin("", "");
        SharedData.setRegistered(false);

        EventBus.getDefault().post(new AccEvent(AccEvent.Status.RESET));
    }

}
