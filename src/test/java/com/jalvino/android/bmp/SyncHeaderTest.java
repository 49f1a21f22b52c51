/*
 * Follows the sync status header through a sync against a backend where another device holds the
 * account. The header shows the connecting text while the request waits, the updating text while
 * the answer is parsed, and then hides. AsyncTask work goes through a replaced executor that can
 * park tasks in a list, so the test can stop parsing midway and check the header, then run the
 * parked tasks and wait for the header to clear.
 */
package com.jalvino.android.bmp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SyncHeaderTest {

    /** What the header shows: its status text, or nothing while hidden. */
    static String header(MainActivity activity) {
        // The wait row's visibility decides; only when it is visible is the status text returned.
        return activity.findViewById(R.id.title_wait_row).getVisibility() == View.VISIBLE
                ? ((TextView) activity.findViewById(R.id.title_status)).getText().toString() : "";
    }

    @Test
    public void headerShowsConnectingThenUpdatingThenHides() throws Exception {
        Backend backend = AppDriver.backend();
        // A user signed in on this device, with an account on the backend.
        AppDriver.registerAccount("bob");
        AppDriver.signIn("bob");

        // Another device's sync holds the account at first; the answer is then parsed off the main thread.
        Lock otherDevice = backend.syncLock("bob");
        // While the backend's sync lock for bob is held, the app's sync request cannot complete.
        otherDevice.lock();
        List<Runnable> parsing = new ArrayList<>();
        // A one-element array, because a lambda can only capture effectively final locals, lets
        // the test flip the switch later.
        boolean[] hold = {false};
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            if (hold[0]) parsing.add(r); else AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
        });
        MainActivity activity = AppDriver.launch();
        // Up to 100 rounds, each moving the looper 100 ms and sleeping 20 ms of real time for the
        // backend thread, until a /sync request is logged.
        for (int i = 0; i < 100 && !backend.requests.toString().contains("/sync"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(activity.getString(R.string.status_connecting), header(activity));

        // The switch is set before unlocking, so the answer's parsing task is parked and not run.
        hold[0] = true;
        otherDevice.unlock();
        // Eight seconds of looper time let the app's timers fire and the answer arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        AppDriver.waitFor(() -> !parsing.isEmpty());
        assertEquals(activity.getString(R.string.status_updating), header(activity));

        hold[0] = false;
        // Running the parked tasks on the real pool lets parsing finish, after which the header
        // hides.
        parsing.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        AppDriver.waitFor(() -> header(activity).isEmpty());
        backend.stop();
    }
}
