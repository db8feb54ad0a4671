package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galralix.game.FileUtil;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.Dungeon;
import com.galralix.game.ai.CarrierAI;
import com.galralix.game.farm.Parcel;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.TerrainFrame;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Farm;
import com.galralix.game.world.Mine;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.Date;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Test;

/**
 * The buildings' screens (training halls, watchtower, farm, mine), opened from the world map
 * through the building's View button. The desktop pointer stands in for the mouse, so that hex
 * taps, held buttons and drags go through the screens' own input handling.
 */
public class BuildingsTest {

	private WarMageGame game;

	private void start() {
		game = GdxTestSupport.newRandomMap();
		MapPointer.desktopPointer();
	}

	@After
	public void restore() {
		MapPointer.restore();
	}

	/** A click with the pointer at x, y (y from the top). */
	private void tap(int x, int y) {
		MapPointer.mouseX = x;
		MapPointer.mouseY = y;
		GdxTestSupport.click(game, x, y);
	}

	/** The hex beside the squad's start where the building under test is raised. */
	private static Pos site() {
		Pos start = Player.getInstance().getSquad().getPos();
		return new Pos(start.getRoundedX() + 1, start.getRoundedY());
	}

	/** Taps the building on a hex, then its frame's button at buttonX (View 100, Shoot 159). */
	private void terrainButton(Pos hex, int buttonX) {
		MapPointer.pointAt(game, hex, true);
		tap((MapPointer.mouseX > 400 ? 5 : 425) + buttonX + 61, 196);
	}

	/** Reserve slot of the first unit that is (or is not) a worker. */
	private static int slotX(boolean worker) {
		java.util.List<Unit> units = Player.getInstance().getUnits();
		int i = 0;
		while (units.get(i).isWorker() != worker) {
			i++;
		}
		return 117 + 64 * i;
	}

	@Test
	public void trainingHallsTakeUpToThreeUnitsRecallOneAndTrainThem() throws Exception {
		start();
		// Three fighters sent from the squad to the reserve, and training halls built beside the
		// start.
		for (int i = 0; i < 3; i++) {
			Unit unit = Player.getInstance().getSquad().getUnitList().get(1);
			Player.getInstance().getSquad().remove(unit);
			Player.getInstance().addUnitAndSort(unit);
		}
		Settlement halls = World.getInstance().createSettlementIfNecessary(5, site());

		terrainButton(site(), 100);
		assertTrue(game.getScreen() instanceof TrainingScreen);

		MapPointer.drag(game, slotX(true), 60, 150, 300);
		assertTrue(GdxTestSupport.dialogText(game).contains("This unit cannot train."));
		int[] rows = { 300, 250, 190 };
		for (int y : rows) {
			MapPointer.drag(game, slotX(false), 60, 150, y);
		}
		LinkedList<Unit> trained = halls.getAssignedUnits();
		assertEquals(3, trained.size());

		tap(470, 440);
		Unit recalled = Player.getInstance().getUnits().get(Player.getInstance().getUnits().size() - 1);
		assertEquals(2, trained.size());
		assertTrue(!recalled.isWorker() && !trained.contains(recalled));

		// A world update (every 600 s) while the halls are open.
		double xp = trained.get(0).getXp();
		game.getScreen().render(601f);
		assertEquals(xp + 10, trained.get(0).getXp(), 0.01);
		assertEquals(0, recalled.getXp(), 0.01);
	}

