package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's banner sizes.
 */
public class AdSize {

	public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
