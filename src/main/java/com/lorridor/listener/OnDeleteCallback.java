package com.lorridor.listener;

/**
 * Told after an item was deleted from a list, with how many items remain.
 */
public interface OnDeleteCallback {

    void onDeleted(int remainItem);
}
