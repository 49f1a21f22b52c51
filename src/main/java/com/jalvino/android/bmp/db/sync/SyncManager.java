/*
 * Runs two-way sync between the local database and the server, each direction driven by a one-shot
 * timer. A GET sends the stored revisions, parses the response into the database on a background
 * task, then schedules the next GET and forces a PUT. A PUT first refreshes the account email,
 * then builds a payload from unsynced data and uploads it; a successful upload starts a GET.
 * In-flight flags are each guarded by a 180 s watchdog timer. The freeze flag blocks restarts
 * during a local data reset, and showedError limits error snackbars to one until a request
 * succeeds.
 */
package com.jalvino.android.bmp.db.sync;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.eclipsesource.json.JsonObject;

import com.jalvino.android.bmp.events.NeedSyncPutEvent;
import com.jalvino.android.bmp.events.DataResetEvent;
import com.jalvino.android.bmp.events.SyncGetSuccessEvent;
import com.jalvino.android.bmp.events.SyncGetFinishedEvent;
import com.jalvino.android.bmp.events.SyncNoConnectionError;
import com.jalvino.android.bmp.events.UnauthorizedUserEvent;

import com.jalvino.android.bmp.log.Logger;

import app.core.AccountHelper;
import app.core.AppManager;
import app.core.CrashReporter;
import app.core.SharedData;
import app.core.RevisionManager;

import app.api.ApiCallback;
import app.api.ApiRequests;

import analytics.Analytics;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.jalvino.android.bmp.R;
import com.jalvino.android.bmp.db.DB;
import com.jalvino.android.bmp.db.tables.TField;
import com.jalvino.android.bmp.utils.NetworkUtil;
import com.jalvino.android.bmp.utils.Timer;
import com.jalvino.android.bmp.widget.WidgetProvider;

public class SyncManager implements ISyncManager {

    /**
     * Mode of the latest GET request; FORCED lets startGet bypass freeze and an already started
     * GET timer, and STOP ends the cycle after parsing.
     */
    private Mode modeGet;
    /**
     * Mode of the latest PUT request; STOP makes both PUT callbacks call stop() instead of
     * retrying.
     */
    private Mode modePut;
    /**
     * Brings work from background threads back to the main thread, where requests are issued.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Passed through to every GET request.
     */
    private boolean inBackground = true;

    /**
     * True while a GET request is in flight; startGet refuses to schedule while it is set.
     */
    private boolean hasGetSync = false;
    private boolean hasGetParsing = false;
    /**
     * True from the email request until the upload finishes.
     */
    private boolean hasPutSync = false;
    /**
     * Keeps error snackbars to one per failure streak; each successful response clears it.
     */
    private boolean showedError = false;
    /**
     * Whether the current upload payload was built in fast mode; a 422 on a fast upload resets
     * local data instead of retrying.
     */
    private boolean fastPut = false;

    /**
     * Set by resetData and cleared when a GET completes or fails; blocks startPut and any
     * non-forced startGet.
     */
    private boolean freeze = false;


    private Context context;
    private Analytics analytics;
    private CrashReporter crashlytics;

    /**
     * When the GET delay ends, it gives up if unregistered, retries in 20 s when offline, defers 7
     * s while a PUT is scheduled, and otherwise sends the request.
     */
    private Timer mGetTimer = new Timer() {
        @Override
        public void onFinish() {
            boolean isRegistered = SharedData.isRegistered();
            boolean isOnline = NetworkUtil.isOnline(context);
            Logger.d("[sync] SyncManager.mGetTimer isRegistered =", isRegistered, "has online =", isOnline, "put is started =", mPutTimer.isStarted());

            if (!isRegistered) {
                setGetSyncStatus(false);
                return;
            }

            // Offline: the GET is retried in 20 s, the status is recorded as -1, and the snackbar
            // appears only once.
            if (!isOnline) {
                startGet(20000);
                SharedData.setLastSyncStatusCode(-1);

                EventBus.getDefault().post(new SyncNoConnectionError());

                if (!showedError) {
                    AppManager appManager = AppManager.instance;
                    if (appManager != null) appManager.showSnackbar(R.string.dialog_no_internet);
                    showedError = true;
                }
                return;
            }

            // GET is pushed back 7 s for as long as the put timer is started, so the two never run
            // at once from this path.
            if (mPutTimer.isStarted()) {
                startGet(7000);
            } else {
                // Marking the GET in flight also arms the 180 s reset watchdog.
                setGetSyncStatus(true);

                ApiRequests.syncGet(syncGetListener, RevisionManager.getRevisions(), inBackground);
            }
        }
    };

