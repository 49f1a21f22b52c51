/*
 * Runs the account screen as a small state machine with three modes: the login form, the login
 * form plus registration fields, and a logged-in summary. _status selects the mode and
 * updateStatus applies it. Button clicks and the Enter/Done action start LoginTask,
 * RegistrationTask or LogoutTask, and each task reports back through taskHandler, which routes by
 * task id to a listener method. A failed login triggers IsLoginExistTask, whose answer decides
 * between an error notice and switching to registration. While a request runs, a progress dialog
 * flagged by _progressDialogVisible makes later login or registration attempts return early. A
 * listener, the ENTITIES_UPDATE receiver or a 180-second timer closes it.
 */
package com.jalvino.android.bmp.activities;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvino.android.bmp.database.DataProxy;
import com.jalvino.android.bmp.database.Syncer;
import com.jalvino.android.bmp.helpers.NoInternetDialog;
import com.jalvino.android.bmp.holders.Response;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.GA;
import com.jalvino.android.bmp.tasks.ITaskHandler;
import com.jalvino.android.bmp.tasks.IsLoginExistTask;
import com.jalvino.android.bmp.tasks.LoginTask;
import com.jalvino.android.bmp.tasks.LogoutTask;
import com.jalvino.android.bmp.tasks.RegistrationTask;
import com.jalvino.android.bmp.utils.NetworkUtil;
import com.jalvino.android.bmp.utils.Validator;
import com.jalvino.android.bmp.widgets.MenuItem;
import com.jalvino.bmap.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountActivity extends BmpActivity
        implements View.OnClickListener, TextView.OnEditorActionListener, ITaskHandler, View.OnTouchListener {


    private View _login_panel;
    private View _registration_panel;
    private View _registered_panel;

    /**
     * Values for _status. The start value of -1 matches none of them, so the first setStatus call
     * always passes its change check and runs updateStatus.
     */
    private final int ACC_STATUS_LOGIN = 0;
    private final int ACC_STATUS_REGISTRATION = 1;
    private final int ACC_STATUS_REGISTERED = 2;
    private int _status = -1;

    private EditText _login_input;
    private EditText _pin_input;
    private EditText _email_input;
    private CheckBox _sign_news_check;

    private Button _btn_login;
    private Button _btn_logout;

    private TextView _login_tv;
    private TextView _pin_tv;

    /**
     * True while the progress dialog is up. sendLogin and sendRegistration return at once while it
     * is set.
     */
    private boolean _progressDialogVisible = false;

    private InputMethodManager _imm;

    private LinearLayout _settingsMenu;

    private AppManager _appManager;

    /**
     * Replaced by each showProgressDialog call. loginListener later changes its message, so the
     * dialog from sendLogin must still be this one when the result arrives.
     */
    private ProgressDialog _progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);

        _appManager = AppManager.instance;
        _imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        View view = findViewById(R.id.acc_background);
        view.setOnClickListener(this);

        _login_panel = findViewById(R.id.acc_login);
        // The registration panel is looked up inside the login panel. It can therefore appear only
        // while the login panel is visible, which updateStatus relies on.
        _registration_panel = _login_panel.findViewById(R.id.acc_registration);
        _registered_panel = findViewById(R.id.acc_registered);

        // LOGIN

        _login_input = (EditText) _login_panel.findViewById(R.id.acc_login_input);
        _login_input.setOnClickListener(this);

        _pin_input = (EditText) _login_panel.findViewById(R.id.acc_pin_input);
        _pin_input.setOnEditorActionListener(this);
        _pin_input.setOnClickListener(this);

        _email_input = (EditText) _login_panel.findViewById(R.id.acc_email_input);
        _email_input.setOnEditorActionListener(this);
        _email_input.setOnClickListener(this);

        // When the preference's isKindle flag is set, the pin and e-mail fields get no IME action.
        // onEditorAction can still react to an Enter key event.
        if (_appManager.getPreference().isKindle()) {
            _pin_input.setImeOptions(EditorInfo.IME_ACTION_NONE);
            _email_input.setImeOptions(EditorInfo.IME_ACTION_NONE);
        }

        _sign_news_check = (CheckBox) _login_panel.findViewById(R.id.acc_signing_news_check);
        _sign_news_check.setOnClickListener(this);

        _btn_login = (Button) _login_panel.findViewById(R.id.acc_btn_login);
        _btn_login.setOnClickListener(this);
        // onTouch casts the background to TransitionDrawable, so every view given this touch
        // listener needs such a background.
        _btn_login.setOnTouchListener(this);

        // REGISTERED

        _login_tv = (TextView) _registered_panel.findViewById(R.id.acc_login_tv);
        _pin_tv = (TextView) _registered_panel.findViewById(R.id.acc_pin_tv);
        _btn_logout = (Button) _registered_panel.findViewById(R.id.acc_btn_logout);
        _btn_logout.setOnClickListener(this);
        _btn_logout.setOnTouchListener(this);

        ImageButton btn = (ImageButton) findViewById(R.id.acc_btn_settings_menu);
        btn.setOnClickListener(this);
        btn.setOnTouchListener(this);

        TextView linked_text = (TextView) _login_panel.findViewById(R.id.acc_linked_text);
        linked_text.setMovementMethod(LinkMovementMethod.getInstance());
        linked_text.setOnClickListener(this);

        createMenu();

        // Opens in the logged-in view if the stored preference says the user is registered, and
        // otherwise in the empty login form.
        setStatus(getIsRegistered() ? ACC_STATUS_REGISTERED : ACC_STATUS_LOGIN);

        // The ENTITIES_UPDATE broadcast is what closes the progress dialog after a successful
        // login, registration or logout.
        registerReceiver(_syncFinishedReceiver,
                new IntentFilter("com.jalvino.android.bmp.intent.action.ENTITIES_UPDATE"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(_syncFinishedReceiver,
                new IntentFilter("com.jalvino.android.bmp.intent.action.ENTITIES_UPDATE"));
    }

    @Override
    protected void onStop() {
        // unregisterSyncFinishedReceiver swallows the exception thrown when the receiver is not
        // registered.
        unregisterSyncFinishedReceiver();
        super.onStop();
    }

    private void createMenu() {
        _settingsMenu = (LinearLayout) findViewById(R.id.settings_menu);
        OnSettingsMenuClicker smClicker = new OnSettingsMenuClicker();

        MenuItem sm = (MenuItem) _settingsMenu.findViewById(R.id.sm_account);
        sm.setVisibility(View.GONE);

        sm = (MenuItem) _settingsMenu.findViewById(R.id.sm_feedback);
        sm.setOnClickListener(smClicker);

        sm = (MenuItem) _settingsMenu.findViewById(R.id.sm_new_list);
        sm.setVisibility(View.GONE);

        sm = (MenuItem) _settingsMenu.findViewById(R.id.sm_help);
        sm.setOnClickListener(smClicker);

        sm = (MenuItem) _settingsMenu.findViewById(R.id.sm_about_pro);
        sm.setVisibility(View.GONE);

        sm = (MenuItem) _settingsMenu.findViewById(R.id.sm_settings);
        sm.setVisibility(View.GONE);

        hideSettingsMenu();
    }

    /**
     * A repeat of the current status is ignored, so updateStatus, which clears the inputs in login
     * mode, runs only on a real change.
     */
    private void setStatus(int value) {
        if (_status != value) {
            _status = value;
            updateStatus();
        }
    }

    private void updateStatus() {
        // Every mode change re-enables the buttons, undoing the disable done before a request was
        // sent.
        setEnableButtons(true);

        switch (_status) {
            case ACC_STATUS_LOGIN:
                // Entering login mode wipes the login, pin and e-mail fields, for example after
                // logout or when backing out of registration.
                clearInputFields();
                _login_panel.setVisibility(View.VISIBLE);
                _registration_panel.setVisibility(View.GONE);
                _registered_panel.setVisibility(View.GONE);
                _btn_login.setText(getResources().getText(R.string.btn_login));
                break;
            case ACC_STATUS_REGISTRATION:
                // Registration keeps the login and pin typed for the failed login. It only reveals
                // the e-mail field and relabels the same button, so onClick now sends a
                // registration.
                _login_panel.setVisibility(View.VISIBLE);
                _registration_panel.setVisibility(View.VISIBLE);
                _registered_panel.setVisibility(View.GONE);
                _btn_login.setText(getResources().getText(R.string.btn_register));
                _email_input.requestFocus();
                break;
            case ACC_STATUS_REGISTERED:
                // The registered panel shows the login and pin saved in preferences, not the input
                // fields.
                _login_panel.setVisibility(View.GONE);
                _registered_panel.setVisibility(View.VISIBLE);
                _login_tv.setText(_appManager.getPreference().getLogin());
                _pin_tv.setText(_appManager.getPreference().getPin());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A 0 ms transition switches to the pressed look at once, and release or cancel fades back
        // over 100 ms. Returning false lets the click listener still receive the touch.
        TransitionDrawable background = (TransitionDrawable) view.getBackground();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                background.startTransition(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                background.reverseTransition(100);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // While the settings menu is open, any click only closes it.
        if (hideSettingsMenu()) {
            return;
        }

        switch (view.getId()) {
            case R.id.acc_btn_login:
                // Buttons are disabled before sending. The send methods re-enable them when
                // offline or when the input is invalid, and the listeners or updateStatus
                // re-enable them after a reply.
                setEnableButtons(false);
                if (_status == ACC_STATUS_LOGIN) {
                    sendLogin();
                } else {
                    sendRegistration();
                }
                break;
            case R.id.acc_btn_logout:
                setEnableButtons(false);
                sendLogout();
                break;
            case R.id.acc_background:
                hideKeyboard();
                break;
            case R.id.acc_btn_settings_menu:
                showSettingsMenu();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (hideSettingsMenu()) {
            return;
        }

        if (_status == ACC_STATUS_REGISTRATION) {
            setStatus(ACC_STATUS_LOGIN);
        } else {
            finish();
        }

    }

    private void hideKeyboard() {
        if (_imm != null && getCurrentFocus() != null) {
            _imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void clearInputFields() {
        _login_input.setText("");
        _pin_input.setText("");
        _email_input.setText("");
    }

    private void setEnableButtons(boolean value) {
        _btn_login.setEnabled(value);
        _btn_logout.setEnabled(value);
    }

    private void sendLogin() {
        if (_progressDialogVisible) {
            return;
        }

        if (getCurrentFocus() != null) {
            hideKeyboard();
            getCurrentFocus().requestFocus();
        }

        // isOnline also shows the no-internet dialog whenever it returns false.
        if (!isOnline()) {
            setEnableButtons(true);
            return;
        }

        // Both values are trimmed before validation. If either check fails, nothing is sent and no
        // message is shown.
        String login = _login_input.getText().toString().trim();
        String pin = _pin_input.getText().toString().trim();

        boolean loginIsValid = Validator.loginIsCorrect(login);
        boolean pinIsValid = Validator.pinIsCorrect(pin);

        if (loginIsValid && pinIsValid) {
            showProgressDialog(getResources().getText(R.string.dialog_logging_in).toString());
            // LoginTask reports its status code back through taskHandler under task id 1.
            LoginTask loginTask = new LoginTask(this);
            loginTask.execute(login, pin);
        } else {
            setEnableButtons(true);
        }
    }

    private void loginListener(Integer statusCode) {
        if (statusCode == 200) {
            // saveLoginAndPin trims the raw field text and marks the user registered before the
            // view switches.
            saveLoginAndPin(_login_input.getText().toString(), _pin_input.getText().toString());

            setStatus(ACC_STATUS_REGISTERED);

            // The progress dialog stays up with a new message until the ENTITIES_UPDATE receiver
            // or the timer closes it.
            Intent intent = new Intent("com.jalvino.android.bmp.LOGIN_STATUS_CHANGED");
            sendBroadcast(intent);


            _progressDialog.setMessage(getResources().getText(R.string.dialog_getting_data));

            GA.accountLoginWithSuccess();

        } else {
            // Login failed: check whether the login exists to decide between an error and registration
            String login = _login_input.getText().toString().trim();
            IsLoginExistTask isLoginExistTask = new IsLoginExistTask(this);
            isLoginExistTask.execute(login);

            // A 401 is not passed to GA.accountLoginWithError; any other failing code, such as
            // 500, is.
            if (statusCode != 401) {
                GA.accountLoginWithError(statusCode);
            }
        }
    }

    private void isLoginExistListener(Integer statusCode) {
        // A 200 means the login exists, so the login failed for another reason: the form stays in
        // login mode with an error notice. Any other code is read as an unknown login and opens
        // registration with the typed values kept.
        if (statusCode == 200) {
            hideProgressDialog();
            setEnableButtons(true);
            _appManager.showDisplayNotify(R.string.notify_error_logining);
        } else {
            hideProgressDialog();
            setStatus(ACC_STATUS_REGISTRATION);
        }
    }

    private void sendRegistration() {
        if (_progressDialogVisible) {
            return;
        }

        if (getCurrentFocus() != null) {
            hideKeyboard();
            getCurrentFocus().requestFocus();
        }

        if (!isOnline()) {
            setEnableButtons(true);
            return;
        }

        String login = _login_input.getText().toString().trim();
        String pin = _pin_input.getText().toString().trim();
        String email = _email_input.getText().toString().trim();

        // The newsletter choice is sent as the string "true" or "false" together with the login,
        // pin and e-mail.
        String isSignNews = String.valueOf(_sign_news_check.isChecked());

        boolean loginIsValid = Validator.loginIsCorrect(login);
        boolean pinIsValid = Validator.pinIsCorrect(pin);
        boolean emailIsValid = Validator.emailIsCorrect(email);

        if (loginIsValid && pinIsValid && emailIsValid) {
            showProgressDialog(getResources().getText(R.string.dialog_registering).toString());

            // This is called before the task starts, even if the registration later fails.
            Syncer.addAllListsToSync();

            RegistrationTask registrationTask = new RegistrationTask(this);
            registrationTask.execute(login, pin, email, isSignNews);
        } else {
            setEnableButtons(true);
        }

        // This is also reached when validation failed, but not on the offline or dialog-open early
        // returns.
        if (_sign_news_check.isChecked()) {
            GA.subscribedRegistration();
        }
    }

    private void registerListener(Response response) {
        // 200 and 201 both count as success. 422 carries a JSON body listing errors, and any other
        // code is shown as a connection error.
        switch (response.code) {
            case 200:
            case 201:
                // The progress dialog is not hidden on success; the ENTITIES_UPDATE receiver or
                // the timer closes it.
                saveLoginAndPin(
                        _login_input.getText().toString(),
                        _pin_input.getText().toString());

                setStatus(ACC_STATUS_REGISTERED);

                Intent intent = new Intent("com.jalvino.android.bmp.LOGIN_STATUS_CHANGED");
                sendBroadcast(intent);

                GA.accountRegisterWithSuccess();

                subscribeNews();
                break;
            case 422:
                GA.accountRegisterWithError(response.code);
                hideProgressDialog();
                setEnableButtons(true);

                // Builds one line per entry of the "errors" object, so
                // {"errors":{"login":["taken"]}} gives login : ["taken"]. With no "errors" key
                // nothing is shown, and a body that is not JSON is shown as raw text.
                JSONTokener tokener = new JSONTokener(response.text);
                try {
                    JSONObject ob = new JSONObject(tokener);
                    if (ob.has("errors")) {
                        JSONObject errorsOb = ob.getJSONObject("errors");
                        Iterator<?> keys = errorsOb.keys();

                        String error = "";
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            String value = errorsOb.get(key).toString();
                            error += key + " : " + value + "\n";
                        }
                        _appManager.showDisplayNotify(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    _appManager.showDisplayNotify(response.text);
                }

                break;
            default:
                hideProgressDialog();
                setEnableButtons(true);
                _appManager.showDisplayNotify(R.string.notify_error_connection);
                break;
        }
    }

    private void subscribeNews() {
        // Uses the e-mail field's untrimmed text, and only when the newsletter box is checked.
        if (_sign_news_check.isChecked()) {
            _appManager.subscribeNews(
                    _email_input.getText().toString());
        }
    }

    private void sendLogout() {
        // This dialog is closed by the ENTITIES_UPDATE broadcast that sendEventsReset sends from
        // logoutListener, or by the timer.
        showProgressDialog(getResources().getText(R.string.dialog_logging_out).toString());

        // stopSync and the task launch run on a new thread. The finally block always returns to
        // the UI thread to clear the registered flag and show the login form, even if stopSync
        // throws and before the logout result arrives.
        new Thread() {
            @Override
            public void run() {
                try {
                    _appManager.stopSync();

                    LogoutTask logoutTask = new LogoutTask(AccountActivity.this);
                    logoutTask.execute("");

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setIsRegistered(false);
                            setStatus(ACC_STATUS_LOGIN);
                        }
                    });
                }
            }
        }.start();


    }

    private void sendEventsReset() {
        // Resets the local data through DataProxy and then broadcasts ENTITIES_UPDATE, which this
        // activity's own receiver also hears and uses to close the dialog.
        DataProxy.getInstance().resetData();

        Intent intent = new Intent();
        intent.setAction("com.jalvino.android.bmp.intent.action.ENTITIES_UPDATE");
        sendBroadcast(intent);
    }

    public void unregisterSyncFinishedReceiver() {
        // Swallows the exception thrown when the receiver is not currently registered.
        try {
            unregisterReceiver(_syncFinishedReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void logoutListener() {
        // The thread's run is called directly rather than through start, so sendEventsReset runs
        // on the calling thread before the broadcast below.
        new Thread() {
            @Override
            public void run() {
                sendEventsReset();
            }
        }.run();
        Intent intent = new Intent("com.jalvino.android.bmp.LOGIN_STATUS_CHANGED");
        sendBroadcast(intent);

        // Clears every notification this app is showing once logout completes.
        NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mManager.cancelAll();
    }

    private boolean isOnline() {
        boolean result = NetworkUtil.isOnline(this);
        if (!result) {
            showNoInternetDialog();
        }
        return result;
    }

    private void showNoInternetDialog() {
        NoInternetDialog dialog = new NoInternetDialog(this);
        dialog.show();
    }

    private void saveLoginAndPin(String login, String pin) {
        // Both values are trimmed here because callers pass raw field text.
        _appManager.getPreference().saveLoginAndPin(
                login.trim(),
                pin.trim());
        setIsRegistered(true);
    }


    private boolean getIsRegistered() {
        return _appManager.getPreference().getIsRegistered();
    }

    private void setIsRegistered(boolean value) {
        // Keeps the stored registered flag and AppManager.userLoggedOut as opposites, then calls
        // GA.sendUserStateDimension after each change.
        _appManager.getPreference().setIsRegistered(value);
        _appManager.userLoggedOut = !value;
        GA.sendUserStateDimension();
    }

    /**
     * Closes the progress dialog on any ENTITIES_UPDATE broadcast, whatever started it.
     */
    private final BroadcastReceiver _syncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgressDialog();
        }
    };

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // && binds tighter than ||, so this fires on a null key event, a Done action or a key-down
        // Enter. The pin field submits only in login mode, the e-mail field always submits a
        // registration, and returning false keeps the default handling.
        if (keyEvent == null || actionId == EditorInfo.IME_ACTION_DONE || keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            switch (textView.getId()) {
                case R.id.acc_pin_input:
                    if (_status == ACC_STATUS_LOGIN) {
                        setEnableButtons(false);
                        sendLogin();
                    }
                    break;
                case R.id.acc_email_input:
                    setEnableButtons(false);
                    sendRegistration();
                    break;
            }
        }

        return false;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each menu preparation toggles the custom settings panel between visible and hidden.
        if (_settingsMenu.getVisibility() == View.VISIBLE) {
            hideSettingsMenu();
        } else {
            showSettingsMenu();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private class OnSettingsMenuClicker implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // Fades the tapped item, then after the animation's duration hides the menu and acts
            // on the item id. Only feedback and help get this listener in createMenu.
            Animation anim = AnimationUtils.loadAnimation(AccountActivity.this, R.anim.alpha_out_less);
            view.startAnimation(anim);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideSettingsMenu();

                    switch (view.getId()) {
                        case R.id.sm_feedback:
                            AppManager.instance.sendFeedback(AccountActivity.this);
                            GA.feedback("account_menu");
                            break;
                        case R.id.sm_help:
                            startActivity(new Intent(AccountActivity.this, HelpsActivity.class));
                            GA.help("account_menu");
                            break;
                        default:
                            break;
                    }

                }
            }, anim.getDuration());
        }
    }

    private void showSettingsMenu() {
        _settingsMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only if the menu was showing and is now hidden, which lets callers treat the
     * event as used up. The menu is hidden with INVISIBLE, the same state the check compares
     * against.
     */
    private boolean hideSettingsMenu() {
        boolean result = false;

        if (_settingsMenu != null && _settingsMenu.getVisibility() != View.INVISIBLE) {
            _settingsMenu.setVisibility(View.INVISIBLE);
            result = true;
        }

        return result;
    }

    private void showProgressDialog(String message) {
        _progressDialogVisible = true;
        // Shows an indeterminate dialog with no title. The 180000 ms (3 minute) delayed hide is a
        // fallback in case no reply or broadcast closes it.
        _progressDialog = ProgressDialog.show(AccountActivity.this, null, message, true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        }, 180000);
    }

    private void hideProgressDialog() {
        _progressDialogVisible = false;
        // Any exception from dismiss is ignored, including the one from a null dialog before the
        // first show.
        try {
            _progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void taskHandler(int taskId, Object result) {
        // Routes results by task id: 1 is login (Integer status), 3 is registration (Response), 2
        // is logout (result unused) and 6 is the login-exists check (Integer status). Other ids
        // are ignored.
        switch (taskId) {
            case 1: // login
                loginListener((Integer) result);
                break;
            case 3: // registration
                registerListener((Response) result);
                break;
            case 2: // logout
                logoutListener();
                break;
            case 6: // login existence check
                isLoginExistListener((Integer) result);
                break;
        }
    }
}
