/*
 * Shows the paywall with month, year and lifetime plans, with prices taken from InAppManager
 * products matched to SKUs from SkuCatalog. onStart creates InAppManager if there is none and
 * registers a listener. updateUI runs once products exist, either straight away or from
 * onSubscriptionsLoaded. A plan click logs analytics, stores a PendingPurchase and starts the
 * subscription or one-time billing flow. onPurchased later reports that PendingPurchase, then
 * either pops the page or offers account registration, and onDestroy detaches the listener and
 * dismisses the dialog.
 */
package app.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.ProductDetails;
import com.jalvino.android.bmp.App;
import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.core.BaseFragment;
import com.jalvino.android.bmp.core.Page.FragmentType;
import com.jalvino.android.bmp.utils.DaysUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

import app.core.AppManager;
import app.core.DeviceInfo;
import app.core.SharedData;
import app.inapp.InAppManager;
import app.inapp.SkuCatalog;
import com.eclipsesource.json.JsonObject;
import models.BillingError;
import models.Purchase;
import com.jalvino.android.bmp.log.Logger;
import analytics.Analytics;

public class InAppFragment extends BaseFragment {

    /**
     * Shared by every instance and read only in onCreateView, so a change takes effect the next
     * time the view is inflated; true maps to VISIBLE and false to GONE.
     */
    static Boolean monthVisible = true;
    static Boolean yearVisible = true;
    static Boolean lifetimeVisible = true;

    public Analytics analytics;

    /**
     * Post-purchase prompt for users who are not registered; it is kept so that it can be
     * replaced, or dismissed in onDestroy.
     */
    private AlertDialog subscriptionDialog;

    private TextView monthButton;
    private TextView yearButton;
    private TextView lifetimeButton;
    private TextView lifetimePrice;
    private RelativeLayout lifetimeRow;
    /**
     * Plan, SKU, price and currency of the latest purchase launch, stored before the billing flow
     * opens so that onPurchased can report what was bought.
     */
    private PendingPurchase pendingPurchase;

    @Override
    public String getTitle() {
        return getResources().getString(R.string.activity_subscription_title);
    }

    @Override
    public FragmentType getType() {
        return FragmentType.InApp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Injection comes first because updateUI and the listeners read analytics.
        App.appComponent.inject(this);

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_inapp, container, false);
        // Passing null still marks the root clickable, so taps on empty areas are consumed by this
        // page instead of reaching views behind it.
        rootView.setOnClickListener(null);
        monthButton = rootView.findViewById(R.id.btn_month);
        yearButton = rootView.findViewById(R.id.btn_year);
        lifetimeRow = rootView.findViewById(R.id.lifetime_row);
        lifetimeButton = rootView.findViewById(R.id.lifetime_btn);
        lifetimePrice = rootView.findViewById(R.id.lifetime_price);

