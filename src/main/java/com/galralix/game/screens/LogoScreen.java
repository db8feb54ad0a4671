/*
 * Shows a logo that fades in over a white background, then replaces itself with a new menu screen.
 * render raises alpha each frame and draws the logo centred. It moves on once three seconds have
 * passed, a key or the left button is pressed, or the config asks to skip the menu.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galralix.game.AndroidPushNotificationServiceCallback;
import com.galralix.game.Config;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;

/**
 * Intro screen is displayed for short amount of time, when the player
 * starts the game.
 */
public class LogoScreen extends SCScreen {

	/**
	 * Seconds accumulated since rendering began, compared against 3 to end the screen.
	 */
	float stateTime;

	SpriteBatch batch = new SpriteBatch();

    private Pos click = new Pos(1,1);
    private float alpha = 0f;

    AndroidPushNotificationServiceCallback callback;
    
    
    public LogoScreen(WarMageGame game, AndroidPushNotificationServiceCallback callback) {
		super(game);
		this.callback = callback;
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void render(float delta) {
		// Call the mother class render method which will render all the
		// visual interface and buttons.
		super.render(delta);
		// ----------------------------------------
        Gdx.gl.glEnable(GL20.GL_BLEND);
		stateTime += delta;
        
        batch.begin();

        // Alpha rises by half of delta per frame, so the fade completes after two seconds, before
        // the three-second cut.
        alpha += delta / 2f;
        alpha = Math.min(1f, alpha);

        Gdx.gl.glClearColor(1,1,1, alpha);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.setColor(1,1,1, alpha);

        int realScreenWidth = Gdx.app.getGraphics().getWidth();
        int realScreenHeight = Gdx.app.getGraphics().getHeight();

        TextureRegion tr = game.getLoader().lazyFetch(387);
        
        // At a screen width of 1600 the logo is drawn at its own size and centred; other widths
        // draw it stretched to 444 by 400, offset from the centre by a quarter of its region size.
        if (Helper.getScreenWidth() == 1600) {
            batch.draw(tr, realScreenWidth/2 - tr.getRegionWidth()/2,
                    realScreenHeight/2 - tr.getRegionHeight()/2);
        } else {        
            batch.draw(game.getLoader().lazyFetch(387), realScreenWidth/2 - tr.getRegionWidth()/4,
            realScreenHeight/2 - tr.getRegionHeight()/4, 444f, 400f);
        }
        batch.end();

        // Restores a black clear colour so screens shown afterwards clear to black instead of the
        // white used here.
        Gdx.gl.glClearColor(0,0,0,1);
        
		// ----------------------------------------
		// Process keyboard / mouse controls.
        // When mouse click is detected user wants to go to the menu.
		if ((stateTime > 3)
                || Gdx.input.isKeyPressed(Keys.ANY_KEY)
                || Gdx.input.isButtonPressed(Buttons.LEFT)
				|| Config.isSkipMenuScreen()) {
			goToNextScreen();
		}
	}

    private void goToNextScreen() {
    	if (game.getCallback() == null) {
    		System.out.println("WorldScreen game.getCallback() == null");
    	} else {
    		System.out.println("WorldScreen game.getCallback() not null");
    	}	
        final MenuScreen screen = new MenuScreen(game, callback);
        // The menu is registered with the screen manager before it becomes the active screen.
        game.getScreenManager().setMenuScreen(screen);
        game.setScreen(screen);
	}


	@Override
	protected boolean mouseClickReleased(int x, int y) {
		click.set(x, y);
		return super.mouseClickReleased(x, y);
	}

	@Override
	public void dispose() {
		super.dispose();
		batch.dispose();
	}

	@Override
	public void setNewLoader(final Loader loader) {
		// Only Button children are resumed, and they use the game's loader rather than the
		// parameter.
		for (Control control: children) {
			if (control instanceof Button) {
				((Button)control).resume(game.getLoader());
			}
		}
	}

}
