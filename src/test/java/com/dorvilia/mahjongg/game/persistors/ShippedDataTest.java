/*
 * Asserts that every file in the layouts folder builds a pile with at least one tile, and that the
 * classic tile set yields a textured tile shape, a background and a removal clip. Paths resolve
 * against the working directory.
 */
package com.dorvilia.mahjongg.game.persistors;

import com.dorvilia.mahjongg.game.tile.Tile.TileValue;

import java.io.File;

import javax.media.j3d.Shape3D;

import junit.framework.TestCase;

/**
 * Loads the layouts and the tile set that ship with the game, from the folder it starts in.
 */
public class ShippedDataTest extends TestCase {

	public void testEveryLayoutBuildsAPile() throws Exception {
		File[] files = new File("layouts").listFiles();
		assertTrue(files.length >= 2);
		for (File file : files) {
			// Turtle.layout becomes Turtle, since the persistor is given the bare name.
			String name = file.getName().replace(".layout", "");
			assertTrue(name, new LayoutPersistor("layouts").load(name).createPile().tileSize() > 0);
		}
	}

	public void testTileSetLoadsModelAndTile() throws Exception {
		TileSetLoader loader = new TileSetLoader("tilesets" + File.separator + "classic");
		Shape3D tile = loader.getTileScene(TileValue.DRAGON_RED);
		assertNotNull(tile.getGeometry());
		assertNotNull(tile.getAppearance().getTexture());
		assertNotNull(loader.getBackground());
		assertNotNull(loader.getTileRemovalClip());
	}

}
