package com.dorvilia.mahjongg.game.pile;

import com.dorvilia.mahjongg.game.tile.Tile;

import java.util.LinkedList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Unit test for the {@link AbstractMahjonggPile} class.
 */
public class AbstractMahjonggPileTest extends TestCase {

    /** Pile used for testing. */
    private AbstractMahjonggPile pile;

    /** Tiles used for testing. */
    private List<Tile> tileList;
    private Tile validTile1;
    private Tile validTile2;
    private Tile validTile3;
    private Tile validTile4;
    private boolean notificationSuccessful;

    /**
     * Prepares members used in the tests.
     */
    @Override
    protected void setUp() throws Exception {
        pile = new ConcreteMahjonggPile();
        tileList = new LinkedList<Tile>();

        // Of the following tiles, only validTile2 and validTile4 are free
        // once inserted, and these match each other.

        validTile1 = new Tile(Tile.TileValue.BAMBOO_1, 2, 2, 2);
        validTile2 = new Tile(Tile.TileValue.BAMBOO_2, 4, 2, 2);
        validTile3 = new Tile(Tile.TileValue.BAMBOO_1, 0, 2, 2);
        validTile4 = new Tile(Tile.TileValue.BAMBOO_2, 1, 2, 3);

        tileList.add(validTile1);
        tileList.add(validTile2);
        tileList.add(validTile3);
        tileList.add(validTile4);
        notificationSuccessful = false;
    }

    /**
     * Tests {@link AbstractMahjonggPile#isFree(Tile)}.
     */
    public void testIsFree() throws Exception {
        pile.insert(tileList);
        assertFalse(pile.isFree(validTile1));
        assertTrue(pile.isFree(validTile2));
        assertFalse(pile.isFree(validTile3));
        assertTrue(pile.isFree(validTile4));
    }

    /**
     * Tests {@link AbstractMahjonggPile#tileChanged(Tile, TileChange)}.
     */
    public void testSelectionAndMatching() throws Exception {
        pile.insert(tileList);
        assertEquals(pile.tileSize(), 4);
        assertEquals(pile.activeTileSize(), 4);

        validTile2.setSelected(true);
        validTile4.setSelected(true);
        assertEquals(pile.tileSize(), 4);
        assertEquals(pile.activeTileSize(), 2);
        assertFalse(validTile2.isActive());
        assertFalse(validTile2.isSelected());
        assertFalse(validTile4.isActive());
        assertFalse(validTile4.isSelected());

        validTile1.setSelected(true);
        validTile3.setSelected(true);
        assertFalse(validTile1.isActive());
        assertFalse(validTile1.isSelected());
        assertFalse(validTile3.isActive());
        assertFalse(validTile3.isSelected());
        assertEquals(pile.tileSize(), 4);
        assertEquals(pile.activeTileSize(), 0);
    }

    /**
     * Tests that a {@link PileChangeListener} is notified successfully when a
     * game is won.
     */
    public void testGameSuccessfulNotification() throws Exception {
        // Load the pile
        pile.insert(tileList);

        // Attempt to remove all tiles
        pile.addListener(new PileChangeListener() {
            public void pileChanged(Pile pile, PileChange change) {
                if (change == PileChange.GAME_SUCCESSFUL) {
                    notificationSuccessful = true;
                }
            }
        });
        validTile2.setSelected(true);
        validTile4.setSelected(true);
        validTile1.setSelected(true);
        validTile3.setSelected(true);

        assertTrue(notificationSuccessful);
    }

    /**
     * Tests that a {@link PileChangeListener} is notified successfully when a
     * game is lost.
     */
    public void testGameUnsuccessfulNotification() throws Exception {
        // Modify the tiles so the match becomes impossible.
        tileList.remove(0);

        // Load the pile
        pile.insert(tileList);

        // Attempt to remove all tiles
        pile.addListener(new PileChangeListener() {
            public void pileChanged(Pile pile, PileChange change) {
                if (change == PileChange.GAME_UNSUCCESSFUL) {
                    notificationSuccessful = true;
                }
            }
        });
        validTile2.setSelected(true);
        validTile4.setSelected(true);

        assertTrue(notificationSuccessful);
    }

    /**
     * Tests {@link AbstractMahjonggPile#hint()}.
     */
    public void testHinting() throws Exception {
        // Load the pile.
        pile.insert(tileList);

        // Select a tile
        tileList.get(0).setSelected(true);

        // Confirm there is no hint yet, then get a hint
        assertTrue(isNoHint(tileList));
        pile.hint();
        assertFalse(tileList.get(0).isSelected());
        assertTrue(isCorrectHint(tileList));

        pile.hint();
        assertTrue(isCorrectHint(tileList));
        pile.hint();
        assertTrue(isCorrectHint(tileList));
        pile.clearHint();
        assertTrue(isNoHint(tileList));
    }

    /**
     * Checks to see if the hinted tiles produces a valid possible move (they
     * match).
     */
    private boolean isCorrectHint(List<Tile> tileList) {
        Tile[] hintedTiles = getHintPair(tileList);
        if (hintedTiles == null) {
            return false;
        }
        return hintedTiles[0].match(hintedTiles[1]);
    }

    /**
     * Checks to see if there are any hinted tiles.
     */
    private boolean isNoHint(List<Tile> tileList) throws IllegalStateException {
        return (getHintPair(tileList) == null);
    }

    /**
     * Returns what the hinted pair is.  This method guarantees both hinted
     * tiles in the pair are non-<code>null</code>.
     */
    private Tile[] getHintPair(List<Tile> tileList) throws IllegalStateException {
        Tile[] hint = null;
        for (Tile tile : tileList) {
            if (tile.isHinted()) {
                if (hint == null) {
                    hint = new Tile[2];
                }
                if (hint[0] == null) {
                    hint[0] = tile;
                } else if (hint[1] == null) {
                    hint[1] = tile;
                } else {
                    throw new IllegalStateException("More than two tiles "
                            + "cannot be hinted.");
                }
            }
        }
        if (hint != null) {
            if (hint[0] != null && hint[1] == null) {
                throw new IllegalStateException("Only one tile is hinted.");
            }
        }
        return hint;
    }

    /**
     * Special Pile implementation for testing.  This is a no-op implementation
     * providing bare-bones support for testing {@link AbstractMahjonggPile}.
     */
    private static final class ConcreteMahjonggPile extends AbstractMahjonggPile
            implements Pile {

        /**
         * Constructs an empty pile.
         */
        public ConcreteMahjonggPile() {}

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
    }

}
