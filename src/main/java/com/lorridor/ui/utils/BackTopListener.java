package com.lorridor.ui.utils;

/**
 * Told when a list was sent back to its top, so the host can restore its own header.
 */
public interface BackTopListener {

    void onBackTop();
}
