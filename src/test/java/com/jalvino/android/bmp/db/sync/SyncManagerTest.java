package com.jalvino.android.bmp.db.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.eclipsesource.json.Json;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.locks.Lock;
import java.util.function.BooleanSupplier;

import analytics.InputState;
import app.api.ApiRequests;
import app.api.ApiRequestsTest;
import app.core.AppManager;
import app.core.SharedData;
import backend.Backend;

/**
 * Sync as the app runs it (its SyncManager, started by MainActivity) against the backend stand-in, with device B a
 * second client that speaks the sync protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    private Backend backend;
    private int synced;
    private int resets;
    private boolean logoutRequired;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.backend();
        AppDriver.launch();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        AppManager.instance.syncManager.destroy();
        ApiRequests.stopQueue();
        backend.stop();
    }

    @Subscribe
    public void onGetFinished(SyncGetFinishedEvent event) {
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

    /** Runs the app with time passing, a second a step, until done holds. */
    private static void runUntil(BooleanSupplier done) {
        AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return done.getAsBoolean();
        });
    }

    /** The app's refresh (PUT when anything changed, else GET), run until a GET left nothing to send. */
    private void sync() {
        int before = synced;
        AppManager.instance.syncManager.sync(ISyncManager.Mode.FORCED, TField.hasNonSyncedData() ? ISyncManager.Method.PUT : ISyncManager.Method.GET);
        runUntil(() -> synced > before);
    }

    /** Device B: a second client of the account (PIN 1234); ' stands for " in json. */
    private JsonObject deviceB(String method, String login, String json) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(backend.url() + "/sync/v2.0.2").openConnection();
            http.setRequestMethod(method);
            http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":1234").getBytes()));
            http.setDoOutput(true);
            http.getOutputStream().write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            return Json.parse(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).asObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String field(String value, int sequence) {
        return "{'value':" + value + ",'changed_at':" + System.currentTimeMillis() / 1000 + ",'clocks':{'B':" + sequence + "}}";
    }

    private static JsonObject fields(JsonObject reply, String list, String product) {
        return reply.get("lists").asObject().get(list).asObject().get("items").asObject().get(product).asObject().get("fields").asObject();
    }

    @Test
    public void twoDevicesMergeFieldByField() {
        ApiRequestsTest.signUp("ann");
        TList list = TList.createList("Trip", TList.LIST_TYPE_DEFAULT, "", true);
        TProduct.addProducts("water, bread", list, -1, null);
        sync();

        // B gets the list and crosses water off
        TProduct water = TProduct.get(list, false).stream().filter(p -> p.unique.equals("water")).findFirst().get();
        JsonObject purchased = fields(deviceB("POST", "ann", "{'client_id':'B'}"), list.idx, water.idx).get("is_purchased").asObject();
        purchased.set("value", true).get("clocks").asObject().set("B", 1);
        deviceB("PUT", "ann", "{'client_id':'B','lists':{'" + list.idx + "':{'items':{'" + water.idx + "':{'fields':{'is_purchased':" + purchased + "}}}}}}");

        // meanwhile A changes the amount of water: each side keeps the other's field
        TProduct.changeProduct(water.idx, "water : 2", TUnique.get(water.unique).group, new InputState());
        sync();
        assertTrue(TProduct.get(water.idx).purchased);
        assertEquals("2", TProduct.get(water.idx).amount);
        JsonObject atB = fields(deviceB("POST", "ann", "{'client_id':'B'}"), list.idx, water.idx);
        assertEquals("2", atB.get("amount").asObject().get("value").asString());
    }

    @Test
    public void sharedListReachesAndLeavesTheOtherAccount() {
        ApiRequestsTest.call(c -> ApiRequests.register(c, Json.parse("{\"login\":\"ann\",\"pin\":\"1234\",\"email\":\"ann@example.com\"}").asObject()));
        ApiRequestsTest.signUp("bob");
        String product = "'p1':{'fields':{'title':" + field("'water'", 1) + ",'amount':" + field("'1'", 1) + "}}";
        deviceB("PUT", "ann", "{'lists':{'l1':{'fields':{'name':" + field("'Trip'", 1) + ",'emails':"
                + field("['ann@example.com','bob@example.com']", 1) + "},'items':{" + product + "}}}}");
        sync();
        assertEquals("Trip", TList.get("l1").name);
        assertEquals("water", TProduct.get("p1").unique);

        deviceB("PUT", "ann", "{'lists':{'l1':{'fields':{'emails':" + field("['ann@example.com']", 2) + "}}}}");
        sync();
        assertTrue(TList.get("l1").deleted);
    }

    @Test
    public void logoutPutsUnsyncedDataFirst() {
        ApiRequestsTest.signUp("ann");
        TList list = TList.createList("Trip", TList.LIST_TYPE_DEFAULT, "", true);
        assertEquals(200, ApiRequestsTest.call(c -> ApiRequests.logout(c, SyncParser.getJsonFromDB(false))).code);
        AppDriver.waitFor(() -> deviceB("POST", "ann", "{}").get("lists").asObject().get(list.idx) != null);
    }

    @Test
    public void unauthorizedSyncRequiresLogout() {
        ApiRequestsTest.signUp("ann");
        ApiRequestsTest.call(ApiRequests::deleteAccount);
        AppManager.instance.syncManager.sync(ISyncManager.Mode.FORCED, ISyncManager.Method.GET);
        runUntil(() -> logoutRequired);
    }

    @Test
    public void lockedOrOfflineSyncIsRetried() {
        ApiRequestsTest.signUp("ann");
        Lock otherDevice = backend.syncLock("ann");
        otherDevice.lock();
        AppManager.instance.syncManager.sync(ISyncManager.Mode.FORCED, ISyncManager.Method.PUT);
        AppDriver.waitFor(() -> SharedData.getLastSyncStatusCode() == 423);
        otherDevice.unlock();
        putAgainAfter(7);

        online(false);
        TList.createList("Trip", TList.LIST_TYPE_DEFAULT, "", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(-1, SharedData.getLastSyncStatusCode());
        online(true);
        putAgainAfter(20);
    }

    /** The PUT that could not go is sent again once seconds have passed, and is taken. */
    private static void putAgainAfter(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppDriver.waitFor(() -> SharedData.getLastSyncStatusCode() == 201);
    }

    @Test
    public void rejectedTwiceResetsLocalData() {
        ApiRequestsTest.signUp("ann");
        TList list = TList.createList("Trip", TList.LIST_TYPE_DEFAULT, "", true);
        TProduct.addProducts("water", list, -1, null);
        TField.get("title", TProduct.get(list, false).get(0)).delete();
        sync();
        assertEquals(1, resets);
        assertNull(TList.get(list.idx));
    }

    private static void online(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }
}
