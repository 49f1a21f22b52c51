package com.jalvino.android.bmp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The start: the host's part and nothing else. It starts the backend stand-in on a free localhost port, points the
 * app's host setting at it, launches the app through its launcher intent and prints what the main screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = AppDriver.backend();
        MainActivity activity = AppDriver.launch();
        System.out.println("Backend stand-in: " + backend.url());
        print(activity.getWindow().getDecorView(), "");
        backend.stop();
    }

    /** Every shown text, indented by its depth in the view tree. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
