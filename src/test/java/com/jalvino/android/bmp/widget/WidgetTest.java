/*
 * Drives the home-screen widget through Robolectric's widget manager, with the test acting as the
 * launcher. WidgetProvider is reached by the system update broadcast and by clicks on the widget's
 * own views. The rows of the list come from WidgetService: the test builds it with the service
 * intent that the latest update set, loads its factory and lays the rows out in the widget's
 * ListView. The tests cover header text and colour, row order, paging between lists, opening the
 * app on the widget's list, crossing off an item while the app is closed, and a change in the app
 * refreshing every widget.
 */
package com.jalvino.android.bmp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.jalvino.android.bmp.AppDriver;
import com.jalvino.android.bmp.MainActivity;
import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.core.Page;
import com.jalvino.android.bmp.db.DBTest;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiRequests;
import app.core.AppManager;
import app.core.ResourceProvider;
import backend.Backend;

/**
 * The home-screen widget as the launcher hosts it: the system's and the widget's own broadcasts to WidgetProvider,
 * and the rows that WidgetService's factory gives for the service intent the widget names.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every helper reads views through this shadow, which returns the views from each widget's
     * latest update.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void setUp() {
        DBTest.start();
        // Like a launcher, each update makes the widget's views anew, the list with its remote adapter.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /** A list, made a second after the one before (the widget orders lists by creation time). */
    private static TList list(String name) {
        // The one-second idle gives each new list a later creation time than the one before, which
        // fixes the widget's order of lists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return TList.createList(name, TList.LIST_TYPE_DEFAULT, "", true);
    }

    /** Puts a widget on the home screen: the system binds it and broadcasts its first update. */
    private int addWidget() {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Idling runs the provider's update, so the header and list adapter are set before the id
        // is returned.
        AppDriver.idle();
        return id;
    }

    private View view(int id, int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    private String header(int id) {
        return ((TextView) view(id, R.id.header)).getText().toString();
    }

    private void click(int id, int viewId) {
        view(id, viewId).performClick();
        // Idling lets the broadcast that the click sends reach WidgetProvider and redraw the
        // widget.
        AppDriver.idle();
    }

    /** The service intent of the list's remote adapter, which the widget's latest update set. */
    private Intent serviceIntent(int id) {
        Object adapter = ((ListView) view(id, R.id.list_view)).getAdapter();
        // Any other adapter means the latest update did not set the list's remote adapter.
        assertTrue("the widget was updated", adapter instanceof RemoteViewsAdapter);
        return ((RemoteViewsAdapter) adapter).getRemoteViewsServiceIntent();
    }

    /**
     * The host's part for the list, as RemoteViewsService does it: the service that the widget's intent names gives
     * the factory, which loads its data; its rows, marked as collection items, fill the widget's list.
     */
    private ListView rows(int id) {
        Intent intent = serviceIntent(id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class, intent).create()
                .get().onGetViewFactory(intent);
        // onCreate comes before onDataSetChanged, which loads the rows; getCount and getViewAt
        // read that loaded data.
        factory.onCreate();
        factory.onDataSetChanged();
        ListView list = (ListView) view(id, R.id.list_view);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                // Rows are applied with the collection-child flag, as the javadoc above describes.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(app, parent);
            }
        });
        // Measuring and laying out at 600 by 2000 makes the ListView create its child rows;
        // without it, getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 2000);
        return list;
    }

    private List<List<String>> texts(ListView list) {
        List<List<String>> result = new ArrayList<>();
        // Only the rows that were laid out are read, which covers every row these short lists
        // have.
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(AppDriver.texts(list.getChildAt(i)));
        }
        return result;
    }

    @Test
    public void showsTheListsNameAndColour() {
        TList list = list("Groceries");
        list.colorIndex = 7; // not the colour a widget has before it knows its list
        // The colour is saved before the widget is added, so the first update already reads it.
        list.save();
        int id = addWidget();
        assertEquals("Groceries", header(id));
        assertEquals(ResourceProvider.getThemeColor(app, list.colorIndex),
                ((ColorDrawable) view(id, R.id.header_wrapper).getBackground()).getColor());
    }

    @Test
    public void rowsShowItemsToBuyThenCrossedOffOnesOrTheEmptyRow() {
        TList list = list("Groceries");
        // "milk 2" becomes milk with amount 2; the rows list milk and tea, then a crossed-off row,
        // then the purchased bread.
        TProduct.addProducts("tea, milk 2, bread", list, 0, null);
        TProduct.purchase(TProduct.get(list, false).stream().filter(p -> p.unique.equals("bread")).findFirst().get());
        // The second list has no products, so moving to it shows only the empty-list row.
        list("Empty");
        int id = addWidget();
        assertEquals(List.of(List.of("milk", "2"), List.of("tea"), List.of(app.getString(R.string.crossed_off)),
                List.of("bread")), texts(rows(id)));

        click(id, R.id.next_list);
        assertEquals(List.of(List.of(app.getString(R.string.empty_list))), texts(rows(id)));
    }

    @Test
    public void aWidgetAddedBeforeAnyListShowsNoList() {
        int id = addWidget();
        // With no list at all, the header is an empty string.
        assertEquals("", header(id));
    }

    @Test
    public void previousAndNextMoveBetweenLists() {
        list("Home");
        list("Trip");
        int id = addWidget();
        // On the first list the previous button is hidden; on the last list, the next button.
        assertEquals(View.INVISIBLE, view(id, R.id.prev_list).getVisibility());

        click(id, R.id.next_list);
        assertEquals("Trip", header(id));
        assertEquals(View.INVISIBLE, view(id, R.id.next_list).getVisibility());

        click(id, R.id.prev_list);
        assertEquals("Home", header(id));
        assertEquals(View.VISIBLE, view(id, R.id.next_list).getVisibility());
    }

    @Test
    public void openAppShowsTheWidgetsList() {
        list("Home");
        list("Trip");
        int id = addWidget();
        click(id, R.id.next_list);
        // Tapping the header starts MainActivity, and the app then opens on the list the widget
        // showed, Trip, not the first list.
        click(id, R.id.header);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        AppDriver.idle();
        assertEquals("Trip", AppDriver.texts(activity.getWindow().getDecorView()).get(0));
    }

    @Test
    public void tappingAnItemWhileTheAppIsClosedCrossesItOffAndPutsIt() throws Exception {
        Backend backend = AppDriver.backend();
        ApiRequests.init(app);
        AppDriver.signUp("ann");
        // The sign-up above ran with the app object set; clearing it here means the crossing off
        // below goes through the widget alone.
        AppManager.instance = null; // the app's screen has not been started in this process
        TList list = list("Groceries");
        TProduct.addProducts("milk, tea", list, 0, null);
        int id = addWidget();

        ListView rows = rows(id);
        // Tapping the first row crosses milk off; the list redrawn below moves milk under the
        // crossed-off row.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppDriver.idle();
        assertEquals("milk", TProduct.get(list, true).get(0).unique);
        assertEquals(List.of(List.of("tea"), List.of(app.getString(R.string.crossed_off)), List.of("milk")),
                texts(rows(id)));

        // Three seconds of looper time let the widget's change go out as a PUT; the backend this
        // test made is then stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppDriver.waitFor(() -> backend.requests.contains("PUT /sync/v2.0.2"));
        backend.stop();
    }

    @Test
    public void aChangeInTheAppRefreshesEveryWidget() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        AppDriver.idle();
        // The first list that exists after the app's first start.
        TList home = TList.getAll().get(0);
        list("Trip");
        int one = addWidget();
        int two = addWidget();
        click(two, R.id.next_list);
        // The two widgets show different lists, so their service intents differ and each gets its
        // own factory.
        assertFalse(serviceIntent(one).filterEquals(serviceIntent(two)));

        Bundle args = new Bundle();
        args.putString("KEY_LIST", home.idx);
        controller.get().openFragment(Page.FragmentType.ListName, args);
        AppDriver.idle();
        EditText name = controller.get().getSearchField();
        name.setText("Home");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The rename is done through the app's ListName page; pausing the app then refreshes both
        // widgets, so one shows the new name while two still shows Trip.
        controller.pause();
        AppDriver.idle();
        assertEquals("Home", header(one));
        assertEquals("Trip", header(two));
        controller.resume(); // a paused app left behind would go on refreshing these widgets in later tests
    }
}
