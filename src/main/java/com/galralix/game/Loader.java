package com.galralix.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galralix.game.units.UnitType;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads textures and sounds on first use and keeps them until clear(). Image id N is the file
 * data/textures/N.png, a unit's still data/units/still/<unit type>.png and sound id N
 * data/sounds/N.ogg. Team variants are recoloured copies whose pinks take the team's colour.
 */
public class Loader {

	private Map<String, SCTexture> textures = new HashMap<String, SCTexture>();
	private Map<Integer, SCSound> sounds = new HashMap<Integer, SCSound>();
	private TextureRegion noImage;

	/**
	 * Id 0 is "no image": a transparent pixel.
	 */
	public TextureRegion lazyFetch(int id) {
		if (id == 0) {
			if (noImage == null) {
				Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
				noImage = new TextureRegion(new Texture(pixmap));
				pixmap.dispose();
			}
			return noImage;
		}
		return fetch(getPath(id), null).getRegion();
	}

	public TextureRegion lazyFetch(int id, boolean flip, Team team) {
		SCTexture texture = fetch(getPath(id), team);
		return flip ? texture.getFlippedRegion() : texture.getRegion();
	}

	/**
	 * Stills face right; a unit facing left gets the mirrored copy.
	 */
	public TextureRegion getTextureRegion(UnitType type, Team team, Direction direction) {
		SCTexture texture = fetch("data/units/still/" + type.name().toLowerCase() + ".png", team);
		return direction == Direction.LEFT ? texture.getFlippedRegion() : texture.getRegion();
	}

	public int getTextureWidth(int id) {
		return lazyFetch(id).getRegionWidth();
	}

	public int getTextureHeight(int id) {
		return lazyFetch(id).getRegionHeight();
	}

	/**
	 * Null when the sound has no file.
	 */
	public Sound soundFetch(int id) {
		SCSound sound = sounds.get(id);
		if (sound == null) {
			sound = new SCSound("data/sounds/" + id + ".ogg");
			FileHandle file = Gdx.files.internal(sound.getPath());
			if (file.exists()) {
				sound.setSound(Gdx.audio.newSound(file));
			}
			sounds.put(id, sound);
		}
		return sound.getSound();
	}

	public void clear() {
		for (SCTexture texture : textures.values()) {
			texture.getRegion().getTexture().dispose();
		}
		textures.clear();
		for (SCSound sound : sounds.values()) {
			if (sound.getSound() != null) {
				sound.getSound().dispose();
			}
		}
		sounds.clear();
		if (noImage != null) {
			noImage.getTexture().dispose();
			noImage = null;
		}
	}

	private String getPath(int id) {
		return "data/textures/" + id + ".png";
	}

	private SCTexture fetch(String path, Team team) {
		String key = team == null ? path : path + "#" + team;
		SCTexture texture = textures.get(key);
		if (texture == null) {
			Texture source = new Texture(Gdx.files.internal(path));
			int w = source.getWidth(), h = source.getHeight();
			texture = new SCTexture(path, w, h);
			TextureRegion region = new TextureRegion(source);
			if (team != null) {
				region = recolour(path, region, team, w, h);
			}
			texture.setRegion(region);
			TextureRegion flipped = new TextureRegion(region);
			flipped.flip(true, false);
			texture.setFlippedRegion(flipped);
			textures.put(key, texture);
		}
		return texture;
	}

	/**
	 * Enemies (brown teams) are brown, the remote player red and the player's side green.
	 */
	private TextureRegion recolour(String path, TextureRegion region, Team team, int w, int h) {
		float r = RenderUtils.TEAM_COLOR_GREEN_R, g = RenderUtils.TEAM_COLOR_GREEN_G, b = RenderUtils.TEAM_COLOR_GREEN_B;
		if (team.isBrown()) {
			r = RenderUtils.TEAM_COLOR_BROWN_R;
			g = RenderUtils.TEAM_COLOR_BROWN_G;
			b = RenderUtils.TEAM_COLOR_BROWN_B;
		} else if (team.isRemote()) {
			r = RenderUtils.TEAM_COLOR_RED_R;
			g = RenderUtils.TEAM_COLOR_RED_G;
			b = RenderUtils.TEAM_COLOR_RED_B;
		}
		return RenderUtils.replaceColorBrown(path, region, false, 0, 0, w, h, r, g, b);
	}
}
