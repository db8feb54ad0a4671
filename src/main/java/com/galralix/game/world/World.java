/*
 * Keeps the game map as a 100 by 100 grid of tiles, along with settlements, squads keyed by grid
 * cell, ground items, map triggers and visual effects, and runs the simulation of all of them.
 * There is one lazily created instance. Each call to initWorld does one setup stage and moves
 * loadingProgress on; once it reaches 11, quickUpdate runs every frame, spreads periodic jobs over
 * a 40-step sequence, and calls updateWorld on a longer interval. In coop games it subscribes to
 * the network: incomingFromServer queues updates, and processUpdatesReceived applies them one at a
 * time while no squad is moving. After squad changes the squad map is rebuilt so that cell lookups
 * follow each squad's move target.
 */
package com.galralix.game.world;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.AI;
import com.galralix.game.AndroidPushNotificationServiceCallback;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.FileUtil;
import com.galralix.game.GameType;
import com.galralix.game.GwtFileUtil;
import com.galralix.game.Helper;
import com.galralix.game.MapTrigger;
import com.galralix.game.Mission;
import com.galralix.game.PathFinder;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.RemotePlayer;
import com.galralix.game.Scanner;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.ai.BuilderAI;
import com.galralix.game.ai.CarrierAI;
import com.galralix.game.ai.RefugeeAI;
import com.galralix.game.ai.StonecutterAI;
import com.galralix.game.ai.WoodcutterAI;
import com.galralix.game.effect.Effect;
import com.galralix.game.effect.FireArrow;
import com.galralix.game.effect.ManaGlow;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.net.CommandType;
import com.galralix.game.net.Network;
import com.galralix.game.net.NetworkListener;
import com.galralix.game.net.Update;
import com.galralix.game.screens.MenuScreen;
import com.galralix.game.screens.WorldScreen;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implementing NetworkListener lets initWorld subscribe this instance, so server replies arrive in
 * incomingFromServer.
 */
public class World implements NetworkListener {

    /**
     * The single instance. It is created on the first getInstance call, since the constructor is
     * private.
     */
    private static World instance = null;
    /**
     * updateWorld checks this before calling spawnSettlements, so spawning stops once it has
     * reported all three types present; makeTimePass sets it back to false.
     */
    boolean allSettlementsSpawned;
    /**
     * This must be set through setGame before quickUpdate, endTurn or anything that redraws or
     * notifies runs, because those dereference it without a null check.
     */
    WarMageGame game;
    MenuScreen menuScreen;
    int x, y;
    /**
     * Picks one of three fixed argument sets for WorldFactory.randomizeMap in stage 10 of
     * initWorld; on a RANDOM_MAP game, any value other than 1, 2 or 3 generates nothing.
     */
    int size = 2;
    /**
     * Accumulates frame time until it passes Config.getWorldUpdateInterval(); quickUpdate then
     * runs updateWorld and sets it back to zero.
     */
    float time = 0;
    /**
     * Accumulates frame time toward the quick-step interval (0.025 s, or 0.05 s in coop) and is
     * reset to zero after each step.
     */
    float secondPassedTimer = 0;
    float timeSinceLastPoll = 0;
    /**
     * Incremented once per quick step and once per simulated period in makeTimePass; quickUpdate
     * takes it modulo 40 to choose the job for each step.
     */
    int updateCount = 0;
    /**
     * The position, from 0 to 39, in the quick-update job cycle; it is exposed through
     * getSequence.
     */
    private int sequence = 0;
    UnitFactory factory = UnitFactory.getInstance();
    /**
     * FIFO queue of server updates. It is filled by the POLL branch of incomingFromServer and
     * drained from the head by processUpdatesReceived.
     */
    List<Update> updates = new LinkedList<Update>();
    /**
     * Shared helper used for all neighbourhood searches, such as nodes, build sites, forests and
     * items.
     */
    Scanner scanner = new Scanner();
    PathFinder pathFinder = new PathFinder();
    /**
     * Holds every live effect. ManaGlow entries are pooled: fetchManaGlow reuses disabled ones
     * before creating new ones.
     */
    LinkedList<Effect> effects = new LinkedList<Effect>();
    /**
     * Cached cells on the edge of the player's domain. generateManaGlow fills it only when it is
     * empty, so recalculateDomain must be called when towers or obelisks change.
     */
    List<Pos> domainBoundary = new LinkedList<Pos>();
    /**
     * The initWorld stage index. Values 0 to 10 select a loading stage, and 11 means the world is
     * live and quickUpdate simulates.
     */
    int loadingProgress = 0;
    /**
     * Scratch key reused by the squad-map lookups. Every put into a map uses a new GridPoint2, so
     * no stored key is ever this shared, mutable object.
     */
    GridPoint2 grid = new GridPoint2();
    GridPoint2 point = new GridPoint2();
    /**
     * Scratch list cleared and refilled by both addCollectible overloads; no result may be kept in
     * it across calls.
     */
    List<Item> tempList = new LinkedList<Item>();
    /**
     * Scratch position reused by getSettlementAt(int, int) so it does not allocate.
     */
    Pos justAPos = new Pos();
    /**
     * Squads keyed by their rounded cell. After refreshSquadMap the key is the squad's move
     * target. The map is replaced wholesale rather than edited, so references obtained earlier may
     * show an old map.
     */
    private Map<GridPoint2, Squad> squadMap = new HashMap<GridPoint2, Squad>();
    /**
     * Every settlement the simulation iterates. The build and spawn paths add to this list without
     * writing the tile grid, while createSettlementIfNecessary writes both.
     */
    List<Settlement> settlements = new LinkedList<Settlement>();
    /**
     * Items lying on the map. The addCollectible overloads merge items of the same type on the
     * same cell into one stack.
     */
    List<Item> collectibles = new LinkedList<Item>();
    /**
     * At most one trigger per cell; adding a trigger at an occupied cell replaces the old one.
     */
    Map<GridPoint2, MapTrigger> triggerMap = new HashMap<GridPoint2, MapTrigger>();
    AndroidPushNotificationServiceCallback callback;
    /**
     * Indexed as [x][y]. Many loops assume every cell is non-null, which holds after clearTiles or
     * a completed load.
     */
    Tile[][] tiles;
    /**
     * Stored and returned as is; it is not used elsewhere in the world logic.
     */
    MapTrigger triggeredTrigger = null;

    /**
     * Allocates a 100 by 100 grid of null cells. The cells are filled later by clearTiles, the
     * loader or the map factories.
     */
    private World() {
        tiles = new Tile[100][100];
    }

    /**
     * Synchronized so that two threads calling at the same time for the first time cannot create
     * two worlds.
     */
    public static synchronized World getInstance() {
        if (instance == null) {
            instance = new World();
            Gdx.app.log("World", "New world created.");
        }

        return instance;
    }

    /**
     * Runs exactly one loading stage per call, chosen by loadingProgress, and advances the stage
     * when it completes. The caller keeps calling until getProgress() returns 11.
     */
    public void initWorld(boolean randomMap, boolean restartMap, int mode) {
        // Defaults to true so that stages without their own completion check always advance; only
        // the FileUtil stages can hold progress back.
        boolean done = true;
        switch (loadingProgress) {
            case 0: {
                // Stage 0 builds the fixed terrain only for RANDOM_MAP games; other game types get
                // their tiles from the loader in the next stages.
                if (WarMageGame.getInstance().getType() == GameType.RANDOM_MAP)
                    setupTerrain();
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                // Stages 1 to 8 delegate to the loader. If loadGame returns false at, say, stage
                // 3, loadingProgress stays at 3 and the next call retries that stage.
                done = FileUtil.loadGame(loadingProgress, randomMap, restartMap, mode);
                break;
            }
            case 9: {
                // The player's squad must be in the squad map before stage 10, because map
                // generation receives it and lookups like getSquadAt expect it there.
                getInstance().addSquad(Player.getInstance().getSquad());
                break;
            }
            case 10: {
                // With randomMap set, the game type picks the generator, and any type other than
                // the two handled produces no map. Without randomMap, the mission's fixed
                // settlements are seeded instead.
                if (randomMap)
                    switch (WarMageGame.getInstance().getType()) {
                        case RANDOM_MAP:
                            // For example, size 2 passes the set 30, 62, 45, 30, 7, 150 to
                            // randomizeMap.
                            switch (size) {
                                case 1:
                                    new WorldFactory().randomizeMap(getInstance(),
                                            Player.getInstance().getSquad(), 25, 60, 35, 20, 10, 50);
                                    break;
                                case 2:
                                    new WorldFactory().randomizeMap(getInstance(),
                                            Player.getInstance().getSquad(), 30, 62, 45, 30, 7, 150);
                                    break;
                                case 3:
                                    new WorldFactory().randomizeMap(getInstance(),
                                            Player.getInstance().getSquad(), 35, 65, 55, 40, 5, 250);
                                    break;
                            }
                            break;
                        case EVENT_NOGARD:
                            // The Nogard event always uses WorldFactoryNogard with the largest
                            // argument set, whatever the value of size.
                            new WorldFactoryNogard().randomizeMap(getInstance(),
                                    Player.getInstance().getSquad(), 35, 65, 55, 40, 5, 250);
                            break;
                    }
                else {
                    addSettlementsIfNone();
                    System.out.println("Init world");
                }
                // Coop games add the remote player's squad, subscribe to network callbacks, then
                // send the login; the reply is handled in the LOGIN_COOP branch of
                // incomingFromServer.
                if (WarMageGame.isCoopGame()) {
                    RemotePlayer remote = RemotePlayer.getInstance();
                    getInstance().addSquad(remote.getSquad());
                    Network.subscribe(this);
                    WarMageGame.getInstance().getNetwork().sendLogin(Player.getInstance().getName());
                }
                break;
            }
        }

        // After stage 10 completes, loadingProgress becomes 11, which is the value quickUpdate
        // waits for before simulating anything.
        if (done)
            loadingProgress++;
    }

    /**
     * Seeds the fixed settlements only when the list is empty, so settlements restored from a save
     * are kept. Only the MALGORN_ISLAND mission gets any.
     */
    private void addSettlementsIfNone() {
        if (settlements.size() == 0) {
            if (Player.getInstance().getMission().getCurrent() == Mission.MALGORN_ISLAND) {
                settlements.add(new Settlement(6, new Pos(17, 50), Team.PLAYER));
                settlements.add(new Settlement(15, new Pos(16, 50), Team.PLAYER));
                settlements.add(new Settlement(7, new Pos(16, 53), Team.NONE));
                settlements.add(new Settlement(12, new Pos(25, 49), Team.NONE));
                settlements.add(new Settlement(9, new Pos(25, 45), Team.NONE));
                settlements.add(new Settlement(14, new Pos(21, 48), Team.NONE));
                settlements.add(new Settlement(11, new Pos(25, 46), Team.NONE));
            }
        }
    }

    @Deprecated
    public void initCollectibles() {
    }

