/*
 * Called back when a tile's click animation has finished running.
 */
package com.drabevex.bancapp.android.core.ui.tiles;

public interface IfOnAnimationDoneListener {
    void onTileClickAnimationDone();
}
