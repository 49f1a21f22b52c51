/*
 * Declares every analytics event the app can send as an abstract method, so each implementation
 * decides how an event is recorded. The default methods give callers other names for those events:
 * each forwards its arguments to one abstract method and adds no logic, except logPurchase, which
 * converts its price. The static methods and the nested Builder do not go through an
 * implementation; they pass straight to EventTracker's static log. GoogleAnalyticsTracker is one
 * implementation of the abstract methods.
 */
package analytics;

import android.content.Context;

import java.util.Map;

import tracking.EventTracker;

/**
 *  Analytics
 */
public interface Analytics {

	/**
	 * Parameters named list_id, from, action or state are passed through as plain strings; in
	 * GoogleAnalyticsTracker most become the label of an event hit, so an empty or null value just
	 * gives an event with that label.
	 */
	void trackAddAmount(String list_id);
	void trackRegistrationFailed(String from);
	void trackDeleteItem(String list_id);
	void trackAddItem(String list_id);
	void trackDuplicateList();
	void trackLanguageSetting(String new_lang);
	void trackGlobalSettings();
	void trackDeleteCrossedOffItem(String list_id);
	void trackPurchaseErrorWindow(String source);
	void trackSendList();
	void trackSubscriptionPurchase(String type);
	void trackNewList();
	/**
	 * amount is in whole currency units, not micros; logPurchase does the conversion for callers
	 * that hold a micros price.
	 */
	void trackInAppPurchase(String paymentId, double amount, String currencyCode);
	void trackHintClicked(int position);
	void trackListsAction(String action);
	void trackDeleteList();
	void trackListOpened(String list_id);
	void trackPinRecover(String action);
	void trackSupportFeedback();
	void trackListClosed(String list_id);
	void trackLogin(String from);
	void trackEmptyList();
	void trackDictionaryIconTap();
	void trackAddColor();
	void trackSubscriptionRegistration(String from);
	void trackSyncFailed(String from);
	void trackPromoCode();
	void trackDictionaryScroll();
	void trackDictionarySort(String newSort);
	void trackLanguageChange(String newLang);

	void trackDictionaryColorChange();
	void trackMeasurements(String action);
	void trackDaysSinceInstall(String days);

	void trackInvite(int countSelected);
	/**
	 * Counts arrive already formatted as strings, so the implementation can forward them without
	 * any number conversion.
	 */
	void trackSessionSummary(String itemsAdded, String itemsCrossedOff, String itemsDeleted, String listsCreated);

	void trackSettingsOpened();
	void trackAppStart();
	void trackItemFieldTap();
	void trackShareList(int countSelected);
	void trackSubscriptionStep2(String type);
	void trackDictionaryItemDelete();
	void trackLoginFailed(String from);
	void trackOpenUrl(String url);
	void trackPush(String action, String msg);
	void trackListNamed(String list_id);
	/**
	 * Overloaded in name by logSessionStats: the two-argument logSessionStats reaches this method,
	 * while the four-argument one reaches trackSessionSummary.
	 */
	void trackSubscriptionTime(String daysSinceInstall, String daysSinceLastOpened);
	void trackScreenLock(String new_state);
	void trackCampaign(String campaignSource, String campaignName);
	void trackPurchaseFailureDetails(String productId, String country, String date);
	void trackAppOpen(String daysSinceLastOpened, String daysUsed);
	void trackCrossOffItem(String list_id);
	void trackBanner(String type, String msg);
	void trackEditItem(String list_id);
	void trackAccountRegistration(String from);
	void trackGroceries(String action);
	void trackRating(String action, String state);
	void trackSubscriptionWindowOpen(String from);

