/*
 * Declares a single-method callback for reporting which item was selected.
 */
package com.lorridor.ui.ScrollIndicator.base;

public interface IndicatorSelectedListener {

    /**
     * Receives the selected position as a plain int; this interface enforces no range.
     */
    void onItemSelected(int position);
}
