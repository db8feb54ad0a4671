/*
 * A horizontal slider control that holds a value from 0 to 100 and writes it to the game's
 * preferences on every change. withinBounds, which pushIn also calls, handles input. It tries the
 * increase button first, then the decrease button, then the bar itself. Any change goes to
 * valueChanged, which stores it. render draws the track, a knob placed by the value, the optional
 * label and both arrow buttons, and resume fetches the textures again when the loader is replaced.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.galralix.game.Config;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.WarMageGame;

public class Potmeter extends Control {

	

	public static final Color BROWN = new Color(139 / 255F, 69 / 255F, 19 / 255F, 1F);
	private Loader loader;

	private Rectangle rect;
	private String text;
	GlyphLayout layout;
	private Frame parent;
	private int image;
	private String prefName;
	private WarMageGame game;
	private TextureRegion texture;
	private BitmapFont font;
	private boolean hexMapCoords = false;
	private Button incButton;
	private Button decButton;

	int x;
	int y;
	private boolean selected = false;
	private boolean pushedIn = false;
	private int value = 0;

	/**
	 * 
	 * @param prefName
	 *            preference name the value is stored under
	 * @param x
	 *            x-coordinate of the left-bottom button corner on the frame
	 * @param y
	 *            y-coordinate of the left-bottom button corner on the frame
	 * @param imageType
	 *            image ID
	 */
	public Potmeter(WarMageGame game, Loader loader, String prefName, int x,
			int y, int imageType, Frame frame) {
		this.game = game;
		this.loader = loader;
		rect = new Rectangle(x, y, 250, 28);
		this.image = imageType;
		this.prefName = prefName;
		texture = loader.lazyFetch(imageType);
		font = new BitmapFont();
		font.setColor(new Color(Color.WHITE));
		enabled = true;
		incButton = new Button(loader, x + 225, y - 5, 50, 50, 156);
		decButton = new Button(loader, x , y - 5, 50, 50, 155);
	}

	public void pushIn(int x, int y) {
		// withinBounds does more than test the point: a press on an arrow or on the bar also
		// changes and stores the value, so the press takes effect here.
		pushedIn = withinBounds(x, y);
	}

	Vector2 vect = new Vector2();

	/**
	 * Returns true when the point hit an arrow, the bar or the control's rectangle; res makes only
	 * the first matching branch act.
	 */
	public boolean withinBounds(int x, int y) {
		Vector2 v = new Vector2(x, y);
		boolean res = false;
		if (enabled) {
			if (!res && incButton.withinBounds(x, y)) {
				int oldValue = value;
				// Steps of 10, clamped to 100: 95 becomes 100, and further presses leave it at 100
				// but still store it.
				value += 10;
				value = Math.min(100, value);
				valueChanged(oldValue);
				res = true;
			}
			if (!res && decButton.withinBounds(x, y)) {
				int oldValue = value;
				value -= 10;
				value = Math.max(0, value);
				valueChanged(oldValue);
				res = true;
			}
			// The bar branch needs a parent, because the click is read relative to the parent's
			// rectangle.
			if (!res && parent != null && rect.contains(v)) {
				if (hexMapCoords) {
					v = new Vector2(x - parent.getRect().x,
							Helper.getScreenHeight() - y
									- parent.getRect().y);
				} else {
					v = new Vector2(x - parent.getRect().x,
							Helper.getScreenHeight() - y
									+ parent.getRect().y
									- (parent.getRect().height - rect.height));
				}
				// map the click position on the bar to a 0..100 value
				int newValue = (int) (x - parent.getRect().x);
				// Parent-relative x is clamped to 73..244 and scaled over the 171-pixel span: x
				// 158 gives (158-73)*100/171 = 49, anything at or past 244 gives 100, and anything
				// left of 73 gives 0.
				newValue = Math.max(73, newValue);
				newValue = (Math.min(244, newValue) - 73) * 100 / 171;
				int oldValue = value;
				value = newValue;
				valueChanged(oldValue);
				res = true;
			}
			// Nothing changed, but a point inside the rectangle still reports a hit, so the press
			// is consumed.
			if (!res) {
				res = rect.contains(v);
			}
		}
		return res;
	}

	/**
	 * Stores the current value under prefName and flushes it to disk, then reloads Config so
	 * readers see the new value; only the musicVolume key is also pushed to the game at once.
	 */
	private void valueChanged(int oldValue) {
		// TODO value == max -> change right arrow button not to react
		// enable both arrows if were disabled

		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		prefs.putInteger(prefName, value);
		prefs.flush();
		Config.getInstance().reload();
		if (prefName.equals("musicVolume")) {
			game.setMusicVolume(value);
		}

	}

	public void render(SpriteBatch batch) {
		if (enabled) {

			// The offsets are picked by screen width: one pair for a 1600-wide screen and one for
			// every other width.
			final int yOffset = (Helper.getScreenWidth() == 1600) ? 1262 : 541;
			final int xOffset = (Helper.getScreenWidth() == 1600) ? 0 : 400;
			if (image != 0) {
				vect.x = rect.getX();
				vect.y = rect.getY();
				if (parent != null) {
					vect.x += parent.getFrameArea().x;
					vect.y += parent.getFrameArea().y;
				} else {
					// Without a parent, y is measured from the top of the screen: screen height
					// minus y minus the control's height.
					vect.y = (int) (Helper.getScreenHeight() - vect.y - rect.height);
				}
				final TextureRegion tr = texture;
				batch.draw(tr, (xOffset + (vect.x - 606)), yOffset + (-vect.y),
						200F * 1, rect.height * 1);
			}
			{
				TextureRegion tr = loader.lazyFetch(7);
				// The knob reuses vect as set above and moves 1.7 pixels per unit, so value 100
				// sits 170 pixels right of the track start.
				float f = vect.x - 606 + xOffset;
				batch.draw(tr, f + value * 1.7f, yOffset + (-vect.y), 29F, 27F);
			}
			renderButtonText(batch);

			incButton.render(batch);
			decButton.render(batch);
		}
	}

	private void renderButtonText(SpriteBatch batch) {
		if (text != null) {

			if (parent != null) {
				x = (int) (parent.getFrameArea().x + rect.x);
				y = 480 - (int) (parent.getFrameArea().y + rect.y);
				x = (int) (parent.getFrameArea().x) + (int) rect.x;
				y = (int) (parent.getFrameArea().y) + (int) (rect.y)
						+ (int) (rect.height) - 26;
			} else {
				x = (int) (rect.x + 1);
				y = (int) ((480.0f - rect.y) - 26f);
			}
			// The layout is built once, and brown is set only then, so a setFontColor call made
			// before the first labelled render is overwritten.
			if (layout == null) {
				font.setColor(BROWN);
				layout = new GlyphLayout(font, text);
			}
			if (pushedIn) {
				y -= 2;
			}
			layout.setText(font, text);
			// Centres the label in a 122-pixel width: a 60-pixel text starts 31 pixels right of x.
			font.draw(batch, text, x + (122 - layout.width) / 2, y);
		}
	}

	public Rectangle getRect() {
		return rect;
	}

	public void setRect(final Rectangle rect) {
		this.rect = rect;
	}

	public void setXY(final int x, final int y) {
		rect.x = x;
		rect.y = y;
	}

	public Frame getParent() {
		return parent;
	}

	public void setParent(final Frame parent) {
		this.parent = parent;
	}

	/**
	 * Set text color.
	 * 
	 * @param fontColor
	 */
	public void setFontColor(final Color fontColor) {
		font.setColor(fontColor);
	}

	/**
	 * Set button label text.
	 * 
	 * @param text
	 */
	public void setText(final String text) {
		this.text = text;
	}

	/**
	 * Use hex map coordinates for bounds calculations.
	 * 
	 * @param hexMapCoords
	 */
	public void setHexMapCoords(boolean hexMapCoords) {
		this.hexMapCoords = hexMapCoords;
	}

	public Loader getLoader() {
		return loader;
	}

	public void resume(final Loader loader) {
		// This control and both arrow buttons hold textures from the loader, so they are fetched
		// again from the new one.
		this.loader = loader;
		texture = loader.lazyFetch(image);
		incButton.resume(loader);
		decButton.resume(loader);
	}

	/**
	 * returns true if the control has been selected
	 * 
	 * @return
	 */
	public boolean isSelected() {
		return selected;
	}

	public void toggleSelection() {
		selected = !selected;
	}

	public void deselect() {
		selected = false;
	}

	public void release() {
		pushedIn = false;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Stores the value as given, with no clamp to 0..100 and no write to preferences.
	 */
	public void setValue(int value) {
		this.value = value;
	}

}
