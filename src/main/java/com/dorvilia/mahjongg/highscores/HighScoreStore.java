package com.dorvilia.mahjongg.highscores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Holds up to ten scores in this package's user preference node. Each position uses three keys,
 * e.g. score.name.3, layout.name.3 and score.time.3.
 */
public class HighScoreStore {

	// Size of the score list.
	private final static int SCORE_LIST_LENGTH = 10;

	// Local logger.
	protected final static Logger logger = Logger.getLogger(HighScoreStore.class.getName());

	// Preference node prefixes.
	private final static String NAME_KEY_PREFIX = "score.name.";

	private final static String LAYOUT_KEY_PREFIX = "layout.name.";

	private final static String SCORE_KEY_PREFIX = "score.time.";

	// Preferences node.
	private Preferences scorePrefs;

	public HighScoreStore() {

		logger.debug("Loading high scores.");

		// Grab the preference node.
		scorePrefs = Preferences.userNodeForPackage(this.getClass());

	}

	/**
	 * Remove all scores from the score store.
	 */
	public void clear() {
		// Create an empty list.
		List<HighScore> scoreList = new ArrayList<HighScore>();
		// Store the empty list.
		HighScoreStore.store(scorePrefs, scoreList);
	}

	/**
	 * Returns an ordered list of scores from best to worst.
	 * 
	 * @return An ordered list of scores.
	 * @throws BackingStoreException
	 */
	public List<HighScore> getScores() throws BackingStoreException {
		// Create list.
		List<HighScore> scores = new ArrayList<HighScore>();
		// A slot missing any key is skipped, so list positions can differ from slot indexes.
		// getScore is called twice per slot, and each call rescans the node's keys.
		for (int i = 0; i < HighScoreStore.SCORE_LIST_LENGTH; i++) {
			if (this.getScore(i) != null) {
				scores.add(this.getScore(i));
			}
		}
		return scores;
	}

	/**
	 * Return score in specified array position, or null if it there is none.
	 * 
	 * @param index
	 *            - Ordered number of score to retrieve.
	 * @return Score in requested position, or null if there is none.
	 * @throws BackingStoreException
	 * @throws IllegalArgumentException
	 *             - Thrown if index is not a valid score position.
	 */
	public HighScore getScore(int index) throws BackingStoreException, IllegalArgumentException {

		logger.debug("Loading score at index " + index + " from scores.");

		if (index >= SCORE_LIST_LENGTH || index < 0) {
			throw new IllegalArgumentException("Invalid score index.");
		}

		// A slot counts only when all three keys exist. A partly written slot reads as empty.
		if (keyExistsInNode(scorePrefs, NAME_KEY_PREFIX + index)
				&& keyExistsInNode(scorePrefs, SCORE_KEY_PREFIX + index)
				&& keyExistsInNode(scorePrefs, LAYOUT_KEY_PREFIX + index)) {
			String name = scorePrefs.get(NAME_KEY_PREFIX + index, null);
			String layout = scorePrefs.get(LAYOUT_KEY_PREFIX + index, null);
			long time = scorePrefs.getLong(SCORE_KEY_PREFIX + index, 0);
			return new HighScore(name, layout, time);
		} else {
			return null;
		}

	}

	public boolean submitScore(HighScore score) throws BackingStoreException {
		// isHighScore and getScores each read the node again, so the check and the merge see
		// separate reads.
		if (isHighScore(score)) {
			// Retrieve existing scores.
			List<HighScore> scoreList = getScores();
			// Add new score.
			scoreList.add(score);
			// Sort best to worst.
			Collections.sort(scoreList);
			// Trim to good list length.
			if (scoreList.size() > SCORE_LIST_LENGTH) {
				// Before the add there were at most ten entries, so at most one is extra. Removing
				// index 10 drops the worst after sorting.
				scoreList.remove(SCORE_LIST_LENGTH);
			}
			// Store.
			store(scorePrefs, scoreList);
			return true;
		} else {
			// New score is not good enough to get a place on the board, return false.
			return false;
		}
	}

	public boolean isHighScore(HighScore score) throws BackingStoreException {
		List<HighScore> scores = getScores();
		int size = scores.size();
		if (size < SCORE_LIST_LENGTH) {
			// Score board is not filled up yet, so any score will be good.
			return true;
		} else {
			// Board is full, compare against worst.
			HighScore worst = scores.get(size - 1);
			// On a full board the new score must be strictly better than the worst. A tie is
			// rejected.
			return worst.compareTo(score) > 0;
		}
	}

	// Store the scores in a preferences node.
	private static void store(Preferences prefs, List<HighScore> scores) {
		logger.debug("Storing high scores.");
		for (int i = 0; i < scores.size(); i++) {
			HighScore score = scores.get(i);
			prefs.put(NAME_KEY_PREFIX + i, score.getName());
			prefs.put(LAYOUT_KEY_PREFIX + i, score.getLayout());
			prefs.putLong(SCORE_KEY_PREFIX + i, score.getTime());
		}
		// Remove remaining empty scores.
		for (int i = scores.size(); i < SCORE_LIST_LENGTH; i++) {
			prefs.remove(NAME_KEY_PREFIX + i);
			prefs.remove(LAYOUT_KEY_PREFIX + i);
			prefs.remove(SCORE_KEY_PREFIX + i);
		}
	}

	/**
	 * Linear scan over every key in the node. keys() may throw BackingStoreException.
	 */
	private static boolean keyExistsInNode(Preferences prefs, String key) throws BackingStoreException {
		for (String storedKey : prefs.keys()) {
			if (storedKey.equals(key)) {
				return true;
			}
		}
		return false;
	}

}
