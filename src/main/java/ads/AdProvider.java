package ads;

import android.content.Context;

import app.ads.AdClickListener;
import app.ads.AdLoadListener;
import app.ads.AdUnit;
import app.bus.EventDispatcher;
import app.events.AdStateEvent;

/**
 * Base for ad units. Status starts at Loading, and subclasses change it. After a change they call
 * postStatusEvent so observers read it again.
 */
abstract class AdProvider implements AdUnit
{
	protected String name;
	protected Context context;
	AdLoadListener callback;
	AdClickListener listener;
	protected AdStatus status = AdStatus.Loading;

	AdProvider(Context context, String name)
	{
		this.name = name;
		this.context = context;
	}

	@Override
	public void setAdListener(AdLoadListener callback)
	{
		this.callback = callback;
	}

	@Override
	public void setLoadListener(AdClickListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Subclasses release their own views first and then call this.
	 */
	@Override
	public void destroy()
	{
		this.listener = null;
		this.context = null;
	}

	void postStatusEvent()
	{
		EventDispatcher.getInstance().post(new AdStateEvent());
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public AdStatus getStatus()
	{
		return status;
	}
}
