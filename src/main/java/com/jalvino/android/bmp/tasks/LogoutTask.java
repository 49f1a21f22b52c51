/*
 * Logs out by first running a quiet sync and then calling HttpRequests.logout. Only a 200 or 204
 * result clears the pending-logout preference. The handler may be null; when present it gets code
 * 2 and the status.
 */
package com.jalvino.android.bmp.tasks;

import android.os.AsyncTask;

import com.jalvino.android.bmp.managers.AppManager;

import org.apache.http.HttpStatus;

public class LogoutTask extends AsyncTask<String, Void, Integer>
{
	private ITaskHandler _handler;
	
	public LogoutTask(ITaskHandler handler)
	{
		_handler = handler;
	}
	
	@Override
    protected void onPreExecute()
	{
        super.onPreExecute();
	}
	
	@Override
	protected Integer doInBackground(String... params)
	{
		// The sync result is discarded, and logout runs whether or not the sync succeeded.
		HttpRequests.sync(true);		
		return HttpRequests.logout();
	}
	
	@Override
    protected void onPostExecute(Integer result)
	{
		switch(result) {
		case HttpStatus.SC_OK:		
		case HttpStatus.SC_NO_CONTENT:
			AppManager.instance.getPreference().setShouldPerformLogout(false);
		}
				
		if(_handler != null) { _handler.taskHandler(2, result); }
	}
}
