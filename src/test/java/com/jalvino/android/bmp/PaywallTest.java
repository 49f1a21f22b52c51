/*
 * Tests the upgrade paths and purchases. Each test gets a backend from the
 * AppDriver.BackendForEachTest rule and a launched activity from start(). tap clicks a plan,
 * collects the latest dialog's texts and dismisses it, so the next tap reads a new dialog. With
 * the default billing every plan ends in the error dialog and the app stays free.
 * PaidBilling.install makes a purchase succeed, and cleanInApps in DevSettings then consumes it.
 */
package com.jalvino.android.bmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.jalvino.android.bmp.core.Page;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.core.ListManager;
import app.core.RightsManager;
import billing.PaidBilling;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    @Rule
    public final AppDriver.BackendForEachTest backend = new AppDriver.BackendForEachTest();
    private MainActivity activity;

    @Before
    public void start() {
        activity = AppDriver.launch();
    }

    private List<String> tap(int id) {
        activity.findViewById(id).performClick();
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = AppDriver.texts(dialog.getWindow().getDecorView());
        // Dismissing here makes sure the next getLatestDialog call reads a fresh dialog.
        dialog.dismiss();
        return shown;
    }

    @Test
    public void everyUpgradePathOpensThePaywallWithTheStorePrices() {
        // Creates lists until createList returns false, so the drawer's new-list item then leads
        // to the paywall like the two upgrade items.
        while (ListManager.instance.createList()) {
            AppDriver.idle();
        }
        for (int path : new int[]{R.id.plm_buy_pro, R.id.plm_upgrade, R.id.plm_new_list}) {
            AppDriver.tapInDrawer(activity, path);
            assertEquals(Page.FragmentType.InApp.toString(), AppDriver.currentPage(activity).getTag());
            // The paywall must show all three plans with these store prices.
            assertTrue(AppDriver.texts(AppDriver.currentPage(activity).getView())
                    .containsAll(List.of("1 month: $0.99", "1 year: $9.99", "Forever: $19.99")));
            // Back leaves the InApp page before the next path is tried.
            activity.onBackPressed();
            AppDriver.idle();
        }
    }

    @Test
    public void aTapEndsInTheErrorPathAndTheAppStaysFree() {
        AppDriver.tapInDrawer(activity, R.id.plm_buy_pro);
        for (int plan : new int[]{R.id.btn_month, R.id.btn_year, R.id.lifetime_row}) {
            // Each of the month, year and lifetime plans ends in the error dialog.
            assertTrue(tap(plan).contains(activity.getString(R.string.inapp_error_title)));
        }
        assertFalse(RightsManager.isPremium());
        // The buy-pro item stays visible because the app is still not premium.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.plm_buy_pro).getVisibility());
    }

    @Test
    public void paidBillingCompletesThePurchaseAndCleanInAppsConsumesIt() throws Exception {
        AppDriver.tapInDrawer(activity, R.id.plm_buy_pro);
        // PaidBilling is installed after the paywall opens and before a plan is tapped.
        PaidBilling paid = PaidBilling.install();
        assertTrue(tap(R.id.btn_year).contains(activity.getString(R.string.market_purchase_success)));
        assertEquals(1, paid.getPurchasedProductsList().size());

        activity.openFragment(Page.FragmentType.DevSettings, null);
        AppDriver.idle();
        activity.findViewById(R.id.cleanInApps).performClick();
        // cleanInApps consumes the purchase, so the purchased list is empty again.
        assertTrue(paid.getPurchasedProductsList().isEmpty());
    }
}
