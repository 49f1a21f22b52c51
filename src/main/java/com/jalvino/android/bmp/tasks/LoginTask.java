/*
 * Signs in by calling HttpRequests.login with params[0] as login and params[1] as pin, so both
 * must be supplied. The status, or 0 on failure, goes to the handler with code 1.
 */
package com.jalvino.android.bmp.tasks;

import android.os.AsyncTask;

public class LoginTask extends AsyncTask<String, Void, Integer>
{
	private ITaskHandler _handler;
	
	public LoginTask(ITaskHandler handler)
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
		return HttpRequests.login(params[0], params[1]);
	}
	
	@Override
    protected void onPostExecute(Integer result)
	{
    	_handler.taskHandler(1, result);
	}

}
