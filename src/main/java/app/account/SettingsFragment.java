/*
 * Builds the settings screen from the preference resource chosen by ResourceProvider, and in
 * onCreate connects each entry to SharedData, analytics, intents or other screens. The pro flag
 * mirrors SharedData's log-to-file mode and drives the version entry. With the mode off, three
 * quick taps open a dialog whose positive button turns the mode on through SettingsResetListener.
 * With it on, a tap emails the log file and turns the mode off. refreshPreferences follows every
 * mode change so the version title, summary and database entry match. A two-finger hold on the
 * version entry opens developer settings.
 */
package app.account;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.core.FrmActivity;
import com.jalvino.android.bmp.core.Page;
import com.jalvino.android.bmp.core.Page.FragmentType;
import com.jalvino.android.bmp.utils.Timer;
import com.jalvino.android.bmp.views.BmpPreference;

import analytics.Analytics;
import app.core.AppManager;
import app.core.DeviceInfo;
import app.core.DictionaryManager;
import app.core.ResourceProvider;
import app.core.RightsManager;
import app.core.SharedData;
import com.jalvino.android.bmp.dialogs.DialogFactory;
import com.jalvino.android.bmp.log.LogToFile;
import com.jalvino.android.bmp.log.Logger;
import app.api.ApiCallback;
import com.eclipsesource.json.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;

public class SettingsFragment extends PreferenceFragmentCompat implements Page {
    private BmpPreference appVersionPref;
    /**
     * Shown only while pro is true; a click emails a copy of the database.
     */
    private Preference sendDbPref;
    /**
     * Tap count for registerTap; the timer's onFinish sets it back to 0.
     */
    private int tapCount = 0;
    /**
     * Created on the first tap and set to null in onPause.
     */
    private Timer clickTimer;
    /**
     * A copy of SharedData.isLogToFileMode(), updated only by refreshPreferences.
     */
    private boolean pro;
    public Analytics presenter;
    /**
     * Open mode kept for the Page interface; nothing else here reads it.
     */
    private int savedValue;
    /**
     * Set when a second finger touches the version entry, so the click that ends that gesture is
     * ignored; the next first-finger down clears it.
     */
    private boolean longPressing = false;
    /**
     * Receives the result of the promo-code dialog and shows a snackbar.
     */
    private ApiCallback promoCallback = new ApiCallback() {
        @Override
        protected void onSuccess(JsonObject data) {
            boolean isSpecial = data.get("enabled").asBoolean();
            Preference promoPref = findPreference("prefPromoCode");
            // the special-event branch is switched off
            if (isSpecial && false) {
                SharedData.setWasSpecialEvent(true);
                AppManager.instance.showSnackbarText(ResourceProvider.instance.getPromoCodeSuccessText());

                promoPref.setEnabled(false);
                RightsManager.loadInAppRestrictions();
            } else {
                AppManager.instance.showSnackbarText(ResourceProvider.instance.getPromoCodeFailText());
            }
        }

        // Any error response shows the failure text.
        @Override
        protected void onError(int i, String s, JsonObject d) {
            AppManager.instance.showSnackbarText(ResourceProvider.instance.getPromoCodeFailText());
        }
    };

    public FrmActivity getFrmActivity() {
        return (FrmActivity) getActivity();
    }

    @Override
    public void activate() {

    }

    @Override
    public int getOpenMode() {
        return savedValue;
    }

    @Override
    public void setOpenMode(int value) {
        savedValue = value;
    }

    @Override
    public String getTitle() {
        return ResourceProvider.instance.getSettingsTitle();
    }

    @Override
    public FragmentType getType() {
        return FragmentType.Settings;
    }

    @Override
    public void deactivate() {

    }

