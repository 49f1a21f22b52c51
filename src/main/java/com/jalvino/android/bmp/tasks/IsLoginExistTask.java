/*
 * Checks whether a login exists by running HttpRequests.isLoginExist on params[0] in the
 * background, then passes the status, or 0 on failure, to the handler with code 6 on the UI
 * thread.
 */
package com.jalvino.android.bmp.tasks;

import android.os.AsyncTask;

public class IsLoginExistTask extends AsyncTask<String, Void, Integer>
{
	private ITaskHandler _handler;
	
	public IsLoginExistTask(ITaskHandler handler)
	{
		_handler = handler;
	}
	
	@Override
	protected Integer doInBackground(String... params)
	{
		return HttpRequests.isLoginExist(params[0]);
	}
	
	@Override
    protected void onPostExecute(Integer result)
	{
    	_handler.taskHandler(6, result);
	}
	
}
