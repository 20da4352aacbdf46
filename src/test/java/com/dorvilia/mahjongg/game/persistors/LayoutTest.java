/*
 * Builds one fixed five-layer layout of 144 positions, each given a tile value, and checks that
 * the layout always turns into a pile of exactly 144 tiles. JUnit 3 runs setUp before each test
 * method, so the test works on a freshly filled Layout held in the layout field. The test then
 * calls createPile on that same instance many times and compares each pile's tileSize with the
 * number of positions added. By layer, 87 positions sit on layer 0, 36 on layer 1, 16 on layer 2,
 * 4 on layer 3 and 1 on layer 4.
 */
package com.dorvilia.mahjongg.game.persistors;

import com.dorvilia.mahjongg.game.tile.Tile;

import junit.framework.TestCase;

/**
 * Test suite for pile generation from layouts
 */
public class LayoutTest extends TestCase {

  /**
   * Number of times createPile is called on the one layout in a single test run; 100 calls mean
   * 100 piles are each checked against the expected size.
   */
  private static final int LAYOUT_GENERATION_LOOPS = 100;

  /**
   * Rebuilt by setUp before each test method, so tests never share the positions added to it.
   */
  private Layout layout;

  /**
   * Adds the positions layer by layer, from z 0 up to z 4. Within each layer it goes row by row,
   * from the highest y down to y 0. Neighbouring positions in a row or column are two units apart,
   * so odd coordinates fall halfway between grid cells.
   */
  public void setUp () throws Exception
  {
    // Starts with no positions; every position the test counts on comes from the add calls below.
    layout = new Layout ("");
    // Layer 0, row y 14: twelve positions at even x from 2 to 24, each value used twice in a row
    // next to each other.
    layout.add (new LayoutPosition (2,14,0), Tile.TileValue.BALL_1);
    layout.add (new LayoutPosition (4,14,0), Tile.TileValue.BALL_1);
    layout.add (new LayoutPosition (6,14,0), Tile.TileValue.BALL_2);
    layout.add (new LayoutPosition (8,14,0), Tile.TileValue.BALL_2);
    layout.add (new LayoutPosition (10,14,0), Tile.TileValue.BALL_3);
    layout.add (new LayoutPosition (12,14,0), Tile.TileValue.BALL_3);
    layout.add (new LayoutPosition (14,14,0), Tile.TileValue.BALL_4);
    layout.add (new LayoutPosition (16,14,0), Tile.TileValue.BALL_4);
    layout.add (new LayoutPosition (18,14,0), Tile.TileValue.BALL_5);
    layout.add (new LayoutPosition (20,14,0), Tile.TileValue.BALL_5);
    layout.add (new LayoutPosition (22,14,0), Tile.TileValue.BALL_6);
    layout.add (new LayoutPosition (24,14,0), Tile.TileValue.BALL_6);

    // Row y 12 is narrower, eight positions at x 6 to 20, so the bottom layer is not a plain
    // rectangle.
    layout.add (new LayoutPosition (6,12,0), Tile.TileValue.BALL_7);
    layout.add (new LayoutPosition (8,12,0), Tile.TileValue.BALL_7);
    layout.add (new LayoutPosition (10,12,0), Tile.TileValue.BALL_8);
    layout.add (new LayoutPosition (12,12,0), Tile.TileValue.BALL_8);
    layout.add (new LayoutPosition (14,12,0), Tile.TileValue.BALL_9);
    layout.add (new LayoutPosition (16,12,0), Tile.TileValue.BALL_9);
    layout.add (new LayoutPosition (18,12,0), Tile.TileValue.BAMBOO_1);
    layout.add (new LayoutPosition (20,12,0), Tile.TileValue.BAMBOO_1);

    // Row y 10 has ten positions at x 4 to 22.
    layout.add (new LayoutPosition (4,10,0), Tile.TileValue.BAMBOO_2);
    layout.add (new LayoutPosition (6,10,0), Tile.TileValue.BAMBOO_2);
    layout.add (new LayoutPosition (8,10,0), Tile.TileValue.BAMBOO_3);
    layout.add (new LayoutPosition (10,10,0), Tile.TileValue.BAMBOO_3);
    layout.add (new LayoutPosition (12,10,0), Tile.TileValue.BAMBOO_4);
    layout.add (new LayoutPosition (14,10,0), Tile.TileValue.BAMBOO_4);
    layout.add (new LayoutPosition (16,10,0), Tile.TileValue.BAMBOO_5);
    layout.add (new LayoutPosition (18,10,0), Tile.TileValue.BAMBOO_5);
    layout.add (new LayoutPosition (20,10,0), Tile.TileValue.BAMBOO_6);
    layout.add (new LayoutPosition (22,10,0), Tile.TileValue.BAMBOO_6);

    // Row y 8 has twelve positions at x 2 to 24, the same width as rows 14, 6 and 0.
    layout.add (new LayoutPosition (2,8,0), Tile.TileValue.BAMBOO_7);
    layout.add (new LayoutPosition (4,8,0), Tile.TileValue.BAMBOO_7);
    layout.add (new LayoutPosition (6,8,0), Tile.TileValue.BAMBOO_8);
    layout.add (new LayoutPosition (8,8,0), Tile.TileValue.BAMBOO_8);
    layout.add (new LayoutPosition (10,8,0), Tile.TileValue.BAMBOO_9);
    layout.add (new LayoutPosition (12,8,0), Tile.TileValue.BAMBOO_9);
    layout.add (new LayoutPosition (14,8,0), Tile.TileValue.CHARACTER_1);
    layout.add (new LayoutPosition (16,8,0), Tile.TileValue.CHARACTER_1);
    layout.add (new LayoutPosition (18,8,0), Tile.TileValue.CHARACTER_2);
    layout.add (new LayoutPosition (20,8,0), Tile.TileValue.CHARACTER_2);
    layout.add (new LayoutPosition (22,8,0), Tile.TileValue.CHARACTER_3);
    layout.add (new LayoutPosition (24,8,0), Tile.TileValue.CHARACTER_3);

    // Three positions sit on y 7, halfway between rows 8 and 6: one at x 0, left of every row, and
    // two at x 26 and 28, right of them. A value's pair can span rows, as CHARACTER_4 does here
    // with x 0 and x 26.
    layout.add (new LayoutPosition (0,7,0), Tile.TileValue.CHARACTER_4);
    layout.add (new LayoutPosition (26,7,0), Tile.TileValue.CHARACTER_4);

    // CHARACTER_5 pairs across the row break with position (2,6,0) on the next line; pairing does
    // not change the count of 144.
    layout.add (new LayoutPosition (28,7,0), Tile.TileValue.CHARACTER_5);
    layout.add (new LayoutPosition (2,6,0), Tile.TileValue.CHARACTER_5);
    layout.add (new LayoutPosition (4,6,0), Tile.TileValue.CHARACTER_6);
    layout.add (new LayoutPosition (6,6,0), Tile.TileValue.CHARACTER_6);
    layout.add (new LayoutPosition (8,6,0), Tile.TileValue.CHARACTER_7);
    layout.add (new LayoutPosition (10,6,0), Tile.TileValue.CHARACTER_7);
    layout.add (new LayoutPosition (12,6,0), Tile.TileValue.CHARACTER_8);
    layout.add (new LayoutPosition (14,6,0), Tile.TileValue.CHARACTER_8);
    layout.add (new LayoutPosition (16,6,0), Tile.TileValue.CHARACTER_9);
    layout.add (new LayoutPosition (18,6,0), Tile.TileValue.CHARACTER_9);
    layout.add (new LayoutPosition (20,6,0), Tile.TileValue.WIND_EAST);
    layout.add (new LayoutPosition (22,6,0), Tile.TileValue.WIND_EAST);
    layout.add (new LayoutPosition (24,6,0), Tile.TileValue.WIND_WEST);

    // Row y 4 has ten positions at x 4 to 22; WIND_WEST completes its pair with the last position
    // of row y 6.
    layout.add (new LayoutPosition (4,4,0), Tile.TileValue.WIND_WEST);
    layout.add (new LayoutPosition (6,4,0), Tile.TileValue.WIND_NORTH);
    layout.add (new LayoutPosition (8,4,0), Tile.TileValue.WIND_NORTH);
    layout.add (new LayoutPosition (10,4,0), Tile.TileValue.WIND_SOUTH);
    layout.add (new LayoutPosition (12,4,0), Tile.TileValue.WIND_SOUTH);
    layout.add (new LayoutPosition (14,4,0), Tile.TileValue.DRAGON_GREEN);
    layout.add (new LayoutPosition (16,4,0), Tile.TileValue.DRAGON_GREEN);
    layout.add (new LayoutPosition (18,4,0), Tile.TileValue.DRAGON_WHITE);
    layout.add (new LayoutPosition (20,4,0), Tile.TileValue.DRAGON_WHITE);
    layout.add (new LayoutPosition (22,4,0), Tile.TileValue.DRAGON_RED);

    // Row y 2 has eight positions at x 6 to 20. It holds the four single flower and season values
    // that appear only once on this layer.
    layout.add (new LayoutPosition (6,2,0), Tile.TileValue.DRAGON_RED);
    layout.add (new LayoutPosition (8,2,0), Tile.TileValue.FLOWER_BAMBOO);
    layout.add (new LayoutPosition (10,2,0), Tile.TileValue.FLOWER_ORCHID);
    layout.add (new LayoutPosition (12,2,0), Tile.TileValue.SEASON_FALL);
    layout.add (new LayoutPosition (14,2,0), Tile.TileValue.SEASON_WINTER);
    layout.add (new LayoutPosition (16,2,0), Tile.TileValue.BALL_1);
    layout.add (new LayoutPosition (18,2,0), Tile.TileValue.BALL_1);
    layout.add (new LayoutPosition (20,2,0), Tile.TileValue.BALL_2);

    // Row y 0 has twelve positions at x 2 to 24, which brings layer 0 to 87 positions
    // (12+8+10+12+3+12+10+8+12).
    layout.add (new LayoutPosition (2,0,0), Tile.TileValue.BALL_2);
    layout.add (new LayoutPosition (4,0,0), Tile.TileValue.BALL_3);
    layout.add (new LayoutPosition (6,0,0), Tile.TileValue.BALL_3);
    layout.add (new LayoutPosition (8,0,0), Tile.TileValue.BALL_4);
    layout.add (new LayoutPosition (10,0,0), Tile.TileValue.BALL_4);
    layout.add (new LayoutPosition (12,0,0), Tile.TileValue.BALL_5);
    layout.add (new LayoutPosition (14,0,0), Tile.TileValue.BALL_5);
    layout.add (new LayoutPosition (16,0,0), Tile.TileValue.BALL_6);
    layout.add (new LayoutPosition (18,0,0), Tile.TileValue.BALL_6);
    layout.add (new LayoutPosition (20,0,0), Tile.TileValue.BALL_7);
    layout.add (new LayoutPosition (22,0,0), Tile.TileValue.BALL_7);
    layout.add (new LayoutPosition (24,0,0), Tile.TileValue.BALL_8);


    // Layer 1 is a six-by-six block at x 8 to 18 and y 2 to 12, 36 positions in all, lying within
    // the extent of layer 0 below it.
    layout.add (new LayoutPosition (8,12,1), Tile.TileValue.BALL_8);
    layout.add (new LayoutPosition (10,12,1), Tile.TileValue.BALL_9);
    layout.add (new LayoutPosition (12,12,1), Tile.TileValue.BALL_9);
    layout.add (new LayoutPosition (14,12,1), Tile.TileValue.BAMBOO_1);
    layout.add (new LayoutPosition (16,12,1), Tile.TileValue.BAMBOO_1);
    layout.add (new LayoutPosition (18,12,1), Tile.TileValue.BAMBOO_2);

    layout.add (new LayoutPosition (8,10,1), Tile.TileValue.BAMBOO_2);
    layout.add (new LayoutPosition (10,10,1), Tile.TileValue.BAMBOO_3);
    layout.add (new LayoutPosition (12,10,1), Tile.TileValue.BAMBOO_3);
    layout.add (new LayoutPosition (14,10,1), Tile.TileValue.BAMBOO_4);
    layout.add (new LayoutPosition (16,10,1), Tile.TileValue.BAMBOO_4);
    layout.add (new LayoutPosition (18,10,1), Tile.TileValue.BAMBOO_5);

    layout.add (new LayoutPosition (8,8,1), Tile.TileValue.BAMBOO_5);
    layout.add (new LayoutPosition (10,8,1), Tile.TileValue.BAMBOO_6);
    layout.add (new LayoutPosition (12,8,1), Tile.TileValue.BAMBOO_6);
    layout.add (new LayoutPosition (14,8,1), Tile.TileValue.BAMBOO_7);
    layout.add (new LayoutPosition (16,8,1), Tile.TileValue.BAMBOO_7);
    layout.add (new LayoutPosition (18,8,1), Tile.TileValue.BAMBOO_8);

    layout.add (new LayoutPosition (8,6,1), Tile.TileValue.BAMBOO_8);
    layout.add (new LayoutPosition (10,6,1), Tile.TileValue.BAMBOO_9);
    layout.add (new LayoutPosition (12,6,1), Tile.TileValue.BAMBOO_9);
    layout.add (new LayoutPosition (14,6,1), Tile.TileValue.CHARACTER_1);
    layout.add (new LayoutPosition (16,6,1), Tile.TileValue.CHARACTER_1);
    layout.add (new LayoutPosition (18,6,1), Tile.TileValue.CHARACTER_2);

    layout.add (new LayoutPosition (8,4,1), Tile.TileValue.CHARACTER_2);
    layout.add (new LayoutPosition (10,4,1), Tile.TileValue.CHARACTER_3);
    layout.add (new LayoutPosition (12,4,1), Tile.TileValue.CHARACTER_3);
    layout.add (new LayoutPosition (14,4,1), Tile.TileValue.CHARACTER_4);
    layout.add (new LayoutPosition (16,4,1), Tile.TileValue.CHARACTER_4);
    layout.add (new LayoutPosition (18,4,1), Tile.TileValue.CHARACTER_5);

    layout.add (new LayoutPosition (8,2,1), Tile.TileValue.CHARACTER_5);
    layout.add (new LayoutPosition (10,2,1), Tile.TileValue.CHARACTER_6);
    layout.add (new LayoutPosition (12,2,1), Tile.TileValue.CHARACTER_6);
    layout.add (new LayoutPosition (14,2,1), Tile.TileValue.CHARACTER_7);
    layout.add (new LayoutPosition (16,2,1), Tile.TileValue.CHARACTER_7);
    layout.add (new LayoutPosition (18,2,1), Tile.TileValue.CHARACTER_8);

    // Layer 2 is a four-by-four block at x 10 to 16 and y 4 to 10, 16 positions, centred on layer
    // 1.
    layout.add (new LayoutPosition (10,10,2), Tile.TileValue.CHARACTER_8);
    layout.add (new LayoutPosition (12,10,2), Tile.TileValue.CHARACTER_9);
    layout.add (new LayoutPosition (14,10,2), Tile.TileValue.CHARACTER_9);
    layout.add (new LayoutPosition (16,10,2), Tile.TileValue.WIND_EAST);

    layout.add (new LayoutPosition (10,8,2), Tile.TileValue.WIND_EAST);
    layout.add (new LayoutPosition (12,8,2), Tile.TileValue.WIND_WEST);
    layout.add (new LayoutPosition (14,8,2), Tile.TileValue.WIND_WEST);
    layout.add (new LayoutPosition (16,8,2), Tile.TileValue.WIND_NORTH);

    layout.add (new LayoutPosition (10,6,2), Tile.TileValue.WIND_NORTH);
    layout.add (new LayoutPosition (12,6,2), Tile.TileValue.WIND_SOUTH);
    layout.add (new LayoutPosition (14,6,2), Tile.TileValue.WIND_SOUTH);
    layout.add (new LayoutPosition (16,6,2), Tile.TileValue.DRAGON_GREEN);

    layout.add (new LayoutPosition (10,4,2), Tile.TileValue.DRAGON_GREEN);
    layout.add (new LayoutPosition (12,4,2), Tile.TileValue.DRAGON_WHITE);
    layout.add (new LayoutPosition (14,4,2), Tile.TileValue.DRAGON_WHITE);
    layout.add (new LayoutPosition (16,4,2), Tile.TileValue.DRAGON_RED);

    // Layer 3 is a two-by-two block at x 12 to 14 and y 6 to 8, four positions.
    layout.add (new LayoutPosition (12,8,3), Tile.TileValue.DRAGON_RED);
    layout.add (new LayoutPosition (14,8,3), Tile.TileValue.FLOWER_PLUM);

    layout.add (new LayoutPosition (12,6,3), Tile.TileValue.FLOWER_CHRYSANTHEMUM);
    layout.add (new LayoutPosition (14,6,3), Tile.TileValue.SEASON_SPRING);

    // The single top position uses odd coordinates: x 13 is midway between 12 and 14, and y 7 is
    // midway between 6 and 8. This centres it over the four layer-3 positions and gives the final
    // total of 87+36+16+4+1 = 144.
    layout.add (new LayoutPosition (13,7,4), Tile.TileValue.SEASON_SUMMER);

  }

  /**
   * Test that we can create a pile of valid size using a layout hint map.
   * 
   * @throws Exception
   *           if it fails
   */
  public void testLayoutPileGeneration() throws Exception {
    // Repeats the check on the same layout instance, so it also proves that earlier createPile
    // calls leave the layout able to produce a full pile again.
    for (int i = 0; i < LAYOUT_GENERATION_LOOPS; ++i) {
      // The expected 144 is the number of positions added in setUp. Adding or removing a position
      // there without changing this number makes every iteration fail.
      assertTrue (layout.createPile ().tileSize () == 144);
    }
  }

}
