package com.dorvilia.mahjongg.game.pile;

import com.dorvilia.mahjongg.game.tile.Tile;
import com.dorvilia.mahjongg.game.tile.TileChangeListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Standard implementation of the Pile interface with typical mahjongg rules.
 */
abstract class AbstractMahjonggPile extends AbstractBasicPile {

    /** List of all free tiles in the model. */
    private final List<Tile> freeTiles = new LinkedList<Tile>();

    /** Contains previous moves so we can undo them. */
    private final Stack<Tile> undoStack = new Stack<Tile>();

    /** The currently selected tile. */
    private Tile selectedTile = null;

    /** Flag indicating whether the pile has been modified or not. */
    private boolean isModified = false;

    /** Indicates where in the list of available moves our current hint is. */
    private int lastHintIndex = -1;

    /** Indicates what the last hinted tiles were. */
    private Tile[] lastHintTiles = null;

    /** Indicates how many active tiles there are. */
    private int activeTileCount = 0;

    /**
     * Constructs an empty pile.
     */
    public AbstractMahjonggPile() {}

    /**
     * {@inheritDoc}
     */
    public boolean isModified() {
        return isModified;
    }

    /**
     * {@inheritDoc}
     */
    public void setModified(boolean isModified) {
        this.isModified = isModified;
    }

    /**
     * {@inheritDoc}
     */
    public void insert(List<Tile> tiles) throws OverlappingTileException,
            InvalidTileLocationException {
        for (Tile tile : tiles) {
            insert(tile);
        }
        recalculateFreeTiles();
        activeTileCount = tiles.size();
    }

