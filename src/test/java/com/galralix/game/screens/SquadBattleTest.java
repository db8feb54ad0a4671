/*
 * Each test builds a random map through GdxTestSupport, brings an enemy squad next to the player's
 * squad, then drives the world map, deploy, dungeon and reward screens with clicks at fixed
 * 800x480 positions. placeNextToPlayer puts a squad on a free neighbouring hex and adds it to the
 * world, fight steps the battle until the dungeon screen gives way, and clickInBattle is used for
 * clicks that start or act in a battle. The player, world, AI and dungeon singletons are shared by
 * the helpers and the tests.
 */
package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.AI;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.FileUtil;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.effect.FireArrow;
import com.galralix.game.gui.CrystalFrame;
import com.galralix.game.gui.LootFrame;
import com.galralix.game.gui.SquadFrame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The squad on the deploy screen, a battle started from the world map, fought on the
 * dungeon screen and rewarded. The mouse is read from Gdx.input in an 800x480 window, as on the
 * desktop, and battles are stepped a tick at a time.
 */
public class SquadBattleTest {

	/**
	 * Runs before each test, so every test starts with a fresh environment and the pointer read
	 * from Gdx.input.
	 */
	@Before
	public void desktopWindow() {
		GdxTestSupport.start();
		MapPointer.desktopPointer();
	}

	/**
	 * Runs after each test, including a failed one, so the desktop pointer does not carry over to
	 * other test classes.
	 */
	@After
	public void restore() {
		MapPointer.restore();
	}

	/**
	 * Sends the click through GdxTestSupport.onApp instead of calling click directly; the tests
	 * use it for Attack, spells, speed and Withdraw.
	 */
	private static void clickInBattle(WarMageGame game, int x, int y) throws Exception {
		GdxTestSupport.onApp(() -> GdxTestSupport.click(game, x, y));
	}

	/** Steps the battle until it is over. */
	private static RewardScreen fight(WarMageGame game) throws Exception {
		// Steps the battle until the screen is no longer a DungeonScreen; the cast then takes for
		// granted that the battle ended on a RewardScreen, and any other screen fails the test
		// with a ClassCastException.
		MapPointer.fightUntil(game, () -> !(game.getScreen() instanceof DungeonScreen));
		return (RewardScreen) game.getScreen();
	}

	/**
	 * Scans the 3x3 block of rounded coordinates around the player's squad, x outer and y inner,
	 * and takes the first cell at hex distance exactly 1 that is empty and passable; the squad's
	 * own cell, at distance 0, is always skipped. Position and move target both get the chosen hex
	 * before the squad joins the world, and the same squad is returned for chaining.
	 */
	private static Squad placeNextToPlayer(Squad enemy) {
		Pos pos = Player.getInstance().getSquad().getPos();
		for (int x = pos.getRoundedX() - 1; x <= pos.getRoundedX() + 1; x++) {
			for (int y = pos.getRoundedY() - 1; y <= pos.getRoundedY() + 1; y++) {
				if (new Pos(x, y).hexDistance(pos) == 1 && World.getInstance().isGroundEmptyAndPassable(new Pos(x, y), null)) {
					enemy.getPos().set(x, y);
					enemy.setMoveTarget(new Pos(x, y));
					World.getInstance().addSquad(enemy);
					return enemy;
				}
			}
		}
		// With every neighbouring hex blocked the test stops here instead of placing the enemy
		// somewhere it cannot stand.
		throw new AssertionError("no free hex next to the squad");
	}

	/**
	 * The first type 44 settlement the player owns is what these tests treat as the outpost a
	 * defeated squad is sent back to.
	 */
	private static Settlement playerOutpost() {
		return World.getInstance().getSettlements(44, Team.PLAYER).get(0);
	}

	@Test
	public void attackOnAdjacentSquadOpensDeployScreenThatHoldsBackWoundedUnits() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		Squad squad = Player.getInstance().getSquad();
		MapPointer.pointAt(game, squad.getPos(), true); // move mode
		Squad enemy = placeNextToPlayer(new Squad(996, 0, 0, null, false));
		// The last unit by head count drops to 1 HP, below the 25% of its maximum that a unit
		// needs to fight.
		Unit wounded = squad.getUnitList().get(squad.getHeadCount() - 1);
		wounded.setHp(1);

