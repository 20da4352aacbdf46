package com.dorvilia.mahjongg.game.tile;

/**
 * A listener that is notified when certain types of changes to a tile
 * occur.
 */
public interface TileChangeListener
{
    /**
     * Indicates what has changed.
     */
    public enum TileChange
    {
        /**
         * Each value stands for one Tile flag; Tile sends it only when that flag actually changes.
         */
        SELECTED,
        ACTIVE,
        HINTED
    }
    
    /**
     * Indicates that a change to a tile has occurred that the tile listener
     * needs to know about.
     * @param tile The tile that has changed.
     * @param tileChange An indicator about what has changed.
     */
    public void tileChanged(Tile tile, TileChange tileChange);
}
