/*
 * Static helper that sets the context an AdManager passes to its campaigns.
 */
package app.ads;

import android.content.Context;

public abstract class AdManagerContextSetter {

	public static void setManagerContext(AdManager adManager, Context context) {
		adManager.context = context;
	}
}
