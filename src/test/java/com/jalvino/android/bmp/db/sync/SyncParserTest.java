/*
 * Tests SyncParser directly on a freshly reset database, without a server. getJsonFromDB builds
 * the PUT body from local fields that changed, and saveGetToDB applies a GET reply that the
 * helpers field, list and reply put together as a JSON string. The cases cover a shared list that
 * arrives and is later unshared, per-device clocks deciding between a local and a server value, a
 * deleted product, a forced replacement of a list's items, and an incomplete reply that must
 * change nothing.
 */
package com.jalvino.android.bmp.db.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.jalvino.android.bmp.db.DB;
import com.jalvino.android.bmp.db.DBTest;
import com.jalvino.android.bmp.db.tables.TClock;
import com.jalvino.android.bmp.db.tables.TEmail;
import com.jalvino.android.bmp.db.tables.TField;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.SharedData;

@RunWith(RobolectricTestRunner.class)
public class SyncParserTest {

    /**
     * Set as the account email in setUp and sent back in each reply, so a list whose emails
     * include it belongs to this account.
     */
    private static final String ME = "me@example.com";

    @Before
    public void setUp() {
        DBTest.start();
        // Each test starts from an empty database, so the list and product lookups below find only
        // what that test made.
        DB.reset();
        SharedData.setAccountEmail(ME);
    }

    /**
     * A field as the server sends it: value, changed_at in seconds and clocks per device.
     */
    private static String field(String value, long changedAt, String clocks) {
        // The value is raw JSON, so a string must bring its own quotes: field("\"Trip\"", 100,
        // "\"dev2\":1") gives {"value":"Trip","changed_at":100,"clocks":{"dev2":1}}.
        return "{\"value\":" + value + ",\"changed_at\":" + changedAt + ",\"clocks\":{" + clocks + "}}";
    }

    private static String reply(String lists) {
        // The time is the current time in seconds, and unique_items is empty with force false, so
        // each test exercises only the lists part.
        return "{\"email\":\"" + ME + "\",\"time\":" + System.currentTimeMillis() / 1000
                + ",\"unique_items\":{\"force\":false,\"revision\":3,\"entities\":{}},\"lists\":{" + lists + "}}";
    }

    private static String list(String idx, boolean force, String fields, String items) {
        // The revision is always 7; force true makes the reply replace the list's items, as
        // deletedProductAndForcedReplace shows.
        return "\"" + idx + "\":{\"force\":" + force + ",\"revision\":7,\"fields\":{" + fields + "},\"items\":{" + items + "}}";
    }

    private static boolean save(String json) {
        // Returns what saveGetToDB returns: true when the reply was applied, false for the
        // incomplete reply at the end.
        return SyncParser.saveGetToDB(Json.parse(json).asObject());
    }

    @Test
    public void putBodyCarriesChangedFields() {
        TList list = TList.createList("Shop", TList.LIST_TYPE_DEFAULT, "", true);
        TProduct.addProducts("milk : 2", list, -1, null);

        JsonObject body = SyncParser.getJsonFromDB(false);

        assertEquals(SharedData.getDeviceId(), body.get("client_id").asString());
        JsonObject listJson = body.get("lists").asObject().get(list.idx).asObject();
        assertEquals("Shop", listJson.get("fields").asObject().get("name").asObject().get("value").asString());
        JsonObject items = listJson.get("items").asObject();
        JsonObject item = items.get(items.names().get(0)).asObject().get("fields").asObject();
        assertEquals("milk", item.get("title").asObject().get("value").asString());
        // One local change gives this device's clock for the amount field the value 1.
        assertEquals(1, item.get("amount").asObject().get("clocks").asObject().get(SharedData.getDeviceId()).asInt());

        TField.resetSentSyncStatus();
        // Once the sent fields are marked synced, nothing is left to put, and getJsonFromDB
        // returns null rather than an empty body.
        assertNull(SyncParser.getJsonFromDB(false));
    }

    @Test
    public void newSharedListArrivesAndIsDeletedWhenUnshared() {
        // The emails name this account and ann, which is why the list ends up with 2 owners.
        String fields = "\"name\":" + field("\"Trip\"", 100, "\"dev2\":1") + ",\"emails\":" + field("[\"" + ME + "\",\"ann@example.com\"]", 100, "\"dev2\":1");
        String items = "\"p1\":{\"fields\":{\"title\":" + field("\"water\"", 100, "\"dev2\":1") + "}}";
        assertTrue(save(reply(list("l1", false, fields, items))));

        TList trip = TList.get("l1");
        assertEquals("Trip", trip.name);
        assertEquals(2, TEmail.getListOwnersCount(trip));
        assertEquals("water", TProduct.get("p1").unique);
        assertTrue(TProduct.get("p1").marked);

        // A later change at clock 2 drops this account from emails, so the list is marked deleted,
        // not removed.
        assertTrue(save(reply(list("l1", false, "\"emails\":" + field("[\"ann@example.com\"]", 200, "\"dev2\":2"), ""))));
        assertTrue(TList.get("l1").deleted);
    }

