/*
 * Runs sync the way the app runs it, through the SyncManager that AppDriver.launch starts, against
 * a fresh backend for each test, with a second client that speaks the sync protocol as device B.
 * Three EventBus subscribers record what the app reports: GETs that end with nothing left to send,
 * data resets, and whether an unauthorized reply asks for logout. The helper sync() starts one
 * refresh and then waits on the first of these counters. Each test launches the app before it
 * registers for events, and tearDown destroys the sync manager after it unregisters.
 */
package com.jalvino.android.bmp.db.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eclipsesource.json.JsonObject;
import com.jalvino.android.bmp.AppDriver;
import com.jalvino.android.bmp.db.tables.TField;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.events.DataResetEvent;
import com.jalvino.android.bmp.events.SyncGetFinishedEvent;
import com.jalvino.android.bmp.events.UnauthorizedUserEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.locks.Lock;

import analytics.InputState;
import app.api.ApiRequests;
import app.api.ApiRequestsTest;
import app.core.AppManager;
import app.core.SharedData;

/**
 * Sync as the app runs it (its SyncManager, started by MainActivity) against the backend stand-in, with device B a
 * second client that speaks the sync protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    /**
     * Gives each test its own backend; the retry test reaches it through backend.standIn to hold
     * ann's sync lock.
     */
    @Rule
    public final AppDriver.BackendForEachTest backend = new AppDriver.BackendForEachTest();
    /**
     * Counts SyncGetFinishedEvents that arrive while no field is left unsynced; sync() waits for
     * this count to rise.
     */
    private int synced;
    private int resets;
    /**
     * Copied from SharedData when an UnauthorizedUserEvent arrives, so a test can wait on it.
     */
    private boolean logoutRequired;

    @Before
    public void setUp() {
        AppDriver.launch();
        // Registering after launch means the subscribers see only events posted from this point
        // on.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Stops the sync manager that launch started, so it does not go on syncing after this
        // test.
        AppManager.instance.syncManager.destroy();
    }

    @Subscribe
    public void onGetFinished(SyncGetFinishedEvent event) {
        // A GET that finishes with fields still unsynced adds 0, so sync() keeps waiting until a
        // later GET leaves nothing to send.
        synced += TField.hasNonSyncedData() ? 0 : 1;
    }

    @Subscribe
    public void onReset(DataResetEvent event) {
        resets++;
    }

    @Subscribe
    public void onUnauthorized(UnauthorizedUserEvent event) {
        logoutRequired = SharedData.isLogoutRequired();
    }

    /** The app's refresh (PUT when anything changed, else GET), run until a GET left nothing to send. */
    private void sync() {
        int before = synced;
        AppManager.instance.syncManager.sync(ISyncManager.Mode.FORCED, TField.hasNonSyncedData() ? ISyncManager.Method.PUT : ISyncManager.Method.GET);
        // The count taken before the call makes the wait end only on a GET from this refresh, not
        // on one counted earlier.
        AppDriver.runUntil(() -> synced > before);
    }

    /** The product's fields as device B (client id B) of the account ann gets them. */
    private static JsonObject fieldsAtDeviceB(String list, String product) {
        // The reply nests lists, then the list id, then items, then the product id, then fields,
        // which the next line walks down.
        JsonObject reply = AppDriver.otherDevice("POST", "/sync/v2.0.2", "ann", "{'client_id':'B'}");
        return reply.get("lists").asObject().get(list).asObject().get("items").asObject().get(product).asObject().get("fields").asObject();
    }

    @Test
    public void twoDevicesMergeFieldByField() {
        AppDriver.signUp("ann");
        TList list = TList.createList("Trip", TList.LIST_TYPE_DEFAULT, "", true);
        TProduct.addProducts("water, bread", list, -1, null);
        sync();

        // B gets the list and crosses water off
        TProduct water = TProduct.get(list, false).stream().filter(p -> p.unique.equals("water")).findFirst().get();
        JsonObject purchased = fieldsAtDeviceB(list.idx, water.idx).get("is_purchased").asObject();
        // The value becomes true and B's clock for this field is set to 1, which marks the change
        // as B's own.
        purchased.set("value", true).get("clocks").asObject().set("B", 1);
        AppDriver.otherDevice("PUT", "/sync/v2.0.2", "ann", "{'client_id':'B','lists':{'" + list.idx + "':{'items':{'" + water.idx
                + "':{'fields':{'is_purchased':" + purchased + "}}}}}}");

        // meanwhile A changes the amount of water: each side keeps the other's field
        TProduct.changeProduct(water.idx, "water : 2", TUnique.get(water.unique).group, new InputState());
        // Device A changed only the amount and B changed only is_purchased, so after sync each
        // side must hold both changes.
        sync();
        assertTrue(TProduct.get(water.idx).purchased);
        assertEquals("2", TProduct.get(water.idx).amount);
        // B reading the new amount shows that A's PUT reached the server without undoing B's
        // purchased flag.
        assertEquals("2", fieldsAtDeviceB(list.idx, water.idx).get("amount").asObject().get("value").asString());
    }

    @Test
    public void sharedListReachesAndLeavesTheOtherAccount() {
        AppDriver.registerAccount("ann");
        AppDriver.signUp("bob");
        String product = "'p1':{'fields':{'title':" + AppDriver.otherDeviceField("'water'", 1)
                + ",'amount':" + AppDriver.otherDeviceField("'1'", 1) + "}}";
        // The emails field names both ann and bob, so the list is shared and reaches bob's device
        // on his next sync.
        AppDriver.otherDevice("PUT", "/sync/v2.0.2", "ann", "{'lists':{'l1':{'fields':{'name':" + AppDriver.otherDeviceField("'Trip'", 1)
                + ",'emails':" + AppDriver.otherDeviceField("['ann@example.com','bob@example.com']", 1) + "},'items':{" + product + "}}}}");
        sync();
        assertEquals("Trip", TList.get("l1").name);
        assertEquals("water", TProduct.get("p1").unique);

        // The emails field is sent again with clock 2 and without bob, which takes the list away
        // from his account.
        AppDriver.otherDevice("PUT", "/sync/v2.0.2", "ann", "{'lists':{'l1':{'fields':{'emails':"
                + AppDriver.otherDeviceField("['ann@example.com']", 2) + "}}}}");
        sync();
        assertTrue(TList.get("l1").deleted);
    }

    @Test
    public void logoutPutsUnsyncedDataFirst() {
        AppDriver.signUp("ann");
        TList list = TList.createList("Trip", TList.LIST_TYPE_DEFAULT, "", true);
        // Logout carries the unsynced body from getJsonFromDB, so the new list must reach the
        // server through the logout call alone.
        assertEquals(200, ApiRequestsTest.call(c -> ApiRequests.logout(c, SyncParser.getJsonFromDB(false))).code);
        AppDriver.waitFor(() -> AppDriver.listsOnOtherDevice("ann").get(list.idx) != null);
    }

    @Test
    public void unauthorizedSyncRequiresLogout() {
        AppDriver.signUp("ann");
        // With the account deleted on the server, the next GET is refused, and the test waits
        // until the app says logout is required.
        ApiRequestsTest.call(ApiRequests::deleteAccount);
        AppManager.instance.syncManager.sync(ISyncManager.Mode.FORCED, ISyncManager.Method.GET);
        AppDriver.runUntil(() -> logoutRequired);
    }

    @Test
    public void lockedOrOfflineSyncIsRetried() {
        AppDriver.signUp("ann");
        Lock otherDevice = backend.standIn.syncLock("ann");
        // While the lock is held, the server answers ann's PUT with 423.
        otherDevice.lock();
        AppManager.instance.syncManager.sync(ISyncManager.Mode.FORCED, ISyncManager.Method.PUT);
        AppDriver.waitFor(() -> SharedData.getLastSyncStatusCode() == 423);
        otherDevice.unlock();
        // After the unlock, 7 seconds on the main looper are enough for the retried PUT to go out
        // and be taken.
        putAgainAfter(7);

        AppDriver.online(false);
        TList.createList("Trip", TList.LIST_TYPE_DEFAULT, "", true);
        // While offline, the PUT that the new list starts gets no HTTP reply, so the last status
        // code stays at -1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-1, SharedData.getLastSyncStatusCode());
        AppDriver.online(true);
        // Back online, the retry must come within 20 seconds of looper time.
        putAgainAfter(20);
    }

    /** The PUT that could not go is sent again once seconds have passed, and is taken. */
    private static void putAgainAfter(int seconds) {
        // idleFor moves the main looper's clock forward, which lets delayed retries run; waitFor
        // then expects a 201.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppDriver.waitFor(() -> SharedData.getLastSyncStatusCode() == 201);
    }

    @Test
    public void rejectedTwiceResetsLocalData() {
        AppDriver.signUp("ann");
        TList list = TList.createList("Trip", TList.LIST_TYPE_DEFAULT, "", true);
        TProduct.addProducts("water", list, -1, null);
        // Deleting the title field of the only product makes the sync end in a reset: one
        // DataResetEvent, and the list is gone locally.
        TField.get("title", TProduct.get(list, false).get(0)).delete();
        sync();
        assertEquals(1, resets);
        assertNull(TList.get(list.idx));
    }
}
