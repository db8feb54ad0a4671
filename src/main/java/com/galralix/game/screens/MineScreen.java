package com.galralix.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.renderer.MineRenderer;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Mine;
import com.galralix.game.world.World;

import java.util.Date;

/**
 * The mine screen. Shows the workers assigned to a mine and what they found.
 *
 */
public class MineScreen extends SCScreen {
	SpriteBatch batch;

	/**
	 * Inventory frame showing the found items.
	 */
	private InventoryFrame invFrame;
	
	/**
	 * The mine shown on this screen.
	 */
	Mine mine;

	/**
	 * Currently clicked object.
	 */
	Unit selectedUnit;
	/**
	 * Total time so far. In seconds.
	 */
	float time = 0;
	/**
	 * Time when healing happened the last time. In seconds.
	 */
	float lastHealTime = 0;
	/**
	 * Healing interval in seconds. So 100 means every 100 seconds a mini healing will occur.
	 */
	float healInterval = 100;

	Boolean clickProcessed = false;

	/**
	 * Tracks the mouse position.
	 */
	private Pos mousePos = new Pos(0, 0);
	/**
	 * Used to track elapsed time.
	 */
	private Date lastUpdate = new Date();
	/**
	 * Used to track elapsed time for animations.
	 */
	private Date lastAnimUpdate = new Date();
	/**
	 * Controls the info frame of selected unit.
	 */
	UnitInfoFrame infoFrame;
	/**
	 * Controls the map renderer.
	 */
	MineRenderer renderer;
	
	/**
	 * Selects a unit.
	 */
	SelectUnitFrame selectUnitFrame;
	Button collectButton;
	Button recallButton;
	private Button lootButton;
	
	private final static int ANIM_TIME_INTERVAL = 2; // in seconds
	private final static int UPDATE_TIME_INTERVAL = 10; // in seconds
	/**
	 * This is static, so every MineScreen shares the last seen gold value, and the loot frame
	 * reloads only when a mine's gold differs from it.
	 */
	private static int oldGold = 0;

	public MineScreen(WarMageGame game) {
		super(game);

		infoFrame = new UnitInfoFrame(game, game.getLoader(), 50, UnitInfoFrame.Y);
		children.add(infoFrame);

		renderer = new MineRenderer(Dungeon.getInstance(), game);
		selectUnitFrame = new SelectUnitFrame(game, 55, 25, game.getLoader());
		selectUnitFrame.enable();
		children.add(selectUnitFrame);
		collectButton = new Button(game.getLoader(), screenWidth-130-130, screenHeight-70,
				122, 61, 32, "Collect All");
		collectButton.setHoverText("Collect and transfer all mined |gold and minerals to your |inventory.");
		collectButton.setFontColor(new Color(Color.BLACK));
		children.add(collectButton);
		recallButton = new Button(game.getLoader(), screenWidth-130-260, screenHeight-70,
				122, 61, 32, "Recall");
		recallButton.setHoverText("Recall one worker from this building |to your reserve.");
		recallButton.setFontColor(new Color(Color.BLACK));
		children.add(recallButton);
		lootButton = new Button(game.getLoader(), screenWidth-130-390, screenHeight-70,
				122, 61, 32, "Minerals");
		lootButton.setHoverText("Toggle(turn on/off) loot panel |that will show the minerals |you found in this mine.");
		lootButton.setFontColor(new Color(Color.BLACK));
		children.add(lootButton);

		//place units in safe positions
		if (Player.getInstance().getUnits().size() == 0 &&
				Player.getInstance().getSquad().getHeadCount() == 0) {
			// With no reserve units and an empty squad, there is nothing to reposition, so the
			// formation pass is skipped.
			return;
		}

		// The formation is a 4x4 grid; slot [i][j] maps to map cell (i+2, j+3). Dead units go back
		// to the player's reserve and their slot is cleared.
		for (int i=0; i<4; i++) {
			for (int j=0; j<4; j++) {
				Unit unit = Player.getInstance().getSquad().getFormation()[i][j];
				if (unit != null) {
					unit.setXY(i + 2, j + 3);
					if (!unit.isAlive()) {
						Player.getInstance().addUnitAndSort(unit);
						Player.getInstance().getSquad().getFormation()[i][j] = null;
					}
				}
			}
		}		
	}

