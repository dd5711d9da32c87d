/*
 * A single callback, onUpdateCheck, with no arguments and no result.
 */
package com.drabevex.bancapp.android.core.ui.tiles;

public interface IfOnUpdateCheckListener {
    void onUpdateCheck();
}