    private ApiCallback syncGetListener = new ApiCallback() {
        @Override
        protected void onSuccess(JsonObject o) {
            EventBus.getDefault().post(new SyncGetSuccessEvent());
            showedError = false;
            new AsyncTask<JsonObject, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    hasGetParsing = true;
                }

                @Override
                protected Void doInBackground(JsonObject... params) {
                    Thread.currentThread().setName("parseGet_at");

                    SyncParser.saveGetToDB(params[0]);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {

                    // Parsing is done, so both the parsing and in-flight flags are cleared before
                    // deciding whether to stop or continue.
                    hasGetParsing = false;
                    setGetSyncStatus(false);
                    EventBus.getDefault().post(new SyncGetFinishedEvent());

                    if (modeGet == Mode.STOP) {
                        // Refresh the widgets, then stop syncing
                        Intent updateWidgetIntent = new Intent(context, WidgetProvider.class);
                        updateWidgetIntent.setAction("com.jalvino.android.bmp.intent.action.WIDGET_UPDATE");
                        context.sendBroadcast(updateWidgetIntent);

                        stop();
                    } else {
                        // Schedules the next GET in 60 s and records 200 as the last status.
                        resetGet(200);
                        // Must be cleared before the forced PUT, because startPut returns
                        // immediately while freeze is set.
                        freeze = false;
                        sync(Mode.FORCED, Method.PUT);
                    }
                }
            }.execute(o);
        }

