package com.jalvino.android.bmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.jalvino.android.bmp.core.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import app.core.ListManager;
import app.core.RightsManager;
import backend.Backend;
import billing.PaidBilling;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    private Backend backend;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        backend = AppDriver.backend();
        activity = AppDriver.launch();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Taps a drawer entry; its action runs once the drawer has closed. */
    static void tapInDrawer(MainActivity activity, int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        activity.findViewById(id).performClick();
        for (int i = 0; i < 60 && drawer.isDrawerVisible(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        AppDriver.idle();
    }

    private List<String> page() {
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        return AppDriver.texts(view);
    }

    private List<String> tap(int id) {
        activity.findViewById(id).performClick();
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = AppDriver.texts(dialog.getWindow().getDecorView());
        dialog.dismiss();
        return shown;
    }

    @Test
    public void everyUpgradePathOpensThePaywallWithTheStorePrices() {
        while (ListManager.instance.createList()) {
            AppDriver.idle();
        }
        for (int path : new int[]{R.id.plm_buy_pro, R.id.plm_upgrade, R.id.plm_new_list}) {
            tapInDrawer(activity, path);
            assertEquals(Page.FragmentType.InApp.toString(), activity.getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container).getTag());
            assertTrue(page().containsAll(List.of("1 month: $0.99", "1 year: $9.99", "Forever: $19.99")));
            activity.onBackPressed();
            AppDriver.idle();
        }
    }

    @Test
    public void aTapEndsInTheErrorPathAndTheAppStaysFree() {
        tapInDrawer(activity, R.id.plm_buy_pro);
        for (int plan : new int[]{R.id.btn_month, R.id.btn_year, R.id.lifetime_row}) {
            assertTrue(tap(plan).contains(activity.getString(R.string.inapp_error_title)));
        }
        assertFalse(RightsManager.isPremium());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.plm_buy_pro).getVisibility());
    }

    @Test
    public void paidBillingCompletesThePurchaseAndCleanInAppsConsumesIt() throws Exception {
        tapInDrawer(activity, R.id.plm_buy_pro);
        PaidBilling paid = PaidBilling.install();
        assertTrue(tap(R.id.btn_year).contains(activity.getString(R.string.market_purchase_success)));
        assertEquals(1, paid.getPurchasedProductsList().size());

        activity.openFragment2(Page.FragmentType.DevSettings, null);
        AppDriver.idle();
        activity.findViewById(R.id.cleanInApps).performClick();
        assertTrue(paid.getPurchasedProductsList().isEmpty());
    }
}
