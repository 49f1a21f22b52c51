package com.veldarix.android.sdk.ext.management;

import android.content.Context;

import com.veldarix.android.sdk.core.device.CollectDeviceInfoCommand;
import com.veldarix.android.sdk.core.device.CollectDeviceInfoInteractor;
import com.veldarix.android.sdk.core.device.DeviceInfo;
import com.veldarix.android.sdk.ext.concurrency.ThreadPoolInteractorExecuter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide holder of the collected device info and of the callbacks waiting for it.
 */
public class DeviceInfoManager implements CollectDeviceInfoInteractor.Callback {

    private static final String LOGTAG = DeviceInfoManager.class.getCanonicalName();
    private static DeviceInfoManager sInstance;

    private final Lock lock = new ReentrantLock();
    private final Set<Callback> callbacks = new HashSet<>();

    private DeviceInfo deviceInfo;

    /**
     * Retrieves an instance of the DeviceInfo Manager
     * @return a singleton of DeviceInfoManager.
     */
    public static synchronized DeviceInfoManager getInstance(){
        if(sInstance == null) {
            sInstance = new DeviceInfoManager();
        }
        return sInstance;
    }

    private DeviceInfoManager() {}

    /**
     * Collects the device info in the background and hands it to all registered callbacks
     * @param context used for retrieving various device information
     * @param partnerId passed on to the collect command
     * @param isSecure passed on to the collect command
     * @param publisherExtras extra values passed on to the collect command
     * @param callback receives the collected device info
     */
    public void collectDeviceInfo(Context context, String partnerId, boolean isSecure, Map<String, String> publisherExtras, Callback callback) {
        // Callbacks stay registered after being notified, so every later collection reaches them
        // again.
        addCallback(callback);

        CollectDeviceInfoCommand collectCmd = new CollectDeviceInfoCommand(context.getApplicationContext(), partnerId, isSecure, publisherExtras, "0.16.1");
        CollectDeviceInfoInteractor interactor = new CollectDeviceInfoInteractor(collectCmd, this);

        ThreadPoolInteractorExecuter.getInstance().executeInBackground(interactor);
    }

    /**
     * Registers a callback for the device info without requesting it again
     * @param callback receives the device info, immediately if already collected
     */
    public void getDeviceInfo(DeviceInfoManager.Callback callback) {
        addCallback(callback);
    }

    private void addCallback(DeviceInfoManager.Callback callback) {
        // Null callbacks are ignored rather than stored.
        if (callback == null) {
            return;
        }

        DeviceInfo info;
        lock.lock();
        try {
            // The set holds each callback only once, yet registering it again still triggers the
            // immediate delivery below.
            callbacks.add(callback);
            info = deviceInfo;
        } finally {
            lock.unlock();
        }

        if (info != null) {
            // Callback has a value immediately
            callback.onDeviceInfoCollected(info);
        }
    }

    void removeCallback(Callback callback) {
        if(callback == null) { return; }

        lock.lock();
        try {
            callbacks.remove(callback);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onDeviceInfoCollected(DeviceInfo resultInfo) {
        // Stored before notifying, so callbacks registered afterwards receive this value at once
        // from addCallback.
        lock.lock();
        try {
            this.deviceInfo = resultInfo;
            // Iterate over a copy so a callback that adds or removes callbacks while being
            // notified does not change the set being looped over. The reentrant lock lets that
            // same thread take the lock again.
            for (DeviceInfoManager.Callback callback : new HashSet<>(callbacks)) {
                callback.onDeviceInfoCollected(resultInfo);
            }
        } finally {
            lock.unlock();
        }
    }

    public interface Callback {
        void onDeviceInfoCollected(DeviceInfo deviceInfo);
    }
}
