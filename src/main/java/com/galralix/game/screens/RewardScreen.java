/*
 * Post-battle screen that settles a finished battle, hands out experience, gold and items, and
 * then returns to the world or multiplayer screen. Callers set the squads, the victory flag and
 * the background through the setters and then call init(), which reads those fields. giveLoot()
 * fills the loot frame and the gold total, and initEndless() adds an inventory frame for endless
 * runs. show() builds the RewardRenderer that render(), processControls() and resize() depend on,
 * and hide() disposes it. The loot button toggles the inventory frame that initEndless() creates.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Timer;
import com.galralix.game.AI;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.GameType;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.ChoiceFrame;
import com.galralix.game.gui.ConfirmFrame;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.LootFrame;
import com.galralix.game.gui.PleaseRateFrame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.item.TreasureFactory;
import com.galralix.game.renderer.RewardRenderer;
import com.galralix.game.units.AbilityType;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.World;

import java.util.LinkedList;
import java.util.List;

public class RewardScreen extends SCScreen {
	Squad squad;
	Squad enemySquad;
	LinkedList<Unit> killedEnemies;
	Dungeon map;
	RewardRenderer renderer;
	Boolean clickProcessed = false;
	Timer timer;
	boolean victory;
	/**
	 * Running gold total that the renderer shows. init() resets it to zero and giveLoot() adds to
	 * it, so a second giveLoot() call without init() adds again.
	 */
	int goldFound = 0;
	/**
	 * Battle background id. addLocalLoot() uses it to choose bonus items, and the renderer
	 * receives it every frame.
	 */
	private int backgroundImage;
	private LootFrame lootFrame;
	private Button lootButton;
	private InventoryFrame invFrame;
	private int bonusScrolls;
	private PleaseRateFrame pleaseRate;

	public RewardScreen(WarMageGame wmg) {
		super(wmg);
		
		// The frame is placed 410 px below the top edge and enabled here, but init() disables and
		// resets it until giveLoot() fills it.
		lootFrame = new LootFrame(wmg, wmg.getLoader(), 5, screenHeight - 410);
		children.add(lootFrame);
		lootFrame.enable();

		int cnt = 1;
		int i = cnt + 1;
		// Despite its label, a click on this button toggles invFrame (see mouseClickReleased). It
		// stays disabled until show(), initEndless() or goBack() enables it.
		lootButton = new Button(wmg.getLoader(), 140, screenHeight - 70, 122, 61, 32, "Loot");
		lootButton.setHoverText("Toggle the loot frame that shows |the items you collected from |this battle.");
		lootButton.setHexMapCoords(true);
		lootButton.disable();
		children.add(lootButton);
	}

	public void init() {
		Player.getInstance().clearMercenaries();
		killedEnemies = new LinkedList<Unit>();
		goldFound = 0;
		// Only right-team dead count as killed enemies. The renderer lists them, and giveLoot()
		// turns them into gold.
		for (Unit dead : Dungeon.getInstance().getDeadUnits()) {
			if (dead.isTeamRight())
				killedEnemies.add(dead);
		}

		if (squad != null) {
			// healAllToHp(1) runs only on the player's own squad and the AI's main squad. Other
			// squads passed in are left as they are.
			if (squad == Player.getInstance().getSquad()) {
				squad.healAllToHp(1);
			}
		}
		if (enemySquad != null) {
			if (AI.getInstance() != null && enemySquad == AI.getInstance().getMainSquad()) {
				enemySquad.healAllToHp(1);
			}
		}
		lootFrame.disable();
		lootFrame.reset();
		
		// In co-op, a squad-unlock message for the beaten squad goes out, whether or not the
		// battle was won.
		if (WarMageGame.isCoopGame() && enemySquad != null) {
			WarMageGame.getInstance().getNetwork().sendSquadUnlock(enemySquad);
		}
		
		// defeat, warp to a random tower if found
		if (!victory) {
			// The list holds settlements owned by Team.PLAYER that match 44. If it is empty, a
			// defeat leaves the squad where it stands.
			List<Settlement> towers = World.getInstance().getSettlements(
					44, Team.PLAYER);
			if (towers.size() != 0) {
				Pos base = towers.get(Helper.dice(towers.size() - 1)).getPos();
				if (base != null) {
					// The co-op squad update is sent before the squad is moved to the chosen
					// settlement.
					if (WarMageGame.isCoopGame()) {
						WarMageGame.getInstance().getNetwork().updateSquad(Player.getInstance().getSquad());
					}
					// Setting both the move target and the position to the same point puts the
					// squad at the settlement at once instead of walking it there.
					Player.getInstance().getSquad().getMoveTarget().set(base.x, base.y);
					Player.getInstance().getSquad().startMovement(true, true);
					Player.getInstance().getSquad().getPos().set(base.x, base.y);
				}
			}
		}
		
		// The end-game branch needs three things: a victory, the AI base destroyed, and the beaten
		// squad being the AI's main squad. That branch skips giveRewards() and the victory
		// counter.
		if(victory && AI.getInstance().isBaseDestroyed() && enemySquad == AI.getInstance().getMainSquad()) {
			// end game, player has defeated the AI
			GameType gameType = WarMageGame.getInstance().getType();
			
			switch (gameType) {				
				case RANDOM_MAP:
					giveHeroReward();

					break;
				case EVENT_NOGARD:
					eventNogardReward();
					break;
				default:
					break;
			}
		} else if (victory) {
			// regular battle victory
			giveRewards();

			// The victory counter is kept in preferences, so it survives restarts. It rises by one
			// for each regular victory and is flushed right away.
			Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
			Integer victoryCount = prefs.getInteger("victoryCount");
			
			if (victoryCount == null) {
				victoryCount = 0;
			}
			
			victoryCount += 1;
			
			System.out.println("victoryCount: " + victoryCount);
			
			prefs.putInteger("victoryCount", victoryCount);
			prefs.flush();			

			boolean shouldBotherUser = false;

			// should bother user only on the 5th, 25th, 100th and 300th victory
			boolean userClickedReview = prefs.getBoolean("userClickedReview");
			boolean userClickedNever = prefs.getBoolean("userClickedNever");
			boolean userNotHappy = prefs.getBoolean("userNotHappy");

			System.out.println("shouldBotherUser: " + shouldBotherUser);
			System.out.println("userClickedReview: " + userClickedReview);
			System.out.println("userClickedNever: " + userClickedNever);
			System.out.println("userNotHappy: " + userNotHappy);
			
			// The prompt is shown only on exact counts: the 25th victory qualifies, the 26th does
			// not. The next check then turns it off on any platform other than Android.
			if (victoryCount == 5 || victoryCount == 25 || victoryCount == 100 || victoryCount == 300) {
				shouldBotherUser = true;
			}
			
			if (Gdx.app.getType() != Application.ApplicationType.Android) {
				shouldBotherUser = false;
			}

			// If any of the three stored answers is set, the prompt never appears again.
			if (!userClickedNever && !userClickedReview && !userNotHappy && !userClickedNever && shouldBotherUser) {
				// Confirming swaps this dialog for a PleaseRateFrame that is added to children.
				// Cancelling stores userNotHappy, which stops every later prompt.
				dialog = new ConfirmFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y) {
					
					@Override
					public void confirmed() {
						// "I like it!" button pressed
						RewardScreen.this.clearDialog();
						pleaseRate = new PleaseRateFrame(game, game.getLoader(), 1, 70, false, 162, RewardScreen.this);
						children.add(pleaseRate);
						
						pleaseRate.clear();
						pleaseRate.addText("");
						pleaseRate.addText("Please help the developer by rating WarMage!");
						pleaseRate.addText("");
						pleaseRate.addText("Tap the \"Rate it\" button below and rate five stars!");
						pleaseRate.addText("");
						pleaseRate.addText("You will be rewarded with 500 gold and an uncommon or better unit for your effort.");
						pleaseRate.addText("Suggestions, bug reports and ideas are welcome too, so please leave a comment with the rating!");
					}

					@Override
					public void cancelClicked() {
						// not happy with the game button pressed
						Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
						prefs.putBoolean("userNotHappy", true);
						prefs.flush();
					}
				};

				// The OK and cancel buttons are relabelled so they read as the two answers to the
				// enjoyment question.
				dialog.getOkButton().setText("I like it!");
				
				clearDialog();
				displayDialog("Congratulations on your victory!",
					false, false);
				dialog.addText("Are you enjoying playing WarMage?");
				dialog.addCancelButton();				
				dialog.getCancelButton().setText("Not much...");

			}
		}
	}

	/**
	 * Builds a four-option choice dialog. Picking an option applies its effect locally every time,
	 * but it reports the choice to the network only once per preferences store.
	 */
	private void eventNogardReward() {
		ChoiceFrame choice = new ChoiceFrame(game, game.getLoader(),
				4) {

			@Override
			public void choose(int choice) {
				Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
				boolean alreadySent = prefs.getBoolean("eventNogardChoiceSent");
				
				// The sent flag is stored only after a successful send while the network is
				// available. An offline choice can therefore still be reported on a later win.
				if (alreadySent == false) {
					if (WarMageGame.getInstance().getNetworkAvailabe()) {				
						WarMageGame.getInstance().getNetwork().sendEventChoice("EVENT_NOGARD", 
								choice);
						
						prefs.putBoolean("eventNogardChoiceSent", true);
						prefs.flush();
					}
				}
				
				nogardExecuteChoice(choice);
			}
		};
		
		choice.addText("Congratulations! You defeated the evil dragon!");
		choice.addText("Now it is time to decide the fate of the beast:");
		choice.addText(" - Destroy it - receive dragon fang and dragon scale crafting materials.");
		choice.addText(" - Control it with a magic spell - receive a somewhat unpredictable dragon unit.");
		choice.addText(" - Sell it - receive 4000 gold pieces.");
		choice.addText(" - Try to reason with it and then release it.");
		choice.addText("");
		choice.addText("This decision may affect many aspects of the world.");
		choice.addText("Game mechanics and the changes in the story may depend on your and the other players' choices.");
		choice.addText("So choose wisely!");
		choice.addText("");
		choice.setOption(0, "Destroy");
		choice.setOption(1, "Control");
		choice.setOption(2, "Sell");
		choice.setOption(3, "Release");

		dialog = choice;
	}
	
	/**
	 * Applies the outcome for index 0 to 3. Any other index shows nothing and grants nothing.
	 */
	protected void nogardExecuteChoice(int choice) {
		switch (choice) {
			case 0:
				displayDialog("The dragon is no more!");
				break;
			case 1:
				// The dragon's level follows the difficulty level: at difficulty 12 the player
				// receives a level 12 Fire Dragon.
				int difficulty = WarMageGame.getDifficulty().getLevel();
				
				displayDialog("You received a level " + 
						difficulty + " Fire Dragon!");
						Unit dragon = UnitFactory.getInstance().buildFireDragon(1, 1, Team.LEFT);
				dragon.levelUpToLevel(difficulty);
						
				Player.getInstance().addUnitAndSort(dragon);
				break;
			case 2:
				displayDialog("You sold the dragon for 4000 gold!");
				Player.getInstance().addGold(4000);
				break;
			case 3:
				displayDialog("You released the dragon");
				getDialog().addText("after it promised not hurting anyone!");
				break;			
		}
	}

	/**
	 * Grants at most one level 10 hero per cleared map, checking in order for the bat summoner,
	 * then the gryphon (difficulty 10 or higher), then the draconian king (difficulty 20 or
	 * higher). Each unlock flag is saved before the unit is built. For example, at difficulty 15
	 * with only the bat summoner unlocked, the gryphon is given. If no case matches, dialog stays
	 * null and no message appears.
	 */
	private void giveHeroReward() {
		boolean batSummonerUnlocked = false;
		
		if (Config.getIntFromPrefs("batSummonerUnlocked") == 1) {
			batSummonerUnlocked = true;
		}

		boolean gryphonUnlocked = false;
		
		if (Config.getIntFromPrefs("gryphonUnlocked") == 1) {
			gryphonUnlocked = true;
		}

		boolean draconianKingUnlocked = false;
		
		if (Config.getIntFromPrefs("draconianKingUnlocked") == 1) {
			draconianKingUnlocked = true;
		}
		
		dialog = null;
		
		if (batSummonerUnlocked == false) {
			Config.saveIntToPrefs("batSummonerUnlocked", 1);
			
			Unit rewardUnit = UnitFactory.getInstance().build(
					UnitType.BAT_SUMMONER, 0, 0, Team.LEFT);
			rewardUnit.levelUpToLevel(10);
			Player.getInstance().addUnitAndSort(rewardUnit);
			clearDialog();
			displayDialog("Congratulations! You cleared the map");
			dialog.addText("and received a " + rewardUnit.getNiceName() + " hero!");
			dialog.addText("This hero is now unlocked.");
		} else if (gryphonUnlocked == false && WarMageGame.getDifficulty().getLevel() >= 10) {
			Config.saveIntToPrefs("gryphonUnlocked", 1);
			
			Unit rewardUnit = UnitFactory.getInstance().build(
					UnitType.GRYPHON, 0, 0, Team.LEFT);
			rewardUnit.levelUpToLevel(10);
			Player.getInstance().addUnitAndSort(rewardUnit);
			clearDialog();
			displayDialog("Congratulations! You cleared the map");
			dialog.addText("and received a " + rewardUnit.getNiceName() + " hero!");
			dialog.addText("This hero is now unlocked.");
		} else if (draconianKingUnlocked == false && WarMageGame.getDifficulty().getLevel() >= 20) {
			Config.saveIntToPrefs("draconianKingUnlocked", 1);
			
			Unit rewardUnit = UnitFactory.getInstance().build(
					UnitType.DRACONIAN_KING, 0, 0, Team.LEFT);
			rewardUnit.levelUpToLevel(10);
			Player.getInstance().addUnitAndSort(rewardUnit);
			clearDialog();
			displayDialog("Congratulations! You cleared the map");
			dialog.addText("and received a " + rewardUnit.getNiceName() + " hero!");
			dialog.addText("This hero is now unlocked.");			
		}
	}

	/**
	 * Outside endless mode, gold comes either from the kills or from the dungeon's granted amount,
	 * is added to the player, and is followed by container loot unless this is a quick battle. In
	 * endless mode, the endless bag is shown instead.
	 */
	public void giveLoot() {
		if (game.getEndless() == null) {
			if (Dungeon.getInstance().getGrantedGoldLoot() == 0) {
	
				// Each killed enemy adds its level times the sum of two Helper.dice(5) rolls. A
				// level 3 enemy with rolls of 2 and 4 adds 3 × 6 = 18.
				for (Unit dead : killedEnemies) {
					if (dead.isTeamRight())
						goldFound += dead.getLevel()
								* (Helper.dice(5) + Helper.dice(5));
				} 
				
				// Each left-team unit in the squad adds its perception bonus, and negative bonuses
				// count as zero.
				for (Unit unit : squad.getUnitList(true)) {
					if (unit.isTeamLeft())
						goldFound += Math.max(0, unit.getBonus(AbilityType.PERCEPTION));
				}
			} else {
				goldFound = Dungeon.getInstance().getGrantedGoldLoot();
				
				// A granted amount in a networked quick battle also sends a rob message naming the
				// enemy player.
				if (WarMageGame.getInstance().getNetwork() != null && WarMageGame.isQuickBattle()) {
					String enemyName = WarMageGame.getInstance().getEnemyPlayerName();
					WarMageGame.getInstance().getNetwork().sendRobSquad(enemyName);
				}				
			}
	
			// most of the loot is gold
			Player.getInstance().addGold(goldFound);
	
			if (WarMageGame.isQuickBattle()) {
				// no loot in quick battles
			} else {			
				// The container shown in the frame is the same one whose contents are rolled, so
				// the picture matches the items.
				Item container = TreasureFactory.getRandomContainer();
				lootFrame.setContainer(container);
				List<Item> lootList = TreasureFactory.openContainer(container);
				
				lootFrame.addLoot(lootList);
				
				addLocalLoot();
				
				lootFrame.enable();
			}
		} else {
			lootFrame.disable();
			
			// Reaching the endless maximum level only shows a message here. The bag's items are
			// still added to the loot frame afterwards.
			if (game.getEndless().reachedMaxLevel()) {
				clearDialog();
				displayDialog("This dimension is yours now!");
				dialog.addText("A new one has opened!");
			}
			
			lootFrame.addLoot(game.getEndless().getBag());
		}
	}

	/**
	 * Every chanceToAddItem call rolls on its own, so background 151 can yield from zero to three
	 * bars.
	 */
	private void addLocalLoot() {
		// extra loot depending on the battle background
		switch (backgroundImage) {
			case 85:
			case 86:
				chanceToAddItem(35, ItemType.BRONZE_BAR);
				chanceToAddItem(25, ItemType.SILVER_BAR);
				chanceToAddItem(10, ItemType.GOLD_BAR);
				
				break;
			case 93:
				chanceToAddItem(30, ItemType.EYE);
				break;
			case 148:
				chanceToAddItem(75, ItemType.LEAF);
				
				break;
			case 151:
				chanceToAddItem(60, ItemType.BRONZE_BAR);
				chanceToAddItem(40, ItemType.SILVER_BAR);
				chanceToAddItem(15, ItemType.GOLD_BAR);
				
				break;
		}
	}

	/**
	 * Adds one item when Helper.dice(100) comes out below the chance. For example, chance 35 adds
	 * a bronze bar on rolls under 35.
	 */
	private void chanceToAddItem(int chance, ItemType type) {
		// chance out of hundred that zero or one item is added
		if (Helper.dice(100) < chance) {
			lootFrame.addItem(new Item(type, 1));
		}
	}

	@Override
	protected boolean mouseClickReleased(int x, int y) {
		// The handlers run in order: base class, inventory frame, loot frame, rating frame, loot
		// button, then any child. Each later check runs only while nothing has claimed the click,
		// except the rating frame, whose result replaces the earlier one while it is enabled.
		boolean didIt = super.mouseClickReleased(x, y);

		if (!didIt && invFrame != null) {
			didIt = invFrame.withinBounds(x, y);
		}
		if (!didIt && lootFrame.isEnabled()) {
			didIt = lootFrame.withinBounds(x, y);
		}
		
		if (pleaseRate != null && pleaseRate.isEnabled()) {
			didIt = pleaseRate.withinBounds(x, y);
			System.out.println("pleaserate is not being clicked");
		}
		
		if (!didIt && lootButton.withinBounds(x, y)) {
			invFrame.setEnabled(!invFrame.isEnabled());
			didIt = true;
		}
		
		for (Control c : children) {
			if (!didIt) {
				didIt = c.withinBounds(x, y);
			}
		}
		
		// Any claimed click plays the same click sound.
		if (didIt) {
			Helper.playSound(game.getLoader(), 1000, 0.2f);
		}
		
		return didIt;
	}

	@Override
	public void show() {
		super.show();
		map = Dungeon.getInstance();
		// A new renderer is built on every show(), and hide() disposes it. render() therefore
		// works only between the two.
		renderer = new RewardRenderer(map, game);
		Dungeon.getInstance().setBattleOngoing(false);
		
		// The loot button starts enabled only when an endless run is active.
		lootButton.setEnabled(game.getEndless() != null);
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		// The passed delta is replaced by the frame time capped at 0.06 s, so a long stall
		// advances the map and animations by no more than that.
		delta = Math.min(0.06f, Gdx.graphics.getDeltaTime());

		map.update(delta);

		Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// The renderer holds no screen state. Everything it draws is passed in here on each frame.
		renderer.render(victory, delta, killedEnemies, backButton, backgroundImage, lootFrame, goldFound, dialog, children, invFrame);
		if(lootFrame!=null){
			lootFrame.addStateTime(delta);			
		}
		
		processControls(delta);
	}

	public void processControls(float delta) {
		// Mouse coordinates go through the renderer's viewport before the base class tests them
		// against controls.
		int x = Helper.getMouseX(renderer.getViewport());
		int y = Helper.getMouseY(renderer.getViewport());

		super.processControls(x, y, delta);
	}

	@Override
	public void hide() {
		Gdx.app.debug("Cubocy", "dispose game screen");
		renderer.dispose();
	}

	/**
	 * Each team's living units gain the XP of the opposing team's dead. If enemies worth 10 and 15
	 * XP died, every living left-team unit gains 25.
	 */
	public void giveRewards() {
		giveXpAndGoldToTeam(Team.LEFT, calculateXp(Team.LEFT));
		giveXpAndGoldToTeam(Team.RIGHT, calculateXp(Team.RIGHT));
	}

	public void battleOver() {
		game.setScreen(new WorldScreen(game));

		timer.stop();
	}

	private void giveXpAndGoldToTeam(Team team, int xp) {
		for (Unit unit : Dungeon.getInstance().getUnits()) {
			if (unit.getTeam() == team) {
				if (unit.isAlive()) {
					if (team == Team.LEFT) {
						// Each living left-team unit also adds Helper.dice(5) + 5 gold to the
						// player.
						Player.getInstance().addGold(Helper.dice(5) + 5);
					}

					unit.gainXp(xp);
				}
			}
		}
	}

	private int calculateXp(Team team) {
		int xp = 0;

		// Dead units of any team other than the given one count toward the reward.
		for (Unit unit : Dungeon.getInstance().getDeadUnits()) {
			if (unit.getTeam() != team) {
				xp += unit.getXpReward();
			}
		}
		
		System.out.println("XP reward for team " + team.toString() + ": " + xp);

		return xp;
	}

	public LinkedList<Unit> getKilledEnemies() {
		return killedEnemies;
	}

	public void setSquad(Squad squad) {
		this.squad = squad;
	}

	public void setBonusScrolls(int bonusScrolls) {
		this.bonusScrolls = bonusScrolls;
	}

	/**
	 * The controls are resumed with the game's current loader, not the loader argument. The rating
	 * and inventory frames are resumed only if they exist.
	 */
	@Override
	public void setNewLoader(Loader loader) {
		lootFrame.resume(game.getLoader());
		backButton.resume(game.getLoader());
		
		if (pleaseRate != null) {
			pleaseRate.resume(game.getLoader());			
		}
		
		helpButton.resume(game.getLoader());
		lootButton.resume(game.getLoader());

		if (invFrame != null) {
			invFrame.resume(game.getLoader());
		}
	}

	@Override
	public void resize(int width, int height) {
		renderer.resize(width, height);
	}

	public void setBackgroundImage(int backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public Squad getEnemySquad() {
		return enemySquad;
	}

	public void setEnemySquad(Squad enemySquad) {
		this.enemySquad = enemySquad;
	}

	@Override
	public void goBack() {
		// Once the AI's main squad is beaten and its base destroyed, leaving this screen removes
		// that squad from the world and redraws the world screen.
		if (enemySquad == AI.getInstance().getMainSquad() && AI.getInstance().isBaseDestroyed()) {
			World.getInstance().killSquad(enemySquad);
			
			if (game.getScreenManager().getWorldScreen() != null)
				game.getScreenManager().getWorldScreen().redrawScreen();
		}
		
		if (dialog != null)
			dialog.disable();

		if (pleaseRate != null)
			pleaseRate.disable();
		
		// The endless run is cleared before the screen changes, so the next show() leaves the loot
		// button disabled.
		game.setEndless(null);
		
		if (invFrame != null)
			invFrame.disable();
		
		lootButton.enable();
		
		if (game.getEndless() != null)
			game.setEndless(null);
		
		// Quick battles go back to the multiplayer screen. Other battles use the base navigation
		// and, outside co-op, wake the AI up again.
		if (WarMageGame.isQuickBattle()) {
			game.setScreen(game.getScreenManager().getMultiScreen(Player.getInstance().getSquad(), null));
		} else {
			super.goBack();
			
			if (AI.getInstance() != null && WarMageGame.isCoopGame() == false) {
				AI.getInstance().setActive(true);	
			}
		}
	}

	public boolean isVictory() {
		return victory;
	}

	public void setVictory(boolean victory) {
		this.victory = victory;
	}

	public int getGoldFound() {
		return goldFound;
	}

	public void setGoldFound(int goldFound) {
		this.goldFound = goldFound;
	}

	/**
	 * Requires an active endless run, whose bag the inventory frame shows. It hides the loot frame
	 * and enables the loot button, which from then on toggles this inventory frame.
	 */
	public void initEndless() {
		System.out.println("initEndless()");
		invFrame = new InventoryFrame(game, game.getLoader(), 0, 75, 
				game.getEndless(),
				game.getEndless().getBag(), null, 0);
		invFrame.enable();
		children.add(invFrame);
		
		lootFrame.disable();
		
		lootButton.enable();
	}
}
