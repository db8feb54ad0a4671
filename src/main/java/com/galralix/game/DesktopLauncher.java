/*
 * Desktop entry point: sets the date formatter, configures an LWJGL3 window and starts the game
 * with a new Network and null or false for its other constructor arguments.
 */
package com.galralix.game;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.galralix.game.net.Network;

/**
 * Starts the game in an 800x480 desktop window.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Helper.setFormatter(new NonGwtDateFormatter());
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Galralix game");
		config.setWindowedMode(800, 480);
		new Lwjgl3Application(new WarMageGame(null, null, new Network(), null, false), config);
	}
}
