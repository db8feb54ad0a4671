/*
 * Deployment screen where the player arranges a squad on a formation grid before a fight, inspects
 * enemies, and reaches side actions such as hiring mercenaries, firing tower artillery, buying
 * ballista ammo, healing, and switching endless-mode dimension or starting level. Callers set the
 * squads and settlements through the setters, and show() then resets the buttons. Each render()
 * call draws the scene, reads the keyboard, advances the dungeon, leaves for the reward screen
 * once the enemy is wiped out, and applies any mercenary list that has arrived from the network.
 * Mouse drags and releases move units between the player's roster, the player formation and, in
 * editor mode, the enemy formation. Both formations are indexed by column and row, and unit field
 * positions are those indexes plus a fixed offset.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.AI;
import com.galralix.game.Config;
import com.galralix.game.Direction;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.SCAnim;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.effect.Arrow;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.ConfirmFrame;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.EditorFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.item.ItemType;
import com.galralix.game.net.CommandType;
import com.galralix.game.net.Network;
import com.galralix.game.net.NetworkListener;
import com.galralix.game.renderer.DeployRenderer;
import com.galralix.game.units.AbilityType;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also listens for network replies so that mercenary offers can be shown in the second unit list.
 */
public class DeployScreen extends SCScreen implements NetworkListener {
	WarMageGame game;

	UnitInfoFrame infoFrame;

	DeployRenderer renderer;

	/**
	 * Player squad being deployed; it is replaced by the watch tower's first army when a tower is
	 * set.
	 */
	Squad squad;

	/**
	 * Unit last picked from a list or a formation cell; the info frame, the drag-and-drop code and
	 * the editor buttons all act on it.
	 */
	Unit selectedUnit;

	SelectUnitFrame selectUnitFrame;
	/**
	 * Holds the mercenaries offered by the server; it starts empty and disabled until a reply is
	 * processed.
	 */
	SelectUnitFrame mercUnitFrame;

	Button attackButton;
	Button mercButton;
	Button artilleryButton;
	Button buyAmmoButton;
	Button startingLevelButton;
	Button planeButton;

	protected EditorFrame editor;
	Button levelIncButton;
	Button levelDecButton;
	Button allIncButton;
	Button allDecButton;
	Button delButton;
	Button changeButton;
	Button healAllButton;

	protected int backgroundImage;

	Settlement watchTower;
	Settlement artilleryTower;

	/**
	 * Opponent shown on the right; when null, the attack button leads back to the world screen
	 * instead of a battle.
	 */
	Squad enemySquad;

	SpriteBatch batch;
	float time = 0;
	float lastHealTime = 0;
	float healInterval = 100;
	Boolean clickProcessed = false;

	/**
	 * Updated on every frame from the viewport mouse position and handed to the renderer, which
	 * uses it to draw a dragged unit.
	 */
	protected Pos mousePos = new Pos(0, 0);

	/**
	 * Animations cached per unit type, kept apart by team colour; they are loaded and passed on to
	 * the dungeon screen when the attack starts.
	 */
	protected Map<UnitType, SCAnim> brownAnimMap = new HashMap<UnitType, SCAnim>();
	protected Map<UnitType, SCAnim> greenAnimMap = new HashMap<UnitType, SCAnim>();

