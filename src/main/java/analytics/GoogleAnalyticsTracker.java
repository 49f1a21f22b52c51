/*
 * Sends the Analytics events to Google Analytics through a single Tracker made in the constructor.
 * Every public method reduces to one of four private helpers: event hits with or without a label,
 * screen-view hits that carry a custom dimension, and a screen-view hit that carries an ecommerce
 * product action. The tracker stays null if construction failed, and the event and dimension
 * helpers then log the call and drop it. Before each event or dimension hit the stored login is
 * set as the user id, so hits are tied to the account once one exists. trackAppStart sends install
 * details on the first open and user status and language dimensions on every start.
 */
package analytics;

import app.core.SharedData;
import com.jalvino.android.bmp.log.Logger;
import config.Billing;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 *  Google Analytics
 */

public class GoogleAnalyticsTracker implements Analytics {

    /**
     * Stays null when the constructor threw; every helper except sendProductAction checks for null
     * before using it.
     */
    private Tracker tracker;

    public GoogleAnalyticsTracker(Context context, int analyticTrackingId) {

        // Any exception while creating the tracker is logged and swallowed, so constructing this
        // class never fails but may leave it inert.
        try {

            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
            tracker = googleAnalytics.newTracker(analyticTrackingId);
            tracker.enableAdvertisingIdCollection(true);
            // "&cu" is the currency-code hit parameter; setting it on the tracker applies USD to
            // every later hit it sends.
            tracker.set("&cu", "USD");
        }
        catch (Exception e) {
            Logger.e("[analytics] GAnalytics.constructor() error =", e);
        }
    }

    private void sendInstalledEvent() {
        // An empty action string, so the category alone identifies the event.
        sendEvent("installed_event", ""); // sent first time = 1
    }

    private void sendPlatformDimension() {
        sendEventWithLabel("platform", "device", "Android");
    }

    /**
     * Custom dimensions travel on a screen-view hit, so each call sends one hit carrying one
     * dimension index and value.
     */
    private void sendCustomDimension(int index, String data) {
        Logger.d("[analytics] GAnalytics.sendCustomDimension: ", (tracker != null), index, data);

        if (tracker == null)
            return;

        // The user id is set again before every hit because the login may change while the tracker
        // lives.
        setUserId();

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(index, data);
        tracker.send(builder.build());
    }

    /**
     * Sends an event with no label; the null check here and the one in sendEventWithLabel both
     * drop the call when the tracker is missing.
     */
    private void sendEvent(String category, String action) {
        Logger.d("[analytics] GAnalytics.sendEvent: ", (tracker != null), category, action);

        if (tracker == null)
            return;

        setUserId();
        sendEventWithLabel(category, action, null);
    }

    private void sendEventWithLabel(String category, String action, String label) {
        Logger.d("[analytics] GAnalytics.sendEvent: ", (tracker != null), category,  action,  label);

        if (tracker == null)
            return;

        setUserId();
        // Category, action and label come straight from the caller, so the public methods below
        // fix the first two and usually pass their argument as the label.
        tracker.send(new HitBuilders.EventBuilder(category, action)  // category,action,label
                .setLabel(label)
                .build());
    }

    /**
     * Used by trackInAppPurchase; the product and its action go together on one screen-view hit.
     */
    private void sendProductAction(Product product, ProductAction action) {

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(action);
        tracker.send(builder.build());
    }

    private void sendVersionDimension() {
        // Dimension 3 carries the stored language.
        sendCustomDimension(3, SharedData.getLanguage());
    }

    private void sendUserStatusDimension() {

        String status;
        // Order matters: isNewUser is tested first, so a user who is both new and registered
        // reports "new".
        if (SharedData.isNewUser())
            status = "new";
        else if (SharedData.isRegistered())
            status = "logged";
        else
            status = "registered";
        // Dimension 2 carries the status chosen above.
        sendCustomDimension(2, status);
    }

    /**
     * Requires a non-null tracker, which every caller has already checked. An empty login sets
     * nothing, so a user id set earlier on this tracker stays in place.
     */
    private void setUserId() {

        String login = SharedData.getLogin();

        // Calls isEmpty on the login directly, so getLogin must return a non-null string.
        if (!login.isEmpty())
            tracker.set("&uid", login);
    }

    @Override
    public void trackAddAmount(String list_id) {
        sendEventWithLabel("item", "add_amount", list_id);
    }

    @Override
    public void trackRegistrationFailed(String from) {
        sendEventWithLabel("errors", "registration_failed", from);
    }

    @Override
    public void trackDeleteItem(String list_id) {
        sendEventWithLabel("item", "delete_item", list_id);
    }

    @Override
    public void trackAddItem(String list_id) {
        sendEventWithLabel("item", "add_item", list_id);
    }

