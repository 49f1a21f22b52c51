/*
 * Holds the JSON key strings used by code in this package to name fields in ad, device, event,
 * pop-up and session objects, with the groups marked by the block comments. Every member is a
 * static final String, and the class is package-private, so only classes in this package can use
 * these keys.
 */
package com.veldarix.android.sdk.ext.json;

/**
 * Every field is a compile-time constant, so Java inlines each value into the classes that use it.
 * After changing a value, every class in the package that reads it must be recompiled, or it will
 * keep using the old key.
 */
class JsonFields {
    /* GENERAL Tags */
    static final String ADS = "ads";
    static final String ZONE = "zone";
    static final String ZONES = "zones";
    static final String ACTIVECAMPAIGNS = "active_campaigns";
    static final String DEVICE = "device";

    /* Ad Config Tags */
    static final String ADID = "ad_id";
    static final String ALLOWRETARGETING = "allow_retargeting";
    static final String PAYLOAD = "payload";
    static final String PARAMS = "init_params";
    static final String MINMATCHLENGTH = "min_match_length";

    /* Device Info Tags */
    static final String APPID = "app_id";
    static final String BUNDLEID = "bundle_id";
    static final String BUNDLEVERSION = "bundle_version";
    /**
     * This key is "device_udid", not "udid". The interaction-event key UDID below is a separate
     * field, so swapping the two constants would read or write a different field.
     */
    static final String DEVICEUDID = "device_udid";
    static final String SESSIONID = "session_id";
    static final String SDKVERSION = "sdk_version";
    static final String LOCALE = "locale";
    static final String CARRIER = "carrier";
    static final String OS = "os";
    static final String OSV = "osv";
    static final String DW = "dw";
    static final String DH = "dh";
    static final String DENSITY = "density";

    /* Interaction Event Tags */
    static final String UDID = "udid";
    static final String TIMEZONE = "timezone";
    static final String DATETIME = "datetime";
    static final String IMPRESSIONID = "impression_id";
    static final String EVENTPATH = "event_path";
    static final String EVENTTYPE = "event_type";

    /* App Event Tags */
    static final String AD_TYPE = "ad_type";
    static final String AD_URL = "ad_url";
    static final String APP_ERRORS = "errors";
    static final String APP_EVENTS = "events";
    static final String APP_ERRORCODE = "error_code";
    static final String APP_ERRORMESSAGE = "error_message";
    static final String APP_ERRORPARAMS = "error_params";
    static final String APP_ERRORTIMESTAMP = "error_timestamp";
    static final String APP_EVENTNAME = "event_name";
    static final String APP_EVENTPARAMS = "event_params";
    static final String APP_EVENTSOURCE = "event_source";
    static final String APP_EVENTTIMESTAMP = "event_timestamp";
    /**
     * Holds the same string as APP_EVENTNAME, so both constants select the same "event_name"
     * field. If one value is edited and the other is not, the two will point at different keys.
     */
    static final String EVENTNAME = "event_name";

    /* Ad Presentation Tags */
    static final String SEARCHID = "search_id";
    static final String IMAGE_ORIENTATION = "orientation";
    static final String REFRESHTIME = "refresh_time";
    /**
     * Holds the same string as REFRESHTIME, so either constant reads and writes "refresh_time".
     * Keep the two values equal when changing either one.
     */
    static final String REFRESH_TIME = "refresh_time";
    static final String HIDE_AFTER_INTERACTION = "hide_after_interaction";

    /* Image Tags */
    static final String IMAGES = "images";
    static final String IMAGE_URL = "url";

    /* Pop-up Tags */
    static final String POPUP = "popup";
    /**
     * The wire key is just "type". The POPUP_ prefix appears only in the constant's name, and the
     * same is true of "orientation" and "url" above.
     */
    static final String POPUP_TYPE = "type";
    static final String POPUP_TITLE_TEXT = "title_text";
    static final String POPUP_HIDE_BANNER = "hide_banner";
    static final String POPUP_BACKGROUND_COLOR = "background_color";
    static final String POPUP_TEXT_COLOR = "text_color";
    static final String POPUP_HIDE_BROWSER_NAV = "hide_browser_nav";
    static final String POPUP_HIDE_CLOSE_BTN = "hide_close_btn";
    static final String POPUP_ALT_CLOSE_BTN = "alt_close_btn";

    /* Content Body Tags */
    static final String PORTZONEWIDTH = "port_zone_width";
    static final String PORTZONEHEIGHT = "port_zone_height";
    static final String LANDZONEWIDTH = "land_zone_width";
    static final String LANDZONEHEIGHT = "land_zone_height";
    static final String TRACKING_HTML = "tracking_html";
    static final String JSON = "json";

    /* Ad Body Tags */
    static final String ICON = "icon";
    static final String TAGLINE = "tagline";
    /**
     * Unlike the other keys, this one uses a hyphen instead of an underscore. It must match the
     * JSON exactly, so it cannot be renamed to "list_items".
     */
    static final String CONTENT_LIST_ITEMS = "list-items";

    /* Keyword Body Tags */
    static final String TERM = "term";
    static final String REPLACEMENT = "replacement";

    /* Action Tags */
    static final String ACTION_PATH = "act_path";
    static final String ACTION_TYPE = "act_type";

    /* Polling Options */
    static final String POLLINGINTERVALMS = "polling_interval_ms";

    /* Autofill Options */
    static final String AUTOFILL = "autofill";
    static final String USERINPUT = "user_input";

    /* Session Details */
    static final String SESSIONEXPIRESAT = "session_expires_at";
}
