/*
 * Callback that receives the AdCampaign involved in a campaign change.
 */
package com.jalvino.android.bmp.ads;

public interface IAdCampaingChangeListener {

	void onChange(AdCampaign campaign);

}
