/*
 * Shows a purchase screen with month, year and lifetime offers, priced from the in-app inventory
 * and bought through InAppManager. onStart either initialises the manager or fills the buttons at
 * once via updateUI; otherwise an inventory-loaded event, received only between onResume and
 * onPause, fills them. Each button click logs a checkout event, then subscribe or purchase starts
 * the store flow. That flow's listener refreshes the inventory, reports the sale and either closes
 * the screen or, for unregistered users, offers an account dialog. Failures show an error dialog
 * and report a failed subscription.
 */
package com.jalvino.android.bmp.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.analytics.IAnalytics;
import com.jalvino.android.bmp.core.FrmFragment;
import com.jalvino.android.bmp.core.IFragment;
import com.jalvino.android.bmp.events.InAppInventoryLoadedEvent;
import com.jalvino.android.bmp.inapp.InAppConfig;
import com.jalvino.android.bmp.inapp.InAppManager;
import com.jalvino.android.bmp.log.Logger;
import com.jalvino.android.bmp.managers.AppInfo;
import com.jalvino.android.bmp.managers.AppManager;
import com.jalvino.android.bmp.managers.ICurrencyManager;
import com.jalvino.android.bmp.managers.SharedData;
import com.jalvino.android.bmp.utils.DaysUtils;
import com.jalvino.bmap.R;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.eclipsesource.json.JsonObject;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class InAppFragment extends FrmFragment {

    private TextView btnMonth;
    private TextView btnYear;
    private RelativeLayout lifetimeContainer;
    private TextView lifetimeButton;
    private TextView lifetimePrice;
    private AlertDialog dialog;
    /**
     * Shared by all instances and read only in onCreateView, so whatever value is set before the
     * view is built decides whether each offer is shown or removed with GONE.
     */
    static Boolean monthVisibility = true;
    static Boolean yearVisibility = true;
    static Boolean lifetimeVisibility = true;

    /**
     * Formats a price held in millionths of a unit and drops trailing zeros. 5000000 gives "5".
     * 4500000 gives "4.5", with one decimal because the hundred-thousandths remainder is zero.
     * 4990000 gives "4.99". Fractions are rounded up, and the currency code is appended after a
     * space.
     */
    private String priceWithoutZeros (long priceAsLong, String currencyCode) {
        String result;
        int priceAsInt = (int)priceAsLong;
        if (priceAsInt % 1000000 > 0) {
            result =
                    String.valueOf(BigDecimal
                                    .valueOf(priceAsLong)
                                    .divide(
                                            BigDecimal.valueOf(1000000),
                                            priceAsInt % 100000 > 0 ? 2 : 1,
                                            BigDecimal.ROUND_UP
                                    )
                    );
        } else {
            result = String.valueOf(priceAsLong / 1000000);
        }
        
        return result + " " + currencyCode;
    }
    
    /**
     * Starts a one-time purchase of sku; price and currency are used only for analytics. A false
     * return from InAppManager means the flow could not start, so the error dialog and the
     * failed-subscription report are sent right away. Otherwise the days since first install and
     * since last open are reported while the store flow runs.
     */
    private void purchase(final String sku, final String type, final long price, final String currency) {
        if (!InAppManager.instance.purchase(getActivity(), sku, new InAppManager.OnPurchaseFinishedListener() {

            @Override
            public void onFinish(int result, Purchase purchase) {
                Logger.trace("[inapp] purchase finish response =", result, "\n", purchase == null ? "null" : purchase);

                // Result 0 is success: the inventory is refreshed so the new ownership is picked
                // up. A registered user then goes back to the previous screen, and an unregistered
                // one gets the account prompt.
                if (result == 0) {
                    InAppManager.instance.updateInventory();
                    sendPurchaseAnalytic(type, sku, price, currency);
//                  Send analytics only when ok scenario
                    if (SharedData.getIsRegistered()) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        showAccountDialog();
                    }
                } else {
                    // -1005: purchase cancelled by the user
                    if (result != -1005){
                        AppManager.instance.showErrorDialog(getString(R.string.inapp_error_msg));
                    }
                    analytics.subscribeFiled(sku, AppInfo.getCountry(), DaysUtils.getDateAsString(new Date().getTime()));
                }
            }
        })){
            AppManager.instance.showErrorDialog(getString(R.string.inapp_error_msg));
            analytics.subscribeFiled(sku, AppInfo.getCountry(), DaysUtils.getDateAsString(new Date().getTime()));
            
        } else {
            // Both values are differences of day counts since the epoch, e.g. today 18000 and
            // first install 17990 give 10.
            int firstInstalled = (int) (DaysUtils.getCurrentDaySinceEpoch() - SharedData.getFirstInstalledDay());
            int lastOpend = (int) (DaysUtils.getCurrentDaySinceEpoch() - SharedData.getLastOpenedDay());

            analytics.subscriptionTime(String.valueOf(firstInstalled), String.valueOf(lastOpend));
        }
    }

    private void sendAnswersStartCheckOut(long price, String currency) {
        
        // The division is on longs, so only whole units are sent: 4990000 becomes 4.
        BigDecimal totalPrice = BigDecimal.valueOf(price/1000000);
        Logger.trace("[inapp] send Answers StartCheckoutEvent", totalPrice, Currency.getInstance(currency));
        Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                .putTotalPrice(totalPrice)
                .putCurrency(Currency.getInstance(currency))
                .putItemCount(1));
        
        
    }

    /**
     * Reports a completed sale to three sinks. The app's analytics and the Facebook logger get the
     * price divided by the currency manager's rate, and Answers gets the local price. With
     * 300000000 and a rate of 60, the reported figure is 300 / 60 = 5.
     */
    private void sendPurchaseAnalytic(final String type, final String sku, long price, String currency) {

        float exchangeRate = currencyManager.getRate(currency);
        float priceUsd = (float) (price/1000000)/exchangeRate;
        Logger.trace("[inapp] InAppFragment.sendPurchaseAnalytic() price/currency/rate/usd =", price, currency, exchangeRate, priceUsd);
        analytics.subscribeSuccess(type, priceUsd);
        
        BigDecimal totalPrice = BigDecimal.valueOf(price/1000000);
        // Item type is "one-time" when the SKU id contains "lifetime" and "subscription"
        // otherwise.
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemPrice(totalPrice)
                .putCurrency(Currency.getInstance(currency))
                .putItemName(sku)
                .putItemType(sku.contains("lifetime") ? "one-time" : "subscription")
                .putItemId(sku)
                .putSuccess(true));

        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, priceUsd);
 
        
    }

    private void setLifetimeDiscountBadgeVisibility(Boolean discountVisibility) {
        // Resource id 0 tells setCompoundDrawablesWithIntrinsicBounds to draw nothing, so false
        // removes the badge left of the price.
        int id = discountVisibility ? R.drawable.sale_50 : 0;
        
        lifetimePrice.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
    }

    /**
     * Any earlier dialog is dismissed first, so only one is on screen and the field points at the
     * visible one. Both buttons log which choice was made. The negative button returns to the
     * previous screen, and the positive button asks for the Account screen instead.
     */
    private void showAccountDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.inapp_acc_title)
                .setMessage(R.string.inapp_acc_msg)
                .setNegativeButton(R.string.inapp_acc_negative, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        analytics.dialogAfterInApp("subscription_later");
                        dialog.dismiss();
                        // close this fragment
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                })
                .setPositiveButton(R.string.inapp_error_positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        analytics.dialogAfterInApp("subscription_account");
                        dialog.dismiss();
                        needOpenFragment(IFragment.Type.Account, null);
                    }
                }).create();
        
        dialog.show();
        // Logged after show, so "open" always precedes either button's event.
        analytics.dialogAfterInApp("open");
    }

    /**
     * Same flow as purchase, but through InAppManager's subscription call; results are handled the
     * same way.
     */
    private void subscribe(final String sku, final String type, final long price, final String currency) {
        if(!InAppManager.instance.subscribe(getActivity(), sku, new InAppManager.OnPurchaseFinishedListener() {

            @Override
            public void onFinish(int result, Purchase purchase) {
                Logger.trace("[inapp] subscribe finish response =", result, "\n", purchase == null ? "null" : purchase);

                if (result == 0) {
                    InAppManager.instance.updateInventory();
                    sendPurchaseAnalytic(type, sku, price, currency);
//                  Send analytics only when ok scenario
                    if (SharedData.getIsRegistered()) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        showAccountDialog();
                    }
                } else {
                    // -1005: purchase cancelled by the user
                    if (result != -1005){
                        AppManager.instance.showErrorDialog(getString(R.string.inapp_error_msg));
                    }
                    analytics.subscribeFiled(sku, AppInfo.getCountry(), DaysUtils.getDateAsString(new Date().getTime()));
                }
            }
        })){
            AppManager.instance.showErrorDialog(getString(R.string.inapp_error_msg));
            analytics.subscribeFiled(sku, AppInfo.getCountry(), DaysUtils.getDateAsString(new Date().getTime()));

        } else {
            int firstInstalled = (int) (DaysUtils.getCurrentDaySinceEpoch() - SharedData.getFirstInstalledDay());
            int lastOpend = (int) (DaysUtils.getCurrentDaySinceEpoch() - SharedData.getLastOpenedDay());

            analytics.subscriptionTime(String.valueOf(firstInstalled), String.valueOf(lastOpend));
        }
    }

    /**
     * Fills the three offers from the cached inventory entries sku_month, sku_year and
     * sku_lifetime. All prices are read before any view changes. A missing inventory, entry or
     * field therefore throws into the catch, is only logged, and leaves every button in its layout
     * state.
     */
    private void updateUI() {
        JsonObject inventory = InAppManager.instance.getInventory();
        Logger.trace("[inapp] InAppFragment.updateUI() inventory =", inventory);
        try {
            final long priceMonthAsLong = inventory.get("sku_month").asObject().get(InAppManager.KEY_PRICE_AS_LONG).asLong();
            final String monthCurrency = inventory.get("sku_month").asObject().get(InAppManager.KEY_PRICE_CURRENCY).asString();
            final String monthPrice = priceWithoutZeros(priceMonthAsLong, monthCurrency);

            final long priceYearAsLong = inventory.get("sku_year").asObject().get(InAppManager.KEY_PRICE_AS_LONG).asLong();
            final String yearCurrency = inventory.get("sku_year").asObject().get(InAppManager.KEY_PRICE_CURRENCY).asString();
            final String yearPrice =  priceWithoutZeros(priceYearAsLong, yearCurrency);

            final long priceLifetimeAsLong = inventory.get("sku_lifetime").asObject().get(InAppManager.KEY_PRICE_AS_LONG).asLong();
            final String lifetimeCurrency = inventory.get("sku_lifetime").asObject().get(InAppManager.KEY_PRICE_CURRENCY).asString();
            final String lifetimePriceText = priceWithoutZeros(priceLifetimeAsLong, lifetimeCurrency);

            if (monthPrice == null && yearPrice == null) {
                AppManager.instance.showErrorDialog(getString(R.string.inapp_error_msg));
                return;
            }
            
            btnMonth.setText(getString(R.string.inapp_btn_month).replace("%1", monthPrice));
            btnMonth.setEnabled(true);
            // The price is stored as a boxed Long in the tag and cast back on click, so the tag
            // must only ever hold a Long.
            btnMonth.setTag(priceMonthAsLong);
            btnMonth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    analytics.inAppClick("month");
                    JsonObject skus = InAppConfig.getSkus();
                    sendAnswersStartCheckOut(priceMonthAsLong, monthCurrency);
                    // The SKU id sent to the store comes from InAppConfig, not from the inventory
                    // entry that supplied the price.
                    subscribe(skus.get("sku_month").asString(), "month", (Long) btnMonth.getTag(), monthCurrency);
                }
            });

            btnYear.setText(getString(R.string.inapp_btn_year).replace("%1", yearPrice));
            btnYear.setEnabled(true);
            btnYear.setTag(priceYearAsLong);
            btnYear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    analytics.inAppClick("year");
                    JsonObject skus = InAppConfig.getSkus();
                    sendAnswersStartCheckOut(priceYearAsLong, yearCurrency);
                    subscribe(skus.get("sku_year").asString(), "year", (Long) btnYear.getTag(), yearCurrency);
                }
            });

            lifetimePrice.setText(getString(R.string.inapp_btn_lifetime).replace("%1", lifetimePriceText));
            lifetimeButton.setEnabled(true);
            lifetimeContainer.setTag(priceLifetimeAsLong);
            // The sale badge is shown when the JSON text of the configured lifetime SKU contains
            // "_5".
            setLifetimeDiscountBadgeVisibility(InAppConfig.getSkus().get("sku_lifetime").toString().contains("_5"));
            lifetimeContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    analytics.inAppClick("lifetime");
                    JsonObject skus = InAppConfig.getSkus();
                    sendAnswersStartCheckOut(priceLifetimeAsLong, lifetimeCurrency);
                    purchase(skus.get("sku_lifetime").asString(), "lifetime", (Long) lifetimeContainer.getTag(), lifetimeCurrency);
                        }
            });
        } catch (Exception e) {
            Logger.traceException("[inapp] InAppFragment.updateUI()", e);
        }
    }

    /**
     * Set by injection in onCreateView; listeners and callbacks rely on them, so they stay null
     * until the view is created.
     */
    @Inject public IAnalytics analytics;
    @Inject public ICurrencyManager currencyManager;
    
    @Override
    public String getKey() {
        return "InApp";
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.inapp_title);
    }

    @Override
    public IFragment.Type getType() {
        return IFragment.Type.InApp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection happens here, before updateUI can attach any listener that uses analytics.
        App.appComponent.inject(this);
        layout = (ViewGroup) inflater.inflate(R.layout.fr_in_app, container, false);
        // Setting a click listener, even null, makes the root clickable, so taps on empty areas
        // are consumed here instead of reaching views beneath.
        layout.setOnClickListener(null);

        btnMonth = (TextView) layout.findViewById(R.id.ia_month);
        btnYear = (TextView) layout.findViewById(R.id.ia_year);
        lifetimeContainer = (RelativeLayout) layout.findViewById(R.id.lifetime_container);
        lifetimeButton = (TextView) layout.findViewById(R.id.lifetime_button);
        lifetimePrice = (TextView) layout.findViewById(R.id.lifeteime_price);
        btnYear.setVisibility(yearVisibility? View.VISIBLE : View.GONE);
        btnMonth.setVisibility(monthVisibility? View.VISIBLE : View.GONE);
        lifetimeContainer.setVisibility(lifetimeVisibility? View.VISIBLE : View.GONE);
        
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog from outliving the fragment.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(InAppInventoryLoadedEvent event) {
        // Response 0 with a non-null inventory is the only case that fills the screen; any other
        // load result shows the error dialog.
        if (event.response == 0 && InAppManager.instance.getInventory() != null) {
            updateUI();
        } else {
            AppManager.instance.showErrorDialog(getString(R.string.inapp_error_msg));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registration in onResume, so inventory events posted while paused are not
        // delivered to this fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // When the manager exists, its inventory is used at once. Otherwise init is called, and
        // the screen is filled only when onEvent receives a successful load.
        if (InAppManager.instance == null) {
            InAppManager.init(getActivity(), false);
        } else {
            updateUI();
        }
    }
}
