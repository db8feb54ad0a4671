package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's banner sizes, in dp.
 */
public class AdSize {

	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	private int width;
	private int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
