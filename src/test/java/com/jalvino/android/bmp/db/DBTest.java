/*
 * Tests the table classes against a real SQLite database that ActiveAndroid builds under
 * Robolectric. setUp initialises shared data and the resource provider and then calls DB.reset, so
 * each test starts from no lists and a seeded dictionary. Tests create lists, products, dictionary
 * entries, users and banners through the tables' static methods and read them back, with names
 * turning results into name=amount or idx strings for comparison. The last test builds the old
 * schema with DBHelper, fills its tables and runs DB.update to check the migration.
 */
package com.jalvino.android.bmp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.sebbia.ActiveAndroid;
import com.activeandroid.sebbia.app.Application;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.jalvino.android.bmp.database.DBHelper;
import com.jalvino.android.bmp.db.tables.TBanner;
import com.jalvino.android.bmp.db.tables.TBannerCampaign;
import com.jalvino.android.bmp.db.tables.TEmail;
import com.jalvino.android.bmp.db.tables.TField;
import com.jalvino.android.bmp.db.tables.TList;
import com.jalvino.android.bmp.db.tables.TProduct;
import com.jalvino.android.bmp.db.tables.TUnique;
import com.jalvino.android.bmp.db.tables.TUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.ResourceProvider;
import app.core.SharedData;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

    /**
     * What App and AppManager do before the tables are used: preferences, resources, the dictionary.
     */
    public static void start() {
        // Both must be set before DB.reset in setUp and before any table method; start is public
        // so other tests can call it too.
        SharedData.init(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        ResourceProvider.init(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
    }

    @Before
    public void setUp() {
        start();
        // Reset leaves no lists and a reseeded dictionary, as the last test also checks.
        DB.reset();
    }

    private static List<String> names(List<? extends Entity> entities) {
        List<String> result = new ArrayList<>();
        for (Entity entity : entities) {
            // Products read as dictionary name and amount; other entities by idx, which for
            // TUnique is the name itself.
            result.add(entity instanceof TProduct ? ((TProduct) entity).unique + "=" + ((TProduct) entity).amount : entity.idx);
        }
        return result;
    }

    @Test
    public void freshDatabaseHasTheTables() {
        // sqlite_master lists every table, so a count of 9 for the nine names means all of them
        // exist.
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("select name from sqlite_master where name in ('lists_20151223',"
                + "'products_20151223','uniques_20151223','fields_20151223','clocks_20151223','emails_20151223',"
                + "'users_20151223','banners_20151223','banner_campaigns_20161114')", null);
        assertEquals(9, cursor.getCount());
        cursor.close();
    }

    @Test
    public void defaultListAndSeededDictionary() {
        TList list = TList.createDefaultList(true);
        assertEquals(ResourceProvider.instance.getDefaultListName(), TList.get(list.idx).name);
        // A new default list has 5 fields, and the first dictionary entry in A to Z order is
        // permanent.
        assertEquals(5, TField.get(list).size());
        assertTrue(TUnique.getAll(TUnique.SORT_BY_ABC).size() > 10);
        assertTrue(TUnique.get(TUnique.getAll(TUnique.SORT_BY_ABC).get(0).idx).permanent);
    }

    @Test
    public void listIsCreatedRenamedDuplicatedAndDeleted() {
        TList list = TList.createList("Party", TList.LIST_TYPE_DEFAULT, "", true);
        TProduct.addProducts("cake, juice", list, -1, null);
        TList.changeName(list, "Birthday");
        assertEquals("Birthday", TList.get(list.idx).name);

        TList copy = TList.duplicate(TList.get(list.idx));
        // The copy holds the same products; the count of 2 includes the original, since reset left
        // no lists.
        assertEquals(Arrays.asList("cake=", "juice="), names(TProduct.get(copy, false)));
        assertEquals(2, TList.getAll().size());

        TList.delete(list, false);
        assertNull(TList.get(list.idx));
        assertEquals(1, TList.getAll().size());
    }

    @Test
    public void productsAreAddedFromText() {
        TList list = TList.createList("Shop", TList.LIST_TYPE_DEFAULT, "", true);
        // apples is added with group 3 and then deleted, so the dictionary keeps a deleted entry
        // for it.
        TUnique.delete(TUnique.addUnique("apples", 3, false, false));

        // "1,5" after milk is read as one amount, a comma between digits, and stored as "1.5"; the
        // other commas split items, giving 4 products.
        int count = TProduct.addProducts("milk 1,5, bread : 2, eggs 10pcs, apples", list, -1, null);

        assertEquals(4, count);
        assertEquals(Arrays.asList("apples=", "bread=2", "eggs=10pcs", "milk=1.5"), names(TProduct.get(list, false)));
        assertNotNull(TUnique.get("bread"));
        // Adding apples again revives the deleted entry, keeping its group 3.
        assertFalse(TUnique.get("apples").deleted);
        assertEquals(3, TUnique.get("apples").group);
    }

    @Test
    public void productIsEditedCrossedOffRestoredDeletedAndCleared() {
        TList list = TList.createList("Shop", TList.LIST_TYPE_DEFAULT, "", true);
        TProduct.addProducts("tea, sugar", list, -1, null);
        TProduct tea = TProduct.get(list, false).get(0);

        // changeProduct sets name, amount and group in one call, and the new name gets a
        // dictionary entry with group 5.
        TProduct.changeProduct(tea.idx, "green tea : 3", 5, new analytics.InputState());
        assertEquals("green tea", TProduct.get(tea.idx).unique);
        assertEquals("3", TProduct.get(tea.idx).amount);
        assertEquals(5, TUnique.get("green tea").group);

        // purchase toggles the state: true when it crosses the product off, false when it puts it
        // back.
        assertTrue(TProduct.purchase(TProduct.get(tea.idx)));
        assertEquals(Arrays.asList("green tea=3"), names(TProduct.get(list, true)));
        assertFalse(TProduct.purchase(TProduct.get(tea.idx)));
        assertEquals(0, TProduct.get(list, true).size());

        // After the rename the unpurchased products are green tea then sugar, so index 1 deletes
        // sugar.
        TProduct.delete(TProduct.get(list, false).get(1), null, true, true);
        assertEquals(Arrays.asList("green tea=3"), names(TProduct.get(list, false)));

        TProduct.purchase(TProduct.get(tea.idx));
        // Clearing the purchased products removes green tea, leaving the list with nothing at all.
        TProduct.clearPurchasedProducts(list, null);
        assertEquals(0, TProduct.get(list, true).size() + TProduct.get(list, false).size());
    }

    @Test
    public void dictionarySortsHintsAndGroups() {
        TUnique.createUnique("zucchini", 2, 5);
        TUnique.createUnique("avocado", 9, 1);
        TUnique.createUnique("avocado oil", 1, 0);

        List<String> abc = names(TUnique.getAll(TUnique.SORT_BY_ABC));
        assertTrue(abc.indexOf("avocado") < abc.indexOf("zucchini"));
        // By group the order follows the second arguments 1, 2 and 9.
        List<String> byGroup = names(TUnique.getAll(TUnique.SORT_BY_GROUP));
        assertTrue(byGroup.indexOf("avocado oil") < byGroup.indexOf("zucchini"));
        assertTrue(byGroup.indexOf("zucchini") < byGroup.indexOf("avocado"));
        // SORT_BY_POP returns just these two, ordered by their third arguments 5 and 1, and leaves
        // out avocado oil whose third argument is 0.
        assertEquals(Arrays.asList("zucchini", "avocado"), names(TUnique.getAll(TUnique.SORT_BY_POP)));

        // Hints match a prefix of the name, and also the start of a later word, as "oil" finds
        // avocado oil.
        assertEquals(Arrays.asList("avocado", "avocado oil"), names(TUnique.getForHinter("avo")));
        assertEquals("avocado oil", TUnique.getForHinter("oil").get(0).idx);

        assertTrue(TUnique.changeGroup(TUnique.get("zucchini"), 4, true));
        assertEquals(4, TUnique.get("zucchini").group);
        // changeGroup also marks the entry's group_id field with SYNC_STATUS_CHANGED.
        assertEquals(TField.SYNC_STATUS_CHANGED, TField.get("group_id", TUnique.get("zucchini")).syncStatus);
    }

    @Test
    public void sharingUsersAndOwners() {
        TList list = TList.createList("Shared", TList.LIST_TYPE_DEFAULT, "", true);
        TUser.addUser("ann@example.com", false);
        TUser.addUser("bob@example.com", "Bob", null);
        TUser.saveEmailChanges(list, Arrays.asList("ann@example.com"));

        // A user added without a name takes the part of the address before the @ as its name.
        assertEquals("ann", TUser.get("ann@example.com").name);
        assertEquals(1, TUser.getResents("an").size());
        TUser zed = TUser.addUser("zed@example.com", true);
        zed.last_use = 1; // shared with long before ann
        zed.save();
        // zed's last_use of 1 puts it after ann in the recent users.
        assertEquals("ann@example.com", TUser.getResents("").get(0).email);
        assertEquals(1, TUser.getInList("", list).size());
        // The list has one email record and one owner.
        assertEquals(1, TEmail.getListOwnersCount(list));

        // actualize replaces the old address with the new one on the list's email record.
        TEmail.actualize("ann@example.com", "anna@example.com");
        assertNotNull(TEmail.get("anna@example.com", list));
    }

    @Test
    public void houseBannerIsPicked() {
        TBanner.createOrUpdate(Json.parse("{\"b1\":{\"title\":\"Sale\",\"body\":\"<p>Sale</p>\"}}").asObject());
        TBannerCampaign campaign = TBannerCampaign.createOrUpdate("pie|b1", Json.parse("{\"bannerId\":\"b1\",\"periods\":[2]}").asObject());

        // With a periods array, getBannerForShow returns the campaign's banner straight away.
        assertEquals("Sale", campaign.getBannerForShow().title);
        TBannerCampaign.changeBannerConfigAfterShow(campaign);
        // Once the show is recorded, the campaign has no banner to show.
        assertNull(TBannerCampaign.get("pie|b1").getBannerForShow());

        TBannerCampaign later = TBannerCampaign.createOrUpdate("pie|b2", Json.parse("{\"bannerId\":\"b1\",\"after_install\":3}").asObject());
        // A campaign with after_install 3 has a banner but offers none yet.
        assertNull(later.getBannerForShow());
        assertTrue(later.hasBanner());
    }

    @Test
    public void cleanResetAndLinkRoundTrip() {
        TList recipe = TList.createList("Soup", TList.LIST_TYPE_RECIPE, "http://localhost/soup", true);
        TProduct.addProducts("beet : 2, onion", recipe, -1, null);
        // The exported JSON array, wrapped under "lists", is the shape importNewList takes.
        JsonArray link = DB.getListForLink(recipe);

        TList imported = DB.importNewList(Json.parse("{\"lists\":" + link + "}").asObject());
        assertEquals("Soup", imported.name);
        assertEquals(TList.LIST_TYPE_RECIPE, imported.listType);
        assertEquals(Arrays.asList("beet=2", "onion="), names(TProduct.get(imported, false)));
        // An object with no lists key gives null.
        assertNull(DB.importNewList(Json.parse("{}").asObject()));
        // a later list's nameless item undoes the whole import, so no list comes back to be opened
        assertNull(DB.importNewList(Json.parse("{\"lists\":[{\"name\":\"A\"},{\"name\":\"B\",\"items\":[{}]}]}").asObject()));

        TList.createDefaultList(false);
        TUnique.delete(TUnique.get("onion"));
        // cleanData leaves two lists and removes the deleted onion entry, which get would
        // otherwise still return, as the revived apples entry shows.
        DB.cleanData();
        assertEquals(2, TList.getAll().size());
        assertNull(TUnique.get("onion"));

        // Reset removes every list and seeds the dictionary again.
        DB.reset();
        assertEquals(0, TList.getAll().size());
        assertTrue(TUnique.getAll(TUnique.SORT_BY_ABC).size() > 10);
    }

    @Test
    public void updateMigratesTheOldTables() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Deleting the file makes DBHelper build the old schema from scratch.
        app.deleteDatabase("bmp.db");
        SQLiteDatabase old = new DBHelper(app).getWritableDatabase();
        // The old rows include a syncWrappers entry, 'gone', whose target row 9 does not exist.
        for (String sql : new String[]{
                "insert into lists values (1, 'Groceries', 1000, 'false')",
                "insert into uniqueItems values (1, 'Milk', 'milk', 3, 0, 2, 1000, 'false', 'false')",
                "insert into uniqueItems values (2, 'Bread', 'bread', 0, 0, 1, 1000, 'false', 'false')",
                "insert into listItems values (1, 1, 1, '2', 'false', 1000, 'false', 'false', 0)",
                "insert into listItems values (2, 1, 2, '', 'true', 1000, 'false', 'false', 2000)",
                "insert into syncWrappers values (1, 'andr51', 1, 'list')",
                "insert into syncWrappers values (2, 'andr52', 1, 'listItem')",
                "insert into syncWrappers values (3, 'andr53', 2, 'listItem')",
                "insert into syncWrappers values (4, 'gone', 9, 'listItem')",
                "insert into fields values (1, 'name', 'syncStatusChanged', 1000, 1)",
                "insert into fields values (2, 'title', 'syncStatusNormal', 1000, 4)",
                "insert into clocks values (1, 'andr5', 3, 1)"}) {
            old.execSQL(sql);
        }
        old.close();

        // Runs the application setup again on the file DBHelper wrote.
        app.onCreate();
        // a dictionary entry that the old data lost
        ActiveAndroid.getDatabase().execSQL("delete from uniques_20151223 where idx = 'Bread'");
        // Migrates from the version stored in SharedData to ActiveAndroid's current one.
        DB.update(SharedData.getDbCurVersion(), ActiveAndroid.getDatabase().getVersion());

        // The list is found by the id from its syncWrappers row.
        TList list = TList.get("andr51");
        assertEquals("Groceries", list.name);
        assertTrue(list.colorIndex >= 0);
        // The first old item comes back unpurchased with amount 2, and the second comes back
        // purchased.
        assertEquals(Arrays.asList("Milk=2"), names(TProduct.get(list, false)));
        assertEquals(Arrays.asList("Bread="), names(TProduct.get(list, true)));
        assertEquals(3, TUnique.get("Milk").group);
        // The Bread dictionary entry exists again after the migration, though it was deleted just
        // before.
        assertNotNull(TUnique.get("Bread"));
        // The old name field's changed status carries over to the migrated list.
        assertEquals(TField.SYNC_STATUS_CHANGED, TField.get("name", list).syncStatus);
        assertEquals(0, TField.get(TProduct.get("andr52")).size());
        assertEquals(1, TField.getSyncedLists().size());
    }
}
