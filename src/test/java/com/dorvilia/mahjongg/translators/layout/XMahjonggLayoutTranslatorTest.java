/*
 * Writes a four-tile XMahjongg file into target, runs the translator's Main with mode, input,
 * output and offsets, and loads the result with LayoutPersistor to compare tile positions.
 * testUsage counts the usage messages printed for two incomplete argument lists.
 */
package com.dorvilia.mahjongg.translators.layout;

import com.dorvilia.mahjongg.game.persistors.LayoutPersistor;
import com.dorvilia.mahjongg.game.pile.Pile;
import com.dorvilia.mahjongg.game.tile.Tile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import junit.framework.TestCase;

/**
 * Runs the translator as its users do and loads its output with the game's persistor.
 */
public class XMahjonggLayoutTranslatorTest extends TestCase {

	public void testTranslatedLayoutLoads() throws Exception {
		File directory = new File("target/translator-test");
		directory.mkdirs();
		File input = new File(directory, "row.xmahjongg");
		FileWriter writer = new FileWriter(input);
		// row column level, as XMahjongg writes them
		writer.write("# four tiles in a row\n0 0 0\n0 2 0\n0 4 0\n0 6 0\n");
		writer.close();

		// The expected positions fit x = column + dx and z = level + dz: columns 0, 2, 4, 6 at
		// level 0 become x 2, 4, 6, 8 at z 1, and row 0 comes out as y 14.
		new Main().run(new String[] {"xmahjongg", input.getPath(), new File(directory, "Row.layout").getPath(), "dx=2", "dz=1"});

		Pile pile = new LayoutPersistor(directory.getPath()).load("Row").createPile();
		assertEquals(4, pile.tileSize());
		Set<String> positions = new HashSet<String>();
		for (Iterator<Tile> tiles = pile.tileIterator(); tiles.hasNext(); ) {
			Tile tile = tiles.next();
			positions.add(tile.getX() + "," + tile.getY() + "," + tile.getZ());
		}
		Set<String> expected = new HashSet<String>();
		expected.add("2,14,1");
		expected.add("4,14,1");
		expected.add("6,14,1");
		expected.add("8,14,1");
		assertEquals(expected, positions);
	}

	public void testUsage() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			new Main().run(new String[] {"xmahjongg"});
			// A dx without a value, like too few arguments, must print the usage text once; two
			// matches split the output into three pieces, hence length - 1.
			new Main().run(new String[] {"xmahjongg", "in", "out", "dx"});
		} finally {
			System.setOut(out);
		}
		assertEquals(2, printed.toString().split("Usage:").length - 1);
	}

}
