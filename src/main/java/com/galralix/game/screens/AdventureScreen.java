/*
 * Runs the dungeon adventure screen, where the player picks one reserve unit as adventurer, sends
 * it into the dungeon, views its collected loot and recalls it to collect that loot. Every frame,
 * render hands the screen's state to AdventureRenderer, advances the adventure on a timer and
 * routes input through the superclass, which calls mouseClickReleased. State lives in the Player
 * singleton's Adventure, so the screen re-reads whether the adventure is started in show, resume
 * and setButtonEnablations instead of keeping its own copy. show must run before hide, because
 * hide disposes the batch that show creates.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.FileUtil;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Mission;
import com.galralix.game.Player;
import com.galralix.game.StepDetector;
import com.galralix.game.WarMageGame;
import com.galralix.game.adventure.Adventure;
import com.galralix.game.gui.AdventureFrame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.ConfirmFrame;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.IItemHolder;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.item.Item;
import com.galralix.game.renderer.AdventureRenderer;
import com.galralix.game.units.Unit;

import java.util.LinkedList;

public class AdventureScreen extends SCScreen implements IItemHolder {
	SpriteBatch batch;
	TextureRegion intro;
	private InventoryFrame invFrame;
	

	/**
	 * Seconds accumulated since the adventure was last advanced; render resets it only when it
	 * actually calls update.
	 */
	private float secondPassedTimer;

	float time = 0;
	Boolean clickProcessed = false;
	
	boolean circleOn = false;

	/**
	 * Controls drawn by the renderer and re-bound in setNewLoader; it includes the superclass back
	 * button alongside this screen's three.
	 */
	private LinkedList<Button> buttons = new LinkedList<Button>();

	private int scrolledUpPixels = 0;
	

	private boolean showLoot = false;
	private WarMageGame game;

	private AdventureFrame advFrame;
	private Button returnButton;
	private Button lootButton;
	private Button sendButton;

	Unit selectedUnit;

	AdventureRenderer renderer;

	private SelectUnitFrame selectUnitFrame;
	
	

	public AdventureScreen(final WarMageGame game) {
		super(game);
		this.game = game;
		StepDetector.getInstance().setGame(game);

		// Integer division scales the offset in whole 800-pixel steps, e.g. width 800 gives
		// (1-1)*400+54 = 54 and width 1600 gives (2-1)*400+54 = 454.
		advFrame = new AdventureFrame(game, game.getLoader(), (screenWidth / 800 - 1) * 400 + 54,
				screenHeight - 340);
		children.add(advFrame);

		// buttons are laid out from right to left, 130 px apart
		int cnt = 2;

		// cnt is read before it is incremented, so Return sits at screenWidth-260, Loot at
		// screenWidth-390 and Start at screenWidth-520.
		returnButton = new Button(game.getLoader(),
				screenWidth - 130 * cnt++, screenHeight - 70, 122,
				61, 32, "Return");
		returnButton.setHoverText("Return adventurer from the dungeon and |"
				+ "get all loot to inventory.");
		returnButton.setFontColor(new Color(Color.BLACK));
		children.add(returnButton);

		lootButton = new Button(game.getLoader(),
				screenWidth - 130 * cnt++, screenHeight - 70, 122,
				61, 32, "Loot");
		lootButton.setHoverText("Toggle loot window that shows |"
				+ "collected treasure.");
		lootButton.setFontColor(new Color(Color.BLACK));
		children.add(lootButton);

		sendButton = new Button(game.getLoader(),
				screenWidth - 130 * cnt++, screenHeight - 70, 122,
				61, 32, "Start");
		sendButton.setHoverText("Send adventurer to the undergound entrance.");
		sendButton.setFontColor(new Color(Color.BLACK));
		children.add(sendButton);

		// Re-entering the screen with an adventure already running relabels the send button so it
		// resumes rather than starts.
		if (Player.getInstance().getAdventure().isStarted())
			sendButton.setText("Continue");

		selectedUnit = null;

		renderer = new AdventureRenderer(Dungeon.getInstance(), game);

		// Formation positions are assigned unless the player has neither reserve units nor squad
		// members; slot [i][j] maps to grid cell (i+2, j+3), so the 4x4 formation covers cells
		// 2..5 by 3..6.
		if (!(Player.getInstance().getUnits().size() == 0 && Player.getInstance()
				.getSquad().getHeadCount() == 0)) {
			for (int i = 0; i < 4; i++)
				for (int j = 0; j < 4; j++)
					if (Player.getInstance().getSquad().getFormation()[i][j] != null)
						Player.getInstance().getSquad().getFormation()[i][j]
								.setXY(i + 2, j + 3);
		}

		selectUnitFrame = new SelectUnitFrame(game, 55, 25,
				game.getLoader());
		selectUnitFrame.enable();
		children.add(selectUnitFrame);

		buttons.add(sendButton);
		buttons.add(lootButton);
		buttons.add(backButton);
		buttons.add(returnButton);
		
		helpButton.setXY(screenWidth - 48 - 5, 5);
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		renderer.render(delta, showLoot, selectedUnit, selectUnitFrame, buttons, scrolledUpPixels, invFrame, dialog, helpButton, helpDialog, advFrame, children);

		// **** INCREMENT SECOND PASSED
		secondPassedTimer += delta;

		// Once 2 seconds have passed, the adventure advances only on WebGL or during the
		// expeditions mission; otherwise the timer keeps growing and this check repeats every
		// frame.
		if (secondPassedTimer > 2.0f) {
			if (Gdx.app.getType() == Application.ApplicationType.WebGL ||
					Player.getInstance().getMission().getCurrent() == Mission.MISSION_EXPEDITIONS) {
				Player.getInstance().getAdventure().update(10, 1);
				secondPassedTimer = 0.0f;
			}
		}

		this.time += delta;
		processControls(delta);
	}

	private void processControls(float delta) {

		int x = Helper.getMouseX(renderer.getViewport());
		int y = Helper.getMouseY(renderer.getViewport());

		Gdx.input.isKeyPressed(39);

		super.processControls(x, y, delta);

	}

	@Override
	public boolean mouseClickReleased(int x, int y) {
		boolean didIt = false;

		super.mouseClickReleased(x, y);

		System.out.println("Mouse clicked screen position: X" + x + " Y" + y);

		if (!didIt && dialog != null && dialog.isEnabled()) {
			didIt = dialog.withinBounds(x, y);
		}

		if (!didIt)
			didIt = advFrame.withinBounds(x, y);

		if (!didIt) {
			if (sendButton.withinBounds(x, y)) {
				System.out.println("Adventure start click");
				// Starting needs a selected unit; without one, the unit picker is re-enabled and a
				// dialog explains whether units must first be freed from the squad.
				if (!Player.getInstance().getAdventure().isStarted()) {
					if (selectedUnit != null) {
						Player.getInstance().getAdventure().start();
						Player.getInstance().getAdventure()
								.setAdventurer(selectedUnit);
						sendButton.setText("Continue");
						advFrame.enable();
						setButtonEnablations();
					} else {
						selectUnitFrame.enable();
						clearDialog();
						if (Player.getInstance().getUnits().size() == 0) {
							displayDialog("All your units are assigned.", false, false);
							dialog.addText("Remove some from your squad.");
						} else {
							displayDialog("Select an adventurer who will");
							dialog.addText("descend into the dungeon!");
						}
					}
					didIt = true;
				} else {
					Player.getInstance().getAdventure().continueIt();
					didIt = true;
				}
			}
		}

		if (lootButton.withinBounds(x, y) && !didIt) {
			showLoot = !showLoot;

			// A new InventoryFrame over the adventure's item bag is built on every toggle, and
			// this screen is passed as its IItemHolder so sell and use actions come back here.
			invFrame = new InventoryFrame(
					game,
					game.getLoader(),
					(screenWidth / 800 - 1) * 300,
					(screenWidth / 800 - 1) * 200 + 75,
					this, Player.getInstance().getAdventure().getItemBag(),
					null, 0);
			invFrame.setEnabled(showLoot);

			setButtonEnablations();
			didIt = true;
		}

		if (returnButton.withinBounds(x, y) && !didIt) {
			// The confirm dialog defers the actual return: only confirmed() collects the loot,
			// resets the send button and selection, and closes the loot and adventure frames.
			dialog = new ConfirmFrame(game, game.getLoader(), DialogFrame.X,
					DialogFrame.Y) {
				@Override
				public void confirmed() {
					Player.getInstance().getAdventure().returnAndCollect();
					System.out.println("return");
					sendButton.setText("Start");
					selectedUnit = null;
					AdventureScreen.this.setButtonEnablations();
					if (invFrame != null)
						invFrame.disable();
					disable();
					advFrame.disable();
				}
			};
			clearDialog();
			displayDialog("Return from adventure and collect", false, false);
			dialog.addText("all gold and items?");
			dialog.addCancelButton();
			didIt = true;
		}

		int selUnitIndex = selectUnitFrame.getIndex(x, y);
		// Indices past the end of the player's unit list are ignored, so empty picker slots select
		// nothing.
		if (selUnitIndex >= 0
				&& selUnitIndex < Player.getInstance().getUnits().size()) {
			selectedUnit = Player.getInstance().getUnits().get(selUnitIndex);
			didIt = true;
		}

		if (!didIt && invFrame != null) {
			didIt = invFrame.withinBounds(x, y);
		}

		if (didIt)
			Helper.playSound(game.getLoader(), 1000, 0.2f);

		return didIt;
	}

	@Override
	public void hide() {
		// called when current screen changes from this to a different screen
		Gdx.app.debug("Cubocy", "dispose intro");
		// Disposes the batch allocated in show; every show creates a fresh one.
		batch.dispose();
	}

	@Override
	public void show() {
		super.show();
		batch = new SpriteBatch();
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);

		renderer.createAnimations();

		// A running adventure restores its adventurer as the selection, which in turn disables the
		// unit picker in setButtonEnablations.
		if (!Player.getInstance().getAdventure().isStarted()) {
			selectedUnit = null;
		} else {
			advFrame.enable();
			selectedUnit = Player.getInstance().getAdventure().getAdventurer();
		}

		showLoot = false;
		setButtonEnablations();
	}
	
	@Override
	public void resume() {
		super.resume();
		if (Player.getInstance().getAdventure().isStarted()) {
			// The value from getElapsedSinceSave is integer-divided by 10 before being handed to
			// update, e.g. 125 becomes 12 and 9 becomes 0.
			int elapsed10secs = FileUtil.getElapsedSinceSave();
			elapsed10secs /= 10;
			Player.getInstance().getAdventure().update(-1, elapsed10secs);
		}
	}

	@Override
	public void setNewLoader(Loader loader) {
		// Re-binds each control and the renderer to the game's current loader; the inventory frame
		// and help dialog are skipped while they do not exist.
		selectUnitFrame.resume(game.getLoader());
		for (Button b : buttons) {
			b.resume(game.getLoader());
		}
		renderer.resume(game.getLoader());
		if (invFrame != null)
			invFrame.resume(game.getLoader());
		helpButton.resume(game.getLoader());
		if (helpDialog != null)
			helpDialog.resume(game.getLoader());

	}

	@Override
	public void resize(int width, int height) {
		renderer.resize(width, height);
	}

	/**
	 * Start is usable only before the adventure begins, and Loot and Return only while it runs;
	 * the unit picker stays enabled only while no unit is selected.
	 */
	public void setButtonEnablations() {
		Adventure adv = Player.getInstance().getAdventure();
		sendButton.setEnabled(!adv.isStarted());
		lootButton.setEnabled(adv.isStarted());
		returnButton.setEnabled(adv.isStarted());

		selectUnitFrame.setEnabled(selectedUnit == null);

		// While the loot view is open the button is relabelled to switch back to the adventure
		// view.
		if (showLoot)
			lootButton.setText("Adventure");
		else
			lootButton.setText("Show Loot");
	}

	@Override
	public void equipItem(Item item) {
	}

	@Override
	public void unequipItem(Item item) {
	}

	@Override
	public void sellItem(Item item) {
		// Selling removes one unit of that item type from the adventure's bag and credits its sell
		// price to the player.
		Player.getInstance().getAdventure().getItemBag()
				.decQuantity(item.getType(), 1);
		Player.getInstance().addGold(item.getSellPrice());

	}

	@Override
	public void useItem(Item item) {
		// Using an item does nothing when no unit is selected.
		if (selectedUnit != null)
			selectedUnit.use(item);

	}
	
	@Override
	public void goBack() {
		// Leaving through the back button clears the resume flag, whereas pause stores it from the
		// adventure's started state.
		Config.saveIntToPrefs("resumeAdventure", 0);
		WorldScreen worldScreen = game.getScreenManager().getWorldScreen();
		game.setScreen(worldScreen);
	}

	@Override
	public void pause() {
		Config.saveIntToPrefs("resumeAdventure", Player.getInstance().getAdventure().isStarted() ? 1 : 0);
		super.pause();
	}
	

}