		// With the player's squad selected, pointing at the adjacent enemy opens the deploy screen
		// for that squad instead of moving.
		MapPointer.pointAt(game, enemy.getPos(), true);
		DeployScreen deploy = (DeployScreen) game.getScreen();
		assertSame(enemy, deploy.enemySquad);
		assertTrue(deploy.attackButton.isEnabled());
		// The Attack button is enabled, yet the click is refused with the dialog and the screen
		// stays on deploy.
		GdxTestSupport.click(game, 600, 440);
		assertEquals(Arrays.asList("Only units with 25% or more HP ", "can fight."),
				GdxTestSupport.messages(deploy.getDialog()));
		assertSame(deploy, game.getScreen());

		// Back at full HP, the same click now starts the battle.
		wounded.setHp(wounded.getMaxHp());
		clickInBattle(game, 600, 440);
		DungeonScreen battle = (DungeonScreen) game.getScreen();
		// The battle timer is stopped as soon as the dungeon screen is up; only which enemy squad
		// was handed over is checked.
		battle.timer.stop();
		assertSame(enemy, battle.getEnemySquad());
	}

	@Test
	public void battleCastsSpellsChangesSpeedPaysAndSavesVictoryAndBurnsOnDefeat() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		Player player = Player.getInstance();
		Squad squad = player.getSquad();
		Squad goblin = placeNextToPlayer(new Squad(996, 0, 0, null, false));
		// Learning the three books gives the battle its Fireball, Heal and Blob buttons.
		for (ItemType book : new ItemType[] { ItemType.SKILL_BOOK_FIREBALL, ItemType.SKILL_BOOK_HEAL, ItemType.SKILL_BOOK_BLOB }) {
			player.learnSkill(new Item(book));
		}
		// With 100 mana, the asserts below show the costs: Fireball takes 30 (100 to 70), and Heal
		// and Blob together take 60 (70 to 10).
		player.gainMana(100);
		int gold = player.getGold();

		MapPointer.pointAt(game, squad.getPos(), true);
		clickInBattle(game, 600, 440); // Attack
		clickInBattle(game, 331, 440); // Speed +
		assertEquals(8, Config.getGameSpeed());
		clickInBattle(game, 461, 440); // Speed -
		assertEquals(6, Config.getGameSpeed());
		clickInBattle(game, 769, 440); // Fireball
		assertEquals(70, (int) player.getMana());
		// The fireball is one fire arrow in flight; Heal and Blob show up as the two effects
		// counted below.
		assertEquals(1, Dungeon.getInstance().getFirearrows().size);
		clickInBattle(game, 708, 440); // Heal
		clickInBattle(game, 586, 440); // Blob
		assertEquals(10, (int) player.getMana());
		assertEquals(2, Dungeon.getInstance().getEffects().size);
		// 10 mana is below the fireball's 30, so the click spends nothing and launches nothing.
		clickInBattle(game, 769, 440); // too little mana: the fireball button is off
		assertEquals(10, (int) player.getMana());
		// Winning pays gold, gives the first unit XP, removes the goblin squad from the world and
		// saves the player, as the reloaded gold shows.
		assertTrue(fight(game).isVictory());
		assertTrue(player.getGold() > gold);
		assertTrue(squad.getUnitList().get(0).getXp() > 0);
		assertFalse(World.getInstance().getSquads().contains(goblin));
		assertTrue(FileUtil.loadPlayer().getGold() > gold);

		// A strong squad standing on the player's outpost wins and burns it.
		GdxTestSupport.click(game, 730, 460); // Back
		Pos outpost = playerOutpost().getPos();
		// Sorcerers on the outpost's rounded coordinates, each raised to level 30, make the next
		// battle a loss; the loss must leave the outpost tile burning.
		Squad strong = new Squad(UnitType.SORCERER, outpost.getRoundedX(), outpost.getRoundedY());
		for (Unit unit : strong.getUnitList()) {
			unit.levelUpToLevel(30);
		}
		World.getInstance().addSquad(strong);
		MapPointer.pointAt(game, squad.getPos(), true);
		clickInBattle(game, 600, 440);
		assertFalse(fight(game).isVictory());
		assertTrue(World.getInstance().getTile(outpost).isBurning());
	}

	@Test
	public void fireballExplosionHurtsTheUnitsBesideItsTargetByTheFireballDamage() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		Player player = Player.getInstance();
		player.learnSkill(new Item(ItemType.SKILL_BOOK_FIREBALL));
		player.gainMana(100);
		Squad sorcerers = placeNextToPlayer(new Squad(UnitType.SORCERER, 0, 0));
		for (Unit unit : sorcerers.getUnitList()) {
			unit.levelUpToLevel(30);
		}
		MapPointer.pointAt(game, player.getSquad().getPos(), true);
		clickInBattle(game, 600, 440); // Attack
		((DungeonScreen) game.getScreen()).timer.stop();
		clickInBattle(game, 769, 440); // Fireball
		// The only fire arrow is the fireball; its private victim field gives the unit it was
		// aimed at, which takes the direct hit and is left out below.
		FireArrow fireball = Dungeon.getInstance().getFirearrows().get(0);
		Unit target = (Unit) GdxTestSupport.field(fireball, FireArrow.class, "victim");
		// HP before impact is kept per unit so each unit's loss can be worked out afterwards.
		Map<Unit, Integer> hp = new HashMap<Unit, Integer>();
		for (Unit unit : sorcerers.getUnitList()) {
			hp.put(unit, unit.getHp());
		}
		// Every roll comes out at its highest while the fireball flies, a frame at 60 fps, and
		// explodes.
		Field rand = Helper.class.getDeclaredField("rand");
		rand.setAccessible(true);
		Object dice = rand.get(null);
		// Helper.rand is replaced with a Random whose nextInt(bound) always returns bound - 1, so
		// a roll of nextInt(6) gives 5, the highest value.
		rand.set(null, new Random() {
			@Override
			public int nextInt(int bound) {
				return bound - 1;
			}
		});
		try {
			// Updates at 1/60 s until the dungeon's fire arrows, compared by identity, no longer
			// hold this fireball; the finally puts the original Random back even if an update
			// throws.
			while (Dungeon.getInstance().getFirearrows().contains(fireball, true)) {
				fireball.update(1 / 60f);
			}
		} finally {
			rand.set(null, dice);
		}
		int beside = 0;
		for (Unit unit : sorcerers.getUnitList()) {
			// A unit other than the target whose HP changed must have lost exactly
			// getFireballDamage(null); units out of the blast keep their HP and are not counted,
			// and the check after the loop needs at least one hit.
			if (unit != target && hp.get(unit) != unit.getHp()) {
				assertEquals(FireArrow.getFireballDamage(null), hp.get(unit) - unit.getHp());
				beside++;
			}
		}
		assertTrue(beside > 0);
	}

	@Test
	public void victoryLootIsCollectedOrSoldAndWithdrawalSendsSquadToOutpost() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		Player player = Player.getInstance();
		Squad squad = player.getSquad();
		// A copy of the goblin's position is kept, as the goblin is gone after the battle and a
		// new one is placed on the same hex later.
		Pos enemyPos = new Pos(placeNextToPlayer(new Squad(996, 0, 0, null, false)).getPos());
		MapPointer.pointAt(game, squad.getPos(), true);
		clickInBattle(game, 600, 440);
		RewardScreen reward = fight(game);
		assertTrue(reward.isVictory());
		assertEquals(1, reward.getKilledEnemies().size());
		assertTrue(reward.getGoldFound() > 0);

		// The private loot frame and its list of item buttons are read by reflection; count is
		// taken before any click changes the list.
		LootFrame loot = (LootFrame) GdxTestSupport.field(reward, RewardScreen.class, "lootFrame");
		List<?> items = (List<?>) GdxTestSupport.field(loot, LootFrame.class, "itemButtons");
		int count = items.size();
		// With count items, deselecting the first and collecting adds count - 1 to the inventory;
		// the one left is then selected and sold for 100 gold, which empties the list.
		GdxTestSupport.click(game, 190, 223); // the first item is deselected
		GdxTestSupport.click(game, 326, 403); // Collect
		assertEquals((count - 1) + " item(s) added to inventory!", loot.getMessage());
		int gold = player.getGold();
		GdxTestSupport.click(game, 190, 223);
		GdxTestSupport.click(game, 456, 403); // Sell
		assertEquals("Gained 100 gold!", loot.getMessage());
		assertEquals(gold + 100, (int) player.getGold());
		assertTrue(items.isEmpty());
		GdxTestSupport.click(game, 326, 403); // Close
		assertFalse(loot.isEnabled());
		GdxTestSupport.click(game, 730, 440); // Back
		assertTrue(game.getScreen() instanceof WorldScreen);

		// Withdrawing is a defeat: the squad is sent back to the outpost. The squad is healed first,
		// as a fireball's blast may have left a unit beside the goblin under the 25% that may fight.
		squad.healAll(true, false, 0, 100);
		// A fresh goblin on the old hex gives a second battle to withdraw from.
		Squad goblin = new Squad(996, enemyPos.getRoundedX(), enemyPos.getRoundedY(), null, false);
		World.getInstance().addSquad(goblin);
		MapPointer.pointAt(game, squad.getPos(), true);
		clickInBattle(game, 600, 440);
		clickInBattle(game, 647, 440); // Withdraw
		// OK confirms the withdrawal, which ends as a defeat and leaves the squad on the outpost's
		// position.
		clickInBattle(game, 332, 280); // OK
		assertFalse(((RewardScreen) game.getScreen()).isVictory());
		assertTrue(squad.getPos().collide(playerOutpost().getPos()));
	}

	@Test
	public void withdrawingFromTheAiSquadAfterItsBaseFellGrantsNoEndOfGameReward() throws Exception {
		// With the AI base gone, a lost battle against its squad does not clear the map: no hero, no unlock.
		WarMageGame game = GdxTestSupport.newRandomMap();
		Squad squad = Player.getInstance().getSquad();
		// The base is destroyed before the AI's main squad is brought next to the player, so the
		// battle is against that squad with no base left.
		AI.getInstance().destroyBase();
		Squad aiSquad = placeNextToPlayer(AI.getInstance().getMainSquad());
		MapPointer.pointAt(game, squad.getPos(), true);
		clickInBattle(game, 600, 440); // Attack
		assertSame(aiSquad, ((DungeonScreen) game.getScreen()).getEnemySquad());
		clickInBattle(game, 647, 440); // Withdraw
		clickInBattle(game, 332, 280); // OK
		assertFalse(((RewardScreen) game.getScreen()).isVictory());
		assertEquals(0, Config.getIntFromPrefs("batSummonerUnlocked"));
		assertFalse(Player.getInstance().getUnits().stream().anyMatch(u -> u.getType() == UnitType.BAT_SUMMONER));
	}

	@Test
	public void killingTheFirstOfASettlementsArmiesKeepsTheOthers() throws Exception {
		// The first of three army squads of a settlement is killed without error; the other two stay.
		GdxTestSupport.newRandomMap();
		Pos pos = Player.getInstance().getSquad().getPos();
		// A cave settlement three hexes to the right of the squad, owned by no team, is added to
		// the world's list; each of its three armies is a squad tied to the cave and placed next
		// to the player.
		Settlement cave = new Settlement(Tile.CAVE, new Pos(pos.getRoundedX() + 3, pos.getRoundedY()), Team.NONE);
		World.getInstance().getSettlements().add(cave);
		for (int i = 0; i < 3; i++) {
			cave.getArmies().add(placeNextToPlayer(new Squad(996, 0, 0, cave, false)));
		}
		Squad first = cave.getArmies().get(0);
		// Killing the squad at index 0 must leave the other two in the cave's army list.
		World.getInstance().killSquad(first);
		assertEquals(2, cave.getArmies().size());
		assertFalse(cave.getArmies().contains(first));
	}

	@Test
	public void squadViewArrangesUnitsEquipsUsesPotionsLevelsUpAndHealsAll() throws Exception {
		WarMageGame game = GdxTestSupport.newRandomMap();
		Player player = Player.getInstance();
		Squad squad = player.getSquad();
		MapPointer.pointAt(game, squad.getPos(), true);
		// The View button is clicked relative to the squad frame's area, so the click follows the
		// frame wherever it is drawn.
		Rectangle frame = ((SquadFrame) GdxTestSupport.field(game.getScreen(), WorldScreen.class, "squadFrame")).getFrameArea();
		GdxTestSupport.click(game, (int) frame.x + 78, 440 - (int) frame.y); // View
		DeployScreen deploy = (DeployScreen) game.getScreen();
		assertSame(squad, deploy.squad);

		// Formation column 1, row 2 to the reserve list, then back to column 0, row 2.
		Unit archer = squad.getFormation()[1][2];
		// Reserve units sit on a strip at y 60 with 64 pixels between them from x 117: a unit at
		// reserve index 2 is dragged from 117 + 128 = 245.
		MapPointer.drag(game, 112, 208, 250, 60);
		assertTrue(player.getUnits().contains(archer));
		assertFalse(squad.getUnitList().contains(archer));
		MapPointer.drag(game, 117 + 64 * player.getUnits().indexOf(archer), 60, 48, 208);
		assertSame(archer, squad.getFormation()[0][2]);
		assertFalse(player.getUnits().contains(archer));
		// A peasant dropped onto column 1, row 2 is refused with the dialog below.
		MapPointer.drag(game, 117 + 64 * player.getUnits().indexOf(findPeasant(player)), 60, 112, 208);
		assertEquals(Arrays.asList("This unit cannot fight."), GdxTestSupport.messages(deploy.getDialog()));

		// A dwarf fighter equips and unequips a sword.
		Unit dwarf = squad.getFormation()[2][2];
		player.getItemBag().add(new Item(ItemType.SILVER_SWORD));
		// A drag that starts and ends on the dwarf's cell selects the dwarf.
		MapPointer.drag(game, 176, 208, 176, 208);
		// Page Down with one's own unit selected and no enemy squad leaves the unit as it is.
		MapPointer.keyJustPressed = Input.Keys.PAGE_DOWN;
		deploy.render(0.1f);
		MapPointer.keyJustPressed = -1;
		assertSame(dwarf, squad.getFormation()[2][2]);
		GdxTestSupport.click(game, 617, 193); // weapon slot
		GdxTestSupport.click(game, 41, 145); // the sword
		GdxTestSupport.click(game, 371, 365); // Equip
		assertEquals(ItemType.SILVER_SWORD, dwarf.getWeapon().getType());
		// Equipping takes the sword out of the bag; unequipping puts it back and leaves NO_ITEM in
		// the weapon slot.
		assertEquals(0, player.getItemBag().getItemQuantity(ItemType.SILVER_SWORD));
		GdxTestSupport.click(game, 617, 193);
		GdxTestSupport.click(game, 501, 365); // Unequip
		assertEquals(ItemType.NO_ITEM, dwarf.getWeapon().getType());
		assertEquals(1, player.getItemBag().getItemQuantity(ItemType.SILVER_SWORD));

		// Levelling up costs crystals.
		GdxTestSupport.click(game, 682, 256); // crystal slot
		// The crystal frame is fetched after the crystal slot opens it; Level Up fails with no
		// crystals, then succeeds after 100 are added.
		CrystalFrame crystals = deploy.infoFrame.getCrystalFrame();
		GdxTestSupport.click(game, 150, 355); // Level Up
		assertEquals("Not enough crystals!", GdxTestSupport.field(crystals, CrystalFrame.class, "message"));
		player.addCrystal(100);
		GdxTestSupport.click(game, 150, 355);
		assertEquals(2, dwarf.getLevel());

		// A healing potion heals the dwarf; heal all heals the others with one potion each.
		int potions = player.getItemBag().getItemQuantity(ItemType.HEAL_POTION);
		dwarf.setHp(1);
		archer.setHp(1);
		squad.getFormation()[2][0].setHp(1);
		GdxTestSupport.click(game, 682, 317); // potion slot
		GdxTestSupport.click(game, 41, 145); // the potion
		GdxTestSupport.click(game, 371, 365); // Use
		assertEquals(dwarf.getMaxHp(), dwarf.getHp());
		GdxTestSupport.click(game, 100, 440); // heal all
		GdxTestSupport.click(game, 332, 280); // OK
		assertEquals(archer.getMaxHp(), archer.getHp());
		assertEquals(potions - 3, player.getItemBag().getItemQuantity(ItemType.HEAL_POTION));
	}

	/**
	 * Returns the first peasant among the player's reserve units; the test fails if there is none.
	 */
	private static Unit findPeasant(Player player) {
		for (Unit unit : player.getUnits()) {
			if (unit.getType() == UnitType.PEASANT) {
				return unit;
			}
		}
		throw new AssertionError("no peasant");
	}
}