	@Test
	public void watchtowerTakesGuardsBuysAmmoAndFiresAtASquadInRange() throws Exception {
		start();
		// A fighter in the reserve, a watchtower beside the start and a neutral squad next to it.
		Unit guard = Player.getInstance().getSquad().getUnitList().get(1);
		Player.getInstance().getSquad().remove(guard);
		Player.getInstance().addUnitAndSort(guard);
		Settlement tower = World.getInstance().createSettlementIfNecessary(15, site());
		Pos enemyHex = new Pos(site().getRoundedX(), site().getRoundedY() - 1);
		Squad enemy = new Squad(8, enemyHex.getRoundedX(), enemyHex.getRoundedY(), null, false);
		World.getInstance().addSquad(enemy);

		terrainButton(site(), 100);
		assertTrue(game.getScreen() instanceof DeployScreen);
		MapPointer.drag(game, slotX(false), 60, 40, 330);
		assertEquals(0, tower.getArmies().get(0).getHeadCount());
		MapPointer.drag(game, slotX(false), 60, 160, 330);
		assertEquals(1, tower.getArmies().get(0).getHeadCount());

		// Buy Ammo and OK, until the gold is down to 100.
		while (Player.getInstance().getGold().intValue() > 100) {
			tap(341, 440);
			tap(330, 280);
		}
		assertEquals(6 + 29 * 6, tower.getAmmo());
		tap(341, 440);
		assertTrue(GdxTestSupport.dialogText(game).contains("Not enough gold."));

		// Back to the map, Shoot, then the squad beside the tower; Fire Artillery.
		tap(731, 440);
		terrainButton(site(), 159);
		MapPointer.pointAt(game, enemyHex, true);
		assertTrue(game.getScreen() instanceof DeployScreen);
		tap(471, 440);
		assertEquals(6 + 29 * 6 - 1, tower.getAmmo());
		assertTrue(!tower.isReady());
		float hp = enemy.getUnitList().get(0).getHp();
		for (int i = 0; i < 200 && Dungeon.getInstance().getArrows().size > 0; i++) {
			game.getScreen().render(1 / 60f);
		}
		assertTrue(enemy.getUnitList().get(0).getHp() < hp);
	}

	@Test
	public void watchtowerWhoseGuardsFellIsShownSavedAndLoaded() throws Exception {
		start();
		// A watchtower beside the start loses its guard squad; its refill time has passed.
		Settlement tower = World.getInstance().createSettlementIfNecessary(15, site());
		World.getInstance().killSquad(tower.getArmies().get(0));
		tower.setRefreshAt(new Date());
		assertTrue(tower.getArmies().isEmpty());
		// Tapping it opens and draws its frame, with no guard squad to read.
		MapPointer.pointAt(game, site(), true);
		TerrainFrame frame = (TerrainFrame) GdxTestSupport.field(game.getScreen(), WorldScreen.class, "terrainFrame");
		assertTrue(frame.isEnabled() && frame.getPos().collide(site()));
		// A new map gathers the player's units from the buildings, passing over the empty tower.
		World.getInstance().getPlayerUnitsFromSettlements();
		// The game is saved and its tiles and buildings read back: the tower is there again.
		FileUtil.saveGame();
		FileUtil.loadGame(2, false, false, FileUtil.MODE_PREFERENCES);
		FileUtil.loadGame(5, false, false, FileUtil.MODE_PREFERENCES);
		Settlement loaded = World.getInstance().getSettlementAt(site());
		assertTrue(loaded != tower && loaded.getType() == 15 && World.getInstance().getSettlements().contains(loaded));
	}

	@Test
	public void shootLitByATowerArmsNothingWhenAForestIsPicked() throws Exception {
		start();
		// A watchtower beside the start manned with a fighter from the reserve: it is ready.
		Squad squad = Player.getInstance().getSquad();
		Unit guard = squad.getUnitList().get(1);
		squad.remove(guard);
		Player.getInstance().addUnitAndSort(guard);
		World.getInstance().createSettlementIfNecessary(15, site());
		terrainButton(site(), 100);
		MapPointer.drag(game, slotX(false), 60, 160, 330);
		tap(731, 440);
		// The squad sets off into a forest; the tower is picked, then the forest, then Shoot.
		Pos forest = new Pos(squad.getPos().getRoundedX() - 1, squad.getPos().getRoundedY());
		World.getInstance().createForestIfNecessary(Tile.FOREST, forest);
		MapPointer.pointAt(game, squad.getPos(), true);
		MapPointer.pointAt(game, forest, false);
		MapPointer.pointAt(game, forest, true);
		MapPointer.pointAt(game, site(), true);
		terrainButton(forest, 159);
		TerrainFrame frame = (TerrainFrame) GdxTestSupport.field(game.getScreen(), WorldScreen.class, "terrainFrame");
		assertTrue(frame.getPos().collide(forest));
		assertNull(((WorldScreen) game.getScreen()).getArtilleryShooting());
	}

