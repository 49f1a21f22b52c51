package app.core;

import android.content.SharedPreferences;

import com.jalvino.android.bmp.utils.DaysUtils;

import java.net.HttpURLConnection;
import java.util.Random;

/**
 * Static facade over the default SharedPreferences, filled by init. Keys are the ones
 * SharedDataManager used where they mean the same value. Missing keys read as "", 0 or false unless
 * a getter gives its own default.
 */
public class SharedData {

    private static final String DEVICE_KEY = "deviceId";
    private static final String ENTITY_COUNTER_KEY = "entity_counter";
    private static final String COLOR_COUNTER_KEY = "color_counter";
    private static final String TIME_DELTA_KEY = "timeDelta";
    private static final String IS_REGISTERED_KEY = "is_registered";
    private static final String LAST_SYNC_STATUS_CODE = "last_sync_status_code";
    private static final String FIRST_INSTALLED_DAY = "first_installed_day";
    private static final String DB_VERSION_KEY = "db_version";
    private static final String DB_OLD_VERSION_KEY = "db_old_version";
    private static final String LAST_APP_VERSION_KEY = "last_app_version";
    private static final String LAST_APP_VERSION_STR_KEY = "app_version";
    private static final String REQUIRED_TO_LOGOUT_KEY = "shouldPerformLogout";
    private static final String UNSYNC_KEY = "unsync";
    private static final String SYNC_FROZEN_KEY = "sync_frozen";
    private static final String ACCOUNT_EMAIL_KEY = "account_email";
    private static final String UPDATE_KEY = "update";

    private static final String DEVICE_ID_PREFIX = "andr";
    private static final int COLOR_COUNT = 29;

    static SharedPreferences preferences;

    /**
     * A device id is drawn on the first run: "andr" and a random number, as SharedDataManager did.
     */
    public static void init(SharedPreferences sharedPreferences) {
        preferences = sharedPreferences;
        if (getDeviceId().isEmpty()) {
            preferences.edit()
                    .putString(DEVICE_KEY, DEVICE_ID_PREFIX + new Random().nextInt(999999999))
                    .putLong(FIRST_INSTALLED_DAY, DaysUtils.getCurrentDaySinceEpoch())
                    .commit();
        }
    }

    public static String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Base URL of the backend: scheme, host and port. Empty until it is set.
     */
    public static String getHost() {
        return preferences.getString("host", "");
    }

    public static void setHost(String host) {
        preferences.edit().putString("host", host).apply();
    }

    public static String getLogin() {
        return preferences.getString("login", "");
    }

    public static String getPin() {
        return preferences.getString("pin", "");
    }

    public static String getLanguage() {
        return preferences.getString("language", "");
    }

    public static String getLastAppVersionStr() {
        return preferences.getString(LAST_APP_VERSION_STR_KEY, "");
    }

    /**
     * The first run as a time in ms, at the start of the day stored as the first installed day.
     */
    public static long getFirstRunAppTime() {
        return getFirstInstalledDay() * 86400000L;
    }

    /**
     * Null until a discount banner has been shown.
     */
    public static String getDiscountBannerShownDate() {
        return preferences.getString("discount_banner_shown_date", null);
    }

    public static void setDiscountBannerTime(String date) {
        preferences.edit().putString("discount_banner_shown_date", date).apply();
    }

    public static void setSelectedListId(String listId) {
        preferences.edit().putString("selected_list_id", listId).apply();
    }

    public static void setLaunchedFromWidget(boolean launched) {
        preferences.edit().putBoolean("launched_from_widget", launched).apply();
    }

    /**
     * The product id per SKU key (sku_month, sku_year, sku_lifetime) as a JSON object; "{}" until
     * saved. setSkus returns whether the map was written.
     */
    public static String getSkus() {
        return preferences.getString("skus", "{}");
    }

    public static boolean setSkus(String skus) {
        return preferences.edit().putString("skus", skus).commit();
    }

