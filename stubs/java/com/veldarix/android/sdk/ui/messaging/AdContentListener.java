/* Stand-in for the VeldaRix ads SDK's content listener, which no registry serves: it receives the
 * items a zone's ad offers to add to a list. */
package com.veldarix.android.sdk.ui.messaging;

import com.veldarix.android.sdk.core.atl.AddToListContent;

public interface AdContentListener {

    void onContentAvailable(String zoneId, AddToListContent content);
}