	@Test
	public void farmTakesWorkersGrowsAndReapsCropsAndSellsFood() throws Exception {
		start();
		Farm farm = (Farm) World.getInstance().createSettlementIfNecessary(6, site());
		terrainButton(site(), 100);
		assertTrue(game.getScreen() instanceof FarmScreen);
		MapPointer.drag(game, slotX(true), 60, 150, 300);
		assertEquals(1, farm.getAssignedUnits().size());

		// Hold the button on the field's top left parcel: a leaf seed is sown.
		ItemBag bag = Player.getInstance().getItemBag();
		int seeds = bag.getItemQuantity(ItemType.LEAF_SEED);
		MapPointer.drag(game, 416, 136, 416, 136);
		assertEquals(seeds - 1, bag.getItemQuantity(ItemType.LEAF_SEED));
		Parcel parcel = farm.getParcel(0, 8);
		assertTrue(!parcel.isEmpty() && !parcel.isRipe());

		// Three world updates, 10 minutes each, grow it ripe; Reap mode, then hold on it.
		for (int i = 0; i < 3; i++) {
			game.getScreen().render(601f);
		}
		assertTrue(parcel.isRipe());
		int leaves = bag.getItemQuantity(ItemType.LEAF);
		tap(341, 440);
		MapPointer.drag(game, 416, 136, 416, 136);
		assertTrue(parcel.isReaped());
		assertEquals(leaves + 1, bag.getItemQuantity(ItemType.LEAF));
		assertTrue(bag.getItemQuantity(ItemType.LEAF_SEED) >= seeds);

		int gold = Player.getInstance().getGold().intValue();
		int food = Player.getInstance().getFood();
		tap(471, 440);
		assertEquals(gold + 10, Player.getInstance().getGold().intValue());
		assertEquals(food - 10, Player.getInstance().getFood().intValue());
		// The units ate all but 5 food before the button's state was refreshed.
		Player.getInstance().reduceFood(food - 15);
		tap(471, 440);
		assertTrue(GdxTestSupport.dialogText(game).contains("You need minimum 10 food to sell."));
	}

	@Test
	public void mineTakesMinersGivesGoldAndRecallsThem() throws Exception {
		start();
		Mine mine = (Mine) World.getInstance().createSettlementIfNecessary(9, site());

		// Walk onto the mine to capture it.
		MapPointer.walk(game, Player.getInstance().getSquad().getPos(), mine.getPos());
		assertEquals(Team.PLAYER, mine.getTeam());
		terrainButton(mine.getPos(), 100);
		assertTrue(game.getScreen() instanceof MineScreen);
		MapPointer.drag(game, slotX(true), 60, 150, 300);
		MapPointer.drag(game, slotX(true), 60, 150, 250);
		assertEquals(2, mine.getAssignedUnits().size());

		// The minute of mining is up at the next world update: 5 gold a miner.
		mine.setRefreshAt(new Date());
		game.getScreen().render(601f);
		assertEquals(10, mine.getGold());
		// Minerals opens the panel of found items (minerals themselves drop on the mine's hex).
		tap(341, 440);
		assertTrue(((InventoryFrame) GdxTestSupport.field(game.getScreen(), MineScreen.class, "invFrame")).isEnabled());
		tap(341, 440);
		int gold = Player.getInstance().getGold().intValue();
		tap(601, 440);
		assertEquals(gold + 10, Player.getInstance().getGold().intValue());
		assertEquals(0, mine.getGold());
		tap(471, 440);
		assertEquals(1, mine.getAssignedUnits().size());
		assertTrue(Player.getInstance().getUnits().get(Player.getInstance().getUnits().size() - 1).isWorker());
	}

	@Test
	public void mineCarrierWhoseMineralIsGoneDropsItsTask() throws Exception {
		start();
		// A mineral beside the base's outpost: the outpost hires a carrier, which takes the mine task.
		World w = World.getInstance();
		Settlement outpost = w.getSettlements(44, Team.PLAYER).get(0);
		int x = outpost.getPos().getRoundedX() + 1, y = outpost.getPos().getRoundedY();
		w.addCollectible(x, y, ItemType.JADE);
		for (int i = 0; i < 200 && (outpost.getArmies().isEmpty() || outpost.getArmies().get(0).getTask() != 4); i++) {
			game.getScreen().render(0.1f);
		}
		Squad carrier = outpost.getArmies().get(0);
		assertEquals(4, carrier.getTask());
		// The pile is gone (picked up) before the carrier's next step: it drops the task.
		w.removeCollectible(x, y, false);
		CarrierAI.moveCarriers(w);
		assertEquals(0, carrier.getTask());
	}
}
