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
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.jalvino.android.bmp.db.tables.TEmail;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUser;
import com.jalvino.android.bmp.fragments.SharingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import app.account.AccountFragment;
import app.account.InAppFragment;
import app.account.ListFragment;
import app.core.AppManager;
import app.core.ListManager;
import app.core.SharedData;

/**
 * Account and sharing as a user works them from the main screen, against the backend stand-in. The account's other
 * device, or a second account's, is a client that speaks the protocol; every account has the PIN 1234.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public final AppDriver.BackendForEachTest backend = new AppDriver.BackendForEachTest();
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
            // Any other path, the contacts list, returns both contacts with ids 1 and 2.
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contacts.addRow(new Object[]{"1", "Carol"});
            contacts.addRow(new Object[]{"2", "Dave"});
            return contacts;
        }

        /**
         * The rest of ContentProvider only satisfies the abstract class; the tests never write
         * contacts.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        // Registered before launch, so the activity reads the fake address book under the real
        // contacts authority.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        activity = AppDriver.launch();
    }

    @After
    public void tearDown() {
        // AppManager.instance is static and outlives the activity, so its sync manager is
        // destroyed after every test.
        AppManager.instance.syncManager.destroy();
    }

    // ---- Account page

    @Test
    public void signUpFromTheDrawerHeader() {
        // Signed out, the drawer header opens the account page with both log-in and sign-up
        // choices.
        click(R.id.pl_header);
        assertTrue(AppDriver.currentPage(activity) instanceof AccountFragment);
        assertTrue(shown(R.string.account_log_in) && shown(R.string.account_sign_up));
        click(R.id.signup_button);
        // ann@example has no dot part after the host, so the e-mail check fails and no POST /user
        // is sent.
        TextInputLayout email = type(R.id.signup_email_layout, "ann@example");
        type(R.id.signup_login_layout, "ann");
        type(R.id.signup_pin_layout, "1234");
        assertEquals(activity.getString(R.string.error_email_validate), email.getError());
        assertEquals(0, asked("POST /user"));

        type(R.id.signup_email_layout, "ann@example.com");
        // Done on the PIN field submits the form; the test then runs until the list page is back.
        done(R.id.signup_pin_layout);
        AppDriver.runUntil(() -> AppDriver.currentPage(activity) instanceof ListFragment);
        assertEquals("ann@example.com", text(R.id.user_name));
        // Sign-up uploads the list that was local before, so the account's other device already
        // sees its id.
        assertTrue(AppDriver.listsOnOtherDevice("ann").names().contains(TList.getAll().get(0).idx));
        // Default true, so only an explicit false passes; the unchecked newsletter box also means
        // no PUT /subscribe.
        assertFalse(AppDriver.otherDevice("GET", "/bauth", "ann", null).getBoolean("subscribed", true));
        assertEquals(0, asked("PUT /subscribe"));
    }

    @Test
    public void takenLoginShowsTheServersErrorThenSignUpWithNews() {
        AppDriver.registerAccount("ann");
        click(R.id.pl_header);
        click(R.id.signup_button);
        type(R.id.signup_email_layout, "ann@example.com");
        type(R.id.signup_login_layout, "ann");
        TextInputLayout pin = type(R.id.signup_pin_layout, "12");
        done(R.id.signup_pin_layout);
        // PIN 12 is not four digits, so the PIN field shows the validation error.
        assertEquals(activity.getString(R.string.error_pin_validate), pin.getError());
        assertEquals(1, asked("POST /user"));

        type(R.id.signup_pin_layout, "1234");
        // With the PIN corrected the server refuses the taken login; the app shows its error and
        // stays signed out.
        AppDriver.waitFor(() -> shown(R.string.error_registered));
        assertFalse(SharedData.isRegistered());

        type(R.id.signup_email_layout, "ann2@example.com");
        type(R.id.signup_login_layout, "ann2");
        ((CheckBox) activity.findViewById(R.id.signup_subscribe_checkbox)).setChecked(true);
        // The newsletter box was checked, so sign-up is followed by exactly one PUT /subscribe,
        // and the other device sees subscribed true.
        done(R.id.signup_pin_layout);
        AppDriver.runUntil(() -> AppDriver.currentPage(activity) instanceof ListFragment);
        AppDriver.waitFor(() -> asked("PUT /subscribe") == 1);
        assertTrue(AppDriver.otherDevice("GET", "/bauth", "ann2", null).getBoolean("subscribed", false));
    }

    @Test
    public void logInFromASecondDeviceGetsTheFirstDevicesLists() {
        AppDriver.registerAccount("bob");
        // bob's other device uploads list l1, Party, with one item, cake, before this device logs
        // in.
        AppDriver.otherDevice("PUT", "/sync/v2.0.2", "bob", "{'lists':{'l1':{'fields':{'name':" + AppDriver.otherDeviceField("'Party'", 1)
                + ",'emails':" + AppDriver.otherDeviceField("['bob@example.com']", 1) + "},'items':{'p1':{'fields':{'title':"
                + AppDriver.otherDeviceField("'cake'", 1) + "}}}}}}");
        click(R.id.pl_header);
        click(R.id.login_button);
        type(R.id.login_email_layout, "bob");
        // PIN 9999 does not match, so the server's credentials error shows and nothing is signed
        // in.
        type(R.id.login_pin_layout, "9999");
        AppDriver.waitFor(() -> shown(R.string.error_credentials));
        assertFalse(SharedData.isRegistered());

        type(R.id.login_pin_layout, "1234");
        AppDriver.runUntil(() -> AppDriver.currentPage(activity) instanceof ListFragment);
        // After the correct PIN the downloaded list name and item are both on screen.
        assertTrue(AppDriver.texts(activity.getWindow().getDecorView()).containsAll(List.of("Party", "cake")));
    }

    @Test
    public void forgotPinSendsTheRequestAndReturnsToLogIn() {
        AppDriver.registerAccount("bob");
        click(R.id.pl_header);
        click(R.id.login_button);
        // The login field holds an invalid address before the forgot-PIN page opens.
        type(R.id.login_email_layout, "bob@example");
        click(R.id.forgot_pin_button);
        done(R.id.forgot_pin_email_layout);
        assertEquals(activity.getString(R.string.error_email_validate), this.<TextInputLayout>view(R.id.forgot_pin_email_layout).getError());
        // The forgot-PIN field fails the e-mail check, and no reset request goes out.
        assertEquals(0, asked("POST /password_resets"));

        type(R.id.forgot_pin_email_layout, "bob@example.com");
        done(R.id.forgot_pin_email_layout);
        AppDriver.waitFor(() -> shown(R.string.forgot_pin_sent));
        // Once the request is sent the confirmation shows and the log-in layout is visible again.
        assertTrue(view(R.id.l_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutNetworkASnackbarOffersTheSystemSettings() {
        // The device reports no network for the rest of the test.
        AppDriver.online(false);
        click(R.id.pl_header);
        click(R.id.login_button);
        type(R.id.login_pin_layout, "1234");
        // With an empty login the field error shows and no CONFIG snackbar appears.
        assertEquals(activity.getString(R.string.error_login_empty), this.<TextInputLayout>view(R.id.login_email_layout).getError());
        assertNull(find("CONFIG"));

        type(R.id.login_email_layout, "bob");
        done(R.id.login_pin_layout);
        // With both fields filled, Done offline raises the snackbar; its CONFIG action opens the
        // system settings.
        find("CONFIG").performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    // ---- Drawer account panel

    @Test
    public void headerTogglesPanelsAndLogOutUploadsFirst() {
        logIn("bob");
        // A list made while signed in, used below to check that log-out uploads it.
        AppDriver.tapInDrawer(activity, R.id.plm_new_list);
        String newList = ListManager.instance.getCurrentListId();

        AppDriver.openDrawer(activity);
        click(R.id.pl_header);
        // The header toggles: two taps return to the list panel and a third shows the logged-in
        // panel.
        click(R.id.pl_header);
        assertEquals(View.VISIBLE, view(R.id.list_panel).getVisibility());
        click(R.id.pl_header);
        assertEquals(View.VISIBLE, view(R.id.logged_in_panel).getVisibility());
        assertEquals(View.GONE, view(R.id.list_panel).getVisibility());
        // Request count before log-out, so only log-out's own requests are examined.
        int before = backend.standIn.requests.size();
        AppDriver.tapInDrawer(activity, R.id.plm_logout);
        AppDriver.waitFor(() -> view(R.id.acc_sign_in).getVisibility() == View.VISIBLE);
        String asked = backend.standIn.requests.subList(before, backend.standIn.requests.size()).toString();
        // Log-out both syncs up and ends this device's session on the server.
        assertTrue(asked.contains("PUT /sync/v2.0.2") && asked.contains("DELETE /bauth/" + SharedData.getDeviceId()));
        assertTrue(AppDriver.listsOnOtherDevice("bob").names().contains(newList));
        assertFalse(SharedData.isRegistered());
        // Afterwards one local list remains, and it is not one of bob's.
        assertEquals(1, TList.getAll().size());
        assertFalse(AppDriver.listsOnOtherDevice("bob").names().contains(TList.getAll().get(0).idx));
    }

    @Test
    public void deleteAccountAsksFirst() {
        logIn("bob");
        AppDriver.openDrawer(activity);
        click(R.id.pl_header);
        click(R.id.plm_delete_account);
        // Cancel keeps the account; only the positive button deletes it.
        AppDriver.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(SharedData.isRegistered());

        click(R.id.plm_delete_account);
        AppDriver.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> !SharedData.isRegistered());
        // The server then answers bob's other device with status 401.
        assertEquals(401, AppDriver.otherDevice("GET", "/bauth", "bob", null).getInt("status", 0));
        assertEquals(View.VISIBLE, view(R.id.acc_sign_in).getVisibility());
    }

    @Test
    public void unauthorizedSyncSignsOutAndOffersTheAccountPage() {
        logIn("bob");
        // The account is deleted behind the app's back, so its next sync is refused and the app
        // signs out on its own.
        AppDriver.otherDevice("DELETE", "/v4.0/users", "bob", null);
        AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(SharedData.isRegistered());
        assertNotNull(AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.auth_signed_out_title)));
        // The dialog's positive button leads to the account page.
        AppDriver.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.currentPage(activity) instanceof AccountFragment);
    }

    // ---- Sharing page

    @Test
    public void contactsLoadOnGrantAndTheSearchFieldFilters() {
        logIn("bob");
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        AppDriver.idle();
        assertTrue(AppDriver.currentPage(activity) instanceof SharingFragment);
        // Opening the sharing page asks for the contacts permission with request code 100; no
        // contact is listed before the grant.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(find("dave@example.com"));

        grantContacts();
        assertNotNull(find("Carol"));
        type(R.id.title_input, "dav");
        // The search text dav leaves Dave's address and hides Carol's.
        assertNull(find("carol@example.com"));
        assertNotNull(find("dave@example.com"));

        type(R.id.title_input, "erin@exa");
        // A partial address shows the incorrect-email hint, and add stores no user for it.
        assertEquals(activity.getString(R.string.sharing_input_incorrect_email), text(R.id.sh_hint));
        click(R.id.sh_add);
        assertNull(TUser.get("erin@exa"));
    }

    @Test
    public void checkedEmailReachesTheSecondAccountAndUncheckingRemovesTheShare() {
        AppDriver.registerAccount("carol");
        AppDriver.registerAccount("dave");
        logIn("bob");
        openSharing();
        tapUser("dave@example.com");
        // Tapping dave twice checks and unchecks him, so only carol is shared.
        tapUser("dave@example.com");
        tapUser("carol@example.com");
        click(R.id.sh_done);
        assertFalse(AppDriver.currentPage(activity) instanceof SharingFragment);
        String list = TList.getAll().get(0).idx;
        // The list's addresses are the owner's and carol's.
        assertEquals(List.of("bob@example.com", "carol@example.com"),
                TEmail.get(TList.get(list)).stream().map(e -> e.value).sorted().collect(Collectors.toList()));
        AppDriver.runUntil(() -> AppDriver.listsOnOtherDevice("carol").names().contains(list));
        // Carol's account receives the list through sync; dave's gets nothing.
        assertTrue(AppDriver.listsOnOtherDevice("dave").isEmpty());

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        AppDriver.idle();
        // Reopened, the page shows carol's address as the second text of its list.
        assertEquals("carol@example.com", AppDriver.texts(view(R.id.sh_list)).get(1));
    }

    @Test
    public void shareLimitSendsAFreeUserToTheInAppPage() {
        logIn("bob");
        openSharing();
        tapUser("carol@example.com");
        tapUser("dave@example.com");
        // A second checked address sends the free account to the in-app page instead of sharing.
        assertTrue(AppDriver.currentPage(activity) instanceof InAppFragment);
    }

    @Test
    public void listUsedBeforeSignUpIsSharedFreelyAndKeepsItsNameAfterLoggingInAgain() {
        // The list gets an item before any account exists.
        ProductsTest.add(activity, "milk");
        TList list = TList.getAll().get(0);
        click(R.id.pl_header);
        click(R.id.signup_button);
        type(R.id.signup_email_layout, "ann@example.com");
        type(R.id.signup_login_layout, "ann");
        type(R.id.signup_pin_layout, "1234");
        done(R.id.signup_pin_layout);
        // Waits for the list page and for the same sync status signIn waits for.
        AppDriver.runUntil(() -> AppDriver.currentPage(activity) instanceof ListFragment && SharedData.getLastSyncStatusCode() == -100);
        openSharing();
        tapUser("carol@example.com");
        click(R.id.sh_done);
        // Sharing the pre-sign-up list adds carol beside the owner.
        assertEquals(List.of("ann@example.com", "carol@example.com"), TEmail.get(list).stream().map(e -> e.value).sorted().collect(Collectors.toList()));

        AppDriver.tapInDrawer(activity, R.id.plm_logout);
        AppDriver.waitFor(() -> view(R.id.acc_sign_in).getVisibility() == View.VISIBLE);
        signIn("ann");
        // After logging out and back in, the same list id returns from the server with its name
        // and milk.
        assertEquals(list.name, TList.get(list.idx).name);
        assertEquals(List.of("milk"), TProduct.get(TList.get(list.idx), false).stream().map(p -> p.unique).collect(Collectors.toList()));
    }

    @Test
    public void drawerHeaderFollowsAnEmailChangeReportedByTheServer() {
        logIn("bob");
        backend.standIn.changeEmail("bob", "robert@example.com");
        AppDriver.runUntil(() -> SharedData.getAccountEmail().equals("robert@example.com"));
        AppDriver.openDrawer(activity);
        assertEquals("robert@example.com", text(R.id.user_name));
        // Both the drawer header and the list's first address follow the change.
        assertEquals("robert@example.com", TEmail.get(TList.getAll().get(0)).get(0).value);
    }

    // ---- helpers

    /** The app signed in to the account login from the drawer header, its sync done with nothing left to send. */
    private void logIn(String login) {
        AppDriver.registerAccount(login);
        signIn(login);
    }

    /** The app signed in to the registered account login, as logIn leaves it. */
    private void signIn(String login) {
        click(R.id.pl_header);
        click(R.id.login_button);
        type(R.id.login_email_layout, login);
        type(R.id.login_pin_layout, "1234");
        // No Done is pressed; the run ends only when the list page is back and the sync status has
        // reached this value.
        AppDriver.runUntil(() -> AppDriver.currentPage(activity) instanceof ListFragment && SharedData.getLastSyncStatusCode() == -100);
    }

    private void openSharing() {
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        AppDriver.idle();
        // The permission request is answered in grantContacts after the page opens.
        grantContacts();
    }

    private void grantContacts() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric does not answer permission requests, so the result is delivered by hand with
        // code 100 and 0, PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        // Returns only after carol's address is on screen, so the contact rows have loaded.
        AppDriver.waitFor(() -> find("carol@example.com") != null);
    }

    /** Taps the row of the contact with this e-mail. */
    private void tapUser(String email) {
        ((View) find(email).getParent().getParent()).performClick();
        // The address's text view sits two levels inside the clickable row; idling lets the check
        // or page change settle.
        AppDriver.idle();
    }

    /** How often the stand-in was asked this (its method and path, or their start). */
    private long asked(String request) {
        // Prefix match, so a path counts together with anything that follows it.
        return backend.standIn.requests.stream().filter(r -> r.startsWith(request)).count();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // Unchecked cast: the caller chooses the type, and a wrong one fails where the result is
        // used.
        return (T) activity.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private View find(String text) {
        // Searches the activity's whole window for a view with this text; null means none is
        // shown.
        return AppDriver.find(activity.getWindow().getDecorView(), text);
    }

    private boolean shown(int text) {
        return find(activity.getString(text)) != null;
    }

    private void click(int id) {
        view(id).performClick();
        // Idles after each click so the UI has reacted before the next step.
        AppDriver.idle();
    }

    private TextInputLayout type(int id, String text) {
        // Takes a TextInputLayout, typing into its EditText, or a plain text view; returns null
        // for the latter.
        View field = view(id);
        ((TextView) (field instanceof TextInputLayout ? ((TextInputLayout) field).getEditText() : field)).setText(text);
        AppDriver.idle();
        return field instanceof TextInputLayout ? (TextInputLayout) field : null;
    }

    /** The keyboard's Done on the field. */
    private void done(int id) {
        // Calls the editor action directly, the same path the keyboard's Done takes.
        this.<TextInputLayout>view(id).getEditText().onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.idle();
    }
}
