/*
 * Plays selections and undo on four tiles that setUp inserts anew for each test, checking the
 * active count, the timer, selection after undo and the visual switches.
 */
package com.dorvilia.mahjongg.game.pile;

import com.dorvilia.mahjongg.game.persistors.TileSetLoader;
import com.dorvilia.mahjongg.game.tile.Tile;
import com.dorvilia.mahjongg.graphics.mahjonggpanel.gamepanel.VisualTile;

import java.util.Arrays;

import javax.media.j3d.Switch;

import junit.framework.TestCase;

/**
 * Plays pairs on a small pile as a player clicks them: a ball 1 (a) lies on a ball 2 (c), with a
 * free ball 1 (b) and a free ball 2 (d) beside them.
 */
public class MahjonggPlayTest extends TestCase {

	private final Pile pile = PileFactory.createPile();
	/**
	 * a sits at level 1 over c at the same x and y, so c is covered while a is there; b and d lie
	 * apart on level 0.
	 */
	private final Tile a = new Tile(Tile.TileValue.BALL_1, 0, 0, 1);
	private final Tile b = new Tile(Tile.TileValue.BALL_1, 4, 0, 0);
	private final Tile c = new Tile(Tile.TileValue.BALL_2, 0, 0, 0);
	private final Tile d = new Tile(Tile.TileValue.BALL_2, 8, 0, 0);

	@Override
	protected void setUp() throws Exception {
		pile.insert(Arrays.asList(a, b, c, d));
	}

	public void testTimerRunsWhileThePairIsRemoved() {
		pile.startTimer();
		b.setSelected(true);
		a.setSelected(true);
		assertEquals(2, pile.activeTileSize());
		assertTrue(pile.isTimerRunning());
	}

	public void testUndoDeselectsSoACoveredTileIsNotRemoved() {
		b.setSelected(true);
		a.setSelected(true);
		// c is selected after the ball 1 pair has gone; undo puts a back over c, so c's selection
		// must be dropped, or d would pair with a covered tile.
		c.setSelected(true);
		pile.undo();
		assertFalse(c.isSelected());
		d.setSelected(true);
		assertTrue(c.isActive());
		assertTrue(d.isActive());
	}

	public void testUndoDuringTheFadeShowsThePairAgain() throws Exception {
		TileSetLoader loader = new TileSetLoader("tilesets/classic");
		Switch shownA = (Switch) new VisualTile(a, loader).getGroup();
		Switch shownB = (Switch) new VisualTile(b, loader).getGroup();
		b.setSelected(true);
		a.setSelected(true);
		// Undo comes 50 ms into the removal; the one-second wait lets the visual change settle
		// before the switches are read.
		Thread.sleep(50);
		pile.undo();
		Thread.sleep(1000);
		assertEquals(Switch.CHILD_ALL, shownA.getWhichChild());
		assertEquals(Switch.CHILD_ALL, shownB.getWhichChild());
	}

}
