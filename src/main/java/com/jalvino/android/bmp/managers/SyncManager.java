/*
 * Schedules synchronization runs on a Handler so that bursts of requests collapse into one. sync
 * raises the shared _flag to the strongest request, cancels any pending run and reposts it after a
 * delay. When the run fires, it stops everything if the preference says the app is not registered.
 * If offline, it retries later and broadcasts status -1. Otherwise it marks the state synced,
 * broadcasts a start and launches a SynchronizationTask with the flag. A task result with ID 5
 * clears the flag and synced state, then either retries on 423 or broadcasts the status; a
 * separate 180 s timer forces a fresh run if the synced state lingers.
 */
package com.jalvino.android.bmp.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.jalvino.android.bmp.tasks.ITaskHandler;
import com.jalvino.android.bmp.tasks.SynchronizationTask;
import com.jalvino.android.bmp.utils.NetworkUtil;

public class SyncManager implements ITaskHandler
{
    /**
     * Millisecond delays for postDelayed: 0 for a flag-1 request and after a reset, 7 s for other
     * requests and 423 retries, 20 s while offline.
     */
    private static final int DEFAULT_DELAY = 0;
    private static final int SHORT_DELAY = 7000;
    private static final int EXTRA_LONG_DELAY = 20000;
    
    private static final int RESET_DELAY = 180000;
    
    private Context _context;

    private AppManager _appManager = AppManager.instance;

    /**
     * Both handlers bind to the Looper of the thread that constructs this object, and their
     * runnables run on that thread.
     */
    private Handler _syncHandler = new Handler();
    private Handler _resetHandler = new Handler();

    private boolean _isSyncWaiting = false;
    private boolean _isSynced = false;
    
    /**
     * Request level: 0 means none and is restored by stop and by task result 5; 1 runs at once; 2
     * also forces a run when already synced.
     */
    private int _flag = 0;

    public SyncManager(Context context)
    {
        _context = context;
        Logger.d("SyncManager: first sync is running");
        // An immediate flag-1 run is scheduled, so construction alone starts the first sync.
        sync(1);
    }

    protected void sync(int newFlag)
    {
        Logger.d("SyncManager.sync() new flag =", newFlag, "old flag =", _flag);

        // keep the strongest sync request
        if (newFlag > _flag)
        {
            _flag = newFlag;
        }
        
        // The delay follows the kept flag, not the new one: with _flag 2, sync(1) keeps 2 and
        // waits 7000 ms; a flag of 0 also waits 7000.
        int delay = _flag == 1 ? DEFAULT_DELAY : SHORT_DELAY;

        waitSync(delay);
    }

    private void waitSync(int delay)
    {
        Logger.d("SyncManager.waitSync() delay =", delay);
        
        _isSyncWaiting = true;
        // Removing before posting leaves at most one pending run, so repeated calls restart the
        // timer rather than stacking runs.
        _syncHandler.removeCallbacks(_startSync);
        _syncHandler.postDelayed(_startSync, delay);
    }

    protected void stop()
    {
        Logger.d("SyncManager.stop()");
        
        _flag = 0;

        setSynced(false);

        _isSyncWaiting = false;
        _syncHandler.removeCallbacks(_startSync);
    }

    private Runnable _startSync = new Runnable()
    {
        @Override
        public void run()
        {       
            Logger.d("SyncManager.startSync() is synced =", _isSynced, 
                     "isRegistered =", _appManager.getPreference().getIsRegistered(), "has online =", NetworkUtil.isOnline(_context));
            
            // Cleared first so that isSynced stops counting this run even on branches that do
            // nothing.
            _isSyncWaiting = false;

            // If registered but already synced with a flag below 2, the run ends with no effect.
            if (!_appManager.getPreference().getIsRegistered())
            {
                stop();
            }
            else if ( !_isSynced || _flag == 2 )
            {
                if (!NetworkUtil.isOnline(_context))
                {
                    waitSync(EXTRA_LONG_DELAY);
                    
                    Intent intent = new Intent();
                    intent.setAction("com.jalvino.android.bmp.SYNC_RESPONSE");
                    intent.putExtra("response_status_code", -1);
                    _context.sendBroadcast(intent);
                }
                else
                {
                    // Setting synced before the task starts arms the 180 s reset and makes later
                    // flag-1 runs skip until the result clears it.
                    setSynced(true);

                    Intent intent = new Intent();
                    intent.setAction("com.jalvino.android.bmp.intent.action.SYNC_STARTED");
                    _context.sendBroadcast(intent);

                    SynchronizationTask synchronizationTask = new SynchronizationTask(SyncManager.this);
                    synchronizationTask.execute(_flag);
                }
            }
        }
    };
    
    private Runnable _resetStatus = new Runnable()
    {
        @Override
        public void run()
        {
            // stop zeroes the flag, so the immediate run that follows launches a task with flag 0
            // when registered and online.
            stop();
            waitSync(DEFAULT_DELAY);
        }
    };
    

    @Override
    public void taskHandler(int taskID, Object result)
    {
        Logger.d("SyncManager.taskHandler() taskID =", taskID, "result =", result);
        
        switch (taskID)
        {
            // Only ID 5 is handled; other IDs fall through the switch untouched. The result must
            // be an Integer.
            case 5:
            
                _flag = 0;
                setSynced(false);

                int statusCode = (Integer) result;

                // 423: server is locked, retry later
                if (statusCode == 423)
                {
                    waitSync(SHORT_DELAY);
                }
                else
                {
                    Intent intent = new Intent();
                    intent.setAction("com.jalvino.android.bmp.SYNC_RESPONSE");
                    intent.putExtra("response_status_code", statusCode);
                    _context.sendBroadcast(intent);
                }
                break;
        }
    }
    
    public boolean isSynced()
    {
        // && binds tighter than ||, so this is (online && synced) || waiting; offline with a run
        // pending gives true.
        return NetworkUtil.isOnline(_context) && _isSynced || _isSyncWaiting;
    }
    
    private void setSynced(boolean isSynced)
    {
        // Acts only on a change, so a repeated true does not push the reset back; becoming false
        // cancels it.
        if (_isSynced != isSynced)
        {
            _isSynced = isSynced;
            _resetHandler.removeCallbacks(_resetStatus);
            
            if (_isSynced)
            {
                _resetHandler.postDelayed(_resetStatus, RESET_DELAY);
            }
        }
    }
}
