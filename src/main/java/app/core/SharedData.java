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
