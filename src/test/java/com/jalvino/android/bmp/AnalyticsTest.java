/*
 * Checks that the analytics tracker made by the main activity is a GoogleAnalyticsTracker, and
 * that this same instance reaches the list fragment and each page the activity opens.
 */
package com.jalvino.android.bmp;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalvino.android.bmp.core.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import analytics.GoogleAnalyticsTracker;
import app.account.AccountFragment;
import app.account.InAppFragment;
import app.account.ListNameFragment;
import app.account.ProductFragment;
import app.account.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void theOneTrackerThatTheAppMakesHearsEveryScreen() {
        MainActivity activity = AppDriver.launch();
        assertTrue(activity.analytics instanceof GoogleAnalyticsTracker);
        assertSame(activity.analytics, activity.getListFragment().analytics);
        Bundle args = new Bundle();
        // Each page is opened with the list fragment's list id under KEY_LIST.
        args.putString("KEY_LIST", activity.getListFragment().getList().idx);
        for (Page.FragmentType type : new Page.FragmentType[]{Page.FragmentType.InApp, Page.FragmentType.Settings,
                Page.FragmentType.Product, Page.FragmentType.ListName, Page.FragmentType.Account}) {
            activity.openFragment(type, args);
            AppDriver.idle();
            Fragment page = AppDriver.page(activity, type);
            // Each page keeps the tracker in a different field; the settings and product pages
            // pass it to their presenter. Any other type is cast as an account page.
            Object tracker = page instanceof InAppFragment ? ((InAppFragment) page).analytics
                    : page instanceof SettingsFragment ? ((SettingsFragment) page).presenter
                    : page instanceof ProductFragment ? ((ProductFragment) page).presenter
                    : page instanceof ListNameFragment ? ((ListNameFragment) page).analytics
                    : ((AccountFragment) page).analytics;
            // The assertion message is the page type, so a failure names the page that got a
            // different tracker.
            assertSame(type.toString(), activity.analytics, tracker);
        }
    }
}
