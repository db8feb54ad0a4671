/*
 * Checks that Loader recolours image 173 for each team while keeping transparent pixels. It reads
 * back the pixels of the last texture GdxTestSupport recorded.
 */
package com.galralix.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoaderTest {

	private static int[] pixel(int x, int y) {
		// Pixels are four RGBA bytes each, stored row by row, so (12, 12) starts at (12 × width +
		// 12) × 4; & 0xff turns Java's signed bytes into 0–255.
		int i = (y * GdxTestSupport.lastTextureWidth + x) * 4;
		byte[] p = GdxTestSupport.lastTexturePixels;
		return new int[] { p[i] & 0xff, p[i + 1] & 0xff, p[i + 2] & 0xff, p[i + 3] & 0xff };
	}

	/**
	 * Image 173 is a flag of pink F49AC1; its red, 0.957, scales the team colour.
	 */
	@Test
	public void pinkTakesTheTeamColour() {
		GdxTestSupport.start();
		Loader loader = new Loader();
		loader.lazyFetch(173);
		assertArrayEquals(new int[] { 0xF4, 0x9A, 0xC1, 0xFF }, pixel(12, 12));
		loader.lazyFetch(173, false, Team.PLAYER);
		assertArrayEquals(new int[] { 73, 195, 73, 0xFF }, pixel(12, 12));
		loader.lazyFetch(173, false, Team.AI);
		assertArrayEquals(new int[] { 146, 61, 0, 0xFF }, pixel(12, 12));
		// Other pixels keep their colour.
		assertEquals(0, pixel(0, 0)[3]);
		// The boolean argument does not change which texture backs the region for the same image
		// and team.
		assertEquals(loader.lazyFetch(173, true, Team.AI).getTexture(), loader.lazyFetch(173, false, Team.AI).getTexture());
	}
}
