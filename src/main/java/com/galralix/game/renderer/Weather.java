/*
 * Keeps one of three weather types plus a rain and a snow particle effect. setWeather loads and
 * pre-warms the effect for a new type and lets the old one run out. render then advances and draws
 * each effect while it is current or not yet complete, so both show during a change.
 */
package com.galralix.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galralix.game.Loader;
import com.galralix.game.WarMageGame;

public class Weather {

	public static final int SHINY = 0;
	public static final int RAINY = 1;
	public static final int SNOWFALL = 2;
	
	float oldTime = 0;
	int weatherType = SHINY;
	ParticleEffect snowParticle = new  ParticleEffect();
	ParticleEffect rainParticle = new  ParticleEffect();
	
	
	public Weather(WarMageGame game) {
	}
	
	private void loadAnimations(Loader loader){
	}
	

	
	public void setWeather(int type){
		// Setting the current type again skips loading, and only the assignment below runs.
		if (weatherType != type){
			switch (type){
			case Weather.RAINY:{
				// Dispose frees what an earlier load of this effect held before it is loaded
				// again.
				rainParticle.dispose();
				rainParticle.load(Gdx.files.internal("data/effects/particles/rain"),
			            Gdx.files.internal("data/effects/particles/"));
				rainParticle.scaleEffect(1);
				rainParticle.setPosition(0, 480);
				// pre-warm so the effect is already in full swing when shown
				for (int i = 0; i < 2000; i++){
					// The 2000 steps of 0.01 seconds simulate 20 seconds of the effect before its
					// first drawn frame.
					rainParticle.update(0.01f);
				}
				rainParticle.start();
				break;
			} case Weather.SNOWFALL:{
				snowParticle.dispose();
				snowParticle.load(Gdx.files.internal("data/effects/particles/snowfall"),
			            Gdx.files.internal("data/effects/particles/"));
				snowParticle.scaleEffect(1);
				snowParticle.setPosition(0, 480);
				for (int i = 0; i < 2000; i++){
					snowParticle.update(0.01f);
				}
				snowParticle.start();
				break;
			} case Weather.SHINY:
				break;
			
			}
			
			// let the previous weather fade out instead of cutting it off
			switch (weatherType){
			case Weather.RAINY:{
				// allowCompletion lets the first emitter finish its current run instead of
				// looping, so isComplete can later turn true and render stops drawing it.
				rainParticle.getEmitters().first().allowCompletion();
				break;
			} case Weather.SNOWFALL:{
				snowParticle.getEmitters().first().allowCompletion();
				break;
			} case Weather.SHINY:
				break;
			}
		}
		weatherType = type;

	}
	
	/**
	 * The current type is updated and drawn, as is a previous type until it has finished;
	 * SHINY adds nothing.
	 */
	public void render(SpriteBatch batch,float stateTime, float deltaTime){
		// A ParticleEffect with no emitters counts as complete, so neither effect is drawn before
		// it is first loaded.
		if (weatherType == Weather.SNOWFALL || !snowParticle.isComplete()){

			snowParticle.update(deltaTime);
			snowParticle.draw(batch);

		}
		if (weatherType == Weather.RAINY || !rainParticle.isComplete()){

			rainParticle.update(deltaTime);
			rainParticle.draw(batch);

		}

	}

	public void resume(Loader loader) {
		loadAnimations(loader);
		
	}
}
