/*
 * Checks the push side of the app against a fresh backend for each test. One test starts the app
 * while the backend is down, brings the backend back on the same port, and checks that nothing
 * more is sent until a token refresh registers the device with both its token and its OneSignal
 * user id. The other signs in, waits for the startup GET, then hands an empty push to
 * BmpNotificationExtenderService. It then expects a second GET and no posted notification. A
 * SyncGetSuccessEvent subscriber counts the GETs.
 */
package com.jalvino.android.bmp.push;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.eclipsesource.json.JsonObject;
import com.jalvino.android.bmp.AppDriver;
import com.jalvino.android.bmp.events.SyncGetSuccessEvent;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.core.SharedData;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final AppDriver.BackendForEachTest backend = new AppDriver.BackendForEachTest();
    /**
     * Counts SyncGetSuccessEvents, but only after the second test registers, so the startup GET is
     * counted as 1.
     */
    private int gets;

    @Subscribe
    public void onEvent(SyncGetSuccessEvent event) {
        gets++;
    }

    @Test
    public void theTokenGoesToTheBackendWithThreeRetries() throws Exception {
        // the backend is down at start: the send and its three retries fail, then sending stops
        backend.standIn.stop();
        AppDriver.launch();
        // One second of running lets the first send and its three retries all fail against the
        // stopped backend.
        AppDriver.runForMillis(1000);
        // The new backend takes the port parsed from the end of the old URL, so the app's requests
        // reach it without any other change.
        backend.standIn = new Backend(Integer.parseInt(backend.standIn.url().replaceAll(".*:", ""))).start();
        AppDriver.runForMillis(1000);
        // A second second of running with no requests shows that the retries have stopped.
        assertTrue(backend.standIn.requests.isEmpty());

        // A token refresh sends again, and the device record must then have both a token and a
        // OneSignal user id.
        TokenManager.instance.refreshToken();
        AppDriver.waitFor(() -> backend.standIn.device(SharedData.getDeviceId()) != null);
        JsonObject device = backend.standIn.device(SharedData.getDeviceId());
        assertFalse(device.getString("token", "").isEmpty() || device.getString("onesignal_user_id", "").isEmpty());
    }

    @Test
    public void aPushStartsAForcedGetSyncAndIsNotShownOverTheApp() throws Exception {
        AppDriver.registerAccount("ann");
        AppDriver.signIn("ann");
        AppDriver.launch();
        EventBus.getDefault().register(this);
        // Ten seconds of looper time let the startup sync run; waitFor then expects exactly one
        // GET.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppDriver.waitFor(() -> gets == 1);

        OSNotificationReceivedResult push = new OSNotificationReceivedResult();
        push.payload = new OSNotificationPayload();
        push.payload.additionalData = new JSONObject();
        // The push has empty additional data; processing returns false, a second GET follows, and
        // the shadow manager shows no notification.
        assertFalse(Robolectric.buildService(BmpNotificationExtenderService.class).create().get().onNotificationProcessing(push));
        AppDriver.waitFor(() -> gets == 2);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
