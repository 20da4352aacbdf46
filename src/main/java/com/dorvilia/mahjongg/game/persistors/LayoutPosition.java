package com.dorvilia.mahjongg.game.persistors;

/**
 * The position of one tile in a layout, in pile units.
 * 
 */
public class LayoutPosition {
	
	private final int x;
	
	private final int y;
	
	private final int z;
	
	public LayoutPosition(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getZ() {
		return z;
	}
	
}
