package com.jalvino.android.bmp.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvino.android.bmp.log.Logger;

import java.util.Date;

/**
 * Repeating timer whose ticks and finish run on the main thread. Subclasses override onTick and
 * onFinish.
 */
public abstract class Timer{

    // Constants
    private static final int MSG = 1;
    /**
     * Pass as intervalCount for a timer that never finishes by itself.
     */
    public static final int INFINITELY = -1;
    /**
     * With ONCE there is no onTick at all, only onFinish after one interval.
     */
    public static final int ONCE = 1;

    // Vars about now
    private Date date;
    private long startTime;
    private int intervalNumber;

    // Timer params
    private long interval;
    private int intervalCount;


    // Flag that started
    private boolean started = false;

    // Timer tag
    private String tag = "";

    // Handler
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Locks on the timer so a tick cannot run while start or cancel holds the same lock.
            synchronized(Timer.this)
            {
                // Get current time
                long currentTime = getCurrentTime();

                // Get time that need for next tick
                long timeForTick = startTime + interval * (intervalNumber + 1);

                // The tick is due at startTime + interval × (intervalNumber + 1). With a start of
                // 1000, an interval of 500 and intervalNumber 0, that is 1500.
                Logger.trace("Timer.handleMessage()", tag, timeForTick >= currentTime);

                // If time for tick is not earlier than current time
                if (timeForTick >= currentTime)
                {
                    // Increase interval number
                    intervalNumber++;

                    // With intervalCount 3 this gives onTick(1), onTick(2), and then onFinish on
                    // the third message.
                    Logger.trace("Timer.handleMessage()", tag, intervalNumber, intervalCount);

                    // If not last tick
                    if (intervalCount == INFINITELY
                            || intervalNumber < intervalCount)
                    {
                        // Postpone the next call
                        sendMessageDelayed(obtainMessage(MSG), interval);

                        // Call on tick
                        onTick(intervalNumber);
                    }
                    else
                    {
                        // The flag is cleared before onFinish so that onFinish can start the timer
                        // again.
                        started = false;

                        // Call on finish
                        onFinish();
                    }
                }
                // Else calculate time difference and wait again
                else
                {
                    // Need time
                    long needTime = timeForTick - currentTime;

                    // Need post delayed
                    sendMessageDelayed(obtainMessage(MSG), needTime);
                }
            }
        }
    };

    // Get current time
    private long getCurrentTime()
    {
        // Get current time
        date = new Date();
        return date.getTime();
    }

    // Constructor
    public Timer()
    {
        // Get current time
        date = new Date();
    }

    // Cancel
    public final void cancel()
    {
        // Also works when the timer is not running. It removes any pending tick and marks the
        // timer stopped.
        Logger.trace("Timer.cancel()", tag);

        // Remove all messages from handler
        handler.removeMessages(MSG);

        started = false;
    }

    public String getTag()
    {
        return tag;
    }

    public boolean isStarted()
    {
        return started;
    }

    // On finish function
    public void onFinish()
    {
    }

    // On tick function
    public void onTick(int repeatNumber)
    {
    }

    // Restart timer
    public void restart()
    {
        // Reuses the last tag, interval and count. Before any start the interval is 0, so this
        // only calls onFinish.
        start(this.tag, this.interval, this.intervalCount);
    }

    // Start timer
    public void start(String tag, long intervalMilliseconds, int intervalCount)
    {
        // Starts or restarts the timer. The first tick comes one interval after now.
        Logger.trace("Timer.start()", tag, intervalMilliseconds, intervalCount, isStarted());

        // If started
        if (started)
        {
            // Cancel
            cancel();
        }

        // Save tag
        this.tag = tag;

        // If interval is not positive
        if (intervalMilliseconds <= 0)
        {
            // Call on finish
            onFinish();
            // A non-positive interval finishes at once and does not mark the timer as started.
            return;
        }

        // Any earlier run was cancelled above, so only this run's message is pending.
        started = true;

        // Save start time
        startTime = getCurrentTime();

        // Save interval
        this.interval = intervalMilliseconds;

        // Save interval count
        this.intervalCount = intervalCount;

        // Reset interval number
        intervalNumber = 0;

        // Postpone the next call
        handler.sendMessageDelayed(handler.obtainMessage(MSG), intervalMilliseconds);
    }
}
