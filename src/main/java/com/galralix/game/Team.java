/*
 * Lists the sides a squad can belong to and groups them into enemy and player sides.
 */
package com.galralix.game;

public enum Team {
	NONE,
	LEFT,
	RIGHT,
	PLAYER,
	REMOTE_PLAYER,
	AI, 
	MERCENARY;

	public boolean isBrown() {
		return this == NONE || this == RIGHT || this == AI;
	}
	
	public boolean isEnemy() {
		return this == NONE || this == RIGHT || this == AI;
	}

	/**
	 * NONE, RIGHT and AI map to LEFT; every other team, PLAYER included, maps to RIGHT.
	 */
	public Team getEnemy() {
		return isEnemy() ? Team.LEFT : Team.RIGHT;
	}

	public boolean isRemote() {
		return this == Team.REMOTE_PLAYER;
	}

	public boolean isPlayerTeam() {
		return this == Team.LEFT || this == Team.PLAYER || this == MERCENARY;
	}
	
}
