/*
 * Holds a text label at a map position and marks itself deleted once its accumulated lifetime
 * passes the expiry time.
 */
package com.galralix.game;

public class Sign {
	private Pos pos;
	private String sign;
	
	private float expiry;
	private float lifeTime;
	private boolean deleted = false;

	public Sign(Pos pos, float expiry, String sign) {
		super();
		this.expiry = expiry;
		this.pos = pos;
		this.sign = sign;
		this.lifeTime = 0f;
	}
	
	/**
	 * Deletion is strict: with expiry 2, a lifetime of exactly 2 keeps the sign, and the next
	 * positive delta deletes it.
	 */
	public void update(float deltaTime) {
		this.lifeTime += deltaTime;
		if (lifeTime > expiry)
			deleted  = true;
	}

	public float getExpiry() {
		return expiry;
	}

	public Pos getPos() {
		return pos;
	}

	public String getSign() {
		return sign;
	}

	public float getLifeTime() {
		return lifeTime;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

}
