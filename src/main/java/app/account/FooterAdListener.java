/*
 * Forwards footer ad clicks to the owning ListFragment, which logs a click event keyed by ad name
 * and footer placement.
 */
package app.account;

import app.ads.AdClickListener;
import app.ads.AdUnit;

public final class FooterAdListener implements AdClickListener
{
    public final ListFragment listFragment;

    public FooterAdListener(ListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public final void onAdClick(AdUnit adUnit)
    {
        ListFragment.dispatchAdClick(listFragment, adUnit);
    }
}
