/*
 * Base for ad units that holds the unit's name, context, load and click listeners and a status
 * starting at Loading. Subclasses change status themselves and call postStatusEvent, which posts
 * an AdProviderEvent on the default EventBus.
 */
package ads;

import android.content.Context;

import app.ads.AdClickListener;
import app.ads.AdLoadListener;
import app.ads.AdUnit;
import org.greenrobot.eventbus.EventBus;
import com.jalvino.android.bmp.events.AdProviderEvent;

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
	public void setLoadListener(AdLoadListener callback)
	{
		this.callback = callback;
	}

	@Override
	public void setClickListener(AdClickListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void destroy()
	{
		this.listener = null;
		this.context = null;
	}

	/**
	 * The event carries no data, so receivers learn the new state only by calling getStatus on the
	 * providers.
	 */
	void postStatusEvent()
	{
		EventBus.getDefault().post(new AdProviderEvent());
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
