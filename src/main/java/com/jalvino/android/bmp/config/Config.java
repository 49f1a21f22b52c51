/*
 * Holds app-wide constants and a few static helpers that read the device, package manager,
 * accounts and preferences. Constants cover request and result codes, preference keys, intent
 * action names, delays, HTTP status codes, task codes and parallel arrays of per-group drawables
 * and colors. Helpers that call AppManager.instance need it set up with a context before use,
 * while getUserEmail takes its context as an argument. No mutable state lives here, apart from
 * BASE_UNIQUE_PRODUCT_LIST reapplying a configuration to the context's resources.
 */
package com.jalvino.android.bmp.config;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.bmap.R;

import java.util.Locale;
import java.util.regex.Pattern;

public class Config {

    private static final boolean APP_HAS_PAID_MODE = false;

    public static final int ACT_REQ_CODE_UNQ_LIST = 100;
    public static final int ACT_RES_CODE_LIST_EDITOR_CLOSE = 50;

    public static final String KEY_PREF_NOTIF_SOUND = "prefNotifSound";
    public static final String KEY_PREF_DICT_LANG = "prefDictionaryLanguage";

    /**
     * Pro status comes only from the stored special-event flag, not from hasPROVersion or the
     * paid-mode flag above.
     */
    public static boolean APP_IS_PRO(){
        return AppManager.instance.getPreference().wasSpecialEvent();
    }

    public static final String LIST_ENTITY_TYPE = "list";
    public static final String PRODUCT_ENTITY_TYPE = "listItem";
    public static final String UNIQUE_PRODUCT_ENTITY_TYPE = "uniqueItem";


    public static final int SET_ENTITY_UNCHANGED_DELAY = 3000;

    public static final int SYNC_DELAY = 7000;

    public static final int SYNC_NOTIFICATION_ID = 43;
    public static final int GCM_NOTIFICATION_ID = 42;

    public static final long OLD_DATA_TIME = -813934592L;
    public static final int MAX_LISTS_COUNT = 8;

    public static final int WAIT_SYNC_DELAY = 20000;
    public static final int FORSED_SYNC_DELAY = 0;
    public static final int FORCED_SEND_TOKEN_DELAY = 0;
    public static final int WAIT_SEND_TOKEN_DELAY = 10000;
    public static final int RESET_DELAY = 180000;

    public static final int DAYS_UNTIL_RATE = 7;
    public static final int DAYS_UNTIL_SUBSCRIBE = 9;
    public static final int DAYS_UNTIL_ABOUT_PRO = 3;

    public static final String ENTITIES_UPDATE_INTENT = "com.jalvino.android.bmp.intent.action.ENTITIES_UPDATE";
    public static final String WIDGET_UPDATE_INTENT = "com.jalvino.android.bmp.intent.action.WIDGET_UPDATE";
    public static final String WIDGET_RESET_INTENT = "com.jalvino.android.bmp.intent.action.WIDGET_RESET";
    public static final String UPDATE_CURRENT_ADAPTER_INTENT = "com.jalvino.android.bmp.intent.action.UPDATE_CURRENT_ADAPTER";
    public static final String SYNC_STARTED_INTENT = "com.jalvino.android.bmp.intent.action.SYNC_STARTED";

    public static final String START_PRO_EVENT_INTENT = "com.jalvino.bmap.intent.action.START_PRO_EVENT";

    public static final String SYNC_STATUS_CHANGED = "syncStatusChanged";
    public static final String SYNC_STATUS_NORMAL = "syncStatusNormal";
    public static final String SYNC_STATUS_SENT = "syncStatusSent";

    public static final String SERVER_SETTING_PRO_EVENT = "android_pro";

    public static final String SYNC_RESPONSE_INTENT = "com.jalvino.android.bmp.SYNC_RESPONSE";
    public static final String SYNC_RESPONSE_STATUS_CODE = "response_status_code";

    public static final String NEED_LIST_UPDATE = "com.jalvino.android.bmp.NEED_LIST_UPDATE";