        @Override
        public void onError(int i, String s, JsonObject jsonObject) {
            Logger.d("[sync] SyncManager.syncGetListener code =", i, "msg =", s);

            // Any GET error lifts the freeze set by a data reset.
            freeze = false;

            switch (i) {
                case 401: // Unauthorized
                    SharedData.setRequiredToLogout(true);
                    EventBus.getDefault().post(new UnauthorizedUserEvent());
                    break;
                case 423: // Locked
                    // The in-flight flag is cleared first, because startGet returns while
                    // hasGetSync is true; the GET is then retried in 7 s.
                    setGetSyncStatus(false);
                    startGet(7000);
                    break;
                default:
                    String msg = null;

                    // Only 5xx and no-connection codes produce a message, and only if none was
                    // shown yet; for example 503 with showedError false shows the server-error
                    // text, while 404 shows nothing.
                    if (i >= 500
                            && i <= 599
                            && !showedError)
                        msg = context.getString(R.string.dialog_server_error);
                    else if (i == ApiCallback.SC_NO_INTERNET && !showedError)
                        msg = context.getString(R.string.dialog_no_internet);

                    if (msg != null) {
                        if (i == ApiCallback.SC_NO_INTERNET) {
                            EventBus.getDefault().post(new SyncNoConnectionError());
                        }

                        AppManager.instance.showSnackbarText(msg);

                        if (analytics != null) analytics.trackSyncFailed(msg);

                        showedError = true;
                    }

                    // Clears the in-flight flag so resetGet can schedule a retry in 60 s, storing
                    // the error code as the last status.
                    setGetSyncStatus(false);
                    resetGet(i);
                    break;
            }
        }
    };

    /**
     * Fires 180 s after a GET is marked in flight; while the response is still being parsed it
     * does nothing, otherwise it clears the flag and starts a new GET at once.
     */
    private Timer mResetGetTimer = new Timer() {

        @Override public void onFinish() {
            // the GET response is still being parsed
            if (hasGetParsing) return;

            setGetSyncStatus(false);
            startGet(0);
        }
    };

    /**
     * When the PUT delay ends, it gives up if unregistered, retries in 20 s when offline, and
     * records -100 when nothing is unsynced; otherwise it loads the email before uploading.
     */
    private Timer mPutTimer = new Timer() {

        @Override public void onFinish() {

            boolean isRegistered = SharedData.isRegistered();
            boolean isOnline = NetworkUtil.isOnline(context);
            Logger.d("[sync] SyncManager.putSync() isRegistered =", isRegistered, "has online =", isOnline);

            if (!isRegistered) {
                setPutSyncStatus(false);
                return;
            }

            if (!isOnline) {
                startPut(20000);

                SharedData.setLastSyncStatusCode(-1);

                EventBus.getDefault().post(new SyncNoConnectionError());

                if (!showedError) {
                    AppManager.instance.showSnackbar(R.string.dialog_no_internet);
                    showedError = true;
                }

                return;
            }

            if (!TField.hasNonSyncedData()) {

                putListenerEnd(-100);
                setPutSyncStatus(false);

            } else {
                // Marks the PUT in flight, arming its 180 s watchdog, for the whole
                // email-then-upload chain.
                setPutSyncStatus(true);

                ApiRequests.loadEmail(emailListener);
            }
        }
    };

    /**
     * On success the email is saved on a background thread, then the upload is started back on the
     * main thread in normal (non-fast) mode.
     */
    private ApiCallback emailListener = new ApiCallback() {

        @Override
        protected void onSuccess(final JsonObject object) {
            showedError = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    Thread.currentThread().setName("tread_save_email");

                    AccountHelper.saveAccountEmail(AccountHelper.getEmailFromAccount(object), 0);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reallyPut(false);
                        }
                    });
                }
            }).start();
        }

        @Override
        protected void onError(int code, String message, JsonObject jsonObject) {
            Logger.d("[sync] SyncManager.emailListener code =", code, "msg =", message);

            // Only 423 schedules a retry here; for the other codes the in-flight flag stays set
            // until the put watchdog clears it.
            switch (code) {
                case 401: // Unauthorized
                    SharedData.setRequiredToLogout(true);
                    EventBus.getDefault().post(new UnauthorizedUserEvent());
                    break;
                case 423: // Locked
                    startPut(7000);
                    break;
                default:
                    if (code >= 500
                            && code <= 599
                            && !showedError) {

                        AppManager.instance.showSnackbar(R.string.dialog_server_error);
                        EventBus.getDefault().post(new SyncNoConnectionError());
                        showedError = true;
                    }
                    else if (code == ApiCallback.SC_NO_INTERNET && !showedError) {

                        AppManager.instance.showSnackbar(R.string.dialog_no_internet);
                        showedError = true;
                    }
                    // Any code other than 401 and 423 records -1 as the last status.
                    SharedData.setLastSyncStatusCode(-1);
                    break;
            }
        }
    };

    private ApiCallback syncPutListener = new ApiCallback() {
        @Override
        public void onError(int i, String s, JsonObject jsonObject) {
            Logger.d("[sync] SyncManager.syncPutListener code =", i, "msg =", s, "fastPut =", fastPut, "mode =", modePut);
            // In STOP mode both flags are cleared and no retry or status is recorded.
            if (modePut == Mode.STOP) {
                stop();
                return;
            }
            switch (i) {
                case 401: // Unauthorized
                    SharedData.setRequiredToLogout(true);
                    EventBus.getDefault().post(new UnauthorizedUserEvent());
                    break;
                case 423: // Locked
                    startPut(7000);
                    break;
                // The first 422 rebuilds the payload in fast mode and sends it again; a 422 on
                // that fast attempt leads to a full reset on the main thread.
                case 422:
                    // retry once as a fast put, then reset the local data
                    if (fastPut) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                resetData();
                            }
                        });
                    } else {
                        reallyPut(true);
                    }

                    break;
                // Posts the no-connection event, then shares the default handling, which retries
                // the PUT in 20 s.
                case ApiCallback.SC_NO_INTERNET:
                    EventBus.getDefault().post(new SyncNoConnectionError());
                    // fall through
                default:

                    if (i >= 500
                            && i <= 599
                            && !showedError) {

                        AppManager.instance.showSnackbar(R.string.dialog_server_error);
                        showedError = true;
                    }else if (i == ApiCallback.SC_NO_INTERNET && !showedError) {

                        AppManager.instance.showSnackbar(R.string.dialog_no_internet);
                        showedError = true;
                    }

                    startPut(20000);
                    break;
            }

            // The error code becomes the last status for every code reached here.
            putListenerEnd(i);
        }

        @Override
        protected void onSuccess(JsonObject response) {
            showedError = false;

            // After a successful upload a GET is started immediately, and the in-flight flag is
            // then cleared.
            TField.resetSentSyncStatus();

            startGet(0);
            setPutSyncStatus(false);

            if (modePut == Mode.STOP) {
                stop();
                return;
            }

            // Records 201 as the last status after the STOP check.
            putListenerEnd(201);
        }
    };

    /**
     * Fires 180 s after a PUT is marked in flight; it clears the flag and starts a GET, without
     * retrying the PUT itself.
     */
    private Timer mResetPutTimer = new Timer() {

        @Override public void onFinish() {
            setPutSyncStatus(false);
            startGet(0);
        }
    };

    /**
     * On first start a GET is queued with a 1 s delay and a PUT with 3 s; registration lets
     * NeedSyncPutEvent trigger uploads.
     */
    public SyncManager(final Context context, Analytics analytics, CrashReporter crashlytics, boolean isFirstStart) {
        Logger.d("[sync] SyncManager: first sync is running");
        if(isFirstStart) {
            sync(Mode.DELAYED, Method.GET);
            sync(Mode.NORMAL, Method.PUT);
        }
        this.context = context;
        this.analytics = analytics;
        this.crashlytics = crashlytics;

        EventBus.getDefault().register(this);
    }

    /**
     * Stores the code as the last sync status.
     */
    private void putListenerEnd(int status) {
        SharedData.setLastSyncStatusCode(status);
    }

    /**
     * The payload is read from the database on a background thread and sent on the main thread;
     * the fastPut field is stored first so a 422 response knows which attempt failed. A null
     * payload sends nothing, leaving hasPutSync set until the watchdog clears it.
     */
    private void reallyPut(final boolean fastPut) {
        Logger.d("[sync] SyncManager.reallyPut force =", fastPut);
        this.fastPut = fastPut;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Thread.currentThread().setName("tread_sync_put");

                final JsonObject object = SyncParser.getJsonFromDB(fastPut);

                if (object == null) return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        ApiRequests.syncPut(syncPutListener, object);
                    }
                });
            }
        }).start();
    }

    /**
     * Freezes sync, clears the flags, revisions and database, marks data unsynced and reports the
     * version numbers to the crash reporter. It then forces a GET; FORCED mode is what lets
     * startGet pass the freeze check.
     */
    private void resetData() {
        Logger.d("[sync] SyncManager.resetData()");
        EventBus.getDefault().post(new DataResetEvent());

        freeze = true;

        stop();

        RevisionManager.clearRevisions();

        DB.reset();

        SharedData.setUnsyncFlag(true);

        String message = "debug: false current_db_version: " + SharedData.getDbCurVersion() + " old_db_version: " + SharedData.getDbOldVersion();
        crashlytics.logException(new RuntimeException(message));

        fastPut = false;

        modeGet = Mode.FORCED;
        startGet(0);
    }

    /**
     * The 60 s retry is scheduled before the code is stored as the last status.
     */
    private void resetGet(int code) {
        startGet(60000);// 60 sec
        SharedData.setLastSyncStatusCode(code);
    }

    /**
     * Acts only on a change; setting true restarts a one-shot 180 s watchdog, setting false
     * cancels it.
     */
    private void setGetSyncStatus(boolean value) {
        if (hasGetSync == value) return;

        hasGetSync = value;

        mResetGetTimer.cancel();

        if (hasGetSync) mResetGetTimer.start("[sync] reset_get", 180000L, 1);
    }

    private void setPutSyncStatus(boolean value) {
        if (hasPutSync == value) return;

        hasPutSync = value;

        mResetPutTimer.cancel();

        if (hasPutSync) mResetPutTimer.start("[sync] reset_put", 180000L, 1);
    }

    /**
     * Three guards: frozen unless FORCED, a started timer is kept unless FORCED, and never while a
     * GET is in flight. For example, with freeze true and modeGet NORMAL it returns; with modeGet
     * FORCED it restarts the timer.
     */
    private void startGet(int interval) {
        if (freeze && modeGet != Mode.FORCED) return;
        if (mGetTimer.isStarted() && modeGet != Mode.FORCED) return;
        if (hasGetSync) return;

        mGetTimer.cancel();
        setGetSyncStatus(false);

        mGetTimer.start("[sync] get", interval, 1);
    }

    /**
     * Blocked only by freeze; otherwise any pending PUT is cancelled and the in-flight flag
     * cleared, so each call restarts the delay.
     */
    private void startPut(int interval) {
        if (freeze) return;

        mPutTimer.cancel();
        setPutSyncStatus(false);

        mPutTimer.start("[sync] put", interval, 1);
    }

    /**
     * Unregisters from the event bus and cancels all four timers; the flags keep their values.
     */
    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);

        mGetTimer.cancel();
        mPutTimer.cancel();
        mResetGetTimer.cancel();
        mResetPutTimer.cancel();
    }

    @Override
    public boolean isParsing() {
        return hasGetParsing;
    }

    /**
     * Reports false whenever offline; otherwise true if a PUT is in flight or scheduled.
     */
    @Override
    public boolean isPutSyncInProgress() {
        if (!NetworkUtil.isOnline(context)) return false;

        return (hasPutSync || mPutTimer.isStarted());
    }

    /**
     * Requests a normal PUT, which starts after 3 s.
     */
    @Subscribe public void onEvent(NeedSyncPutEvent e) {
        sync(Mode.NORMAL, Method.PUT);
    }

    @Override
    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    /**
     * Clears both in-flight flags, which cancels their watchdogs; already scheduled GET and PUT
     * timers keep running.
     */
    @Override
    public void stop() {
        setGetSyncStatus(false);
        setPutSyncStatus(false);
    }

    /**
     * Ignored while SharedData reports sync frozen, which is separate from the freeze field. A
     * DELAYED GET waits 1 s and other GETs start at once; a FORCED PUT starts at once and other
     * PUTs wait 3 s.
     */
    @Override
    public void sync(Mode mode, Method method) {
        boolean isSyncFrozen = SharedData.isSyncFrozen();
        Logger.d("[sync] SyncManager.sync() mode =", mode, "method =", method, "is sync freeze =", isSyncFrozen);

        if (isSyncFrozen) {
            return;
        }

        switch (method) {
            case GET:
                modeGet = mode;

                startGet(modeGet == Mode.DELAYED
                        ? 1000
                        : 0);
                break;
            case PUT:
                modePut = mode;

                startPut(mode == Mode.FORCED
                        ? 0
                        : 3000);
                break;
            default:
                break;
        }
    }
}
