/*
 * Logging contract with debug, error and info levels for text messages.
 */
package com.galralix.game;

public interface Logger {

	public void debug( String text );
	public void error( String text );
	public void info( String text );
	
}
