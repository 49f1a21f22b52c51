/*
 * Wraps the app's default SharedPreferences with typed getters and setters for account, sync,
 * logging, language, list and launch-counter values. One editor, created in the constructor, is
 * shared by all writes, and most setters commit right after putting their value. Missing keys read
 * as 0, false or the empty string through the private helpers. Some getters supply their own
 * defaults instead: -1 for list ids, HTTP 200 for the sync status and 3, 7 or 9 for the prompt
 * thresholds. The used-day counter and those thresholds together decide when launch prompts come
 * due.
 */
package com.jalvino.android.bmp.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class SharedDataManager {

    private static final String ENTITY_COUNTER_KEY = "entity_counter";
    private static final String DEVICE_KEY = "deviceId";
    private static final String REVISION_KEY = "revision";
    private static final String TIME_OF_SYNC_KEY = "timeOfSync";
    private static final String TIME_DELTA_KEY = "timeDelta";
    private static final String GCM_REG_ID_KEY_NAME = "gcmRegId";
    private static final String CURRENT_VERSION_KEY = "current_version";
    private static final String IS_REGISTERED_KEY = "is_registered";
    private static final String LANGUAGE_KEY = "language";
    private static final String LOGGER_ROW_COUNTER_KEY = "logger_row_counter";
    private static final String ORDER_UNIQUE_LIST = "order_unique_list";
    private static final String FOCUSED_PAGE_KEY = "focused_page";
    private static final String SHOULD_PERFORM_LOGOUT_KEY = "shouldPerformLogout";
    private static final String IS_KINDLE_FIRE_KEY = "is_kindle_fire";
    private static final String LOGIN_KEY = "login";
    private static final String PIN_KEY_NAME = "pin";
    private static final String USE_FIXED_LANGUAGE = "use_fixed_language";
    private static final String DONT_SHOWING_RATE_DIALOG = "dont_showing_rate_dialog";
    private static final String FIRST_INSTALLED_DAY = "first_installed_day";
    private static final String DAYS_USED = "days_used";
    private static final String LAST_OPENED_DAY = "last_opened_day";
    private static final String VISITS_SINCE_INSTALL = "visits_since_install";
    private static final String USED_DAY = "used_day";
    private static final String SUBSCRIBED_NEWS = "subscribed_news";
    private static final String SHOWED_SUBSCRIBE_NEWS = "showed_subscribe_news";
    private static final String DAY_UNTIL_SUBSCRIBE = "day_until_subscribe";
    private static final String DAY_UNTIL_RATE = "day_until_rate";
    private static final String DAY_UNTIL_ABOUT_PRO = "day_until_about_pro";
    private static final String DEFAULT_LIST_ID_KEY = "default_list_id";
    private static final String WAS_SPECIAL_EVENT = "was_special_event";
    private static final String LAST_SYNC_STATUS_CODE = "last_sync_status_code";
    private static final String APP_VERSION = "app_version";
    private static final String WIDGET_LIST_ID = "widget_list_id";
    private static final String FIRST_RUN_APP_TIME = "first_run_app_time";
    private static final String LAST_CHANGED_USED_DAY = "last_changed_used_day";
    private static final String SYNC_ERRORS = "sync_errors";

    private static final String EMPTY_STRING = "";
    private static final int EMPTY_INT = 0;
    private static final boolean EMPTY_BOOLEAN = false;
    
    private static final String DEVICE_ID_PREFIX = "andr";

    /**
     * Read through the private helpers so missing keys fall back to the shared defaults below.
     */
    private SharedPreferences _preference;
    private Random _random;
    
    /**
     * Single editor reused by every setter; values put through it stay pending until a commit.
     */
    private SharedPreferences.Editor _editor;
    
    /**
     * Uses the app-wide default preferences file, so these keys share it with any other code
     * reading default preferences.
     */
    public SharedDataManager(Context context) {
        _preference = PreferenceManager.getDefaultSharedPreferences(context);
        _random = new Random();
        _editor =  _preference.edit();
    }

    /**
     * Seeds a new install in one commit: a random device id, the first-run time from AppManager
     * and an entity counter of 0.
     */
    public void createPreference() {
        _editor.putString(DEVICE_KEY, generateDeviceId());
        _editor.putLong(FIRST_RUN_APP_TIME, AppManager.instance.getTime());
        _editor.putInt(ENTITY_COUNTER_KEY, 0);
        _editor.commit();
    }

    public String getDeviceId() {
        return _preference.getString(DEVICE_KEY, EMPTY_STRING);
    }

    /**
     * Random.nextInt(999999999) gives 0 to 999999998, so ids range from andr0 to andr999999998.
     */
    private String generateDeviceId() {
        return DEVICE_ID_PREFIX + _random.nextInt(999999999);
    }

    private int getInt(String key) {
        return _preference.getInt(key, EMPTY_INT);
    }
    /**
     * The int default widens to long 0.
     */
    private long getLong(String key) {
        return _preference.getLong(key, EMPTY_INT);
    }
    private String getString(String key) {
        return _preference.getString(key, EMPTY_STRING);
    }
    private boolean getBoolean(String key) {
        return _preference.getBoolean(key, EMPTY_BOOLEAN);
    }

    /**
     * Increments and commits the counter before building the id, so each call gets a new suffix:
     * device id andr42 with counter 5 yields andr426 and stores 6.
     */
    public String getNewEntityId() {
        int entityCounter = getInt(ENTITY_COUNTER_KEY);
        _editor.putInt(ENTITY_COUNTER_KEY, ++entityCounter);

        _editor.commit();

        return getString(DEVICE_KEY) + entityCounter;
    }

    /**
     * Autoboxed from the primitive read, so the result is never null.
     */
    public Boolean getIsRegistered() {
        return getBoolean(IS_REGISTERED_KEY);
    }

    public void setIsRegistered(boolean isRegistered) {
        _editor.putBoolean(IS_REGISTERED_KEY, isRegistered);
        _editor.commit();
    }

    /**
     * Both values go into one commit, so they are saved together.
     */
    public void saveLoginAndPin(String login, String pin) {
        _editor.putString(LOGIN_KEY, login);
        _editor.putString(PIN_KEY_NAME, pin);
        _editor.commit();
    }

    public String getLogin() {
        return getString(LOGIN_KEY);
    }

    public String getPin() {
        return getString(PIN_KEY_NAME);
    }
    
    public int getLoggerRowCounter() {
        return getInt(LOGGER_ROW_COUNTER_KEY);
    }
    
    /**
     * Written by Logger on each counter change so the row count survives restarts.
     */
    public void setLoggerRowCounter(int value) {
        _editor.putInt(LOGGER_ROW_COUNTER_KEY, value);
        _editor.commit();
    }

    public String getLanguage() {
        return getString(LANGUAGE_KEY);
    }
    
    public void setLanguage(String language) {
        _editor.putString(LANGUAGE_KEY, language);
        _editor.commit();
    }

    public String getCurrentAppVersion() {
        return getString(CURRENT_VERSION_KEY);
    }

    public void setCurrentAppVersion(String version) {
        _editor.putString(CURRENT_VERSION_KEY, version);
        _editor.commit();
    }

    /**
     * Device time minus server time as of the last sync.
     */
    public long getTimeDelta() {
        return getLong(TIME_DELTA_KEY);
    }
    
    /**
     * Records the local time as the sync time and stores local minus server: local 1000 and server
     * 400 give a delta of 600.
     */
    public void setTimeDelta(long timeFromServer) {
        long deviceServerTime = System.currentTimeMillis();
        setTimeOfSync(deviceServerTime);
        long delta = deviceServerTime - timeFromServer;
        _editor.putLong(TIME_DELTA_KEY, delta);
        _editor.commit();
    }

    public long getTimeOfSync() {
        return getLong(TIME_OF_SYNC_KEY);
    }
    
    public void setTimeOfSync(long time) {
        _editor.putLong(TIME_OF_SYNC_KEY, time);
        _editor.commit();
    }

    public int getRevision() {
        return getInt(REVISION_KEY);
    }
    
    public void setRevision(int revision) {
        _editor.putInt(REVISION_KEY, revision);
        _editor.commit();
    }
    
    public int getOrderUniqueList() {
        return getInt(ORDER_UNIQUE_LIST);
    }
    
    public void setOrderUniqueList(int order) {
        _editor.putInt(ORDER_UNIQUE_LIST, order);
        _editor.commit();
    }

    public boolean isKindle() {
        return getBoolean(IS_KINDLE_FIRE_KEY);
    }
    
    public void setIsKindle(boolean value) {
        _editor.putBoolean(IS_KINDLE_FIRE_KEY, value);
        _editor.commit();
    }

    public int getFocusedPage() {
        return getInt(FOCUSED_PAGE_KEY);
    }
    
    public void setFocusedPage(int page) {
        _editor.putInt(FOCUSED_PAGE_KEY, page);
        _editor.commit();
    }

    public boolean getShouldPerformLogout() {
        return getBoolean(SHOULD_PERFORM_LOGOUT_KEY);
    }
    
    public void setShouldPerformLogout(boolean value) {
        _editor.putBoolean(SHOULD_PERFORM_LOGOUT_KEY, value);
        _editor.commit();
    }

    /**
     * Returns the cached hash if present. Otherwise it hashes the current GCM registration id and
     * caches the result only when that id is non-empty, so an unregistered device recomputes on
     * each call.
     */
    public String getGcmRegIdHash() throws NoSuchAlgorithmException, IOException {
        String result;

            result = getString(GCM_REG_ID_KEY_NAME);
            
        if (result.length() == 0) {
            String gcmId = GCMRegistrar.getRegistrationId(AppManager.instance.getContext());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            DataOutputStream dos = new DataOutputStream(baos);

            try {
                MessageDigest md;

                md = MessageDigest.getInstance( "MD5" );
                          
                // writeUTF adds a two-byte length prefix, so the digest covers that prefix plus
                // the modified UTF-8 bytes, not the raw id alone.
                dos.writeUTF(gcmId);

                dos.flush();

                byte[] digest = md.digest(baos.toByteArray());
                // The one-argument BigInteger constructor reads the digest as signed two's
                // complement, so the decimal string may start with a minus sign.
                BigInteger bigInt = new BigInteger(digest);

                result = bigInt.toString();
                if (gcmId.length() > 0) {
                    setGcmRegIdHash(result);
                }
            } finally {
                // Runs even if the MD5 lookup or the write throws; those exceptions still reach
                // the caller.
                dos.close();
            }
        }

        return result;
    }
    
    public void setGcmRegIdHash(String value) {
        _editor.putString(GCM_REG_ID_KEY_NAME, value);
        _editor.commit();
    }

    public boolean useFixedLanguage() {
        return getBoolean(USE_FIXED_LANGUAGE);
    }
    
    public void setUseFixedLanguage(boolean value) {
        _editor.putBoolean(USE_FIXED_LANGUAGE, value);
        _editor.commit();
    }

    public boolean getDontShowRateDialog() {
        return getBoolean(DONT_SHOWING_RATE_DIALOG);
    }
    
    public void setDontShowRateDialog(boolean value) {
        _editor.putBoolean(DONT_SHOWING_RATE_DIALOG, value);
        _editor.commit();
    }

    public int getFirstInstalledDay() {
        return getInt(FIRST_INSTALLED_DAY);
    }

    public void setFirstInstalledDay(int value) {
        _editor.putInt(FIRST_INSTALLED_DAY, value);
        _editor.commit();
    }

    public int getDaysUsedInRow() {
        return getInt(DAYS_USED);
    }

    public void setDaysUsedInRow(int value) {
        _editor.putInt(DAYS_USED, value);
        _editor.commit();
    }

    public int getLastOpenedDay() {
        return getInt(LAST_OPENED_DAY);
    }

    public void setLastOpenedDay(int value) {
        _editor.putInt(LAST_OPENED_DAY, value);
        _editor.commit();
    }

    public int getVisitsSinceInstall() {
        return getInt(VISITS_SINCE_INSTALL);
    }

    public void setVisitsSinceInstall(int value) {
        _editor.putInt(VISITS_SINCE_INSTALL, value);
    }

    /**
     * Defaults to -1 when no list has been stored.
     */
    public long getCurrentListId() {
        return _preference.getLong(DEFAULT_LIST_ID_KEY, -1);
    }

    public void setCurrentListId(long value) {
        _editor.putLong(DEFAULT_LIST_ID_KEY, value);
        _editor.commit();
    }

    public String getErrors() {
        return getString(SYNC_ERRORS);
    }

    public void setErrors(String value) {
        _editor.putString(SYNC_ERRORS, value);
        _editor.commit();
    }

    public boolean isSubscribedNews() {
        return getBoolean(SUBSCRIBED_NEWS);
    }

    public void setSubscribedNews(boolean value) {
        _editor.putBoolean(SUBSCRIBED_NEWS, value);
        _editor.commit();
    }

    public boolean isShowedSubscribeNews() {
        return getBoolean(SHOWED_SUBSCRIBE_NEWS);
    }

    public void setSowedSubscribeNews(boolean value) {
        _editor.putBoolean(SHOWED_SUBSCRIBE_NEWS, value);
        _editor.commit();
    }

    public int getUsedDay() {
        return getInt(USED_DAY);
    }
    
    /**
     * Counts a used day only when the last opened day differs from the one recorded at the
     * previous increment. With last opened 100 and recorded 99, the count rises by one and 100 is
     * recorded; a second call on day 100 changes nothing. When neither key has been written, both
     * read 0 and nothing is counted.
     */
    public void incrementUsedDay() {
        if (getInt(LAST_CHANGED_USED_DAY) != getLastOpenedDay()) {
            _editor.putInt(LAST_CHANGED_USED_DAY, getLastOpenedDay());
            _editor.putInt(USED_DAY, getUsedDay() + 1);
            _editor.commit();
        }
    }

    /**
     * Defaults to used day 9 until updateSubscribeDay sets it to the current used day plus 9.
     */
    public int getSubscribeDay() {
        return _preference.getInt(DAY_UNTIL_SUBSCRIBE, 9);
    }

    public void updateSubscribeDay() {
        _editor.putInt(DAY_UNTIL_SUBSCRIBE, getUsedDay() + 9);
        _editor.commit();
    }

    /**
     * Defaults to 7; updateRateDay sets it to the current used day plus 7, e.g. 12 becomes 19.
     */
    public int getRateDay() {
        return _preference.getInt(DAY_UNTIL_RATE, 7);
    }

    public void updateRateDay() {
        _editor.putInt(DAY_UNTIL_RATE, getUsedDay() + 7);
        _editor.commit();
    }

    /**
     * Defaults to 3; updateAboutProDay sets it to the current used day plus 3.
     */
    public int getAboutProDay() {
        return _preference.getInt(DAY_UNTIL_ABOUT_PRO, 3);
    }

    public void updateAboutProDay() {
        _editor.putInt(DAY_UNTIL_ABOUT_PRO, getUsedDay() + 3);
        _editor.commit();
    }

    public boolean wasSpecialEvent() {
        return getBoolean(WAS_SPECIAL_EVENT);
    }

    public void setSpecialEvent(boolean state) {
        _editor.putBoolean(WAS_SPECIAL_EVENT, state);
        _editor.commit();
    }
    
    /**
     * Defaults to HTTP_OK (200) when no sync status has been stored.
     */
    public int getLastSyncStatusCode() {
        return _preference.getInt(LAST_SYNC_STATUS_CODE, HttpURLConnection.HTTP_OK);
    }
    
    public void setLastSyncStatusCode(int syncStatusCode) {
        _editor.putInt(LAST_SYNC_STATUS_CODE, syncStatusCode);
        _editor.commit();
    }
    
    public String getAppVersion() {
        return getString(APP_VERSION);
    }

    public void setAppVersion(String value) {
        _editor.putString(APP_VERSION, value);
         _editor.commit();
    }

    /**
     * Defaults to -1 when no widget list has been stored.
     */
    public long getWidgetListId() {
        return _preference.getLong(WIDGET_LIST_ID, -1);
    }

    public void setWidgetListId(long value) {
        _editor.putLong(WIDGET_LIST_ID, value);
        _editor.commit();
    }
    
    /**
     * Reads prefNotifSound directly rather than through a key constant, defaulting to false.
     */
    public boolean getUseNotificationsSound() {
        return _preference.getBoolean("prefNotifSound", false);
    }
}
