/*
 * Runs the farm view: a grid of parcels the player plants and reaps with the left mouse button,
 * plus units that can be dragged between the player's reserve and the farm. Each render call draws
 * through FarmRenderer, polls the mouse in processControls, and once per elapsed second refreshes
 * whether food can be sold. Clicks are resolved in mouseClickReleased as a chain in which the
 * first handler that claims the click stops the rest. dragStarted picks the selected unit that a
 * later release places. setFarm must be called before show, since show and every handler read the
 * farm.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;
import com.galralix.game.farm.Parcel;
import com.galralix.game.farm.PlantType;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.renderer.FarmRenderer;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Farm;

import java.util.Date;

public class FarmScreen extends SCScreen {
	
	/** The time lapse for animation update. */
    private final static int ANIM_TIME_INTERVAL = 2;
    /** The time lapse for update. */
    private final static int UPDATE_TIME_INTERVAL = 1;
    
    /**
     * Values for mode; the mode button switches between them, and processControls plants in the
     * first and reaps in the second.
     */
    static final int MODE_PLANT = 0;
    static final int MODE_REAP = 1;

    SpriteBatch batch;
    float time;
    float lastHealTime;
    float healInterval;
    Boolean clickProcessed;
    /**
     * Latest mouse position in viewport coordinates, updated every frame by processControls and
     * handed to the renderer.
     */
    private Pos mousePos;
    /*
     * Farm state.
     */
    Farm farm;
    /**
     * Unit picked by dragStarted; while it is non-null, holding the left button does not work the
     * parcels, and a release may drop it into the reserve frame or a farm slot.
     */
    Unit selectedUnit;
    /*
     * GUI stuff.
     */
    int mode;
    PlantType plantType;
    FarmRenderer renderer;
    UnitInfoFrame infoFrame;
    SelectUnitFrame selectUnitFrame;
    Button modeButton;
    Button plantTypeButton;
    Button recallButton;
	Button sellFoodButton;

    /**
     * Start of the current one-second update step in render; it is reset on each step, so
     * sub-second remainders are dropped.
     */
    private Date lastUpdate;
    private Date lastAnimUpdate;
	/**
	 * Parcel size in pixels, used to turn mouse coordinates into grid cells.
	 */
	int tileSize;

	public FarmScreen(WarMageGame game) {
		super(game);
		// Integer division comes first: a width of 1600 gives 1600 / 800 * 32 = 64, a width of 800
		// gives 32, and any width below 800 gives 0.
		tileSize = screenWidth / 800 * 32;
		time = 0;
		lastHealTime = 0;
		healInterval = 100;
		clickProcessed = false;
		mousePos = new Pos(0, 0);
		mode = MODE_PLANT;
		plantType = PlantType.LEAF;
		lastUpdate = new Date();
		lastAnimUpdate = new Date();
        infoFrame = new UnitInfoFrame(game, game.getLoader(), 50,
                                      UnitInfoFrame.Y);
        this.children.add(infoFrame);
        this.renderer = new FarmRenderer(Dungeon.getInstance(), game);
		
        this.selectUnitFrame = new SelectUnitFrame(game, 55, 25, game.getLoader());
        this.selectUnitFrame.enable();
        
        // The four buttons sit 130 pixels apart, moving left from the right edge; with width 1600,
        // recall starts at x 1340, sell at 1210, mode at 1080 and plant type at 950.
        recallButton = new Button(game.getLoader(), screenWidth - 130 - 130,
        		screenHeight-70, 122, 61, 32,"Recall");
		recallButton.setHoverText("Recall one worker from this building |to your reserve.");
		recallButton.setFontColor(new Color(Color.BLACK));
        this.children.add(recallButton);

		sellFoodButton = new Button(game.getLoader(), screenWidth - 130 - 260,
        		screenHeight-70, 122, 61, 32, "Sell 10 food");
		sellFoodButton.setHoverText("Sell 10 food for 10 gold pieces.");
		sellFoodButton.setFontColor(new Color(Color.BLACK));
        this.children.add(sellFoodButton);

		modeButton = new Button(game.getLoader(), screenWidth - 130 - 390,
        		screenHeight-70, 122, 61, 32, "Plant");
		modeButton.setHoverText("Toggle plant/reap mode. Use plant |mode first to plant something then |use reap when it is ripe.");
		modeButton.setFontColor(new Color(Color.BLACK));
        this.children.add(modeButton);

		plantTypeButton = new Button(game.getLoader(), screenWidth - 130 - 520,
        		screenHeight-70, 122, 61, 32, 246);
		plantTypeButton.setHoverText("Cycle plants. The number is |the amount of seed you have.");
		plantTypeButton.setFontColor(new Color(Color.BLACK));
        this.children.add(plantTypeButton);

	}

	@Override
	public void show() {
		super.show();

		// A new batch is made on each show and disposed in hide, so the two calls must stay
		// paired.
		batch = new SpriteBatch();

        batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 480);
        // Place units on left hand.
        int cnt = 0;
        // Assigned units are stacked in column 2 at rows 0, 1, 2 in list order; null entries are
        // skipped without using a row, so [a, null, b] puts b at row 1.
        for (Unit unit: farm.getAssignedUnits()) {
        	if (unit != null) {
                unit.setPos( new Pos( 2, cnt++));
        	}
        }

        renderer.init();
        renderer.refreshCache();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		renderer.render(delta, Player.getInstance().getSquad(), farm,
				selectedUnit, selectUnitFrame, infoFrame, dialog, dragging,
				mousePos, helpButton, helpDialog, children, this.plantType);
		// Input is handled after drawing, so parcel changes made here appear on the next frame.
		processControls(delta);
		
        // ---------------------------------------------------------------
        //  Here the updates are processed.                              
        // ---------------------------------------------------------------
        int elapsed = (int) ((new Date().getTime() - lastUpdate.getTime()) / 1000);
        {
        	// Normal update
        	while (elapsed >= UPDATE_TIME_INTERVAL) {
        		elapsed = elapsed - 1;
        		lastUpdate = new Date();
        		// Update "sell food button" enable/disable
        		sellFoodButton.setEnabled(Player.getInstance().getFood() >= 10);
            }
        }
	}


	@Override
	protected void dragStarted(int x, int y) {
		// Checks run in priority order and stop at the first hit: the reserve frame, then the info
		// frame, then a unit inside the farm; if none hits, the selection is cleared.
		boolean didIt = false;
        // First check if user clicked the selectUnitFrame.
        int selUnitIndex = this.selectUnitFrame.getIndex(x, y);
        if ((selUnitIndex >= 0) && 
        		(selUnitIndex < Player.getInstance().getUnits().size()) &&
        		(farm.getAssignedUnits() != null)) {
        	// Picking from the reserve frame selects the unit but does not set dragging; only the
        	// farm-unit branch below does.
        	this.selectedUnit = Player.getInstance().getUnits().get(selUnitIndex);
        	this.infoFrame.setSelUnit(this.selectedUnit);
        	this.infoFrame.enable();
        	System.out.println("start dragging");
			didIt = true;
		}
        if (!didIt) {
			didIt = this.infoFrame.preCheckClick(x, y);
        }
		if (!didIt) {
			// Then check if user clicked a unit inside the farm.
			Unit draggedUnit = this.checkSelectedUnit(x, y,
					farm.getAssignedUnits(),
					this.dragging, this.selectedUnit);
	        if (draggedUnit != null) {
	        	this.selectedUnit = draggedUnit;
	            this.infoFrame.setSelUnit(this.selectedUnit);
	            this.infoFrame.enable();
	        	this.dragging = true;
				didIt = true;
			}
		}
		if (!didIt) {
			this.selectedUnit = null;
		}
	}


	/**
	 * Planting / reaping the parcel under the mouse while the left button is held.
	 * 
	 * @param delta time since the last frame
	 */
	private void processControls(float delta) {
        int x = Helper.getMouseX(renderer.getViewport());
        int y = Helper.getMouseY(renderer.getViewport());
        super.processControls(x, y, delta);
        this.mousePos.set(x, y);

        // This runs every frame while the button is held, so dragging across the grid plants or
        // reaps each parcel passed over.
        if ((Gdx.input.isButtonPressed(Buttons.LEFT) && (selectedUnit == null))) {
        	/*
        	 * When the unit is not associated with the mouse(=null) and a click has occurred,
        	 * user is working on the parcels.
        	 */
        	x = x - screenWidth / 2;
        	// Shifts the point to the grid origin; the vertical offset adds 120 for each full 480
        	// pixels of height above 480, so a height of 960 subtracts 240 in total.
        	y = y - 120 - (screenHeight - 480) / 480 * 120;

        	x = (int) Math.floor((float) x / tileSize);
        	// Rows are counted from the top: with tileSize 64, y from 0 to 63 becomes row 8 and y
        	// from 448 to 511 becomes row 1.
        	y = 8 - (int) Math.floor((float) y / tileSize);

        	// Only columns 0 to 9 and rows 1 to 8 are accepted; any other cell is ignored.
        	if (x>=0 && x<10 && y>=1 && y<9) {
        		System.out.print(".");

            	Parcel parcel = farm.getParcel(x, y);

            	switch (mode) {
            	case MODE_PLANT:
            		// Planting needs a reaped or empty parcel and at least one seed of the
            		// selected plant, and costs exactly one seed, so holding the button over a
            		// planted parcel spends nothing more.
            		if (parcel.isReaped() || parcel.isEmpty()) {
            			ItemType seedType = plantType.getSeedType();
            			if (Player.getInstance().getItemBag().getItemQuantity(seedType) > 0) {
            				parcel.plant(plantType);
            				Player.getInstance().getItemBag().decQuantity(seedType, 1);
            			}
            		}
            		break;
            	case MODE_REAP:
            		if (parcel.isRipe()) {
            			ItemType fruitType = parcel.getType().getFruitType();
            			ItemType seedType = parcel.getType().getSeedType();
            			
            			// Reaping yields one fruit item plus a seed item whose quantity is
            			// Helper.dice(5), and both go into the player's bag.
            			parcel.reap();
            			Player.getInstance().getItemBag().add(new Item(fruitType));
            			Player.getInstance().getItemBag().add(new Item(seedType, Helper.dice(5)));
            		}
            		break;
            	}
        	}
        }
	}

	
	/**
	 * When a click has taken place.
	 */
	@Override
	public boolean mouseClickReleased(int x, int y) {
		// Each check runs only while no earlier one has claimed the click, so the order below is
		// the priority order.
		boolean didIt = false;

		if (!didIt) {
			// A release inside the info frame is consumed with no further action.
			didIt = infoFrame.withinBounds(x, y);
		}
		
		if (!didIt) {
			// Check if mode button is clicked.
			if (modeButton.withinBounds(x, y)) {
				switch (mode) {
				case MODE_PLANT:
					// The user clicked to reap-mode.
					mode = MODE_REAP;
					modeButton.setText("Reap");
					break;
				case MODE_REAP:
					// The user clicked back to plant mode.
					mode = MODE_PLANT;
					modeButton.setText("Plant");
					break;
				}
				didIt = true;
			}
		}
		
		if (!didIt) {
			// Check if plant type button is clicked.
			if (plantTypeButton.withinBounds(x, y)) {
				// Cycles LEAF, WHEAT, POTATO, TOMATO, CUCCUMBER, PEPPER, CORN, CARROT and back to
				// LEAF, changing the button's picture at each step.
				switch (plantType) {
				case WHEAT:
					plantType = PlantType.POTATO;
					plantTypeButton.setExtraTexture(game.getLoader().lazyFetch(298));
					break;
				case CARROT:
					plantType = PlantType.LEAF;
					plantTypeButton.setExtraTexture(game.getLoader().lazyFetch(246));
					break;
				case LEAF:
					plantType = PlantType.WHEAT;
					// Only a 32 by 54 part of this texture, starting 10 pixels down, is shown on
					// the button.
					TextureRegion trWheat = new TextureRegion(game.getLoader().lazyFetch(276), 0, 10, 32, 54);
					plantTypeButton.setExtraTexture(trWheat);
					break;
				case TOMATO:
					plantType = PlantType.CUCCUMBER;
					plantTypeButton.setExtraTexture(game.getLoader().lazyFetch(299));
					break;
				case POTATO:
					plantType = PlantType.TOMATO;
					plantTypeButton.setExtraTexture(game.getLoader().lazyFetch(297));
					break;
				case CUCCUMBER:
					plantType = PlantType.PEPPER;
					plantTypeButton.setExtraTexture(game.getLoader().lazyFetch(301));
					break;
				case CORN:
					plantType = PlantType.CARROT;
					TextureRegion trCarrot = game.getLoader().lazyFetch(275);
					// The button shows the 32 by 32 region that starts 32 pixels down in this
					// texture.
					TextureRegion trCarrotSmall = new TextureRegion(trCarrot, 0, 32, 32, 32);		
					plantTypeButton.setExtraTexture(trCarrotSmall);
					break;
				case PEPPER:
					plantType = PlantType.CORN;
					plantTypeButton.setExtraTexture(game.getLoader().lazyFetch(300));
					break;
				}
				didIt = true;
			}
		}
		
		if (!didIt) {
			// Check if recall button clicked.
			if (recallButton.withinBounds(x, y)) {
				// Recall always takes the first assigned unit and moves it to the end of the
				// player's unit list; with no assigned units, a dialog explains why nothing
				// happened.
				if (farm.getAssignedUnits().size() >= 1) {
					Unit removeUnit = farm.getAssignedUnits().get(0);
					Player.getInstance().getUnits().add(removeUnit);
					farm.getAssignedUnits().remove(removeUnit);
					dragging = false;
					didIt = true;
					renderer.refreshCalculations();
				} else {
					clearDialog();
					displayDialog("There is no one to recall.");
				}
			}
		}
		
		if (!didIt) {
			// Check if sell food button clicked.
			if (sellFoodButton.withinBounds(x, y)) {
				Player p = Player.getInstance();
				// Sells at a fixed one gold per food, 10 at a time, then rechecks the enabled
				// state at once rather than waiting for the next update step.
				if (p.getFood() >= 10) {
					p.reduceFood(10);
					p.addGold(10);
					sellFoodButton.setEnabled(p.getFood() >= 10);
					didIt = true;
					dragging = false;
				} else {
					clearDialog();
					displayDialog("You need minimum 10 food to sell.");
				}
			}
		}

        // Check if the user was placing a unit to the selectUnitFrame.
        if (!didIt && dragging && (selectedUnit != null) && selectedUnit.isAlive()) {
		        int selUnitIndex = selectUnitFrame.getIndex(x, y);
		        // Slots 0 to 9 of the reserve frame accept a dragged unit only if the player's
		        // list does not already contain it, which keeps a unit from being listed twice.
		        if ((selUnitIndex >= 0) && (selUnitIndex <= 9) &&
		        		(selectedUnit != null) &&
		        		!Player.getInstance().getUnits().contains(selectedUnit)) {
		            Player.getInstance().addUnitAndSort(selectedUnit);
		        	farm.getAssignedUnits().remove(selectedUnit);
		        	selectedUnit = null;
		        	dragging = false;
					didIt = true;
		            renderer.refreshCalculations();
		        }
		}
		
		// Check if player was placing a unit to one of the placeholder.
		if (!didIt && dragging && (selectedUnit != null) && selectedUnit.isAlive()) {
            // placeUnitAt decides whether the release point is a farm slot; on success the drag
            // ends and the renderer recalculates.
            didIt = placeUnitAt(x, y, selectedUnit, farm.getAssignedUnits(), false);
            if (didIt) {
		    	selectedUnit = null;
		    	dragging = false;
				didIt = true;
	            renderer.refreshCalculations();
            }
		}

		// Route the click to the base screen.
		if (!didIt) {
			// Only unclaimed clicks reach the base screen's handling.
			didIt = super.mouseClickReleased(x, y);
		}

		if (!didIt) {
			// Nothing handled the click; hide the unit info.
			infoFrame.disable();
		}
		
		if (didIt) {
			// Click sound if something happened.
			Helper.playSound(game.getLoader(), 1000, 0.2f);
		}
        // In dev mode every release, handled or not, adds one food.
        if (Config.isDevMode()) {
        	Player.getInstance().addFood(1);
        	renderer.refreshCalculations();
        }

        return didIt;
	}


	@Override
	public void hide() {
		Gdx.app.debug("Cubocy", "dispose intro");
		this.batch.dispose();
	}


    public void setFarm(Farm settlement) {
    	this.farm = settlement;
	}


	@Override
	public void setNewLoader(Loader loader) {
		// Every control is resumed with the game's current loader rather than the parameter, and
		// the renderer cache is rebuilt before the renderer itself resumes.
		selectUnitFrame.resume(game.getLoader());
		infoFrame.resume(game.getLoader());
		recallButton.resume(game.getLoader());
		backButton.resume(game.getLoader());
		helpButton.resume(game.getLoader());
		if (helpDialog != null) helpDialog.resume(game.getLoader());
		sellFoodButton.resume(game.getLoader());
        plantTypeButton.resume(game.getLoader());
		modeButton.resume(game.getLoader());
		renderer.refreshCache();
		renderer.resume(game.getLoader());
	}

	@Override
	public void resize(int width, int height) {
        renderer.resize(width, height);
	}

	
}