    public static final String LOGIN_STATUS_CHANGED = "com.jalvino.android.bmp.LOGIN_STATUS_CHANGED";

    public static final int SORT_BY_ABC = 0;
    public static final int SORT_BY_GROUP = 1;
    public static final int SORT_BY_POP = 2;

    public static final int DEFAULT_GROUP = 0;

    /**
     * All six group arrays below hold eight entries in the same order, so one index from 0 to 7,
     * with DEFAULT_GROUP picking the first, selects matching backgrounds and colors; an index of 8
     * or more throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] GROUPS_LIST_BACKGROUNDS = new int[]{
            R.drawable.bg_list_group_0, R.drawable.bg_list_group_1, R.drawable.bg_list_group_2, R.drawable.bg_list_group_3,
            R.drawable.bg_list_group_4, R.drawable.bg_list_group_5, R.drawable.bg_list_group_6, R.drawable.bg_list_group_7
    };

    public static final int[] GROUPS_HINTS_BACKGROUNDS = new int[]{
            R.drawable.bg_hint_group_0, R.drawable.bg_hint_group_1, R.drawable.bg_hint_group_2, R.drawable.bg_hint_group_3,
            R.drawable.bg_hint_group_4, R.drawable.bg_hint_group_5, R.drawable.bg_hint_group_6, R.drawable.bg_hint_group_7
    };

    public static final int[] GROUPS_UNQ_BACKGROUNDS = new int[]{
            R.drawable.bg_unq_group_0, R.drawable.bg_unq_group_1, R.drawable.bg_unq_group_2, R.drawable.bg_unq_group_3,
            R.drawable.bg_unq_group_4, R.drawable.bg_unq_group_5, R.drawable.bg_unq_group_6, R.drawable.bg_unq_group_7
    };

    public static final int[] GROUPS_UNQ_CK_BACKGROUNDS = new int[]{
            R.drawable.bg_unq_ck_group_0, R.drawable.bg_unq_ck_group_1, R.drawable.bg_unq_ck_group_2, R.drawable.bg_unq_ck_group_3,
            R.drawable.bg_unq_ck_group_4, R.drawable.bg_unq_ck_group_5, R.drawable.bg_unq_ck_group_6, R.drawable.bg_unq_ck_group_7
    };

    public static final int[] GROUPS_COLORS = new int[]{
            R.color.group_color_0, R.color.group_color_1, R.color.group_color_2, R.color.group_color_3,
            R.color.group_color_4, R.color.group_color_5, R.color.group_color_6, R.color.group_color_7
    };

    /**
     * Matches GROUPS_COLORS except at index 0, which uses a separate title color.
     */
    public static final int[] LIST_TITLE_COLORS = new int[]{
            R.color.title_color_0, R.color.group_color_1, R.color.group_color_2, R.color.group_color_3,
            R.color.group_color_4, R.color.group_color_5, R.color.group_color_6, R.color.group_color_7
    };

    public static final String LITE_APP_PATH = "com.jalvino.bmap";
    public static final String PRO_APP_PATH = "com.jalvino.bmap.pro";

    /**
     * Asks the package manager for the pro package; a missing package makes getApplicationInfo
     * throw, and any exception leaves the result false.
     */
    public static boolean hasPROVersion(){
        boolean rslt = false;
        try {
            AppManager.instance.getContext().getPackageManager().getApplicationInfo(PRO_APP_PATH, 0 );
            rslt = true;
        } catch(Exception exc){
            // No pro version installed
        }
        return rslt;
    }

    public static final String FULL_APP_ADDRESS = "market://details?id=com.jalvino.bmap.pro";

