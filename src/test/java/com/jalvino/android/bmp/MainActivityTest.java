/*
 * Smoke tests for the main activity: the first launch with its default list and walkthrough,
 * opening each listed page type through openFragment, building HelpActivity on its own, and
 * StartApp's console output.
 */
package com.jalvino.android.bmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.jalvino.android.bmp.core.Page;
import com.jalvino.android.bmp.db.tables.TList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsTheDefaultList() {
        MainActivity activity = AppDriver.launch();

        assertEquals(1, TList.getAll().size());
        String name = TList.getAll().get(0).name;
        // The first text in the window is the list name shown as the title.
        List<String> shown = AppDriver.texts(activity.getWindow().getDecorView());
        assertEquals(name, shown.get(0));
        assertTrue(shown.contains(activity.getString(R.string.empty_list_string)));
        assertTrue(activity.getListFragment().isVisible());
        // The first launch also starts HelpActivity.
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyPageOpens() {
        MainActivity activity = AppDriver.launch();
        String list = TList.getAll().get(0).idx;
        for (Page.FragmentType type : new Page.FragmentType[]{Page.FragmentType.ListName, Page.FragmentType.Product,
                Page.FragmentType.Account, Page.FragmentType.Sharing, Page.FragmentType.Settings,
                Page.FragmentType.DevSettings, Page.FragmentType.InApp, Page.FragmentType.List}) {
            // Every page type gets the same arguments, holding the default list's id under
            // KEY_LIST.
            Bundle args = new Bundle();
            args.putString("KEY_LIST", list);
            activity.openFragment(type, args);
            AppDriver.idle();
            Fragment page = AppDriver.page(activity, type);
            // The message names the page type that failed to show.
            assertTrue(type + " is shown", page != null && page.isVisible());
        }
    }

    @Test
    public void helpOpens() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Runs the pending main-looper tasks so the help window is laid out and shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.getWindow().getDecorView().isShown());
    }

    @Test
    public void startCommandPrintsTheMainScreen() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is redirected so start()'s output can be captured; the finally block restores
        // it even if start throws.
        System.setOut(new PrintStream(printed, true));
        try {
            new StartApp().start();
        } finally {
            System.setOut(out);
        }
        // The printed main screen contains the default list's name.
        assertTrue(printed.toString().contains(TList.getAll().get(0).name));
    }
}
