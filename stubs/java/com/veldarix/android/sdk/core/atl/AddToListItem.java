/* Stand-in for the VeldaRix ads SDK's AddToListItem, which no registry serves: one item an ad
 * offers to add to a list. */
package com.veldarix.android.sdk.core.atl;

public class AddToListItem {

    private final String title;

    public AddToListItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
