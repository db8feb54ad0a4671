/*
 * Holds the game's settings in static members: fixed switches for test shortcuts, combat and mana
 * tuning constants, a version string, and runtime flags such as dev mode, editor mode, game speed,
 * ads and the age check. Sound and music volumes come from the "WarMage Preferences" store. They
 * are read on the first getInstance call that finds Gdx.app set, and again by reload. The volume
 * setters change memory only, while saveIntToPrefs writes and flushes one integer. Every field is
 * static, so all callers share one set of values whether or not they hold the instance.
 */
package com.galralix.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class Config {

  //main config file
  public static final boolean RESTART                  = false;
  public static final boolean CHEATS                   = false;
  public static final boolean TEST                     = false;
  public static final boolean HIDDEN_MODE              = false;
  public static final boolean FORCE_SMALL_RESOLUTION   = false; // force smaller resolution
  public static final boolean SIMULATE_BAD_CONNECTION  = false; // slow down internet traffic to simulate slow connection
  public static final boolean RANDOM_PLAYER_NAME       = false; // generate random name at start
  public static final boolean MUSIC_DISABLED           = false;

  public static final boolean GIVE_GOLD                = false; // give the hero gold
  public static final boolean JUMP_TO_BATTLE           = false; // go directly to battle
  public static final boolean JUMP_TO_ADVENTURE        = false; // go directly to adventure
  public static final boolean JUMP_TO_ENDLESS          = false; // go directly to single player random map battle
  public static final boolean INCREASE_RARE_EVENTS_RATE= false;
  public static final boolean QUICK_COOP_LAUNCH        = false; // enables faster launch to coop game (without lobby)
  public static final boolean CREATE_COLORED_TEXTURES  = false;

  public static final boolean SKIP_MENU_RANDOM_MAP     = false;

  //only one day adventure (for tests in forest/caves etc. )
  public static final boolean CREATE_ONE_DAY_ADVENTURE = false;
  public static final boolean FORCE_CONTINUOUS_ADVENTURE = false;

  //effects
  public static final float ARCHERY_RANGE       = 99f;
  public static final float FIREBALL_RANGE      = 99f;
  public static final float FIRE_ARROW_RANGE    = 99f;
  public static final int HEAL_AMOUNT           = 50;
  public static final int FIREBALL_DAMAGE       = 25; // damage of fireball
  public static final int FIRE_ARROW_DAMAGE     = 4,
                          FIREBALL_SPLASH_DAMAGE= 10,
                          FIRE_BLAST_DAMAGE     = 40,
                          FIREBALL_MANA_COST    = 50,
                          FIRE_ARROW_MANA_COST  = 15,
                          FIRE_BREATH_MANA_COST = 65,
                          SUMMON_RAT_COST       = 40;
  public static final int  ARROW_BASE_DAMAGE    = 5; // base damage of an arrow

  //other params
  public static final int   PLAYER_MAX_MANA         = 100;
  public static final int   PLAYER_STARTING_GOLD    = 2000;

  //character abilities
  public static final int PLAYER_SKILL_HEAL_COST    = 10;
  public static final int PLAYER_SKILL_FIREBALL_COST= 30;
  public static final int PLAYER_SKILL_BLOB_COST    = 50;

  public static final int FORCED_MISSION          = 0; // setting to larger than 0 will cause given adventure to launch
  public static final int FIRST_MISSION           = 1;

  //version
  public static final  boolean DEMO_VERSION = Gdx.app.getType() == Application.ApplicationType.WebGL;
  public static final  String VERSION           = "v1.160";

  //test parameters for levels
  public static final int JUMP_BATTLE_ENEMY_SQUAD = 999;

  //test parameters for global game td battle
  public static final boolean LOCAL_SERVER              = false; //run local server
  public static final int     PASS_ELAPSED_MINS         = 0;

  /**
   * Created lazily by getInstance; it carries no state of its own, since every field it touches is
   * static.
   */
  private static Config instance = null;

  /**
   * Public and mutable, so it can be changed directly as well as through setEditorMode.
   */
  public static boolean editorMode = false;

  /**
   * Both volumes stay 0 until getInstance or reload reads them; Preferences.getInteger also yields
   * 0 for a key that was never saved.
   */
  public static int musicVolume;
  public static int soundVolume;

  private static boolean skipMenuScreen = false;

  //game play speed
  public static int gameSpeed = 6;

  /**
   * When true, getWorldUpdateInterval switches to its short interval on the very next call.
   */
  private static boolean devMode = false;

	private Config() {
	}

  public static Config getInstance() {
		// While Gdx.app is null nothing is created and null is returned, so a later call retries;
		// once the instance exists, preferences are not re-read here.
		if (instance == null && Gdx.app != null) {
			instance = new Config();
      // Volumes are loaded only on this first successful call, so changes written to the store
      // afterwards need reload to take effect in memory.
      Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
      soundVolume =     prefs.getInteger("soundVolume");
      musicVolume =     prefs.getInteger("musicVolume");
		}
		return instance;
	}

  /**
   * Starts false on each launch; only userAgeCheckPassed sets it, and no shown method sets it
   * back.
   */
  private static boolean userAgeCheckPassed = false;

  /**
   * Starts false on each launch and, like the age check, can only be switched on, by disableAds.
   */
  private static boolean adsDisabled = false;

  /**
   * Gives 10 in dev mode or on WebGL and 600 otherwise; the check runs on each call, so changing
   * devMode or the platform type takes effect at once.
   */
  public static float getWorldUpdateInterval() {
    return devMode || Gdx.app.getType() == Application.ApplicationType.WebGL ? 10f : 600f;
  }

  public static int getSoundVolume() {
    return soundVolume;
  }

  public static int getMusicVolume() {
    return musicVolume;
  }

  /**
   * Stores the value in memory only; without a saveIntToPrefs call under "soundVolume", the next
   * reload replaces it with the saved value.
   */
  public static void setSoundVolume(int soundVolume) {
    Config.soundVolume = soundVolume;
  }

  public static void setMusicVolume(int musicVolume) {
    Config.musicVolume = musicVolume;
  }

  /**
   * Overwrites any in-memory volumes set through the setters with the stored ones, or with 0 for
   * keys never saved.
   */
  public void reload() {
    Application app = Gdx.app;
    Preferences prefs = app.getPreferences("WarMage Preferences");
    soundVolume =     prefs.getInteger("soundVolume");
    musicVolume =     prefs.getInteger("musicVolume");
  }

  /**
   * Reads from the same preferences store the volumes use; a missing key gives 0.
   */
  public static int getIntFromPrefs(String key) {
    Application app = Gdx.app;
    Preferences prefs = app.getPreferences("WarMage Preferences");
    return prefs.getInteger(key);
  }

  public static void saveIntToPrefs(String key, int value) {
    Application app = Gdx.app;
    Preferences prefs = app.getPreferences("WarMage Preferences");
    prefs.putInteger(key, value);
    // Flushing after every put writes the store at once, so each call costs a separate write.
    prefs.flush();
  }

  public static boolean isDevMode() {
    return devMode;
  }

  public static void setDevMode(boolean devMode) {
    Config.devMode = devMode;
  }

  public static boolean isUserAgeCheckPassed() {
    return userAgeCheckPassed;
  }

  public static void userAgeCheckPassed() {
    userAgeCheckPassed = true;
  }

  public static boolean isAdsDisabled() {
    return adsDisabled;
  }

  public static void disableAds() {
    adsDisabled = true;
  }

  public static int getGameSpeed() {
    return gameSpeed;
  }

  /**
   * No range check: any int, including 0 or a negative, is kept as the speed.
   */
  public static void setGameSpeed(int gameSpeed) {
    Config.gameSpeed = gameSpeed;
  }

  public static boolean isEditorMode() {
    return editorMode;
  }

  public static void setEditorMode(boolean editorMode) {
    Config.editorMode = editorMode;
  }

  public static boolean isSkipMenuScreen() {
    return skipMenuScreen;
  }

  public static void setSkipMenuScreen(boolean skipMenuScreen) {
    Config.skipMenuScreen = skipMenuScreen;
  }
}
