package com.jalvino.android.bmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.google.android.material.textfield.TextInputLayout;
import com.jalvino.android.bmp.db.tables.TEmail;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TUser;
import com.jalvino.android.bmp.fragments.SharingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.account.AccountFragment;
import app.account.InAppFragment;
import app.account.ListFragment;
import app.api.ApiRequests;
import app.core.AppManager;
import app.core.ListManager;
import app.core.SharedData;
import backend.Backend;

/**
 * Account and sharing as a user works them from the main screen, against the backend stand-in. The account's other
 * device, or a second account's, is a client that speaks the protocol; every account has the PIN 1234.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Backend backend;
    private MainActivity activity;

    /** The address book: Carol (typed with spaces and capitals) and Dave. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            if (uri.getPath().contains("emails")) {
                MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
                emails.addRow(new Object[]{args[0].equals("1") ? " Carol@Example.com " : "dave@example.com"});
                return emails;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contacts.addRow(new Object[]{"1", "Carol"});
            contacts.addRow(new Object[]{"2", "Dave"});
            return contacts;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        activity = AppDriver.launch();
    }

    @After
    public void tearDown() {
        AppManager.instance.syncManager.destroy();
        ApiRequests.stopQueue();
        backend.stop();
    }

    // ---- Account page

    @Test
    public void signUpFromTheDrawerHeader() {
        click(R.id.pl_header);
        assertTrue(page() instanceof AccountFragment);
        assertTrue(shown(R.string.account_log_in) && shown(R.string.account_sign_up));
        click(R.id.signup_button);
        TextInputLayout email = type(R.id.signup_email_layout, "ann@example");
        type(R.id.signup_login_layout, "ann");
        type(R.id.signup_pin_layout, "1234");
        assertEquals(activity.getString(R.string.error_email_validate), email.getError());
        assertEquals(0, asked("POST /user"));

        type(R.id.signup_email_layout, "ann@example.com");
        done(R.id.signup_pin_layout);
        runUntil(() -> page() instanceof ListFragment);
        assertEquals("ann@example.com", text(R.id.user_name));
        assertTrue(device("POST", "/sync/v2.0.2", "ann", "{}").get("lists").asObject().names().contains(TList.getAll().get(0).idx));
        assertFalse(device("GET", "/bauth", "ann", null).getBoolean("subscribed", true));
        assertEquals(0, asked("PUT /subscribe"));
    }

    @Test
    public void takenLoginShowsTheServersErrorThenSignUpWithNews() {
        account("ann");
        click(R.id.pl_header);
        click(R.id.signup_button);
        type(R.id.signup_email_layout, "ann@example.com");
        type(R.id.signup_login_layout, "ann");
        TextInputLayout pin = type(R.id.signup_pin_layout, "12");
        done(R.id.signup_pin_layout);
        assertEquals(activity.getString(R.string.error_pin_validate), pin.getError());
        assertEquals(1, asked("POST /user"));

        type(R.id.signup_pin_layout, "1234");
        AppDriver.waitFor(() -> shown(R.string.error_registered));
        assertFalse(SharedData.isRegistered());

        type(R.id.signup_email_layout, "ann2@example.com");
        type(R.id.signup_login_layout, "ann2");
        ((CheckBox) activity.findViewById(R.id.signup_subscribe_checkbox)).setChecked(true);
        done(R.id.signup_pin_layout);
        runUntil(() -> page() instanceof ListFragment);
        AppDriver.waitFor(() -> asked("PUT /subscribe") == 1);
        assertTrue(device("GET", "/bauth", "ann2", null).getBoolean("subscribed", false));
    }

    @Test
    public void logInFromASecondDeviceGetsTheFirstDevicesLists() {
        account("bob");
        device("PUT", "/sync/v2.0.2", "bob", "{'lists':{'l1':{'fields':{'name':" + field("'Party'")
                + ",'emails':" + field("['bob@example.com']") + "},'items':{'p1':{'fields':{'title':" + field("'cake'") + "}}}}}}");
        click(R.id.pl_header);
        click(R.id.login_button);
        type(R.id.login_email_layout, "bob");
        type(R.id.login_pin_layout, "9999");
        AppDriver.waitFor(() -> shown(R.string.error_credentials));
        assertFalse(SharedData.isRegistered());

        type(R.id.login_pin_layout, "1234");
        runUntil(() -> page() instanceof ListFragment);
        assertTrue(AppDriver.texts(activity.getWindow().getDecorView()).containsAll(List.of("Party", "cake")));
    }

    @Test
    public void forgotPinSendsTheRequestAndReturnsToLogIn() {
        account("bob");
        click(R.id.pl_header);
        click(R.id.login_button);
        type(R.id.login_email_layout, "bob@example");
        click(R.id.forgot_pin_button);
        done(R.id.forgot_pin_email_layout);
        assertEquals(activity.getString(R.string.error_email_validate), this.<TextInputLayout>view(R.id.forgot_pin_email_layout).getError());
        assertEquals(0, asked("POST /password_resets"));

        type(R.id.forgot_pin_email_layout, "bob@example.com");
        done(R.id.forgot_pin_email_layout);
        AppDriver.waitFor(() -> shown(R.string.forgot_pin_sent));
        assertTrue(view(R.id.l_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutNetworkASnackbarOffersTheSystemSettings() {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        click(R.id.pl_header);
        click(R.id.login_button);
        type(R.id.login_pin_layout, "1234");
        assertEquals(activity.getString(R.string.error_login_empty), this.<TextInputLayout>view(R.id.login_email_layout).getError());
        assertNull(find("CONFIG"));

        type(R.id.login_email_layout, "bob");
        done(R.id.login_pin_layout);
        find("CONFIG").performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    // ---- Drawer account panel

    @Test
    public void headerTogglesPanelsAndLogOutUploadsFirst() {
        logIn("bob");
        openDrawer();
        click(R.id.plm_new_list);
        settle();
        String newList = ListManager.instance.getCurrentListId();

        openDrawer();
        click(R.id.pl_header);
        click(R.id.pl_header);
        assertEquals(View.VISIBLE, view(R.id.list_panel).getVisibility());
        click(R.id.pl_header);
        assertEquals(View.VISIBLE, view(R.id.logged_in_panel).getVisibility());
        assertEquals(View.GONE, view(R.id.list_panel).getVisibility());
        int before = backend.requests.size();
        click(R.id.plm_logout);
        settle();
        AppDriver.waitFor(() -> view(R.id.acc_sign_in).getVisibility() == View.VISIBLE);
        String asked = backend.requests.subList(before, backend.requests.size()).toString();
        assertTrue(asked.contains("PUT /sync/v2.0.2") && asked.contains("DELETE /bauth/" + SharedData.getDeviceId()));
        assertTrue(device("POST", "/sync/v2.0.2", "bob", "{}").get("lists").asObject().names().contains(newList));
        assertFalse(SharedData.isRegistered());
        assertEquals(1, TList.getAll().size());
        assertFalse(device("POST", "/sync/v2.0.2", "bob", "{}").get("lists").asObject().names().contains(TList.getAll().get(0).idx));
    }

    @Test
    public void deleteAccountAsksFirst() {
        logIn("bob");
        openDrawer();
        click(R.id.pl_header);
        click(R.id.plm_delete_account);
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(SharedData.isRegistered());

        click(R.id.plm_delete_account);
        button(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> !SharedData.isRegistered());
        assertEquals(401, device("GET", "/bauth", "bob", null).getInt("status", 0));
        assertEquals(View.VISIBLE, view(R.id.acc_sign_in).getVisibility());
    }

    @Test
    public void unauthorizedSyncSignsOutAndOffersTheAccountPage() {
        logIn("bob");
        device("DELETE", "/v4.0/users", "bob", null);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(SharedData.isRegistered());
        assertNotNull(AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.auth_signed_out_title)));
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page() instanceof AccountFragment);
    }

    // ---- Sharing page

    @Test
    public void contactsLoadOnGrantAndTheSearchFieldFilters() {
        logIn("bob");
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        AppDriver.idle();
        assertTrue(page() instanceof SharingFragment);
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(find("dave@example.com"));

        grantContacts();
        assertNotNull(find("Carol"));
        type(R.id.title_input, "dav");
        assertNull(find("carol@example.com"));
        assertNotNull(find("dave@example.com"));

        type(R.id.title_input, "erin@exa");
        assertEquals(activity.getString(R.string.sharing_input_incorrect_email), text(R.id.sh_hint));
        click(R.id.sh_add);
        assertNull(TUser.get("erin@exa"));
    }

    @Test
    public void checkedEmailReachesTheSecondAccountAndUncheckingRemovesTheShare() {
        account("carol");
        account("dave");
        logIn("bob");
        openSharing();
        tapUser("dave@example.com");
        tapUser("dave@example.com");
        tapUser("carol@example.com");
        click(R.id.sh_done);
        assertFalse(page() instanceof SharingFragment);
        String list = TList.getAll().get(0).idx;
        assertEquals(List.of("bob@example.com", "carol@example.com"),
                TEmail.get(TList.get(list)).stream().map(e -> e.value).sorted().collect(Collectors.toList()));
        runUntil(() -> device("POST", "/sync/v2.0.2", "carol", "{}").get("lists").asObject().names().contains(list));
        assertTrue(device("POST", "/sync/v2.0.2", "dave", "{}").get("lists").asObject().isEmpty());

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        AppDriver.idle();
        assertEquals("carol@example.com", AppDriver.texts(view(R.id.sh_list)).get(1));
    }

    @Test
    public void shareLimitSendsAFreeUserToTheInAppPage() {
        logIn("bob");
        openSharing();
        tapUser("carol@example.com");
        tapUser("dave@example.com");
        assertTrue(page() instanceof InAppFragment);
    }

    @Test
    public void drawerHeaderFollowsAnEmailChangeReportedByTheServer() {
        logIn("bob");
        backend.changeEmail("bob", "robert@example.com");
        runUntil(() -> SharedData.getAccountEmail().equals("robert@example.com"));
        openDrawer();
        assertEquals("robert@example.com", text(R.id.user_name));
        assertEquals("robert@example.com", TEmail.get(TList.getAll().get(0)).get(0).value);
    }

    // ---- helpers

    /** The account login (e-mail login@example.com, PIN 1234) registered by another device. */
    private void account(String login) {
        device("POST", "/user", null, "{'login':'" + login + "','pin':'1234','email':'" + login + "@example.com'}");
    }

    /** The app signed in to the account login from the drawer header, its sync done with nothing left to send. */
    private void logIn(String login) {
        account(login);
        click(R.id.pl_header);
        click(R.id.login_button);
        type(R.id.login_email_layout, login);
        type(R.id.login_pin_layout, "1234");
        runUntil(() -> page() instanceof ListFragment && SharedData.getLastSyncStatusCode() == -100);
    }

    /** Another device's request; ' stands for " in json. The answer carries its HTTP status as "status". */
    private JsonObject device(String method, String path, String login, String json) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(backend.url() + path).openConnection();
            http.setRequestMethod(method);
            if (login != null) {
                http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":1234").getBytes()));
            }
            if (json != null) {
                http.setDoOutput(true);
                http.getOutputStream().write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
            return Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).asObject().add("status", http.getResponseCode());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String field(String value) {
        return "{'value':" + value + ",'changed_at':1,'clocks':{'A':1}}";
    }

    private void openSharing() {
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        AppDriver.idle();
        grantContacts();
    }

    private void grantContacts() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        AppDriver.waitFor(() -> find("carol@example.com") != null);
    }

    /** Taps the row of the contact with this e-mail. */
    private void tapUser(String email) {
        ((View) find(email).getParent().getParent()).performClick();
        AppDriver.idle();
    }

    /** The drawer opened, as by a swipe; the host draws its frames. */
    private void openDrawer() {
        this.<DrawerLayout>view(R.id.drawer_layout).openDrawer(Gravity.START);
        settle();
    }

    /** The host's frames while the drawer slides. */
    private void settle() {
        DrawerLayout drawer = view(R.id.drawer_layout);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /** Runs the app with time passing, a second a step, until done holds. */
    private static void runUntil(BooleanSupplier done) {
        AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return done.getAsBoolean();
        });
    }

    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppDriver.idle();
    }

    /** How often the stand-in was asked this (its method and path, or their start). */
    private long asked(String request) {
        return backend.requests.stream().filter(r -> r.startsWith(request)).count();
    }

    private Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private View find(String text) {
        return AppDriver.find(activity.getWindow().getDecorView(), text);
    }

    private boolean shown(int text) {
        return find(activity.getString(text)) != null;
    }

    private void click(int id) {
        view(id).performClick();
        AppDriver.idle();
    }

    private TextInputLayout type(int id, String text) {
        View field = view(id);
        ((TextView) (field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : field)).setText(text);
        AppDriver.idle();
        return field instanceof TextInputLayout ? (TextInputLayout) field : null;
    }

    /** The keyboard's Done on the field. */
    private void done(int id) {
        this.<TextInputLayout>view(id).getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.idle();
    }
}
