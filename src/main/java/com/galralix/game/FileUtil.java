/*
 * Saves and restores game state in the "WarMage Preferences" store, and also writes local text
 * files when editor mode is on. saveGame writes the player, then the AI, then the world. The world
 * is stored as one tiles JSON string plus numbered keys such as "squad0" and "squad1" for squads,
 * collectibles and triggers. Loading runs in steps: the caller passes progress values 2 to 8 to
 * loadGame, which hands steps 2 to 4 to loadWorld. Later steps read the static flags
 * gameJustStarted and isNewGame that step 2 sets. In network mode, tiles, collectibles and squads
 * come from the static JSON strings set through the setters instead of from preferences or files.
 */
package com.galralix.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.galralix.game.adventure.Adventure;
import com.galralix.game.item.Item;
import com.galralix.game.screens.WorldScreen;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements Persistence through the instance method loadTiles; every other member is static.
 */
public class FileUtil implements Persistence {

	/**
	 * Shared instance that loadWorld uses to call loadTiles at step 2.
	 */
	private static FileUtil instance = new FileUtil();

	/**
	 * Only MODE_NETWORK is tested in this class; any other mode value takes the
	 * preferences-or-file path.
	 */
	public static final int MODE_FILE_SYSTEM = 1;
	public static final int MODE_NETWORK = 2;
	public static final int MODE_PREFERENCES = 3;
	public static final int MODE_RANDOM = 4;

	/**
	 * Raw JSON supplied through the setters and read only in network mode: tiles at step 2,
	 * collectibles at step 3 and squads at step 6.
	 */
	private static String tilesJson;
	private static String squadsJson;
	private static String collectiblesJson;
	private static String triggersJson;
	/**
	 * Overwritten with loadWorld's result on each of steps 2 to 4; true when no saved tiles were
	 * found.
	 */
	private static boolean gameJustStarted;

	/**
	 * Set at step 2 from whether the "tiles" preference is empty; steps 3 and 4 read it to choose
	 * bundled map files or saved keys, so step 2 must run first in the same load.
	 */
	static boolean isNewGame = false;

