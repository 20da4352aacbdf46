/*
 * Reads an XMahjongg layout into LayoutData and relies on the inherited write for output. The
 * input is whitespace-separated numbers in y, x, z triples, with '#' starting a comment. read
 * first parses the optional dx, dy and dz offsets. It then repeatedly advances one shared
 * StreamTokenizer and lets readPoint consume a triple, which starts on the current token and ends
 * on its last number, so the next nextToken in read begins the following triple. Tile values are
 * assigned afterwards purely by position through tileOrder.
 */
package com.dorvilia.mahjongg.translators.layout;

import com.dorvilia.mahjongg.game.pile.Pile;
import com.dorvilia.mahjongg.game.tile.Tile;

import java.io.FileReader;
import java.io.StreamTokenizer;
import java.util.Properties;

import static com.dorvilia.mahjongg.game.tile.Tile.TileValue.*;

/**
 * Translates an XMahjongg layout into a mahjongg.layout format.
 */
public class XMahjonggLayoutTranslator extends AbstractLayoutTranslator {

	private static final String X_OFFSET_OPTION = "dx";
	private static final String Y_OFFSET_OPTION = "dy";
	private static final String Z_OFFSET_OPTION = "dz";

	/**
	 * Value for the point at the same index, 144 entries in all. Each suit, wind and dragon value
	 * appears four times and each flower and season once, so a layout with more than 144 triples
	 * makes read throw on the lookup.
	 */
	private static final Tile.TileValue[] tileOrder =
		(new Tile.TileValue[] 
			{ 
		        BALL_1, BALL_1, BALL_2, BALL_2, BALL_3, BALL_3,
		        BALL_4, BALL_4, BALL_5, BALL_5, BALL_6, BALL_6,
		        BALL_7, BALL_7, BALL_8, BALL_8, BALL_9, BALL_9,

		        BAMBOO_1, BAMBOO_1, BAMBOO_2, BAMBOO_2, BAMBOO_3, BAMBOO_3,
		        BAMBOO_4, BAMBOO_4, BAMBOO_5, BAMBOO_5, BAMBOO_6, BAMBOO_6,
		        BAMBOO_7, BAMBOO_7, BAMBOO_8, BAMBOO_8, BAMBOO_9, BAMBOO_9,

		        CHARACTER_1, CHARACTER_1, CHARACTER_2, CHARACTER_2, CHARACTER_3, CHARACTER_3,
		        CHARACTER_4, CHARACTER_4, CHARACTER_5, CHARACTER_5, CHARACTER_6, CHARACTER_6,
		        CHARACTER_7, CHARACTER_7, CHARACTER_8, CHARACTER_8, CHARACTER_9, CHARACTER_9,

		        WIND_EAST, WIND_EAST, WIND_WEST, WIND_WEST, WIND_NORTH, WIND_NORTH, WIND_SOUTH, WIND_SOUTH,
		        
		        DRAGON_GREEN, DRAGON_GREEN, DRAGON_WHITE, DRAGON_WHITE, DRAGON_RED, DRAGON_RED,
		        
		        FLOWER_BAMBOO, FLOWER_ORCHID, SEASON_FALL, SEASON_WINTER,
		        
		        BALL_1, BALL_1, BALL_2, BALL_2, BALL_3, BALL_3,
		        BALL_4, BALL_4, BALL_5, BALL_5, BALL_6, BALL_6,
		        BALL_7, BALL_7, BALL_8, BALL_8, BALL_9, BALL_9,

		        BAMBOO_1, BAMBOO_1, BAMBOO_2, BAMBOO_2, BAMBOO_3, BAMBOO_3,
		        BAMBOO_4, BAMBOO_4, BAMBOO_5, BAMBOO_5, BAMBOO_6, BAMBOO_6,
		        BAMBOO_7, BAMBOO_7, BAMBOO_8, BAMBOO_8, BAMBOO_9, BAMBOO_9,

		        CHARACTER_1, CHARACTER_1, CHARACTER_2, CHARACTER_2, CHARACTER_3, CHARACTER_3,
		        CHARACTER_4, CHARACTER_4, CHARACTER_5, CHARACTER_5, CHARACTER_6, CHARACTER_6,
		        CHARACTER_7, CHARACTER_7, CHARACTER_8, CHARACTER_8, CHARACTER_9, CHARACTER_9,

		        WIND_EAST, WIND_EAST, WIND_WEST, WIND_WEST, WIND_NORTH, WIND_NORTH, WIND_SOUTH, WIND_SOUTH,
		        
		        DRAGON_GREEN, DRAGON_GREEN, DRAGON_WHITE, DRAGON_WHITE, DRAGON_RED, DRAGON_RED,

		        FLOWER_PLUM, FLOWER_CHRYSANTHEMUM, SEASON_SPRING, SEASON_SUMMER
			}
		);

	/**
	 * Builds one point from the triple that starts at the current token. Any non-number, including
	 * end of file in the middle of a triple, is rejected with an IllegalArgumentException, and the
	 * int casts truncate fractional values.
	 */
	private Point3 readPoint(StreamTokenizer tokens) throws Exception {
		if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
			throw new IllegalArgumentException("Cannot read Y coordinate.  File does not appear to be in XMahjongg format.");
		}
		// The XMahjongg Y axis runs the other way
		int y = Pile.HEIGHT - (int) tokens.nval - Tile.TILE_HEIGHT;

		// The flip above maps a file y of 0 to Pile.HEIGHT minus Tile.TILE_HEIGHT, and each unit
		// added in the file subtracts one here.
		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
			throw new IllegalArgumentException("Cannot read X coordinate.  File does not appear to be in XMahjongg format.");
		}
		int x = (int) tokens.nval;

		tokens.nextToken();
		if (tokens.ttype != StreamTokenizer.TT_NUMBER) {
			throw new IllegalArgumentException("Cannot read Z coordinate.  File does not appear to be in XMahjongg format.");
		}
		int z = (int) tokens.nval;

		return new Point3(x, y, z);
	}
	
	@Override
	protected LayoutData read(FileReader reader, Properties options) throws Exception {
		// A value that is not an integer makes parseInt throw, which aborts the whole translation.
		int dx = 0;
		if (options.getProperty(X_OFFSET_OPTION) != null) {
			dx = Integer.parseInt(options.getProperty(X_OFFSET_OPTION));
		}
		
		int dy = 0;
		if (options.getProperty(Y_OFFSET_OPTION) != null) {
			dy = Integer.parseInt(options.getProperty(Y_OFFSET_OPTION));
		}

		int dz = 0;
		if (options.getProperty(Z_OFFSET_OPTION) != null) {
			dz = Integer.parseInt(options.getProperty(Z_OFFSET_OPTION));
		}
		
		StreamTokenizer tokens 	= new StreamTokenizer(reader);
		tokens.commentChar('#');
		
		LayoutData layoutData = new LayoutData();
		
		while (tokens.nextToken() != StreamTokenizer.TT_EOF) {
			Point3 point = readPoint(tokens);
			// Offsets are added after the y flip, so dy shifts in the output's y direction. For a
			// file triple 4 10 1 with dx=2 and dz=1, x becomes 12 and z becomes 2.
			point.setLocation(point.getX() + dx, point.getY() + dy, point.getZ() + dz);
			layoutData.getLocations().add(point);
		}
		
		for (int index = 0; index < layoutData.getLocations().size(); index++) {
			layoutData.getValues().add(tileOrder[index]);
		}

		return layoutData;
	}
}
