/*
 * Game kinds; saved by name under "gameType" and restored with valueOf.
 */
package com.galralix.game;

public enum GameType {
	RANDOM_MAP, EVENT_NOGARD, CAMPAIGN, QUICK_BATTLE, COOP; 
}
