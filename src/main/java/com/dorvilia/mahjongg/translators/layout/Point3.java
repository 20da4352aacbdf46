package com.dorvilia.mahjongg.translators.layout;

/**
 * A tile location in three integer coordinates, used while translating layouts.
 */
public class Point3 {
	private int x;
	private int y;
	private int z;
	
	public Point3(int x, int y, int z) {
		setLocation(x, y, z);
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
	
	public void setLocation(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
