package com.lorridor.ui.ScrollIndicator.base;

/**
 * Told the position of a tab the user tapped in a scroll indicator.
 */
public interface TabSelectedListener extends IndicatorSelectedListener {
}
