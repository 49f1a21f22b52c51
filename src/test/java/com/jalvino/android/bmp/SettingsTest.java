/*
 * Exercises the settings screen and the developer settings page of a launched MainActivity. Most
 * tests open Settings through the drawer, tap preferences by key, then check dialogs, started
 * intents, window flags, the backend's request log, or the file mailed through the FileProvider.
 * The activity field is set by settings or devSettings, so mailed, read, hold and leaveAndReturn
 * work only after one of them has run. Time moves by idling the paused main looper, with storage
 * and logToFile setting state that must be in place before launch.
 */
package com.jalvino.android.bmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvino.android.bmp.core.Page;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.log.LogToFile;
import com.jalvino.android.bmp.log.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import app.core.SharedData;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity activity;

    /** As in a fresh process: no log file nor FileProvider roots left by an earlier test. */
    @Before
    public void freshProcess() {
        // Static fields outlive a test in the same JVM, so both are cleared before each test.
        ReflectionHelpers.setStaticField(LogToFile.class, "file", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private PreferenceFragmentCompat settings() {
        // Sets the activity field that the other helpers read.
        activity = AppDriver.launch();
        AppDriver.tapInDrawer(activity, R.id.plm_settings);
        return (PreferenceFragmentCompat) AppDriver.page(activity, Page.FragmentType.Settings);
    }

    private void tap(PreferenceFragmentCompat page, String key) {
        // performClick runs the preference's handler, and idling lets any dialog or page it opens
        // come up.
        page.findPreference(key).performClick();
        AppDriver.idle();
    }

    private static void later(long ms) {
        // Runs the main looper's tasks that fall due within ms, moving its clock forward by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void dictionaryLanguageReloadsTheBuiltInEntries() {
        PreferenceFragmentCompat page = settings();
        tap(page, "prefDictionaryLanguage");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is the second language in the list; choosing it replaces the built-in dictionary,
        // so the German entry appears and the English one is gone.
        shadowOf(dialog.getListView()).performItemClick(1);
        AppDriver.idle();
        assertNotNull(TUnique.get("Milch"));
        assertNull(TUnique.get("Milk"));
    }

    @Test
    public void notificationSoundOpensTheAppsSystemSettings() {
        tap(settings(), "prefNotifSound");
        Intent intent = AppDriver.nextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data is a package: URI naming this app.
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() {
        PreferenceFragmentCompat page = settings();
        tap(page, "prefFreezeDisplay");
        // Masking with the flag isolates it from the other window flags; each tap of the
        // preference toggles it.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tap(page, "prefFreezeDisplay");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void promoCodeIsRefusedAndAnEmptyOneIsNotSent() throws Exception {
        Backend backend = AppDriver.backend();
        PreferenceFragmentCompat page = settings();
        // Both codes go through the dialog's positive button, the empty one first.
        for (String code : new String[]{"", "SPRING"}) {
            tap(page, "prefPromoCode");
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.<ViewGroup>findViewById(R.id.custom).getChildAt(0)).setText(code);
            AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        }
        String refusal = activity.getString(R.string.pref_promo_code_fail);
        // The refusal text appears in the window once the backend's answer has been handled.
        AppDriver.waitFor(() -> AppDriver.find(activity.getWindow().getDecorView(), refusal) != null);
        // Filtering on /promo ignores the app's other calls; a single entry shows that the empty
        // code never went out.
        assertEquals("[GET /promo?code=SPRING]", backend.requests.stream().filter(r -> r.contains("/promo")).toList().toString());
        backend.stop();
    }

    @Test
    public void licenceOpensItsLink() {
        tap(settings(), "prefAppLicense");
        Intent intent = AppDriver.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.settings_license_link), intent.getDataString());
    }

    @Test
    public void versionShowsTheAppVersion() throws Exception {
        PreferenceFragmentCompat page = settings();
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(version, page.findPreference("prefAppVersion").getSummary());
    }

    @Test
    public void threeTapsTurnOnLogToFileAndATapMailsTheLog() throws Exception {
        // Storage is granted and mounted before launch, so the log file can be created there.
        storage();
        PreferenceFragmentCompat page = settings();
        for (int i = 0; i < 3; i++) {
            // Three taps bring up a confirmation dialog; its positive button turns file logging
            // on, and the row's title changes to the mail action.
            tap(page, "prefAppVersion");
        }
        AppDriver.tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.dialog_log_to_file_action), page.findPreference("prefAppVersion").getTitle());
        Logger.d("a line for the log");
        // In that mode a tap mails the log and leaves file logging, which restores the title.
        tap(page, "prefAppVersion");
        assertTrue(read(mailed()).contains("a line for the log"));
        assertEquals(activity.getString(R.string.pref_app_version), page.findPreference("prefAppVersion").getTitle());
    }

    @Test
    public void loggerLinesReachTheLogFileAndLeavingFileLoggingClearsIt() throws Exception {
        storage();
        logToFile();
        PreferenceFragmentCompat page = settings();
        Logger.d("a line for the log");
        File file = LogToFile.getLogFile();
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("a line for the log"));
        tap(page, "prefAppVersion"); // mails the log and leaves file logging
        leaveAndReturn();
        Logger.d("another line");
        // After the return the file is empty and the new line did not go into it.
        assertEquals(0, file.length());
    }

    @Test
    public void sendDbMailsACopyOfTheDatabase() throws Exception {
        logToFile(); // Send DB is offered in log-to-file mode
        PreferenceFragmentCompat page = settings();
        tap(page, "prefAppSendDB");
        // The attachment begins with SQLite's file header text, so it is a copy of the database
        // file.
        assertTrue(read(mailed()).startsWith("SQLite format 3"));
    }

    @Test
    public void aSecondFingerHeldThreeSecondsOnTheVersionOpensDevSettings() throws Exception {
        PreferenceFragmentCompat page = settings();
        // A 1-second hold is too short; the 3-second hold below opens DevSettings.
        hold(page, 1000);
        assertNull(AppDriver.page(activity, Page.FragmentType.DevSettings));
        hold(page, 3000);
        assertTrue(AppDriver.page(activity, Page.FragmentType.DevSettings).isVisible());
    }

    @Test
    public void devSettingsPresetsAndATypedHostSetTheHostAndABlankOneIsNotSaved() {
        View page = devSettings();
        // Each preset button, followed by save, stores its matching host in SharedData.
        int[] presets = {R.id.local_server_button, R.id.demo_server_button, R.id.top_server_button};
        String[] hosts = {"https://api.service.example", "https://api.a0.service.example", "https://api.s0.service.example"};
        for (int i = 0; i < 3; i++) {
            page.findViewById(presets[i]).performClick();
            save(page);
            assertEquals(hosts[i], SharedData.getHost());
        }
        // A typed host is saved as given, while a blank one is not saved, so the host stays the
        // typed one.
        for (String typed : new String[]{"http://127.0.0.1:8080", " "}) {
            page.<EditText>findViewById(R.id.host_name_input).setText(typed);
            save(page);
            assertEquals("http://127.0.0.1:8080", SharedData.getHost());
        }
    }

    @Test
    public void aRegisteredUserIsLoggedOutFirstAndTheNextSyncGoesToTheNewHost() throws Exception {
        Backend old = AppDriver.backend(), next = new Backend(0).start();
        View page = devSettings();
        // With a user signed in, saving a new host logs the user out against the old backend, seen
        // as a DELETE on /bauth/, before the host changes.
        AppDriver.signIn("ann");
        page.<EditText>findViewById(R.id.host_name_input).setText(next.url());
        page.findViewById(R.id.save_button).performClick();
        AppDriver.waitFor(() -> !SharedData.isRegistered());
        later(1000);
        assertTrue(old.requests.stream().anyMatch(r -> r.startsWith("DELETE /bauth/")));
        assertEquals(next.url(), SharedData.getHost());
        // Signing in again and resuming the activity starts a sync, which has to reach the new
        // backend.
        AppDriver.signIn("ann");
        leaveAndReturn();
        AppDriver.waitFor(() -> {
            later(500); // the sync waits on its timers
            return next.requests.stream().anyMatch(r -> r.contains("/sync/"));
        });
        old.stop();
        next.stop();
    }

    private View devSettings() {
        activity = AppDriver.launch();
        // Opens the page directly, without the hold gesture.
        activity.openFragment(Page.FragmentType.DevSettings, null);
        AppDriver.idle();
        return AppDriver.page(activity, Page.FragmentType.DevSettings).getView();
    }

    private static void save(View page) {
        page.findViewById(R.id.save_button).performClick();
        // Gives the work the save posts a second of looper time to run.
        later(1000);
    }

    /** The user leaves the app and comes back. */
    private void leaveAndReturn() {
        // The activity controller drives the lifecycle; pausing and then resuming is what leaving
        // and returning does to the activity.
        AppDriver.controller.pause().resume();
        AppDriver.idle();
    }

    /** The device's shared storage, mounted and granted, where the log file goes. */
    private static void storage() {
        // Grants WRITE_EXTERNAL_STORAGE and reports the external storage as mounted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** File logging on when the app starts. */
    private static void logToFile() {
        // commit writes at once, so the flag is stored before launch reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("log_to_file_mode", true).commit();
    }

    /** A second finger held on the version row for ms. */
    private void hold(PreferenceFragmentCompat page, long ms) throws InterruptedException {
        // Scrolling makes the version row bound in the list, so it has a view to find.
        page.scrollToPreference("prefAppVersion");
        later(100);
        View row = AppDriver.find(page.getListView(), activity.getString(R.string.pref_app_version));
        // The view found is the title text; climbing to the RecyclerView's direct child gives the
        // whole row, which takes the touch.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        long t = SystemClock.uptimeMillis();
        // A first finger goes down, then a second pointer, both at (5, 5).
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN, 5, 5, 0));
        later(ms);
        Thread.sleep(ms); // the page times the hold by the wall clock
        // The up events carry a time ms after the down events.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_POINTER_UP, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
        AppDriver.idle();
    }

    /** The file the last mail intent carries, through the FileProvider. */
    private Uri mailed() {
        Intent mail = AppDriver.nextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The first EXTRA_EMAIL recipient must be the address from the resources.
        assertEquals(activity.getString(R.string.pref_log_mail_to), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The attachment URI's authority is the package name plus ".fileprovider".
        assertEquals(activity.getPackageName() + ".fileprovider", files.get(0).getAuthority());
        return files.get(0);
    }

    private String read(Uri uri) throws Exception {
        // ISO-8859-1 maps every byte to one character, so binary content such as the database
        // reads without loss.
        return new String(activity.getContentResolver().openInputStream(uri).readAllBytes(), StandardCharsets.ISO_8859_1);
    }
}
