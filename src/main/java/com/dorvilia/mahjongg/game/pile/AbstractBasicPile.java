package com.dorvilia.mahjongg.game.pile;

import com.dorvilia.mahjongg.game.tile.Tile;
import com.dorvilia.mahjongg.game.tile.TileChangeListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implementation of a generic, dense three-dimensional collection of tiles.
 * This class provides the bare-bones management of the tile container.  It is
 * suitable for the game but does not attempt to add any game logic, such as
 * handling selection and matching or tracking what tiles are movable or
 * hinting.
 */
/* package */ abstract class AbstractBasicPile implements Pile, TileChangeListener {

    /** {@link Logger} used by this class. */
    protected static final Logger logger =
            Logger.getLogger(AbstractBasicPile.class.getName());

    /**
     * Three-dimensional map of the tile locations.  Each entry of the map
     * contains a reference to the tile occupying that location.  If an entry
     * is <code>null</code>, then the location is empty.
     */
    private final Tile[][][] tileMap = new Tile[WIDTH][HEIGHT][DEPTH];

    /** List of all tiles in the model. */
    private final List<Tile> tiles = new LinkedList<Tile>();

    /** Listeners for when the pile changes. */
    private final List<PileChangeListener> listeners =
            new LinkedList<PileChangeListener>();

    /** Layout data for this pile. */
    private String layout = null;

    /**
     * Constructs a new empty pile.
     */
    public AbstractBasicPile() {}

    /**
     * {@inheritDoc}
     */
    public void setLayout(String layout) {
        this.layout = layout;
    }

    /**
     * {@inheritDoc}
     */
    public String getLayout() {
        return layout;
    }

    /**
     * {@inheritDoc}
     */
    public int tileSize() {
        return tiles.size();
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<Tile> tileIterator() {
        return tiles.iterator();
    }

    /**
     * {@inheritDoc}
     */
    public void addListener(PileChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeListener(PileChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void tileChanged(Tile tile, TileChangeListener.TileChange change) {
        logger.debug("Tile " + tile + " status changed to " + change + ".");
    }

    /**
     * Broadcasts that the pile has changed to all pile listeners.
     *
     * @param change the type of change which has occurred.
     */
    protected void firePileChanged(PileChangeListener.PileChange change) {
        for (int i = listeners.size(); i > 0; i--) {
            listeners.get(i - 1).pileChanged(this, change);
        }
    }

    /**
     * Returns the tile at the specified location.  If the location is empty,
     * then the value <code>null</code> is returned.
     *
     * @param x the x-coordinate of the tile.
     * @param y the y-coordinate of the tile.
     * @param z the z-coordinate of the tile.
     * @return the tile at the specified position or <code>null</code> if the
     *         position has no tile.
     */
    protected Tile getTileAt(int x, int y, int z) {
        return tileMap[x][y][z];
    }

    /**
     * Inserts the specified tile into the board.  The tile's position fields
     * are used to determine where to place it within the pile.
     *
     * @param tile the tile to insert.  The tile's position fields must place it
     *        on integer coordinates.
     * @throws InvalidTileLocationException if any of the tile's coordinates
     *         are negative, or if the tile does not fit entirely within the
     *         pile's bounds.
     * @throws OverlappingTileException if any part of the tile occupies the
     *         same space as any other tile.  The tile is not added to the board
     *         in this case.
     */
    protected void insert(Tile tile) throws OverlappingTileException,
            InvalidTileLocationException {
        logger.debug("Attempting to insert tile " + tile + ".");

        final int x = tile.getX();
        final int y = tile.getY();
        final int z = tile.getZ();
        final int width = tile.getWidth();
        final int height = tile.getHeight();
        final int depth = tile.getDepth();

        // Check to make sure the tile lies within the pile's bounds
        if (x < 0 || x > WIDTH - width || y < 0 || y > HEIGHT - height
                || z < 0 || z > DEPTH - depth) {
            throw new InvalidTileLocationException(
                    "Cannot insert tile at invalid location (" + x + ", " + y
                    + ", " + z + ")");
        }

        // Check if any other tiles occupy the same space
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                for (int k = 0; k < depth; k++) {
                    if (tileMap[i + x][j + y][k + z] != null) {
                        throw new OverlappingTileException(
                                "Cannot overlap tiles at position (" + i + ", "
                                + j + ", " + k + ").");
                    }
                }
            }
        }

        // Add the tile to the list
        tiles.add(tile);

        // Then add the tile to the correct locations in the tile map
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                for (int k = 0; k < depth; k++) {
                    tileMap[i + x][j + y][k + z] = tile;
                }
            }
        }

        // Make sure the tile is not selected
        tile.setSelected(false);

        // And make sure the tile is visible
        tile.setActive(true);

        // And save a reference to this pile so that if the tile is clicked on
        // and removed, the pile can react appropriately
        tile.addListener(this);
    }

}
