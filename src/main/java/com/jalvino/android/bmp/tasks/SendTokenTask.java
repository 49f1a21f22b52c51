/*
 * Uploads a push token by running HttpRequests.sendToken on params[0] in the background, then
 * passes the status, or 0 on failure, to the handler with code 10.
 */
package com.jalvino.android.bmp.tasks;

import android.os.AsyncTask;

public class SendTokenTask extends AsyncTask<String, Void, Integer>
{
	private ITaskHandler _handler;
	
	public SendTokenTask(ITaskHandler handler)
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
		return HttpRequests.sendToken(params[0]);
	}
	
	@Override
    protected void onPostExecute(Integer result)
	{
    	_handler.taskHandler(10, result);
	}

}
