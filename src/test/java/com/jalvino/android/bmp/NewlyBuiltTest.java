/*
 * Tests several helpers directly: IntCache ids, TelephonyChecker reading the telephony feature,
 * CheckButton's state images, NoInternetDialog's settings button and Validator's field checks.
 * Most build their object on a plain Activity or the application context. The validator test
 * launches MainActivity instead, so the error message can appear on screen.
 */
package com.jalvino.android.bmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.jalvino.android.bmp.helpers.NoInternetDialog;
import com.jalvino.android.bmp.utils.Validator;
import com.jalvino.android.bmp.widgets.CheckButton;
import com.jalvino.bmap.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.IntCache;
import telephony.TelephonyChecker;

/** Parts of other versions and bundled pieces that build beside the program, each by its public job. */
@RunWith(RobolectricTestRunner.class)
public class NewlyBuiltTest {

    @Test
    public void intCacheGivesEachKeyOneId() {
        // The same key gives the same id, different keys give different ids, and null gives -1.
        IntCache cache = new IntCache();
        int a = cache.indexOf("a");
        assertEquals(a, cache.indexOf("a"));
        assertNotEquals(a, cache.indexOf("b"));
        assertEquals(-1, cache.indexOf(null));
    }

    @Test
    public void telephonyCheckerReadsTheDeviceFeature() {
        TelephonyChecker checker = new TelephonyChecker(RuntimeEnvironment.getApplication());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The shadow package manager toggles the feature, and the same checker reports both
        // values, so it reads the feature on each call.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(checker.hasTelephony());
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertFalse(checker.hasTelephony());
    }

    @Test
    public void checkButtonShowsTheImageOfItsState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attributes are built in code: a different drawable for the checked and unchecked states,
        // starting checked.
        CheckButton button = new CheckButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iconChecked, "@drawable/bg_hint_group_1")
                .addAttribute(R.attr.iconUnchecked, "@drawable/bg_hint_group_2")
                .addAttribute(R.attr.isChecked, "true").build());
        assertTrue(button.getChecked());
        assertEquals(R.drawable.bg_hint_group_1, shadowOf(button.getDrawable()).getCreatedFromResId());
        // toggle flips the state and swaps the image to the unchecked drawable.
        button.toggle();
        assertFalse(button.getChecked());
        assertEquals(R.drawable.bg_hint_group_2, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noInternetDialogOpensTheSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoInternetDialog dialog = new NoInternetDialog(activity);
        dialog.show();
        // The OK button is found by its text in the dialog's window.
        AppDriver.find(dialog.getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void validatorChecksTheAccountFieldsAndTellsWhatIsWrong() {
        MainActivity activity = AppDriver.launch();
        // For example, a four-digit pin passes and a five-digit pin fails, and an email without a
        // dot in the domain fails.
        assertTrue(Validator.pinIsCorrect("1234") && Validator.loginIsCorrect("me") && Validator.emailIsCorrect("me@mail.com"));
        assertFalse(Validator.emailIsCorrect("me@mail"));
        assertFalse(Validator.loginIsCorrect(""));
        assertFalse(Validator.pinIsCorrect("12345"));
        // Idling lets the error posted by the failed checks appear in the window.
        AppDriver.idle();
        assertTrue(AppDriver.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.notify_error_pin_field)));
    }
}
