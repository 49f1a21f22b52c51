package com.jalvino.android.bmp.push;

import static org.junit.Assert.assertEquals;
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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import app.core.SharedData;
import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Backend backend;
    private int gets;

    @Before
    public void start() throws Exception {
        backend = AppDriver.backend();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Subscribe
    public void onEvent(SyncGetSuccessEvent event) {
        gets++;
    }

    @Test
    public void theTokenGoesToTheBackendWithThreeRetries() throws Exception {
        // the backend is down at start: the send and its three retries fail, then sending stops
        backend.stop();
        AppDriver.launch();
        settle();
        backend = new Backend(Integer.parseInt(backend.url().replaceAll(".*:", ""))).start();
        settle();
        assertTrue(backend.requests.isEmpty());

        TokenManager.instance.refreshToken();
        AppDriver.waitFor(() -> backend.device(SharedData.getDeviceId()) != null);
        JsonObject device = backend.device(SharedData.getDeviceId());
        assertFalse(device.getString("token", "").isEmpty() || device.getString("onesignal_user_id", "").isEmpty());
    }

    @Test
    public void aPushStartsAForcedGetSyncAndIsNotShownOverTheApp() throws Exception {
        HttpURLConnection signUp = (HttpURLConnection) new URL(backend.url() + "/user").openConnection();
        signUp.setDoOutput(true);
        signUp.getOutputStream().write("{\"login\":\"ann\",\"pin\":\"1234\",\"email\":\"ann@example.com\"}".getBytes());
        assertEquals(201, signUp.getResponseCode());
        SharedData.saveLogin("ann", "1234");
        SharedData.setRegistered(true);
        AppDriver.launch();
        EventBus.getDefault().register(this);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppDriver.waitFor(() -> gets == 1);

        OSNotificationReceivedResult push = new OSNotificationReceivedResult();
        push.payload = new OSNotificationPayload();
        push.payload.additionalData = new JSONObject();
        assertFalse(Robolectric.buildService(BmpNotificationExtenderService.class).create().get().onNotificationProcessing(push));
        AppDriver.waitFor(() -> gets == 2);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
