/*
 * Click listener that hands each banner click to AdMobProvider.onFooterClick with its bound
 * provider.
 */
package ads;

import android.view.View;

public final class ClickForwarder implements View.OnClickListener {

    public final AdMobProvider provider;

    public ClickForwarder(AdMobProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onClick(View view) {
        AdMobProvider.onFooterClick(provider, view);
    }
}