	/**
	 * The names the callers use for the events above: each sends the event it names.
	 */
	default void trackListCreated() { trackNewList(); }
	/**
	 * trackOpenInApp, openInApp and trackEvent are three names for the same event, so all of them
	 * report a subscription window opening with the same argument.
	 */
	default void trackOpenInApp(String from) { trackSubscriptionWindowOpen(from); }
	default void openInApp(String from) { trackSubscriptionWindowOpen(from); }
	default void trackEvent(String from) { trackSubscriptionWindowOpen(from); }
	default void trackListCopied() { trackDuplicateList(); }
	default void trackListShared() { trackSendList(); }
	/**
	 * The argument is the list being left, which is reported as a list close.
	 */
	default void trackListSwitched(String previousList) { trackListClosed(previousList); }
	/**
	 * trackAd and logEvent(String, String) both send a campaign event; this logEvent differs from
	 * the static logEvent(String, Map) only by its parameter types, so overload resolution picks
	 * the one that runs.
	 */
	default void trackAd(String adName, String action) { trackCampaign(adName, action); }
	default void logEvent(String adName, String action) { trackCampaign(adName, action); }
	default void trackAccountEvent(String from) { trackLogin(from); }
	default void trackGroupChanged() { trackDictionaryColorChange(); }
	default void trackListDeleted() { trackDeleteList(); }
	default void trackAddProduct() { trackItemFieldTap(); }
	default void trackOpenChecked() { trackDictionaryIconTap(); }
	default void logSessionStats(String daysSinceInstall, String daysSinceLastOpened) { trackSubscriptionTime(daysSinceInstall, daysSinceLastOpened); }
	default void logPlanSelected(String type) { trackSubscriptionPurchase(type); }
	default void logPurchaseError(String productId, String country, String date) { trackPurchaseFailureDetails(productId, country, date); }
	/**
	 * Converts micros to units by dividing by one million as a double, so 4990000 micros becomes
	 * 4.99; dividing by the double literal avoids integer truncation.
	 */
	default void logPurchase(String paymentId, long priceMicros, String currencyCode) { trackInAppPurchase(paymentId, priceMicros / 1000000d, currencyCode); }
	default void logSubscriptionEvent(String type) { trackSubscriptionStep2(type); }
	default void logListRenamed(String from) { trackListNamed(from); }
	default void logLogin(String from) { trackLogin(from); }
	default void logLoginError(String error) { trackLoginFailed(error); }
	default void logSignUp(String from) { trackAccountRegistration(from); }
	default void logSignUpError(String error) { trackRegistrationFailed(error); }
	default void logDaysBeforeSignUp(String days) { trackDaysSinceInstall(days); }
	default void logForgotPin(String action) { trackPinRecover(action); }
	default void logNewsSubscription(String state) { trackSubscriptionRegistration(state); }
	default void logPurchaseResult(String state) { trackCrossOffItem(state); }
	default void logListEmpty() { trackEmptyList(); }
	default void trackScreen() { trackSettingsOpened(); }
	default void trackSoundSettings() { trackGlobalSettings(); }
	default void trackSettingChange(String state) { trackScreenLock(state); }
	default void trackPromoOpened() { trackPromoCode(); }
	default void trackInput(String method) { trackAddAmount(method); }
	default void trackHintSelected(int position) { trackHintClicked(position); }
	default void logAppOpen(String daysSinceLastOpened, String daysUsed) { trackAppOpen(daysSinceLastOpened, daysUsed); }
	/**
	 * Same name as the two-argument logSessionStats above; the four-string argument list selects
	 * this overload and the session summary event.
	 */
	default void logSessionStats(String itemsAdded, String itemsCrossedOff, String itemsDeleted, String listsCreated) { trackSessionSummary(itemsAdded, itemsCrossedOff, itemsDeleted, listsCreated); }
	default void logErrorDialogAction(String action) { trackPurchaseErrorWindow(action); }
	default void logFeedbackOpened() { trackSupportFeedback(); }
	default void logDialogEvent(String dialog, String state) { trackRating(dialog, state); }
	default void logPushReceived(String appState, String msg) { trackPush(appState, msg); }
	default void trackError(String error) { trackSyncFailed(error); }
	default void sendContactsShareCount(int count) { trackShareList(count); }
	default void sendContactsNewUserCount(int count) { trackInvite(count); }

	/**
	 * The event log kept beside the tracker (Flurry style): an event name with its parameters.
	 */
	static void logEvent(String event, Map params) {
		// Static, so it is called on the interface itself and bypasses any Analytics
		// implementation; the event name and parameter map go to EventTracker unchanged.
		EventTracker.logEvent(event, params);
	}

	/**
	 * Sets the user id in EventTracker only; the Google Analytics user id is set separately from
	 * the stored login on each hit.
	 */
	static void setUserId(String userId) {
		EventTracker.setUserId(userId);
	}

	/**
	 * Starts the event log with the app's key.
	 */
	class Builder {
		/**
		 * Each Builder wraps its own EventTracker.Builder, so settings made here go only to the
		 * build call on the same instance.
		 */
		private final EventTracker.Builder builder = new EventTracker.Builder();

		/**
		 * Returns this so the flag can be set in a chain ending with build.
		 */
		public Builder setLogEnabled(boolean enabled) {
			builder.withLogEnabled(enabled);
			return this;
		}

		/**
		 * Returns nothing: building starts the event log with the context and key instead of
		 * handing back an object, so it is the last call in a chain.
		 */
		public void build(Context context, String apiKey) {
			builder.build(context, apiKey);
		}
	}
}