    /**
     * Exactly four digits: "1234" matches, "123" and "12345" do not.
     */
    public static final Pattern PIN_PATTERN = Pattern.compile("^\\d{4}$");
    public static final Pattern EMAIL_PATTERN = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]{2,}$");


    //---------------------API------------------------

    public static final int CONNECTION_TIMEOUT = 2*3*1000*30;

    /**
     * Standard HTTP status values; CODE_INTERNET_IS_ABSENT at -1 lies outside the HTTP range, so
     * it never equals a real status.
     */
    public static final int CODE_CREATED = 201;
    public static final int CODE_OK = 200;
    public static final int CODE_NO_CONTENT = 204;

    public static final int CODE_UNPROCESSABLE_ENTITY = 422;
    public static final int CODE_UNAUTORIZED = 401;
    public static final int CODE_LOKED = 423;
    public static final int CODE_INTERNET_IS_ABSENT = -1;

    /**
     * Returns the unique-item dictionary as an array split from one pipe-separated string
     * resource; the stored preference picks its language, and an empty preference means the
     * context's current locale is used.
     */
    public static String[] BASE_UNIQUE_PRODUCT_LIST(){
        String[] rslt = null;
        Context ctx = AppManager.instance.getContext();

        String language =
                PreferenceManager.getDefaultSharedPreferences(ctx).getString(KEY_PREF_DICT_LANG, "");

        if(language.length() > 0){
            // Load the dictionary in the user-selected language, then restore the default locale
            Configuration conf = new Configuration(ctx.getResources().getConfiguration());
            conf.locale = new Locale(language);
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            // A separate Resources built on a copied configuration reads the string in the chosen
            // locale without altering the context's own Configuration object.
            Resources res = new Resources(ctx.getAssets(), metrics, conf);
            String ul = res.getString(R.string.unique_items);
            conf.locale = Locale.getDefault();
            // The new Resources shares the context's AssetManager, so a configuration is reapplied
            // to the context's resources to set the locale back.
            ctx.getResources().updateConfiguration(conf, metrics);

            // The pattern is a character class, so | is matched literally: "Milk|Bread" gives
            // ["Milk", "Bread"]; String.split drops trailing empty entries, so a final | adds
            // nothing.
            rslt = ul.split("[|]");
        } else
            rslt = AppManager.instance.getContext()
                .getString(R.string.unique_items).split("[|]");


        return rslt;
    }

    //Task codes
    public static final int LOGIN_TASK_CODE         = 1;
    /**
     * Task codes are distinct and together cover 1 through 10, though declared out of numeric
     * order; a new code must not reuse any of them.
     */
    public  static final int LOGOUT_TASK_CODE        = 2;
    public  static final int REGISTRATION_TASK_CODE  = 3;
    public  static final int SUBSCRIBE_NEWS_TASK_CODE= 4;
    public  static final int PUSH_REGISTRATION_TASK_CODE = 9;
    public  static final int LOGIN_EXIST_TASK_CODE  = 6;
    public  static final int GET_SETTINGS_TASK_CODE  = 8;
    public  static final int SUBSCRIBE_NEWS_STATUS_TASK_CODE  = 7;
    public  static final int SYNC_TASK_CODE          = 5;
    public  static final int SEND_TOKEN_TASK_CODE    = 10;

    //Buttons animation duration
    public static final int BUTTON_START_ANIMATION_DURATION = 0;
    public static final int BUTTON_REVERSE_ANIMATION_DURATION = 100;

    //Sync modes
    public static final int FLAG_NORMAL_SYNC  = 0;
    /**
     * Sync modes are plain distinct values 0 to 2, not bit flags meant to be combined.
     */
    public static final int FLAG_FORCED_SYNC  = 1;
    public static final int FLAG_SYNC_AND_EXIT = 2;

    public static String getOSVersion(){
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersion(){
        Context context = AppManager.instance.getContext();
        // If the package lookup throws, the caller gets "unknown" instead of an exception.
        String rslt = "unknown";
        try {
            rslt =  context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e){}
        return rslt;
    }

    public static String getUserEmail(Context context){
        String rslt = "";
        // Takes the name of the first account of this type whose name is not null; with no such
        // account the result stays an empty string.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");

        for (Account account : accounts) {
            if(account.name != null) {
                rslt = account.name;
                break;
            }
        }

        return rslt;
    }

    public static String getDeviceName() {
        // Joined with one space, so maker "Maker" and model "M1" give "Maker M1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

}
