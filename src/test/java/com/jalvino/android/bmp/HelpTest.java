/*
 * Tests help, both the automatic first-launch walkthrough and the drawer item, plus the drawer's
 * feedback mail. help() launches twice so the first launch's walkthrough intent is taken off the
 * queue, then opens help from the drawer and builds HelpActivity from the intent that was started.
 * The pager test fake-drags to check the slide translations and the page dots; the feedback test
 * checks the mail intent's address and body.
 */
package com.jalvino.android.bmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nightonke.wowoviewpager.WoWoViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.SharedData;

/** Help, from the drawer and at the first launch, and the drawer's feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /** Help as the drawer opens it, on a later launch than the first. */
    private static HelpActivity help() {
        // The first launch starts the walkthrough by itself, and that intent is taken off the
        // queue so the next check sees only what the second launch starts.
        AppDriver.launch();
        AppDriver.nextStartedActivity(); // the first launch's walkthrough
        MainActivity activity = AppDriver.launch();
        assertNull(AppDriver.nextStartedActivity());
        AppDriver.tapInDrawer(activity, R.id.plm_help);
        // Robolectric records started intents without starting them, so HelpActivity is built and
        // set up by hand from the recorded intent.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, AppDriver.nextStartedActivity()).setup().get();
        AppDriver.idle();
        return help;
    }

    @Test
    public void helpOpensFromTheDrawerButOnlyTheFirstLaunchOpensItItself() {
        assertFalse(help().isFinishing());
    }

    @Test
    public void swipingMovesTheDotsAndTheAnimatedViews() {
        HelpActivity help = help();
        WoWoViewPager pager = help.findViewById(R.id.view_pager);
        int width = pager.getWidth();
        pager.beginFakeDrag();
        // A negative drag of half the pager width moves toward page 1.
        pager.fakeDragBy(-width / 2f);
        // half way from page 0: the first slide has moved half a screen out, the second half a screen in
        assertEquals(-width / 2f, help.findViewById(R.id.help_slide_1).getTranslationX(), 1);
        assertEquals(width / 2f, help.findViewById(R.id.help_slide_2).getTranslationX(), 1);
        AppDriver.idle();
        // A further quarter brings the drag to three quarters of a page, past the midpoint, so
        // endFakeDrag settles on page 1.
        pager.fakeDragBy(-width / 4f);
        pager.endFakeDrag();
        AppDriver.idle();
        ViewGroup dots = help.findViewById(R.id.dots);
        // There are four dots, and only the one at index 1, the current page, uses the selected
        // drawable.
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 1 ? R.drawable.dot_selected : R.drawable.dot_unselected,
                    shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void skipClosesHelp() {
        HelpActivity help = help();
        help.findViewById(R.id.help_close).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void feedbackMailsTheSupportWithLoginVersionOsAndDevice() throws Exception {
        MainActivity activity = AppDriver.launch();
        // The login is saved before tapping, so the mail body can include it.
        SharedData.saveLogin("ann", "1234");
        AppDriver.tapInDrawer(activity, R.id.plm_feedback);
        Intent mail = AppDriver.nextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{activity.getString(R.string.feedback_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // Each expected part is also the assertion message, so a failure names the missing part.
        for (String part : new String[]{"Login: ann", version, "Android " + Build.VERSION.RELEASE, Build.MODEL}) {
            assertTrue(part, text.contains(part));
        }
    }
}
