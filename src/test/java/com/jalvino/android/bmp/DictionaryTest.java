/*
 * Robolectric tests for the dictionary drawer that opens at the end edge of the main screen. Each
 * test launches the app through AppDriver, may add products to the current list, then opens the
 * drawer with the dictionary button. From there it drives the RecyclerView rows, the sort tabs,
 * the index scroller beside the list and the long-press group dialog. The package-visible helpers
 * openDictionary, entries, entry and sort can be reused by other tests. Since entries reads only
 * rows that are laid out, its results depend on the scroll position.
 */
package com.jalvino.android.bmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jalvino.android.bmp.core.Page;
import com.jalvino.android.bmp.db.tables.TUnique;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.ResourceProvider;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    /**
     * Passing null skips adding products; otherwise the comma-separated names are added first. The
     * drawer animation is run so the drawer reports open at Gravity.END, and the assertion fails
     * the test if the button did not open it.
     */
    static MainActivity openDictionary(String products) {
        MainActivity activity = AppDriver.launch();
        if (products != null) {
            ProductsTest.add(activity, products);
        }
        activity.findViewById(R.id.fab_dictionary).performClick();
        AppDriver.runDrawerAnimation(activity);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END));
        return activity;
    }

    static RecyclerView dictionary(MainActivity activity) {
        return activity.findViewById(R.id.pr_list);
    }

    /** The entries shown, "+" before the checked ones. */
    static List<String> entries(MainActivity activity) {
        List<String> result = new ArrayList<>();
        RecyclerView list = dictionary(activity);
        // Loops over the child views attached to the RecyclerView, not over the adapter's data, so
        // off-screen entries are left out of the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The row's first text is taken as the entry name, so a checked Apples row gives
            // "+Apples".
            result.add((((CheckBox) row.findViewById(R.id.prli_checkbox)).isChecked() ? "+" : "")
                    + AppDriver.texts(row).get(0));
        }
        return result;
    }

    static View entry(MainActivity activity, String name) {
        RecyclerView list = dictionary(activity);
        // findContainingItemView walks up from the matching text view to the row attached to the
        // list, so the whole row is returned; the entry must be laid out for this to find it.
        return list.findContainingItemView(AppDriver.find(list, name));
    }

    static void sort(MainActivity activity, int tab) {
        TabLayout tabs = activity.findViewById(R.id.pr_tabs);
        // Clicking the tab's own view runs the same listener as a user tap, and idling lets the
        // re-sorted list settle. In these tests tab 0 gives alphabetical order, tab 1 group order
        // and tab 2 only the entries on the list.
        tabs.getTabAt(tab).view.performClick();
        AppDriver.idle();
    }

    @Test
    public void secondaryButtonOpensTheDictionaryWithTheListChecked() {
        MainActivity activity = openDictionary("Bread, Apples");
        // Entries on the current list are checked, and in alphabetical order Apples and Bread fall
        // among the first five rows.
        assertEquals(List.of("+Apples", "Bananas", "Batteries", "Beef", "+Bread"), entries(activity).subList(0, 5));
    }

    @Test
    public void sortTabsOrderTheDictionary() {
        // Tea is given twice, yet the tab 2 view lists it once, so a repeated name does not make a
        // second entry.
        MainActivity activity = openDictionary("Tea, Tea, Soap");
        sort(activity, 1);
        assertEquals(List.of("Beef", "Chicken", "Fish", "Eggs", "Butter"), entries(activity).subList(0, 5));
        sort(activity, 2);
        // Tab 2 shows only the two entries on the list, both checked, Tea before Soap.
        assertEquals(List.of("+Tea", "+Soap"), entries(activity));
        sort(activity, 0);
        assertEquals(List.of("Apples", "Bananas", "Batteries"), entries(activity).subList(0, 3));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void indexScrollerShowsTheGroupsAndJumpsBySection() {
        MainActivity activity = openDictionary(null);
        sort(activity, 1);
        View scroller = activity.findViewById(R.id.pr_index_scroller);
        // NATIVE graphics mode makes the scroller really render into the bitmap, so pixel colours
        // can be read back.
        Bitmap drawn = Bitmap.createBitmap(scroller.getWidth(), scroller.getHeight(), Bitmap.Config.ARGB_8888);
        scroller.draw(new Canvas(drawn));
        // pad is 10dp in pixels. The sample points are 2 pads from the right edge, one 3 pads from
        // the top for the first section and one 2.5 pads from the bottom for the last.
        float pad = 10 * scroller.getResources().getDisplayMetrics().density;
        int x = (int) (scroller.getWidth() - 2 * pad), bottom = (int) (scroller.getHeight() - 2.5f * pad);
        // The first section is the first group's (Beef), the last one the group without a colour (Napkins).
        assertEquals(ResourceProvider.instance.getThemeColorIndexed(1), drawn.getPixel(x, (int) (3 * pad)));
        assertEquals(ResourceProvider.instance.getThemeColorIndexed(0), drawn.getPixel(x, bottom));

        assertEquals("Beef", entries(activity).get(0));
        long t = SystemClock.uptimeMillis();
        // A down/up pair on the last section jumps the list to its end, so Batteries and Napkins
        // become the last visible rows and Beef scrolls off.
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bottom, 0));
        AppDriver.idle();
        List<String> shown = entries(activity);
        assertEquals(List.of("Batteries", "Napkins"), shown.subList(shown.size() - 2, shown.size()));
        assertFalse(shown.contains("Beef"));
    }

    @Test
    public void tapOnTheIndexTrackActsOnTheRowInTheByUseOrderAndScrollsByName() {
        MainActivity activity = openDictionary("Tea, Soap");
        sort(activity, 2);
        // After sorting with tab 2, Tea is the first row and Soap the second.
        View scroller = activity.findViewById(R.id.pr_index_scroller), tea = entry(activity, "Tea");
        ViewGroup frame = (ViewGroup) scroller.getParent();
        // x is 20dp left of the scroller's right edge, inside the index track, and y is the
        // vertical centre of Tea's row, so the tap lands on the track beside that row.
        float x = scroller.getWidth() - 20 * scroller.getResources().getDisplayMetrics().density, y = tea.getTop() + tea.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events go to the scroller's parent frame, so the frame decides whether the touch
        // reaches the track or the row under it.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
        // In this order a tap on the track acts on the row beside it: Tea is unchecked and leaves
        // the list, so only Soap remains and is now the first row.
        assertEquals(List.of("Soap="), ProductsTest.products(false));
        assertEquals(List.of("+Soap", "Tea"), entries(activity));

        sort(activity, 0);
        // After switching to alphabetical order, the mirrored point (height minus y) near the
        // bottom of the track scrolls by name instead, so Apples at the top is no longer shown.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, scroller.getHeight() - y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, scroller.getHeight() - y, 0));
        AppDriver.idle();
        assertFalse(entries(activity).contains("Apples"));
    }

    @Test
    public void checkingAnEntryAddsItToTheListAndUncheckingRemovesIt() {
        MainActivity activity = openDictionary("Bread");
        View row = entry(activity, "Apples");
        View box = row.findViewById(R.id.prli_checkbox);
        long t = SystemClock.uptimeMillis();
        // The checkbox centre is in the row's coordinates, because the events are dispatched to
        // the row itself.
        float x = box.getLeft() + box.getWidth() / 2f, y = box.getTop() + box.getHeight() / 2f;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
        // products(false) gives current items as name=amount; Apples was added with an empty
        // amount and sorts ahead of Bread.
        assertEquals(List.of("Apples=", "Bread="), ProductsTest.products(false));
        // Clicking the row itself also toggles it, so Bread leaves the list.
        entry(activity, "Bread").performClick();
        AppDriver.idle();
        assertEquals(List.of("Apples="), ProductsTest.products(false));
        assertEquals(List.of("+Apples", "Bananas", "Batteries", "Beef", "Bread"), entries(activity).subList(0, 5));
        // The main list screen follows the drawer's changes and now shows only Apples.
        assertEquals(List.of("Apples"), ProductsTest.shown(activity));
    }

    @Test
    public void groupDialogChangesAnEntrysGroup() {
        MainActivity activity = openDictionary("Bread");
        // A long press opens the group dialog for that entry.
        entry(activity, "Bread").performLongClick();
        AppDriver.idle();
        View dialogViewer = ShadowDialog.getLatestDialog().findViewById(R.id.group_viewer);
        // Picking index 2 closes the dialog and stores group 3 for Bread, one more than the picker
        // index.
        ProductsTest.pickGroup(dialogViewer, 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, TUnique.get("Bread").group);
        entry(activity, "Apples").performLongClick();
        AppDriver.idle();
        // Picking index 7 opens the InApp page rather than only closing the dialog.
        ProductsTest.pickGroup(ShadowDialog.getLatestDialog().findViewById(R.id.group_viewer), 7);
        assertTrue(AppDriver.page(activity, Page.FragmentType.InApp).isVisible());
    }
}
