package com.dorvilia.mahjongg.game.tile;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A tile.  This class is used to represent a tile on a Mahjongg board.
 * Tiles with the same value match each other; in addition, any two
 * season tiles match, as do any two flower tiles.
 */
public class Tile
{
	/**
	 * The logger.
	 */
	protected static final Logger logger = Logger.getLogger(Tile.class.getName());

	/**
	 * The standard tile width.
	 */
	public static final int TILE_WIDTH = 2;

	/**
	 * The standard tile height.
	 */
	public static final int TILE_HEIGHT = 2;

	/**
	 * The standard tile depth.
	 */
	public static final int TILE_DEPTH = 1;

	/**
	 * The possible values for a tile.
	 */
	public enum TileValue
	{
		BALL_1,
		BALL_2,
		BALL_3,
		BALL_4,
		BALL_5,
		BALL_6,
		BALL_7,
		BALL_8,
		BALL_9,
		BAMBOO_1,
		BAMBOO_2,
		BAMBOO_3,
		BAMBOO_4,
		BAMBOO_5,
		BAMBOO_6,
		BAMBOO_7,
		BAMBOO_8,
		BAMBOO_9,
		CHARACTER_1,
		CHARACTER_2,
		CHARACTER_3,
		CHARACTER_4,
		CHARACTER_5,
		CHARACTER_6,
		CHARACTER_7,
		CHARACTER_8,
		CHARACTER_9,
		/**
		 * isSeason tests by enum ordinal, so SEASON_SPRING through SEASON_WINTER must stay one
		 * contiguous run; a value inserted inside it would count as a season.
		 */
		SEASON_SPRING,
		SEASON_SUMMER,
		SEASON_FALL,
		SEASON_WINTER,
		/**
		 * isFlower relies on the same ordering, from FLOWER_BAMBOO to FLOWER_CHRYSANTHEMUM.
		 */
		FLOWER_BAMBOO,
		FLOWER_ORCHID,
		FLOWER_PLUM,
		FLOWER_CHRYSANTHEMUM,
		WIND_NORTH,
		WIND_EAST,
		WIND_SOUTH,
		WIND_WEST,
		DRAGON_GREEN,
		DRAGON_WHITE,
		DRAGON_RED
	}

	private TileValue value;
	private int x;
	private int y;
	private int z;
	private boolean selected;
	private boolean active;
	private boolean hinted;
	
	private List<TileChangeListener> listeners;

	/**
	 * Constructor to create a tile of a given value at a given offset.
	 * @param value The value of the tile.
	 * @param x The x offset of the tile.
	 * @param y The y offset of the tile.
	 * @param z The z offset of the tile (height).
	 */
	public Tile(TileValue value, int x, int y, int z)
	{
		this.value = value;
		this.x = x;
		this.y = y;
		this.z = z;
		// A new tile starts active, unselected and unhinted; the constructor fires no events.
		active = true;
		selected = false;
		hinted = false;
		listeners= new LinkedList<TileChangeListener>();
	}

	/**
	 * Gets the X offset of the object in game play mode.
	 * @return The x offset.
	 */
	public int getX()
	{
		return x;
	}

	/**
	 * Gets the Y offset of the object in game play mode.
	 * @return The y offset.
	 */
	public int getY()
	{
		return y;
	}

	/**
	 * Gets the Z offset of the object in game play mode.
	 * @return The z offset.
	 */
	public int getZ()
	{
		return z;
	}

	/**
	 * Gets the width of the object in game play mode.
	 * @return The width of the object.
	 */
	public int getWidth()
	{
		return TILE_WIDTH;
	}

	/**
	 * Gets the height of the object in game play mode.
	 * @return The height of the object.
	 */
	public int getHeight()
	{
		return TILE_HEIGHT;
	}

	/**
	 * Gets the depth of the object in game play mode.
	 * @return The depth of the object.
	 */
	public int getDepth()
	{
		return TILE_DEPTH;
	}

	/**
	 * Determines if the tile has been selected as part of a match.
	 * @return True if the tile has been selected, false if not.
	 */
	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * Sets the selected status of the tile to true or false.
	 * @param selected If set to true, this tile will report selected.
	 * If set to false, this tile will report not selected.
	 */
	public void setSelected(boolean selected)
	{
		// A call that does not change the flag neither logs nor notifies listeners; the active and
		// hinted setters follow the same rule.
		if (this.selected != selected)
		{
			logger.debug("Tile " + this + " selected status set to " + selected + ".");
			this.selected = selected;
			fireTileChange(TileChangeListener.TileChange.SELECTED);
		}
	}
	
	/**
	 * Determines if the object is active.
	 * @return True if the object is active, false if not.
	 */
	public boolean isActive()
	{
		return active;
	}
	
