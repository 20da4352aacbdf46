package com.dorvilia.mahjongg.game.pile;

import com.dorvilia.mahjongg.game.tile.Tile;

import java.util.Iterator;
import java.util.List;

/**
 * Three-dimensional model of the Mahjongg pile.  Tiles are placed within a
 * three-dimensional integer grid.
 */
public interface Pile {

    /** Size of the layout in the x-direction. */
    public static final int WIDTH = 30;

    /** Size of the layout in the y-direction. */
    public static final int HEIGHT = 16;

    /** Size of the layout in the z-direction. */
    public static final int DEPTH = 6;

    /**
     * Sets a name for the layout that generates this pile.
     *
     * @param layout name of the layout, or <code>null</code> if the layout has
     *        no name.
     */
    public void setLayout(String layout);

    /**
     * Returns the layout name for this pile (might be null).
     *
     * @return the name of the layout that generated the pile, or
     *         <code>null</code> the layout has no name.
     */
    public String getLayout();

    /**
     * Returns the number of tiles currently held by the pile.
     *
     * @return the number of currently held tiles.
     */
    public int tileSize();

    /**
     * Returns the number of tiles that are still active.
     *
     * @return the number of active tiles.
     */
    public int activeTileSize();

    /**
     * Returns an iterator over all the tiles in the pile, in no particular
     * order.
     *
     * @return a tile iterator for this pile.
     */
    public Iterator<Tile> tileIterator();

    /**
     * Returns <code>true</code> if the given tile is free (may be removed) and
     * <code>false</code> if it is not.  The tile is free if there is nothing
     * above it and either its left or right edge in the x direction has room.
     *
     * @param tile the tile to check.
     * @return <code>true</code> if the tile is free, <code>false</code> if it
     *         is not.
     */
    public boolean isFree(Tile tile);

    /**
     * Hints two tiles if there is a possible match available.  Repeated calls
     * cycle through the available matches.  If no hint is available, then no
     * action is taken.
     */
    public void hint();

    /**
     * Clears the hinted tiles.  If no tiles are already hinted, then no action
     * is taken.
     */
    public void clearHint();

    /**
     * Returns <code>true</code> if the move can be undone and <code>false</code>
     * otherwise.
     *
     * @return <code>true</code> if there are removed tiles that can be
     *         restored and <code>false</code> otherwise.
     */
    public boolean isUndoable();

    /**
     * Undoes the last two discarded tiles.  This method does nothing if the
     * last move of the game cannot be undone.
     */
    public void undo();

    /**
     * Returns <code>true</code> if the pile has been modified and
     * <code>false</code> otherwise.  The pile is modified whenever tiles are
     * removed.
     *
     * @return <code>true</code> if the pile has been modified and
     *         <code>false</code> otherwise.
     */
    public boolean isModified();

    /**
     * Sets whether the pile has been modified or not.
     *
     * @param modified indicates whether the modified flag true or false.
     */
    public void setModified(boolean modified);

    /**
     * Returns <code>true</code> if the pile has been emptied and
     * <code>false</code> otherwise.
     *
     * @return <code>true</code> if the pile is over in a successful manner, and
     *         <code>false</code> if it is not.
     */
    public boolean isGameOverSuccessful();

    /**
     * Returns <code>true</code> if the game cannot be continued and
     * <code>false</code> if it can still be continued.
     *
     * @return <code>true</code> if the pile is over in an unsuccessful manner,
     *         and <code>false</code> if it is not.
     */
    public boolean isGameOverUnsuccessful();

    /**
     * Starts the pile timer.  If the timer is already running, then no action
     * is taken.
     */
    public void startTimer();

    /**
     * Stops the pile timer.  If the timer is not running, then no action is
     * taken.
     */
    public void stopTimer();

    /**
     * Returns <code>true</code> if the timer is running and <code>false</code>
     * otherwise.
     *
     * @return <code>true</code> if the timer is running, <code>false</code>
     *         if it is not.
     */
    public boolean isTimerRunning();

    /**
     * Returns the accumulated amount of time that the timer has counted for the
     * current game.  If the timer is currently running, then it calculates the
     * appropriate offset and returns that value.
     *
     * @return the total accumulated timer duration for the current game, in
     *         milliseconds.
     */
    public long getTotalElapsedTime();

    /**
     * Inserts the pile data into the model.
     *
     * @param tiles a list of tiles to be loaded into the model.
     * @throws OverlappingTileException if tiles overlap each other when loaded
     *         into the model.
     * @throws InvalidTileLocationException if a tile lies outside the pile's
     *         bounds.
     */
    public void insert(List<Tile> tiles) throws OverlappingTileException,
            InvalidTileLocationException;

    /**
     * Adds a listener to pile change events.
     *
     * @param listener the listener to add.
     */
    public void addListener(PileChangeListener listener);

    /**
     * Removes a listener from pile change events.  If the listener is not
     * already registered, then no action is taken.
     *
     * @param listener the listener to remove.
     */
    public void removeListener(PileChangeListener listener);

}
