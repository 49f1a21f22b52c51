/*
 * Drives the shopping list screens through Robolectric. Helpers open the Product page, type and
 * submit text, go back, tap rows and popup menu entries, and read both the texts the list shows
 * and the rows TProduct holds for the current list. Each test launches a fresh MainActivity
 * through AppDriver and checks one area: parsing typed text, dictionary hints, the group picker,
 * crossing items off, the item menu and the empty state. After every action the helpers call
 * AppDriver.idle, so posted main-looper work finishes before the next step or assertion reads the
 * screen.
 */
package com.jalvino.android.bmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvino.android.bmp.core.Page;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.ListManager;

@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

    /**
     * Each entry is name=amount, so an empty amount leaves a trailing '=', as in "milk=". The
     * order is whatever TProduct.get returns for ListManager's current list, and the assertions
     * expect it in name order.
     */
    static List<String> products(boolean purchased) {
        List<String> result = new ArrayList<>();
        for (TProduct p : TProduct.get(ListManager.instance.getCurrentList(), purchased)) {
            result.add(p.unique + "=" + p.amount);
        }
        return result;
    }

    static EditText input(MainActivity activity) {
        return activity.findViewById(R.id.id_product_edit);
    }

    /** Opens the Product page with the add button and types text. */
    static void type(MainActivity activity, String text) {
        // The add button opens the Product page; idling lets that page come up before its input
        // field is looked up and filled.
        activity.findViewById(R.id.fab_add).performClick();
        AppDriver.idle();
        input(activity).setText(text);
        AppDriver.idle();
    }

    static void submit(MainActivity activity) {
        activity.findViewById(R.id.id_submit_btn).performClick();
        AppDriver.idle();
    }

    /** Adds products through the Product page and goes back to the list. */
    static void add(MainActivity activity, String text) {
        type(activity, text);
        submit(activity);
        // Back closes the Product page, and idling lets the list redraw before shown or row read
        // it.
        activity.onBackPressed();
        AppDriver.idle();
    }

    /**
     * An amount appears as its own text right after its name, so two items read as ["bread", "2",
     * "milk"].
     */
    static List<String> shown(MainActivity activity) {
        return AppDriver.texts(activity.findViewById(R.id.list_view));
    }

    /** The row of the list page that shows text. */
    static View row(MainActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.list_view);
        // find locates the view showing text, and findContainingItemView climbs from it to the
        // row's root; il_item inside that root is the part that takes clicks.
        return list.findContainingItemView(AppDriver.find(list, text)).findViewById(R.id.il_item);
    }

    /** A finger's tap, for views that act on touch. */
    static void touch(View view) {
        // Both events share one time stamp at point (1, 1), which makes a zero-length tap; unlike
        // performClick, dispatchTouchEvent also reaches touch listeners.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.idle();
    }

    /** Taps a colour cell of the group picker in view. */
    static void pickGroup(View viewer, int position) {
        // The picker's first child is the grid of cells, and position counts cells from 0; in the
        // tests cell 2 stores group 3 and cell 4 stores group 5.
        ViewGroup grid = (ViewGroup) ((ViewGroup) viewer).getChildAt(0);
        touch(grid.getChildAt(position));
    }

    /** Taps an item and waits until it has moved to the other side of the separator. */
    static void crossOff(MainActivity activity, String name) {
        // This matches only an entry with an empty amount, so it tells the purchase state only for
        // items added without one.
        boolean purchased = products(true).contains(name + "=");
        row(activity, name).performClick();
        // Moves the paused main looper clock on by a second, so work the tap posts with a delay
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(R.id.list_view);
        // The row's view type becomes 1 when the item was purchased before the tap and 2
        // otherwise; the row is looked up again on each poll because it changes as the item moves.
        AppDriver.waitFor(() -> list.findContainingViewHolder(AppDriver.find(list, name)).getItemViewType() == (purchased ? 1 : 2));
    }

    /** Taps the item named title of the popup menu shown last. */
    static void popupItem(String title) {
        // The popup comes from the Robolectric application shadow, and its content is the menu's
        // ListView. Every entry whose text equals title is clicked, with null as the view and the
        // position also passed as the id.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(title)) {
                menu.performItemClick(null, i, i);
            }
        }
        AppDriver.idle();
    }

    @Test
    public void addButtonAddsTypedProducts() {
        MainActivity activity = AppDriver.launch();
        // A comma splits items and a colon splits a name from its amount, so this text makes two
        // products.
        type(activity, "milk, bread : 2");
        submit(activity);
        // Submitting an add keeps the Product page open with the field cleared, ready for another
        // entry.
        assertTrue(AppDriver.page(activity, Page.FragmentType.Product).isVisible());
        assertEquals("", input(activity).getText().toString());
        assertEquals(List.of("bread=2", "milk="), products(false));
        activity.onBackPressed();
        AppDriver.idle();
        assertEquals(List.of("bread", "2", "milk"), shown(activity).subList(0, 3));
    }

    @Test
    public void bracketedAmountComesOffTheName() {
        MainActivity activity = AppDriver.launch();
        // A trailing number with a bracket, closed or not, moves into the amount and leaves the
        // bare name.
        add(activity, "eggs 10 (L), jam 2 (");
        assertEquals(List.of("eggs=10 (L)", "jam=2 ("), products(false));
        assertEquals(List.of("eggs", "10 (L)"), shown(activity).subList(0, 2));
    }

    @Test
    public void emptyInputAddsNothing() {
        MainActivity activity = AppDriver.launch();
        // With only blanks, submit adds nothing and closes the Product page back to the list.
        type(activity, "  ");
        submit(activity);
        assertTrue(products(false).isEmpty());
        assertNull(AppDriver.page(activity, Page.FragmentType.Product));
        assertTrue(activity.getListFragment().isVisible());
    }

    @Test
    public void hintsComeFromTheDictionaryByPrefix() {
        MainActivity activity = AppDriver.launch();
        type(activity, "ban");
        View hints = activity.findViewById(R.id.id_hint_recycler);
        // Hints match the start of a dictionary name regardless of case, so "ban" finds "Bananas".
        assertEquals(List.of("Bananas"), AppDriver.texts(hints));
        AppDriver.find(hints, "Bananas").performClick();
        // A tapped hint fills the field with the name and the colon separator, ready for an
        // amount.
        assertEquals("Bananas : ", input(activity).getText().toString());
    }

    @Test
    public void colonButtonInsertsColon() {
        MainActivity activity = AppDriver.launch();
        type(activity, "milk");
        activity.findViewById(R.id.id_colon_btn).performClick();
        // The colon button appends the same " : " separator that a hint inserts.
        assertEquals("milk : ", input(activity).getText().toString());
    }

    @Test
    public void groupPickerSetsTheGroupAndOffersInAppForMore() {
        MainActivity activity = AppDriver.launch();
        type(activity, "kiwi");
        View groups = activity.findViewById(R.id.id_group_viewer);
        // Cell 2 gives the typed name group 3 once the text is submitted.
        pickGroup(groups, 2);
        submit(activity);
        assertEquals(3, TUnique.get("kiwi").group);
        // a group cleared for one item leaves the next item's remembered group alone
        int beef = TUnique.get("Beef").group;
        input(activity).setText("melon");
        // A second tap on the same cell clears the choice, so melon is stored with group 0; Beef
        // is then typed without a pick and must keep its remembered group.
        pickGroup(groups, 2);
        pickGroup(groups, 2);
        submit(activity);
        input(activity).setText("Beef : 2");
        submit(activity);
        assertEquals(0, TUnique.get("melon").group);
        assertEquals(beef, TUnique.get("Beef").group);
        // Cell 7 opens the InApp page instead of choosing a group.
        pickGroup(groups, 7);
        assertTrue(AppDriver.page(activity, Page.FragmentType.InApp).isVisible());
    }

    @Test
    public void listShowsUnpurchasedThenSeparatorThenPurchased() {
        MainActivity activity = AppDriver.launch();
        add(activity, "milk, bread, eggs");
        crossOff(activity, "bread");
        // Crossed-off items sit below the separator, so the unpurchased ones come first in name
        // order and bread comes last.
        assertEquals(List.of("eggs", "milk", "bread"), shown(activity));
        assertEquals(List.of("bread="), products(true));
    }

    @Test
    public void tapRestoresACrossedOffItem() {
        MainActivity activity = AppDriver.launch();
        add(activity, "milk");
        crossOff(activity, "milk");
        assertEquals(List.of("milk="), products(true));
        // The second tap on the same row puts the item back among the unpurchased ones.
        crossOff(activity, "milk");
        assertEquals(List.of("milk="), products(false));
        assertEquals(List.of("milk"), shown(activity));
    }

    @Test
    public void itemMenuEditsAnItem() {
        MainActivity activity = AppDriver.launch();
        add(activity, "milk");
        // A long click opens the item's popup menu, and Edit loads the name followed by the colon
        // into the Product page.
        row(activity, "milk").performLongClick();
        popupItem(activity.getString(R.string.menu_edit));
        assertEquals("milk : ", input(activity).getText().toString());
        input(activity).setText("cream : 3");
        // Cell 4 sets group 5; submitting an edit closes the Product page, unlike submitting an
        // add.
        pickGroup(activity.findViewById(R.id.id_group_viewer), 4);
        submit(activity);
        assertNull(AppDriver.page(activity, Page.FragmentType.Product));
        assertEquals(List.of("cream=3"), products(false));
        assertEquals(5, TUnique.get("cream").group);
        assertEquals(List.of("cream", "3"), shown(activity).subList(0, 2));
    }

    @Test
    public void itemMenuDeletesAnItem() {
        MainActivity activity = AppDriver.launch();
        add(activity, "milk");
        row(activity, "milk").performLongClick();
        popupItem(activity.getString(R.string.menu_delete));
        assertTrue(products(false).isEmpty());
        // With the only item deleted, the list's single text is its empty-state message.
        assertEquals(List.of(activity.getString(R.string.empty_list_string)), shown(activity));
    }

    @Test
    public void emptyListShowsItsEmptyState() {
        MainActivity activity = AppDriver.launch();
        View empty = AppDriver.find(activity.findViewById(R.id.list_view), activity.getString(R.string.empty_list_string));
        // The empty-state view takes a click and opens the Product page.
        empty.performClick();
        AppDriver.idle();
        assertTrue(AppDriver.page(activity, Page.FragmentType.Product).isVisible());
    }
}
