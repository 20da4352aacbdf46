/*
 * Tests HighScoreStore through the real user preferences node for the highscores package. Each
 * test first clears that node, which replaces any stored high scores. The expected orders assume
 * that a lower time ranks better, so index 0 holds the smallest time.
 */
package com.dorvilia.mahjongg.highscores;

import java.util.List;

import junit.framework.TestCase;

public class HighScoreStoreTest extends TestCase {

	private final static HighScore highScore0 = new HighScore("Player 0", "Layout 0", 100000);

	private final static HighScore highScore1 = new HighScore("Player 1", "Layout 1", 200000);

	private final static HighScore highScore2 = new HighScore("Player 2", "Layout 2", 300000);

	private final static HighScore highScore3 = new HighScore("Player 3", "Layout 3", 400000);

	private final static HighScore highScore4 = new HighScore("Player 4", "Layout 4", 500000);

	private final static HighScore highScore5 = new HighScore("Player 5", "Layout 5", 600000);

	private final static HighScore highScore6 = new HighScore("Player 6", "Layout 6", 700000);

	private final static HighScore highScore7 = new HighScore("Player 7", "Layout 7", 800000);

	private final static HighScore highScore8 = new HighScore("Player 8", "Layout 8", 900000);

	private final static HighScore highScore9 = new HighScore("Player 9", "Layout 9", 1000000);

	/**
	 * This time is below every other fixture, so it becomes the new best score.
	 */
	private final static HighScore highScore05 = new HighScore("Player 0.5", "Layout 0.5", 50000);

	/**
	 * This time falls between highScore2 and highScore3, so it lands at index 3 once the list is
	 * full.
	 */
	private final static HighScore highScore25 = new HighScore("Player 2.5", "Layout 2.5", 350000);

	/**
	 * This time falls between highScore7 and highScore8, so it is only just good enough once
	 * highScore8 is the worst entry.
	 */
	private final static HighScore highScore75 = new HighScore("Player 7.5", "Layout 7.5", 850000);

	public void testHighScoreStore() throws Exception {

		HighScoreStore store = new HighScoreStore();

		// Make sure list is empty.
		store.clear();
		// clear stores an empty list, which removes the keys for all ten positions.
		assertTrue(store.getScores().size() == 0);

		// Add a score.
		assertTrue(store.isHighScore(highScore2));
		assertTrue(store.submitScore(highScore2));
		assertTrue(store.getScores().size() == 1);

		// Add a better score.
		assertTrue(store.isHighScore(highScore1));
		assertTrue(store.submitScore(highScore1));
		assertTrue(store.getScores().size() == 2);

		// Add a worse score.
		assertTrue(store.isHighScore(highScore3));
		assertTrue(store.submitScore(highScore3));
		List<HighScore> scoreList = store.getScores();
		assertTrue(scoreList.size() == 3);
		assertTrue(scoreList.get(0).equals(highScore1));
		assertTrue(scoreList.get(1).equals(highScore2));
		assertTrue(scoreList.get(2).equals(highScore3));

	}

	public void testHighScoreReplacement() throws Exception {

		HighScoreStore store = new HighScoreStore();

		// Make sure list is empty.
		store.clear();
		assertTrue(store.getScores().size() == 0);

		// Fill list.
		assertTrue(store.submitScore(highScore5));
		// The scores are submitted out of order to check that sorting, not arrival order, sets
		// each position. Each call succeeds because the board stays short of ten until the last
		// one.
		assertTrue(store.submitScore(highScore1));
		assertTrue(store.submitScore(highScore9));
		assertTrue(store.submitScore(highScore2));
		assertTrue(store.submitScore(highScore3));
		assertTrue(store.submitScore(highScore0));
		assertTrue(store.submitScore(highScore8));
		assertTrue(store.submitScore(highScore6));
		assertTrue(store.submitScore(highScore7));
		assertTrue(store.submitScore(highScore4));
		assertTrue(store.getScores().size() == 10);

		// Add another medium score.
		assertTrue(store.isHighScore(highScore25));
		assertTrue(store.submitScore(highScore25));
		// The sorted eleven entries are 0, 1, 2, 2.5, 3 through 9; the entry at index 10
		// (highScore9) is dropped, which leaves highScore25 at index 3.
		assertTrue(store.getScore(3).equals(highScore25));
		assertTrue(store.getScores().size() == 10);

		// Add a score that only just makes the list.
		assertTrue(store.isHighScore(highScore75));
		assertTrue(store.submitScore(highScore75));
		// The worst entry is now highScore8 at 900000; 850000 beats it, sorts just above it, and
		// pushes it out, so highScore75 ends at index 9.
		assertTrue(store.getScore(9).equals(highScore75));
		assertTrue(store.getScores().size() == 10);

		// Add a new best score.
		assertTrue(store.isHighScore(highScore05));
		assertTrue(store.submitScore(highScore05));
		assertTrue(store.getScore(0).equals(highScore05));
		// Adding the new best pushes highScore75 off the end, so highScore7 becomes the worst of
		// the ten.
		assertTrue(store.getScore(9).equals(highScore7));
		assertTrue(store.getScores().size() == 10);

	}

}
