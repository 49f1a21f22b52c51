package com.jalvino.android.bmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvino.android.bmp.core.Page;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.ListManager;
import app.core.SharedData;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    static Toolbar toolbar(MainActivity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    static RecyclerView lists(MainActivity activity) {
        return activity.findViewById(R.id.pl_lists);
    }

    static Menu menu(MainActivity activity) {
        // Idles first so the menu's enabled states reflect the latest changes before items are
        // read or invoked.
        AppDriver.idle();
        return toolbar(activity).getMenu();
    }

    static void select(MainActivity activity, int id) {
        menu(activity).performIdentifierAction(id, 0);
        AppDriver.idle();
    }

    /** Confirms the dialog shown. */
    static void confirm() {
        // Fails if no dialog is showing, so a missing confirmation step is caught before the
        // positive button is pressed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppDriver.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    static void rename(MainActivity activity, String name) {
        EditText input = activity.findViewById(R.id.title_input);
        input.setText(name);
        // Sending IME_ACTION_DONE the way the keyboard does is what commits the typed name.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.idle();
    }

    @Test
    public void drawerShowsTheListsAndTheCurrentOne() {
        MainActivity activity = AppDriver.launch();
        ProductsTest.add(activity, "milk, bread");
        AppDriver.tapInDrawer(activity, R.id.plm_new_list);
        AppDriver.openDrawer(activity);
        // The new empty list comes first in the drawer, then the older one, whose products are
        // summarised alphabetically as "bread, milk".
        assertEquals(List.of("My list", activity.getString(R.string.list_is_empty), "My list", "bread, milk"),
                AppDriver.texts(lists(activity)));
        // Only the current list's row shows the indicator; the others are INVISIBLE and so keep
        // their space.
        assertEquals(View.VISIBLE, lists(activity).getChildAt(0).findViewById(R.id.pllm_current_list_indicator).getVisibility());
        assertEquals(View.INVISIBLE, lists(activity).getChildAt(1).findViewById(R.id.pllm_current_list_indicator).getVisibility());
    }

    @Test
    public void tappingAListOpensIt() {
        MainActivity activity = AppDriver.launch();
        String first = ListManager.instance.getCurrentListId();
        ProductsTest.add(activity, "milk");
        AppDriver.tapInDrawer(activity, R.id.plm_new_list);
        // The new list becomes current and shows the empty-list placeholder.
        assertTrue(ProductsTest.shown(activity).contains(activity.getString(R.string.empty_list_string)));
        AppDriver.openDrawer(activity);
        // Row 1 is the older list, because the newest list is listed first.
        AppDriver.tapInDrawer(activity, lists(activity).getChildAt(1));
        assertEquals(first, ListManager.instance.getCurrentListId());
        assertEquals("milk", ProductsTest.shown(activity).get(0));
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void addListUpToTheFreeLimitThenInApp() {
        MainActivity activity = AppDriver.launch();
        // Starting from one list, each tap adds one until there are 8. At i = 8, min(9, 8) = 8, so
        // no list is added and the InApp page opens instead. Each new list becomes current and
        // sits at index 0.
        for (int i = 1; i <= 8; i++) {
            AppDriver.tapInDrawer(activity, R.id.plm_new_list);
            assertEquals(Math.min(i + 1, 8), TList.getAll().size());
            assertEquals(TList.getAll().get(0).idx, ListManager.instance.getCurrentListId());
        }
        assertTrue(AppDriver.page(activity, Page.FragmentType.InApp).isVisible());
    }

    @Test
    public void clearCrossedOffAsksThenRemovesPurchased() {
        MainActivity activity = AppDriver.launch();
        ProductsTest.add(activity, "milk, bread");
        // Clear stays disabled until something has been crossed off.
        assertFalse(menu(activity).findItem(R.id.menu_clear).isEnabled());
        ProductsTest.crossOff(activity, "milk");
        select(activity, R.id.menu_clear);
        // Before confirming, the crossed-off milk is still in the purchased set that
        // products(true) returns.
        assertEquals(List.of("milk="), ProductsTest.products(true));
        confirm();
        assertEquals(List.of("bread="), ProductsTest.products(false));
        assertTrue(ProductsTest.products(true).isEmpty());
        assertEquals(List.of("bread"), ProductsTest.shown(activity));
    }

    @Test
    public void deleteListAsksThenOpensAnother() {
        MainActivity activity = AppDriver.launch();
        String first = ListManager.instance.getCurrentListId();
        // Duplicating the empty list makes a second list that becomes current, so milk is added
        // only to the copy.
        select(activity, R.id.menu_duplicate);
        ProductsTest.add(activity, "milk");
        select(activity, R.id.menu_delete);
        assertEquals(2, TList.getAll().size());
        confirm();
        assertEquals(1, TList.getAll().size());
        // Deleting the copy makes the first, still empty, list current again.
        assertEquals(first, ListManager.instance.getCurrentListId());
        assertEquals(List.of(activity.getString(R.string.empty_list_string)), ProductsTest.shown(activity));
    }

    @Test
    public void copyListMakesACopyWhileAnotherMayBeMade() {
        MainActivity activity = AppDriver.launch();
        ProductsTest.add(activity, "milk : 2");
        select(activity, R.id.menu_duplicate);
        assertEquals(2, TList.getAll().size());
        assertEquals(TList.getAll().get(0).idx, ListManager.instance.getCurrentListId());
        // The copy keeps amounts: "milk : 2" is stored as name milk with amount 2.
        assertEquals(List.of("milk=2"), ProductsTest.products(false));
        assertEquals(List.of("milk", "2"), ProductsTest.shown(activity));
        // Six more copies bring the total to 8, after which the duplicate item is disabled.
        for (int i = 2; i < 8; i++) {
            select(activity, R.id.menu_duplicate);
        }
        assertFalse(menu(activity).findItem(R.id.menu_duplicate).isEnabled());
    }

    @Test
    public void sendListFiresASendIntent() {
        MainActivity activity = AppDriver.launch();
        assertFalse(menu(activity).findItem(R.id.menu_send).isEnabled());
        ProductsTest.add(activity, "milk : 2, bread");
        assertTrue(menu(activity).findItem(R.id.menu_send).isEnabled());
        select(activity, R.id.menu_send);
        Intent send = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(send.getAction())) send = shadowOf(activity).getNextStartedActivity();
        Intent inner = send.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        // The text is the list name, then the items in alphabetical order, one per line, with a
        // comma after each item but the last and the amount after ": ".
        assertEquals("My list\nbread,\nmilk: 2", inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void renameSavesTheNameAndAnEmptyNameGivesTheDefault() {
        MainActivity activity = AppDriver.launch();
        select(activity, R.id.menu_edit);
        assertTrue(AppDriver.page(activity, Page.FragmentType.ListName).isVisible());
        // The name field starts empty while the list has the default name.
        assertEquals("", ((EditText) activity.findViewById(R.id.title_input)).getText().toString());
        // A blank name closes the page and keeps the default "My list".
        rename(activity, " ");
        assertNull(AppDriver.page(activity, Page.FragmentType.ListName));
        assertEquals("My list", ListManager.instance.getCurrentList().name);
        select(activity, R.id.menu_edit);
        rename(activity, "Party");
        assertEquals("Party", ListManager.instance.getCurrentList().name);
        assertEquals("Party", title(activity));
        // The renamed list is shown as the first row of the drawer.
        assertEquals("Party", AppDriver.texts(lists(activity)).get(0));
    }

    @Test
    public void sharingOpensAccountUnlessRegistered() {
        MainActivity activity = AppDriver.launch();
        select(activity, R.id.menu_share);
        assertTrue(AppDriver.page(activity, Page.FragmentType.Account).isVisible());
        // Back closes the Account page before the second try as a registered user.
        activity.onBackPressed();
        SharedData.setRegistered(true);
        select(activity, R.id.menu_share);
        assertTrue(AppDriver.page(activity, Page.FragmentType.Sharing).isVisible());
    }

    @Test
    public void longTapOnTitleOpensRename() {
        MainActivity activity = AppDriver.launch();
        // Child 3 of the toolbar is the title view in this layout; a long click on it opens the
        // ListName page.
        toolbar(activity).getChildAt(3).performLongClick();
        AppDriver.idle();
        assertTrue(AppDriver.page(activity, Page.FragmentType.ListName).isVisible());
    }

    /**
     * The app as Android starts it for a link bmap://open?key=json (' stands for " in json): the activity that the
     * package manager resolves for the link.
     */
    static MainActivity launchFromLink(String key, String json) {
        // Each ' becomes " before the JSON is URL-encoded as the value of the key parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bmap://open?" + key + "=" + Uri.encode(json.replace('\'', '"'))));
        // Resolving through the package manager uses the manifest's intent filters, and the
        // assertion checks that the link reaches MainActivity.
        ActivityInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(MainActivity.class.getName(), resolved.name);
        MainActivity activity = AppDriver.launch(link.setClassName(resolved.packageName, resolved.name));
        AppDriver.idle();
        return activity;
    }

    @Test
    public void linkImportsItsListsAndOpensTheActiveOne() {
        MainActivity activity = launchFromLink("lists", "[{'name':'Party','items':[{'name':'Cake'},{'name':'Juice','amount':'1 l'}]},"
                + "{'name':'Soup','active':true,'items':[{'name':'Leek','amount':'2'},{'name':'Carrot'}]}]");
        // The default list plus the two imported lists make 3.
        assertEquals(3, TList.getAll().size());
        assertEquals("Soup", ListManager.instance.getCurrentList().name);
        assertEquals("Soup", title(activity));
        // The list marked active, Soup, becomes current, and items without an amount get an empty
        // one.
        assertEquals(List.of("Carrot=", "Leek=2"), ProductsTest.products(false));
        assertEquals(List.of("Carrot", "Leek", "2"), ProductsTest.shown(activity));
        List<String> party = new ArrayList<>();
        for (TProduct product : TProduct.get(TList.getAll().get(1), false)) {
            party.add(product.unique + "=" + product.amount);
        }
        // The Party items come back from TProduct.get with Juice before Cake.
        assertEquals(List.of("Juice=1 l", "Cake="), party);
        // A later launch without the link imports nothing more.
        AppDriver.launch();
        assertEquals(3, TList.getAll().size());
    }

    @Test
    public void aLinkOpenedWhileTheAppRunsInTheBackgroundImportsItsList() {
        AppDriver.launch();
        // Pausing and stopping first means the link arrives through newIntent, as for an app in
        // the background; restarting and resuming then handles it.
        AppDriver.controller.pause().stop();
        AppDriver.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bmap://open?lists=" + Uri.encode("[{\"name\":\"Party\"}]"))));
        AppDriver.controller.restart().resume();
        AppDriver.idle();
        assertEquals(2, TList.getAll().size());
    }

    @Test
    public void linkWithoutListsImportsNothing() {
        launchFromLink("name", "'Soup'");
        // Only the lists parameter imports anything, so just the default list remains.
        assertEquals(1, TList.getAll().size());
    }

    @Test
    public void tapOnTitleOpensARecipesSource() {
        MainActivity activity = launchFromLink("lists", "[{'name':'Soup','type':'recipe','sourceUrl':'https://cook.example/soup'}]");
        // A recipe list with a sourceUrl shows the URL row, which displays only the host.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_url_row).getVisibility());
        assertEquals("cook.example", ((TextView) activity.findViewById(R.id.title_host)).getText().toString());
        // Clears queued intents so the next one read is the one started by the title tap.
        shadowOf(activity).clearNextStartedActivities();
        toolbar(activity).getChildAt(3).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://cook.example/soup", view.getDataString());
    }
}