	public DeployScreen(WarMageGame game) {
		super(game);
		this.game = game;

		infoFrame = new UnitInfoFrame(game, game.getLoader(), 50, UnitInfoFrame.Y);
		children.add(infoFrame);

		renderer = new DeployRenderer(Dungeon.getInstance(), game);

		selectUnitFrame = new SelectUnitFrame(game, 55, 25, game.getLoader());
		selectUnitFrame.enable();
		children.add(selectUnitFrame);

		// Placed directly below the roster list by adding the roster frame's height to its top.
		mercUnitFrame = new SelectUnitFrame(game, 55,
				25+(int)selectUnitFrame.getRect().height, game.getLoader());
		mercUnitFrame.disable();
		mercUnitFrame.setUnits(new ArrayList<Unit>());
		children.add(mercUnitFrame);

		attackButton = new Button(game.getLoader(), screenWidth - 260, screenHeight - 70,
				122, 61, 32, "Attack");
		attackButton.setHoverText("Start the attack.");
		attackButton.setFontColor(new Color(Color.BLACK));
		attackButton.disable();
		children.add(attackButton);

		mercButton = new Button(game.getLoader(), ((int)selectUnitFrame.getRect().width)-120+52, 100,
				122, 61, 32, "Hire Merc");
		mercButton.setHoverText("Get help from a mercenary | for this battle.");
		mercButton.setFontColor(new Color(Color.BLACK));
		mercButton.disable();
		children.add(mercButton);

		artilleryButton = new Button(game.getLoader(), screenWidth - 390, screenHeight - 70,
				122, 61, 32, "Fire Artillery");
		artilleryButton.setHoverText("Fire ballistas at the enemies.");
		artilleryButton.setFontColor(new Color(Color.BLACK));
		// The tower field is still null here, so the button starts disabled; setArtilleryTower
		// enables it later.
		artilleryButton.setEnabled(artilleryTower != null);
		children.add(artilleryButton);

		buyAmmoButton = new Button(game.getLoader(), screenWidth - 520, screenHeight - 70,
				122, 61, 32, "Buy Ammo");
		buyAmmoButton.setHoverText("Buy ammonition for the ballistas.");
		buyAmmoButton.setFontColor(new Color(Color.BLACK));
		buyAmmoButton.setEnabled(false);
		children.add(buyAmmoButton);

		// Shares its position with the ammo button; reset() enables it only in endless mode, while
		// the ammo button is enabled for watch towers.
		startingLevelButton = new Button(game.getLoader(), screenWidth - 520, screenHeight - 70,
				122, 61, 32, "Level 1");
		startingLevelButton.setHoverText("Change starting level. This works |only if you reached at least level 100.");
		startingLevelButton.setFontColor(new Color(Color.BLACK));
		startingLevelButton.setEnabled(false);
		children.add(startingLevelButton);

		planeButton = new Button(game.getLoader(), screenWidth - 650, screenHeight - 70,
				122, 61, 32, "Home");
		planeButton.setHoverText("Change starting dimension. This works |only if you reached another |dimension (level 100).");
		planeButton.setFontColor(new Color(Color.BLACK));
		planeButton.setEnabled(false);
		children.add(planeButton);

		// Created far off-screen and not added to the children; the CHG button enables it to pick
		// a unit type for the enemy squad.
		editor = new EditorFrame(game, game.getLoader(), -10000, -10000, true, 162);
		editor.setMode(3);

		// The level, all-level, delete and change buttons are only active in editor mode and act
		// on enemy units.
		levelIncButton = new Button(game.getLoader(), 140, Helper.getScreenHeight() - 70, 61,
				61, 11, "Lvl+");
		levelIncButton.setEnabled(Config.editorMode);
		children.add(levelIncButton);

		levelDecButton = new Button(game.getLoader(), 210, Helper.getScreenHeight() - 70, 61,
				61, 11, "Lvl-");
		levelDecButton.setEnabled(Config.editorMode);
		children.add(levelDecButton);

		allIncButton = new Button(game.getLoader(), 350, Helper.getScreenHeight() - 70, 61,
				61, 11, "All+");
		allIncButton.setEnabled(Config.editorMode);
		children.add(allIncButton);

		allDecButton = new Button(game.getLoader(), 420, Helper.getScreenHeight() - 70, 61,
				61, 11, "All-");
		allDecButton.setEnabled(Config.editorMode);
		children.add(allDecButton);

		delButton = new Button(game.getLoader(), 490, Helper.getScreenHeight() - 70, 61, 61, 11,
				"DEL");
		delButton.setEnabled(Config.editorMode);
		children.add(delButton);

		changeButton = new Button(game.getLoader(), 560, Helper.getScreenHeight() - 70, 61, 61,
				11, "CHG");
		changeButton.setEnabled(Config.editorMode);
		children.add(changeButton);

		healAllButton = new Button(game.getLoader(), 70, Helper.getScreenHeight() - 70, 61, 61, 11, 27);
		healAllButton.setEnabled(true);
		children.add(healAllButton);

		backgroundImage = 145;
		dragging = false;
	}

	/**
	 * Moves the squad's units to their field positions and drops dead ones back to the roster. It
	 * must run after setSquad and setEnemySquad, because the attack button state depends on both.
	 */
	public void initSquad() {
		if (squad != null) {
			squad.makeDeploySounds();
			if (squad.getHeadCount() != 0) {
				// Walks the whole 4 by 4 formation; empty cells are skipped.
				for (int i = 0; i < 4; i++) {
					for (int j = 0; j < 4; j++) {
						Unit unit = squad.getFormation()[i][j];
						if (unit != null) {
							// Field coordinates are the formation index shifted by 2 and 3, so
							// cell [1][0] stands at field position (3, 3).
							unit.setXY(i + 2, j + 3);
							// A dead unit goes back to the player's roster and its cell is
							// emptied, but the rest of this loop still resets its animation and
							// state.
							if (!unit.isAlive()) {
								Player.getInstance().addUnitAndSort(unit);
								squad.getFormation()[i][j] = null;
							}
							UnitType type = unit.getType();
							// An animation is registered only once per unit type and team colour,
							// which avoids loading it again for duplicates.
							if (unit.getTeam().isBrown() && !brownAnimMap.containsKey(type)) {
								Helper.addToAnimMap(unit, brownAnimMap, greenAnimMap);
							}
							if (!unit.getTeam().isBrown() && !greenAnimMap.containsKey(type)) {
								Helper.addToAnimMap(unit, brownAnimMap, greenAnimMap);
							}
							unit.setFacing(Direction.RIGHT);
							unit.setState(Unit.STATE_IDLE);
							unit.move(Direction.NO_DIRECTION);
						}
					}
				}
			}
		}

		selectUnitFrame.setEnabled(squad != null);

		if (enemySquad != null) {
			System.out.println("enemy team: " + enemySquad.getTeam());
		}

		// Attack stays disabled without both squads, when the enemy belongs to the player team, or
		// when the player squad is empty.
		boolean enabled = true;
		if (squad == null || enemySquad == null || enemySquad.getTeam() == Team.PLAYER
				|| squad.getHeadCount() <= 0) {
			enabled = false;
		}
		attackButton.setEnabled(enabled);
	}

	@Override
	public void show() {
		super.show();
		batch = new SpriteBatch();
		// The batch projects a fixed 480 by 480 area whatever the window size.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 480);
		// Clears the selection and refreshes the button states for the current squads and endless
		// mode.
		reset();
		// Pauses the AI while the player deploys; goBack turns it on again.
		if (AI.getInstance() != null) {
			AI.getInstance().setActive(false);
		}

		if (WarMageGame.getInstance().getNetwork() != null) {
			WarMageGame.getInstance().getNetwork().healthCheck();
		}
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// The renderer receives all of the screen's state each frame, including the current drag
		// flag and mouse position.
		renderer.render(delta, squad, enemySquad, selectedUnit, selectUnitFrame, infoFrame,
				dragging, mousePos, watchTower, backgroundImage, dialog, helpDialog, children,
				editor, mercUnitFrame);
		processControls(delta);

		Dungeon.getInstance().update(delta);

		// An enemy wiped out on this screen, for example by artillery, is removed from the world
		// and the game goes to the reward screen without a battle.
		if (enemySquad != null && enemySquad.allDead() && enemySquad.isEnemyToPlayer()) {
			World.getInstance().getSquads().remove(enemySquad);

			game.setScreen(game.getScreenManager().getRewardScreen(Player.getInstance().getSquad(),
					enemySquad, 0, backgroundImage, true));
		}

		// Artillery firing disables the back button; it comes back only once no arrows are left in
		// flight.
		if (Dungeon.getInstance().getArrows().size == 0) {
			backButton.enable();
		}

		// Runs on every frame so that a mercenary reply stored by incomingFromServer is turned
		// into units here.
		processDataReceived();
	}

