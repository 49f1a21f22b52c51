/* Stand-in for the VeldaRix ads SDK's list-event reporter, which no registry serves. It accepts
 * every event and reports nothing. */
package com.veldarix.android.sdk;

public final class VeldaRixListManager {

    public static final VeldaRixListManager INSTANCE = new VeldaRixListManager();

    private VeldaRixListManager() {
    }

    public void itemAddedToList(String listId, String itemId) {
    }

    public void itemCrossedOffList(String listId, String itemId) {
    }

    public void itemDeletedFromList(String listId, String itemId) {
    }
}
