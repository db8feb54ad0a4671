package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.Dungeon;
import com.galralix.game.farm.Parcel;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;
import com.galralix.game.renderer.WorldRenderer;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Farm;
import com.galralix.game.world.Mine;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.World;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Test;

/**
 * The buildings' screens (training halls, watchtower, farm, mine), opened from the world map through the building's View button.
 * A pointer of the test's own stands in for the mouse, on an 800x480 window, so that hex taps,
 * held buttons and drags go through the screens' own input handling.
 */
public class BuildingsTest {

	private static int px, py;
	private static boolean down, just;
	private Input oldInput;
	private Graphics oldGraphics;
	private WarMageGame game;

	private static void setGraphics(Graphics graphics) throws Exception {
		Field field = HeadlessApplication.class.getDeclaredField("graphics");
		field.setAccessible(true);
		field.set(Gdx.app, graphics);
		Gdx.graphics = graphics;
	}

	private void start() throws Exception {
		game = GdxTestSupport.newRandomMap();
		oldInput = Gdx.input;
		oldGraphics = Gdx.graphics;
		Gdx.input = new MockInput() {
			public int getX() { return px; }
			public int getY() { return py; }
			public boolean isButtonPressed(int button) { return down; }
			public boolean isTouched() { return down; }
			public boolean justTouched() { return just; }
			public void setInputProcessor(InputProcessor processor) { GdxTestSupport.inputProcessor = processor; }
			public InputProcessor getInputProcessor() { return GdxTestSupport.inputProcessor; }
		};
		setGraphics(new MockGraphics() {
			public int getWidth() { return 800; }
			public int getHeight() { return 480; }
		});
		game.getScreen().resize(800, 480);
	}

	@After
	public void restore() throws Exception {
		if (oldInput != null) {
			Gdx.input = oldInput;
			setGraphics(oldGraphics);
		}
	}

	/** A click with the pointer at x, y (y from the top). */
	private void tap(int x, int y) {
		px = x;
		py = y;
		GdxTestSupport.click(game, x, y);
	}

	/** The hex of the world map under the screen point x, y. */
	private Pos hexAt(int x, int y) throws Exception {
		px = x;
		py = y;
		WorldRenderer renderer = (WorldRenderer) GdxTestSupport.field(game.getScreen(), WorldScreen.class, "renderer");
		return Helper.getHexClick(Helper.getXForHexDetection(renderer.getViewport(), renderer.getCameraPos()),
				Helper.getYForHexDetection(renderer.getViewport(), renderer.getCameraPos()));
	}

	/** The screen point at the middle of a hex of the world map. */
	private int[] screenOf(Pos hex) throws Exception {
		int n = 0, sumX = 0, sumY = 0;
		for (int y = 0; y < 480; y += 4) {
			for (int x = 0; x < 800; x += 4) {
				if (hexAt(x, y).collide(hex)) {
					n++;
					sumX += x;
					sumY += y;
				}
			}
		}
		return new int[] { sumX / n, sumY / n };
	}

	/** Taps the building at x, y, then its frame's button at buttonX (View 100, Shoot 159). */
	private void terrainButton(int x, int y, int buttonX) {
		tap(x, y);
		tap((x > 400 ? 5 : 425) + buttonX + 61, 196);
	}

	/** Press at x, y, move to toX, toY with the button held, and let go. */
	private void drag(int x, int y, int toX, int toY) {
		px = x;
		py = y;
		down = just = true;
		game.getScreen().render(0.1f);
		just = false;
		px = toX;
		py = toY;
		game.getScreen().render(0.1f);
		down = false;
		game.getScreen().render(0.1f);
	}