    /**
     * A user is new on the day the app was installed.
     */
    public static boolean isNewUser() {
        return getFirstInstalledDay() == DaysUtils.getCurrentDaySinceEpoch();
    }

    /**
     * How often the app was opened since it was installed.
     */
    public static int getOpenAppCount() {
        return preferences.getInt("visits_since_install", 0);
    }

    /**
     * Records today (days since the epoch) as the day of the last crash, under "last_crash_day";
     * utils/CrashFisher calls it from the uncaught-exception handler.
     */
    public static void resetLastCrashedDays() {
        preferences.edit().putLong("last_crash_day", DaysUtils.getCurrentDaySinceEpoch()).commit();
    }

    /**
     * The review prompt of ui/productlist/ProductListAdapter: when it opens, the used-day count
     * ("used_day") is kept under "rate_us_used_day", so the days used since are the difference.
     */
    public static void resetUsedDaysAfterRateUs() {
        preferences.edit().putInt("rate_us_used_day", preferences.getInt("used_day", 0)).apply();
    }

    /**
     * Records today (days since the epoch) as the day the rate-us or feedback prompt was shown,
     * under "rate_us_shown_day".
     */
    public static void setRateUsDialogShown() {
        preferences.edit().putLong("rate_us_shown_day", DaysUtils.getCurrentDaySinceEpoch()).apply();
    }

    public static void saveLogin(String login, String pin) {
        preferences.edit().putString("login", login).putString("pin", pin).apply();
    }

    public static void setRegistered(boolean registered) {
        preferences.edit().putBoolean(IS_REGISTERED_KEY, registered).apply();
    }

    /**
     * A day count since the epoch, stored as a long like the first installed day.
     */
    public static long getLastOpenedDay() {
        return preferences.getLong("last_opened_day", 0);
    }

    /**
     * Session counters: products added, crossed off and deleted since the counters were last reset.
     */
    public static void addSessionAddedProducts(int count) {
        preferences.edit().putInt("session_added_products", preferences.getInt("session_added_products", 0) + count).apply();
    }

    public static void incrementSessionPurchasedProducts() {
        preferences.edit().putInt("session_purchased_products", preferences.getInt("session_purchased_products", 0) + 1).apply();
    }

    public static void incrementSessionDeletedProducts() {
        preferences.edit().putInt("session_deleted_products", preferences.getInt("session_deleted_products", 0) + 1).apply();
    }

    public static void setWasSpecialEvent(boolean special) {
        preferences.edit().putBoolean("was_special_event", special).apply();
    }

    /**
     * The dictionary language under the settings screen's own key; defaultLanguage until one is chosen.
     */
    public static String getDictionaryLanguage(String defaultLanguage) {
        return preferences.getString("prefDictionaryLanguage", defaultLanguage);
    }

    public static void setPrefDictionaryLanguage(String language) {
        preferences.edit().putString("prefDictionaryLanguage", language).apply();
    }

    /**
     * Keep-screen-on, under the key of the settings screen's checkbox.
     */
    public static boolean isFreezeDisplay() {
        return preferences.getBoolean("prefFreezeDisplay", false);
    }

    public static void setFreezeDisplay(boolean freeze) {
        preferences.edit().putBoolean("prefFreezeDisplay", freeze).apply();
    }

    public static boolean isLogToFileMode() {
        return preferences.getBoolean("log_to_file_mode", false);
    }

    public static void setLogToFileMode(boolean enabled) {
        preferences.edit().putBoolean("log_to_file_mode", enabled).apply();
    }

    /**
     * init, and the bookkeeping of one more start of the app: the open count ("visits_since_install")
     * grows by one, and the used-day count ("used_day") by one on the first start of a day. The last
     * opened day itself is stored by setLastOpenedDay when the app goes to the background, so during
     * start-up getLastOpenedDay still gives the day of the session before.
     */
    public static void initAsync(SharedPreferences sharedPreferences) {
        init(sharedPreferences);
        SharedPreferences.Editor editor = preferences.edit().putInt("visits_since_install", getOpenAppCount() + 1);
        if (getLastOpenedDay() != DaysUtils.getCurrentDaySinceEpoch()) {
            editor.putInt("used_day", getUsedDay() + 1);
        }
        editor.apply();
    }

