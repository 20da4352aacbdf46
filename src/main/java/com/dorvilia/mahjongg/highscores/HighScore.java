package com.dorvilia.mahjongg.highscores;

/**
 * One entry of the high score table: the player's name, the layout played and the time taken in
 * milliseconds. Scores sort best first, that is by ascending time.
 */
public class HighScore implements Comparable<HighScore> {

	private String name;

	private final String layout;

	private final long time;

	public HighScore(String name, String layout, long time) {
		this.name = name;
		this.layout = layout;
		this.time = time;
	}

	// The name is asked for only once the score is known to qualify.
	public HighScore(String layout, long time) {
		this(null, layout, time);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLayout() {
		return layout;
	}

	public long getTime() {
		return time;
	}

	public int compareTo(HighScore score) {
		return Long.compare(time, score.time);
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof HighScore)) {
			return false;
		}
		HighScore score = (HighScore) object;
		return time == score.time && equal(name, score.name) && equal(layout, score.layout);
	}

	@Override
	public int hashCode() {
		return Long.valueOf(time).hashCode();
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

}
