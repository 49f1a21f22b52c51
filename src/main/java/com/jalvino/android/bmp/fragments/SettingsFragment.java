/*
 * Builds the settings screen from a preference resource and wires each entry to persisted settings
 * in SharedData, analytics events and other screens. onCreate inflates the preferences, loads
 * their stored values and attaches listeners. The app-version entry works in two modes kept in
 * logToFileMode. Normally, three quick clicks offer to turn on file logging, and holding a second
 * finger for 3 seconds opens the developer settings. In log mode, a click emails the log file and
 * turns logging off, and a second entry appears that emails a copy of the database.
 * updateVersionMode keeps the entry titles and visibility in step with the stored flag.
 */
package com.jalvino.android.bmp.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MotionEvent;
import android.view.View;

import com.activeandroid.sebbia.ActiveAndroid;
import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.analytics.IAnalytics;
import com.jalvino.android.bmp.core.FrmActivity;
import com.jalvino.android.bmp.core.IFragment;
import com.jalvino.android.bmp.dialogs.DialogFactory;
import com.jalvino.android.bmp.log.LogToFile;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.managers.AppInfo;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.AppRes;
import com.jalvino.android.bmp.managers.RightsManager;
import com.jalvino.android.bmp.managers.SharedData;
import com.jalvino.android.bmp.managers.UniqueManager;
import com.jalvino.android.bmp.net.ConnectListener;
import com.jalvino.android.bmp.utils.Timer;
import com.jalvino.android.bmp.views.BmpPreference;
import com.eclipsesource.json.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragmentCompat implements IFragment {
    private int backStackStatus;
    /**
     * Counts clicks on the version entry; onClick increments it and the click timer's onFinish
     * sets it back to 0.
     */
    private int click = 0;
    private Timer clickTimer;
    /**
     * Set while a second finger is down on the version entry, so the click listener ignores that
     * touch.
     */
    private boolean multitouch = false;
    /**
     * Cached copy of SharedData's log-to-file flag, refreshed only by updateVersionMode.
     */
    private boolean logToFileMode;
    private BmpPreference versionPref;
    private Preference sendDBPref;
    @Inject
    public IAnalytics analytics;

    /**
     * Does the same work as the dialog's positive button: creates the log file, stores and applies
     * the enabled flag, then refreshes the version entry. It uses versionPref and sendDBPref, so
     * it needs onCreate to have run first.
     */
    public void onPermissionResult(){
        LogToFile.createFile(getActivity());
        SharedData.setLogToFileEnable(true);
        Logger.enableLogToFile(true);
        updateVersionMode();
    }

    @Override
    public void setBackStackStatus(int val) {
        backStackStatus = val;
    }

    @Override
    public int getBackStackStatus() {
        return backStackStatus;
    }

    @Override
    public String getKey() {
        return "Settings";
    }

    @Override
    public IFragment.Type getType() {
        return IFragment.Type.Settings;
    }

    @Override
    public FrmActivity getParentActivity() {
        return (FrmActivity)getActivity();
    }

    @Override
    public void onActive() { }

    @Override
    public void onNonActive() { }

    @Override
    public String getTitle() {
        return AppRes.instance.getSettingsFragmentTitle();
    }

    @Override
    public void onCreate(Bundle savedInstance){
        // Injection must come before the analytics call two lines below, or analytics would still
        // be null.
        App.appComponent.inject(this);
        super.onCreate(savedInstance);
        analytics.openSettings();

        addPreferencesFromResource(AppRes.instance.getSettingsRes());

        // Device language code, for example "en", passed to getDictLanguage each time the stored
        // value is read.
        final String autoDetectLanguage = Locale.getDefault().getLanguage();
        final ListPreference langPref = (ListPreference) findPreference("prefDictionaryLanguage");
        langPref.setValue(SharedData.getDictLanguage(autoDetectLanguage));
        langPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String newVal = (String) o;
                SharedData.setDictLanguage(newVal);
                preference.setSummary(newVal);
                langPref.setValue(SharedData.getDictLanguage(autoDetectLanguage));
                UniqueManager.instance.changeUniqueList(true);
                analytics.changeLanguage(newVal);
                // Returning false stops the framework from storing the value itself; the value
                // saved in SharedData was already pushed into langPref above.
                return false;
            }
        });

        Preference notifPref = findPreference("prefNotifSound");
        notifPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                analytics.openAppSettings();
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // Opens the system app-details screen for this package, for example "package:"
                // followed by the package name.
                i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(i);
                return false;
            }
        });

        CheckBoxPreference cb = (CheckBoxPreference) findPreference("prefFreezeDisplay");
        cb.setChecked(SharedData.getFreezeDisplay());
        cb.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                boolean newVal = (boolean) o;
                SharedData.setFreezeDisplay(newVal);
                getParentActivity().updateFreeze();
                analytics.changeFreezeSettings(newVal ? "screen_lock_on" : "screen_lock_off" );
                // Returning true lets the framework update the checkbox itself, unlike the
                // language entry.
                return true;
            }
        });


        Preference promoCode = findPreference("prefPromoCode");

        // Pro builds have no promo entry, so the promo listener is only attached in non-pro
        // builds.
        if (RightsManager.appIsPro()){
            PreferenceCategory generalCategory = (PreferenceCategory) findPreference("general");
            generalCategory.removePreference(promoCode);
        }
        else {
            promoCode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.openPromoCodeClick();
                    DialogFactory.createPromoDialog(getContext(), getPromoStatusListener).show();
                    return false;
                }
            });
        }

        Preference promoDev = findPreference("prefDev");

        promoDev.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getParentActivity().openFragment(Type.DevSettings, null);
                return false;
            }
        });

        PreferenceCategory advancedCategory = (PreferenceCategory) findPreference("advanced");
        // The entry is taken out of the advanced category, so on this screen DevSettings is
        // reached through the two-finger hold on the version entry.
        advancedCategory.removePreference(promoDev);

        versionPref = (BmpPreference) findPreference("prefAppVersion");
        versionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The touch listener sets this flag when a second finger lands, so a two-finger
                // hold does not also count as a click or send the log.
                if (multitouch)
                    return false;

                if (logToFileMode){
                    sendLog();
                    SharedData.setLogToFileEnable(false);
                    Logger.enableLogToFile(false);
                    updateVersionMode();
                }
                else if (onClick()){
                    showLogToFileDialog();
                }
                return false;
            }
        });

        // A second finger held on the version entry for 3 seconds opens the developer settings
        versionPref.setOnTouchListener(new View.OnTouchListener() {
            long touchTime;
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // ACTION_MASK removes the pointer index bits, so a second finger's down and up
                // events compare equal to the plain constants.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_POINTER_DOWN:
                        multitouch = true;
                        touchTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Example: second finger down at 10000 ms and up at 13200 ms gives 3200,
                        // which is at least 3000, so DevSettings opens.
                        if (System.currentTimeMillis() - touchTime >= 3000){
                            getParentActivity().openFragment(IFragment.Type.DevSettings, null);
                        }
                        break;
                    // A new first-finger touch clears the flag left by an earlier two-finger
                    // gesture.
                    case MotionEvent.ACTION_DOWN:
                        multitouch = false;
                        break;
                }
                // Returning false leaves the event unconsumed, so normal click handling still
                // runs.
                return false;
            }
        });

        Preference licenseLink = findPreference("prefAppLicense");
        licenseLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppRes.instance.getLicenseLink()));
                startActivity(intent);
                return false;
            }
        });

        sendDBPref = findPreference("prefAppSendDB");
        sendDBPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Turning logging off first makes updateVersionMode hide this entry and put the
                // version title back before the database is copied and mailed.
                SharedData.setLogToFileEnable(false);
                Logger.enableLogToFile(false);
                updateVersionMode();
                sendDBFile();
                return false;
            }
        });

        updateVersionMode();
    }

    /**
     * Copies the app database into a "bmp" folder on external storage and opens an email draft
     * with that copy attached. Example: if the database version is 7,
     * data-dir/data/<package>/databases/bmp.db is copied to <external>/bmp/bmp_7.db. A failed copy
     * shows a feedback-fail notice and returns before any email is built.
     */
    private void sendDBFile(){
        File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bmp/");
        File data = Environment.getDataDirectory();
        FileChannel source = null;
        FileChannel destination = null;
        Context context = getActivity();
        String currentDBPath = "/data/" + context.getPackageName() + "/databases/bmp.db";
        String backupDBFileName = "bmp_" + ActiveAndroid.getDatabase().getVersion() + ".db";
        File currentDB = new File(data, currentDBPath);
        if (!sd.exists()){
            // mkdir makes only this one folder level; the external storage root must already
            // exist.
            sd.mkdir();
        }
        File backupDB = new File(sd, backupDBFileName);

        try {
            source = new FileInputStream(currentDB).getChannel();
            destination = new FileOutputStream(backupDB).getChannel();
            // This copies the whole file in one call from position 0 to its size. On IOException
            // the trace is printed, the user is notified and no email is built.
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
        } catch(IOException e) {
            e.printStackTrace();
            AppManager.instance.showDisplayNotify(AppRes.instance.getNotifFeedbackFail());
            return;
        } finally {
            // The finally block runs on both the success path and the early return in catch.
            // Channels already closed in the try, or never opened and still null, go through
            // closeChannel.
            closeChannel(source);
            closeChannel(destination);
        }

        String subj = AppRes.instance.getFeedbackSubject() + " " + AppRes.instance.getAppName() +
                (RightsManager.appIsPro() ? " PRO" : "");
        String text = "Login: " + SharedData.getLogin() + "\n"
                + "Version: " + "3.5.25" + " (id:" + getActivity().getPackageName() + ")" + "\n"
                + "Os version: " + "Android " + AppInfo.getOSVersion() + "\n"
                + "Device name: " + AppInfo.getDeviceName() + "\n\n"
                + "Just send this email";

        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setType("vnd.android.cursor.dir/email");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{AppRes.instance.getFeedbackEmail()});
        i.putExtra(Intent.EXTRA_SUBJECT, subj);
        i.putExtra(Intent.EXTRA_TEXT, text);
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(backupDB));
        // ACTION_SENDTO with a "mailto:" URI targets email apps. If none can handle it, the catch
        // below shows a notice instead of crashing.
        i.setData(Uri.parse("mailto:"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            AppManager.instance.showDisplayNotify(AppRes.instance.getNotifFeedbackFail());
        }

    }

    /**
     * Closes a channel while tolerating null; any close failure is only printed so cleanup cannot
     * throw.
     */
    private void closeChannel(FileChannel channel){
        if (channel == null){
            return;
        }
        try {
            channel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emails the log file with the same subject, body and recipient as the database email. If
     * LogToFile has not been set up it is first set up with "bmp_log.txt"; if no log file exists
     * afterward, an in-app error notice is shown and nothing is sent.
     */
    private void sendLog(){
        if (!LogToFile.isInited()){
            LogToFile.init(getActivity(), "bmp_log.txt", true);
        }
        if (LogToFile.getLogFile() == null){
            AppManager.instance.showDisplayNotify(AppRes.instance.getInappErrorMsgId());
            return;
        }
        String subj = AppRes.instance.getFeedbackSubject() + " " + AppRes.instance.getAppName() +
                (RightsManager.appIsPro() ? " PRO" : "");
        String text = "Login: " + SharedData.getLogin() + "\n"
                + "Version: " + "3.5.25" + " (id:" + getActivity().getPackageName() + ")" + "\n"
                + "Os version: " + "Android " + AppInfo.getOSVersion() + "\n"
                + "Device name: " + AppInfo.getDeviceName() + "\n\n"
                + "Just send this email";

        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setType("vnd.android.cursor.dir/email");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{AppRes.instance.getFeedbackEmail()});
        i.putExtra(Intent.EXTRA_SUBJECT, subj);
        i.putExtra(Intent.EXTRA_TEXT, text);
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(LogToFile.getLogFile()));
        i.setData(Uri.parse("mailto:"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            AppManager.instance.showDisplayNotify(AppRes.instance.getNotifFeedbackFail());
        }

    }

    private void showLogToFileDialog(){
        new AlertDialog
                .Builder(getActivity())
                .setCancelable(false)
                .setTitle(AppRes.instance.getDialogLogToFileTitle())
                .setMessage(AppRes.instance.getDialogLogToFileMsg())
                .setNegativeButton(AppRes.instance.getDialogLogToFileNegative(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(AppRes.instance.getDialogLogToFilePositive(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Below API 23, the log file is always created. On 23 and later, an
                        // existing log file is reused, and a new one is created only when none
                        // exists, by falling through to the code after this if/else.
                        if (Build.VERSION.SDK_INT < 23){
                            LogToFile.createFile(getActivity());
                            SharedData.setLogToFileEnable(true);
                            Logger.enableLogToFile(true);
                            updateVersionMode();
                            return;
                        }
                        else {
                            if (LogToFile.getLogFile() != null){
                                SharedData.setLogToFileEnable(true);
                                Logger.enableLogToFile(true);
                                updateVersionMode();
                                return;
                            }
                        }
                        LogToFile.createFile(getActivity());
                        SharedData.setLogToFileEnable(true);
                        Logger.enableLogToFile(true);
                        updateVersionMode();
                    }
                })
                .show();
    }

    /**
     * Requires versionPref and sendDBPref to be assigned, which happens in onCreate before its
     * final call here. In log mode the version entry shows the log title with an empty summary,
     * and the send-database entry is shown.
     */
    private void updateVersionMode(){
        logToFileMode = SharedData.getLogToFileEnable();
        versionPref.setTitle(logToFileMode ? AppRes.instance.getPrefLogToFile() : AppRes.instance.getPrefAppVersion());
        versionPref.setSummary(logToFileMode ? "" : "3.5.25");
        sendDBPref.setVisible(logToFileMode);
    }

    /**
     * Receives the promo-code check started from the promo dialog. A response whose "enabled"
     * field is true stores the promo status, disables the promo entry and reloads rights; a false
     * value or an error only shows a failure notice.
     */
    private ConnectListener getPromoStatusListener = new ConnectListener() {
        @Override
        protected void onError(int errorCode, String message, JsonObject responseJson) {
            AppManager.instance.showDisplayNotify(AppRes.instance.getNotifPromoFail());
        }

        @Override
        protected void onSuccess(JsonObject responseJson) {
            boolean isTrue = responseJson.get("enabled").asBoolean();
            // Found by key again at response time instead of using the local variable from
            // onCreate.
            Preference promoCode = findPreference("prefPromoCode");
            if (isTrue){
                SharedData.setPromoStatus(true);
                AppManager.instance.showDisplayNotify(AppRes.instance.getNotifPromoSuccess());
                promoCode.setEnabled(false);
                RightsManager.loadRights();
            }
            else {
                AppManager.instance.showDisplayNotify(AppRes.instance.getNotifPromoFail());
            }

        }
    };

    // Returns true on the third click within the timer window
    private boolean onClick(){
        // The timer is created on first use and again after onPause has released it.
        if (clickTimer == null){
            clickTimer = new Timer() {
                @Override
                public void onFinish() {
                    click = 0;
                }
            };
        }
        clickTimer.start("click_timer", 1000, 1);
        click++;
        // Example: clicks 1 and 2 return false and click 3 returns true. A fourth click before
        // onFinish resets the count makes it 4, so it returns false.
        return click == 3;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (clickTimer != null){
            // Cancels the pending reset and drops the timer; onClick builds a new one on the next
            // click.
            clickTimer.cancel();
            clickTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null){
            getView().setBackgroundColor(Color.WHITE);
        }
        // Outside log mode, LogToFile.clear runs each time the screen resumes.
        if (!logToFileMode){
            LogToFile.clear();
        }
    }
}
