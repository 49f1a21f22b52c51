/* Stand-in for the VeldaRix ads SDK's AddToListContent, which no registry serves: the items an ad
 * offers to add to a list. The stand-in SDK serves no ad, so none is ever delivered. */
package com.veldarix.android.sdk.core.atl;

import java.util.List;

public interface AddToListContent {

    List<AddToListItem> getItems();

    /**
     * Tells the SDK the item was added to the list.
     */
    void itemAcknowledge(AddToListItem item);
}