    @Override
    public void trackDuplicateList() {
        sendEvent("list", "duplicate_list");
    }

    @Override
    public void trackLanguageSetting(String new_lang) {
        sendEventWithLabel("settings", "language", new_lang);
    }

    @Override
    public void trackGlobalSettings() {
        sendEvent("settings", "global_settings");
    }

    @Override
    public void trackDeleteCrossedOffItem(String list_id) {
        sendEventWithLabel("item", "delete_cross_off_item", list_id);
    }

    @Override
    public void trackPurchaseErrorWindow(String source) {
        sendEventWithLabel("purchase_failed", "error_window", source);
    }

    @Override
    public void trackSendList() {
        sendEvent("list", "send_list");
    }

    @Override
    public void trackSubscriptionPurchase(String type) {
        sendEventWithLabel("subscription_window", "purchase", type);
    }

    @Override
    public void trackNewList() {
        sendEvent("list", "new_list");
    }

    @Override
    public void trackInAppPurchase(String paymentId, double amount, String currencyCode) {

        // The current time in milliseconds serves as both the product id and the transaction id,
        // so two purchases in the same millisecond share an id.
        String transactionId = String.valueOf(System.currentTimeMillis());
        // paymentId becomes the product name, with quantity 1 and zero tax and shipping.
        sendProductAction(new Product()
                .setId(transactionId)
                .setName(paymentId)
                .setCategory("inapp")
                .setQuantity(1),
                new ProductAction("purchase")
                        .setTransactionId(transactionId)
                        .setTransactionAffiliation("Google Store - Online")
                        .setTransactionTax(0.00)
                        .setTransactionShipping(0.00));
    }

    @Override
    public void trackHintClicked(int position) {
        // The position goes out as a decimal string label, for example 2 becomes "2".
        sendEventWithLabel("item", "hint_clicked", String.valueOf(position));
    }

    @Override
    public void trackListsAction(String action) {
        // The caller's action becomes the event action under category "lists", with no label.
        sendEvent("lists", action);
    }

    @Override
    public void trackDeleteList() {
        // The label is always the fixed string "deleted".
        sendEventWithLabel("list", "delete_list", "deleted");
    }

    @Override
    public void trackListOpened(String list_id) {
        sendEventWithLabel("list", "open", list_id);
    }

    @Override
    public void trackPinRecover(String action) {
        sendEventWithLabel("account", "pin_recover", action);
    }

    @Override
    public void trackSupportFeedback() {
        sendEvent("feedback", "support");
    }

    @Override
    public void trackListClosed(String list_id) {
        sendEventWithLabel("list", "close", list_id);
    }

    @Override
    public void trackLogin(String from) {
        sendEventWithLabel("account", "login", from);
    }

    @Override
    public void trackEmptyList() {
        sendEvent("empty_list", "");
    }

    @Override
    public void trackDictionaryIconTap() {
        sendEvent("dictionary", "icon_tap");
    }

    @Override
    public void trackAddColor() {
        sendEvent("item", "add_color");
    }

    @Override
    public void trackSubscriptionRegistration(String from) {
        sendEventWithLabel("subscription", "registration", from);
    }

    @Override
    public void trackSyncFailed(String from) {
        sendEventWithLabel("errors", "sync_failed", from);
    }

    @Override
    public void trackPromoCode() {
        sendEvent("settings", "promo_code");
    }

    @Override
    public void trackDictionaryScroll() {
        sendEvent("dictionary", "scroll_dictionary_alphabet");
    }

    @Override
    public void trackDictionarySort(String newSort) {
        sendEventWithLabel("dictionary", "sort_dictionary", newSort);
    }

    @Override
    public void trackLanguageChange(String newLang) {
        // Here the new language is the action, not the label, under its own category.
        sendEvent("change_lang", newLang);
    }

    @Override
    public void trackDictionaryColorChange() {
        sendEvent("dictionary", "change_dictionary_item_color");
    }

    @Override
    public void trackMeasurements(String action) {
        sendEvent("measurements", action);
    }

    @Override
    public void trackDaysSinceInstall(String days) {
        sendEventWithLabel("registered", "days_since_install", days);
    }

    @Override
    public void trackInvite(int countSelected) {
        sendEventWithLabel("contacts", "invite", String.valueOf(countSelected));
    }

    @Override
    public void trackSessionSummary(String itemsAdded, String itemsCrossedOff, String itemsDeleted, String listsCreated) {

        // Four separate hits, one per counter, all under category "session" with the count as
        // label.
        sendEventWithLabel("session", "items_added", itemsAdded);
        sendEventWithLabel("session", "items_crossed_off", itemsCrossedOff);
        sendEventWithLabel("session", "items_deleted", itemsDeleted);
        sendEventWithLabel("session", "lists_created", listsCreated);
    }

