package com.drabevex.bancapp.android.ui.tiles;

/**
 * Interface to be implemented if interest is needed to be notified when a tile is
 * clicked.
 */
public interface FeatureTileClicked {

    /**
     * Tile click event.
     *
     * @param theTile Tile that was just clicked.
     * @return True indicates that the event has been handled and the tile's
     * own click action is skipped.
     */
    boolean onTileClicked(FeatureBaseTile theTile);

    /**
     * Tile double click event.
     *
     * @param theTile Tile that was just double clicked.
     * @return True indicates that the event has been handled and the tile's
     * own double click action is skipped.
     */
    boolean onTileDoubleClicked(FeatureBaseTile theTile);

    /**
     * Tile long click event.
     *
     * @param theTile Tile that was just long clicked.
     * @return True indicates that the event has been handled and the tile's
     * own long click action is skipped.
     */
    boolean onTileLongClicked(FeatureBaseTile theTile);
}
