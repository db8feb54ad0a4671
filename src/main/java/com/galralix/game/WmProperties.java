package com.galralix.game;

/**
 * Helper methods to work with properties on all platforms
 */
public interface WmProperties {
	public void init();
	
	/**
	 * Returns the value stored under key by this platform's implementation.
	 */
	public String getProperty(String key);
}
