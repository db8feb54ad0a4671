/*
 * A forest map tile that tracks how many trees remain, plus the progress and timing of a tree
 * being felled. Of its own fields only treeCnt is saved and loaded, so the cutting state starts
 * over after a load.
 */
package com.galralix.game.world;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.Helper;

public class Forest extends Tile {
	int treeCnt = 5;
	int cutProgress = 0;
	boolean treeFalling = false;
	float stateTime = 0f;
	
	public Forest() {
		super();
		// tile type of a forest
		this.type = 3;
	}
	
	public int getTreeCnt() {
		return treeCnt;
	}
	
	public void setTreeCnt(int treeCnt) {
		this.treeCnt = treeCnt;
	}
	
	/**
	 * Starts a new fall by clearing progress and time. It leaves treeCnt unchanged; decTreeCnt
	 * lowers the count separately.
	 */
	public void cutATree() {
		treeFalling = true;
		cutProgress = 0;
		stateTime = 0f;
	}
	
	public void write(Json json) {
		super.write(json);
		json.writeValue("\"treeCnt\"", treeCnt);
	}
	
	public void read(Json json, JsonValue jsonData) {
		super.read(json, jsonData);
		treeCnt = Helper.getInt(jsonData, "\"treeCnt\"");
	}

	public boolean isTreeFalling() {
		return treeFalling;
	}

	public void setTreeFalling(boolean treeFalling) {
		this.treeFalling = treeFalling;
	}
	
	public void addStateTime(float delta) {
		stateTime += delta;
	}

	public float getStateTime() {
		return stateTime;
	}

	public void setStateTime(float stateTime) {
		this.stateTime = stateTime;
	}

	public void decTreeCnt() {
		treeCnt--;
		// Clamps at zero, so calling this on an empty forest keeps the count at 0.
		treeCnt = Math.max(0, treeCnt);
	}

	public int getCutProgress() {
		return cutProgress;
	}

	public void setCutProgress(int cutProgress) {
		this.cutProgress = cutProgress;
	}
	
	public void incCutProgress(int add) {
		cutProgress += add;
		// Each progress step also advances stateTime by 0.5.
		stateTime += .5f;
	}
}
