/*
 * Contract for reporting app events to analytics. GAnalytics implements it and turns each call
 * into one or more Google Analytics hits, where most string parameters become event labels or
 * actions and int counts are converted to text. sendUseCounts also pushes user-state and language
 * dimensions on every call.
 */
package com.jalvino.android.bmp.analytics;

public interface IAnalytics {
    void sendUseCounts();

    void changeSystemLanguage(String language);

    void openSettings();

    void openPromoCodeClick();

    void openAppSettings();

    void changeFreezeSettings(String status);

    void changeLanguage(String language);

    void openInApp(String from);

    void inAppClick(String product);

    void dialogAfterInApp(String product);

    /**
     * GAnalytics sends price as both the product price and the transaction revenue.
     */
    void subscribeSuccess(String product, double price);

    void subscribeNews(String product);

    /**
     * GAnalytics sends days as the days-since-last-opened label and count as the days-used label,
     * in two hits.
     */
    void openApp(String days, String count);

    void subscriptionTime(String daysFirst, String daysLast);

    void registered(String days);

    void sendProductPurchase(String status);

    void sendProductAddAmount(String method);

    void sendProductDelete(String from);

    void sendProductAdd(String inputMethod);

    void sendProductEdit(String state);

    void sendProductAddGroup();

    void sendClickFab();

    void sendProductPurchasedDelete(String from);

    void sendHintClicked(int hintCount);

    void sendCreateNewList();

    void sendCloseList(String fromScreen);

    void sendOpenList(String from);

    void sendRenameList(String status);

    void sendDeleteList();

    void sendSendToList();

    void sendDuplicateList();

    void sendOpenListLink(String status);

    void touchIndexScroll();

    void openDictionary();

    void addProductFromTab(String group);

    void changeUniqueGroup();

    void deleteUnique();

    void hasLists(String status);

    void emptyList();

    void syncError(String errorMessage);

    void signUpError(String errorMessage);

    void loginError(String errorMessage);

    void login(String type);

    void forgotPin(String msg);

    void signUp(String type);

    void feedback();

    void sendPrevSession(String added, String purchased, String deleted, String created);

    void ads(String status, String type);

    void banner(String status, String product);

    void rateUsShow(String status, String from);

    void push(String status, String pushType);

    void sendMeasurements(String status);

    void sendGroceriesProduct(String status);

    void sendContactsShareCount(int count);

    void sendContactsNewUserCount(int count);

    /**
     * GAnalytics sends product, country and date as three separate events.
     */
    void subscribeFiled(String product, String country, String date);

    void errorSubscribeDialog(String product);
}
