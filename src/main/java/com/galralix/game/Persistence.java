/*
 * Declares loading the tile data for the map identified by mapId.
 */
package com.galralix.game;

public interface Persistence {
	
	void loadTiles(String mapId);
}