	/**
	 * On non-web platforms savePlayer also stamps "lastUpdate", which getElapsedSinceSave later
	 * reads; on WebGL the player goes through GwtFileUtil and WorldScreen gets no save date.
	 */
	public synchronized static void saveGame() {
		if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
			savePlayer();
			saveAI();
			saveWorld(World.getInstance());
			if (WorldScreen.getInstance() != null)
				WorldScreen.getInstance().setLastSaveDate(new Date().toString());
		} else {
			GwtFileUtil.gwtSavePlayer();
			saveAI();
			saveWorld(World.getInstance());
		}
		Gdx.app.log("FileUtil", "Game saved.");
	}

	/**
	 * Moves each non-null unit from every squad of a settlement into the player's sorted roster
	 * and removes it from the squad; a settlement is visited only when its first army slot is
	 * non-null.
	 */
	private static void recallUnitsFromWatchtowers() {
		for (Settlement s : World.getInstance().getSettlements()) {
			if (s.getArmies() != null && s.getArmies().size() > 0
					&& s.getArmies().get(0) != null) {
				for (Squad squad : s.getArmies()) {
					for (Unit unit : squad.getUnitList()) {
						if (unit != null) {
							Player.getInstance().addUnitAndSort(unit);
						}
						squad.remove(unit);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param progress : the loading step; steps 2 to 4 load the world (tiles, collectibles, triggers)
	 */
	public synchronized static boolean loadGame(int progress, boolean randomMap,
			boolean reloadWorld, int mode) {
		// Only step 7 can set this to false; every other step returns true.
		boolean res = true;
		Helper.info("FileUtil", "Loading game. randomMap: " + randomMap+" reloadWorld: "+reloadWorld+" Progress" +progress);
		// Progress values outside 2 to 8 do nothing and return true.
		switch (progress) {
		case 2:
		case 3:
		case 4: {
			// world
			if (randomMap && !reloadWorld) {
			} else {
				// A random map that is not being reloaded skips this step and keeps the previous
				// gameJustStarted.
				gameJustStarted = loadWorld(World.getInstance(), progress,
						reloadWorld, mode);
			}
			break;
		}
		case 5: {
			if (mode == MODE_NETWORK) {
			} else {
				if (randomMap && !reloadWorld) {
				} else {
					// rebuild the settlement list from the tiles and register their squads
					List<Settlement> settlements = getSettlementsFromTiles(World.getInstance().getTiles());
						// Settlements are rebuilt from the tile grid, and the squad map is cleared
						// before armies are registered again, so squads from an earlier world are
						// dropped; only settlements of types 15 and 44 add their armies.
						World.getInstance().setSettlements(settlements);
					World.getInstance().getSquadMap().clear();
					for (Settlement s : settlements) {
						for (Squad squad : s.getArmies()) {
							if (squad != null) {
								// Null squad slots are skipped; each remaining squad drops its
								// null unit entries.
								squad.clearNullUnits();
							}
						}
						if (s.getType() == 15) {
							World.getInstance().addSquads(s.getArmies());
						}

						if (s.getType() == 44) {
							World.getInstance().addSquads(s.getArmies());
						}

					}
				}
			}
			break;
		}
		case 6: {
			if (mode == MODE_NETWORK) {
				// The squads come from the string set by setSquadsJson rather than from a file
				// path.
				GwtFileUtil.gwtLoadSquads("", squadsJson, true);
				// replace the squad at (20, 50) with the player's squad
				Squad oldPlayerSquad =  World.getInstance().getSquadAt(new Pos(20, 50));
				World.getInstance().killSquad(oldPlayerSquad);
				Player.getInstance().getSquad().moveTo(new Pos(20, 50));
				Player.getInstance().getSquad().startMovement(true, false);
			} else {
				if (randomMap && !reloadWorld) {
				} else {
					// A new or reloaded world loads the bundled gwt_squads.txt under the mission
					// path; otherwise loadSquads reads the saved squad keys, and random maps
					// always use those keys.
					loadSquads(gameJustStarted || reloadWorld,
							Mission.getPathBase(), "gwt_squads.txt");
				}
			}
			break;
		}
		case 7: {
			//make time pass
			res = true;
			int passMins = 0;
			if (passMins != 0) {
				World.getInstance().makeTimePass(passMins);
				res = World.getInstance().getUpdateCount() >= passMins; 
			} else if (!gameJustStarted && !reloadWorld){
				// Offline time is replayed as 10-minute updates: 7,250 elapsed seconds give
				// 7250/60 = 120 minutes, then 120/10 = 12 updates.
				int elapsed10mins = getElapsedSinceSave();
				elapsed10mins = elapsed10mins /60 / 10;
				World.getInstance().makeTimePass(elapsed10mins);
				// res is false when the world's update count is below the number of updates
				// requested.
				res = World.getInstance().getUpdateCount() >= elapsed10mins;
			}
			break;
		}
		case 8: {
			if (randomMap) {
				AI.getInstance().reload();
				Gdx.app.log("FileUtil", "Game loaded.");
			} 

			if (AI.getInstance() != null
					&& AI.getInstance().getMainSquad() != null) {
				Squad aiSquad = AI.getInstance().getMainSquad();
				// Puts the AI main squad, as loaded, back into the world's squad list.
				World.getInstance().addSquad(aiSquad);
			}
			if (WarMageGame.getInstance().getType() == GameType.COOP) {
				Gdx.app.log("FileUtil", "Setting up coop game AI squad");
				AI.getInstance().reload();
				AI.getInstance().restoreBase();
				// The AI base is fixed at (33, 55), and the settlement there is switched to the AI
				// team before its old squad is killed.
				AI.getInstance().setBase(new Pos(33, 55));
				World.getSettlementAt(new Pos(33, 55)).setTeam(Team.AI);
				Squad aiSquad = World.getInstance().getSquadAt(33, 55);
				World.getInstance().killSquad(aiSquad);
				// replace the previous AI squad with a fresh one
				Squad newAiSquad = new Squad(997, 33, 55, null, false);
				for (Unit unit : newAiSquad.getUnitList()) {
					// Each unit of the new AI squad is raised to the difficulty level.
					unit.levelUpToLevel(WarMageGame.getDifficulty().getLevel());
				}
				newAiSquad.setTeam(Team.AI);
				AI.getInstance().setMainSquad(newAiSquad);
				newAiSquad.getPos().set(33.0F, 55.0F);
				newAiSquad.getMoveTarget().set(33.0F, 55.0F);
				World.getInstance().addSquad(newAiSquad);

				for (Squad squad : World.getInstance().getSquads()) {
					if (squad.getTeam() == Team.NONE) {
						for (Unit unit : squad.getUnitList()) {
							int currentLevel = unit.getLevel();
							// Neutral units are shifted by difficulty/2 - 4 levels; for example,
							// difficulty 12 gives +2, so a level 5 unit is levelled to 7.
							int difficultyIncrement = WarMageGame.getDifficulty().getLevel()/2-4;
							unit.levelUpToLevel(currentLevel+difficultyIncrement);
						}
					}
				}
			} else {
				// Outside co-op, the remote player's squad and its move target are both set to
				// (99, 99).
				Squad remoteSquad = RemotePlayer.getInstance().getSquad();
				remoteSquad.getPos().set(99.0F, 99.0F);
				remoteSquad.getMoveTarget().set(99.0F, 99.0F);
			}
			break;
		}
		}
		return res;
	}

	/**
	 * Scans a fixed 100 by 100 grid, so the tile array must be at least that large; settlements
	 * are collected column by column (x outer, y inner).
	 */
	private static List<Settlement> getSettlementsFromTiles(Tile[][] tiles) {
		List<Settlement> settlements = new LinkedList<Settlement>();
		for (int x = 0; x < 100; x++) {
				for (int y = 0; y < 100; y++) {
				if (tiles[x][y] instanceof Settlement) {
					settlements.add((Settlement) tiles[x][y]);
				}
			}
		}
		return settlements;
	}

	public synchronized static void resetGame() {
		System.out.println("Game state reset");
	}

	/**
	 * Reads "lastUpdate" as epoch milliseconds; when the key is empty, lastMod is the current time
	 * and the result is about 0.
	 */
	public synchronized static int getElapsedSinceSave() {
		String lastUpdateStr = Gdx.app.getPreferences("WarMage Preferences")
				.getString("lastUpdate");
		Date lastMod = new Date();
		if (lastUpdateStr != null && !lastUpdateStr.isEmpty()) {
			lastMod = new Date(Long.parseLong(lastUpdateStr));
		}
		int elapsed = 0;
		if (elapsed == 0) {
			Date now = new Date();
			// Whole seconds, truncated: a 90,500 ms gap gives 90.
			elapsed = (int) ((now.getTime() - lastMod.getTime()) / 1000);
			Gdx.app.log("FileUtil", "Elapsed seconds: " + elapsed);
		}
		return elapsed;
	}

	/**
	 * Tiles are stored as one TileWrapper JSON string under "tiles" and flushed at once, in the
	 * format that loadTiles reads back.
	 */
	private synchronized static void saveWorld(World world) {
		TileWrapper wrapper = new TileWrapper();
		wrapper.tiles = world.getTiles();
		Json json = new Json();
		Json jsonChild = new Json();
		String tilesJson = jsonChild.toJson(wrapper);
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		prefs.putString("tiles", tilesJson);
		prefs.flush();

		// Editor mode also writes local tiles.txt and the gwt tile and squad files, after deleting
		// older files with the same prefix.
		if (Config.editorMode) {
			deleteOldFiles("tiles");
			FileHandle tilesFile = Gdx.files.local("tiles.txt");
			tilesFile.writeString(tilesJson, false);
			GwtFileUtil.gwtSaveTiles( World.getInstance().getTiles(),
							"gwt_tiles.txt");
			GwtFileUtil.gwtSaveSquads("", "gwt_squads.txt", World.getInstance().getSquads(), true);
			
		}
		saveHomelessSquads(world);

		// Restored by loadWorld at step 2 through GameType.valueOf.
		prefs.putString("gameType", WarMageGame.getInstance().getType().toString());

		//save collectibles START
		List<Item> collectibleList = new LinkedList<Item>();
		collectibleList.addAll(World.getInstance().getCollectibles());
		// Old collectible keys are cleared first, then rewritten as collectible0, collectible1,
		// and so on; step 3 reads back at most 100 of them.
		Helper.clearOldValues(prefs, "collectible");
		int cnt = 0;
		for (Item collectible : collectibleList) {
			String collectibleJson = jsonChild.toJson(collectible);
			prefs.putString("collectible" + (cnt++), collectibleJson);
		}
		//save collectibles if EDITOR MODE IS ON
		if (Config.editorMode) {
			deleteOldFiles("collectibles");
			GwtFileUtil.gwtSaveCollectibles(collectibleList,
					"gwt_collectibles.txt");
		}
		// SAVE triggers

		Helper.clearOldValues(prefs, "trigger");
		int cnt1 = 0;
		// Triggers use keys trigger0, trigger1, and so on; step 4 reads up to 100 and skips empty
		// ones.
		for (MapTrigger trigger : World.getInstance().getTriggers()) {
			String triggerJson = jsonChild.toJson(trigger);
			prefs.putString("trigger" + (cnt1++), triggerJson);
		}
		// This flush also persists the gameType and collectible keys written above.
		prefs.flush();
		// save triggers to a file if EDITOR MODE is on
		if (Config.editorMode) {
			List<MapTrigger> triggerList = new LinkedList<MapTrigger>();
			triggerList.addAll(World.getInstance().getTriggers());
			// In editor mode, triggers.txt holds the whole trigger list as a single JSON array.
			String triggersJson = new Json().toJson(triggerList);
			deleteOldFiles("triggers");
			FileHandle fileT = Gdx.files.local("triggers.txt");
			fileT.writeString(triggersJson, false);
		}
	}

	private static void saveHomelessSquads(World world) {
		//WRITE NON-PLAYER SQUADS
		List<Squad> squads = new LinkedList<Squad>();
		squads.addAll(world.getSquads());
		//snap every squad to its move target and remove all player squads
		for (Iterator<Squad> i = squads.iterator(); i.hasNext();) {
			Squad s = i.next();
			// The list holds the world's own Squad objects, so snapping each position to its move
			// target changes the live squads, including the player's, before they are filtered
			// out.
			int x = s.getMoveTarget().getRoundedX();
			int y = s.getMoveTarget().getRoundedY();
			s.getPos().set(new Pos(x, y));
			if (s.getTeam() == Team.PLAYER) {
				i.remove();
			}
		}
		// the AI main squad is not written with the other squads
		squads.remove(AI.getInstance().getMainSquad());
		Json json = new Json();
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		// Keys are numbered without gaps, because loadSquads stops at the first empty key.
		Helper.clearOldValues(prefs, "squad");
		int cnt = 0;
		for (Squad squad : squads) {
			Json jsonChild = new Json();
			prefs.putString("squad" + (cnt++), jsonChild.toJson(squad));
		}		
		prefs.flush();

		if (Config.editorMode) {			
			deleteOldFiles("homeless_squad");
			FileHandle fileList = Gdx.files.local("homeless_squad_list.txt");
			String squadListJson = json.toJson(squads);
			fileList.writeString(squadListJson, false);
		}
	}

	/**
	 * A saved game, or any random map, reads squad0, squad1 and onward from preferences; a new
	 * mission loads the bundled file at path plus fileName.
	 */
	public static void loadSquads(boolean isNewGame, String path, String fileName) {
		List<Squad> squadList = new LinkedList<Squad>();
		Helper.info("FileUtil", "loadSquads() isNewGame: "+ isNewGame +" current Map: "+Player.getInstance().getMission().getCurrent());

		if (!isNewGame || Player.getInstance().getMission().getCurrent() == Mission.RANDOM_MAP) {
			Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
			Json json = new Json();
			for (int i = 0; i < 100; i++) {
				String squadJson = prefs.getString("squad" + i);
				if (squadJson != null && !squadJson.isEmpty()) {
					Squad squad = new Squad();
					JsonValue jsonData = new JsonReader().parse(squadJson);
					squad.read(new Json(), jsonData);
					squadList.add(squad);
				} else {
					// Ends the loop at the first missing key, so at most 100 squads are read.
					i = 101;
				}
			}
			for (Squad squad : squadList) {
				squad.clearNullUnits();
			}
		} else {
			squadList = GwtFileUtil.gwtLoadSquads(path + fileName , null, true);
		}
		for (Squad squad : squadList) {
			World.getInstance().addSquad(squad);
		}
		//AI squad recovery
		if (AI.getInstance().getMainSquad() !=null){
			for (Squad squad : squadList) {		
				if (squad.getPos().collide(Player.getInstance().getSquad().getPos()))
					continue;
				if (squad.getTeam() == Team.PLAYER)
					continue;
				if (!squad.getPos().collide(AI.getInstance().getMainSquad().getPos())) {
					World.getInstance().addSquad(squad);
				}
			}
		}
	}
	
	/**
	 * A save counts as present when the stored "player" string is non-empty; the "tiles" value is
	 * only checked for null.
	 */
	public static boolean savedGameExists() {
		boolean res = false;
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		if (prefs != null) {
			String fromPref = prefs.getString("tiles");
			if (fromPref != null) {
				Json json = new Json();
				String playerTxt = prefs.getString("player");
				if (playerTxt.length() > 0) {
					res = true;
				} else {
					res = false;
				}
			}
		}
		return res;
	}


	/**
	 * Returns isNewGame, which only step 2 sets; steps 3 and 4 return the value left by step 2.
	 */
	private synchronized static boolean loadWorld(World world, int progress,
			boolean reloadWorld, int mode) {
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		String pathBase = Mission.getPathBase();
			
		switch (progress) {
		case 2: {
			if (mode == MODE_NETWORK) {
				GwtFileUtil.getInstance().loadTiles(tilesJson);
			} else {
				// The saved game type is restored before the tiles.
				String gameType = prefs.getString("gameType");
				if (gameType != null && !(gameType.isEmpty())){
					WarMageGame.getInstance().setType(GameType.valueOf(gameType));
				}
				String fromPref = prefs.getString("tiles");
				//load tiles from preferences
				if (fromPref != null && !(fromPref.isEmpty())){
					instance.loadTiles(fromPref);
				}
				// isNewGame is true when "tiles" is missing or empty.
				if (fromPref != null && fromPref.length() != 0) {
					isNewGame = false;
				} else {
					isNewGame = true;
				}
//checkng if gwt_tiles exists and overwrite all tiles with it
				if ((isNewGame || reloadWorld) && Player.getInstance().getMission().getCurrent() != Mission.RANDOM_MAP) {
					FileHandle file = Gdx.files.internal(pathBase + "gwt_tiles.txt");
					if (file.exists()) {
						String jsonData = file.readString();
						GwtFileUtil.getInstance().loadTiles(jsonData);
					}
				}
				world.getTiles();
			}
			break;
		}
		case 3: {
			boolean loadFromFile;
			// Same test as at step 2: a new or reloaded non-random mission uses the bundled
			// gwt_collectibles.txt instead of the saved keys.
			if ((isNewGame || reloadWorld) && Player.getInstance().getMission().getCurrent() != Mission.RANDOM_MAP) {
				loadFromFile = true;
			} else {
				loadFromFile = false;
			}
			String fileName = "";
			fileName = "gwt_collectibles.txt";
			Json jsonItems = new Json();
			List<Item> collectibles = new LinkedList<Item>();
			// Cleared first, so loading again does not pile up collectibles.
			world.getCollectibles().clear();
			if (mode == MODE_NETWORK) {
				GwtFileUtil.gwtLoadCollectibles(collectiblesJson);
			} else {
				if (loadFromFile) {
					FileHandle file = Gdx.files.internal(pathBase + fileName);
					if (file != null && file.exists() && file.length() > 0) {
						String jsonText = file.readString();
						GwtFileUtil.gwtLoadCollectibles(jsonText);
					}
				} else {
					// Unlike loadSquads, this loop does not stop at a gap; it skips empty keys and
					// values that deserialize to null.
					for (int i = 0; i < 100; i++) {
						String collectibleJson = prefs.getString("collectible"
								+ i);
						if (collectibleJson != null
								&& !collectibleJson.isEmpty() && jsonItems.fromJson(Item.class, collectibleJson) != null) {
							collectibles.add(jsonItems.fromJson(Item.class,
									collectibleJson));
						}
					}
				}
			}
			world.addCollectibles(collectibles);
			break;
		}
		case 4: {
			world.getTriggers().clear();
			List<MapTrigger> triggers = new LinkedList<MapTrigger>();
			Json jsonT = new Json();
			// In network mode, only Mission.initPlayer runs; no triggers are read.
			if (mode == MODE_NETWORK) {
				Mission.initPlayer(Player.getInstance().getMission().getCurrent());
			} else {

				if ((isNewGame || reloadWorld) && Player.getInstance().getMission().getCurrent() != Mission.RANDOM_MAP) {
					// A new or reloaded mission takes its triggers from the bundled triggers.txt
					// under the mission path.
					GwtFileUtil.gwtLoadTriggers(pathBase + "triggers.txt");
				} else {
					for (int i = 0; i < 100; i++) {
						String triggerJson = prefs.getString("trigger" + i);
						if (triggerJson != null && !triggerJson.isEmpty()) {
							triggers.add(jsonT.fromJson(MapTrigger.class, triggerJson));
						}
					}

					world.addTriggers(triggers);
					System.out.println("triggers size" + triggers.size());
				}	
				if (reloadWorld) {
					// A reloaded world also reinitialises the player for the current mission.
					Mission.initPlayer(Player.getInstance().getMission().getCurrent());
				}
			}
			break;
		}
		default: {
			break;
		}

		}

		return isNewGame;
	}

	/**
	 * Reads an internal asset file; on a ReflectionException the stack trace is printed and the
	 * world's tiles are left unchanged.
	 */
	public static void loadTilesFromFile(String path) {
		FileHandle file = Gdx.files.internal(path);
		Json json = new Json();
		String fromFile = file.readString();
		try {
			TileWrapper wrapper = (TileWrapper) json.fromJson(ClassReflection.forName(TileWrapper.class.getName()), fromFile);
			World.getInstance().setTiles(wrapper.tiles);
		} catch (ReflectionException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadTiles(String jsonData) {
		TileWrapper wrapper = new TileWrapper();
		JsonValue parsed = new JsonReader().parse(jsonData);
		wrapper.read(new Json(), parsed);
		World.getInstance().setTiles(wrapper.tiles);
		
	}

	/**
	 * Deletes prefix.txt and prefix0.txt through prefix99.txt, then every file in the local root
	 * whose name starts with the prefix; callers run it before writing the new file.
	 */
	private synchronized static void deleteOldFiles(String prefix) {
		FileHandle file = Gdx.files.local(prefix + ".txt");
		if (file.exists()) {
			file.delete();
		}
		for (int i = 0; i < 100; i++) {
			file = Gdx.files.local(prefix + i + ".txt");
			if (file.exists()) {
				file.delete();
			}
		}
		//remove all remaining files with this prefix
		FileHandle[] files = Gdx.files.local("/").list();
		for (FileHandle myFile : files) {
			if (myFile.name().startsWith(prefix)) {
				myFile.delete();
			}
		}
	}

	public synchronized static void savePlayer() {
		if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
			Json json = new Json();
			// Old adventure entries are pruned before serializing, so they are not written to the
			// save.
			Player.getInstance().getAdventure().deleteOldEntries();
			String playerJson = null;
			try {
				playerJson = json.toJson(Player.getInstance(),
						ClassReflection.forName("com.galralix.game.Player"));
			} catch (ReflectionException e) {
				e.printStackTrace();
			}
			Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
			prefs.putString("player", playerJson);
			prefs.flush();
			// Epoch milliseconds, read by getElapsedSinceSave and loadPlayer; it is written after
			// the player and flushed a second time.
			prefs.putString("lastUpdate", "" + new Date().getTime());
			prefs.flush();
		}
	}

	/**
	 * Returns null when no player is saved; otherwise it deserializes the player, drops null
	 * units, and sets the adventure's last update from "lastUpdate", or to now when that key is
	 * empty.
	 */
	public synchronized static Player loadPlayer() {
		Player player = null;
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		Date lastUpdate = new Date();
		Json json = new Json();
		String playerStr = prefs.getString("player");
		if (playerStr.length() != 0) {
			try {
				Helper.info("FileUtil", "playerStr "+playerStr);
				player = (Player) json.fromJson(
						ClassReflection.forName(Player.class.getName()),
						playerStr);
			} catch (ReflectionException e) {
				e.printStackTrace();
			}
			player.getSquad().clearNullUnits();

			String lastUpdateStr = prefs.getString("lastUpdate");
			if (lastUpdateStr.length() == 0) {
				lastUpdate = new Date();
			} else {
				lastUpdate = new Date(Long.parseLong(lastUpdateStr));
			}
			prefs.flush();
			Adventure adventure = player.getAdventure();
			adventure.setLastUpdate(lastUpdate);
		}
		return player;
	}

	public static boolean isGameJustStarted() {
		return gameJustStarted;
	}

	public synchronized static List<String> loadText(String filePath) {
		FileHandle file = null;
		file = Gdx.files.internal(filePath);
		List<String> textList = new LinkedList<String>();
		if (file.exists()) {
			// Splits on \n or \r\n; String.split drops trailing empty lines, and a missing file
			// gives an empty list.
			String[] lines = file.readString().split("\\r?\\n");
			for (int i = 0; i < lines.length; i++) {
				textList.add(lines[i]);
			}

			return textList;
		} else {
			return textList;
		}
	}

	/**
	 * Save AI to Preferences
	 */

	private static void saveAI() {
		// Null units and the scanner are cleared before serializing, so they are not stored.
		if (AI.getInstance()!= null && AI.getInstance().getMainSquad() != null) {
			AI.getInstance().getMainSquad().clearNullUnits();
			AI.getInstance().clearScanner();
		}
	
		Json json = new Json();
		String AIJson = json.toJson(AI.getInstance());
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		prefs.putString("AI", AIJson);
		prefs.flush();
	}

	/**
	 * Load AI from Preferences
	 */
	public static AI loadAI() {
		Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
		String fromPref = prefs.getString("AI");
		AI ai = new AI();
		JsonValue jsonData = new JsonReader().parse(fromPref);
		if (fromPref != null && !(fromPref.isEmpty())){
			ai.read(new Json(), jsonData);
		}
		
		if (ai != null && ai.getMainSquad() != null) {
			ai.getMainSquad().clearNullUnits();
		}		
		return ai;
	}

	public static FileUtil getInstance() {
		return instance;
	}

	public static String getTilesJson() {
		return tilesJson;
	}

	/**
	 * Used only in network mode, so it must be set before the matching load step runs.
	 */
	public static void setTilesJson(String tilesJson) {
		FileUtil.tilesJson = tilesJson;
	}

	public static String getSquadsJson() {
		return squadsJson;
	}

	public static void setSquadsJson(String squadsJson) {
		FileUtil.squadsJson = squadsJson;
	}

	public static String getCollectiblesJson() {
		return collectiblesJson;
	}

	public static void setCollectiblesJson(String collectiblesJson) {
		FileUtil.collectiblesJson = collectiblesJson;
	}

	public static String getTriggersJson() {
		return triggersJson;
	}

	public static void setTriggersJson(String triggersJson) {
		FileUtil.triggersJson = triggersJson;
	}

}