	public void show() {
		super.show();

		batch = new SpriteBatch();		
		// The batch projects a fixed 480x480 space whatever the real screen size.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 480);

		// place units in correct positions for usage 
		int cnt = 0;
		// Assigned units are stacked in column 2, one row each in list order. Null entries are
		// skipped and take no row.
		for (Unit unit: mine.getAssignedUnits()) {
			if (unit != null) {
				unit.setPos(new Pos(2, cnt++));
			}
		}
		
		// init inventory if needed
		if (mine.getFoundItems().size() > 0) {
			// The frame is created once and reused; it only opens automatically when the mine
			// already holds items.
			lazyInitInvFrame();
			invFrame.enable();
		}
	}

	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		renderer.render(delta, Player.getInstance().getSquad(), mine, selectedUnit, selectUnitFrame, 
				backButton, collectButton, infoFrame, recallButton, dragging, mousePos, helpButton, helpDialog, lootButton, invFrame, mine, children);

		// animate heal
		heal(delta);

		// game logic
		processControls(delta);

		// time passing
		int elapsed = (int)((new Date().getTime() - lastUpdate.getTime()) / 1000);
		// Only whole seconds count, and lastUpdate is reset to now on every pass, so leftover time
		// is dropped. For example, 25 s gives two training steps of 10/10 = 1 and loses 5 s.
		while (elapsed >= UPDATE_TIME_INTERVAL) {
			elapsed -= UPDATE_TIME_INTERVAL;
			lastUpdate = new Date();
			
			// update world model
			World.getInstance().doTraining(UPDATE_TIME_INTERVAL/10);
		}
		int elapsedForAnim = (int)((new Date().getTime() - lastAnimUpdate.getTime()) / 1000);
		// Every 2 s, each idle unit (state 0) for which Helper.dice(2) returns 1 switches to state
		// 7 with its state time reset. The same leftover rule as above applies.
		while (elapsedForAnim >= ANIM_TIME_INTERVAL) {
			elapsedForAnim -= ANIM_TIME_INTERVAL;
			lastAnimUpdate = new Date();

			// update animations
			for (Unit unit: mine.getAssignedUnits()) {
				if (unit.getState() == Unit.STATE_IDLE && Helper.dice(ANIM_TIME_INTERVAL) == 1) {
					unit.setState(7);
					unit.resetStateTime();
				}
			}
		}
		
