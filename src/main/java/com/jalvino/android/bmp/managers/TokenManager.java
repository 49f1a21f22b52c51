/*
 * Obtains a push registration id and sends it to a server, retrying until it succeeds. send checks
 * for an id: without one it schedules a PushRegistrationTask, with one it schedules a
 * SendTokenTask carrying the id read from GCMRegistrar. The two busy flags are set when a runnable
 * fires and cleared when taskHandler receives ID 9 (registration) or 10 (send). A finished
 * registration leads either to another registration after 10 s or to an immediate send. A finished
 * send is retried after 10 s unless the status is 200 or 201.
 */
package com.jalvino.android.bmp.managers;

import android.content.Context;
import android.os.Handler;

import com.jalvino.android.bmp.tasks.ITaskHandler;
import com.jalvino.android.bmp.tasks.PushRegistrationTask;
import com.jalvino.android.bmp.tasks.SendTokenTask;
import com.google.android.gcm.GCMRegistrar;

public class TokenManager implements ITaskHandler
{
    private static final int DEFAULT_DELAY = 0;
    private static final int LONG_DELAY = 10000;

    /**
     * An id equal to this value counts as missing.
     */
    private final String EMPTY_REG_ID = "";
    private Context _context;
    
    /**
     * Each handler binds to the constructing thread's Looper and holds at most one pending
     * runnable of its kind.
     */
    private Handler _sendHandler = new Handler();
    private Handler _pushHandler = new Handler();
    
    /**
     * Set when the runnable fires, not when it is posted; cleared only in taskHandler.
     */
    private boolean _isRegisteringPush = false;
    private boolean _isTokenSending = false;
    
    public TokenManager(Context context)
    {
        _context = context;
    }
    
    public void send()
    {        
        Logger.d("TokenManager.send() _isRegisteringPush =", _isRegisteringPush);

        // While registration runs, send does nothing; the registration result then decides whether
        // to send.
        if (!_isRegisteringPush)
        {
            if (hasnotRegIdForPush())
            {
                registerPush(DEFAULT_DELAY);
            }
            else
            {
                sendToken(DEFAULT_DELAY);
            }
        }
    }
    
    private boolean hasnotRegIdForPush()
    {
        Logger.d("TokenManager.hasnotRegIdForPush()");
        
        boolean hasnot;
        
        // On Kindle the id always counts as missing, so send only schedules registration and
        // sendToken never posts anything.
        if (AppManager.instance.getPreference().isKindle())
        {
            hasnot = true;
        }
        else
        {
            hasnot = EMPTY_REG_ID.equals(getRegId());
        }
        
        return hasnot;
    }
    
    private String getRegId()
    {
        Logger.d("TokenManager.getRegId() id =", GCMRegistrar.getRegistrationId(_context));
        
        return GCMRegistrar.getRegistrationId(_context);
    }
    
    private void sendToken(int delay)
    {
        Logger.d("TokenManager.sendToken() delay =", delay, "_isTokenSending =", _isTokenSending);
        
        // Skips while a send is running or no id exists. Between posting and firing the busy flag
        // is still false, so repeated calls just restart the timer.
        if (!_isTokenSending && !hasnotRegIdForPush())
        {
            _sendHandler.removeCallbacks(_startTokenSending);
            _sendHandler.postDelayed(_startTokenSending, delay);
        }
    }
    
    private Runnable _startTokenSending = new Runnable()
    {
        @Override
        public void run()
        {
            Logger.d("TokenManager.startTokenSending");
            
            _isTokenSending = true;
            
            SendTokenTask sendTokenTask = new SendTokenTask(TokenManager.this);
            // The id is read again when the runnable fires, not when it was posted.
            sendTokenTask.execute(getRegId());
        }
    };
    
    
    private void registerPush(int delay)
    {
        Logger.d("TokenManager.registerPush() delay =", delay, "_isRegisteringPush =", _isRegisteringPush);
        
        // Posts only when no id exists; a device that already has one is not registered again.
        if (!_isRegisteringPush && hasnotRegIdForPush())
        {
            _pushHandler.removeCallbacks(_startRegistrationTask);
            _pushHandler.postDelayed(_startRegistrationTask, delay);
        }
    }
    
    private Runnable _startRegistrationTask = new Runnable()
    {
        @Override
        public void run()
        {
            Logger.d("TokenManager.startRegistrationTask");
            
            _isRegisteringPush = true;

            PushRegistrationTask registrationTask = new PushRegistrationTask(TokenManager.this, _context);
            registrationTask.execute();
        }
    };
    
    @Override
    public void taskHandler(int taskID, Object result)
    {        
        Logger.d("TokenManager.taskHandler() task id =", taskID, "result =", result);
        
        switch (taskID)
        {
            case 9:
                // After registration, still no id means another attempt in 10 s. On Kindle that
                // repeats every 10 s; with an id the token is sent at once.
                _isRegisteringPush = false;

                if (hasnotRegIdForPush())
                {
                    registerPush(LONG_DELAY);
                }
                else
                {
                    sendToken(DEFAULT_DELAY);
                }
                break;
            
            case 10:

                _isTokenSending = false;
                
                // If the result is null or not an Integer, the cast fails, statusCode stays 0 and
                // the send is retried after 10 s.
                int statusCode = 0;
                
                try
                {
                    statusCode = (Integer) result;
                }
                catch (Exception e) {}
                
                // retry unless the server answered 201 or 200
                if (statusCode != 201 && statusCode!= 200)
                {
                    sendToken(LONG_DELAY);
                }
                break;
        }
    }
}
