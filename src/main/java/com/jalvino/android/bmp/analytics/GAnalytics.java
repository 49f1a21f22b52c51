/*
 * Turns app events into Google Analytics hits through one Tracker built in the constructor. Each
 * public method picks a category and action string, usually adds a label, and calls a private
 * sendEvent overload. These overloads refresh the user id from SharedData and send an event hit,
 * or return silently when no tracker was created. User traits go out as custom dimensions on
 * screen-view hits, and a successful subscription goes out as an ecommerce purchase. sendUseCounts
 * adds install-time dimensions only on the first app open.
 */
package com.jalvino.android.bmp.analytics;

import android.content.Context;

import com.jalvino.android.bmp.configs.FlavorConfig;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.managers.SharedData;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class GAnalytics implements IAnalytics {

    /**
     * Values are sent verbatim, and the same action text, such as "open", appears under several
     * categories, so reports must be split by category as well.
     */
    private static final String CATEGORY_OPEN = "open";
    private static final String ACTION_OPEN_DAYS_SINCE_LAST_OPENED = "days_since_last_opened";
    private static final String ACTION_OPEN_DAYS_USED = "days_used";

    private static final String CATEGORY_CHANGE_LANG = "change_lang";

    private static final String CATEGORY_SETTINGS = "settings";
    private static final String ACTION_SETTINGS_OPEN = "open";
    private static final String ACTION_SETTINGS_PROMO_CODE = "promo_code";
    private static final String ACTION_SETTINGS_APP_SETTINGS = "global_settings";
    private static final String ACTION_SETTINGS_SCREEN_LOCK = "screen_lock";
    private static final String ACTION_SETTINGS_LANGUAGE = "language";

    private static final String CATEGORY_SUBSCRIPTION_WINDOW = "subscription_window";
    private static final String ACTION_SUBSCRIPTION_WINDOW_OPEN = "open";
    private static final String ACTION_SUBSCRIPTION_WINDOW_PURCHASE = "purchase";
    private static final String ACTION_SUBSCRIPTION_WINDOW_STEP_2 = "step_2";

    private static final String CATEGORY_SUBSCRIPTION = "subscription";
    private static final String ACTION_SUBSCRIPTION_REGISTRATION = "registration";

    private static final String CATEGORY_PURCHASE_FAILED = "purchase_failed";
    private static final String ACTION_PURCHASE_FAILED_PRODUCT = "product";
    private static final String ACTION_PURCHASE_FAILED_COUNTRY = "country";
    private static final String ACTION_PURCHASE_FAILED_DATE = "date";
    private static final String ACTION_PURCHASE_FAILED_ERROR_WINDOW = "error_window";

    private static final String CATEGORY_SUBSCRIPTION_TIME = "subscription_time";
    private static final String ACTION_SUBSCRIPTION_TIME_DAYS_SINCE_INSTALL = "days_since_install";
    private static final String ACTION_SUBSCRIPTION_TIME_DAYS_SINCE_LAST_OPENED = "days_since_last_opened";

    private static final String CATEGORY_PRODUCT = "item";
    private static final String ACTION_PRODUCT_PURCHASE = "cross_off_item";
    private static final String ACTION_PRODUCT_ADD_AMOUNT = "add_amount";
    private static final String ACTION_PRODUCT_DELETE = "delete_item";
    private static final String ACTION_PRODUCT_ADD = "add_item";
    private static final String ACTION_PRODUCT_EDIT = "edit_item";
    private static final String ACTION_PRODUCT_ADD_GROUP = "add_color";
    private static final String ACTION_PRODUCT_CLICK_FAB = "item_field_tap";
    private static final String ACTION_PRODUCT_DELETE_PURCHASED = "delete_cross_off_item";
    private static final String ACTION_PRODUCT_CLICK_HINT = "hint_clicked";

    private static final String CATEGORY_LIST = "list";
    private static final String ACTION_LIST_NEW = "new_list";
    private static final String ACTION_LIST_OPEN = "open";
    private static final String ACTION_LIST_CLOSE = "close";
    private static final String ACTION_LIST_RENAME = "name_list";
    private static final String ACTION_LIST_DELETE = "delete_list";
    private static final String ACTION_LIST_SEND_TO = "send_list";
    private static final String ACTION_LIST_DUPLICATE = "duplicate_list";
    private static final String ACTION_LIST_GOTO_URL = "gotoURL";

    private static final String CATEGORY_DICTIONARY = "dictionary";
    private static final String ACTION_DICTIONARY_CLICK_ALPHABET = "scroll_dictionary_alphabet";
    private static final String ACTION_DICTIONARY_ICON_TAP = "icon_tap";
    private static final String ACTION_DICTIONARY_SORT = "sort_dictionary";
    private static final String ACTION_DICTIONARY_EDIT = "change_dictionary_item_color";
    private static final String ACTION_DICTIONARY_DELETE = "delete_dictionary_item";

    private static final String CATEGORY_LISTS = "lists";

    private static final String CATEGORY_PLATFORM = "platform";
    private static final String ACTION_PLATFORM_DEVICE = "device";

    private static final String CATEGORY_REGISTERED = "registered";
    private static final String ACTION_REGISTERED_DAYS_SINCE_INSTALL = "days_since_install";

    private static final String CATEGORY_EMPTY_LIST = "empty_list";

    private static final String CATEGORY_ERRORS = "errors";
    private static final String ACTION_ERRORS_SYNC_FAILED = "sync_failed";
    private static final String ACTION_ERRORS_LOGIN_FAILED = "login_failed";
    private static final String ACTION_ERRORS_REGISTRATION_FAILED = "registration_failed";

    private static final String CATEGORY_SESSION = "session";
    private static final String ACTION_SESSION_ITEMS_ADDED = "items_added";
    private static final String ACTION_SESSION_ITEMS_CROSSED_OFF = "items_crossed_off";
    private static final String ACTION_SESSION_ITEMS_DELETED = "items_deleted";
    private static final String ACTION_SESSION_LISTS_CREATED = "lists_created";

    private static final String CATEGORY_CAMPAIGNS = "campaigns";

    private static final String CATEGORY_BANNER = "banner";

    private static final String CATEGORY_ACCOUNT = "account";
    private static final String ACTION_ACCOUNT_LOGIN = "login";
    private static final String ACTION_ACCOUNT_REGISTRATION = "registration";
    private static final String ACTION_ACCOUNT_PIN_RECOVER = "pin_recover";

    private static final String CATEGORY_FEEDBACK = "feedback";
    private static final String ACTION_FEEDBACK_SUPPORT = "support";

    private static final String CATEGORY_RATING = "rating";

    private static final String CATEGORY_PUSH = "push";
    private static final String CATEGORY_CONTACTS = "contacts";

    private static final String CATEGORY_INSTALLED_EVENT = "installed_event";

    private static final String CATEGORY_MEASUREMENTS = "measurements";
    private static final String CATEGORY_GROCERIES = "groceries";

    private static final String ACTION_CONTACTS_SHARE_LIST = "share_list";
    private static final String ACTION_CONTACTS_INVITE = "invite";

    /**
     * Slot numbers passed to setCustomDimension: sendUseCounts puts the install date in 1 and the
     * store name in 4, and the other helpers put user state in 2 and language in 3.
     */
    private static final int INDEX_INSTALLED_DATE = 1;
    private static final int INDEX_USER = 2;
    private static final int INDEX_LANGUAGE = 3;
    private static final int INDEX_STORE = 4;

    /**
     * Stays null if construction failed; every send method checks it and does nothing in that
     * case.
     */
    private Tracker tracker;

    public GAnalytics(Context context, int gaId) {
        // Any failure while building the tracker is logged and swallowed, which leaves an instance
        // that silently sends nothing.
        try {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
            tracker = googleAnalytics.newTracker(gaId);
            // These tracker fields apply to every later hit, so USD becomes the currency of the
            // revenue sent by subscribeSuccess.
            tracker.enableAdvertisingIdCollection(true);
            tracker.set("&cu", "USD");
        } catch (Exception e) {
            Logger.traceException("[analytics] GAnalytics.constructor() error =", e);
        }
    }

    private void platform() {
        sendEvent(CATEGORY_PLATFORM, ACTION_PLATFORM_DEVICE, "Android");
    }

    /**
     * The install event has an empty action and no label; the category alone identifies it.
     */
    private void installed() {
        sendEvent(CATEGORY_INSTALLED_EVENT, "");
    }

    private void sendUserLanguage() {
        String language = SharedData.getLanguage();
        sendCustomDimension(INDEX_LANGUAGE, language);
    }

    private void sendUserStateDimension() {
        String user;
        // The checks run in order, so a new user reports "new" even if registered; otherwise
        // getIsRegistered true gives "logged" and false gives "registered".
        if (SharedData.getUserIsNew()) {
            user = "new";
        } else if (SharedData.getIsRegistered()) {
            user = "logged";
        } else {
            user = "registered";
        }

        sendCustomDimension(INDEX_USER, user);
    }

    private void updateTracker() {
        String uid = SharedData.getLogin();
        // An empty login leaves any "&uid" set earlier in place instead of clearing it.
        if (!uid.isEmpty()) {
            tracker.set("&uid", uid);
        }
    }

    /**
     * The two-argument form passes a null label; it checks the tracker and refreshes the uid
     * before delegating, and the three-argument form repeats both steps.
     */
    private void sendEvent(String category, String action) {
        Logger.trace("[analytics] GAnalytics.sendEvent: ", tracker != null, category, action);
        if (tracker == null) {
            return;
        }
        updateTracker();
        sendEvent(category, action, null);
    }

    private void sendEvent(String category, String action, String label) {
        Logger.trace("[analytics] GAnalytics.sendEvent: ", tracker != null, category, action, label);
        if (tracker == null) {
            return;
        }
        updateTracker();
        tracker.send(new HitBuilders.EventBuilder(category, action).setLabel(label).build());
    }

    /**
     * The only overload that sets the numeric event value.
     */
    private void sendEvent(String category, String action, String label, long value) {
        Logger.trace("[analytics] GAnalytics.sendEvent: ", tracker != null, category, action, label, value);
        if (tracker == null) {
            return;
        }
        updateTracker();
        tracker.send(new HitBuilders.EventBuilder(category, action).setLabel(label).setValue(value).build());
    }

    private void sendCustomDimension(int index, String value) {
        Logger.trace("[analytics] GAnalytics.sendCustomDimension: ", tracker != null, index, value);
        if (tracker == null) {
            return;
        }
        updateTracker();
        // The dimension travels on a screen-view hit that has no screen name set.
        tracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(index, value).build());
    }


    /**
     * Unlike sendEvent this skips updateTracker, so the hit carries whatever "&uid" an earlier
     * send left on the tracker.
     */
    private void sendTransaction(Product product, ProductAction action) {
        if (tracker == null) {
            return;
        }
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(action);
        tracker.send(builder.build());
    }

    @Override
    public void sendUseCounts() {
        // Only the first open (count exactly 1) sends the install event, platform, install date
        // and store; user state and language go out on every call.
        if (SharedData.getOpenAppCount() == 1) {
            installed();
            platform();
            // The install date is rebuilt from a day count: the calendar starts at epoch millis 0
            // and adds getFirstInstalledDay days, so 18000 gives "19-04-14" with a UTC default
            // time zone. West of UTC, epoch 0 is 1969-12-31 locally, which makes the result one
            // day earlier.
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(0);
            // The long day count is narrowed with an int cast before it is added.
            int days = (int) SharedData.getFirstInstalledDay();
            calendar.add(Calendar.DATE, days);
            // "yy" keeps only a two-digit year.
            String date = new SimpleDateFormat("yy-MM-dd").format(calendar.getTime());
            sendCustomDimension(INDEX_INSTALLED_DATE, date);
            sendCustomDimension(INDEX_STORE, FlavorConfig.getMarketName());
        }
        sendUserStateDimension();
        sendUserLanguage();
    }

    @Override
    public void openApp(String daysSinceLastOpened, String count) {
        // Two separate events, each carrying its string argument as the label.
        sendEvent(CATEGORY_OPEN, ACTION_OPEN_DAYS_SINCE_LAST_OPENED, daysSinceLastOpened);
        sendEvent(CATEGORY_OPEN, ACTION_OPEN_DAYS_USED, count);
    }

    @Override
    public void changeSystemLanguage(String language) {
        // The language itself is the action, and no label is sent.
        sendEvent(CATEGORY_CHANGE_LANG, language);
    }

    @Override
    public void openSettings() {
        sendEvent(CATEGORY_SETTINGS, ACTION_SETTINGS_OPEN);
    }

    @Override
    public void openPromoCodeClick() {
        sendEvent(CATEGORY_SETTINGS, ACTION_SETTINGS_PROMO_CODE);
    }

    @Override
    public void openAppSettings() {
        sendEvent(CATEGORY_SETTINGS, ACTION_SETTINGS_APP_SETTINGS);
    }

    @Override
    public void changeFreezeSettings(String status) {
        sendEvent(CATEGORY_SETTINGS, ACTION_SETTINGS_SCREEN_LOCK, status);
    }

    @Override
    public void changeLanguage(String language) {
        sendEvent(CATEGORY_SETTINGS, ACTION_SETTINGS_LANGUAGE, language);
    }

    @Override
    public void openInApp(String from) {
        sendEvent(CATEGORY_SUBSCRIPTION_WINDOW, ACTION_SUBSCRIPTION_WINDOW_OPEN, from);
    }

    @Override
    public void inAppClick(String product) {
        sendEvent(CATEGORY_SUBSCRIPTION_WINDOW, ACTION_SUBSCRIPTION_WINDOW_PURCHASE, product);
    }

    @Override
    public void dialogAfterInApp(String product) {
        sendEvent(CATEGORY_SUBSCRIPTION_WINDOW, ACTION_SUBSCRIPTION_WINDOW_STEP_2, product);
    }

    @Override
    public void subscribeSuccess(String productName, double price) {
        // The current time in millis serves as both product id and transaction id, so two
        // purchases within the same millisecond share one id.
        String transactionId = String.valueOf(System.currentTimeMillis());
        // Quantity 1 with zero tax and shipping makes revenue equal to price, in the USD currency
        // set in the constructor.
        sendTransaction(new Product()
                        .setId(transactionId)
                        .setName(productName)
                        .setCategory("inapp")
                        .setPrice(price)
                        .setQuantity(1),
                new ProductAction(ProductAction.ACTION_PURCHASE)
                        .setTransactionId(transactionId)
                        .setTransactionAffiliation("Google Store - Online")
                        .setTransactionRevenue(price)
                        .setTransactionTax(0d)
                        .setTransactionShipping(0d));
    }

    @Override
    public void subscribeFiled(String product, String country, String date) {
        // Each detail is a separate event under purchase_failed, so one failure produces three
        // hits.
        sendEvent(CATEGORY_PURCHASE_FAILED, ACTION_PURCHASE_FAILED_PRODUCT, product);
        sendEvent(CATEGORY_PURCHASE_FAILED, ACTION_PURCHASE_FAILED_COUNTRY, country);
        sendEvent(CATEGORY_PURCHASE_FAILED, ACTION_PURCHASE_FAILED_DATE, date);
    }

    @Override
    public void errorSubscribeDialog(String product) {
        sendEvent(CATEGORY_PURCHASE_FAILED, ACTION_PURCHASE_FAILED_ERROR_WINDOW, product);
    }

    @Override
    public void subscribeNews(String product) {
        sendEvent(CATEGORY_SUBSCRIPTION, ACTION_SUBSCRIPTION_REGISTRATION, product);
    }

    @Override
    public void subscriptionTime(String daysSinceInstalled, String daysSinceLastOpened) {
        sendEvent(CATEGORY_SUBSCRIPTION_TIME, ACTION_SUBSCRIPTION_TIME_DAYS_SINCE_INSTALL, daysSinceInstalled);
        sendEvent(CATEGORY_SUBSCRIPTION_TIME, ACTION_SUBSCRIPTION_TIME_DAYS_SINCE_LAST_OPENED, daysSinceLastOpened);
    }

    @Override
    public void registered(String days) {
        sendEvent(CATEGORY_REGISTERED, ACTION_REGISTERED_DAYS_SINCE_INSTALL, days);
    }

    @Override
    public void sendProductPurchase(String status) {
        sendEvent(CATEGORY_PRODUCT, ACTION_PRODUCT_PURCHASE, status);
    }

    @Override
    public void sendProductAddAmount(String method) {
        sendEvent(CATEGORY_PRODUCT, ACTION_PRODUCT_ADD_AMOUNT, method);
    }

    @Override
    public void sendProductDelete(String from) {
        sendEvent(CATEGORY_PRODUCT, ACTION_PRODUCT_DELETE, from);
    }

    @Override
    public void sendProductAdd(String inputMethod) {
        sendEvent(CATEGORY_PRODUCT, ACTION_PRODUCT_ADD, inputMethod);
    }

    @Override
    public void sendProductEdit(String state) {
        sendEvent(CATEGORY_PRODUCT, ACTION_PRODUCT_EDIT, state);
    }

    @Override
    public void sendProductAddGroup() {
        sendEvent(CATEGORY_PRODUCT, ACTION_PRODUCT_ADD_GROUP);
    }

    @Override
    public void sendClickFab() {
        sendEvent(CATEGORY_PRODUCT, ACTION_PRODUCT_CLICK_FAB);
    }

    @Override
    public void sendProductPurchasedDelete(String from) {
        sendEvent(CATEGORY_PRODUCT, ACTION_PRODUCT_DELETE_PURCHASED, from);
    }

    @Override
    public void sendHintClicked(int hintCount) {
        // The count goes out as label text, not as the event value.
        sendEvent(CATEGORY_PRODUCT, ACTION_PRODUCT_CLICK_HINT, String.valueOf(hintCount));
    }

    @Override
    public void sendCreateNewList() {
        sendEvent(CATEGORY_LIST, ACTION_LIST_NEW);
    }

    @Override
    public void sendCloseList(String fromScreen) {
        sendEvent(CATEGORY_LIST, ACTION_LIST_CLOSE, fromScreen);
    }

    @Override
    public void sendOpenList(String from) {
        sendEvent(CATEGORY_LIST, ACTION_LIST_OPEN, from);
    }

    @Override
    public void sendRenameList(String status) {
        sendEvent(CATEGORY_LIST, ACTION_LIST_RENAME, status);
    }

    @Override
    public void sendDeleteList() {
        // The label is always the fixed text "deleted".
        sendEvent(CATEGORY_LIST, ACTION_LIST_DELETE, "deleted");
    }

    @Override
    public void sendSendToList() {
        sendEvent(CATEGORY_LIST, ACTION_LIST_SEND_TO);
    }

    @Override
    public void sendDuplicateList() {
        sendEvent(CATEGORY_LIST, ACTION_LIST_DUPLICATE);
    }

    @Override
    public void sendOpenListLink(String status) {
        sendEvent(CATEGORY_LIST, ACTION_LIST_GOTO_URL, status);
    }

    @Override
    public void touchIndexScroll() {
        sendEvent(CATEGORY_DICTIONARY, ACTION_DICTIONARY_CLICK_ALPHABET);
    }

    @Override
    public void openDictionary() {
        sendEvent(CATEGORY_DICTIONARY, ACTION_DICTIONARY_ICON_TAP);
    }

    @Override
    public void addProductFromTab(String group) {
        sendEvent(CATEGORY_DICTIONARY, ACTION_DICTIONARY_SORT, group);
    }

    @Override
    public void changeUniqueGroup() {
        sendEvent(CATEGORY_DICTIONARY, ACTION_DICTIONARY_EDIT);
    }

    @Override
    public void deleteUnique() {
        sendEvent(CATEGORY_DICTIONARY, ACTION_DICTIONARY_DELETE);
    }

    @Override
    public void hasLists(String status) {
        // status becomes the action under "lists", with no label.
        sendEvent(CATEGORY_LISTS, status);
    }

    @Override
    public void emptyList() {
        // Empty action and no label, as with the install event.
        sendEvent(CATEGORY_EMPTY_LIST, "");
    }

    @Override
    public void syncError(String errorMessage) {
        sendEvent(CATEGORY_ERRORS, ACTION_ERRORS_SYNC_FAILED, errorMessage);
    }

    @Override
    public void signUpError(String errorMessage) {
        sendEvent(CATEGORY_ERRORS, ACTION_ERRORS_REGISTRATION_FAILED, errorMessage);
    }

    @Override
    public void loginError(String errorMessage) {
        sendEvent(CATEGORY_ERRORS, ACTION_ERRORS_LOGIN_FAILED, errorMessage);
    }

    @Override
    public void login(String type) {
        sendEvent(CATEGORY_ACCOUNT, ACTION_ACCOUNT_LOGIN, type);
    }

    @Override
    public void forgotPin(String msg) {
        sendEvent(CATEGORY_ACCOUNT, ACTION_ACCOUNT_PIN_RECOVER, msg);
    }

    @Override
    public void signUp(String type) {
        sendEvent(CATEGORY_ACCOUNT, ACTION_ACCOUNT_REGISTRATION, type);
    }

    @Override
    public void feedback() {
        sendEvent(CATEGORY_FEEDBACK, ACTION_FEEDBACK_SUPPORT);
    }

    @Override
    public void sendPrevSession(String added, String purchased, String deleted, String created) {
        // Four hits, one for each counter, each sent as a label string.
        sendEvent(CATEGORY_SESSION, ACTION_SESSION_ITEMS_ADDED, added);
        sendEvent(CATEGORY_SESSION, ACTION_SESSION_ITEMS_CROSSED_OFF, purchased);
        sendEvent(CATEGORY_SESSION, ACTION_SESSION_ITEMS_DELETED, deleted);
        sendEvent(CATEGORY_SESSION, ACTION_SESSION_LISTS_CREATED, created);
    }

    @Override
    public void ads(String status, String type) {
        // In ads, banner, rateUsShow and push the first argument becomes the action and the second
        // the label.
        sendEvent(CATEGORY_CAMPAIGNS, status, type);
    }

    @Override
    public void banner(String status, String product) {
        sendEvent(CATEGORY_BANNER, status, product);
    }

    @Override
    public void rateUsShow(String status, String from) {
        sendEvent(CATEGORY_RATING, status, from);
    }

    @Override
    public void push(String status, String pushType) {
        sendEvent(CATEGORY_PUSH, status, pushType);
    }

    @Override
    public void sendContactsShareCount(int count) {
        // The count is turned into label text; sendContactsNewUserCount does the same under the
        // invite action.
        sendEvent(CATEGORY_CONTACTS, ACTION_CONTACTS_SHARE_LIST, String.valueOf(count));
    }

    @Override
    public void sendContactsNewUserCount(int count) {
        sendEvent(CATEGORY_CONTACTS, ACTION_CONTACTS_INVITE, String.valueOf(count));
    }

    @Override
    public void sendMeasurements(String status) {
        // status is used as the action with no label; sendGroceriesProduct does the same under
        // groceries.
        sendEvent(CATEGORY_MEASUREMENTS, status);
    }

    @Override
    public void sendGroceriesProduct(String status) {
        sendEvent(CATEGORY_GROCERIES, status);
    }
}