    @Override
    public void trackSettingsOpened() {
        sendEvent("settings", "open");
    }

    @Override
    public void trackAppStart() {

        // Only the first open of the app, when the stored open count is exactly 1, sends the
        // install event, platform and install date.
        if (SharedData.getOpenAppCount() == 1) {
            sendInstalledEvent();
            sendPlatformDimension();

            // The first installed day is a count of days since the epoch: starting from time zero
            // and adding that many days gives its calendar date.
            Calendar installedDayCal = new GregorianCalendar();
            installedDayCal.setTimeInMillis(0);
            installedDayCal.add(Calendar.DAY_OF_MONTH, (int) SharedData.getFirstInstalledDay());


            // The calendar and formatter use the device time zone, so west of UTC time zero
            // already falls on the previous day and the formatted date is one day earlier.
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
            String firstInstalledStr = sdf.format(installedDayCal.getTime());

            // Dimension 1 is the install date as "yy-MM-dd"; dimension 4 is the value Billing
            // supplies.
            sendCustomDimension(1, firstInstalledStr);
            sendCustomDimension(4, Billing.getTrackingValue());
        }

        // Sent on every start, as two screen-view hits.
        sendUserStatusDimension();
        sendVersionDimension();
    }

    @Override
    public void trackItemFieldTap() {
        sendEvent("item", "item_field_tap");
    }

    @Override
    public void trackShareList(int countSelected) {
        sendEventWithLabel("contacts", "share_list", String.valueOf(countSelected));
    }

    @Override
    public void trackSubscriptionStep2(String type) {
        sendEventWithLabel("subscription_window", "step_2", type);
    }

    @Override
    public void trackDictionaryItemDelete() {
        sendEvent("dictionary", "delete_dictionary_item");
    }

    @Override
    public void trackLoginFailed(String from) {
        sendEventWithLabel("errors", "login_failed", from);
    }

    @Override
    public void trackOpenUrl(String url) {
        // The whole URL is sent as the label.
        sendEventWithLabel("list", "gotoURL", url);
    }

    @Override
    public void trackPush(String action, String msg) {
        // The caller's action becomes the event action, with the message as label.
        sendEventWithLabel("push", action, msg);
    }

    @Override
    public void trackListNamed(String list_id) {
        sendEventWithLabel("list", "name_list", list_id);
    }

    @Override
    public void trackSubscriptionTime(String daysSinceInstall, String daysSinceLastOpened) {
        // Two hits under one category, one for each count.
        sendEventWithLabel("subscription_time", "days_since_install", daysSinceInstall);
        sendEventWithLabel("subscription_time", "days_since_last_opened", daysSinceLastOpened);
    }

    @Override
    public void trackScreenLock(String new_state) {
        sendEventWithLabel("settings", "screen_lock", new_state);
    }

    @Override
    public void trackCampaign(String campaignSource, String campaignName) {
        // The campaign source becomes the action and the campaign name the label.
        sendEventWithLabel("campaigns", campaignSource, campaignName);
    }

    @Override
    public void trackPurchaseFailureDetails(String productId, String country, String date) {

        // Each detail of a failed purchase goes as its own hit, with the value as label.
        sendEventWithLabel("purchase_failed", "product", productId);
        sendEventWithLabel("purchase_failed", "country", country);
        sendEventWithLabel("purchase_failed", "date", date);
    }

    @Override
    public void trackAppOpen(String daysSinceLastOpened, String daysUsed) {

        // Two hits, one per counter, both under category "open".
        sendEventWithLabel("open", "days_since_last_opened", daysSinceLastOpened);
        sendEventWithLabel("open", "days_used", daysUsed);
    }

    @Override
    public void trackCrossOffItem(String list_id) {
        sendEventWithLabel("item", "cross_off_item", list_id);
    }

    @Override
    public void trackBanner(String action, String type) {
        // The first argument becomes the action and the second the label.
        sendEventWithLabel("banner", action, type);
    }

    @Override
    public void trackEditItem(String list_id) {
        sendEventWithLabel("item", "edit_item", list_id);
    }

    @Override
    public void trackAccountRegistration(String from) {
        sendEventWithLabel("account", "registration", from);
    }

    @Override
    public void trackGroceries(String action) {
        sendEvent("groceries", action);
    }

    @Override
    public void trackRating(String action, String state) {
        // The caller's action becomes the event action, with the state as label.
        sendEventWithLabel("rating", action, state);
    }

    @Override
    public void trackSubscriptionWindowOpen(String from) {
        // The caller's source is the label of the "open" event.
        sendEventWithLabel("subscription_window", "open", from);
    }
}
