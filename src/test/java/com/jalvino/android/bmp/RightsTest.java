/*
 * Checks how rights fetched from the backend reach the app. RightsManager answers limits from the
 * stored "restrictions" preference, which is written when an answer arrives, and the drawer rows
 * and a discount banner dialog follow that answer. A JUnit rule gives each test its own backend
 * through AppDriver, and refreshRights removes the stored answer first, so its return marks a new
 * answer. The banner test then feeds links to the banner's WebViewClient and checks what each link
 * opens.
 */
package com.jalvino.android.bmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvino.android.bmp.core.Page;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.core.RightsManager;

@RunWith(RobolectricTestRunner.class)
public class RightsTest {
    /**
     * The application's default shared preferences, where the rights answer is looked for.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    @Rule
    public final AppDriver.BackendForEachTest backend = new AppDriver.BackendForEachTest();

    /** Asks for the rights again and waits for the answer to be stored. */
    private void refreshRights() {
        // commit writes at once, so the key is gone before the request starts and waitFor cannot
        // be satisfied by the old answer.
        prefs.edit().remove("restrictions").commit();
        RightsManager.refreshRights("test");
        AppDriver.waitFor(() -> prefs.contains("restrictions"));
    }

    @Test
    public void restrictionsLoadAtStartAndOnRefreshAndRuleTheDrawer() {
        MainActivity activity = AppDriver.launch();
        AppDriver.waitFor(() -> prefs.contains("restrictions"));
        assertFalse(RightsManager.isPremium());
        // For a free user the edges lie between 7 and 8 for lists and between 1 and 2 for sharing.
        assertTrue(RightsManager.canCreateList(7) && !RightsManager.canCreateList(8));
        assertTrue(RightsManager.canShare(1) && !RightsManager.canShare(2));

        View free = activity.findViewById(R.id.plm_buy_pro);
        View premium = activity.findViewById(R.id.plm_user_pro);
        // Both rows are first set to the opposite state, so the asserts below pass only if the
        // refresh reapplies the restrictions to the drawer.
        free.setVisibility(View.GONE);
        premium.setVisibility(View.VISIBLE);
        refreshRights();
        assertEquals(View.VISIBLE, free.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.plm_upgrade).getVisibility());
        assertEquals(View.GONE, premium.getVisibility());
    }

    @Test
    public void aDiscountBannerShowsOnceAndItsLinksLeadOn() {
        // The backend is set to answer with a discount banner whose id is "sale", and the dialog's
        // HTML is then checked for that id.
        backend.standIn.banner("sale", null).discountBannerId = "sale";
        MainActivity activity = AppDriver.launch();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView banner = AppDriver.findWebView(dialog.getWindow().getDecorView());
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("sale"));
        refreshRights();
        AppDriver.runForMillis(500);
        // After a refresh and half a second, the latest dialog is still the first one, so the
        // banner is not shown a second time.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the help shown at the first start
        }
        WebViewClient links = shadowOf(banner).getWebViewClient();
        // A web link and a mail link each start an activity carrying exactly the same URI.
        for (String link : new String[]{"http://example.com/sale", "mailto:shop@example.com"}) {
            links.shouldOverrideUrlLoading(banner, link);
            assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        }
        // The app's own subscription link opens the InApp page and dismisses the banner dialog.
        links.shouldOverrideUrlLoading(banner, "bmap://app/subscription");
        AppDriver.idle();
        assertEquals(Page.FragmentType.InApp.toString(), AppDriver.currentPage(activity).getTag());
        assertFalse(dialog.isShowing());
    }
}