	protected void processControls(float delta) {
		int x = Helper.getMouseX(renderer.getViewport());
		int y = Helper.getMouseY(renderer.getViewport());

		super.processControls(x, y, delta);

		// Stored after the base class has handled the controls, so the renderer sees this frame's
		// position.
		mousePos.set(x, y);

		boolean incLevel = false;
		boolean decLevel = false;
		if (Gdx.input.isKeyJustPressed(92)) {
			incLevel = true;
		}
		if (Gdx.input.isKeyJustPressed(93)) {
			decLevel = true;
		}
		// Both key checks lead to the same call, so either key makes a one-level-lower copy of the
		// selected unit.
		if (selectedUnit != null) {
			if (incLevel || decLevel) {
				levelDown(selectedUnit);
			}
		}
		// Raises constitution by one and recalculates maximum HP from the base HP, so the new
		// value takes effect at once.
		if (Gdx.input.isKeyJustPressed(39)) {
			if (selectedUnit != null) {
				selectedUnit.setAbility(AbilityType.CONSTITUTION,
						selectedUnit.getAbility(AbilityType.CONSTITUTION) + 1);
				selectedUnit.recalcMaxHp(selectedUnit.getBaseHp());
			}
		}
	}

	/**
	 * Builds a fresh unit of the same type one level lower instead of lowering the level in place.
	 * The new unit is written into the enemy formation at the old unit's rounded position, which
	 * the unit bars set to its formation index each frame. A unit that is not in the enemy squad is
	 * left as it is.
	 */
	private void levelDown(Unit unit) {
		int oldLevel = unit.getLevel();
		int xxx = unit.getPos().getRoundedX();
		int yyy = unit.getPos().getRoundedY();
		Direction dir = unit.getFacing();
		Unit newUnit = UnitFactory.getInstance().build(unit.getType(), xxx, yyy,
				unit.getTeam());
		newUnit.levelUpToLevel(oldLevel - 1);
		newUnit.setFacing(dir);
		if (enemySquad != null && enemySquad.getUnitList().contains(unit)) {
			enemySquad.getFormation()[xxx][yyy] = newUnit;
			selectedUnit = newUnit;
		}
	}