    /**
     * Returns a matched pair of tiles.  The game is not over if a match exists
     * - there are tiles available to select and match.
     *
     * @param index return the match at this index in the list of all matches.  If there is no such
     *        match (i.e., the index is invalid),  then <code>null</code> is
     *        returned.
     * @return a {@link Tile} array with two entries which both match.  The
     *         tiles are guaranteed to be free.
     */
    private final Tile[] getMatchedPair(int index) {
        int matchesIndex = -1;

        for (int i = 0; i < freeTiles.size(); i++) {
            final Tile tile = freeTiles.get(i);
            for (int j = i + 1; j < freeTiles.size(); j++) {
                final Tile t = freeTiles.get(j);
                if (tile.match(t)) {
                    matchesIndex++;
                }
                if (matchesIndex == index) {
                    return new Tile[] {tile, t};
                }
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isUndoable() {
        return !undoStack.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    public void undo() {
        if (isUndoable()) {
            clearHint();
            if (selectedTile != null) {
                selectedTile.setSelected(false);
            }
            undoStack.pop().setActive(true);
            undoStack.pop().setActive(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isGameOverSuccessful() {
        return freeTiles.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isGameOverUnsuccessful() {
        return !isGameOverSuccessful() && (getMatchedPair(0) == null);
    }

    /**
     * Handles the active property of a tile changing.
     *
     * @param tile the tile whose active state has changed.
     */
    private void tileChangedActive(Tile tile) {
        clearHint();
        if (tile.isActive()) {
            recalculateFreeTiles();
            activeTileCount++;
        } else {
            tile.setSelected(false);
            recalculateFreeTiles();
            undoStack.push(tile);
            isModified = true;
            activeTileCount--;
        }
    }

    /**
     * Handles the selection property of a tile changing.
     *
     * @param tile the tile whose selection state has changed.
     */
    private void tileChangedSelected(Tile tile) {
        clearHint();
        if (!freeTiles.contains(tile)) {
            tile.setSelected(false);
        } else {
            if (tile.isSelected()) {
                logger.trace("Tile is now selected.");
                if (selectedTile == null) {
                    selectedTile = tile;
                } else if (selectedTile.match(tile)) {
                    logger.trace("Selected tiles match.  Removing.");
                    selectedTile.setActive(false);
                    tile.setActive(false);
                    logger.trace("Checking for game end conditions.");
                    if (isGameOverSuccessful()) {
                        firePileChanged(PileChangeListener.PileChange.GAME_SUCCESSFUL);
                    } else if (isGameOverUnsuccessful()) {
                        firePileChanged(PileChangeListener.PileChange.GAME_UNSUCCESSFUL);
                    }
                } else {
                    logger.trace("Tiles do not match.  Unselecting previously"
                            + " selected tile.");
                    selectedTile.setSelected(false);
                    selectedTile = tile;
                }
            } else {
                selectedTile = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void tileChanged(Tile tile, TileChangeListener.TileChange change) {
        super.tileChanged(tile, change);
        switch (change) {
        case ACTIVE:
            tileChangedActive(tile);
            break;
        case SELECTED:
            tileChangedSelected(tile);
            break;
        default:
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void hint() {
        clearHint();
        logger.trace("Getting a hint pair.");
        if (selectedTile != null) {
            selectedTile.setSelected(false);
        }
        lastHintIndex++;
        lastHintTiles = getMatchedPair(lastHintIndex);

        if (lastHintTiles == null) {
            // We've exhausted all pairs - go back to the beginning
            logger.trace("Cycled through all hint pairs.  Starting again.");
            lastHintIndex = 0;
            lastHintTiles = getMatchedPair(lastHintIndex);
            if (lastHintTiles == null) {
                logger.trace("No hint pairs exist.");
                lastHintIndex = -1;
            }
        }
        if (lastHintTiles != null) {
            logger.trace("Selecting hinted tiles.");
            lastHintTiles[0].setHinted(true);
            lastHintTiles[1].setHinted(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void clearHint() {
        logger.trace("Clearing hinted tiles.");
        if (lastHintTiles != null) {
            lastHintTiles[0].setHinted(false);
            lastHintTiles[1].setHinted(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    public int activeTileSize() {
        return activeTileCount;
    }

    /**
     * Cleanly recalculates the stored list of free tiles.
     */
    private void recalculateFreeTiles() {
        // Calculate the list of free tiles
        freeTiles.clear();
        Iterator<Tile> iter = tileIterator();
        while (iter.hasNext()) {
            Tile tile = iter.next();
            if (tile.isActive() && isFree(tile)) {
                freeTiles.add(tile);
            }
        }
    }

    /**
     * Checks to see whether the given tile is free.  Note that if the tile is
     * on the top layer of the pile, it is always free in the z-direction.
     *
     * @param tile the tile to check.
     * @return <code>true</code> if the tile is free and <code>false</code> if
     *         it is not.
     */
    public boolean isFree(Tile tile) {
        return isFreeX(tile) && isFreeZ(tile);
    }

    /**
     * Determines if the tile is free in the x-direction (if there is room to
     * its left or right).
     *
     * @param tile the tile to check.
     * @return <code>true</code> if there is room on either side of the tile,
     *         <code>false</code> if there isn't.
     */
    private boolean isFreeX(Tile tile) {
        final int x = tile.getX();
        final int y = tile.getY();
        final int z = tile.getZ();
        final int width = tile.getWidth();
        final int height = tile.getHeight();
        final int depth = tile.getDepth();
        if (x == 0 || x == Pile.WIDTH - width) {
            return true;
        }
        boolean freeLeft = true;
        boolean freeRight = true;
        for (int i = 0; i < height; i++) {
            for (int k = 0; k < depth; k++) {
                freeLeft = freeLeft && isNullOrNotActive(x - 1, i + y, k + z);
                freeRight = freeRight && isNullOrNotActive(x + width, i + y, k + z);
            }
        }
        return freeLeft || freeRight;
    }

    /**
     * Determines if the tile is free in the z-direction (if there is room above
     * it on the Pile).
     *
     * @param tile the tile to check.
     * @return <code>true</code> if there is room above the tile,
     *         <code>false</code> if there isn't.
     */
    private boolean isFreeZ(Tile tile) {
        final int x = tile.getX();
        final int y = tile.getY();
        final int z = tile.getZ();
        final int width = tile.getWidth();
        final int height = tile.getHeight();
        if (z == Pile.DEPTH - tile.getDepth()) {
            return true;
        }
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (!isNullOrNotActive(i + x, j + y, z + 1)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks to see whether there is a null tile at the given location or
     * whether there is a non-active tile.
     *
     * @param x the x-coordinate of the tile.
     * @param y the y-coordinate of the tile.
     * @param z the z-coordinate of the tile.
     * @return <code>true</code> if the tile is null or is not active,
     *         <code>false</code> if there is an active tile in the specified
     *         location.
     */
    private boolean isNullOrNotActive(int x, int y, int z) {
        final Tile t = getTileAt(x, y, z);
        return (t == null || !t.isActive());
    }

}
