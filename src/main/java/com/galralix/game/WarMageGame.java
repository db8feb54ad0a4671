/*
 * Top-level libGDX game object. The constructor wires in platform services and registers the
 * instance as a static singleton, also handing it to Helper. create then reads the screen size,
 * sets up the loader, screen manager and music, and shows the logo screen. Static helpers such as
 * isCoopGame, getDifficulty and getNetworkAvailabe read through that singleton, so the constructor
 * must have run before they are called. Other members give access to shared session state such as
 * game type, difficulty, endless mode and the opponent's name.
 */
package com.galralix.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Pixmap;
import com.galralix.game.endless.Endless;
import com.galralix.game.iap.Merchant;
import com.galralix.game.net.Network;
import com.galralix.game.screens.ScreenManager;

public class WarMageGame extends Game {
	public final static String TAG = "com.galralix.game";
	
	/**
	 * Set in the constructor; isCoopGame, getDifficulty and the other static helpers dereference
	 * it without a null check.
	 */
	private static WarMageGame instance;

	AndroidPushNotificationServiceCallback callback;
	JukeBox jukeBox;
	Loader loader;
	ScreenManager screenManager;

	/**
	 * Pixel offsets of the real screen size from an 800 by 480 layout, computed in create.
	 */
	private static int xCorrection;
	private static int yCorrection;

	public static float RES_X;
	public static float RES_Y;

	private Ad ad;
	
	private Network network;

	float mouseStillTime = 0;

	private boolean started = false;
	
	private GameType type = GameType.QUICK_BATTLE;

	private Difficulty difficulty = Difficulty.APPRENTICE;
	
	private Endless endless;
	
	private String enemyPlayerName;

	private Merchant merchant;

	boolean skipMenuScreen;
	
	/**
	 * Starts true for every new instance; setMaster can change it later.
	 */
	boolean master;

	public WarMageGame(AndroidPushNotificationServiceCallback callback, Merchant merchant, Network network, Logger gwtLogger, boolean skipMenuScreen) {
		this.callback = callback;
		this.merchant = merchant;
		this.network = network;
		Helper.setGame(this);
		Helper.setLogger(gwtLogger);
		instance = this;
		this.skipMenuScreen = skipMenuScreen;
		this.master = true;
	}

	@Override
    public void create() {		
    	RES_X = Gdx.app.getGraphics().getWidth();
    	RES_Y = Gdx.app.getGraphics().getHeight();
    	
    	// The offsets go negative on screens smaller than 800 by 480; a 1280 by 720 display gives
    	// xCorrection 480 and yCorrection 240.
    	xCorrection = (int)(RES_X - 800);
    	yCorrection = (int)(RES_Y - 480);
    	
    	if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
    		// The custom cursor is set only on desktop, and the pixmap is disposed after newCursor
    		// has built the cursor from it.
    		Pixmap pixmap = new Pixmap(
    				  Gdx.files.internal("data/cursor/dwarven_gauntlet.png"));
    		Cursor cursor = Gdx.graphics.newCursor(pixmap,
    				  0, 0);
    		pixmap.dispose();
    		Gdx.graphics.setCursor(cursor);
    	}
    	
    	Gdx.graphics.setResizable(false);
		loader = new Loader();
		screenManager = new ScreenManager(this);
		
		jukeBox = new JukeBox();
		// Config is initialized here, before its music volume is read on the next line.
		Config.getInstance();
		jukeBox.setVolume(Config.getMusicVolume());

		setScreen(screenManager.getLogoScreen(callback));
		
		// The skip flag reaches Config only after the logo screen is set, and only when it is
		// true, so a false value makes no call at all.
		if (skipMenuScreen) {
			Config.setSkipMenuScreen(skipMenuScreen);
		}
    }
	
	@SuppressWarnings("unused")
	private void createBrownAndGreenImages(Team team) {
		
		loader.lazyFetch(384, false, team);
	}
	
	@SuppressWarnings("unused")
	private void createBrownAndGreenAnims() {
		Anim.createColoredTextures(Team.NONE);
	}

	public ScreenManager getScreenManager() {
		return screenManager;
	}

	public Loader getLoader() {
		return loader;
	}

	public void setLoader(Loader loader) {
		this.loader = loader;
	}

	public static int getxCorrection() {
		return xCorrection;
	}

	public static void setxCorrection(int xCorrection) {
		WarMageGame.xCorrection = xCorrection;
	}

	public static int getyCorrection() {
		return yCorrection;
	}

	public static void setyCorrection(int yCorrection) {
		WarMageGame.yCorrection = yCorrection;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		this.started = true;
	}
	
	public void playMusic(int track) {
		jukeBox.enqueue(track);
	}
	
	public void updateJukeBox(float delta) {
		jukeBox.update(delta);
	}
	
	public void setMusicVolume(int volume) {
		jukeBox.setVolume(volume);
	}
	
	public void playSomething(int style) {
		jukeBox.setPlaySomething(style);
	}
	
	/**
	 * Forwards to the callback only when one was supplied.
	 */
	public void stopBackgroundService() {
		if (callback != null) {
			callback.stopService();
		}		
	}
	
	public void setAd(Ad ad) {
		this.ad = ad;
	}
	
	public Ad getAd() {
		return ad;
	}

	public AndroidPushNotificationServiceCallback getCallback() {
		return callback;
	}

	public void setCallback(AndroidPushNotificationServiceCallback callback) {
		this.callback = callback;
	}
	
	public Merchant getMerchant() {
		return merchant;
	}

	public Endless getEndless() {
		return endless;
	}

	public void setEndless(Endless endless) {
		this.endless = endless;
	}

	public float getMouseStillTime() {
		return mouseStillTime;
	}

	public void setMouseStillTime(float mouseStillTime) {
		this.mouseStillTime = mouseStillTime;
	}

	public static WarMageGame getInstance() {
		return instance;
	}

	public Network getNetwork() {
		return network;
	}

	public GameType getType() {
		return type;
	}

	public void setType(GameType type) {
		this.type = type;
	}
	
	/**
	 * Compares against the singleton's current type, which is QUICK_BATTLE until setType is
	 * called.
	 */
	public static boolean isCoopGame() {
		return instance.getType() == GameType.COOP;
	}

	public static boolean isQuickBattle() {
		return instance.getType() == GameType.QUICK_BATTLE;
	}

	public static boolean isAndroid() {
		return Gdx.app.getType() == Application.ApplicationType.Android;
	}

	public static Difficulty getDifficulty() {
		return instance.difficulty;
	}
	
	public static void setDifficulty(Difficulty difficulty) {
		instance.difficulty = difficulty;
	}

	public String getEnemyPlayerName() {
		return enemyPlayerName;
	}

	public void setEnemyPlayerName(String enemyPlayerName) {
		this.enemyPlayerName = enemyPlayerName;
	}

	/**
	 * True only if the constructor received a network object and Network's static health check
	 * also passes.
	 */
	public static boolean getNetworkAvailabe() {
		return instance.getNetwork() != null && Network.isHealth();
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public JukeBox getJukeBox() {
		return jukeBox;
	}
}
