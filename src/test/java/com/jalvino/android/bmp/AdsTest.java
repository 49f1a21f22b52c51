package com.jalvino.android.bmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.jalvino.android.bmp.db.tables.TBannerCampaign;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.ads.AdManager;
import app.ads.AdManager.AdPlacement;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public final AppDriver.BackendForEachTest backend = new AppDriver.BackendForEachTest();

    @Test
    public void theHouseBannerShowsInTheListFooter() {
        ViewGroup footer = AppDriver.launch().findViewById(R.id.footer_container);
        AppDriver.waitFor(() -> footer.getChildCount() > 0);
        // The footer's first child carries the tag "welcome", which is the house banner's tag.
        assertEquals("welcome", footer.getChildAt(0).getTag());
    }

    @Test
    public void aFullPageHouseBannerShowsOnceAtStart() {
        backend.standIn.banner("promo", "full_page");
        AppDriver.launch();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // Shows that the dialog's web view was loaded with the promo banner's markup.
        assertTrue(shadowOf(AppDriver.findWebView(page.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data.contains("promo"));
        page.cancel();
        // After the banner is dismissed, a second ad load runs for half a second of wall clock.
        // The latest dialog staying the same object shows that no new full-page dialog opened.
        AdManager.instance.loadAdInfo();
        AppDriver.runForMillis(500);
        assertSame(page, ShadowDialog.getLatestDialog());
    }

    @Test
    public void campaignChainsFallBackWhenTheSdksHaveNoAd() {
        // Sets two chains. The first chain tries admob and then appodeal before falling back to
        // house; the second chain has veldarix alone.
        backend.standIn.adChains("[[\"admob\", \"appodeal\", \"house\"], [\"veldarix\"]]");
        AppDriver.launch();
        // The footer falls back to the house banner, which its schedule shows once (a later refresh of the footer,
        // as the row's chain running out of ads makes, may take it down again); the row's chain has no ad at all.
        AppDriver.waitFor(() -> TBannerCampaign.get("pie|welcome|welcome") != null
                && TBannerCampaign.get("pie|welcome|welcome").showCount == 1 && AdManager.instance.getProvider(AdPlacement.ROW) == null);
        // The sheet placement also ends with no provider.
        assertNull(AdManager.instance.getProvider(AdPlacement.SHEET));
    }

    @Test
    public void theRateUsCardFollowsItsSchedule() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // With the visit count stored as 2, the first launch below still hides the card and the
        // second launch shows it.
        prefs.edit().putInt("visits_since_install", 2).commit();
        assertFalse(AppDriver.launch().findViewById(R.id.review_title).isShown());
        MainActivity activity = AppDriver.launch();
        assertTrue(AppDriver.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.rateus_def_title)));
        activity.findViewById(R.id.review_button_yes).performClick();
        AppDriver.idle();
        // A yes on the first card turns it into the rate-us card.
        assertTrue(AppDriver.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.rateus_ru_title)));
        activity.findViewById(R.id.review_button_yes).performClick();
        AppDriver.idle();
        assertEquals("market://details?id=com.example.listapp",
                AppDriver.nextStartedActivity().getDataString());
        // A second yes opens the store page for the app and saves 180 as the rate-us interval.
        assertEquals(180, prefs.getInt("rate_us_interval", 0));
        assertFalse(activity.findViewById(R.id.review_title).isShown());
    }
}
