/*
 * Click listener that opens the account fragment's licence link by forwarding each click to
 * AccountFragment.openLinkFrom.
 */
package app.account;

import android.view.View;

public final class ExternalLinkClickListener implements View.OnClickListener {
    public final AccountFragment fragment;

    public ExternalLinkClickListener(final AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AccountFragment.openLinkFrom(this.fragment, v);
    }
}
