/*
 * Creates each screen lazily on first request and caches it, so later getters reuse the same
 * instance. Most getters reconfigure the cached screen from their arguments on every call, so
 * callers pass the full state each time. Several getters also select music through the game.
 * resume hands a new Loader to the cached screens and skips those not yet created; SCScreen.resume
 * calls it during the Android reload. Setters let callers replace a cached instance.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.galralix.game.AndroidPushNotificationServiceCallback;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.SCAnim;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.iap.RealShopScreen;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.AlchemistLab;
import com.galralix.game.world.Farm;
import com.galralix.game.world.Mine;
import com.galralix.game.world.Settlement;

import java.util.Map;

public class ScreenManager {
    private MenuScreen menu;
    private LogoScreen logo;
    private StoreScreen store;
    private DeployScreen deploy;
    private TrainingScreen training;
    private FarmScreen farm;
    private AlchemistScreen alchemist;
    private MineScreen mine;
    private AdventureScreen adventure;
    private RewardScreen reward;
    private DungeonScreen dungeon;
    private SummonScreen summon;
    private WorldScreen world;
    private MultiScreen multi;
    private RealShopScreen realShop;

    private WarMageGame game;

    public ScreenManager(WarMageGame game) {
        this.game = game;
    }

    public MenuScreen getMenuScreen(AndroidPushNotificationServiceCallback callback) {
        if (menu == null) {
            menu = new MenuScreen(game, callback);
        }
        return menu;
    }

    /**
     * Calls playSomething on every request, not just at creation: 2 under WebGL, 1 elsewhere.
     */
    public WorldScreen getWorldScreen() {
        if (world == null) {
            world = new WorldScreen(game);
        }
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            game.playSomething(2);
        } else {
            game.playSomething(1);
        }
        return world;
    }

    /**
     * The settlement is rebound on every call, so one cached screen serves every training hall.
     */
    public TrainingScreen getTrainingScreen(Settlement settlement) {
        if (training == null) {
            training = new TrainingScreen(game);
        }
        training.setTrainingHall(settlement);
        return training;
    }

    public FarmScreen getFarmScreen(Farm settlement) {
        if (farm == null) {
            farm = new FarmScreen(game);
        }
        farm.setFarm(settlement);
        return farm;
    }
    
    /**
     * alab is used only when the screen is first built; later calls return the existing screen
     * without passing the argument on.
     */
    public AlchemistScreen getAlchemistScreen(AlchemistLab alab) {
    	if (alchemist == null) {
            alchemist = new AlchemistScreen(game, alab);
        }
        return alchemist;
    }

    public SummonScreen getSummonScreen() {
        if (summon == null) {
            summon = new SummonScreen(game);
        }
        return summon;
    }

    public StoreScreen getStoreScreen(Settlement settlement) {
        if (store == null) {
            store = new StoreScreen(game);
        }
        store.setStore(settlement);
        return store;
    }

    public RealShopScreen getRealShopScreen() {
        if (realShop == null) {
            realShop = new RealShopScreen(game);
        }
        return realShop;
    }

    public MineScreen getMineScreen(Mine mine) {
        if (this.mine == null) {
            this.mine = new MineScreen(game);
        }
        this.mine.setMine(mine);
        return this.mine;
    }

    public AlchemistScreen getAlchemist() {
        return alchemist;
    }

    public void setAlchemist(AlchemistScreen alchemist) {
        this.alchemist = alchemist;
    }

    /**
     * Every call applies all five values and runs init, then giveLoot on a victory. Music is 10 in
     * endless mode or on victory and 11 on defeat, and endless mode also runs initEndless after
     * init.
     */
    public RewardScreen getRewardScreen(Squad squad, Squad enemySquad, int scrolls, int backgroundImage, boolean reward) {
        if (this.reward == null) {
            this.reward = new RewardScreen(game);
        }
        this.reward.setSquad(squad);
        this.reward.setEnemySquad(enemySquad);
        this.reward.setBonusScrolls(scrolls);
        this.reward.setBackgroundImage(backgroundImage);
        this.reward.setVictory(reward);
        this.reward.init();
        if (reward) {
            this.reward.giveLoot();
        }
        if (game.getEndless() != null) {
            game.playMusic(10);
            this.reward.initEndless();
        } else if (reward) {
            game.playMusic(10);
        } else {
            game.playMusic(11);
        }
        return this.reward;
    }

    /**
     * The sprite maps reach the screen only through the constructor, so later calls keep the first
     * maps, while the background image is updated by the setter each time. Music is 13 when the
     * player's own squad, not the squad argument, contains a BARD, and 3 otherwise.
     */
    public DungeonScreen getDungeonScreen(Squad squad, Squad enemySquad, int backgroundImage, Map<UnitType, SCAnim> sprites, Map<UnitType, SCAnim> sprites2) {
        if (this.dungeon == null) {
            this.dungeon = new DungeonScreen(game, backgroundImage, sprites, sprites2);
        }
        this.dungeon.setSquad(squad);
        this.dungeon.setEnemySquad(enemySquad);
        this.dungeon.setBackgroundImage(backgroundImage);
        if (Player.getInstance().getSquad().containsUnit(UnitType.BARD)) {
            game.playMusic(13);
        } else {
            game.playMusic(3);
        }
        return this.dungeon;
    }

    public AdventureScreen getAdventureScreen() {
        if (adventure == null) {
            adventure = new AdventureScreen(game);
        }
        return adventure;
    }

    public DeployScreen getDeployScreen(Squad squad, Squad enemySquad, Settlement watchTower, Settlement artilleryTower) {
        if (deploy == null) {
            deploy = new DeployScreen(game);
        }
        deploy.setEnemySquad(enemySquad);
        deploy.setWatchTower(watchTower);
        deploy.setArtilleryTower(artilleryTower);
        // With a watch tower and a null squad, the previously set squad is kept; initSquad and
        // reset then run on every call.
        if (squad != null || watchTower == null) {
            deploy.setSquad(squad);
        }
        deploy.initSquad();
        deploy.reset();
        return deploy;
    }

    public MultiScreen getMultiScreen(Squad squad, Squad enemySquad) {
        if (multi == null) {
            multi = new MultiScreen(game);
        }
        // A null squad keeps the previous one, and the screen is re-initialised and reset on each
        // call.
        if (squad != null) {
            multi.setSquad(squad);
        }
        multi.initSquad();
        multi.reset();
        return multi;
    }

    public void setMultiScreen(MultiScreen screen) {
        multi = screen;
    }

    public void setWorldScreen(WorldScreen screen) {
        world = screen;
    }

    /**
     * Pushes the loader to each cached screen listed here; logo and multi are not in this list.
     */
    public void resume(Loader loader) {
        resumeNullSafe(adventure, loader);
        resumeNullSafe(deploy, loader);
        resumeNullSafe(dungeon, loader);
        resumeNullSafe(mine, loader);
        resumeNullSafe(reward, loader);
        resumeNullSafe(store, loader);
        resumeNullSafe(summon, loader);
        resumeNullSafe(training, loader);
        resumeNullSafe(farm, loader);
        resumeNullSafe(world, loader);
        resumeNullSafe(menu, loader);
        resumeNullSafe(realShop, loader);
        resumeNullSafe(alchemist, loader);
    }

    /**
     * Screens never requested are still null and need no new loader.
     */
    private void resumeNullSafe(SCScreen screen, Loader loader) {
        if (screen != null) {
            screen.setNewLoader(loader);
        }
    }

    public void setMenuScreen(MenuScreen menuScreen) {
        this.menu = menuScreen;
    }

    public LogoScreen getLogoScreen(AndroidPushNotificationServiceCallback callback) {
        if (logo == null) {
            logo = new LogoScreen(game, callback);
        }
        return logo;
    }

    public void setLogoScreen(LogoScreen logoScreen) {
        this.logo = logoScreen;
    }
}