    /**
     * Fills every cell with a new filler tile of type 18, the same type getTile(int, int) returns
     * for coordinates off the map.
     */
    public void clearTiles() {
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                tiles[x][y] = new Tile(18);
            }
        }
    }

    /**
     * clearTiles has to run first, because it replaces every cell; the fixed tiles and the two
     * island passes then draw over that base.
     */
    public void setupTerrain() {
        clearTiles();
        tiles[7][8] = new Tile(10);
        tiles[7][7] = new Tile(10);

        tiles[13][4] = new Tile(17);
        WorldFactory.smallIslands(getInstance().getTiles(), 22, 60, 35, 18, 50);
        WorldFactory.smallIslands(getInstance().getTiles(), 22, 60, 17, 9, 50);
    }

    /**
     * Only settlements with at most three armies get a spawn chance, so four or more stops further
     * spawning there. All squads are passed in.
     */
    public void spawnEnemies() {
        for (Settlement s : settlements) {
            if (s.getArmies().size() <= 3)
                s.spawnChance(squadMap.values());
        }
    }

    /**
     * Catches the world up for elapsed 10-minute periods, capped at 6 × 24 = 144 updateWorld
     * calls. For example, 200 elapsed periods run 144 world updates, but the adventure is still
     * told all 200.
     */
    public void makeTimePass(int elapsed10Mins) {
        Gdx.app.log("World", "Making time pass. 10 min updates: " + updateCount + "/" + elapsed10Mins);
        // Reset so that spawnSettlements is tried again during the catch-up.
        allSettlementsSpawned = false;
        int limitedMin = Math.min(6 * 24, elapsed10Mins);
        for (int i = 0; i < limitedMin; i++) {
            updateWorld(true);
            updateCount++;
        }
        Player.getInstance().getAdventure().update(-1, elapsed10Mins);
    }

    /**
     * One world period: mines work, move timers are checked, settlements spawn, units heal,
     * enemies spawn, everyone eats, farms harvest and training grants 10 xp. The argument is not
     * read.
     */
    private void updateWorld(boolean instantly) {
        updateMines();
        restoreSquadMoves(Player.getInstance().getSquad());
        restoreSquadMoves(AI.getInstance().getMainSquad());
        if (!allSettlementsSpawned)
            allSettlementsSpawned = spawnSettlements();
        System.out.print(".");
        healPlayerUnits();
        spawnEnemies();
        doHungerAndEat();
        AI.getInstance().eat();
        // The forced refresh ignores each farm's timer, so every world period harvests every farm
        // once.
        refreshFarms(true);
        doTraining(10);
    }

    /**
     * Heals the player's squad, the player's unit list, and the armies and assigned units of every
     * player-team settlement.
     */
    private void healPlayerUnits() {
        int amount = 25;
        Squad s = Player.getInstance().getSquad();
        if (s != null)
            if (getInstance() != null) {
                Tile tile = getInstance().getTile(s.getPos());
                if (tile != null)
                    if (tile.isOwned())
                        amount *= 10;
            }
        amount = 25;
        // The squad heal is skipped while a dungeon battle is on, but the player's unit list below
        // is healed regardless.
        if (!Dungeon.getInstance().isBattleOngoing())
            Player.getInstance().getSquad().healAll(true, true, amount);
        for (Unit u : Player.getInstance().getUnits())
            u.heal(amount);
        // For a player settlement the amount is 25, multiplied by 10 (giving 250) when its tile is
        // owned. getTile must return a tile for the settlement's position, because isOwned is
        // called without a null check.
        for (Settlement settlement : getInstance().getSettlements())
            if (settlement.getTeam() == Team.PLAYER) {
                amount = 25;
                if (getInstance() != null) {
                    Tile tile = getInstance().getTile(settlement.getPos());
                    if (tile.isOwned())
                        amount *= 10;
                }
                for (Squad squad : settlement.getArmies())
                    squad.healAll(true, true, amount);
                for (Unit u : settlement.getAssignedUnits())
                    u.heal(amount);
            }
    }

    /**
     * Restocks every type-13 settlement whose refresh time has passed, and returns true if at
     * least one was restocked.
     */
    public boolean refreshStores() {
        boolean res = false;
        for (Settlement s : settlements) {
            if (s.getType() == 13) {
                long timeRemaining = s.getTimeRemaining();
                // Clamping to zero and testing for zero or less is the same as testing for zero or
                // less, so an overdue timer and one exactly due both count.
                if (Math.max(timeRemaining, 0) <= 0) {
                    Gdx.app.log("World", "Refreshing store at " + s.getPos().x + " " + s.getPos().y);
                    // The assigned units are replaced, not added to: the old stock is dropped and
                    // three new summoned units take its place.
                    s.getAssignedUnits().clear();
                    s.getAssignedUnits().add(factory.summonUnit());
                    s.getAssignedUnits().add(factory.summonUnit());
                    s.getAssignedUnits().add(factory.summonUnit());
                    // The next restock is set 60 minutes ahead.
                    s.setRefreshAt(Helper.getFutureDate(0, 60, 0));
                    res = true;
                }
            }
        }

        return res;
    }

    /**
     * Gives xp to every unit assigned to a type-5 settlement, multiplied by 10 on WebGL, in dev
     * mode or during the training mission. For example, xp 10 gives each unit 100.
     */
    public void doTraining(int xp) {
        int multiplier = 1;
        if (Gdx.app.getType() == Application.ApplicationType.WebGL || Config.isDevMode())
            multiplier = 10;
        if (Player.getInstance().getMission().getCurrent() == Mission.MISSION_TRAINING)
            multiplier = 10;
        for (Settlement s : settlements) {
            if (s.getType() == 5)
                for (Unit unit : s.getAssignedUnits()) {
                    unit.gainXp(xp * multiplier);
                }
        }
    }

    /**
     * Adds at most one each of settlement types 7, 11 and 12 near fixed spots, when they are
     * missing. It returns true only if all three already existed when the call began.
     */
    private boolean spawnSettlements() {
        boolean hasOrcDwelling = false;
        boolean hasCave = false;
        boolean hasRuinedKeep = false;
        boolean res = false;

        // Unless the roll of dice(10) is below 2, nothing happens this call.
        if (Helper.dice(10) >= 2)
            return res;
        if (tiles == null)
            return res;

        // The presence flags are computed before anything is added, so a call that adds the last
        // missing type still returns false; a later passing call returns true.
        for (Settlement s : settlements) {
            if (s.getType() == 7)
                hasOrcDwelling = true;
            if (s.getType() == 11)
                hasCave = true;
            if (s.getType() == 12)
                hasRuinedKeep = true;
        }
        if (!hasOrcDwelling) {
            // Each type is placed at dice(3) plus a fixed offset on each axis, and only if the
            // cell is not owned, is passable and has no squad on it.
            int x = Helper.dice(3) + 3 - 2;
            int y = Helper.dice(3) + 11 - 2;
            if (tiles[x][y] != null)
                if (!tiles[x][y].isOwned())
                    if (isGroundEmptyAndPassable(new Pos(x, y), null))
                        settlements.add(new Settlement(7, new Pos(x, y), Team.NONE));
        }
        if (!hasCave) {
            int x = Helper.dice(3) + 5 - 2;
            int y = Helper.dice(3) + 11 - 2;
            if (tiles[x][y] != null)
                if (!tiles[x][y].isOwned())
                    if (isGroundEmptyAndPassable(new Pos(x, y), null))
                        settlements.add(new Settlement(11, new Pos(x, y), Team.NONE));
        }
        if (!hasRuinedKeep) {
            int x = Helper.dice(3) + 4 - 2;
            int y = Helper.dice(3) + 13 - 2;
            if (tiles[x][y] != null)
                if (!tiles[x][y].isOwned())
                    if (isGroundEmptyAndPassable(new Pos(x, y), null))
                        settlements.add(new Settlement(12, new Pos(x, y), Team.NONE));
        }
        if (hasOrcDwelling && hasCave && hasRuinedKeep)
            res = true;

        return res;
    }

    /**
     * Each burning cell has a chance, on dice(10) below 4, to stop burning and be replaced by a
     * ruin tile. Which ruin it becomes depends on what the cell held.
     */
    private void extinguishFires() {
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                if (tiles == null) continue;
                Tile tile = tiles[x][y];
                if (tile == null) continue;
                // A settlement other than types 15, 44 and 2 is removed from the list and becomes
                // tile 40. Those three types fall through to the later branches and stay in the
                // settlements list.
                if (tile.isBurning())
                    if (Helper.dice(10) < 4) {
                        tile = tiles[x][y];
                        tile.stopBurning();
                        // The type checks against 40 and 39 keep cells that are already ruins from
                        // being replaced again.
                        if (tile instanceof Settlement && tile.getType() != 15 && tile.getType() != 44 && tile.getType() != 2) {
                            getInstance().getSettlements().remove(tile);
                            tiles[x][y] = new Tile(40);
                        } else if (tile.isFort() && tile.getType() != 40) {
                            tiles[x][y] = new Tile(39);
                        } else if (tile.getType() != 40 &&
                                tile.getType() != 39)
                            tiles[x][y] = new Tile(38);
                    }
            }
        }
    }

    /**
     * Every squad moves on every call. res is computed before the OR, so a squad that moved
     * earlier does not stop later squads from moving.
     */
    private synchronized boolean moveSquads() {
        boolean anyMoved = false;
        for (Squad squad : squadMap.values()) {
            boolean res = squad.move();
            anyMoved = anyMoved || res;
        }

        return anyMoved;
    }

    /**
     * Only settlements that are both type 9 and actual Mine instances do work.
     */
    public void updateMines() {
        for (Settlement s : settlements) {
            if (s.getType() == 9)
                if (s instanceof Mine) {
                    Mine mine = (Mine) s;
                    mine.doWork();
                }
        }
    }

    /**
     * Works in two phases. First, a squad whose restore time has passed gets its moves back and
     * its timer cleared. Then a squad with no timer and zero moves gets a restore time 10 minutes
     * ahead. A null squad is ignored.
     */
    public void restoreSquadMoves(Squad squad) {
        if (squad != null)
            if (squad.getMoveRestoredAt() != null) {
                long timeRemaining = squad.getMoveRestoredAt().getTime() - new Date().getTime();
                if (Math.max(timeRemaining, 0) <= 0) {
                    System.out.println(squad.getTeam() + " squad moves restored.");
                    squad.restoreMoves();
                    squad.setMoveRestoredAt(null);
                }
            }
        // Because of this check, a squad that still has moves left never starts a timer.
        if (squad != null)
            if (squad.getMoveRestoredAt() == null && squad.getMoves() == 0) {
                // restore moves after 10 min
                squad.setMoveRestoredAt(Helper.getFutureDate(0, 10, 0));
            }
    }

    /**
     * Restores only when a timer was set earlier and has passed; this method never starts a timer
     * itself.
     */
    public void restoreBuildPoints(AI ai) {
        if (ai.getBuildPointsRestoredAt() != null) {
            long timeRemaining = ai.getBuildPointsRestoredAt().getTime() - new Date().getTime();
            if (Math.max(timeRemaining, 0) <= 0) {
                // restore buildpoints
                ai.restoreBuildPoints(5);
                ai.setBuildPointsRestoredAt(null);
            }
        }
    }

    public Tile[][] getTiles() {
        return tiles;
    }

    /**
     * Returns a live view of the current map. After refreshSquadMap swaps in a new map, this view
     * still reflects the old one.
     */
    public synchronized Collection<Squad> getSquads() {
        return squadMap.values();
    }

    public List<Settlement> getSettlements() {
        return settlements;
    }

    /**
     * In a coop game, an unauthorized build is only sent to the server; the local change happens
     * later in syncBuild, which calls back with authorized set to true. Otherwise the tile or
     * settlement is applied here.
     */
    public void build(Pos hex, int tileType, boolean authorized, Team team) {
        if (!authorized && WarMageGame.isCoopGame())
            WarMageGame.getInstance().getNetwork().sendBuild(hex, tileType, team);
        else {
            Settlement s = null;
            // special cases first
            if (tileType == 16) {
                // For types 16 and 43, s stays null, so the final else branch writes a new tile of
                // the same type again at the rounded position.
                getInstance().getTiles()[(int) hex.x][(int) hex.y] = new Tile(16);
                getInstance().plantWheatIfFarmsNear();
            } else if (tileType == 43) {
                getInstance().getTiles()[(int) hex.x][(int) hex.y] = new Tile(43);
            } else if (tileType == 6)
                s = new Farm(tileType, new Pos(hex.x, hex.y), team);
            else if (tileType == 37)
                s = new AlchemistLab(tileType, new Pos(hex.x, hex.y), team);
            else if (tileType == 13) {
                s = new Settlement(tileType, new Pos(hex.x, hex.y), team);
                s.setRefreshAt(Helper.getFutureDate(0, 60, 0));
            } else
                s = new Settlement(tileType, new Pos(hex.x, hex.y), team);

            // Type 44 also turns every cell within hex distance 2 that is of type 1, 39, 40, 22 or
            // 38 and has no squad on it into type 16.
            if (tileType == 44) {
                Pos tempPos = new Pos();
                for (int x = 0; x < 100; x++)
                    for (int y = 0; y < 100; y++) {
                        tempPos.set(x, y);
                        if (hex.hexDistance(tempPos) <= 2) {
                            if ((tiles[x][y].getType() == 1 ||
                                    tiles[x][y].getType() == 39 ||
                                    tiles[x][y].getType() == 40 ||
                                    tiles[x][y].getType() == 22 ||
                                    tiles[x][y].getType() == 38)
                                    && getSquadAt(tempPos) == null) {
                                tiles[x][y] = new Tile(16);
                            }
                        }
                    }

            }
            // A settlement is added to the list only, and gets build progress 0; the grid cell is
            // not written in this branch. A farm also plants type-23 tiles around itself.
            if (s != null && (new Tile(tileType)).isSettlement()) {
                settlements.add(s);
                if (s.getType() == 6) {
                    plantWheat(s.getPos());
                }
                s.setBuildProgress(0);
            } else {
                tiles[hex.getRoundedX()][hex.getRoundedY()] = new Tile(tileType);
            }
        }
        // The redraw runs in both the coop-send case and the local case.
        redrawWorldScreen();
    }

    /**
     * Replants around every type-6 settlement on the map, with no distance test against the tile
     * just built.
     */
    public void plantWheatIfFarmsNear() {
        for (Settlement farm : getInstance().getSettlements()) {
            if (farm.getType() == 6) {
                plantWheat(farm.getPos());
            }
        }
    }

    /**
     * Scans all 10,000 cells and turns each buildable neighbour at hex distance one from the farm
     * cell into type 23. The farm cell itself is excluded.
     */
    private void plantWheat(Pos farmHex) {
        Pos current = new Pos();
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                current.set(x, y);
                Tile tile = getInstance().getTiles()[current.getRoundedX()][current.getRoundedY()];
                if (current.isHexDistanceOne(farmHex) && !current.collide(farmHex))
                    if (tile.canBuildOn())
                        getInstance().getTiles()[current.getRoundedX()][current.getRoundedY()] = new Tile(23);
            }
        }
    }

    public void setSettlements(List<Settlement> settlements) {
        this.settlements = settlements;
    }

    /**
     * Returns false when a squad other than exclude is on the rounded cell, or when the cell's
     * tile exists and is impassable. Passing a squad as exclude lets it test its own cell.
     */
    public boolean isGroundEmptyAndPassable(Pos pos, Squad exclude) {
        boolean result = true;

        // check-passability
        Squad squad = getSquadAt(pos.getRoundedX(), pos.getRoundedY());
        // getSquadAt(int, int) matches the player's squad only by its current position, not by its
        // move target.
        if (squad != null)
            if (exclude == null || (squad != exclude))
                result = false;
        // Negative coordinates skip the tile test, and a null tile, such as one off the map past
        // 99, counts as passable.
        if (pos.x >= 0 && pos.y >= 0)
            if (getInstance() != null)
                if (getInstance().getTile(pos) != null)
                    if (!getInstance().getTile(pos).isPassable())
                        result = false;

        return result;
    }

    public AndroidPushNotificationServiceCallback getCallback() {
        return callback;
    }

    public void setCallback(AndroidPushNotificationServiceCallback callback) {
        this.callback = callback;
    }

    public void setTiles(Tile[][] tiles) {
        this.tiles = tiles;
    }

    /**
     * Off the map this returns a new type-18 tile that is not stored in the grid, so changes made
     * to it are lost.
     */
    public Tile getTile(int x, int y) {
        if (x >= 0 && x < 100 && y >= 0 && y < 100)
            return tiles[x][y];
        else
            return new Tile(18);
    }

    /**
     * Unlike getTile(int, int), indexes of 100 or more give null rather than a filler tile.
     */
    public Tile getTile(Pos selectedHex) {
        Tile res = null;
        if (selectedHex == null) return res;
        if (tiles == null) return res;
        if (selectedHex.getRoundedX() >= 100 || selectedHex.getRoundedY() >= 100)
            return res;
        res = tiles[selectedHex.getRoundedX()][selectedHex.getRoundedY()];
        return res;
    }

    /**
     * Rebuilds the whole map keyed by each squad's rounded move target. If two squads share a
     * target, the later one in HashMap order replaces the earlier.
     */
    public synchronized void refreshSquadMap() {
        Map<GridPoint2, Squad> newMap = new HashMap<GridPoint2, Squad>();
        for (Map.Entry<GridPoint2, Squad> entry : squadMap.entrySet()) {
            Squad s = entry.getValue();
            grid.x = s.getMoveTarget().getRoundedX();
            grid.y = s.getMoveTarget().getRoundedY();
            newMap.put(new GridPoint2(grid.x, grid.y), s);
        }
        // The player's squad is then forced into its own target cell, replacing whichever squad
        // held that key, and is added even if it was missing from the map.
        Squad playerSquad = Player.getInstance().getSquad();
        grid.x = playerSquad.getMoveTarget().getRoundedX();
        grid.y = playerSquad.getMoveTarget().getRoundedY();
        // Removing with the shared grid works as a key because GridPoint2 compares by its x and y
        // values.
        newMap.remove(grid);
        newMap.put(new GridPoint2(grid.x, grid.y), playerSquad);

        // Swapping in a new map, rather than clearing the old one, means earlier getSquads() views
        // stay unchanged.
        squadMap = newMap;
        redrawWorldScreen();
    }

    /**
     * Does nothing until a screen manager and a world screen exist, for example while loading.
     */
    private void redrawWorldScreen() {
        if (game.getScreenManager() != null)
            if (game.getScreenManager().getWorldScreen() != null)
                game.getScreenManager().getWorldScreen().redrawScreen();
    }

    /**
     * Re-keys only the given squad to its move target; every other squad keeps its key and the
     * player's squad is not forced. If a key collides, the later put wins.
     */
    public synchronized void refreshSquadMap(Squad squadToRefresh) {
        Map<GridPoint2, Squad> newMap = new HashMap<GridPoint2, Squad>();
        for (Map.Entry<GridPoint2, Squad> entry : squadMap.entrySet()) {
            Squad s = entry.getValue();
            if (squadToRefresh == s) {
                grid.x = s.getMoveTarget().getRoundedX();
                grid.y = s.getMoveTarget().getRoundedY();
                newMap.put(new GridPoint2(grid.x, grid.y), s);
            } else {
                newMap.put(entry.getKey(), entry.getValue());
            }
        }
        squadMap = newMap;
        redrawWorldScreen();
    }

    /**
     * Looks up the map by rounded cell, then overrides the result with the player's squad when its
     * position or its move target matches. The player's squad is therefore found both where it
     * stands and where it is heading.
     */
    public synchronized Squad getSquadAt(Pos pos) {
        grid.x = pos.getRoundedX();
        grid.y = pos.getRoundedY();
        Squad result = squadMap.get(grid);
        Squad playerSquad = Player.getInstance().getSquad();
        if (playerSquad.getPos().collide(pos) || playerSquad.getMoveTarget().collide(pos))
            result = playerSquad;
        return result;
    }

    /**
     * Unlike the Pos overload, the override here matches only the player's current position.
     */
    public synchronized Squad getSquadAt(int x, int y) {
        grid.x = x;
        grid.y = y;
        Squad result = squadMap.get(grid);
        Squad playerSquad = Player.getInstance().getSquad();
        if (playerSquad.getPos().collide(x, y))
            result = playerSquad;
        return result;
    }

    public synchronized void addSquads(LinkedList<Squad> squads) {
        for (Squad squad : squads)
            addSquad(squad);
    }

    /**
     * The squad is first keyed by its current position, then the full refresh re-keys every squad
     * by its move target.
     */
    public synchronized void addSquad(Squad squad) {
        if (squadMap == null)
            System.out.println("squadMap is null");
        if (squad == null)
            System.out.println("squad is null");
        if (squad.getPos() == null)
            System.out.println("squad.getPos() is null");
        // Null units are cleared from the squad before it is stored.
        squad.clearNullUnits();
        squadMap.put(new GridPoint2(squad.getPos().getRoundedX(), squad.getPos().getRoundedY()), squad);
        refreshSquadMap();
    }

    /**
     * The trigger is keyed by its rounded position, so a trigger added at the same cell replaces
     * the previous one.
     */
    public synchronized void addTrigger(MapTrigger trigger) {
        triggerMap.put(new GridPoint2(trigger.getPos().getRoundedX(), trigger.getPos().getRoundedY()), trigger);
    }

    /**
     * Each item goes through the merging overload of addCollectible, so a stack of the same type
     * on the same cell absorbs it.
     */
    public void addCollectibles(List<Item> collectibles) {
        for (Item item : collectibles)
            addCollectible(item.getPos().getRoundedX(), item.getPos().getRoundedY(), item);
    }

    public Item getCollectible(Pos site, ItemType type) {
        return getCollectible(site.getRoundedX(), site.getRoundedY(), type);
    }

    public Item getCollectible(int x, int y) {
        return getCollectible(x, y, null);
    }

    /**
     * A null type matches any item. If several items match, the last one in list order is
     * returned.
     */
    public Item getCollectible(int x, int y, ItemType type) {
        Item result = null;
        for (Item item : collectibles) {
            if (item.getPos().collide(x, y)) {
                if (type == null || (item.getType() == type)) {
                    result = item;
                }
            }
        }

        return result;
    }

    /**
     * The caller's list is cleared first and then holds every item on the cell, of any type.
     */
    public void getCollectibles(List<Item> items, int x, int y) {
        items.clear();
        for (Item item : collectibles) {
            if (item.getPos().collide(x, y)) items.add(item);
        }
    }

    /**
     * Returns the live list, so the caller sees later additions and removals.
     */
    public synchronized Collection<Item> getCollectibles() {
        return collectibles;
    }

    public synchronized Collection<MapTrigger> getTriggers() {
        return triggerMap.values();
    }

    public void addTriggers(List<MapTrigger> triggers) {
        for (MapTrigger trigger : triggers)
            addTrigger(trigger);
    }

    /**
     * Matches the squad's move target, not its position, against trigger cells. A trigger with a
     * prerequisite counts only while the player holds a quest with that exact title. If several
     * match, the last in HashMap order wins.
     */
    public MapTrigger steppedOnTrigger(Squad squad) {
        MapTrigger res = null;
        for (MapTrigger trigger : triggerMap.values()) {
            if (squad.getMoveTarget().collide(trigger.getPos())) {
                if (trigger.getPrerequisiteQuest() != null) {
                    boolean prerequisiteActive = false;
                    for (MapTrigger quest : Player.getInstance().getQuests()) {
                        if (quest.getTitle().equals(trigger.getPrerequisiteQuest()))
                            prerequisiteActive = true;
                    }
                    if (prerequisiteActive)
                        res = trigger;
                } else
                    res = trigger;
            }
        }

        return res;
    }

    public MapTrigger getTriggeredTrigger() {
        return triggeredTrigger;
    }

    public void setTriggeredTrigger(MapTrigger trigger) {
        triggeredTrigger = trigger;
    }

    /**
     * Merges into same-type items on the cell by adding one to each; otherwise it creates a new
     * item at (x, y). Returns the last stack touched or the new item.
     */
    public Item addCollectible(int x, int y, ItemType type) {
        tempList.clear();
        boolean found = false;
        Item res = null;

        getCollectibles(tempList, x, y);
        for (Item itemThere : tempList) {
            if (itemThere != null)
                if (itemThere.getType() == type) {
                    itemThere.incQuantity(1);
                    res = itemThere;
                    found = true;
                }
        }

        if (!found) {
            res = new Item(type);
            res.setPos(new Pos(x, y));
            collectibles.add(res);
        }

        return res;
    }

    /**
     * A matching stack gains exactly one, whatever quantity the incoming item carries. The method
     * returns that stack, or null when the item was appended as a new entry, keeping its own
     * position.
     */
    public Item addCollectible(int x, int y, Item item) {
        tempList.clear();
        boolean found = false;
        Item res = null;

        getCollectibles(tempList, x, y);
        for (Item itemThere : tempList) {
            if (itemThere != null)
                if (itemThere.getType() == item.getType()) {
                    itemThere.incQuantity(1);
                    res = itemThere;
                    found = true;
                }
        }

        if (!found) collectibles.add(item);
        return res;
    }

    public void removeCollectible(int x, int y, boolean sendUpdate) {
        removeCollectible(x, y, null, sendUpdate);
    }

    /**
     * Removes only the last matching item on the cell; a null type matches any item.
     * syncRemoveCollectible passes sendUpdate as false, so a change received from a peer is not
     * sent back.
     */
    public void removeCollectible(int x, int y, ItemType type, boolean sendUpdate) {
        if (sendUpdate)
            if (WarMageGame.isCoopGame())
                WarMageGame.getInstance().getNetwork().sendRemoveCollectible(new Pos(x, y));
        Item lookingForThis = null;
        for (Item item : collectibles) {
            if (item.getPos().collide(x, y)) {
                if (type == null || (type == item.getType())) {
                    lookingForThis = item;
                }
            }
        }
        if (lookingForThis != null) {
            System.out.println("removeCollectible " + lookingForThis.getPos());
            collectibles.remove(lookingForThis);
        }
    }

    /**
     * Runs every frame once loading is complete. The effects and mana glow update every frame, the
     * periodic jobs run once per quick step, received updates and squad movement run every frame,
     * and the world period runs when its own timer passes.
     */
    public void quickUpdate(float deltaTime) {
        secondPassedTimer += deltaTime;
        timeSinceLastPoll += deltaTime;
        // At 0.025 s per step, one 40-step cycle takes at least 1 s; in coop the 0.05 s step makes
        // it at least 2 s.
        float quickUpdateInterval = 0.025f;
        if (WarMageGame.isCoopGame())
            quickUpdateInterval = 0.05f;
        // particles
        if (loadingProgress == 11) {
            // Effect updates must not add to this list, because the for-each iterator of a
            // LinkedList fails on a change made while iterating.
            for (Effect effect : getInstance().getEffects()) {
                effect.update(deltaTime);
            }
            if (Helper.dice(10) == 1)
                generateManaGlow();

            if (secondPassedTimer > quickUpdateInterval) {
                updateCount++;

                // For example, when updateCount is 43 the sequence is 3, so this step runs
                // updateMines. Steps with no matching case run no job.
                sequence = updateCount % 40;
                switch (sequence) {
                    case 0:
                        restoreSquadMoves(Player.getInstance().getSquad());
                        break;
                    case 3:
                        updateMines();
                        break;
                    case 6:
                        refreshStores();
                        break;
                    case 9:
                        refreshFarms(false);
                        break;
                    case 12:
                        checkHungerAndEat();
                        break;
                }
                WarMageGame.getInstance().getJukeBox().playMusicIfFinished();

                // Only the master client moves worker squads and hires workers, so peers do not
                // both spawn the same squads. Steps 15 and 27 also run jobs in the next switch.
                if (game.isMaster()) {
                    switch (sequence) {
                        case 15:
                            RefugeeAI.moveRefugees(this);
                            break;
                        case 18:
                            CarrierAI.moveCarriers(this);
                            break;
                        case 21:
                            WoodcutterAI.moveWoodcutters(this);
                            break;
                        case 24:
                            StonecutterAI.moveStonecutters(this);
                            break;
                        case 27:
                            BuilderAI.moveBuilders(this);
                            break;
                        case 30:
                            spawnWorkers();
                            break;
                    }
                }

                secondPassedTimer = 0;
                // Runs on every client; for example, step 15 runs the master's refugee move and
                // spreadMushroom in the same step.
                switch (sequence) {
                    case 5:
                        AI.getInstance().spreadBuildings();
                        break;
                    case 10:
                        AI.getInstance().shootSpells();
                        break;
                    case 15:
                        AI.getInstance().spreadMushroom();
                        break;
                    case 25:
                        AI.getInstance().moveMainSquad();
                        break;
                    case 27:
                        extinguishFires();
                        break;
                    case 33:
                        restoreSquadMoves(AI.getInstance().getMainSquad());
                        break;
                    case 36:
                        restoreBuildPoints(AI.getInstance());
                        break;
                }

                if (Player.getInstance().getMission().getCurrent() == Mission.MISSION_TRAINING)
                    doTraining(10);

                if (WarMageGame.isCoopGame()) {
                    WarMageGame.getInstance().getNetwork().poll();
                }
            }
            // This runs every frame, not only on quick steps, so a queued update applies as soon
            // as every squad has stopped.
            processUpdatesReceived(updates);

            // world
            time += deltaTime;

            if (time > Config.getWorldUpdateInterval()) {
                updateWorld(false);

                time = 0;
            }
            // The world screen is redrawn only on frames where at least one squad actually moved.
            if (moveSquads())
                redrawWorldScreen();
        }
    }

    /**
     * Each type-47 tile gets five tries to spread to a random neighbour. Vines placed in this call
     * are not in the list, so spreading advances at most one ring per call.
     */
    private void vinesSpread() {
        List<Pos> vines = getTilePositions(47);
        boolean didIt = false;

        for (Pos vine : vines) {
            for (int i = 0; i < 5; i++) {
                Pos newVine = new Pos();
                newVine.set(vine.cpy());
                // The offset on each axis is dice(3) - 2. Only offsets that land at hex distance
                // one are used; the others are discarded.
                newVine.set(vine.x + Helper.dice(3) - 2, vine.y + Helper.dice(3) - 2);
                if (newVine.isHexDistanceOne(vine)) {
                    Tile tile = getTile(newVine);
                    if (tile.vineSpreadAllowed())
                        if (isGroundEmptyAndPassable(newVine, null)) {
                            tiles[(int) newVine.x][(int) newVine.y] = new Tile(47);
                            didIt = true;
                        }
                }
            }
        }
        if (didIt)
            Helper.playSound(WarMageGame.getInstance().getLoader(), 1030);
        // The screen is redrawn even when nothing spread.
        redrawWorldScreen();
    }

    /**
     * Creates three kinds of glow: streams from type-45 nodes to a fully built settlement the
     * scanner finds nearby, idle glows above completed type-2 settlements, and, while spell
     * shooting is active, links between nearby domain boundary cells.
     */
    private void generateManaGlow() {
        List<Pos> manaGlowToCreate = new LinkedList<Pos>();
        // getSettlementAt must find a settlement at the position the scanner returns, because
        // getBuildProgress is read from it without a null check.
        for (Pos node : getTilePositions(45)) {
            Pos towerPos = scanner.scanForTile(node, 2, 4, false, true);
            if (towerPos != null) {
                Settlement tower = getSettlementAt(towerPos);
                if (tower.getBuildProgress() == 100 && Helper.dice(1) == 1) {
                    fetchManaGlow(
                            new Pos(node.x, node.y + (Helper.dice(5) - 3) / 6f),
                            new Pos(towerPos.x, towerPos.y + 0.5f));
                }
            }
        }
        // On a 1-in-5 roll, each completed type-2 settlement gets a glow whose start and target
        // are the same point, marked as already arrived.
        for (Settlement settlement : settlements) {
            if (settlement.getType() == 2 && settlement.getBuildProgress() == 100) {
                Pos tower = settlement.getPos();
                if (Helper.dice(5) == 1) {
                    Pos manaPos = new Pos(tower.x + (Helper.dice(5) - 3) / 20f, tower.y + 0.7f);
                    fetchManaGlow(manaPos, manaPos).setTargetReached(true);
                }
            }
        }
        // The boundary is computed lazily on first use and stays cached until recalculateDomain is
        // called again.
        if (domainBoundary.size() == 0)
            recalculateDomain();
        if (WarMageGame.getInstance().getScreenManager().getWorldScreen().getSpellShooting() != 0)
            for (Pos boundary : domainBoundary) {
                if (Helper.dice(3) == 1) {
                    // Summing two dice(25) rolls gives a centred jitter; for example, rolls of 12
                    // and 13 give (25 - 30) / 50 = -0.1.
                    float xx = ((float) (Helper.dice(25) + Helper.dice(25)) - 30) / 50f;
                    float yy = ((float) (Helper.dice(25) + Helper.dice(25)) - 30) / 50f;
                    Pos manaPos = new Pos(boundary.x + xx, boundary.y + yy);
                    // The boundary cell itself is at distance 0, so it is linked to its own
                    // jittered point as well as to each other cell within 3.
                    for (Pos boundaryClose : domainBoundary) {
                        if (boundary.hexDistance(boundaryClose) <= 3) {
                            float xxx = ((float) (Helper.dice(25) + Helper.dice(25)) - 30) / 50f;
                            float yyy = ((float) (Helper.dice(25) + Helper.dice(25)) - 30) / 50f;
                            ManaGlow glow = fetchManaGlow(manaPos, new Pos(boundaryClose.x + xxx, boundaryClose.y + yyy));
                            // Link glows have zero red, random green up to 10/16 and random blue
                            // up to 1, and they do not brighten on arrival.
                            float otherColor = Helper.dice(10) / 16f;
                            glow.setColor(new Color(0f, otherColor, Helper.dice(10) / 10f, 1));
                            glow.setBrightenAtFinish(false);
                        }
                    }
                }
            }
    }

    /**
     * A cell is on the boundary when it lies exactly at radius 5 from a completed player type-35
     * settlement, or at radius 10 from a completed player type-2 one, and strictly inside neither.
     * For example, a second tower 5 cells away cuts away the part of the first ring that falls
     * inside its own radius.
     */
    public void recalculateDomain() {
        domainBoundary.clear();

        List<Settlement> obelisks = getSettlements(35, Team.PLAYER);
        List<Settlement> towers = getSettlements(2, Team.PLAYER);

        Pos pos = new Pos();
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++) {
                pos.set(x, y);
                boolean oneTooClose = false;
                boolean oneAtRange = false;
                for (Settlement obelisk : obelisks) {
                    if (obelisk.getPos().hexDistance(pos) < 5)
                        oneTooClose = true;
                    if (obelisk.getPos().hexDistance(pos) == 5)
                        oneAtRange = true;
                }
                for (Settlement tower : towers) {
                    if (tower.getPos().hexDistance(pos) < 10)
                        oneTooClose = true;
                    if (tower.getPos().hexDistance(pos) == 10)
                        oneAtRange = true;
                }
                // Because of the "too close" test, overlapping areas share one outer boundary
                // instead of drawing inner rings.
                if (oneAtRange && !oneTooClose)
                    domainBoundary.add(new Pos(pos));
            }
    }

    /**
     * Uses inclusive radii of 5 and 10 over completed player settlements only; with none of them,
     * every target is outside.
     */
    public boolean isWithinDomain(Pos target) {
        boolean withinDomain = true;

        List<Settlement> obelisks = getSettlements(35, Team.PLAYER);
        List<Settlement> towers = getSettlements(2, Team.PLAYER);

        Pos pos = new Pos();
        for (Settlement obelisk : obelisks) {
            if (obelisk.getPos().hexDistance(target) <= 5)
                return withinDomain;
        }
        for (Settlement tower : towers) {
            if (tower.getPos().hexDistance(target) <= 10)
                return withinDomain;
        }

        return false;
    }

    /**
     * The pool of effects grows only to the largest number of glows alive at once, since a
     * disabled glow is reset and reused before a new one is made.
     */
    public ManaGlow fetchManaGlow(Pos from, Pos to) {
        for (Effect effect : effects) {
            if (effect instanceof ManaGlow) {
                ManaGlow glow = (ManaGlow) effect;
                if (!glow.isEnabled()) {
                    glow.reset(from, to);
                    return glow;
                }
            }
        }
        ManaGlow glow = new ManaGlow(from, to);
        effects.add(glow);
        return glow;
    }

    /**
     * Runs the eating round when the player's eating time has passed. A missing time is set to
     * now, so the first check eats at once.
     */
    private void checkHungerAndEat() {
        Player p = Player.getInstance();
        if (p.getNextEatingAt() == null)
            p.setNextEatingAt(new Date());
        long timeRemaining = p.getNextEatingAt().getTime() - new Date().getTime();
        if (Math.max(timeRemaining, 0) <= 0) {
            // The next meal is 10 seconds ahead in COOP games and 10 minutes ahead otherwise.
            if (WarMageGame.getInstance().getType() == GameType.COOP)
                p.setNextEatingAt(Helper.getFutureDate(0, 0, 10));
            else
                p.setNextEatingAt(Helper.getFutureDate(0, 10, 0));
            doHungerAndEat();
        }
    }

    private void doHungerAndEat() {
        // reduceFood(1) is called once per unit in the player's list, and each eat call reads
        // getFood() after the earlier reductions.
        for (Unit unit : Player.getInstance().getUnits()) {
            unit.eat(Player.getInstance().getFood());
            Player.getInstance().reduceFood(1);
        }
        // Formation units, and the settlement units below, eat without any reduceFood call here.
        // The 4 by 4 formation is skipped during a dungeon battle.
        if (!Dungeon.getInstance().isBattleOngoing()) {
            Unit[][] formation = Player.getInstance().getSquad().getFormation();
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    if (formation[i][j] != null)
                        if (formation[i][j].isAlive())
                            formation[i][j].eat(Player.getInstance().getFood());
                }
            }
        }

        for (Settlement s : getInstance().getSettlements()) {
            if (s.getTeam() == Team.PLAYER) {
                for (Unit unit : s.getAssignedUnits()) {
                    unit.eat(Player.getInstance().getFood());
                }
            }
        }
    }

    /**
     * Harvests each type-6 Farm whose timer has passed, or every one when forced. Each harvest
     * grows plants, adds the wheat both as an item and as food, and resets the timer.
     */
    private void refreshFarms(boolean force) {
        for (Settlement s : settlements) {
            if (s.getType() == 6)
                if (s instanceof Farm) {
                    long timeRemaining = s.getTimeRemaining();
                    if (Math.max(timeRemaining, 0) > 0) {
                        if (!force)
                            continue;
                    }
                    Farm farm = (Farm) s;
                    farm.growPlants();
                    int prod = Helper.getWheatProduction(s);
                    Player.getInstance().getItemBag().add(new Item(ItemType.WHEAT, prod));
                    Player.getInstance().addFood(prod);
                    // farm interval sec
                    int farmIntervalSec = 10 * 60;
                    // The normal interval is 600 seconds; on WebGL, in COOP, in dev mode or in
                    // these two missions it is 600 / 60 = 10 seconds.
                    if (Gdx.app.getType() == Application.ApplicationType.WebGL
                            || WarMageGame.getInstance().getType() == GameType.COOP
                            || Config.isDevMode()
                            || Player.getInstance().getMission().getCurrent() == Mission.MISSION_6_FARMS
                            || Player.getInstance().getMission().getCurrent() == Mission.MISSION_CRAFTING)
                        farmIntervalSec = farmIntervalSec / 60;

                    s.setRefreshAt(Helper.getFutureDate(0, 0, farmIntervalSec));
                }
        }
    }

    public void setMenuScreen(MenuScreen menuScreen) {
        this.menuScreen = menuScreen;
    }

    public int getProgress() {
        return loadingProgress;
    }

    /**
     * Setting this back to 0 makes the next initWorld calls run every stage again.
     */
    public void setProgress(int progress) {
        this.loadingProgress = progress;
    }

    /**
     * Returns the current map object; refreshSquadMap later replaces it with a new one.
     */
    public synchronized Map<GridPoint2, Squad> getSquadMap() {
        return squadMap;
    }

    /**
     * Handles a squad's death. An enemy squad dying on a settlement hands that settlement to the
     * player. The AI main squad is sent back to its base while the base stands; any other squad is
     * removed from the map and from every settlement's armies.
     */
    public synchronized void killSquad(Squad deadSquad) {

        if (deadSquad == null || deadSquad.getPos() == null)
            return;

        Tile tile = getInstance().getTile(deadSquad.getPos());
        if (tile instanceof Settlement) {
            Settlement s = (Settlement) tile;
            if (deadSquad.isEnemyToPlayer())
                s.setTeam(Team.PLAYER);
        }
        // The AI main squad is never removed: it loses a move, heals 5, stops, drops its path and
        // is teleported to the AI base.
        if (deadSquad != null && AI.getInstance().getMainSquad() != null && deadSquad.getId() == AI.getInstance().getMainSquad().getId()
                && !AI.getInstance().isBaseDestroyed()) {
            deadSquad.spendMove(1);
            deadSquad.healAll(true, true, 5);
            deadSquad.stopMovement();
            AI.getInstance().clearPath();
            teleportTo(deadSquad, AI.getInstance().getBase());
        } else {
            // Removal uses the current position as the key, so the squad must be keyed there,
            // which is the case once it stands on its move target.
            int x = deadSquad.getPos().getRoundedX();
            int y = deadSquad.getPos().getRoundedY();
            squadMap.remove(new GridPoint2(x, y));
            for (Settlement s : settlements)
                for (Iterator<Squad> it = s.getArmies().iterator(); it.hasNext(); )
                    if (it.next().getId() == deadSquad.getId())
                        it.remove();
        }
        // The rebuild re-keys the remaining squads, including a teleported AI squad at its new
        // target.
        refreshSquadMap();
    }

    private void teleportTo(Squad squad, Pos pos) {
        squad.teleportTo(pos);
    }

    public WarMageGame getGame() {
        return game;
    }

    public void setGame(WarMageGame game) {
        this.game = game;
    }

    /**
     * Counts settlements of the type and team whatever their build progress, unlike
     * getSettlements(type, team), which counts only finished ones.
     */
    public int getSettlementCount(int type, Team team) {
        int cnt = 0;
        for (Settlement s : settlements)
            if (s.getType() == type && s.getTeam() == team)
                cnt++;
        return cnt;
    }

    /**
     * Includes only settlements with build progress of at least 100; a null team matches every
     * team.
     */
    public List<Settlement> getSettlements(int type, Team team) {
        LinkedList<Settlement> list = new LinkedList<Settlement>();
        for (Settlement s : settlements)
            if (s.getType() == type && (s.getBuildProgress() >= 100))
                if (s.getTeam() == team || team == null)
                    list.add(s);
        return list;
    }

    /**
     * Scans every cell, so every tile must be non-null.
     */
    public List<Tile> getTiles(int type) {
        LinkedList<Tile> list = new LinkedList<Tile>();

        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++)
                if (tiles[x][y].getType() == type)
                    list.add(tiles[x][y]);
        return list;
    }

    /**
     * Each call returns new Pos objects, so callers may keep or change them.
     */
    public List<Pos> getTilePositions(int type) {
        LinkedList<Pos> list = new LinkedList<Pos>();

        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 100; y++)
                if (tiles[x][y].getType() == type)
                    list.add(new Pos(x, y));
        return list;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    /**
     * Returns null for a null position, a cell off the map or a cell that is not a settlement.
     */
    public static Settlement getSettlementAt(Pos pos) {
        Settlement settlement = null;
        if (getInstance().getTile(pos) instanceof Settlement)
            settlement = (Settlement) getInstance().getTile(pos);
        return settlement;
    }

    /**
     * Collects units from settlement types 15, 5, 6 and 9 on any team; other types add nothing.
     */
    public List<Unit> getPlayerUnitsFromSettlements() {
        LinkedList<Unit> units = new LinkedList<Unit>();
        for (Settlement set : getInstance().getSettlements())
            switch (set.getType()) {
                // Type 15 contributes only the non-null units of its first army.
                case 15:
                    if (set != null)
                        if (set.getArmies() != null)
                            if (!set.getArmies().isEmpty() && set.getArmies().get(0) != null)
                                for (Unit unit : set.getArmies().get(0).getUnitList()) {
                                    if (unit != null)
                                        units.add(unit);
                                }
                    break;
                // Types 5, 6 and 9 contribute every assigned unit plus the units of all their
                // armies, with no null filtering.
                case 5:
                case 6:
                case 9:
                    if (set != null)
                        for (Unit unit : set.getAssignedUnits())
                            units.add(unit);
                    if (set != null)
                        if (set.getArmies() != null)
                            for (Squad squad : set.getArmies())
                                for (Unit unit : squad.getUnitList())
                                    units.add(unit);
                    break;
            }

        return units;
    }

    /* create settlement if necessary. return the new
    settlement or null */
    public Settlement createSettlementIfNecessary(int tileType, Pos hex) {
        Settlement s = null;
        // For a known type, any settlement already on the cell is dropped from the list, and the
        // new one is written to both the grid and the list. PLAYER owns types 2, 5, 6, 13, 15, 35,
        // 36, 37, 41, 42, 44 and 46; AI owns 7 and 25 to 27; NONE owns 9, which is a Mine, and 14.
        // Any other type returns null and changes nothing.
        switch (tileType) {
            case 2:
            case 5:
            case 13:
            case 15:
            case 35:
            case 41:
            case 42:
            case 44:
                if (getTile(hex) instanceof Settlement)
                    settlements.remove(getTile(hex));
                s = new Settlement(tileType, hex, Team.PLAYER);
                tiles[hex.getRoundedX()][hex.getRoundedY()] = s;
                settlements.add(s);
                break;
            case 6:
                if (getTile(hex) instanceof Settlement)
                    settlements.remove(getTile(hex));
                s = new Farm(tileType, hex, Team.PLAYER);
                tiles[hex.getRoundedX()][hex.getRoundedY()] = s;
                settlements.add(s);
                break;
            case 37:
                if (getTile(hex) instanceof Settlement)
                    settlements.remove(getTile(hex));
                s = new AlchemistLab(tileType, hex, Team.PLAYER);
                tiles[hex.getRoundedX()][hex.getRoundedY()] = s;
                settlements.add(s);
                break;
            case 7:
            case 25:
            case 26:
            case 27:
                if (getTile(hex) instanceof Settlement)
                    settlements.remove(getTile(hex));
                s = new Settlement(tileType, hex, Team.AI);
                tiles[hex.getRoundedX()][hex.getRoundedY()] = s;
                settlements.add(s);
                break;
            case 9:
                if (getTile(hex) instanceof Settlement)
                    settlements.remove(getTile(hex));
                s = new Mine(tileType, hex, Team.NONE);
                tiles[hex.getRoundedX()][hex.getRoundedY()] = s;
                settlements.add(s);
                break;
            case 14:
                if (getTile(hex) instanceof Settlement)
                    settlements.remove(getTile(hex));
                s = new Settlement(tileType, hex, Team.NONE);
                tiles[hex.getRoundedX()][hex.getRoundedY()] = s;
                settlements.add(s);
                break;
            case 36:
                if (getTile(hex) instanceof Settlement)
                    settlements.remove(getTile(hex));
                s = new Settlement(tileType, hex, Team.PLAYER);
                tiles[hex.getRoundedX()][hex.getRoundedY()] = s;
                settlements.add(s);
                break;
            case 46:
                if (getTile(hex) instanceof Settlement)
                    settlements.remove(getTile(hex));
                s = new Settlement(tileType, hex, Team.PLAYER);
                tiles[hex.getRoundedX()][hex.getRoundedY()] = s;
                settlements.add(s);
                break;
        }
        return s;
    }

    /**
     * Only type 3 gets a Forest instance; every other type leaves the cell unchanged.
     */
    public void createForestIfNecessary(int tileType, Pos hex) {
        switch (tileType) {
            case 3:
                Forest f = new Forest();
                tiles[hex.getRoundedX()][hex.getRoundedY()] = f;
                break;
        }
    }

    public void clearCollectibles() {
        System.out.println("clear collectibles");
        collectibles.clear();
    }

    /**
     * Handles server replies: it answers squad-lock requests, queues polled updates for the frame
     * loop, and handles the coop login, which can make this client the master.
     */
    @Override
    public void incomingFromServer(CommandType command, Map<String, List<String>> data, Throwable t) {
        // make a copy of headers, data can change later even if this
        // operation should be finished
        Map<String, List<String>> dataCopied = new HashMap<String, List<String>>();
        // putAll copies only the keys; the value lists are still shared with the incoming map.
        dataCopied.putAll(data);

        if (command != null)
            switch (command) {
                case SQUAD_LOCK:
                    squadLockReceived(dataCopied);
                    break;
                case POLL:
                    int cnt = 0;
                    // Polled updates use numbered keys from 0 to 9999, and gaps between indexes
                    // are allowed. For example, the presence of "player4" creates an update from
                    // "command4" and the other keys ending in 4.
                    for (int i = 0; i < 10000; i++) {
                        if (data.get("player" + i) != null) {
                            cnt++;
                            CommandType commandReceived = CommandType.valueOf(data.get("command" + i).get(0));
                            Update update = new Update(commandReceived, "", data.get("player" + i).get(0));
                            Map<String, List<String>> currentHeaders = splitHeaders(dataCopied, i);
                            update.setData(currentHeaders);
                            updates.add(update);
                        }
                    }
                    System.out.print(cnt + ".");
                    break;
                case LOGIN_COOP:
                    Gdx.app.log("World", "Login response received");

                    // A non-numeric session id makes Integer.parseInt throw a
                    // NumberFormatException.
                    if (data.get("sessionid") != null) {
                        int id = Integer.parseInt(data.get("sessionid").get(0));
                        WarMageGame.getInstance().getNetwork().setSessionId(id);
                    }

                    if (data.get("requestCommand") != null)
                        CommandType.valueOf(data.get("requestCommand").get(0));
                    else if (data.get("requestcommand") != null)
                        CommandType.valueOf(data.get("requestcommand").get(0));

                    String enableText;
                    // The AI flag key is accepted in either case; if neither key is present, the
                    // get on "ai" returns null and throws.
                    if (data.get("AI") != null)
                        enableText = data.get("AI").get(0);
                    else
                        enableText = data.get("ai").get(0);
                    // The client told to enable the AI becomes the master. Its squad and the
                    // remote squad swap their ids and places, so the two clients agree on which
                    // squad is which.
                    if ("enable".equals(enableText)) {
                        AI.getInstance().setActive(true);
                        AI.getInstance().setExpand(true);
                        WarMageGame.getInstance().setMaster(true);
                        Gdx.app.log("World", "Switching Player <-> RemotePlayer squads");
                        // Both lookups go through getSquadAt, so both squads must be found at
                        // their own positions for the swap to proceed.
                        Squad playerSquad = getInstance().getSquadAt(Player.getInstance().getSquad().getPos());
                        Squad remoteSquad = getInstance().getSquadAt(RemotePlayer.getInstance().getSquad().getPos());
                        Integer playerId = playerSquad.getId();
                        Integer remoteId = remoteSquad.getId();
                        playerSquad.setId(remoteId);
                        remoteSquad.setId(playerId);
                        Pos playerPos = new Pos(playerSquad.getPos().x, playerSquad.getPos().y);
                        Pos remotePos = new Pos(remoteSquad.getPos().x, remoteSquad.getPos().y);
                        // The remote squad moves first: setMoveTarget re-keys a squad in the
                        // squad map, and the player squad's new place is still the remote's key.
                        remoteSquad.setMoveTarget(playerPos);
                        remoteSquad.getPos().set(playerPos);
                        playerSquad.setMoveTarget(remotePos);
                        playerSquad.getPos().set(remotePos);
                    }
                    break;

            }
    }

    /**
     * Strips the index suffix from the known keys; for example, with i = 3 "pos3" becomes "pos".
     * Keys for other indexes, and unknown names, are dropped.
     */
    private Map<String, List<String>> splitHeaders(Map<String, List<String>> headers, int i) {
        Map<String, List<String>> actual = new HashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (("player" + i).equals(header.getKey()))
                actual.put("player", header.getValue());
            if (("command" + i).equals(header.getKey()))
                actual.put("command", header.getValue());
            if (("team" + i).equals(header.getKey()))
                actual.put("team", header.getValue());
            if (("payload" + i).equals(header.getKey()))
                actual.put("payload", header.getValue());
            if (("pos" + i).equals(header.getKey()))
                actual.put("pos", header.getValue());
            if (("homepos" + i).equals(header.getKey()))
                actual.put("homepos", header.getValue());
            if (("progress" + i).equals(header.getKey()))
                actual.put("progress", header.getValue());
            if (("type" + i).equals(header.getKey()))
                actual.put("type", header.getValue());
            if (("squadid" + i).equals(header.getKey()))
                actual.put("squadid", header.getValue());
            if (("team" + i).equals(header.getKey()))
                actual.put("team", header.getValue());
        }
        return actual;
    }

    /**
     * Applies at most one queued update per frame, oldest first, and only while every squad stands
     * still, so a move finishes before the next update is applied.
     */
    private void processUpdatesReceived(List<Update> updates) {
        if (allSquadsStandStill() && updates.size() > 0) {
            System.out.println(Player.getInstance().getName() + " + got " + updates.size() + " updates.");

            Update update = updates.get(0);
            CommandType command = update.getCommand();
            if (command != null) {
                switch (command) {
                    case SQUAD_MOVE:
                        syncSquadMove(update);
                        break;
                    case SQUAD_UPDATE:
                        syncSquad(update);
                        break;
                    case AI_ELIMINATED:
                        aiEliminated(update);
                        break;
                    case BUILD:
                        syncBuild(update);
                        break;
                    case REMOVE_COLLECTIBLE:
                        syncRemoveCollectible(update);
                        break;
                    case ADD_COLLECTIBLE:
                        syncAddCollectible(update);
                        break;
                    case END_TURN:
                        endTurn(update);
                        break;
                    default:
                        break;
                }
                // The head is removed only after it has been handled, so an update whose handler
                // throws stays at the head of the queue.
                updates.remove(0);
            }
        }
    }

    /**
     * Checks only squads in the map; a squad not in the map does not hold back updates.
     */
    private boolean allSquadsStandStill() {
        for (Squad squad : squadMap.values())
            if (squad.isMoving()) {
                return false;
            }
        return true;
    }

    /**
     * The isBaseDestroyed guard makes a repeated elimination message harmless.
     */
    private void aiEliminated(Update update) {
        if (!AI.getInstance().isBaseDestroyed()) {
            getInstance().burnAIAreas();
            AI.getInstance().destroyBase();
        }
    }

    /**
     * scheduleDeploy receives the cell and whether the server answered "OK".
     */
    private void squadLockReceived(Map<String, List<String>> dataCopied) {
        String response = dataCopied.get("response").get(0);
        String posText = dataCopied.get("pos").get(0);
        Pos pos = new Pos();
        pos.parse(posText);
        WarMageGame.getInstance().getScreenManager().getWorldScreen().scheduleDeploy(pos, response.equals("OK"));
    }

    /**
     * Passes sendUpdate as false, so a removal received from a peer is not sent back to the
     * server.
     */
    private void syncRemoveCollectible(Update update) {
        String posText = update.getData().get("pos").get(0);
        Pos pos = new Pos();
        pos.parse(posText);
        getInstance().removeCollectible(pos.getRoundedX(), pos.getRoundedY(), false);
    }

    /**
     * The payload is a Base64-encoded JSON Item. After decoding it is merged into the stack on its
     * own cell.
     */
    private void syncAddCollectible(Update update) {
        String collectibleJson = Base64Coder.decodeString(update.getData().get("payload").get(0));
        Item collectible = new Json().fromJson(Item.class, collectibleJson);
        int x = collectible.getPos().getRoundedX();
        int y = collectible.getPos().getRoundedY();
        getInstance().addCollectible(x, y, collectible);
    }

    /**
     * Replaces a local squad with the serialized copy from the payload. The branch depends on
     * whether the copy is the remote player's squad, the AI main squad or any other squad.
     */
    private void syncSquad(Update update) {
        // Only the first '|'-separated part is parsed, and only the first squad in it is used.
        String[] lines = update.getData().get("payload").get(0).split("\\|");
        List<Squad> squads = GwtFileUtil.gwtLoadSquads(null, lines[0], false);
        if (lines[0] == null || squads == null || squads.size() == 0)
            System.out.println();
        Squad squad = squads.get(0);
        Pos pos = new Pos(squad.getPos().x, squad.getPos().y);
        // A player-team squad carrying the remote player's id, sent by another player, becomes the
        // REMOTE_PLAYER squad. An update from this same player is ignored here.
        if (squad.getTeam() == Team.PLAYER &&
                squad.getId() == RemotePlayer.getInstance().getSquad().getId()) {
            if (!Player.getInstance().getName().equals(update.getData().get("player").get(0))) {
                squad.setTeam(Team.REMOTE_PLAYER);
                RemotePlayer.getInstance().setSquad(squad);
                getInstance().killSquad(getInstance().getSquadAt(pos));
                // The team has just been set to REMOTE_PLAYER, so the condition holds and the
                // squad is always re-added.
                if (!squad.isAllDead() || squad.getTeam() == Team.REMOTE_PLAYER)
                    getInstance().addSquad(squad);
            }
        } else if (squad.getTeam() == Team.AI) {
            // copy move points
            int aiMoves = AI.getInstance().getMainSquad().getMoves();
            Pos oldPos = new Pos(
                    AI.getInstance().getMainSquad().getPos().getRoundedX(),
                    AI.getInstance().getMainSquad().getPos().getRoundedY());
            int x = AI.getInstance().getMainSquad().getPos().getRoundedX();
            int y = AI.getInstance().getMainSquad().getPos().getRoundedY();
            // The old AI squad's key is removed by its current cell. The incoming squad then keeps
            // the local move count, so network copies do not refill the AI's moves.
            squadMap.remove(new GridPoint2(x, y));
            squad.setMoves(aiMoves);
            getInstance().addSquad(squad);
            AI.getInstance().setMainSquad(squad);
        } else {
            // Any other squad replaces whatever stands on its cell, and it is re-added only if it
            // still has a living unit.
            getInstance().killSquad(getInstance().getSquadAt(pos));
            if (!squad.isAllDead() || squad.getTeam() == Team.REMOTE_PLAYER) {
                // A non-empty home position, given as JSON, attaches the squad to the settlement
                // there; that cell must hold a settlement.
                String homePosText = update.getData().get("homepos").get(0);
                if (!homePosText.isEmpty() && !"null".equals(homePosText)) {
                    String posText = update.getData().get("homepos").get(0);
                    Json json = new Json();
                    Pos pos1 = json.fromJson(Pos.class, posText);
                    Settlement settlement = getSettlementAt(pos1);
                    settlement.getArmies().add(squad);
                }
                getInstance().addSquad(squad);
            }
        }
    }

    /**
     * Applies a build received from the server, passing authorized as true so that build changes
     * the map locally instead of sending again.
     */
    private void syncBuild(Update update) {
        String posText = update.getData().get("pos").get(0);
        int settlementType = Integer.parseInt(update.getData().get("type").get(0));
        Team team = Team.valueOf(update.getData().get("team").get(0));
        Pos pos = new Pos();
        pos.parse(posText);
        // Positions off the map are dropped before any grid access.
        if (!isOnMap(pos))
            return;
        Settlement s = World.getSettlementAt(pos);
        // A cell that already holds a settlement of the same type is not rebuilt; only its
        // progress is updated.
        if (s == null || s.getType() != settlementType)
            build(pos, settlementType, true, team);
        // s is looked up before build runs, so the progress is set only on a settlement that
        // existed before this call.
        String progressStr = update.getData().get("progress").get(0);
        if (s != null)
            if (progressStr != null)
                if (!progressStr.isEmpty() && !"null".equals(progressStr))
                    s.setBuildProgress(Integer.parseInt(progressStr));
    }

    /**
     * Checks both the rounded and the truncated coordinates, because build indexes the grid with
     * getRoundedX and with (int) casts.
     */
    private boolean isOnMap(Pos pos) {
        int x = pos.getRoundedX();
        int y = pos.getRoundedY();
        return x >= 0 && x < 100 && y >= 0 && y < 100
                && (int) pos.x >= 0 && (int) pos.x < 100
                && (int) pos.y >= 0 && (int) pos.y < 100;
    }

    /**
     * Starts a squad moving toward a target received from the server. The AI main squad is matched
     * by id; other squads are matched by id, or taken to be the remote player's squad.
     */
    private void syncSquadMove(Update update) {
        String payload = Base64Coder.decodeString(update.getData().get("payload").get(0));
        Team team = Team.valueOf(update.getData().get("team").get(0));
        Integer squadId = Integer.parseInt(update.getData().get("squadid").get(0));
        // The decoded payload is wrapped in braces and parsed with the lenient JsonReader; the
        // first two values under "pos" become x and y. For example, "pos":[12,7] gives (12, 7).
        // Without a "pos" entry, pos keeps its default.
        JsonValue root = new JsonReader().parse("{" + payload + "}").getChild("pos");
        Pos pos = new Pos();
        if (root != null) {
            pos.x = root.asFloat();
            pos.y = root.next.asFloat();
        }


        // Any squad standing on the AI's target, other than the AI squad itself, is killed before
        // the AI moves there.
        if (team == Team.AI && squadId == AI.getInstance().getMainSquad().getId()) {
            System.out.println(update.getPlayerName() + " move AI to: " + pos);
            Squad squad = AI.getInstance().getMainSquad();
            Squad occupiedBy = getInstance().getSquadAt(pos);
            if (squad != occupiedBy) // if not the same squad
                getInstance().killSquad(occupiedBy);
            if (squad != null) {
                squad.setMoveTarget(pos);
                squad.startMovement(false, false);
            }
        } else {
            System.out.println("moving squad id " + squadId);
            Squad squad = getSquadById(squadId);
            // For updates from another player, player or remote-player team values refer to that
            // player's squad, which is the RemotePlayer squad on this client.
            if (!update.getPlayerName().equals(Player.getInstance().getName()))
                if (Team.REMOTE_PLAYER.toString().equals(update.getData().get("team").get(0)) ||
                        Team.PLAYER.toString().equals(update.getData().get("team").get(0)))
                    squad = RemotePlayer.getInstance().getSquad();

            if (squad != null) {
                squad.setMoveTarget(pos);
                squad.startMovement(false, false);
            }
        }
    }

    /**
     * Linear search over the current map; returns null when no squad has the id.
     */
    private Squad getSquadById(Integer squadId) {
        Squad squad;
        for (Iterator<Squad> iterator = squadMap.values().iterator(); iterator.hasNext(); ) {
            squad = iterator.next();
            if (squad.getId() == squadId)
                return squad;
        }

        return null;
    }

    /**
     * Marks every fort tile as burning; extinguishFires later turns those cells into ruins.
     */
    public void burnAIAreas() {
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                Tile tile = getInstance().getTile(x, y);
                if (tile.isFort())
                    tile.burn();
            }
        }
    }


    /**
     * Starts a new turn: it restores moves, lets the master harvest and feed, grants mana, spawns
     * refugees, spreads vines, heals, and refreshes the moves of worker squads.
     */
    public void endTurn(Update update) {
        addNotification("A new turn begins!");

        // A null update, meaning a locally started turn, or one from another player restores the
        // player's moves; this player's own echoed turn does not.
        if (update == null || !update.getPlayerName().equals(Player.getInstance().getName())) {
            Player.getInstance().getSquad().restoreMoves();
        }
        if (AI.getInstance() != null)
            if (AI.getInstance().getMainSquad() != null) {
                AI.getInstance().getMainSquad().restoreMoves(10);
                AI.getInstance().restoreBuildPoints(5);
            }
        // Only the master harvests farms and feeds the AI, so the two clients do not both do so.
        if (game.isMaster()) {
            refreshFarms(true); // get food
            AI.getInstance().eat();
        }

        // Each completed type-2 settlement gives 2 mana, plus 10 for a type-45 node found near it
        // that has not been counted yet. For example, two towers sharing one node give 2 + 2 + 10
        // = 14.
        int manaGain = 0;
        LinkedList<Pos> nodes = new LinkedList<Pos>();
        for (Settlement settlement : settlements)
            if (settlement.getType() == 2 && settlement.getBuildProgress() == 100) {
                manaGain += 2;
                Pos nodePos = scanner.scanForTile(settlement.getPos(), 45, 5, false, true);
                if (nodePos != null)
                    if (!nodes.contains(nodePos)) {
                        nodes.add(nodePos);
                        manaGain += 10;
                    }
            }
        spawnRefugees();
        vinesSpread();
        healPlayerUnits();

        Player.getInstance().gainMana(manaGain);
        // Refugees, carriers, woodcutters and builders always get their moves back; miners get
        // them back only if they have a home.
        for (Squad squad : getSquads()) {
            if (squad.isRefugee())
                squad.restoreMoves();
            if (squad.containsUnit(UnitType.CARRIER))
                squad.restoreMoves();
            if (squad.containsUnit(UnitType.WOODCUTTER))
                squad.restoreMoves();
            if (squad.containsUnit(UnitType.BUILDER))
                squad.restoreMoves();
            if (squad.containsUnit(UnitType.MINER))
                if (squad.getHome() != null)
                    squad.restoreMoves();
        }
    }

    private void addNotification(String text) {
        if (game.getScreenManager() != null)
            if (game.getScreenManager().getWorldScreen() != null)
                game.getScreenManager().getWorldScreen().addNotification(text);
    }

    /**
     * On the master only, each type-46 tile with free, passable ground has a 1-in-5 chance, if its
     * settlement still has ammo, to send out two refugees toward a type-44 building the scanner
     * finds.
     */
    private void spawnRefugees() {
        if (game.isMaster())
            for (Pos campPos : getTilePositions(46)) {
                if (Helper.dice(5) == 1)
                    if (isGroundEmptyAndPassable(campPos, null)) {
                        Settlement camp = getSettlementAt(campPos);
                        // The type-46 cell must hold a settlement, because getAmmo is called on
                        // the result without a null check.
                        if (camp.getAmmo() > 0) {
                            Squad spawned = new Squad(campPos.getRoundedX(), campPos.getRoundedY(), Team.PLAYER);
                            UnitType type;
                            // The first refugee's type comes from one roll and the second's from
                            // an independent roll, so the pair can be of either mix.
                            if (Helper.dice(2) == 1)
                                type = UnitType.REFUGEE;
                            else
                                type = UnitType.REFUGEE_FEMALE;
                            Unit refugee1 = factory.build(type, 1, 1, Team.PLAYER);
                            spawned.getFormation()[1][1] = refugee1;
                            type = UnitType.REFUGEE;
                            if (Helper.dice(2) != 1)
                                type = UnitType.REFUGEE_FEMALE;
                            Unit refugee2 = factory.build(type, 2, 1, Team.PLAYER);
                            spawned.getFormation()[2][1] = refugee2;
                            getInstance().addSquad(spawned);
                            getInstance().refreshSquadMap();
                            // addSquad has already re-keyed the map; the squad then heads for the
                            // building found within a range of 100, and the camp loses one unit of
                            // ammo.
                            Pos safePlace = scanner.scanForBuilding(44, campPos, 100);
                            spawned.setDistantTarget(safePlace);
                            camp.decreaseAmmo(1);
                        }
                    }
            }
    }

    /**
     * On the master only, hires at most one worker per finished player building per call. Type-44
     * settlements hire a builder or a carrier, type-41 settlements a woodcutter, and type-42
     * settlements a miner, each only while its cell is free and it has no army.
     */
    private void spawnWorkers() {
        if (game.isMaster()) {
            // For each type-44 settlement, the checks run in priority order, and every one
            // requires an empty army list, so the first hire blocks all later ones in this call.
            for (Settlement outpost : getInstance().
                    getSettlements(44, Team.PLAYER)) {
                Squad spawned = null;

                Pos mineral = scanner.scanForItemTypes(outpost.getPos(), true, Item.getMinerals(), 3);
                // A squad standing on the building's cell blocks hiring for this call.
                if (getSquadAt(outpost.getPos()) == null) {
                    Pos buildSite = scanner.scanForBuildSitesWithResources(outpost.getPos(), 4);
                    int woodMissing = getWoodMissingAtBuildSite(buildSite);
                    int stoneMissing = getStoneMissingAtBuildSite(buildSite);
                    // try to hire builder
                    if (buildSite != null && woodMissing == 0 && outpost.getArmies().size() < 1 &&
                            stoneMissing == 0) {
                        // A builder is hired when a build site with resources lies within 4 and is
                        // missing neither wood nor stone.
                        spawned = new Squad(outpost.getPos().getRoundedX(), outpost.getPos().getRoundedY(), Team.PLAYER);
                        spawned.getFormation()[1][1] = factory.build(UnitType.BUILDER, 1, 1, Team.PLAYER);
                        addSquad(spawned);
                        outpost.getArmies().add(spawned);
                    }

                    // try to hire carrier for minerals
                    if (mineral != null && outpost.getArmies().size() < 1) {
                        // A carrier is hired for minerals found within 3.
                        spawned = new Squad(outpost.getPos().getRoundedX(), outpost.getPos().getRoundedY(), Team.PLAYER);
                        spawned.getFormation()[1][1] = factory.build(UnitType.CARRIER, 1, 1, Team.PLAYER);
                        getInstance().addSquad(spawned);
                        outpost.getArmies().add(spawned);
                    }

                    // try to hire wood carrier
                    int woodAtHome = getCollectibleQuantity(outpost.getPos(), ItemType.WOOD);
                    // Below 5 wood at home, a carrier is hired for wood within 5; a type-41
                    // settlement within 3 that holds wood takes precedence as the source.
                    if (woodAtHome < 5) {
                        Pos woodPos = scanner.scanForItemType(outpost.getPos(), true, true, ItemType.WOOD, 5);
                        // take wood if outpost is near enough to a woodcutter's hut
                        for (Settlement s : getSettlements(41, Team.PLAYER)) {
                            if (getCollectibleQuantity(s.getPos(), ItemType.WOOD) > 0 &&
                                    outpost.getPos().hexDistance(s.getPos()) <= 3)
                                woodPos = s.getPos();
                        }
                        // Hiring depends only on woodPos being found, so the last matching type-41
                        // settlement in the loop sets the source.
                        if (woodPos != null && outpost.getArmies().size() < 1) {
                            spawned = new Squad(outpost.getPos().getRoundedX(), outpost.getPos().getRoundedY(), Team.PLAYER);
                            spawned.getFormation()[1][1] = factory.build(UnitType.CARRIER, 1, 1, Team.PLAYER);
                            getInstance().addSquad(spawned);
                            outpost.getArmies().add(spawned);
                        }
                    }
                    // try to hire stone carrier
                    int stoneAtHome = getCollectibleQuantity(outpost.getPos(), ItemType.STONE);
                    if (stoneAtHome < 5) {
                        // take stone if outpost is near enough to a stonecutter's hut
                        for (Settlement s : getSettlements(42, Team.PLAYER)) {
                            if (getCollectibleQuantity(s.getPos(), ItemType.STONE) > 0 &&
                                    outpost.getPos().hexDistance(s.getPos()) <= 3)
                                if (outpost.getArmies().size() < 1) {
                                    spawned = new Squad(outpost.getPos().getRoundedX(), outpost.getPos().getRoundedY(), Team.PLAYER);
                                    spawned.getFormation()[1][1] = factory.build(UnitType.CARRIER, 1, 1, Team.PLAYER);
                                    getInstance().addSquad(spawned);
                                    outpost.getArmies().add(spawned);
                                }
                        }
                    }
                    // try to carry collectibles to build sites
                    for (Settlement settlement : getSettlements())
                        if (settlement.getBuildProgress() < 100 && outpost.getArmies().size() < 1) {
                            // Any unfinished settlement that needs a resource this building holds
                            // at home triggers a carrier; the army-size test limits it to one.
                            Pos buildSite2 = settlement.getPos();
                            if (buildSite2 != null && outpost.getArmies().size() < 1 && woodAtHome > 0 &&
                                    getWoodMissingAtBuildSite(buildSite2) > 0) {
                                spawned = new Squad(outpost.getPos().getRoundedX(), outpost.getPos().getRoundedY(), Team.PLAYER);
                                spawned.getFormation()[1][1] = factory.build(UnitType.CARRIER, 1, 1, Team.PLAYER);
                                addSquad(spawned);
                                outpost.getArmies().add(spawned);
                            }
                            if (buildSite2 != null && outpost.getArmies().size() < 1 && stoneAtHome > 0 &&
                                    getStoneMissingAtBuildSite(buildSite2) > 0) {
                                spawned = new Squad(outpost.getPos().getRoundedX(), outpost.getPos().getRoundedY(), Team.PLAYER);
                                spawned.getFormation()[1][1] = factory.build(UnitType.CARRIER, 1, 1, Team.PLAYER);
                                addSquad(spawned);
                                outpost.getArmies().add(spawned);
                            }
                        }
                }
                // In coop the one possible new squad is sent to the server so the peer adds it
                // too.
                if (WarMageGame.isCoopGame())
                    if (spawned != null)
                        WarMageGame.getInstance().getNetwork().updateSquad(spawned);
            }
            // A woodcutter is hired when there is less than 5 wood at home and a forest that is
            // not burning, or wood on the ground, lies within 3.
            for (Settlement woodcutterHut : getInstance().
                    getSettlements(41, Team.PLAYER)) {
                Squad spawned = null;
                if (getSquadAt(woodcutterHut.getPos()) == null) {
                    int woodAtHome = getCollectibleQuantity(woodcutterHut.getPos(), ItemType.WOOD);
                    if (woodAtHome < 5 && woodcutterHut.getArmies().size() < 1) {
                        Pos forestPos = scanner.scanForNonBurningForest(woodcutterHut.getPos(), 3);
                        Pos woodPos = scanner.scanForItemType(woodcutterHut.getPos(), true, true, ItemType.WOOD, 3);
                        if (forestPos != null || woodPos != null)
                            if (woodcutterHut.getArmies().size() < 1) {
                                spawned = new Squad(woodcutterHut.getPos().getRoundedX(), woodcutterHut.getPos().getRoundedY(), Team.PLAYER);
                                spawned.getFormation()[1][1] = factory.build(UnitType.WOODCUTTER, 1, 1, Team.PLAYER);
                                getInstance().addSquad(spawned);
                                woodcutterHut.getArmies().add(spawned);
                                if (WarMageGame.isCoopGame())
                                    if (spawned != null)
                                        WarMageGame.getInstance().getNetwork().updateSquad(spawned);
                            }
                    }
                }
            }
            // A miner is hired when a mountain tile lies within 3 and there is less than 5 stone
            // at home.
            for (Settlement quarry : getInstance().
                    getSettlements(42, Team.PLAYER)) {
                Squad spawned = null;
                if (getSquadAt(quarry.getPos()) == null) {
                    Pos position = scanner.scanForTiles(quarry.getPos(), Tile.getMountains(), 3, false);
                    if (position != null)
                        if (quarry.getArmies().size() < 1) {
                            if (quarry.getArmies().size() < 1)
                                if (getInstance().getCollectibleQuantity(quarry.getPos(), ItemType.STONE) < 5) {
                                    spawned = new Squad(quarry.getPos().getRoundedX(), quarry.getPos().getRoundedY(), Team.PLAYER);
                                    spawned.getFormation()[1][1] = factory.build(UnitType.MINER, 1, 1, Team.PLAYER);
                                    getInstance().addSquad(spawned);
                                    quarry.getArmies().add(spawned);
                                    if (WarMageGame.isCoopGame())
                                        if (spawned != null)
                                            WarMageGame.getInstance().getNetwork().updateSquad(spawned);
                                }
                        }
                }
            }
        }
    }

    /**
     * Takes amount from the item on the cell, and removes the item, sending the removal to the
     * server in coop, once its quantity reaches zero or less. The item is returned even after
     * removal, possibly with a quantity of zero or less.
     */
    public Item consumeCollectible(int x, int y, ItemType type, int amount) {
        Item collectible = getCollectible(x, y, type);
        if (collectible != null)
            if (collectible.getType() == type) {
                collectible.decQuantity(amount);
                if (collectible.getQuantity() <= 0)
                    removeCollectible(x, y, type, true);
            }
        return collectible;
    }

    /**
     * Returns 0 for a null site or a cell with no stack of that type.
     */
    public int getCollectibleQuantity(Pos site, ItemType type) {
        int i = 0;
        if (site != null) {
            Item collectible = getCollectible(site, type);
            if (collectible != null)
                if (collectible.getType() == type) {
                    i = collectible.getQuantity();
                }
        }
        return i;
    }

    /**
     * Reuses justAPos, so this call is not reentrant; the result is returned as Object and callers
     * must cast it.
     */
    public Object getSettlementAt(int x, int y) {
        justAPos.set(x, y);
        return getSettlementAt(justAPos);
    }

    /**
     * Wood still needed is the share of the price for the unfinished part, minus wood already on
     * site, and never below 0. For example, a price of 20, progress 40 and 5 present give 60 × 20
     * / 100 - 5 = 7. A non-null site must hold a settlement.
     */
    public int getWoodMissingAtBuildSite(Pos site) {
        int i = 0;
        if (site != null) {
            Settlement settlement = getSettlementAt(site);
            int progress = settlement.getBuildProgress();
            int woodPresent = getCollectibleQuantity(site, ItemType.WOOD);
            int woodPrice = settlement.getWoodPrice();
            // Integer division truncates; a price of 7 at 50 progress needs 350 / 100 = 3 before
            // wood on site is subtracted.
            i = Math.max(((100 - progress) * woodPrice / 100) - woodPresent, 0);
        }
        return i;
    }

    /**
     * Stone still needed is the full price minus stone on site, never below 0, whatever the
     * progress; for example, a price of 10 with 4 present gives 6.
     */
    public int getStoneMissingAtBuildSite(Pos site) {
        int i = 0;
        if (site != null) {
            Settlement settlement = getSettlementAt(site);
            int progress = settlement.getBuildProgress();
            int stonePresent = getCollectibleQuantity(site, ItemType.STONE);
            int stonePrice = settlement.getStonePrice();
            i = Math.max(stonePrice - stonePresent, 0);
        }
        return i;
    }

    public LinkedList<Effect> getEffects() {
        return effects;
    }

    public void setEffects(LinkedList<Effect> effects) {
        this.effects = effects;
    }

    /**
     * The target is truncated to a grid cell. Tiles other than types 18, 26 and 44 are destroyed,
     * and any squad on the cell takes damage.
     */
    public void fireballHit(Vector2 target) {
        int x = (int) target.x;
        int y = (int) target.y;

        Pos pos = new Pos(x, y);
        Tile tileThere = getTile(pos);
        // A settlement is demolished and its cell becomes type 1; any other tile becomes 40 if it
        // is an AI building, or 39 otherwise.
        if (tileThere.getType() != 18 &&
                tileThere.getType() != 26 &&
                tileThere.getType() != 44) {
            Tile tile = new Tile(1);
            Settlement s = getSettlementAt(pos);
            if (s != null)
                s.demolish(true);
            else {
                if (tileThere.isAIBuilding())
                    tile = new Tile(40);
                else
                    tile = new Tile(39);
            }
            tiles[pos.getRoundedX()][pos.getRoundedY()] = tile;
            WorldScreen screen = WarMageGame.getInstance().getScreenManager().getWorldScreen();
            if (screen != null)
                screen.redrawScreen();
        }
        // The squad takes dice(50) + 25 damage. The AI main squad respawns when every unit in it
        // has died.
        Squad squad = getSquadAt(pos);
        if (squad != null) {
            squad.hitAll(Helper.dice(50) + 25);
            if (squad == AI.getInstance().getMainSquad())
                if (squad.isAllDead())
                    AI.getInstance().respawn();
        }

        Helper.playSound(game.getLoader(), 1023);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Launches a fire arrow at the target and spends 20 mana. Callers must make sure the player
     * can afford it.
     */
    public void shootFireballAt(Pos target, boolean instantExplosion) {
        FireArrow fireArrow = new FireArrow(Dungeon.getInstance(), null, target, true);
        if (instantExplosion)
            fireArrow.getPos().set(target.x, target.y);
        else {
            // A delayed shot starts up and to one side of the target, offset by 18; for example, a
            // target of (40, 30) with dice(8) = 4 starts at (26, 48).
            fireArrow.getPos().set(target.x - 18 + Helper.dice(8), target.y + 18);
        }
        fireArrow.setTarget(new Pos(target));
        fireArrow.retarget(0.1f);
        getInstance().getEffects().add(fireArrow);
        Helper.playSound(game.getLoader(), 1022, 0.6f);
        Player.getInstance().spendMana(20);
    }

    /**
     * The squad is teleported, then the map is rebuilt so cell lookups find it at its new place.
     * It is made invisible, and an effect is added at the target cell.
     */
    public void teleportSquadTo(Squad squad, Pos clickedHex) {
        squad.teleportTo(clickedHex);
        refreshSquadMap();
        Helper.playSound(game.getLoader(), 1029, 0.1f);
        // set visible false
        squad.setAlpha(0);
        Effect effect = new Effect(22, clickedHex.getRoundedX(), clickedHex.getRoundedY(), true);
        effects.add(effect);
    }

    /**
     * Burns the tile under the AI squad and every fort, and marks the base destroyed. In coop,
     * peers are told to run aiEliminated, whose guard makes a repeat harmless.
     */
    public void destroyAIBase() {
        getInstance().getTile(AI.getInstance().getMainSquad().getPos()).burn();
        getInstance().burnAIAreas();
        AI.getInstance().destroyBase();
        if (WarMageGame.isCoopGame())
            WarMageGame.getInstance().getNetwork().sendAIEliminated();
        System.out.println("ENEMY BASE DESTROYED!!! CONGRATS!");
    }

    public int getSequence() {
        return sequence;
    }
}
