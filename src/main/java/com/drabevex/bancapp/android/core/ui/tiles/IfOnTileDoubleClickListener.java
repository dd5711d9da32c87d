/*
 * Receives a tile double click by id, plus an animation-done listener.
 */
package com.drabevex.bancapp.android.core.ui.tiles;

public interface IfOnTileDoubleClickListener {
    void onTileDoubleClicked(IfOnAnimationDoneListener animationDoneListener, int id);
}