    @Test
    public void clocksDecideWhichValueWins() {
        TList list = TList.createList("Mine", TList.LIST_TYPE_DEFAULT, "", true);
        String me = "\"" + SharedData.getDeviceId() + "\":";

        // older server clock: the local name stays and is sent again
        assertTrue(save(reply(list(list.idx, false, "\"name\":" + field("\"Old\"", 1, me + "0,\"dev2\":0"), ""))));
        assertEquals("Mine", TList.get(list.idx).name);
        assertEquals(TField.SYNC_STATUS_CHANGED, TField.get("name", list).syncStatus);

        // newer server clock: the server's name is taken
        assertTrue(save(reply(list(list.idx, false, "\"name\":" + field("\"Theirs\"", 5, me + "1,\"dev2\":1"), ""))));
        assertEquals("Theirs", TList.get(list.idx).name);
        assertEquals(TField.SYNC_STATUS_NORMAL, TField.get("name", list).syncStatus);
        // the zero clock stored for dev2 is raised, not joined by a second row
        assertEquals(List.of(1), TClock.get(TField.get("name", list)).stream().filter(c -> c.deviceId.equals("dev2")).map(c -> c.sequence).toList());

        // conflict: both sides changed; the later change wins
        TList.changeName(TList.get(list.idx), "Local");
        TField changed = TField.get("name", list);
        // Moving the local change 60000 back makes it older than the server's change from 30
        // seconds ago, so the server's value must win.
        changed.changedAt -= 60000;
        changed.save();
        long later = System.currentTimeMillis() / 1000 - 30;
        assertTrue(save(reply(list(list.idx, false, "\"name\":" + field("\"Remote\"", later, me + "1,\"dev2\":2"), ""))));
        assertEquals("Remote", TList.get(list.idx).name);
        // The field stays marked changed even though it now holds the server's value.
        assertEquals(TField.SYNC_STATUS_CHANGED, TField.get("name", list).syncStatus);
    }

    @Test
    public void deletedProductAndForcedReplace() {
        TList list = TList.createList("Mine", TList.LIST_TYPE_DEFAULT, "", true);
        TProduct.addProducts("salt, pepper", list, -1, null);
        TProduct salt = TProduct.get(list, false).get(0);

        String me = "\"" + SharedData.getDeviceId() + "\":1,";
        String deleted = "\"" + salt.idx + "\":{\"fields\":{\"deleted\":" + field("true", 5, me + "\"dev2\":1") + "}}";
        // The deleted flag comes with a clock of 1 for this device, so the salt product is marked
        // deleted locally.
        assertTrue(save(reply(list(list.idx, false, "\"name\":" + field("\"Mine\"", 5, me + "\"dev2\":0"), deleted))));
        assertTrue(TProduct.get(salt.idx).deleted);

        String all = "\"title\":" + field("\"rice\"", 5, "\"dev2\":1") + ",\"amount\":" + field("\"1\"", 5, "\"dev2\":1")
                + ",\"is_purchased\":" + field("false", 5, "\"dev2\":1") + ",\"deleted\":" + field("false", 5, "\"dev2\":1")
                + ",\"created_at\":" + field("5", 5, "\"dev2\":1");
        String fields = "\"name\":" + field("\"Mine\"", 5, "\"dev2\":1");
        // With force true and r1 as the only item, salt and pepper are dropped, and the list holds
        // just rice.
        assertTrue(save(reply(list(list.idx, true, fields, "\"r1\":{\"fields\":{" + all + "}}"))));
        assertEquals(1, TProduct.get(TList.get(list.idx), false).size());
        assertEquals("rice", TProduct.get("r1").unique);
        assertFalse(TProduct.get("r1").purchased);

        // an item that lacks its other fields fails the whole reply, which then changes nothing
        assertFalse(save(reply(list(list.idx, true, fields, "\"r2\":{\"fields\":{\"title\":" + field("\"oil\"", 5, "\"dev2\":1") + "}}"))));
        assertEquals("rice", TProduct.get(TList.get(list.idx), false).get(0).unique);
    }
}
