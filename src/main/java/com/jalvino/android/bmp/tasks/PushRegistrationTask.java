/*
 * Sets up push messaging in the background. If checkDevice throws, the error is logged and the
 * remaining steps are skipped. Otherwise checkManifest runs and register is called only when the
 * stored registration id is empty; register just starts the request, so no id comes back from this
 * task. In every case the handler gets code 9 with a null result.
 */
package com.jalvino.android.bmp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.jalvino.android.bmp.managers.Logger;
import com.google.android.gcm.GCMRegistrar;

public class PushRegistrationTask extends AsyncTask<Void, Void, Void>
{	
	private ITaskHandler _handler;
	
	private Context _context;
	
	public PushRegistrationTask(ITaskHandler handler, Context context)
	{
		_handler = handler;
		_context = context;
	}
	
	@Override
    protected void onPreExecute()
	{
        super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try {
			GCMRegistrar.checkDevice(_context);
		} catch (Exception e) {
			Logger.d("PushRegistrationTask exception =", e.toString());
			Logger.d("PushRegistrationTask stackTrace =", e.getStackTrace());
			return null;
		}		
		Logger.d("PushRegistrationTask package =", _context.getApplicationContext().getPackageName());
		GCMRegistrar.checkManifest(_context);
		final String regId = GCMRegistrar.getRegistrationId(_context);
		if (regId.equals("")) {
			GCMRegistrar.register(_context, "YOUR_GCM_SENDER_ID");
		}	
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result)
	{
		_handler.taskHandler(9, result);
	}

}
