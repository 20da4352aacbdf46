/*
 * Checks tile matching with JUnit 3: before each test, setUp builds eleven tiles covering six
 * kinds. testMatching then pairs a tile of each kind with one of its own kind and with one tile of
 * each of the other five kinds.
 */
package com.dorvilia.mahjongg.game.tile;

import junit.framework.TestCase;

/**
 * Tests Tile.match for equal values, for two different seasons, and against tiles of other kinds.
 */
public class TileTest
    extends TestCase
{
    /**
     * Each field is rebuilt in setUp. Fields such as ball9, character9, dragonWhite and windWest
     * serve only as non-matching partners.
     */
    private Tile ball1;
    private Tile ball9;
    private Tile bamboo9;
    private Tile character1;
    private Tile character9;
    private Tile dragonGreen;
    private Tile dragonWhite;
    private Tile seasonFall;
    private Tile seasonWinter;
    private Tile windEast;
    private Tile windWest;
    
    /**
     * JUnit 3 runs setUp before every test method, so no test sees tiles left over from another.
     */
    public void setUp()
    {
        // All positions are zero because match looks only at values.
        ball1 = new Tile(Tile.TileValue.BALL_1, 0, 0, 0);
        ball9 = new Tile(Tile.TileValue.BALL_9, 0, 0, 0);
        bamboo9 = new Tile(Tile.TileValue.BAMBOO_9, 0, 0, 0);
        character1 = new Tile(Tile.TileValue.CHARACTER_1, 0, 0, 0);
        character9 = new Tile(Tile.TileValue.CHARACTER_9, 0, 0, 0);
        dragonGreen = new Tile(Tile.TileValue.DRAGON_GREEN, 0, 0, 0);
        dragonWhite = new Tile(Tile.TileValue.DRAGON_WHITE, 0, 0, 0);
        seasonFall = new Tile(Tile.TileValue.SEASON_FALL, 0, 0, 0);
        seasonWinter = new Tile(Tile.TileValue.SEASON_WINTER, 0, 0, 0);
        windEast = new Tile(Tile.TileValue.WIND_EAST, 0, 0, 0);
        windWest = new Tile(Tile.TileValue.WIND_WEST, 0, 0, 0);
    }
    
    public void testMatching()
    {
        // Each positive check except the seasons compares a tile with itself, so only the
        // reflexive case is covered for those kinds.
        assertTrue(ball1.match(ball1));
        // The calls are joined with ||, so a single wrong match fails the assertion.
        assertFalse(ball1.match(bamboo9) || 
                ball1.match(character9) ||
                ball1.match(dragonWhite) ||
                ball1.match(seasonWinter) ||
                ball1.match(windWest));

        assertTrue(bamboo9.match(bamboo9));
        // ball9 shares the number 9 with bamboo9, so this shows that an equal number in a
        // different suit gives no match.
        assertFalse(bamboo9.match(ball9) || 
                bamboo9.match(character9) ||
                bamboo9.match(dragonWhite) ||
                bamboo9.match(seasonWinter) ||
                bamboo9.match(windWest));
        
        assertTrue(character1.match(character1));
        assertFalse(character1.match(ball9) || 
                character1.match(bamboo9) ||
                character1.match(dragonWhite) ||
                character1.match(seasonWinter) ||
                character1.match(windWest));
        
        
        assertTrue(dragonGreen.match(dragonGreen));
        // Only tiles of other kinds are paired with dragonGreen here; the same holds for windEast
        // below.
        assertFalse(dragonGreen.match(ball9) || 
                dragonGreen.match(bamboo9) ||
                dragonGreen.match(character9) ||
                dragonGreen.match(seasonWinter) ||
                dragonGreen.match(windWest));
        
        // Different season values still match each other.
        assertTrue(seasonFall.match(seasonWinter));
        assertFalse(seasonFall.match(ball9) || 
                seasonFall.match(bamboo9) ||
                seasonFall.match(character9) ||
                seasonFall.match(dragonWhite) ||
                seasonFall.match(windWest));
                
        assertTrue(windEast.match(windEast));
        // The last group mirrors the others: a self-match, then one tile from each of the five
        // other kinds.
        assertFalse(windEast.match(ball9) || 
                windEast.match(bamboo9) ||
                windEast.match(character9) ||
                windEast.match(dragonWhite) ||
                windEast.match(seasonWinter));        
    }
}
