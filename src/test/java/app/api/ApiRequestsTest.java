package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.jalvino.android.bmp.AppDriver;
import com.jalvino.android.bmp.db.DBTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.Consumer;

import app.core.AccountHelper;

/**
 * The account and the other calls of ApiRequests against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    /** An answer as the app's callbacks get it: the status (200 for a success) and the body. */
    public static class Call extends ApiCallback {
        /**
         * Left at 0 until an answer arrives; a success is recorded as 200 because onSuccess gets
         * no status.
         */
        public int code;
        public JsonObject body;

        @Override
        protected void onSuccess(JsonObject response) {
            code = 200;
            body = response;
        }

        @Override
        protected void onError(int statusCode, String statusText, JsonObject response) {
            code = statusCode;
            body = response;
        }
    }

    /** Sends a request with a Call and waits for its answer. */
    public static Call call(Consumer<ApiCallback> request) {
        Call call = new Call();
        request.accept(call);
        // Returns once body is set, so it relies on every answer, success or error, carrying a
        // body.
        AppDriver.waitFor(() -> call.body != null);
        return call;
    }

    static JsonObject account(String login, String pin, String email) {
        // subscribed is sent as false, which subscribeNews later expects to read back.
        return Json.object().add("login", login).add("pin", pin).add("email", email).add("subscribed", false);
    }

    @Rule
    public final AppDriver.BackendForEachTest backend = new AppDriver.BackendForEachTest();

    @Before
    public void setUp() {
        // Starts the local database and gives ApiRequests the application context before any
        // request.
        DBTest.start();
        ApiRequests.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signUpRefusesATakenLoginAndBadFields() {
        Call call = call(c -> ApiRequests.register(c, account("ann", "1234", "ann@example.com")));
        assertEquals("ann@example.com", AccountHelper.getEmailFromAccount(call.body));

        // The same login again is refused with 401; PIN "12" and address "bob" both fail, and the
        // errors object lists pin before email.
        assertEquals(401, call(c -> ApiRequests.register(c, account("ann", "1234", "ann@example.com"))).code);
        Call bad = call(c -> ApiRequests.register(c, account("bob", "12", "bob")));
        assertEquals(400, bad.code);
        assertEquals(Arrays.asList("pin", "email"), bad.body.get("errors").asObject().names());
    }

    @Test
    public void logInAndWrongPin() {
        AppDriver.signUp("ann");
        // The right PIN returns the account's login; a different PIN gives 401.
        assertEquals("ann", call(c -> ApiRequests.login(c, "ann", "1234")).body.getString("login", ""));
        assertEquals(401, call(c -> ApiRequests.login(c, "ann", "4321")).code);
    }

    @Test
    public void forgotPinForKnownEmailOnly() {
        AppDriver.signUp("ann");
        assertEquals(200, call(c -> ApiRequests.forgotPin(c, Json.object().add("email", "ann@example.com"))).code);
        Call unknown = call(c -> ApiRequests.forgotPin(c, Json.object().add("email", "zed@example.com")));
        // An address no account uses gives 404 with a string error.
        assertEquals(404, unknown.code);
        assertTrue(unknown.body.get("error").isString());
    }

    @Test
    public void subscribeToNews() {
        AppDriver.signUp("ann");
        // Each default is the opposite of the expected value, so a missing subscribed field fails
        // the assertion instead of passing it.
        assertFalse(call(ApiRequests::loadEmail).body.getBoolean("subscribed", true));
        assertEquals(200, call(c -> ApiRequests.subscribeNews(c, Json.object().add("email", "ann@example.com"))).code);
        assertTrue(call(ApiRequests::loadEmail).body.getBoolean("subscribed", false));
    }

    @Test
    public void deletedAccountIsGoneWithItsLists() {
        AppDriver.signUp("ann");
        // Uploads list l1 with a name and its owner's address, so the account owns data that the
        // delete must remove.
        assertEquals(200, call(c -> ApiRequests.syncPut(c, Json.parse("{\"lists\":{\"l1\":{\"fields\":{\"name\":{\"value\":\"Trip\","
                + "\"changed_at\":1,\"clocks\":{\"d\":1}},\"emails\":{\"value\":[\"ann@example.com\"],\"changed_at\":1,"
                + "\"clocks\":{\"d\":1}}}}}}").asObject())).code);

        assertEquals(200, call(ApiRequests::deleteAccount).code);
        assertEquals(401, call(ApiRequests::loadEmail).code);
        AppDriver.signUp("ann");
        // Signing up the same login anew starts an empty account: l1 is gone with the old one.
        assertNull(call(c -> ApiRequests.syncGet(c, new JsonObject(), false)).body.get("lists").asObject().get("l1"));
    }

    @Test
    public void storeSellsNothingAndServesAds() {
        AppDriver.signUp("ann");
        // The store accepts a receipt with 200 but grants nothing: premium stays false and the
        // list limit is 8.
        assertEquals(200, call(c -> ApiRequests.sendInAppReceipt(c, Json.parse("{\"products\":[{\"product_id\":\"year\","
                + "\"token\":\"t\"}],\"package_name\":\"com.jalvino.android.bmp\"}").asObject())).code);
        JsonObject rights = call(ApiRequests::loadRestrictions).body;
        assertFalse(rights.getBoolean("premium", true));
        assertEquals(8, rights.getInt("lists_limit", 0));
        assertFalse(call(c -> ApiRequests.getPromoStatus(c, "FREE")).body.getBoolean("enabled", true));

        JsonObject ads = call(ApiRequests::loadAdInfo).body;
        // active_campaigns is an array of arrays; its first name is house.
        assertEquals("house", ads.get("active_campaigns").asArray().get(0).asArray().get(0).asString());
        // The banner id is read from the first place of the first campaign, so the test does not
        // hard-code it.
        String bannerId = ads.get("campaigns").asArray().get(0).asObject().get("places").asArray().get(0).asObject()
                .get("params").asObject().getString("bannerId", "");
        assertTrue(call(c -> ApiRequests.loadBanner(c, bannerId)).body.get(bannerId).asObject().getString("body", "").contains("<p>"));
        // An unknown banner id gives 404.
        assertEquals(404, call(c -> ApiRequests.loadBanner(c, "none")).code);
    }
}
