/*
 * Told when loading begins, then when it ends and whether it succeeded.
 */
package com.drabevex.bancapp.android.core.ui;

public interface IfLoadingProgress {
    void onLoadingStart();
    void onLoadingDone(boolean success);
}
