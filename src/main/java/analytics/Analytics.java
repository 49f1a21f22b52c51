package analytics;

/**
 *  Analytics
 */
public interface Analytics {

	/**
	 * Each method reports one user action. List IDs, days and counts are passed as strings so that
	 * implementations can send them unchanged as labels.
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
	void trackInAppPurchase(String paymentId, double amount, String currencyCode);
	/**
	 * The int arguments here and in trackInvite and trackShareList are converted to label strings
	 * by GoogleAnalyticsTracker.
	 */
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
	 * Each of the four counts is reported separately; GoogleAnalyticsTracker sends them as four
	 * events.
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

}