	private String dialogText() throws Exception {
		return GdxTestSupport.messages(((SCScreen) game.getScreen()).getDialog())
				.toString();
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
		// Three fighters sent from the squad to the reserve, and training halls built below the
		// start.
		for (int i = 0; i < 3; i++) {
			Unit unit = Player.getInstance().getSquad().getUnitList().get(1);
			Player.getInstance().getSquad().remove(unit);
			Player.getInstance().addUnitAndSort(unit);
		}
		Settlement halls = World.getInstance().createSettlementIfNecessary(5, hexAt(374, 328));

		terrainButton(374, 328, 100);
		assertTrue(game.getScreen() instanceof TrainingScreen);

		drag(slotX(true), 60, 150, 300);
		assertTrue(dialogText().contains("This unit cannot train."));
		int[] rows = { 300, 250, 190 };
		for (int y : rows) {
			drag(slotX(false), 60, 150, y);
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
		// A fighter in the reserve, a watchtower below the start and a neutral squad beside it.
		Unit guard = Player.getInstance().getSquad().getUnitList().get(1);
		Player.getInstance().getSquad().remove(guard);
		Player.getInstance().addUnitAndSort(guard);
		Settlement tower = World.getInstance().createSettlementIfNecessary(15, hexAt(374, 328));
		Pos enemyHex = hexAt(374, 256);
		Squad enemy = new Squad(8, enemyHex.getRoundedX(), enemyHex.getRoundedY(), null, false);
		World.getInstance().addSquad(enemy);

		terrainButton(374, 328, 100);
		assertTrue(game.getScreen() instanceof DeployScreen);
		drag(slotX(false), 60, 40, 330);
		assertEquals(0, tower.getArmies().get(0).getHeadCount());
		drag(slotX(false), 60, 160, 330);
		assertEquals(1, tower.getArmies().get(0).getHeadCount());

		// Buy Ammo and OK, until the gold is down to 100.
		while (Player.getInstance().getGold().intValue() > 100) {
			tap(341, 440);
			tap(330, 280);
		}
		assertEquals(6 + 29 * 6, tower.getAmmo());
		tap(341, 440);
		assertTrue(dialogText().contains("Not enough gold."));

		// Back to the map, Shoot, then the squad beside the tower; Fire Artillery.
		tap(731, 440);
		terrainButton(374, 328, 159);
		tap(374, 256);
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
	public void farmTakesWorkersGrowsAndReapsCropsAndSellsFood() throws Exception {
		start();
		Farm farm = (Farm) World.getInstance().createSettlementIfNecessary(6, hexAt(374, 328));
		terrainButton(374, 328, 100);
		assertTrue(game.getScreen() instanceof FarmScreen);
		drag(slotX(true), 60, 150, 300);
		assertEquals(1, farm.getAssignedUnits().size());

		// Hold the button on the field's top left parcel: a leaf seed is sown.
		ItemBag bag = Player.getInstance().getItemBag();
		int seeds = bag.getItemQuantity(ItemType.LEAF_SEED);
		drag(416, 136, 416, 136);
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
		drag(416, 136, 416, 136);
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
		assertTrue(dialogText().contains("You need minimum 10 food to sell."));
	}

	@Test
	public void mineTakesMinersGivesGoldAndRecallsThem() throws Exception {
		start();
		int[] at = screenOf(Player.getInstance().getSquad().getPos());
		int x = at[0] + 54, y = at[1] + 36;
		Mine mine = (Mine) World.getInstance().createSettlementIfNecessary(9, hexAt(x, y));

		// Walk onto the mine to capture it: tap the squad, point at the mine, tap it.
		tap(at[0], at[1]);
		hexAt(x, y);
		game.getScreen().render(0.1f);
		tap(x, y);
		for (int i = 0; i < 50 && Player.getInstance().getSquad().isMoving(); i++) {
			game.getScreen().render(0.1f);
		}
		assertEquals(Team.PLAYER, mine.getTeam());
		terrainButton(x, y, 100);
		assertTrue(game.getScreen() instanceof MineScreen);
		drag(slotX(true), 60, 150, 300);
		drag(slotX(true), 60, 150, 250);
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
}