	/**
	 * Decides what the drag picks up: first a roster entry, then a mercenary entry, then a cell in
	 * the player formation or, in editor mode, the enemy formation. Once either list has claimed
	 * the drag, grid cells are ignored.
	 */
	@Override
	protected void dragStarted(int x, int y) {
		boolean didIt = false;
		Player player = Player.getInstance();

		// getIndex gives a negative index when the point is outside the list, and the size check
		// guards against empty slots at the end.
		int selUnitIndex = selectUnitFrame.getIndex(x, y);
		if (selUnitIndex >= 0 && selUnitIndex < player.getUnits().size() && squad != null) {
			selectedUnit = player.getUnits().get(selUnitIndex);
			infoFrame.setSelUnit(selectedUnit);
			infoFrame.enable();
			System.out.println("start dragging");
			didIt = true;
		}
		
		int mercUnitIndex = mercUnitFrame.getIndex(x, y);
		if (!didIt && mercUnitIndex >= 0 && mercUnitIndex < mercUnitFrame.getUnits().size() && squad != null) {
			selectedUnit = mercUnitFrame.getUnits().get(mercUnitIndex);
			// Picking a mercenary clears any mercenaries the player had already taken, so only one
			// can be in use at a time.
			Player.getInstance().clearMercenaries();
			infoFrame.setSelUnit(selectedUnit);
			infoFrame.enable();
			System.out.println("start dragging");
			didIt = true;
		}

		// No grid picking while the info frame's inventory or crystal frame is open.
		boolean noDragAllowed = isNoDragAllowed();

		if (!noDragAllowed) {
			// The cell size scales with screen width: 64 pixels at 800 wide, 128 at 1600. For
			// example, x = 130 at 800 wide gives (130 - 2) / 64 = column 2.
			int xx = x - 82 + 80;
			int yy = y - 364;
			if (xx >= 0) {
				// The row divisor is negative because rows count upward from y = 364; integer
				// division truncates toward zero, so y from 301 to 427 maps to row 0.
				xx /= Helper.getScreenWidth() * 64 / 800;
				yy /= -(Helper.getScreenWidth() * 64 / 800);

				// At 1600 wide the row index is shifted by two to match that layout.
				if (Helper.getScreenWidth() == 1600) {
					yy += 2;
				}

				if (xx <= 15 && yy <= 3 && yy >= 0) {
					if (!didIt) {
						// Player cells are columns 0 to 3; a unit is picked but dragging only
						// starts once the pointer is at least 30 hex-distance from the drag start.
						if (squad != null && xx <= 3 && !dragging) {
							if (squad.getFormation()[xx][yy] != null) {
								selectedUnit = squad.getFormation()[xx][yy];
								infoFrame.enable();
								infoFrame.setSelUnit(selectedUnit);
								if (new Pos(x, y).hexDistance(dragStarted) >= 30) {
									dragging = true;
								}
							}
						}
						// Enemy cells sit at grid columns 7 to 10, so column 8 is enemy formation
						// column 1.
						if (Config.editorMode && enemySquad != null
								&& xx <= 10
								&& xx - 7 >= 0 && !dragging) {
							if (enemySquad.getFormation()[xx - 7][yy] != null) {
								selectedUnit = enemySquad.getFormation()[xx - 7][yy];
								infoFrame.enable();
								infoFrame.setSelUnit(selectedUnit);
								if (new Pos(x, y).hexDistance(dragStarted) >= 30) {
									dragging = true;
								}
								System.out.println("dragstart: " + selectedUnit.getNiceName());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true while the info frame's inventory or crystal sub-frame is open, so that clicks
	 * there don't move units; either frame alone is enough.
	 */
	protected boolean isNoDragAllowed() {
		boolean result = false;
		if (infoFrame != null && infoFrame.getInvFrame() != null
				&& infoFrame.getInvFrame().isEnabled()) {
			result = true;
		}
		if (infoFrame != null && infoFrame.getCrystalFrame() != null
				&& infoFrame.getCrystalFrame().isEnabled()) {
			result = true;
		}
		return result;
	}

	/**
	 * Starts the battle when an enemy exists, otherwise returns to the world map. The dungeon is
	 * reset first, so no arrows or effects are left over from deployment.
	 */
	protected void goToNextScreen() {
		Dungeon.getInstance().reset();

		if (enemySquad != null) {
			for (Unit unit : enemySquad.getUnitList()) {
				// Units in the front columns face each other: enemies in column 0 turn right,
				// player units in column 3 turn left.
				if (unit.getPos().getRoundedX() == 0) {
					unit.setFacing(Direction.RIGHT);
				}
			}

			for (Unit unit : squad.getUnitList()) {
				if (unit.getPos().getRoundedX() == 3) {
					unit.setFacing(Direction.LEFT);
				}
			}

			backgroundImage = Helper.getBackgroundImage(game, enemySquad);

			// All cached animations are loaded before the dungeon screen gets the maps.
			for(SCAnim scAnim: brownAnimMap.values()) {
				scAnim.load();
			}
			
			for(SCAnim scAnim: greenAnimMap.values()) {
				scAnim.load();
			}			
			
			// The dungeon screen is started before it becomes active.
			DungeonScreen screen = game.getScreenManager().getDungeonScreen(squad, enemySquad,
					backgroundImage, brownAnimMap, greenAnimMap);
			screen.start();
			game.setScreen(screen);
		} else {
			WorldScreen worldScreen = game.getScreenManager().getWorldScreen();
			game.setScreen(worldScreen);
		}
	}

	/**
	 * Handles a click release by trying each control in order; each step runs only if no earlier
	 * one has claimed the click. The order is info frame, editor picker, endless buttons, editor
	 * buttons, attack, ammo, artillery, drop of a dragged unit, enemy selection, mercenaries and
	 * heal-all.
	 */
	@Override
	public boolean mouseClickReleased(int x, int y) {
		boolean didIt = false;
		Player player = Player.getInstance();

		// A click inside the info frame is consumed here, so nothing underneath reacts to it.
		if (!didIt) {
			didIt = infoFrame.withinBounds(x, y);
		}

		// getClickedThing returns -1 when no entry was hit; otherwise the index selects a UnitType
		// by declaration order.
		if (!didIt) {
			int index = editor.getClickedThing(x, y);
			if (index != -1) {
				UnitType unitType = UnitType.values()[index];
				Unit newEnemy = UnitFactory.getInstance().build(unitType, 1.0f, 1.0f,
						Team.NONE);
				enemySquad.addToFreeSlot(newEnemy);
				editor.disable();
				didIt = true;
			}
		}

		// Switching dimension resets the starting level to 1 and deploys a fresh enemy squad
		// through setEnemySquad, which also reloads animations and facing.
		if (!didIt && planeButton.withinBounds(x, y)) {
			String newPlaneText = game.getEndless().switchDimension();
			startingLevelButton.setText("Level 1");
			Dungeon.getInstance().setLevel(1);
			enemySquad = game.getEndless().deployEnemies(brownAnimMap, greenAnimMap, enemySquad, null, true);
			setEnemySquad(enemySquad);
			
			// The literal "NaN" from switchDimension means no other dimension is available, and
			// the player gets a hint instead of a new label.
			if (!newPlaneText.equals("NaN")) {
				planeButton.setText(newPlaneText);
				
				// The weather follows the dimension type: type 1 gives weather 1, type 6 gives
				// weather 2, and any other type gives 0.
				if(game.getEndless().getDimension().getType() == 1) {
					renderer.getWeather().setWeather(1);
				} else if(game.getEndless().getDimension().getType() == 6) {
					renderer.getWeather().setWeather(2);
				} else {
					renderer.getWeather().setWeather(0);
				}
			} else {
				clearDialog();
				displayDialog("Beat level 100 to switch to a new ");
				dialog.addText("dimension.");
			}
			
			// Recomputed after redeploying, since the background depends on the new enemy squad.
			backgroundImage = Helper.getBackgroundImage(game, enemySquad);
			didIt = true;
		}

		// Cycles the endless starting level and redeploys enemies for it.
		if (!didIt && startingLevelButton.withinBounds(x, y)) {
			int startingLevel = game.getEndless().switchStartingLevel();
			startingLevelButton.setText("Level " + startingLevel);
			enemySquad = game.getEndless().deployEnemies(brownAnimMap, greenAnimMap, enemySquad, null, true);
			setEnemySquad(enemySquad);
			didIt = true;
		}

		if (!didIt) {
			// The editor buttons are checked one after another without the didIt guard, so
			// overlapping hits would all fire.
			if (delButton.withinBounds(x, y)) {
				if (selectedUnit != null && enemySquad != null && enemySquad.getUnitList().contains(selectedUnit)) {
					int xxx = selectedUnit.getPos().getRoundedX();
					int yyy = selectedUnit.getPos().getRoundedY();
					// Clears the enemy formation slot at the selected unit's rounded position,
					// which the unit bars set to its formation index each frame.
					enemySquad.getFormation()[xxx][yyy] = null;
				}

				didIt = true;
			}

			if (changeButton.withinBounds(x, y)) {
				editor.enable();
				didIt = true;
			}

			// Levels the selected unit up in place, unlike the level-down path, which replaces the
			// unit with a new one.
			if (levelIncButton.withinBounds(x, y)) {
				if (selectedUnit != null) {
					selectedUnit.levelUp();
				}
				didIt = true;
			}
			if (levelDecButton.withinBounds(x, y)) {
				if (selectedUnit != null) {
					levelDown(selectedUnit);
				}
				didIt = true;
			}

			// Applies to every enemy unit; levelDown swaps each one for a fresh unit one level
			// lower.
			if (allIncButton.withinBounds(x, y)) {
				for (Unit enemy : enemySquad.getUnitList()) {
					enemy.levelUp();
				}
				didIt = true;
			}
			if (allDecButton.withinBounds(x, y)) {
				for (Unit enemy : enemySquad.getUnitList()) {
					levelDown(enemy);
				}
				didIt = true;
			}
		}

		if (!didIt && attackButton.withinBounds(x, y)) {
			// Every unit in the squad must be above 25% health before the battle can start.
			if (Player.getInstance().getSquad().allAboveHealthPer(25)) {
				Gdx.app.log("DeployScreen", "Attack");
				goToNextScreen();
			} else {
				clearDialog();
				displayDialog("Only units with 25% or more HP ");
				dialog.addText("can fight.");
			}
		}

		if (!didIt && buyAmmoButton.withinBounds(x, y)) {
			// Needs more than 100 gold, so exactly 100 is not enough, and a watch tower must be
			// set.
			if (Player.getInstance().getGold().intValue() > 100 && watchTower != null) {
				dialog = new ConfirmFrame(game, game.getLoader(), DialogFrame.X,
						DialogFrame.Y) {
					@Override
					public void confirmed() {
						// Each purchase adds 6 ammo for 100 gold; the info frame is closed and its
						// selection cleared.
						watchTower.setAmmo(watchTower.getAmmo() + 6);
						infoFrame.disable();
						infoFrame.setSelUnit(null);
						Player.getInstance().subtractGold(100);
						disable();
					}
				};
				clearDialog();
				displayDialog("Buy 6 ballista spears for 100 gold?", false, false);
				dialog.addCancelButton();
			} else {
				clearDialog();
				displayDialog("Not enough gold.");
			}
		}

		if (!didIt && artilleryButton.withinBounds(x, y)) {
			Gdx.app.log("DeployScreen", "Firing artillery");
			backButton.disable();
			// In dev mode the refresh delay is shorter and the button stays usable; otherwise the
			// button is disabled until the tower refreshes.
			if (Config.isDevMode()) {
				artilleryTower.setRefreshAt(Helper.getFutureDate(0, 0, 10));
			} else {
				artilleryTower.setRefreshAt(Helper.getFutureDate(0, 10, 0));

				artilleryButton.disable();
			}

			// One shot per unit in the tower's first army, capped by the ammo, and the ammo is
			// reduced by the shots used. For example, 4 shooters and 3 ammo give 3 shots and leave
			// 0 ammo.
			int shots = artilleryTower.getArmies().get(0).getHeadCount();
			System.out.println("shooters " + shots);

			int ammo = artilleryTower.getAmmo();
			System.out.println("ammo " + ammo);
			shots = Math.min(shots, ammo);
			artilleryTower.setAmmo(artilleryTower.getAmmo() - shots);

			System.out.println("shots " + shots);

			if (shots > 0) {
				// Shots are shared out round-robin over the living enemies, one per enemy per
				// pass, until none are left.
				while (shots > 0) {
					for (Unit enemy : enemySquad.getUnitList()) {
						if (shots > 0 && enemy.isAlive()) {
							Arrow arrow = Dungeon.getInstance().addArrow(
									artilleryTower.getArmies().get(0).getUnitList().get(0),
									enemy);
							// Each arrow starts at x = -9 with y = 6 minus the remaining shots, so
							// three shots launch from y = 3, 4 and 5, and each arrow is then
							// re-aimed at its target.
							arrow.getPos().set(-9.0f, 6 - shots);
							arrow.retarget();
							shots--;
						}
					}
				}
			}
		}

		boolean noDragAllowed = isNoDragAllowed();

		// This x offset is 160 larger than the one dragStarted uses, so release-time columns are
		// shifted; the enemy formation starts at column 5 here.
		int xx = x - 82 - 80;
		int yy = y - 364;

		// The dragged unit is either dropped on the roster list or placed on the grid.
		if (!didIt && dragging) {
			System.out.println("released" + x + y);
			int selUnitIndex = selectUnitFrame.getIndex(x, y);
			// Only the first ten roster slots accept a drop. A non-mercenary unit that is not yet
			// in the roster is moved from the squad back to the roster, and the attack button is
			// updated.
			if (selUnitIndex >= 0 && selUnitIndex <= 9) {
				if (selectedUnit != null && !selectedUnit.isMercenary()
						&& !player.getUnits().contains(selectedUnit) && squad != null) {
					player.addUnitAndSort(selectedUnit);
					squad.remove(selectedUnit);
					attackButton.setEnabled(squad.getHeadCount() > 0 && enemySquad != null);
					didIt = true;
				}
			}
			// Any other drop is placed on the grid, and the unit's animation is cached if needed.
			if (!didIt && !noDragAllowed) {
				placeUnitAt(x, y, backgroundImage);
				if (selectedUnit != null
						&& !brownAnimMap.containsKey(selectedUnit.getType())) {
					Helper.addToAnimMap(selectedUnit, brownAnimMap, greenAnimMap);
				}
				didIt = true;
			}

		}

		if (xx >= 0 && !noDragAllowed) {
			xx = getSquadX(xx);
			yy = getSquadY(yy);

			// At 1600 wide the column is pulled back by one more to match the wider cells.
			if (Helper.getScreenWidth() == 1600) {
				xx--;
			}

			if (xx <= 15 && yy <= 3 && yy >= 0) {
				System.out.println("release mouse x: " + xx + " y: " + yy);
				// Columns 5 to 8 map to enemy formation columns 0 to 3. For example, x = 546 at
				// 800 wide gives (546 - 162) / 64 = 6, which is enemy column 1. Only living units
				// are selected.
				if (!didIt && xx >= 5
						&& xx - 5 <= 3
						&& enemySquad != null) {
					Unit clickedUnit = enemySquad.getFormation()[xx - 5][yy];
					if (clickedUnit != null && clickedUnit.isAlive()) {
						selectedUnit = clickedUnit;
						infoFrame.enable();
						infoFrame.setSelUnit(selectedUnit);
						didIt = true;
					}
				}
			}
		}

		// A second attempt to place the dragged unit if the earlier steps did not handle it.
		if (!didIt && !noDragAllowed && dragging) {
			didIt = placeUnitAt(x, y, backgroundImage);
			if (selectedUnit != null) {
				Helper.addToAnimMap(selectedUnit, brownAnimMap, greenAnimMap);
			}
		}

		// Requests the mercenary list only while the list is hidden; the reply arrives in
		// incomingFromServer and is turned into units during render.
		if(!didIt && !mercUnitFrame.isEnabled() && mercButton.withinBounds(x, y)) {
			Network.subscribe(this);
			WarMageGame.getInstance().getNetwork().sendGetMercenaries();
			mercUnitFrame.scrollToPosition(0);
			didIt = true;
		}
		
		if (!didIt && healAllButton.isEnabled() && healAllButton.withinBounds(x, y)) {
			// Each damaged unit uses one potion and is healed fully until the potions run out; the
			// bag is then reduced by the number used.
			dialog = new ConfirmFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y) {
				@Override
				public void confirmed() {
					int quantity = Player.getInstance().getItemBag().getItemQuantity(ItemType.HEAL_POTION);
					List<Unit> squadList = squad.getUnitList();
					int consumed = 0;
					for(int unitIndex=0; quantity>0 && unitIndex < squad.getHeadCount(); unitIndex++) {
						Unit unit = squadList.get(unitIndex);
						// Only units for which isDamaged reports true at the 85 threshold are
						// healed.
						if(unit != null && unit.isDamaged(85)) {
							unit.heal(100000, true);
							quantity--;
							consumed++;
						}
					}
					Player.getInstance().getItemBag().decQuantity(ItemType.HEAL_POTION, consumed);
					disable();
				}
			};
			clearDialog();
			displayDialog("Heal all heroes lower than 85% health?", false, false);
			dialog.addCancelButton();
		}
		
		// The value returned, and whether the click sound plays, come from the superclass handler.
		didIt = super.mouseClickReleased(x, y);
		
		if(didIt) {
			Helper.playSound(game.getLoader(), 1000, 0.2f);
		}

		return didIt;
	}

	/**
	 * Turns a y offset from the grid baseline into a row. Rows grow upward, hence the negative
	 * divisor; for example, -130 / -64 = 2. At 1600 wide the result is halved and shifted by 2.
	 */
	protected int getSquadY(int yy) {
		int y = yy / -64;
		if (Helper.getScreenWidth() == 1600) {
			y = y / 2 + 2;
		}
		return y;
	}

	/**
	 * Turns an x offset into a 64-pixel column; at 1600 wide it is halved because the cells are
	 * 128 pixels.
	 */
	protected int getSquadX(int xx) {
		int x = xx / 64;
		if (Helper.getScreenWidth() == 1600) {
			x = x / 2 + 0;
		}
		return x;
	}

	/**
	 * Drops the selected unit onto the cell under (x, y) and returns true if it was placed. Player
	 * units go to columns 0 to 2, or only column 2 on the watch-tower background (180). Enemy
	 * units go to grid columns 7 to 10 and need no team check beyond isEnemy. Only rows 0 to 2 are
	 * accepted.
	 */
	protected boolean placeUnitAt(int x, int y, int backgroundImage) {
		// The x offset here is 2 pixels, the same as in dragStarted, so both use the same columns.
		int xOffset = x - 2;
		int yOffset = y - 364;
		boolean didIt = false;
		Player player = Player.getInstance();

		if (selectedUnit != null) {
			// Worker units can't be deployed; the info frame is closed after the message.
			if (selectedUnit.isWorker()) {
				clearDialog();
				displayDialog("This unit cannot fight.");
				if (infoFrame != null) {
					infoFrame.disable();
				}
			} else {
				if (xOffset >= 0) {
					int squadX = getSquadX(xOffset);
					int squadY = getSquadY(yOffset);

					if (squadX <= 15 && squadY <= 2 && squadY >= 0) {
						System.out.println("mouse x: " + squadX + " y: " + squadY);

						if (selectedUnit != null) {
							selectedUnit.hasSkill(8);

							boolean placementAreaOK = false;
							// The watch-tower background, set to 180 by setWatchTower, allows
							// placement only in column 2.
							if(backgroundImage == 180) {
								if(squadX == 2) {
									placementAreaOK = true;
								}
							} else {
								if (squadX <= 2) {
									placementAreaOK = true;
								}
							}
							if (!selectedUnit.isAlive()) {
								displayDialog("That unit is wounded.");
							}
							// Only living player-team units can be placed, and only when a squad
							// exists.
							if (selectedUnit.isAlive() && selectedUnit.getTeam().isPlayerTeam()
									&& placementAreaOK && squad != null) {
								// When the target cell is taken, what happens to its occupant
								// depends on where the dragged unit came from.
								Unit unitClicked = squad.getFormation()[squadX][squadY];
								if (unitClicked != null) {
									// Moving within the squad swaps the two units: the occupant
									// goes to the dragged unit's current cell.
									if (squad.getUnitList().contains(selectedUnit)) {
										squad.getFormation()[selectedUnit.getPos().getRoundedX()][selectedUnit
												.getPos().getRoundedY()] = unitClicked;
										squad.getFormation()[squadX][squadY] = selectedUnit;
									} else {
										// Coming from the roster pushes the occupant back to the
										// roster, unless it is a mercenary, which is simply
										// replaced.
										if(!unitClicked.isMercenary()) {
											player.addUnitAndSort(unitClicked);
										}
										selectedUnit.setXY(squadX, squadY);
									}
								}
								// Removed first and then written to the target cell, so the unit
								// ends up in exactly one cell.
								squad.remove(selectedUnit);
								squad.getFormation()[squadX][squadY] = selectedUnit;
								// Field position is the cell index plus (2, 3), the same offset
								// initSquad uses.
								selectedUnit.setXY(squadX + 2, squadY + 3);
								player.getUnits().remove(selectedUnit);

								attackButton.setEnabled(squad.getHeadCount() > 0
										&& enemySquad != null);
								
								if(selectedUnit.isMercenary()) {
									mercUnitFrame.disable();
								}
								infoFrame.enable();
								infoFrame.setSelUnit(selectedUnit);
								didIt = true;
							}
							// Enemy cell index is the grid column minus 7; the field x adds 9,
							// which places the enemy block to the right.
							if (selectedUnit.isAlive() && selectedUnit.getTeam().isEnemy()
									&& squadX - 7 >= 0
									&& squadX - 7 <= 3
									&& squadY >= 0 && squadY <= 3) {
								// A taken enemy cell swaps its occupant into the dragged unit's
								// old cell, and the occupant's own position is updated to match.
								Unit unitClicked = enemySquad.getFormation()[squadX - 7][squadY];
								if (unitClicked != null) {
									if (enemySquad.getUnitList().contains(selectedUnit)) {
										unitClicked.setXY(selectedUnit.getPos().getRoundedX(),
												selectedUnit.getPos().getRoundedY());
										enemySquad.getFormation()[selectedUnit.getPos()
												.getRoundedX()][selectedUnit.getPos()
												.getRoundedY()] = unitClicked;
									} else {
										selectedUnit.setXY(squadX - 7, squadY);
									}
								}
								enemySquad.remove(selectedUnit);
								enemySquad.getFormation()[squadX - 7][squadY] = selectedUnit;
								selectedUnit.setXY(squadX + 2 + 7, squadY + 3);

								infoFrame.enable();
								infoFrame.setSelUnit(selectedUnit);
								didIt = true;
							}
						}
					}
				}
			}
		}
		return didIt;
	}

	@Override
	public void hide() {
		Gdx.app.debug("Cubocy", "dispose intro");
	}

	/**
	 * Stores the opponent, resets enemies that are in the dead state to 0 HP and idle, caches
	 * their animations, faces them, picks the background and plays deploy sounds. The reset and
	 * the attack button change only happen when the player squad has units.
	 */
	public void setEnemySquad(Squad enemySquad) {
		this.enemySquad = enemySquad;

		if (squad != null && (squad.getHeadCount() > 0)) {
			attackButton.enable();
			if (enemySquad != null) {
				for (Unit enemy : enemySquad.getUnitList()) {
					if (enemy.getState() == Unit.STATE_DEAD) {
						enemy.setHp(0);
					}
					enemy.setState(Unit.STATE_IDLE);
				}
			}
		}

		if (enemySquad != null) {
			loadSquadAnims(enemySquad);
			// Remote-team enemies face right and all others face left.
			if (enemySquad.getTeam().isRemote()) {
				setSquadFacing(enemySquad, Direction.RIGHT);
			} else {
				setSquadFacing(enemySquad, Direction.LEFT);
			}
			backgroundImage = Helper.getBackgroundImage(game, enemySquad);

			enemySquad.makeDeploySounds();
		}
	}

	/**
	 * Sets the same facing on every unit in the given squad.
	 */
	private void setSquadFacing(Squad enemySquad, Direction direction) {
		for (Unit unit : enemySquad.getUnitList()) {
			unit.setFacing(direction);
		}
	}

	/**
	 * Same per-colour caching as in initSquad: a type is added only if the map for the unit's
	 * colour lacks it.
	 */
	private void loadSquadAnims(Squad squad) {
		for (Unit unit : squad.getUnitList()) {
			if (unit.getTeam().isBrown() && !brownAnimMap.containsKey(unit.getType())) {
				Helper.addToAnimMap(unit, brownAnimMap, greenAnimMap);
			}
			if (!unit.getTeam().isBrown() && !greenAnimMap.containsKey(unit.getType())) {
				Helper.addToAnimMap(unit, brownAnimMap, greenAnimMap);
			}
		}
	}

	/**
	 * A watch tower switches to the tower background (180), which restricts placement, enables
	 * ammo buying and deploys the tower's first army instead of the current squad.
	 */
	public void setWatchTower(Settlement watchTower) {
		this.watchTower = watchTower;

		if (watchTower != null) {
			this.watchTower = watchTower;
			buyAmmoButton.setEnabled(true);
			backgroundImage = 180;

			if (watchTower.getArmies().size() > 0) {
				squad = watchTower.getArmies().get(0);
			}
		}
	}

	/**
	 * The squad chooses the background only while no enemy is set, since the enemy background
	 * takes priority.
	 */
	public void setSquad(Squad squad) {
		this.squad = squad;
		if (enemySquad == null && squad != null) {
			backgroundImage = Helper.getBackgroundImage(game, squad);
		}
	}

	/**
	 * Called from show(); clears the selection and derives the button states from the current
	 * squads and endless mode.
	 */
	public void reset() {
		selectedUnit = null;
		infoFrame.disable();
		attackButton.setEnabled(enemySquad != null && squad != null && squad.getHeadCount() > 0);
		planeButton.setEnabled(game.getEndless() != null);
		startingLevelButton.setEnabled(game.getEndless() != null);
		
		// Outside endless mode the weather is cleared to type 0.
		if(game.getEndless() == null) {
			renderer.getWeather().setWeather(0);
		}
	}

	/**
	 * Re-binds every control and the weather to the game's current loader so their resources are
	 * reloaded.
	 */
	@Override
	public void setNewLoader(Loader loader) {
		selectUnitFrame.resume(game.getLoader());
		mercUnitFrame.resume(game.getLoader());
		infoFrame.resume(game.getLoader());
		for (Control control : children) {
			if (control instanceof Button) {
				((Button) control).resume(game.getLoader());
			}
		}
		dialog.resume(game.getLoader());
		if (helpDialog != null) {
			helpDialog.resume(game.getLoader());
		}
		if(renderer.getWeather() != null) {
			renderer.getWeather().resume(game.getLoader());
		}
	}

	@Override
	public void resize(int width, int height) {
		renderer.resize(width, height);
	}

	/**
	 * Ammo buying follows the background: it is only enabled on the watch-tower background (180).
	 */
	public void setArtilleryTower(Settlement artilleryTower) {
		this.artilleryTower = artilleryTower;

		buyAmmoButton.setEnabled(backgroundImage == 180);
		artilleryButton.setEnabled(artilleryTower != null);
	}

	public void setBackgroundImage(int backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	/**
	 * Leaves endless mode and, in a co-op game, unlocks the enemy squad on the server. It also
	 * drops hired mercenaries and turns the AI back on before handing over to the base class.
	 */
	@Override
	public void goBack() {
		if (game.getEndless() != null) {
			game.setEndless(null);
		}
		if (WarMageGame.isCoopGame() && enemySquad != null) {
			WarMageGame.getInstance().getNetwork().sendSquadUnlock(enemySquad);
		}
		Player.getInstance().clearMercenaries();
		if(AI.getInstance() != null) {
			AI.getInstance().setActive(true);
		}
		super.goBack();
	}

	public Button getBuyAmmoButton() {
		return buyAmmoButton;
	}

	public void setBuyAmmoButton(Button buyAmmoButton) {
		this.buyAmmoButton = buyAmmoButton;
	}
	
	/**
	 * Latest mercenary reply waiting to be processed; null when nothing is pending.
	 */
	Map<String, List<String>> dataReceived;
	@Override
	public void incomingFromServer(CommandType command, Map<String, List<String>> data, Throwable t) {
		// Ignores every command except the mercenary list.
		if (command != CommandType.GET_MERCENARIES) return;
		// The reply map is copied and stored, and parsing waits for the next render call; the
		// lists inside are shared with the caller.
		Map<String, List<String>> dataCopied = new HashMap<String, List<String>>();
		dataCopied.putAll(data);
		this.dataReceived = dataCopied;
	}
	
	/**
	 * Rebuilds the mercenary list from a stored reply, then clears it so it is processed only
	 * once. The hire button is refreshed on every call.
	 */
	private void processDataReceived() {
		if (dataReceived != null) {
			// The old offers are cleared first, so each reply replaces the list.
			mercUnitFrame.getUnits().clear();
			for (Map.Entry<String, List<String>> entry : dataReceived.entrySet()) {
				// Keys are matched against "merc0" to "merc99"; the owner for entry i is read from
				// the matching "playername" key.
				for (int i = 0; i < 100; i++) {
					if (("merc" + i).equals(entry.getKey())) {
						
						// JSON reading
						String unitJson = new String(Base64Coder.decodeString(entry.getValue().get(0)));
						System.out.println("" + unitJson);
						
						JsonReader reader = new JsonReader();
						JsonValue value = reader.parse(unitJson);
						Unit unit = new Unit();
						unit.read(new Json(), value);
						
						// Mercenaries are given their own team so that placement and roster rules
						// treat them apart.
						unit.setTeam(Team.MERCENARY);
						String owner = dataReceived.get("playername" + i).get(0);
						unit.setOwner(owner);
						mercUnitFrame.getUnits().add(unit);
						mercUnitFrame.enable();
					}
				}
			}
			dataReceived = null;
			
		}
		// Hiring needs both a squad and an available network.
		mercButton.setEnabled(squad != null && WarMageGame.getNetworkAvailabe());
	}
}