		// check if has items
		if (mine.getFoundItems().size() > 0) {
			// enable button
			lootButton.setEnabled(mine.getFoundItems().size() > 0);
			// The inventory is reloaded only when the gold changes, so new items found without a
			// gold change are not shown until then.
			if (mine.getGold() != oldGold) {
				oldGold = mine.getGold();
				lazyInitInvFrame();
				invFrame.loadFromBag(mine.getFoundItems());
			}
		}
	}

	/**
	 * Animates heal.
	 * @param delta
	 */
	private void heal(float delta) {
		time += delta;
		// The heal runs once more than 100 s of frame time has passed since the last one. Any
		// overshoot is not carried over.
		if (time > lastHealTime + healInterval) {
			lastHealTime = time;
			Player.getInstance().healAll(1);
		}		
	}

	/**
	 * Handle controls like keyboard or mouse.
	 */
	private void processControls(float delta) {
		int x = Helper.getMouseX(renderer.getViewport());
		int y = Helper.getMouseY(renderer.getViewport());
		
		super.processControls(x, y, delta);

		mousePos.set(x, y);
	}

	@Override
	public boolean mouseClickReleased(int x, int y) {
		boolean didIt = false;

		// In dev mode, every click release adds 100 gold to the mine.
		if (Config.isDevMode()) {
			mine.setGold(mine.getGold()+100);
		}

		if (!didIt) {
			didIt = infoFrame.withinBounds(x, y);
		}

		// collect button
		if (!didIt && collectButton.withinBounds(x, y)) {
			//Transfer all items to player
			Player.getInstance().addGold(mine.getGold());
			// Gold is zeroed only after it is added to the player, and items are cleared only
			// after they are copied into the bag, so nothing is lost or doubled.
			mine.setGold(0);
			
			Player.getInstance().getItemBag().addAll(mine.getFoundItems());
			mine.getFoundItems().clear();	

			if (invFrame != null) {
				invFrame.disable();
			}
			
			lootButton.disable();
		}

		// loot button
		if (!didIt && lootButton.withinBounds(x, y)) {
			lazyInitInvFrame();
			invFrame.setEnabled(!invFrame.isEnabled());
		}

		if (invFrame != null) {
			// A click inside an existing inventory frame counts as handled, so recall, drop and
			// place do not fire for it.
			didIt = didIt || invFrame.withinBounds(x, y);
		}

		// recall button
		if (!didIt && recallButton.withinBounds(x, y)) {
			//Remove unit from mine. Add to squad.
			if (mine.getAssignedUnits().size() >= 1) {
				// Recall always takes the first assigned unit and appends it to the reserve
				// without sorting.
				Unit removeUnit = mine.getAssignedUnits().get(0);
				Player.getInstance().getUnits().add(removeUnit);
				mine.getAssignedUnits().remove(removeUnit);
				
				didIt = true;
			}
		}

		// store selected unit by dropping it over selectUnitFrame from the mine
		if (!didIt && dragging && selectedUnit != null && selectedUnit.isAlive()) {
			int selUnitIndex = selectUnitFrame.getIndex(x, y);
			// The reserve frame has ten drop slots, 0 to 9. A unit already in the reserve is not
			// added twice.
			if (selUnitIndex >= 0 && selUnitIndex <= 9) {
				if (selectedUnit == null || Player.getInstance().getUnits().contains(selectedUnit)) {
					//wont do anything
				}
				else {
					Player.getInstance().addUnitAndSort(selectedUnit);
					mine.getAssignedUnits().remove(selectedUnit);
					selectedUnit = null;
					dragging = false;
					didIt = true;
				}
			}
		}

		// place selected unit
		if (!didIt && dragging && selectedUnit != null && selectedUnit.isAlive()) {
			didIt =  placeUnitAt(x, y, selectedUnit, mine.getAssignedUnits(), false);

			if (didIt) {
				selectedUnit = null;
				dragging = false;
				didIt = true;
			}
		}

		// handle back and help
		if (!didIt) {
			didIt = super.mouseClickReleased(x, y);
		}

		if (!didIt) {
			// A click that nothing handled closes the unit info frame.
			infoFrame.disable();
		}
		
		if (didIt) {
			// The click sound plays only for handled clicks.
			Helper.playSound(game.getLoader(), 1000, 0.2f);
		}

		return didIt;
	}

	/**
	 * Will either create or use existing
	 */
	private void lazyInitInvFrame() {
		if (invFrame == null) {
			// screenWidth/800 is integer division. From 800 to 1599 px wide, the frame sits at (0,
			// 75); at 1600 px it sits at (300, 275).
			invFrame = new InventoryFrame(game, game.getLoader(), 
					(screenWidth/800-1)*300, (screenWidth/800-1)*200 + 75, null, mine.getFoundItems(), null, 0);
		}
	}

	protected void dragStarted(int x, int y) {
		boolean didIt = false;

		// check if selection is the units from the right side
		if (!didIt) {
			int selUnitIndex = selectUnitFrame.getIndex(x, y);
			// Picking from the reserve only selects the unit and shows its info; this branch does
			// not set dragging.
			if (selUnitIndex >= 0 && selUnitIndex < Player.getInstance().getUnits().size()) {
				if (mine.getAssignedUnits() != null) {
					selectedUnit = Player.getInstance().getUnits().get(selUnitIndex);
					infoFrame.setSelUnit(selectedUnit);
					infoFrame.enable();
					System.out.println("start dragging");
					didIt = true;
				}
			}
		}

		// check if we hit the info frame
		if (!didIt) {
			didIt = infoFrame.preCheckClick(x, y);
		}
		
		if (!didIt) {
			//check if we hit one of the troops of the selected squad
			Unit draggedUnit = checkSelectedUnit(x, y, mine.getAssignedUnits(), dragging, selectedUnit);
			if (draggedUnit != null) {
				selectedUnit = draggedUnit;
				infoFrame.setSelUnit(selectedUnit);
				infoFrame.enable();
				dragging = true;
				didIt = true;
			}
		}

		if (!didIt) {
			// A drag that starts on nothing clears the selection.
			selectedUnit = null;
		}
	}

	public void hide() {
		// dispose the resources by default
		Gdx.app.debug("Cubocy", "dispose intro");
		// show creates a new batch each time, so hide must dispose the previous one.
		batch.dispose();
	}

	public void setMine(Mine mine) {
		this.mine = mine;
	}	

	@Override
	public void setNewLoader(Loader loader) {
		// Every widget reloads its resources from game.getLoader(). invFrame and helpDialog may
		// not exist yet, hence the checks.
		selectUnitFrame.resume(game.getLoader());
		infoFrame.resume(game.getLoader());
		recallButton.resume(game.getLoader());
		collectButton.resume(game.getLoader());
		backButton.resume(game.getLoader());
		renderer.createAnimations();
		helpButton.resume(game.getLoader());
		lootButton.resume(game.getLoader());
		if (invFrame != null) {
			invFrame.resume(game.getLoader());
		}
		
		if (helpDialog != null) {
			helpDialog.resume(game.getLoader());
		}
	}

	@Override
	public void resize(int width, int height) {
		renderer.resize(width, height);
	}

	public Mine getMine() {
		return mine;
	}

}