	/**
	 * Sets the active status of the tile to true or false.
	 * If set to true, this tile will report active.
	 * If set to false, this tile will report not active.
	 */
	public void setActive(boolean active)
	{
		if (this.active != active)
		{
			logger.debug("Tile " + this + " active status set to " + active + ".");
			this.active = active;
			fireTileChange(TileChangeListener.TileChange.ACTIVE);
		}
	}
	
	/**
	 * Sets whether or not this tile is currently hinted.
	 * @param hinted Set to true if this tile is hinted, false if it is not.
	 */
	public void setHinted(boolean hinted)
	{
		if (this.hinted != hinted)
		{
			logger.debug("Tile " + this + " hint status set to " + hinted + ".");
			this.hinted = hinted;
			fireTileChange(TileChangeListener.TileChange.HINTED);
		}
	}
	
	/**
	 * Determines if this tile is currently hinted.
	 * @return true if the tile is hinted, false if not.
	 */
	public boolean isHinted()
	{
		return hinted;
	}
	
	/**
	 * Gets the value of the tile.
	 * @return The tile value.
	 */
	public TileValue getValue()
	{
		return value;
	}
	
	/**
	 * Sets the value of the tile.
	 * @param value The value of the tile.
	 */
	public void setValue(TileValue value)
	{
		// Unlike the flag setters, changing the value fires no event.
		this.value = value;
	}

	/**
	 * Adds a listener to be informed when the state of the tile changes.
	 * @param listener The listener to add.
	 */
	public void addListener(TileChangeListener listener)
	{
	    // Duplicates are not checked; a listener added twice hears each change twice, and one
	    // removeListener call takes out one occurrence.
	    listeners.add(listener);
	}
	
	/**
	 * Removes a listener so it is no longer informed when the tiles state
	 * changes.
	 * @param listener The listener to remove.
	 */
	public void removeListener(TileChangeListener listener)
	{
	    listeners.remove(listener);
	}
	
	/**
	 * Determines if this tile matches another tile or not.
	 * @param tile The tile to compare with.
	 * @return true if the tiles do match, false if they don't.
	 */
	public boolean match(Tile tile)
	{
	    // Throws NullPointerException if tile is null.
	    return match(value, tile.value);
	}

	/**
	 * Determines if the two given tile values "match" or not.
	 * @param tileValueA The first tile value.
	 * @param tileValueB The second tile value.
	 * @return true if the tiles do match, false if they don't.
	 */
	public static boolean match(TileValue tileValueA, TileValue tileValueB)
	{
		// The three checks are independent and any one of them makes a match. For example,
		// SEASON_FALL and SEASON_WINTER match, while SEASON_FALL and FLOWER_PLUM do not. Two null
		// values match through the equality check, but null never matches a non-null value.
		boolean matches = false;

		// First, check to see if the values match exactly.
		if (tileValueA == tileValueB)
		{
			matches = true;
		}

		// Next, any two season tiles match, as do any two flower tiles.
		if (isSeason(tileValueA) && isSeason(tileValueB))
		{
			matches = true;
		}

		if (isFlower(tileValueA) && isFlower(tileValueB))
		{
			matches = true;
		}

		return matches;
	}
	
	/**
	 * Determines if the given Value is a flower.
	 * @return true if this is a flower, false if it is not.
	 */
	private static boolean isFlower(TileValue tileValue)
	{
		// The null check has to come first, because Enum.compareTo throws on null.
		return (tileValue != null) &&
		(TileValue.FLOWER_BAMBOO.compareTo(tileValue) <= 0) &&
		(TileValue.FLOWER_CHRYSANTHEMUM.compareTo(tileValue) >= 0);
	} 
	
	/**
	 * Determines if the given Value is a season.
	 * @return true if this is a season, false if it is not.
	 */
	private static boolean isSeason(TileValue tileValue)
	{
		return (tileValue != null) &&
		(TileValue.SEASON_SPRING.compareTo(tileValue) <= 0) &&
		(TileValue.SEASON_WINTER.compareTo(tileValue) >= 0);
	} 

	/**
	 * Tells all listeners that something has changed within the tile.
	 * @param tileChange An indicator what has changed within the tile.
	 */
	protected void fireTileChange(TileChangeListener.TileChange tileChange)
	{
	    // Walks from last to first, so a listener that removes itself during its callback does not
	    // shift the entries still to be visited. The most recently added listener is told first,
	    // and a listener added during the loop is not told this time.
	    for (int i = listeners.size(); i > 0; i--)
	    {
	        listeners.get(i - 1).tileChanged(this, tileChange);
	    }
	}
}
