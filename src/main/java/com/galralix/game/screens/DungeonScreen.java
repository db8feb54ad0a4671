/*
 * Runs one dungeon battle between the player's squad and an enemy squad. A libGDX Timer calls the
 * Tick ten times a second to advance combat, while render steps the Dungeon by a clamped frame
 * delta, draws it through DungeonRenderer and sends clicks to the buttons. Spell buttons spend
 * player mana to launch effects, speed buttons change the Config game speed, and retreat or back
 * open a confirm dialog that calls finish. When combat ends, battleOver or finish stops the timer,
 * applies the outcome to squads, settlements and the world, and switches to the reward screen.
 * Endless mode (game.getEndless() non-null) adds an inventory frame, a loot frame, a Stop button
 * and level chaining through initNextLevel.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Timer;
import com.galralix.game.AI;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.FileUtil;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.SCAnim;
import com.galralix.game.Sign;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.Tick;
import com.galralix.game.WarMageGame;
import com.galralix.game.effect.Effect;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.ConfirmFrame;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.LootFrame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.renderer.DungeonRenderer;
import com.galralix.game.units.Skill;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.World;

import java.util.Map;

public class DungeonScreen extends SCScreen {
	/**
	 * Stays NONE until setWinner is called; it is handed to the renderer on every frame.
	 */
	private  Team winner = Team.NONE;
	/**
	 * Made once per screen; createTicker resets it before each new timer, and start and finish
	 * play and pause it.
	 */
	private final Tick tick;
	
	private int backgroundImage;
	
	Squad squad;
	Squad enemySquad;
	Dungeon map;
	Button cheatInstaKillButton;
	
	DungeonRenderer renderer;

	private Map<UnitType, SCAnim> animMap;
	private Map<UnitType, SCAnim> greenAnimMap;
	
	/**
	 * Replaced by createTicker; battleOver and finish stop it so no further ticks run after combat
	 * ends.
	 */
	Timer timer;
	/**
	 * Only created by initEndlessGame, so it exists only after an endless game has been shown.
	 */
	private InventoryFrame invFrame;

	/**
	 * Created lazily by getLootFrame and counted down in render.
	 */
	private LootFrame lootFrame;
	Button lootButton;
	
	Button speedIncButton;
	Button speedDecButton;
	private Button fireballButton;
	private Button healButton;
	private Button retreatButton;
	private Button blobButton;
	
	private static final boolean NON_BLOB = true;
	private static final boolean NON_BLOBBED_ONLY = true;
	
	public DungeonScreen(WarMageGame game, int backgroundImage, Map<UnitType, SCAnim> animMap, Map<UnitType, SCAnim> greenAnimMap) {
		super(game);
		
		// The tick is bound to the player's own squad, not to the squad later passed to setSquad.
		this.tick = new Tick(this, game);
		this.tick.setSquad(Player.getInstance().getSquad());
		this.backgroundImage = backgroundImage;
		map = Dungeon.getInstance();
		
		cheatInstaKillButton = new Button(game.getLoader(), 0, 0, 200, 100, 0, "kill");
		
		this.animMap = animMap;
		this.greenAnimMap = greenAnimMap;
		
		helpButton.disable();
		
		backButton.setXY(10, screenHeight - 70);
		// The back button becomes Stop and is usable only in endless mode; show re-applies this
		// flag each time.
		backButton.setText("Stop");
		backButton.setEnabled(game.getEndless() != null);
		
		// Integer division groups widths into steps of 800, so a width of 800 or 1200 gives 0 and
		// 1600 gives (2 - 1) * 405 = 405.
		int xOffset = ((screenWidth / 800) - 1) * 405;
				
		lootButton = new Button(game.getLoader(), 140, screenHeight - 70, 122, 61, 32, "Loot");
		lootButton.setHexMapCoords(true);
		lootButton.disable();
		children.add(lootButton);
		
		speedIncButton = new Button(game.getLoader(), xOffset + 10 + 260, screenHeight - 70, 122, 61, 32, "Speed +");
		speedIncButton.setHoverText("Increase game speed.");
		speedIncButton.setHexMapCoords(true);
		children.add(speedIncButton);

		speedDecButton = new Button(game.getLoader(), xOffset + 10 + 390, screenHeight - 70, 122, 61, 32, "Speed -");
		speedDecButton.setHoverText("Decrease game speed.");
		speedDecButton.setHexMapCoords(true);
		children.add(speedDecButton);
		
		// The four spell buttons sit side by side at the right edge, each 61 wide, at screenWidth
		// - 61, - 122, - 183 and - 244.
		fireballButton = new Button(game.getLoader(), screenWidth - 61, screenHeight - 70, 61, 61, 11, 335);
		fireballButton.setHoverText("Shoot fireball for 1-25 damage |and 1-10 splash damage.");
		children.add(fireballButton);
		
		healButton = new Button(game.getLoader(), screenWidth - 122, screenHeight - 70, 61, 61, 11, 336);
		healButton.setHoverText("Heal one of your heroes |for 50 hit points.");
		children.add(healButton);
		
		retreatButton = new Button(game.getLoader(), screenWidth - 183, screenHeight - 70, 61, 61, 11, 291);
		retreatButton.setHoverText("Withdraw from battle.");
		children.add(retreatButton);
		
		blobButton = new Button(game.getLoader(), screenWidth - 244, screenHeight - 70, 61, 61, 11, 232);
		blobButton.setHoverText("Shoot a level 1 blob who |will fight on your side.");
		children.add(blobButton);
	}
	
	@Override
	public void show() {
		super.show();
		// Endless setup runs first so that invFrame exists and the counters are reset before the
		// ticker starts.
		if (game.getEndless() != null) {
			initEndlessGame();
		}

		createTicker();
		map.deploySquad(squad, false);
		
		// The renderer is built on the first show and reused on later shows.
		if (renderer == null)
			renderer = new DungeonRenderer(map, game, animMap, greenAnimMap);
		
		// weather depends on the dimension type of the endless game
		if (game.getEndless() != null && game.getEndless().getDimension().getType() == 1) {
			renderer.getWeather().setWeather(1);
		}
		else if (game.getEndless() != null && game.getEndless().getDimension().getType() == 6) {
			renderer.getWeather().setWeather(2);
		}
		else {
			renderer.getWeather().setWeather(0);
		}

		// refreshButtons then matches the spell buttons to the current mana and learned skills.
		Dungeon.getInstance().setBattleOngoing(true);
		backButton.setEnabled(game.getEndless() != null);
		
		refreshButtons();
	}
	
	private void createTicker() {
		// Stopping the old timer keeps two timers from both driving tick.execute after a repeated
		// show.
		if (timer != null)
			timer.stop();
		
		tick.reset();
		timer = new Timer();
		
		Timer.Task scheduleTask = new Timer.Task() {

			@Override
			public void run() {
				tick.execute();
			}
		};
		// The first run is after a 0.1 second delay and then every 0.1 seconds, so combat advances
		// ten steps per second no matter the frame rate.
		timer.scheduleTask(scheduleTask, 0.1f, 0.1f);
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		// Clamping keeps a stalled frame from jumping the simulation; a 0.5 second frame still
		// advances the map by only 0.06.
		float min = Math.min(0.06f, Gdx.graphics.getDeltaTime());
		
		map.update(min);
		Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		renderer.render(min, backgroundImage, winner, tick, invFrame, lootFrame, dialog, children);
		
		// The mouse position is converted through the renderer's viewport so that control hit
		// tests use world coordinates.
		int x = Helper.getMouseX(renderer.getViewport());
		int y = Helper.getMouseY(renderer.getViewport());
		
		super.processControls(x, y, min);
		
		if (Gdx.input.isButtonJustPressed(Input.Buttons.LEFT)) {
			Helper.playSound(game.getLoader(), 1000, 0.2f);
		}
		
		if (lootFrame != null)
			lootFrame.reduceCountdown(min);
	}
	
	@Override
	public void hide() {
		Gdx.app.debug("Cubocy", "dispose game screen");
		
		renderer.dispose();
	}

    @Override
    protected boolean mouseClickReleased(int x, int y) {
    	// Each handler below runs only while didIt is false, so the first match consumes the
    	// click; the base class gets the first chance, then the frames, so a click over a frame
    	// never reaches a button under it.
    	boolean didIt = super.mouseClickReleased(x, y);
    	
    	if (!didIt && invFrame != null) {
    		didIt = invFrame.withinBounds(x, y);
    	}
    	
    	if (!didIt && lootFrame != null && lootFrame.withinBounds(x, y)) {
    		didIt = true;  // no action on loot frame
    	}
    	
    	// Reloads the inventory from the endless bag before toggling it, so the frame shows items
    	// looted since it was last opened.
    	if (!didIt && lootButton.withinBounds(x, y) &&  game.getEndless() != null) {
    		invFrame.loadFromBag(game.getEndless().getBag());
    		invFrame.setEnabled(!invFrame.isEnabled());
    		didIt = true;
    	}
    	
    	if (!didIt && fireballButton.withinBounds(x, y)) {
    		int cost = 30;
    		// The Skill instance is used only for its target search. Mana is spent even when no
    		// enemy is found, and the click is consumed even when mana is short.
    		if (Player.getInstance().getMana() >= cost) {
    			Skill archery = new Skill(5);
    			Unit enemy = archery.weakestEnemy(null, false);
    			if (enemy!= null) {
    				Dungeon.getInstance().addFirearrow(null, enemy, true);
    			}
    			Player.getInstance().spendMana(cost);
    		}
    		refreshButtons();
        	didIt = true;
    	}
    	if (!didIt && healButton.withinBounds(x, y)) {
    		int cost = 10;
    		if (Player.getInstance().getMana() >= cost) {
    			Unit top;
    			Skill archery = new Skill(5);
    			// Picks the weakest unit on the player's side; the seeking effect follows that
    			// unit's position.
    			top = archery.weakestInTeam(Team.LEFT, false);
    			if (top != null) {
    				Effect eff = new Effect(Dungeon.getInstance(), 2, new Pos(-1, 4), top.getPos(), null, 16);
    				eff.setSeeker(true);
    				Dungeon.getInstance().addEffect(eff);
    			}
    			Player.getInstance().spendMana(cost);
    		}
    		refreshButtons();
    		didIt = true;  
    	}
    	if (!didIt && blobButton.withinBounds(x, y)) {
    		int cost = 50;
    		if (Player.getInstance().getMana() >= cost) {
    			Unit top;
    			Skill archery = new Skill(5);
    			// Searches for the closest unit within 1000 and fires a player-team effect at a
    			// copy of its position, so the target's later movement does not move the landing
    			// point.
    			top = archery.closestWithinRange(null, 1000f, true, true, true, true);
    			if (top != null) {
    				Pos destination = new Pos(top.getPos());
    				Effect eff = new Effect(Dungeon.getInstance(), 6, new Pos(-1, 4), destination, null, 6);
    				eff.setTeam(Team.LEFT);
    				Dungeon.getInstance().addEffect(eff);
    			}
    			Player.getInstance().spendMana(cost);
    		}
    		refreshButtons();
    		didIt = true;  
    	}
    	if (!didIt && retreatButton.withinBounds(x, y)) {
    		// Confirming withdraws through finish, the same path as goBack.
    		dialog = new ConfirmFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y) {
    			@Override
    			public void confirmed() {
    				DungeonScreen.this.finish();
    				disable();
    			}
    		};
    		clearDialog();
    		displayDialog("Withdraw from combat?", false, false);
    		((ConfirmFrame)dialog).addCancelButton();
    		
    		didIt = true;
    	}
    	
    	if (!didIt && speedIncButton.withinBounds(x, y)) {
    		// Speed rises by 2 up to 10 and falls by 2 down to 2.
    		int speed = Math.min(10, Config.getInstance().getGameSpeed() + 2);
    		Config.getInstance().setGameSpeed(speed);
    		
    		// The label uses integer division: speed 10 gives 100 / 4 = 25, shown as "250%", and
    		// speed 4 gives "100%".
    		Dungeon.getInstance().getSigns().add(new Sign(new Pos(5.5f, 4.5f), 1.0f, "GAME SPEED: " + ((speed * 10) / 4)  + "0%"));
    		
    		didIt = true;
    	}
    	if (!didIt && speedDecButton.withinBounds(x, y)) {
    		int speed = Math.max(2, Config.getInstance().getGameSpeed() - 2);
    		Config.getInstance().setGameSpeed(speed);
    		
    		Dungeon.getInstance().getSigns().add(new Sign(new Pos(5.5f, 4.5f), 1.0f, "GAME SPEED: " + ((speed * 10) / 4)  + "0%"));
    		
    		didIt = true;
    	}
    	
    	return didIt;
	}

	private void refreshButtons() {
    	// The skill ids 17, 18 and 19 and the costs here must match the costs checked in the click
    	// handlers, or a button can be enabled while its click does nothing.
    	checkSkillAndMana(fireballButton, 17, 30);
    	checkSkillAndMana(healButton, 18, 10);
    	checkSkillAndMana(blobButton, 19, 50);
	}

	private void checkSkillAndMana(Button button, int skillType, int cost) {
		boolean hasSkill = (Player.getInstance().hasSkill(skillType));
		boolean hasMana = (Player.getInstance().getMana() >= cost); 
		button.setEnabled(hasSkill && hasMana);
	}

	/**
	 * Each dead enemy adds Helper.dice(5) + 5 gold, but gold is paid only outside endless mode; in
	 * endless mode the enemy's XP value is calculated with 100 instead of 1.
	 */
	public void giveRewards() {
    	int gold = 0;
    	for (Unit unit : enemySquad.getUnitList()) {
			if (!unit.isAlive()) {
				gold += Helper.dice(5) + 5;   
			}
		}
    	if (game.getEndless() == null)
        	Player.getInstance().addGold(gold);
    	squad.giveXpToSquad(enemySquad.calculateXp(game.getEndless() == null ? 1 : 100), game.getEndless() == null);
    	enemySquad.giveXpToSquad(squad.calculateXp(), game.getEndless() == null);
	}
	
	public void battleOver(Team winner) {
		System.out.println("stopping timer");
		// The timer stops first so no tick runs while the outcome is being applied.
		timer.stop();
		Dungeon.getInstance().getSigns().clear();
		int bonusScrolls = 0;
		
		Player.getInstance().getSquad().restoreActions();
		
		// Team.LEFT is the player's side, and this branch handles a win.
		if (winner == Team.LEFT) {
			Player.getInstance().getSquad().healAll(false, true, 0);
			Player.getInstance().getSquad().removeTemporaryEffects();
			destroyEnemyBase();
			
			World.getInstance().killSquad(enemySquad);
			if (WarMageGame.isCoopGame()) {
				WarMageGame.getInstance().getNetwork().updateSquad(enemySquad);
				WarMageGame.getInstance().getNetwork().updateSquad(squad);
			}
			
			Settlement home = enemySquad.getHome();
			if (home != null) {
				home.getArmies().remove(enemySquad);
				System.out.println("squad removed for sure");
			}
			
        	// Beating a guarding squad gives one bonus scroll; its home is taken over if its type
        	// is 14 or 9, and destroyed otherwise.
        	if (enemySquad.isGuarding()) {
        		bonusScrolls = 1;
        		if (home != null) {
        			if (home.getType() == 14 || home.getType() == 9) {
        				home.setTeam(Team.PLAYER);
        			}
        			else {
        				home.destroy();
        			}
        		}
        	}
        	
		}
		else {
			// After a loss, the AI's main squad is refreshed only if it is the squad that fought.
			if (AI.getInstance() != null && AI.getInstance().getMainSquad() != null && 
					AI.getInstance().getMainSquad() == enemySquad) {
				AI.getInstance().getMainSquad().healAll(false, true, 0);
				AI.getInstance().getMainSquad().restoreActions();
				AI.getInstance().getMainSquad().removeTemporaryEffects();
			}
			
        	int x = enemySquad.getPos().getRoundedX();
        	int y = enemySquad.getPos().getRoundedY();
        	// The enemy burns a player-owned settlement standing at its rounded position.
        	Settlement burnedBuilding = Settlement.findAt(x, y);
        	if (burnedBuilding != null && burnedBuilding.getTeam() == Team.PLAYER) {
        		burnedBuilding.burnIt(enemySquad, x, y);
        	}
        	
			enemySquad.resetPositions();
			WarMageGame.getInstance().getNetwork().updateSquad(enemySquad);
		}

		System.out.println("gonna save the game");
		// The game is saved after all the world changes, then the reward screen is told whether
		// the player won.
		FileUtil.saveGame();
		System.out.println("setting reward screen");
		
        game.setScreen(game.getScreenManager().getRewardScreen(
				Player.getInstance().getSquad(), 
				enemySquad, 
				bonusScrolls, backgroundImage, 
				winner == Team.LEFT));
	}

	private void destroyEnemyBase() {
		// This first check only logs the tile type.
		if (enemySquad != null && World.getInstance() != null && World.getInstance().getTiles() != null && World.getInstance().getTile(enemySquad.getPos()) != null) {
			System.out.println("enemy squad is not null");
			System.out.println("enemy is standing on tile: "+  World.getInstance().getTile(enemySquad.getPos()).getType());
		}
		// The AI base is destroyed only when the beaten squad is the AI's main squad, stands one
		// hex from the player's squad on the AI base, and its tile is not burning.
		if (enemySquad != null && AI.getInstance() != null && enemySquad == AI.getInstance().getMainSquad()) {
		if (enemySquad.getPos().hexDistance(squad.getPos()) == 1 && World.getInstance() != null && World.getInstance().getTiles() != null && World.getInstance().getTile(enemySquad.getPos()) != null) {
				if (enemySquad.getPos().collide(AI.getInstance().getBase()) && !World.getInstance().getTile(enemySquad.getPos()).isBurning())
					World.getInstance().destroyAIBase();
			}
		}
	}

	public void setSquad(Squad squad) {
		this.squad = squad;
	}
	
	/**
	 * Enemies are put into the dungeon as soon as the squad is set, unlike the player squad, which
	 * is deployed in show.
	 */
	public void setEnemySquad(Squad enemySquad) {
		this.enemySquad = enemySquad;
		map.deployEnemies(enemySquad);
	}
	
	@Override
	public void setNewLoader(Loader loader) {
	    	if (lootFrame != null)
	    		lootFrame.resume(game.getLoader());
	    	if (invFrame != null)
	    		invFrame.resume(game.getLoader());
	    	
	    	if (renderer != null && renderer.getWeather() != null) {
	    		renderer.getWeather().resume(game.getLoader());
	    	}
		for (Control control:children)  {
			if (control instanceof Button) {
				((Button)control).resume(game.getLoader());
			}
		}
	}

	public int getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(int backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	@Override
	public void resize(int width, int height) {
		renderer.resize(width, height);
	}

	public void setWinner(Team winner) {
		this.winner = winner;
	}

	public void initNextLevel(Team winner, long ticks) {
		// A player win at the last level ends the run; any other result, including a loss, hands
		// the tick, elapsed ticks and both squads to the endless game to set up the next level.
		if (!winner.isEnemy() && game.getEndless().reachedMaxLevel()) {
			finish();
		} else {
			game.getEndless().initNextLevel(game, winner, tick, ticks, animMap, greenAnimMap, squad, enemySquad, this);
		}
	}
	
	public void initEndlessGame() {
		// The inventory starts hidden and the loot button stays off until enableLootButton is
		// called.
		invFrame = new InventoryFrame(game, game.getLoader(), 0, 75, game.getEndless(),
				game.getEndless().getBag(), null, 0);
		invFrame.setEnabled(false);
		
		lootButton.disable();
		
		// Gold and crystal counters restart at zero each time an endless game is shown, so finish
		// hands over only this run's takings.
		game.getEndless().setGold(0);
		game.getEndless().setCrystal(0L);
	}

	@Override
	public void goBack() {
		dialog = new ConfirmFrame(game, game.getLoader(),
				DialogFrame.X, DialogFrame.Y) { 
			@Override
			public void confirmed() {
				DungeonScreen.this.finish();
				disable();
			}
		};
		clearDialog();
		displayDialog("Return from arena?", false, false);
		((ConfirmFrame)dialog).addCancelButton();		
	}
	
	protected void finish() {
		// Pausing the tick and stopping the timer keep combat from advancing behind the reward
		// screen.
		tick.pause();
		if (timer != null)
			timer.stop();
		
		if (game.getEndless() != null) {
			// In endless mode the squad is healed by a very large amount, the run's bag is merged
			// into the player's bag and the crystals are credited.
			Player.getInstance().getSquad().healAllToHp(1000000);
			Player.getInstance().getItemBag().addAll(game.getEndless().getBag());
			Player.getInstance().addCrystal(game.getEndless().getCrystal());
    	}
		
		Dungeon.getInstance().getSigns().clear();
		
		RewardScreen screen;
    	if (game.getEndless() != null) {
	    	// In endless mode, reaching the top level counts as a victory on the reward screen,
	    	// which also shows the gold found; outside endless mode finish always reports no
	    	// victory and no bonus scrolls.
	    	boolean reachedMax = game.getEndless().reachedMaxLevel();
    		screen = game.getScreenManager().getRewardScreen(Player.getInstance().getSquad(), 
	    			enemySquad, 
	    			0, 
	    			backgroundImage, 
	    			reachedMax);
    		screen.setGoldFound(game.getEndless().getGold());
            game.setScreen(screen);
            
    	} else {
	    	screen = game.getScreenManager().getRewardScreen(
					Player.getInstance().getSquad(), 
					enemySquad, 
					0, backgroundImage,
					false); 
	    	game.setScreen(screen);
		}
	}

	public Squad getEnemySquad() {
		return enemySquad;
	}

	public void reloadBag() {
		invFrame.loadFromBag(game.getEndless().getBag());		
	}

	public LootFrame getLootFrame() {
		if (lootFrame == null)
			lootFrame = new LootFrame(game, game.getLoader(), 5, 70) {
				
				@Override
				protected void collectIntoBag(ItemBag itemBag, Item item) {
					// Every looted item goes into the endless bag; the itemBag argument is not
					// used.
					game.getEndless().getBag().add(item);
				}
			};
		return lootFrame;
	}

	public void closeInventory() {
		invFrame.disable();		
	}
	
	public void start() {
		// Resumes the tick and the timer after a pause.
		tick.play();
		if (timer != null)
			timer.start();		
	}
	
	public void enableLootButton() {
		lootButton.enable();
	}

}
