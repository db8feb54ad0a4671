/*
 * A clickable GUI control that draws a texture region, an optional centred overlay image, a
 * selection overlay and a centred label, placed either in screen space or relative to a parent
 * Frame. Pointer input goes through pushIn and hover, which call withinBounds to map the pointer
 * into the button's coordinate space and test it against rect. render and renderButtonText then
 * read the pushedIn, selected and hover state set there. Textures are fetched from the Loader by
 * integer id in loadImages, which resume repeats after the loader is replaced. All buttons share
 * one BitmapFont per Gdx.app, so its color is shared state.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.galralix.game.Helper;
import com.galralix.game.Loader;

public class Button extends Control {

	
	/**
	 * Label color; renderButtonText applies it to the shared font before every draw.
	 */
	public static final Color BROWN = new Color(0.54509807f, 0.27058825f, 0.07450981f, 1.0f); 
	
	/**
	 * Font shared by every button, kept with the application it was created for so that a new
	 * Gdx.app gets a fresh font.
	 */
	private static BitmapFont sharedFont;
	private static Application sharedFontApp;
	private BitmapFont font;
	private Loader loader;
	private int image;
	private TextureRegion textureClicked = null;
	private int extraImage = 0;
	private String text;
	private boolean hexMapCoords = false;
	private boolean selected = false;
	/**
	 * Set by pushIn and cleared by release; selects textureClicked and moves the overlay and label
	 * down 2 pixels.
	 */
	private boolean pushedIn = false;
	private TextureRegion texture;
	private TextureRegion extraTexture;
	private Rectangle rect;
	private boolean hover = false;
	private String hoverText;
	private boolean stretchImage = true;
	private Frame parent;
	
	public Button(Loader loader, int x, int y, int width, int height) {
		this(loader, x, y, width, height, 0);		
	}
	
	public Button(Loader loader, int x, int y, int width, int height, int image, String text) {
		this(loader, x, y, width, height, image);		
		this.text = text;
	}
	
	/**
	 * loadImages runs twice: the chained constructor runs it while extraImage is still 0, and this
	 * call fetches extraTexture.
	 */
	public Button(Loader loader, int x, int y, int width, int height, int image, int extraImage) {
		this(loader, x, y, width, height, image);
		this.extraImage = extraImage;
		loadImages();
	}
		
	public Button(Loader loader, int x, int y, int width, int height, int image) {		
		this.loader = loader;
		rect = new Rectangle(x, y, width, height);	
		this.image = image;		
		loadImages();
		if (sharedFont == null || sharedFontApp != Gdx.app) {
			sharedFont = new BitmapFont();
			sharedFontApp = Gdx.app;
		}
		font = sharedFont;
		// Each new button resets the shared font to white, which affects every other button as
		// well.
		font.setColor(new Color(Color.WHITE));		
		enabled = true;
	}
	
	/**
	 * Only image ids 32 and 11 get a pressed texture; for any other id textureClicked keeps its
	 * current value.
	 */
	private void loadImages() {
		texture = loader.lazyFetch(image);
		if (image == 32) {
			textureClicked = loader.lazyFetch(171);
		}
		if (image == 11) {
			textureClicked = loader.lazyFetch(174);
		}
		if (extraImage != 0) {
			extraTexture = loader.lazyFetch(extraImage);
		}		
	}

	public void pushIn(int x, int y) {
		pushedIn = withinBounds(x, y);
	}
	
	@Override
	public boolean withinBounds(int x, int y) {
		// Pointer y grows downward, so it is flipped with the screen height. Example: screen 480,
		// pointer (x, 100), parent at y 50 with height 200, button height 60: hex mode gives 330,
		// otherwise 480-100+50-140 = 290.
		Vector2 v = new Vector2(x, y);
		boolean res = false;
		if (this.enabled) {
			if (parent != null) {
				if (this.hexMapCoords) {
					v = new Vector2(x - parent.getRect().x, Helper.getScreenHeight() - y - parent.getRect().y);
				}
				else {
					v = new Vector2(x - parent.getRect().x, Helper.getScreenHeight() - y + parent.getRect().y - (parent.getRect().height - rect.height));
				}		
			}
			// A disabled button never matches. A match calls afterClick only when a pressed
			// texture exists, and this happens for hover checks too.
			res = rect.contains(v);	
			if (res) {
				if (textureClicked != null) {
					afterClick();
				}
			}
		}
		return res;
		
	}
	
	protected void afterClick() {
	}
	

	
	/**
	 * Reused on every render. renderToolTips reads the last position written here, so render must
	 * run first.
	 */
	Vector2 vect = new Vector2();
	@Override
	public void render(SpriteBatch batch) {
		if (enabled) {
			if (image != 0) {
				vect.x = this.rect.getX();
				vect.y = this.rect.getY();
							
				
				if (parent != null) {
					vect.x += parent.getFrameArea().x;
					vect.y += parent.getFrameArea().y;
				}
				else {
					// Without a parent, rect.y counts from the top. Example: screen 480, y 20,
					// height 61 gives a drawn y of 399.
					vect.y = (int) (Helper.getScreenHeight() - vect.y - this.rect.height);
				}
				
				TextureRegion tr;
				if (pushedIn && textureClicked != null) {
					tr = textureClicked;
				}
				else {
					tr = texture;
				}
				
				if (stretchImage) {
					batch.draw(tr, vect.x, vect.y, rect.width, rect.height * 1.0f);					
				}
				else {
					// Uses the normal texture's size even when drawing the pressed texture.
					batch.draw(tr, vect.x, vect.y, texture.getRegionWidth(), texture.getRegionHeight());					
				}
				
				
				// render extra image centered on normal image
				if (extraTexture != null) {
					if (pushedIn) {
						vect.y = vect.y -2;						
					}
					// Integer centring. Example: a base 122 wide and an overlay 40 wide give an
					// offset of 41.
					int xOffsetCenter = (texture.getRegionWidth() - extraTexture.getRegionWidth())/2;
					int yOffsetCenter = (texture.getRegionHeight() - extraTexture.getRegionHeight())/2;
					batch.draw(extraTexture, vect.x + xOffsetCenter, vect.y + yOffsetCenter);
				}
				
				if (selected) {
					// Selection overlay stretched over the whole button.
					batch.draw(loader.lazyFetch(158), vect.x, vect.y, rect.width, 1.0f * rect.height);
				}
			}
			renderButtonText(batch);			
		}

	}

	/**
	 * Reused by renderButtonText on each call.
	 */
	int x, y;
	GlyphLayout layout;
	
	private void renderButtonText(SpriteBatch batch) {
		if (text != null) {
			
			
			if (parent != null) {
				x = (int) (parent.getFrameArea().x + rect.x);
				y = Helper.getScreenHeight() - (int) (parent.getFrameArea().y + rect.y);
				
				// These values replace the ones above. The baseline sits 26 px below the button's
				// top in frame-area space. Example: frame y 100, rect.y 20, height 61 gives 155.
				x = (int) parent.getFrameArea().x + (int) rect.x;
				y = (int) parent.getFrameArea().y + (int) rect.y + (int)rect.height -26;
			}
			else {
				
				x = (int) (rect.x + 1.0f);
				// Without a parent, the same 26 px baseline in flipped screen coordinates.
				y = (int) (Helper.getScreenHeight() - rect.y - 26.0f);
			}
	

			font.setColor(BROWN);
			
			if (layout == null) {
				layout = new GlyphLayout(font, text);
			}
			
			if (pushedIn) {
				y--;
				y--;
			}
			layout.setText(font, text);
			// Centres horizontally: x plus half of the width left over after the measured text.
			font.draw(batch, text, x +((rect.width - layout.width) / 2.0f), y);
		}
	}

	/* 	special tool tip logic...all frames need to render "toolTips" last so it shows
		above frame controls
	*/
	public void renderToolTips(SpriteBatch batch) {
		// On Android the tooltip shows only while the screen is being touched.
		boolean showIt = true;
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			showIt = Gdx.input.isTouched(); 
		}
		if (enabled && hover && hoverText != null && showIt) {
			// Centres the 288-px-wide tooltip over a 122-px button. Example: vect.x 200 gives 117,
			// then the value is clamped onto the screen.
			int hoverX = (int) vect.x - (288 - 122)/2;
			int hoverY = (int) (vect.y + rect.height); 
			
			hoverX = Math.max(hoverX, 0);
			hoverX = Math.min(hoverX,Helper.getScreenWidth() - 288);
			hoverY = Math.min(hoverY,Helper.getScreenHeight() - 161);

			batch.setColor(1f, 1f, 1f, 0.85f);
			batch.draw(loader.lazyFetch(157), hoverX, hoverY);
			font.setColor(1f, 1f, 1f, .75f);
			
			int cnt=0;
			int yOffsetFromTopOfImage = 20;
			// The tooltip text uses '|' to separate lines. Each line is drawn 20 px below the
			// previous one, starting 20 px under the image top.
			String[] lines = hoverText.split("\\|");
			for (String line : lines) {
				font.draw(batch, line, hoverX + 20, hoverY + 161 - yOffsetFromTopOfImage - (cnt*20));
				cnt++;
			}
			
			// Restores the batch tint set above, so later draws are not translucent.
			batch.setColor(Color.WHITE);
		}

	}
	
	
	
	@Override
	public Rectangle getRect() {
		return rect;
	}

	public void setRect(Rectangle rect) {
		this.rect = rect;
	}

	public TextureRegion getTexture() {
		return texture;
	}

	public void setTexture(TextureRegion texture) {
		this.texture = texture;
	}
	
	public void setExtraTexture(TextureRegion texture) {
		this.extraTexture = texture;
	}

	@Override
	public void setXY(int x, int y) {
		rect.x = x;
		rect.y = y;
	}

	public Frame getParent() {
		return parent;
	}

	public void setParent(Frame parent) {
		this.parent = parent;
	}

	public void setFontColor(Color fontColor) {
		this.font.setColor(fontColor);
	}
	
	public void setText(String text) {
		this.text = text;
	}

	public void setHexMapCoords(boolean hexMapCoords) {
		this.hexMapCoords = hexMapCoords;
	}

	public Loader getLoader() {
		return loader;
	}

	/**
	 * Replaces the loader and fetches the textures again from it.
	 */
	public void resume(Loader loader) {
		this.loader  = loader;
		loadImages();				
	}

	public boolean isSelected() {
		return selected;
	}

	public void toggleSelection() {
		this.selected = !selected;
	}

	public void deselect() {
		this.selected = false;
	}

	public void release() {
		this.pushedIn = false;
	}

	/**
	 * Centres horizontally within the parent's frame area; does nothing without a parent.
	 */
	public void center() {
		if (parent != null) {
			this.rect.x = parent.getFrameArea().width/2.00f - this.rect.width/2.00f;
		}
	}

	public void hover(int x, int y) {
		// Goes through withinBounds, so hovering can also trigger afterClick.
		this.hover = withinBounds(x, y);
	}

	public String getHoverText() {
		return hoverText;
	}

	public void setHoverText(String hoverText) {
		this.hoverText = hoverText;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}

	public void setStretchImage(boolean stretchImage) {
		this.stretchImage = stretchImage;
	}

}
