/*
 * Supplies an int to use as a loader id, once per call.
 */
package com.drabevex.bancapp.android.core.ui;

public interface IfLoaderIdFactory {
    int createLoaderId();
}
