/*
 * Callback for item add, update and delete events, each given the item's reference and the item.
 */
package com.jalrolix.dmscore.listener;

import core.item.ItemRef;

public interface ItemEventListener {

    public void onItemAdded(ItemRef ref, Object item);

    public void onItemUpdated(ItemRef ref, Object item);

    public void onItemDeleted(ItemRef ref, Object item);
}
