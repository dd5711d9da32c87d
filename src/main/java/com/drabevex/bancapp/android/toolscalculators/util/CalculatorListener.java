/*
 * Callbacks reporting whether a calculator's config is refreshing, current, or failed to update.
 */
package com.drabevex.bancapp.android.toolscalculators.util;

public interface CalculatorListener {
    public void onCalculatorUpdating();
    public void onCalculatorUpToDate();
    public void onConfigurationUpdateFailed();
}
