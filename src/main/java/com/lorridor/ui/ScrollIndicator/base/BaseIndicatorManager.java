/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package com.lorridor.ui.ScrollIndicator.base;

public interface BaseIndicatorManager {
}