    /**
     * Injection runs first so presenter exists for trackScreen; every findPreference below expects
     * its key in the loaded resource.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        App.appComponent.inject(this);
        super.onCreate(savedInstanceState);
        presenter.trackScreen();

        addPreferencesFromResource(ResourceProvider.instance.getSettingsXmlRes());

        // The device locale language is the fallback when no dictionary language is stored.
        final String defaultDictionaryLanguage = Locale.getDefault().getLanguage();
        final ListPreference dictionaryPref = (ListPreference) findPreference("prefDictionaryLanguage");
        dictionaryPref.setValue(SharedData.getDictionaryLanguage(defaultDictionaryLanguage));
        dictionaryPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String newDictionaryLanguage = (String) newValue;
                SharedData.setPrefDictionaryLanguage(newDictionaryLanguage);

                preference.setSummary(newDictionaryLanguage);
                dictionaryPref.setValue(SharedData.getDictionaryLanguage(defaultDictionaryLanguage));
                DictionaryManager.instance.initDictionary(true);
                presenter.trackLanguageChange(newDictionaryLanguage);

                // Returning false stops the preference from saving the value itself; the value is
                // stored in SharedData and applied through setValue above.
                return false;
            }
        });

        Preference notifSoundPref = findPreference("prefNotifSound");
        // Opens the system details page for this app's package.
        notifSoundPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                presenter.trackSoundSettings();
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivity(intent);
                return false;
            }
        });

        CheckBoxPreference freezeDisplayPref = (CheckBoxPreference) findPreference("prefFreezeDisplay");
        freezeDisplayPref.setChecked(SharedData.isFreezeDisplay());
        freezeDisplayPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean isOn = (Boolean) newValue;
                SharedData.setFreezeDisplay(isOn);
                getFrmActivity().loadData();
                presenter.trackSettingChange(isOn ? "screen_lock_on" : "screen_lock_off");
                // True lets the checkbox keep its new state after the activity reloads its data.
                return true;
            }
        });

        Preference promoPreference = findPreference("prefPromoCode");
        boolean isPro = RightsManager.isPremium();
        // removal of the promo code entry is switched off
        if (isPro && false) {
            PreferenceCategory generalSection = (PreferenceCategory) findPreference("general");
            generalSection.removePreference(promoPreference);
        } else {
            // The dialog gets promoCallback, which reports success or failure.
            promoPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    presenter.trackPromoOpened();
                    DialogFactory.createPromoDialog(getContext(), promoCallback).show();
                    return false;
                }
            });
        }

        // The listener is set, then the entry is removed from its category, so developer settings
        // open only through the two-finger hold.
        Preference devSettingsPreference = findPreference("prefDev");
        devSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                getFrmActivity().openFragment(FragmentType.DevSettings, null);
                return false;
            }
        });
        PreferenceCategory advancedCategory = (PreferenceCategory) findPreference("advanced");
        advancedCategory.removePreference(devSettingsPreference);

        appVersionPref = (BmpPreference) findPreference("prefAppVersion");
        appVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Drops the click that ends a two-finger gesture.
                if (longPressing)
                    return false;

                // In log mode, a tap sends the log and leaves the mode; otherwise taps are counted
                // toward the dialog.
                if (pro) {
                    sendLogFile();
                    SharedData.setLogToFileMode(false);
                    Logger.enableLogToFile(false);
                    refreshPreferences();
                } else {
                    if (registerTap()) {
                        showConfirmDialog();
                    }
                }
                return false;
            }
        });
        // a second finger held for 3 seconds opens the developer settings
        appVersionPref.setTouchListener(new View.OnTouchListener() {
            // Time when the second finger touched, used by the later pointer-up.
            long pressStart;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking removes the pointer index, so a second finger reports plain
                // ACTION_POINTER_DOWN.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        longPressing = false;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        longPressing = true;
                        pressStart = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Example: a second finger held 3200 ms gives 3200 >= 3000 and opens
                        // developer settings; 2500 ms does nothing.
                        long duration = System.currentTimeMillis() - pressStart;
                        if (duration >= 3000) {
                            getFrmActivity().openFragment(FragmentType.DevSettings, null);
                        }
                        break;
                }
                // Returning false leaves the event to the preference's own handling; longPressing
                // is what suppresses the click.
                return false;
            }
        });

        // Opens the license link from ResourceProvider in a viewer.
        Preference appLicense = findPreference("prefAppLicense");
        appLicense.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(ResourceProvider.instance.getLicenseLink()));
                startActivity(i);
                return false;
            }
        });

        sendDbPref = findPreference("prefAppSendDB");
        sendDbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Leaves log mode and refreshes the entries, which hides this entry, before
                // sending the database copy.
                SharedData.setLogToFileMode(false);
                Logger.enableLogToFile(false);
                refreshPreferences();
                sendDbFile();
                return false;
            }
        });

        // Matches the version entry and database entry to the stored mode when the screen opens.
        refreshPreferences();
    }

    /**
     * Left empty because onCreate adds the preferences.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Creates the parent folders and copies the whole file. An IOException is only printed, so
     * callers go on even if the copy is missing or partial.
     */
    private void copyFile(File src, File dst) {
        dst.getParentFile().mkdirs();
        try (FileChannel inChannel = new FileInputStream(src).getChannel();
             FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only closes the dialog; the mode stays unchanged.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Creates the log file if none exists, turns logging on in SharedData and Logger, and
     * refreshes, so the next tap on the version entry sends the log.
     */
    private void resetAndRefresh(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (LogToFile.getLogFile() == null) {
            LogToFile.createFile(getActivity());
        }
        SharedData.setLogToFileMode(true);
        Logger.enableLogToFile(true);
        refreshPreferences();
    }

    // counts taps; the timer resets the count after a pause
    private boolean registerTap() {
        // The timer is created once and reused for later taps.
        if (clickTimer == null) {
            clickTimer = new Timer() {
                @Override
                public void onFinish() {
                    tapCount = 0;
                }
            };
        }

        // Every tap calls start with 1000 ms before counting.
        clickTimer.start("click_timer", 1000L, 1);
        tapCount++;
        // True only on the third tap; the count is not reset here, so a fourth tap before the
        // timer ends gives 4 and returns false.
        return tapCount == 3;
    }

    /**
     * Cancels and drops the timer so a tap after resuming creates a fresh one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (clickTimer != null) {
            clickTimer.cancel();
            clickTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            getView().setBackgroundColor(Color.WHITE);
        }

        // Outside log mode, each resume clears the log.
        if (!pro) {
            LogToFile.clear();
        }
    }

    /**
     * Sends one file as a one-item Uri list under EXTRA_STREAM with ACTION_SEND_MULTIPLE.
     */
    private void sendLogEmail(File file, String text, String subject, String toEmail) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{toEmail});
        emailIntent.setType("text/plain");

        ArrayList<Uri> FileUrisList = new ArrayList<Uri>();
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared for the app.
        Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", file);
        FileUrisList.add(uri);

        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the receiving app open the shared Uri.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        emailIntent.putExtra(Intent.EXTRA_STREAM, FileUrisList);

        // With no app able to handle the intent, a snackbar shows the email error text.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException cantSendEmail) {
            AppManager.instance.showSnackbarText(ResourceProvider.instance.getEmailErrorMessage());
        }
    }

    /**
     * Copies the "bmp.db" database into cache/logs and sends the copy; the subject gets " PRO" for
     * premium users, and the body lists login, package, OS and device.
     */
    private void sendDbFile() {
        File dbFile = requireContext().getDatabasePath("bmp.db");
        final File logDir = new File(requireContext().getCacheDir(), "logs");
        File dbCopy = new File(logDir, "bmp.db");
        copyFile(dbFile, dbCopy);
        String subject = ResourceProvider.instance.getLogMailSubject() + " " + ResourceProvider.instance.getShortAppName() + (RightsManager.isPremium() ? " PRO" : "");
        String text = "Login: " + SharedData.getLogin() + "\n"
                + "Version: 3.5.37 (id:" + requireContext().getPackageName() + ")" + "\n"
                + "Os version: Android " + DeviceInfo.getOsVersion() + "" + "\n"
                + "Device name: " + DeviceInfo.getDeviceName() + "" + "\n\n"
                + "Just send this email";
        sendLogEmail(dbCopy, text, subject, ResourceProvider.instance.getLogMailTo());
    }

    /**
     * Starts LogToFile if needed; when it still has no file, an error snackbar is shown and
     * nothing is sent.
     */
    private void sendLogFile() {
        if (!LogToFile.isInited()) {
            LogToFile.init(getActivity(), "bmp_log.txt", true);
        }
        final File logFile = LogToFile.getLogFile();
        if (logFile == null) {
            AppManager.instance.showSnackbar(ResourceProvider.instance.getErrorMessageRes());
            return;
        }

        String subject = ResourceProvider.instance.getLogMailSubject() + " " + ResourceProvider.instance.getShortAppName() + (RightsManager.isPremium() ? " PRO" : "");
        String text = "Login: " + SharedData.getLogin() + "\n"
                + "Version: 3.5.37 (id:" + requireContext().getPackageName() + ")" + "\n"
                + "Os version: Android " + DeviceInfo.getOsVersion() + "" + "\n"
                + "Device name: " + DeviceInfo.getDeviceName() + "" + "\n\n"
                + "Just send this email";
        sendLogEmail(LogToFile.getLogFile(), text, subject, ResourceProvider.instance.getLogMailTo());
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. The negative button only dismisses;
     * the positive one reaches resetAndRefresh through SettingsResetListener.
     */
    private void showConfirmDialog() {
        new AlertDialog.Builder(requireContext())
                .setCancelable(false)
                .setTitle(ResourceProvider.instance.getOkText())
                .setMessage(ResourceProvider.instance.getSubscribeText())
                .setNegativeButton(ResourceProvider.instance.getRestoreText(), (dialog, which) -> dismissDialog(dialog, which))
                .setPositiveButton(ResourceProvider.instance.getCancelText(), new SettingsResetListener(this))
                .show();
    }

    /**
     * Static entry point that lets SettingsResetListener reach the private resetAndRefresh.
     */
    public static void onResetConfirmed(SettingsFragment self, DialogInterface dialog, int which) {
        self.resetAndRefresh(dialog, which);
    }

    /**
     * Needs appVersionPref and sendDbPref, which are assigned in onCreate before its first call.
     */
    private void refreshPreferences() {
        pro = SharedData.isLogToFileMode();
        appVersionPref.setTitle(pro ? ResourceProvider.instance.getHelpTitle() : ResourceProvider.instance.getSyncErrorMessage());
        appVersionPref.setSummary(pro ? "" : "3.5.37");
        sendDbPref.setVisible(pro);
    }
}