    public static void setLastOpenedDay(long day) {
        preferences.edit().putLong("last_opened_day", day).apply();
    }

    /**
     * On how many different days the app was started.
     */
    public static int getUsedDay() {
        return preferences.getInt("used_day", 0);
    }

    /**
     * Stores the device language; a change from a language stored before is reported.
     */
    public static void setLanguage(String language, analytics.Analytics analytics) {
        String old = getLanguage();
        if (old.equals(language)) {
            return;
        }
        preferences.edit().putString("language", language).apply();
        if (!old.isEmpty()) {
            analytics.trackLanguageChange(language);
        }
    }

    public static int getSessionAddedProductsCount() {
        return preferences.getInt("session_added_products", 0);
    }

    public static int getSessionPurchasedProductsCount() {
        return preferences.getInt("session_purchased_products", 0);
    }

    public static int getSessionDeletedProductsCount() {
        return preferences.getInt("session_deleted_products", 0);
    }

    public static int getSessionCreatedListsCount() {
        return preferences.getInt("session_created_lists", 0);
    }

    public static void markListCreated() {
        preferences.edit().putInt("session_created_lists", getSessionCreatedListsCount() + 1).apply();
    }

    public static void resetSessionCounters() {
        preferences.edit().putInt("session_added_products", 0).putInt("session_purchased_products", 0)
                .putInt("session_deleted_products", 0).putInt("session_created_lists", 0).apply();
    }

    /**
     * The idx of the list the app shows, under the key the widget sets it with; "" until one is
     * chosen.
     */
    public static String getSelectedListId() {
        return preferences.getString("selected_list_id", "");
    }

    /**
     * Set when the widget starts the app, so the app opens its list page again on its next start.
     */
    public static boolean isReopenListRequired() {
        return preferences.getBoolean("launched_from_widget", false);
    }

    public static void setReopenListRequired(boolean required) {
        setLaunchedFromWidget(required);
    }

    /**
     * Set when the server refused the stored account; cleared once the app has logged out.
     */
    public static boolean isLogoutRequired() {
        return preferences.getBoolean(REQUIRED_TO_LOGOUT_KEY, false);
    }

    /**
     * The next list colours start from the first again.
     */
    public static void resetColorIndex() {
        preferences.edit().putInt(COLOR_COUNTER_KEY, 0).commit();
    }

    /**
     * The host part (and port) of the backend's base URL, for links into the app's web pages.
     */
    public static String getAppHost() {
        return android.net.Uri.parse(getHost()).getAuthority();
    }

    /**
     * The currency rates of managers/CurrencyManager: the day of the rates and the rates as a JSON
     * object; "" until saved.
     */
    public static String getCurrencyConverterDate() {
        return preferences.getString("currency_converter_date", "");
    }

    public static void setCurrencyConverterDate(String date) {
        preferences.edit().putString("currency_converter_date", date).apply();
    }

    public static String getCurrencyConverterRates() {
        return preferences.getString("currency_converter_rates", "");
    }

    public static void setCurrencyConverterRates(String rates) {
        preferences.edit().putString("currency_converter_rates", rates).apply();
    }

    /**
     * The rate-us prompt of managers/RateUsManager. Times are days since the epoch: the last crash
     * (stored by resetLastCrashedDays) and the last showing (stored by setRateUsDialogShown); the
     * interval is how many days after a showing it may show again.
     */
    public static long getCrashTime() {
        return preferences.getLong("last_crash_day", 0);
    }

    public static boolean hasCrashed() {
        return getCrashTime() != 0;
    }

    public static long getRateUsShownTime() {
        return preferences.getLong("rate_us_shown_day", 0);
    }

    public static boolean wasRateUsShown() {
        return getRateUsShownTime() != 0;
    }

