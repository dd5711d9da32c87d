/*
 * Receives a tile click by id, plus an animation-done listener.
 */
package com.drabevex.bancapp.android.core.ui.tiles;

public interface IfOnTileClickListener {
    void onTileClicked(IfOnAnimationDoneListener animationDoneListener, int id);
}
