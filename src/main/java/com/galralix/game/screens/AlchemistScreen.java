/*
 * Runs the alchemist lab screen, where the player assigns reserve units to the lab as workers,
 * drags items from the inventory into a crafting frame and receives crafted goods when the lab's
 * timer expires. Each frame, render draws through AlchemistRenderer, heals all units on a slow
 * timer, randomly animates idle workers and checks the lab's refresh time to grant the finished
 * item. Mouse input arrives through the superclass as dragStarted and mouseClickReleased, which
 * share the dragging flag, selectedUnit and draggedItem: a drag picks a unit or item, and the
 * release decides where it lands and then clears both.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;
import com.galralix.game.crafting.Recipe;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.CraftingFrame;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.ItemButton;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.renderer.AlchemistRenderer;
import com.galralix.game.units.Unit;
import com.galralix.game.world.AlchemistLab;

import java.util.Date;
import java.util.List;

public class AlchemistScreen extends SCScreen {
	public static final int ITEM_BUTTONS_SPACING_X = 100;
	SpriteBatch batch;
	Unit selectedUnit;
	float time = 0;
	/**
	 * time and lastHealTime accumulate render delta, so with healInterval 100 every unit heals by
	 * 1 after each 100 seconds spent rendering this screen.
	 */
	float lastHealTime = 0;
	float healInterval = 100;

	Boolean clickProcessed = false;
	private Pos mousePos = new Pos(0, 0);

	List<Recipe> recipes = Recipe.getAllRecipes();

	private static final int UPDATE_TIME_INTERVAL = 10;
	private Date lastUpdate = new Date();
	private static final int ANIM_TIME_INTERVAL = 2;
	private Date lastAnimUpdate = new Date();
	UnitInfoFrame infoFrame;
	AlchemistLab lab;

	InventoryFrame invFrame;
	CraftingFrame craftingFrame;
	AlchemistRenderer renderer;
	SelectUnitFrame selectUnitFrame;
	Button recallButton;
	Button clearButton;
	Button inventoryButton;
	Button recipesButton;
	private Item draggedItem;

	public AlchemistScreen(WarMageGame game, AlchemistLab lab) {
		super(game);
		infoFrame = new UnitInfoFrame(game, game.getLoader(), 50,
				UnitInfoFrame.Y);
		children.add(infoFrame);
		this.lab = lab;

		invFrame = new InventoryFrame(game, game.getLoader(),
				(screenWidth / 800 - 1) * 300,
				(screenWidth / 800 - 1) * 200
						+ 75, null, Player.getInstance().getItemBag(), null, 0);

		// The crafting frame sits 400 pixels right of the inventory frame and reads the same
		// player item bag, so both reflect one inventory.
		craftingFrame = new CraftingFrame(game, game.getLoader(),
				(screenWidth / 800 - 1) * 300
						+ 400,
				(screenWidth / 800 - 1) * 200
						+ 75, null, Player.getInstance().getItemBag(), null, 0,
				this, recipes, lab);
		craftingFrame.selectRecipe(ItemType.NO_ITEM);

		renderer = new AlchemistRenderer(Dungeon.getInstance(), game);

		selectUnitFrame = new SelectUnitFrame(game, 55,
				25, game.getLoader());
		selectUnitFrame.enable();

		// Buttons step 130 pixels leftward: Recall at screenWidth-260, Clear at -390, Inventory at
		// -520 and Recipes at -650.
		recallButton = new Button(game.getLoader(), screenWidth - 130 * 1 - 130,
				screenHeight - 70, 122, 61, 32, "Recall");
		recallButton.setFontColor(new Color(Color.BLACK));
		recallButton.setHoverText("Recall one worker from this building |"
				+ "to your reserve.");
		children.add(recallButton);

		clearButton = new Button(game.getLoader(), screenWidth - 130 * 2 - 130,
				screenHeight - 70, 122, 61, 32, "Clear");
		clearButton.setFontColor(new Color(Color.BLACK));
		clearButton.setHoverText("Clear all crafting material selections.");
		children.add(clearButton);

		inventoryButton = new Button(game.getLoader(),
				screenWidth - 130 * 3 - 130, screenHeight - 70, 122, 61, 32,
				"Inventory");
		inventoryButton.setFontColor(new Color(Color.BLACK));
		inventoryButton.setHoverText("Toggle your inventory (open/close).");
		children.add(inventoryButton);

		recipesButton = new Button(game.getLoader(),
				screenWidth - 130 * 4 - 130, screenHeight - 70, 122, 61, 32,
				"Recipes");
		recipesButton.setFontColor(new Color(Color.BLACK));
		recipesButton.setHoverText("Open a window showing crafting recipes.");
		children.add(recipesButton);

		if (!(Player.getInstance().getUnits().size() == 0 && Player
				.getInstance().getSquad().getHeadCount() == 0)) {
			for (int i = 0; i < 4; i++)
				for (int j = 0; j < 4; j++) {
					Unit unit = Player.getInstance().getSquad().getFormation()[i][j];
					if (unit != null) {
						unit.setXY(i + 2, j + 3);
						// Dead squad members are moved back to the reserve list and their
						// formation slot is emptied.
						if (!unit.isAlive()) {
							Player.getInstance().addUnitAndSort(unit);
							Player.getInstance().getSquad().getFormation()[i][j] = null;
						}
					}
				}
		}
	}

	@Override
	public void show() {
		super.show();
		batch = new SpriteBatch();
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 480);
		int cnt = 0;
		// Workers are stacked in column 2 in list order; null entries are skipped without using up
		// a row.
		for (Unit unit : lab.getAssignedUnits()) {
			if (unit != null) {
				unit.setPos(new Pos(2, cnt++));
			}
		}
		
		Player.getInstance().getItemBag();

		
		// The recipe selection is reset only while the crafting frame is closed, so an open
		// selection survives leaving and returning.
		if(!craftingFrame.isEnabled())
			craftingFrame.selectRecipe(ItemType.NO_ITEM);

		invFrame.loadFromBag(Player.getInstance().getItemBag());
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		renderer.render(delta, Player.getInstance().getSquad(), lab,
				selectedUnit, selectUnitFrame, backButton, infoFrame,
				recallButton, dragging, mousePos, helpButton, helpDialog,
				children, dialog, invFrame, draggedItem, clearButton,
				inventoryButton, lab, lab.getCraftingPower(), craftingFrame,
				recipesButton);
		heal(delta);

		processControls(delta);

		// Whole seconds since the last animation pass; the loop consumes them in 2-second steps,
		// e.g. 5 elapsed seconds run two passes (5, 3, then 1 left).
		int elapsedForAnim = (int) ((new Date().getTime() - lastAnimUpdate
				.getTime()) / 1000);
		while (elapsedForAnim >= ANIM_TIME_INTERVAL) {
			elapsedForAnim -= ANIM_TIME_INTERVAL;
			lastAnimUpdate = new Date();
		
			// standing workers randomly switch to the crafting state
			for (Unit unit : lab.getAssignedUnits()) {
				if (unit.getState() == Unit.STATE_IDLE
						&& Helper.dice(2) == 1) {
					unit.setState(7);
					unit.resetStateTime();
				}
			}
		}

		// refresh items
		if (lab.getRefreshAt() != null) {
			long now = new Date().getTime();
			long after = lab.getRefreshAt().getTime();

			// Reaching the refresh time grants the crafted item once: food goes to the food stock,
			// anything else into the item bag, and the crafted item is then reset to NO_ITEM so
			// later frames grant nothing.
			if (after - now <= 0) {
				lab.setRefreshAt(null);
				if (lab.getCraftedItem() != null) {
					if (lab.getCraftedItem().getType() == ItemType.FOOD)
						Player.getInstance().addFood(
								lab.getCraftedItem().getQuantity());
					else {
						Player.getInstance()
								.getItemBag()
								.add(new Item(lab.getCraftedItem().getType(),
										lab.getCraftedItem().getQuantity()));
						invFrame.loadFromBag(Player.getInstance()
								.getItemBag());
					}
					clearDialog();
					// The quantity shown comes from the crafted item, matching what was granted.
					displayDialog("Crafted "
							+ lab.getCraftedItem()
									.getQuantity() + " "
							+ lab.getCraftedItem().getName());
				}
				lab.setCraftedItem(new Item(ItemType.NO_ITEM));
			}

		}
	}

	private void heal(float delta) {
		time += delta;

		if (time > lastHealTime + healInterval) {
			lastHealTime = time;
			Player.getInstance().healAll(1);
		}
	}

	private void processControls(float delta) {

		int x = Helper.getMouseX(renderer.getViewport());
		int y = Helper.getMouseY(renderer.getViewport());

		super.processControls(x, y, delta);
		mousePos.set(x, y);
	}

	@Override
	public boolean mouseClickReleased(int x, int y) {
		boolean didIt = false;

		if (!didIt && dragging && selectedUnit != null
				&& selectedUnit.isAlive()) {
			int selUnitIndex = selectUnitFrame.getIndex(x, y);
			if (selUnitIndex >= 0
					&& selUnitIndex <= 9) {
				if (selectedUnit != null
						&& !Player.getInstance().getUnits()
								.contains(selectedUnit)) {
					Player.getInstance().addUnitAndSort(selectedUnit);
					lab.getAssignedUnits().remove(selectedUnit);
					selectedUnit = null;
					dragging = false;
					didIt = true;
				}
			}
		}

		if (!invFrame.isEnabled()) {
			if (!didIt && dragging && selectedUnit != null
					&& selectedUnit.isAlive()) {
				didIt = placeUnitAt(x, y, selectedUnit, lab.getAssignedUnits(), false);
				if (didIt) {
					selectedUnit = null;
					dragging = false;
					didIt = true;
				}
			}
		}
		if (!didIt)
			didIt = super.mouseClickReleased(x, y);

		if (!didIt)
			didIt = dialog.withinBounds(x, y);

		// Item drops onto the crafting frame are refused while either info frame is open.
		if (!didIt && !invFrame.getItemInfoFrame().isEnabled()
				&& !infoFrame.isEnabled()) {
			didIt = craftingFrame.releasedItem(draggedItem, x, y);
			if (didIt) {
				System.out.println("drag released on crafting frame.");
				draggedItem = null;
				dragging = false;
			}
		}
		if (!didIt)
			didIt = infoFrame.withinBounds(x, y);

		if (!didIt && !dragging) {
			didIt = invFrame.withinBounds(x, y);
		}

		if (!didIt) {
			didIt = craftingFrame.withinBounds(x, y);
		}

		if (!didIt) {
			if (recallButton.withinBounds(x, y)) {
				// Recall takes the first assigned worker and appends it to the reserve with a
				// plain add, unlike addUnitAndSort used when dragging a unit back.
				if (lab.getAssignedUnits().size() >= 1) {
					Unit removeUnit = lab.getAssignedUnits().get(0);
					Player.getInstance().getUnits().add(removeUnit);
					lab.getAssignedUnits().remove(removeUnit);
					didIt = true;
				}
			}
		}

		if (!didIt) {
			if (inventoryButton.withinBounds(x, y)) {
				invFrame.setEnabled(!invFrame.isEnabled());
			}
		}
		if (!didIt) {
			if (recipesButton.withinBounds(x, y)) {
				displayHelp();
				helpDialog.gotoPage(2);
				didIt = true;
			}
		}

		if (!didIt && clearButton.withinBounds(x, y)) {
			craftingFrame.clear();
			craftingFrame.setSelRecipe(new Recipe(ItemType.NO_ITEM));
			invFrame.loadFromBag(Player.getInstance()
					.getItemBag());
			didIt = true;
		}

		// A click nothing else handled closes the unit info frame.
		if (!didIt)
			infoFrame.disable();

		if (didIt)
			Helper.playSound(game.getLoader(), 1000, 0.2f);

		dragging = false;
		draggedItem = null;

		return didIt;
	}

	@Override
	protected void dragStarted(int x, int y) {
		boolean didIt = false;
		System.out.println("drag started"+x+y);
		if (!didIt && invFrame.isEnabled()) {
			Item invFrameItem = invFrame.getClickedItem(x, y);
			if (invFrameItem != null) {
				draggedItem = invFrameItem;
				didIt = true;
			}
		}
		
		if (!didIt && !invFrame.isEnabled()) {
			int selUnitIndex = selectUnitFrame.getIndex(x, y);
			if (selUnitIndex >= 0
					&& selUnitIndex < Player.getInstance().getUnits().size()
					&& lab.getAssignedUnits() != null) {
				selectedUnit = Player.getInstance().getUnits()
						.get(selUnitIndex);
				infoFrame.setSelUnit(selectedUnit);
				infoFrame.enable();
				System.out.println("start dragging");
				didIt = true;
			}
		}

		if (!invFrame.isEnabled()) {
			if (!didIt) {
				Unit draggedUnit = checkSelectedUnit(x, y,
						lab.getAssignedUnits(), dragging, selectedUnit);

				if (draggedUnit != null) {
					selectedUnit = draggedUnit;
					infoFrame.setSelUnit(selectedUnit);
					infoFrame.enable();
					dragging = true;
					didIt = true;
				}
			}
		}

		if (!didIt)
			didIt = infoFrame.preCheckClick(x, y);

		if (!didIt) {
			selectedUnit = null;
		}
	}

	@Override
	public void hide() {
		// called when current screen changes from this to a different screen
		Gdx.app.debug("Cubocy", "dispose intro");
		batch.dispose();
	}

	@Override
	public void setNewLoader(Loader loader) {
		selectUnitFrame.resume(game.getLoader());
		infoFrame.resume(game.getLoader());
		recallButton.resume(game.getLoader());
		backButton.resume(game.getLoader());
		helpButton.resume(game.getLoader());
		inventoryButton.resume(game.getLoader());
		craftingFrame.resume(game.getLoader());
		if (helpDialog != null)
			helpDialog.resume(game.getLoader());

		// Children include item buttons, whose inner button is re-bound separately from plain
		// buttons.
		for (Control c : children) {
			if (c instanceof ItemButton) {
				ItemButton button = (ItemButton) c;
				((ItemButton) c).getButton().resume(game.getLoader());
			}
			if (c instanceof Button)
				((Button) c).resume(game.getLoader());
		}
		invFrame.resume(game.getLoader());
	}

	@Override
	public void resize(int width, int height) {
		renderer.resize(width, height);
	}
}
