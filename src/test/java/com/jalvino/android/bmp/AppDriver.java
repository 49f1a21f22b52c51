package com.jalvino.android.bmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.jalvino.android.bmp.core.Page;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.api.ApiRequests;
import app.core.AccountHelper;
import app.core.SharedData;
import backend.Backend;

/**
 * What the tests share: starting the app as a user does, the backend stand-in and another device's requests to it,
 * running the app's time, reading and tapping the screen, the drawer and the dialogs.
 */
public class AppDriver {

    /** The lifecycle of the last launch, for tests where the user leaves the app and comes back. */
    public static ActivityController<MainActivity> controller;

    /**
     * The app as a user starts it: through the launcher intent, on a new event bus as in a new process, so the apps
     * of earlier tests (their sync, their pages) hear nothing of this one.
     */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The app as Android starts it for an intent, as launch() does for the launcher's. */
    public static MainActivity launch(Intent intent) {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        idle();
        return activity;
    }

    /** The backend stand-in on a free localhost port, with the app's host setting pointed at it. */
    public static Backend backend() throws Exception {
        Backend backend = new Backend(0).start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("host", backend.url()).commit();
        return backend;
    }

    /**
     * A test class's rule: the backend stand-in as backend() starts it before each test; after the test, the app's
     * request queue and the stand-in are stopped.
     */
    public static class BackendForEachTest extends ExternalResource {
        public Backend standIn;

        @Override
        protected void before() throws Exception {
            standIn = backend();
        }

        @Override
        protected void after() {
            ApiRequests.stopQueue();
            standIn.stop();
        }
    }

    /**
     * Another device's request to the backend that the app's host setting points at, signed in as login (every
     * account has the PIN 1234; none when login is null); ' stands for " in json. The answer carries its HTTP status
     * as "status".
     */
    public static JsonObject otherDevice(String method, String path, String login, String json) {
        String host = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("host", "");
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(host + path).openConnection();
            http.setRequestMethod(method);
            if (login != null) {
                http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((login + ":1234").getBytes()));
            }
            if (json != null) {
                http.setDoOutput(true);
                http.getOutputStream().write(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream();
            return Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).asObject().add("status", http.getResponseCode());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The lists that another device of the account login gets when it syncs from nothing. */
    public static JsonObject listsOnOtherDevice(String login) {
        return otherDevice("POST", "/sync/v2.0.2", login, "{}").get("lists").asObject();
    }

    /** A field as another device sends it in a sync: changed now, at this clock of device B. */
    public static String otherDeviceField(String value, int clock) {
        return "{'value':" + value + ",'changed_at':" + System.currentTimeMillis() / 1000 + ",'clocks':{'B':" + clock + "}}";
    }

    /** The account login (e-mail login@example.com, PIN 1234), registered by another device. */
    public static void registerAccount(String login) {
        String account = "{'login':'" + login + "','pin':'1234','email':'" + login + "@example.com'}";
        assertEquals(201, otherDevice("POST", "/user", null, account).getInt("status", 0));
    }

    /** This device signed in to the account login (PIN 1234), as a log-in leaves it. */
    public static void signIn(String login) {
        SharedData.saveLogin(login, "1234");
        SharedData.setRegistered(true);
    }

    /** Registers login (PIN 1234) and keeps the account as the app's sign-up does. */
    public static void signUp(String login) {
        registerAccount(login);
        AccountHelper.saveAccountEmail(login + "@example.com", 1);
        signIn(login);
        SharedData.setUnsyncFlag(true);
    }

    /** The device's networks connected, or all disconnected. */
    public static void online(boolean online) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where Volley delivers, until done holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper, where Volley delivers, for milliseconds of the wall clock. */
    public static void runForMillis(long milliseconds) {
        long end = System.currentTimeMillis() + milliseconds;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the app with time passing, a second a step, until done holds. */
    public static void runUntil(BooleanSupplier done) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return done.getAsBoolean();
        });
    }

    /** Runs the frames of the drawers' animation, which Robolectric does not draw. */
    public static void runDrawerAnimation(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Taps the toolbar's drawer button; the start drawer slides open. */
    public static void openDrawer(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        runDrawerAnimation(activity);
    }

    /** Taps the entry with this id in the start drawer, as tapInDrawer(activity, view). */
    public static void tapInDrawer(MainActivity activity, int id) {
        tapInDrawer(activity, activity.findViewById(id));
    }

    /** Taps a view of the start drawer, which is opened first if it is closed; the drawer closes and then acts. */
    public static void tapInDrawer(MainActivity activity, View entry) {
        if (!((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START)) {
            openDrawer(activity);
        }
        entry.performClick();
        runDrawerAnimation(activity);
    }

    /** The page in the activity's page container. */
    public static Fragment currentPage(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The page of this type, or null while it is not open. */
    public static Fragment page(MainActivity activity, Page.FragmentType type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.toString());
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    public static void tapDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** The activity that the app started next, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts a view shows, its hidden children left out. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                result.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    result.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return result;
    }

    /** The shown view whose text is text. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The web view in a view's tree, or null. */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
