package com.dorvilia.mahjongg.game.pile;

import com.dorvilia.mahjongg.game.tile.Tile;

import java.util.List;

import junit.framework.TestCase;

/**
 * Unit test for the {@link AbstractBasicPile} class.
 */
public class AbstractBasicPileTest extends TestCase {

    /** Pile used for testing. */
    private ConcreteBasicPile pile;

    /** Tiles used for testing. */
    private Tile lowerBoundTile;
    private Tile upperBoundTile;
    private Tile validTile1;
    private Tile validTile2;
    private Tile validTile3;
    private Tile validTile4;
    private Tile overlapTile2;
    private Tile overlapTile4;

    /**
     * Prepares members used in the tests.
     */
    @Override
    public void setUp() {
        pile = new ConcreteBasicPile();
        lowerBoundTile = new Tile(Tile.TileValue.BALL_1, -1, -1, -1);
        upperBoundTile = new Tile(Tile.TileValue.BALL_1, Pile.WIDTH, Pile.HEIGHT,
                Pile.DEPTH);

        validTile1 = new Tile(Tile.TileValue.BAMBOO_1, 2, 2, 2);
        validTile2 = new Tile(Tile.TileValue.BAMBOO_2, 4, 2, 2);
        validTile3 = new Tile(Tile.TileValue.BAMBOO_1, 0, 2, 2);
        validTile4 = new Tile(Tile.TileValue.BAMBOO_2, 1, 2, 3);

        overlapTile2 = new Tile(Tile.TileValue.BALL_1, 5, 3, 2);
        overlapTile4 = new Tile(Tile.TileValue.BALL_1, 2, 3, 3);
    }

    /**
     * Tests {@link AbstractBasicPile#insert(Tile)}.
     */
    public void testInsert() throws Exception {
        try {
            // This should fail, the tile is off the bottom-left corner
            pile.insert(lowerBoundTile);
            fail();
        } catch (InvalidTileLocationException e) {}
        try {
            // This should fail, the tile is off the top-right corner
            pile.insert(upperBoundTile);
            fail();
        } catch (InvalidTileLocationException e) {}

        // These should be valid
        pile.insert(validTile1);
        pile.insert(validTile2);
        pile.insert(validTile3);
        pile.insert(validTile4);
        assertEquals(pile.tileSize(), 4);

        // These should be detected collisions and fail
        try {
            pile.insert(overlapTile2);
            fail();
        } catch (OverlappingTileException e) {}
        try {
            pile.insert(overlapTile4);
            fail();
        } catch (OverlappingTileException e) {}
    }

    /**
     * Special Pile implementation for testing.  This is a no-op implementation
     * providing bare-bones support for testing {@link AbstractBasicPile}.
     */
    private static final class ConcreteBasicPile extends AbstractBasicPile
            implements Pile {

        /**
         * Constructs an empty pile.
         */
        public ConcreteBasicPile() {}

        /**
         * {@inheritDoc}
         */
        public int activeTileSize() {
            throw new UnsupportedOperationException();
        }
        /**
         * {@inheritDoc}
         */
        public void clearHint() {
            throw new UnsupportedOperationException();
        }
        /**
         * {@inheritDoc}
         */
        public void hint() {
            throw new UnsupportedOperationException();
        }
        /**
         * {@inheritDoc}
         */
        public void insert(List<Tile> tiles) throws OverlappingTileException,
                InvalidTileLocationException {
            throw new UnsupportedOperationException();
        }
        /**
         * {@inheritDoc}
         */
        public boolean isGameOverSuccessful() {
            throw new UnsupportedOperationException();
        }
        /**
         * {@inheritDoc}
         */
        public boolean isGameOverUnsuccessful() {
            throw new UnsupportedOperationException();
        }
        /**
         * {@inheritDoc}
         */
        public boolean isModified() {
            throw new UnsupportedOperationException();
        }
        /**
         * {@inheritDoc}
         */
        public boolean isUndoable() {
            throw new UnsupportedOperationException();
        }
        /**
         * {@inheritDoc}
         */
        public void undo() {
            throw new UnsupportedOperationException();
        }
        /**
         * {@inheritDoc}
         */
        public boolean isTimerRunning() {
            throw new UnsupportedOperationException();
        }
        /**
         * Not supported.
         */
        public void startTimer() {
            throw new UnsupportedOperationException();
        }
        /**
         * Not supported.
         */
        public void stopTimer() {
            throw new UnsupportedOperationException();
        }
        /**
         * Not supported.
         */
        public long getTotalElapsedTime() {
            throw new UnsupportedOperationException();
        }
        /**
         * {@inheritDoc}
         */
        public boolean isFree(Tile tile) {
            throw new UnsupportedOperationException();
        }
        /**
         * Not supported.
         * @param modified ignored.
         */
        public void setModified(boolean modified) {
            throw new UnsupportedOperationException();
        }
    }

}
