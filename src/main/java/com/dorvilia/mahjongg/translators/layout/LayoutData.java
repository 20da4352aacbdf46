package com.dorvilia.mahjongg.translators.layout;

import com.dorvilia.mahjongg.game.tile.Tile;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements a simple data structure that holds layout information in a generic way.
 * It simply provides access to a list of tile values and a list of tile locations.
 * Each has to match in size and order and should be aligned with the corresponding list index
 * of the other one.
 *
 */
public class LayoutData {
	private final List<Tile.TileValue> values = new ArrayList<Tile.TileValue>();
	private final List<Point3> locations = new ArrayList<Point3>();
	
	public List<Tile.TileValue> getValues() {
		return values;
	}
	public List<Point3> getLocations() {
		return locations;
	}
}