        yearButton.setVisibility(yearVisible ? View.VISIBLE : View.GONE);
        monthButton.setVisibility(monthVisible ? View.VISIBLE : View.GONE);
        lifetimeRow.setVisibility(lifetimeVisible ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With no manager, init is called and the UI waits for onSubscriptionsLoaded; an existing
        // manager that already has products fills the UI at once.
        InAppManager inapp = InAppManager.instance;

        if (inapp == null) {
            InAppManager.init(getActivity(), false);
        } else if (inapp.hasProducts()) {
            updateUI();
        }

        // This reads InAppManager.instance again, so it relies on init having created the instance
        // when it was null above.
        InAppManager.instance.setListener(new InAppManager.Listener() {
            @Override
            public void onSubscriptionsLoaded() {
                // A load that yields no products shows the generic error and leaves the buttons
                // unchanged.
                if (!InAppManager.instance.hasProducts()) {
                    AppManager.instance.showErrorDialog(getString(R.string.msg_unknown_error));
                    return;
                }
                updateUI();
            }

            @Override
            public void onError2(BillingError error) {
                // Every response code except 1 shows the generic error; code 1 is ignored
                // silently.
                if (error.getResponseCode() != 1) {
                    AppManager.instance.showErrorDialog(getString(R.string.msg_unknown_error));
                }
            }

            @Override
            public void onPurchased(Purchase data) {
                Logger.debug("[inapp] purchase finish response =", data, "\n");

                // Null when no plan button has launched a purchase from this fragment, and then no
                // purchase analytics are sent.
                if (pendingPurchase != null) {
                    logPurchase(pendingPurchase);
                }

                // Registered users go straight back; all others get the dialog offering account
                // registration.
                if (SharedData.isRegistered()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    showSubscriptionDialog();
                }

                // Day differences: a current day of 120 and a first install on day 100 give "20";
                // the cast truncates to int.
                int installed = (int) (DaysUtils.getCurrentDay() - SharedData.getFirstInstalledDay());
                int lastOpened = (int) (DaysUtils.getCurrentDay() - SharedData.getLastOpenedDay());
                analytics.logSessionStats(String.valueOf(installed), String.valueOf(lastOpened));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the listener keeps billing callbacks from reaching a destroyed fragment, which
        // could no longer call getString or getActivity.
        InAppManager.instance.setListener(null);
        if (subscriptionDialog != null) subscriptionDialog.dismiss();
    }


    /**
     * Fills the three plan controls from the catalog's sku_month, sku_year and sku_lifetime
     * entries and binds their click handlers. All of this runs inside one try, so a missing SKU or
     * product stops the work at that point. Controls set before the exception keep their new text
     * and handlers, later ones stay unchanged, and only a log entry records the failure.
     */
    private void updateUI() {
        Logger.debug("[inapp] InAppFragment.updateUI()");
        try {
            InAppManager m = InAppManager.instance;

            final JsonObject skus = SkuCatalog.getSkus();

            final ProductDetails.PricingPhase monthPhase = m.findPurchase(skus.get("sku_month").asString()).getPricingPhase(0, 0);

            final ProductDetails.PricingPhase yearPhase = m.findPurchase(skus.get("sku_year").asString()).getPricingPhase(0, 0);
            String yearPriceFormatted = yearPhase.getFormattedPrice();

            final ProductDetails.OneTimePurchaseOfferDetails lifetimeDetails = m.findPurchase(skus.get("sku_lifetime").asString()).getOneTimePurchaseOfferDetails();

            // Placeholder in the plan string resources, replaced literally: a template such as
            // "Monthly %1" with the price "$2.99" becomes "Monthly $2.99".
            String fmt = "%1";

            monthButton.setText(getString(R.string.subscription_month).replace(fmt, monthPhase.getFormattedPrice()));
            monthButton.setEnabled(true);
            monthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analytics.logPlanSelected("month");

                    String sku = skus.get("sku_month").asString();
                    // The price and currency captured when updateUI ran are used here, not a fresh
                    // lookup at click time.
                    logBeginCheckout(sku, monthPhase.getPriceAmountMicros(), monthPhase.getPriceCurrencyCode());

                    launchSubscriptionPurchase(sku, new PendingPurchase("month", sku, monthPhase.getPriceAmountMicros(), monthPhase.getPriceCurrencyCode()));
                }
            });

            yearButton.setText(getString(R.string.subscription_year).replace(fmt, yearPriceFormatted));
            yearButton.setEnabled(true);
            yearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analytics.logPlanSelected("year");

                    String sku = skus.get("sku_year").asString();
                    logBeginCheckout(sku, yearPhase.getPriceAmountMicros(), yearPhase.getPriceCurrencyCode());

                    PendingPurchase ctx = new PendingPurchase("year", sku, yearPhase.getPriceAmountMicros(), yearPhase.getPriceCurrencyCode());

                    launchSubscriptionPurchase(sku, ctx);
                }
            });

            String lifetimePriceFormatted = lifetimeDetails.getFormattedPrice();
            lifetimePrice.setText(getString(R.string.subscription_lifetime).replace(fmt, lifetimePriceFormatted));
            lifetimeButton.setEnabled(true);
            // toString on the JSON value gives its JSON text, so this checks whether the lifetime
            // SKU entry contains "_5"; true shows the offer icon beside the price.
            String priceKeyword = SkuCatalog.getSkus().get("sku_lifetime").toString();
            setLifetimeBadge(priceKeyword.contains("_5"));

            // The click handler goes on the whole row; lifetimeButton itself is only enabled.
            lifetimeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    analytics.logPlanSelected("lifetime");

                    String sku = skus.get("sku_lifetime").asString();
                    logBeginCheckout(sku, lifetimeDetails.getPriceAmountMicros(), lifetimeDetails.getPriceCurrencyCode());

                    PendingPurchase ctx = new PendingPurchase("lifetime", sku, lifetimeDetails.getPriceAmountMicros(), lifetimeDetails.getPriceCurrencyCode());

                    launchOneTimePurchase(sku, ctx);
                }
            });
        } catch (Exception e) {
            Logger.e("[inapp] InAppFragment.updateUI()", e);
        }
    }

    /**
     * pendingPurchase is replaced before the launch, so it holds this plan even when purchase
     * returns false; a false result shows the error dialog and logs the SKU, the device id and the
     * current time.
     */
    private void launchOneTimePurchase(String sku, PendingPurchase ctx) {
        pendingPurchase = ctx;
        boolean successResult = InAppManager.instance.purchase(getActivity(), sku);
        if (!successResult) {
            AppManager.instance.showErrorDialog(getString(R.string.msg_unknown_error));
            analytics.logPurchaseError(sku, DeviceInfo.getDeviceId(), DaysUtils.formatTime(new Date().getTime()));
        }
    }

    /**
     * Same steps as launchOneTimePurchase, but it opens the subscription flow through subscribe.
     */
    private void launchSubscriptionPurchase(String sku, PendingPurchase ctx) {
        pendingPurchase = ctx;
        boolean successResult = InAppManager.instance.subscribe(getActivity(), sku);
        if (!successResult) {
            AppManager.instance.showErrorDialog(getString(R.string.msg_unknown_error));
            analytics.logPurchaseError(sku, DeviceInfo.getDeviceId(), DaysUtils.formatTime(new Date().getTime()));
        }
    }

    /**
     * Sends a Firebase begin_checkout event with the value in currency units, so 4990000 micros
     * divided by 1000000 gives 4.99; the items array holds one bundle carrying only the SKU as
     * item_id.
     */
    private void logBeginCheckout(String sku, long priceAmountMicros, String priceCurrencyCode) {
        Logger.debug("[inapp] send Firebase begin_checkout", priceAmountMicros / 1000000d, priceCurrencyCode);

        Bundle bundle = new Bundle();
        bundle.putDouble("value", priceAmountMicros / 1000000d);
        bundle.putString("currency", priceCurrencyCode);

        Bundle skuParam = new Bundle();
        skuParam.putString("item_id", sku);
        bundle.putParcelableArray("items", new Bundle[]{skuParam});

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        firebaseAnalytics.logEvent("begin_checkout", bundle);
    }

    /**
     * Reports a finished purchase to the app's Analytics and as a Firebase purchase event, using
     * the same micro-unit conversion and single-item array as logBeginCheckout.
     */
    private void logPurchase(PendingPurchase p) {
        Logger.debug("[inapp] InAppFragment.sendPurchaseAnalytic() context =", p);

        analytics.logPurchase(p.plan, p.priceMicros, p.currency);

        Bundle bundle = new Bundle();
        bundle.putString("currency", p.currency);
        bundle.putDouble("value", p.priceMicros / 1000000d);

        Bundle skuParam = new Bundle();
        skuParam.putString("item_id", p.sku);
        bundle.putParcelableArray("items", new Bundle[]{skuParam});

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        firebaseAnalytics.logEvent("purchase", bundle);

        com.facebook.appevents.o_2 logger = com.facebook.appevents.o_2.e(getActivity());
        logger.c("fb_mobile_initiated_checkout");
    }

    /**
     * Puts the offer drawable at the start of the lifetime price text, or clears all four compound
     * drawables.
     */
    private void setLifetimeBadge(Boolean offer) {
        if (offer) {
            lifetimePrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_offer, 0, 0, 0);
            return;
        }

        lifetimePrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void showSubscriptionDialog() {
        // Dismisses a dialog that is still on screen before the field is overwritten, so no
        // earlier dialog stays visible without a reference.
        if (subscriptionDialog != null && subscriptionDialog.isShowing()) {
            subscriptionDialog.dismiss();
        }

        subscriptionDialog = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.market_purchase_success)
                .setMessage(R.string.subscription_force_message)
                .setNegativeButton(R.string.market_notnow, new DialogInterface.OnClickListener() {
                    // "Not now" logs the choice, closes the dialog and pops back to the previous
                    // page.
                    public void onClick(DialogInterface dialog, int id) {
                        analytics.logSubscriptionEvent("subscription_later");

                        dialog.dismiss();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                })
                .setPositiveButton(R.string.subscription_register, new DialogInterface.OnClickListener() {
                    // "Register" logs the choice and opens the Account screen instead of popping
                    // back.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        analytics.logSubscriptionEvent("subscription_account");

                        dialog.dismiss();
                        openScreen(FragmentType.Account, null);
                    }
                })
                .create();
        subscriptionDialog.show();

        // Logged after show, once for each time the dialog opens.
        analytics.logSubscriptionEvent("open");
    }

    /**
     * Non-static inner class holding what logPurchase reports; plan is the label "month", "year"
     * or "lifetime" passed by the click handlers.
     */
    private class PendingPurchase {

        String plan;
        String sku;
        long priceMicros;
        String currency;

        public PendingPurchase(String plan, String productId, long priceAmountMicros, String priceCurrencyCode) {
            this.plan = plan;
            this.sku = productId;
            this.priceMicros = priceAmountMicros;
            this.currency = priceCurrencyCode;
        }
    }

}