    public static int getRateUsInterval() {
        return preferences.getInt("rate_us_interval", 7);
    }

    public static void setRateUsInterval(int days) {
        preferences.edit().putInt("rate_us_interval", days).apply();
    }

    public static String getDeviceId() {
        return preferences.getString(DEVICE_KEY, "");
    }

    /**
     * The counter is committed before the id is returned, so ids keep increasing across restarts.
     * For example, device "andr42" with counter 6 gives "andr427".
     */
    public static synchronized String nextEntityId() {
        int counter = preferences.getInt(ENTITY_COUNTER_KEY, 0) + 1;
        preferences.edit().putInt(ENTITY_COUNTER_KEY, counter).commit();
        return getDeviceId() + counter;
    }

    /**
     * Hands out list colours in turn: 0, 1, ... 28, then 0 again.
     */
    public static synchronized int nextColorIndex() {
        int index = preferences.getInt(COLOR_COUNTER_KEY, 0);
        preferences.edit().putInt(COLOR_COUNTER_KEY, (index + 1) % COLOR_COUNT).commit();
        return index;
    }

    public static long getFirstInstalledDay() {
        return preferences.getLong(FIRST_INSTALLED_DAY, 0);
    }

    public static long getTimeDelta() {
        return preferences.getLong(TIME_DELTA_KEY, 0);
    }

    /**
     * Stores the server time minus the local time, so that local time plus the delta is the
     * server's time.
     */
    public static void setTimeDelta(long timeFromServer) {
        preferences.edit().putLong(TIME_DELTA_KEY, timeFromServer - System.currentTimeMillis()).apply();
    }

    public static boolean isRegistered() {
        return preferences.getBoolean(IS_REGISTERED_KEY, false);
    }

    public static void setLastSyncStatusCode(int code) {
        preferences.edit().putInt(LAST_SYNC_STATUS_CODE, code).apply();
    }

    public static int getLastSyncStatusCode() {
        return preferences.getInt(LAST_SYNC_STATUS_CODE, HttpURLConnection.HTTP_OK);
    }

    /**
     * The version stored before becomes the old version.
     */
    public static void setDbVersion(int version) {
        preferences.edit().putInt(DB_OLD_VERSION_KEY, getDbCurVersion()).putInt(DB_VERSION_KEY, version).commit();
    }

    public static int getDbCurVersion() {
        return preferences.getInt(DB_VERSION_KEY, 0);
    }

    public static int getDbOldVersion() {
        return preferences.getInt(DB_OLD_VERSION_KEY, 0);
    }

    public static int getLastAppVersion() {
        return preferences.getInt(LAST_APP_VERSION_KEY, 0);
    }

    public static void setLastAppVersion(int version) {
        preferences.edit().putInt(LAST_APP_VERSION_KEY, version).apply();
    }

    public static void setLastAppVersionStr(String version) {
        preferences.edit().putString(LAST_APP_VERSION_STR_KEY, version).apply();
    }

    public static void setRequiredToLogout(boolean required) {
        preferences.edit().putBoolean(REQUIRED_TO_LOGOUT_KEY, required).apply();
    }

    public static void setUnsyncFlag(boolean unsync) {
        preferences.edit().putBoolean(UNSYNC_KEY, unsync).apply();
    }

    public static boolean isUnsynced() {
        return preferences.getBoolean(UNSYNC_KEY, false);
    }

    public static boolean isSyncFrozen() {
        return preferences.getBoolean(SYNC_FROZEN_KEY, false);
    }

    public static String getAccountEmail() {
        return preferences.getString(ACCOUNT_EMAIL_KEY, "");
    }

    public static void setAccountEmail(String email) {
        preferences.edit().putString(ACCOUNT_EMAIL_KEY, email).apply();
    }

    public static boolean isUpdate() {
        return preferences.getBoolean(UPDATE_KEY, false);
    }

    public static void setUpdate(boolean update) {
        preferences.edit().putBoolean(UPDATE_KEY, update).apply();
    }
}
