package com.dorvilia.mahjongg.game.persistors;

import com.dorvilia.mahjongg.game.pile.InvalidTileLocationException;
import com.dorvilia.mahjongg.game.pile.OverlappingTileException;
import com.dorvilia.mahjongg.game.pile.Pile;
import com.dorvilia.mahjongg.game.pile.PileFactory;
import com.dorvilia.mahjongg.game.tile.Tile;
import com.dorvilia.mahjongg.game.tile.Tile.TileValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Represents a layout of tile positions and tile values used to build a pile.
 * 
 */
public class Layout {
	
	protected final static Logger logger = Logger.getLogger(Layout.class.getName());
	
	/**
	 * The list of tile positions.
	 */
	private final List<LayoutPosition> layoutPositions = new ArrayList<LayoutPosition>();
	
	/**
	 * The list of tile values in the layout.
	 */
	private final List<TileValue> tileValues = new ArrayList<TileValue>();
	
	/**
	 * The layout name.
	 */
	private final String name;
	
	/**
	 * Creates a layout with the specified name.
	 * 
	 * @param name
	 */
	public Layout(String name) {
		this.name = name;
	}
	
	/**
	 * Adds a tile position.
	 * 
	 * @param layoutPosition
	 * @param tileValue
	 */
	protected void add(LayoutPosition layoutPosition, TileValue tileValue) {
		// Positions and values are kept side by side, but createPile shuffles them separately, so
		// a value is not bound to the position added with it.
		this.layoutPositions.add(layoutPosition);
		this.tileValues.add(tileValue);
	}
	
	/**
	 * Creates a new pile of tiles, ready to play the game.
	 * <p>
	 * A pile is returned ready to play.  All tiles added are active, and the pile is not
	 * marked as modified.
	 * 
	 * @throws InvalidTileLocationException
	 * @throws OverlappingTileException
	 */
	public Pile createPile() throws OverlappingTileException, InvalidTileLocationException {
		
		// Tries fresh seeds until one labelling succeeds. Only PileLayoutException leads to
		// another try; overlap and location errors propagate.
		Random random = new Random();
		
		Pile pile = null;
		while (pile == null) {
			try {
				logger.debug("Attempting to create pile...");
				pile = createPile(random.nextLong());
				logger.debug("Done creating pile.");
			} catch (PileLayoutException e) {
				logger.debug("Could not create pile.", e);
			}
		}
		
		return pile;
		
	}
	
	/**
	 * Creates a pile given an initialization seed.
	 * 
	 * @param seed
	 * @throws PileLayoutException
	 * @throws OverlappingTileException 
	 * @throws InvalidTileLocationException 
	 */
	protected Pile createPile(long seed) throws PileLayoutException, OverlappingTileException, InvalidTileLocationException {
		
		// The same seed over the same layout gives the same pile. Each pair is labelled on tiles
		// free at that moment, so removing pairs in labelling order clears the pile.
		logger.debug("Using initialization seed " + seed + ".");
		Pile pile = PileFactory.createPile();
		pile.setLayout(name);
		
		Random random = new Random(seed);
		
		logger.trace("Shuffling layout positions.");
		List<LayoutPosition> positions = new ArrayList<LayoutPosition>(layoutPositions);
		List<TileValue> values = new ArrayList<TileValue>(tileValues);
		// Both shuffles draw from one Random, values first. Swapping the order changes the deal a
		// given seed produces.
		Collections.shuffle(values, random);
		Collections.shuffle(positions, random);
		
		logger.trace("Inserting all blank tiles into the pile.");
		// Tiles start without a value and go in in shuffled position order. Labelling fills them
		// in afterwards.
		List<Tile> blankTiles = new LinkedList<Tile>();
		for (LayoutPosition position : positions) {
			blankTiles.add(new Tile(null, position.getX(), position.getY(), position.getZ()));
		}
		pile.insert(blankTiles);
		
		logger.trace("Labelling all tiles.");
		// Each pass consumes two values and two tiles. The loop stops when either runs out.
		while (pile.activeTileSize() > 0 && !values.isEmpty()) {
			
			// Takes the first remaining value and its first match. An unmatched value throws,
			// which makes createPile() try another seed.
			TileValue value = values.remove(0);
			int matchIndex = findMatch(value, values);
			if (matchIndex == -1) {
				throw new PileLayoutException("Layout is invalid, cannot find a match for tile.");
			}
			TileValue matchValue = values.remove(matchIndex);
			
			Tile nextFreeTile = null;
			Tile nextFreeTileMatch = null;
			// Picks the first two active, free tiles in iterator order. Fewer than two throws and
			// leads to another seed.
			for (Iterator<Tile> tileIterator = pile.tileIterator(); tileIterator.hasNext(); ) {
				Tile tile = tileIterator.next();
				if (tile.isActive() && pile.isFree(tile)) {
					if (nextFreeTile == null) {
						nextFreeTile = tile;
					} else if (nextFreeTileMatch == null) {
						nextFreeTileMatch = tile;
						break;
					}
				}
			}
			if (nextFreeTile == null || nextFreeTileMatch == null) {
				throw new PileLayoutException("Layout is invalid, cannot find a free position.");
			}
			
			logger.debug("Inserting matched pair " + value + " and " + matchValue + " at (" + nextFreeTile.getX() + ", " + nextFreeTile.getY() + ", " + nextFreeTile.getZ() + ") and (" + nextFreeTileMatch.getX() + ", " + nextFreeTileMatch.getY() + ", " + nextFreeTileMatch.getZ() + ").");
			nextFreeTile.setValue(value);
			nextFreeTileMatch.setValue(matchValue);
			
			// Deactivated once labelled, so the next search skips them and can reach the tiles
			// beneath.
			nextFreeTile.setActive(false);
			nextFreeTileMatch.setActive(false);
			
		}
		
		// Leftovers on either side mean the counts differ. For example, 144 positions with 142
		// values leaves two active tiles.
		if (pile.activeTileSize() > 0 || !values.isEmpty()) {
			throw new PileLayoutException("More positions than tiles, or more tiles than positions in the layout.");
		}
		
		logger.trace("Resetting all tiles to active.");
		// Deactivation only served the labelling, so every tile is playable again.
		for (Iterator<Tile> tileIterator = pile.tileIterator(); tileIterator.hasNext(); ) {
			tileIterator.next().setActive(true);
		}
		
		logger.trace("Reseting pile modification flag.");
		// Insertion and labelling are setup, so the pile is returned as unmodified.
		pile.setModified(false);
		
		return pile;
		
	}
	
	/**
	 * Finds the index of a matching tile value in a list.
	 * 
	 * @param tileValue
	 * @param list
	 * @return the index of the match, or -1 if there is none
	 */
	private static int findMatch(TileValue tileValue, List<TileValue> list) {
		// Matching uses Tile.match rather than equals, and the first match in list order wins.
		for (int i = 0; i < list.size(); i++) {
			if (Tile.match(tileValue, list.get(i))) {
				return i;
			}
		}
		return -1;
	}
	
}
