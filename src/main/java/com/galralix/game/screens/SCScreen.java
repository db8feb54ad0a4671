/*
 * Provides the shared behaviour of the game's screens: the constructor builds a back button, a
 * help button and a notification holder and keeps them in the children list. processControls walks
 * that list each frame to press, hover and release controls from the polled left-button state. It
 * reports a finished click once through mouseClickReleased, which subclasses can extend and which
 * routes to displayHelp or goBack. pause saves the game outside DungeonScreen, and resume on
 * Android reloads saves and pushes a fresh Loader to the controls, the dialogs and every cached
 * screen. checkSelectedUnit and placeUnitAt map screen coordinates onto one of three formation
 * rows.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.galralix.game.FileUtil;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.Frame;
import com.galralix.game.gui.NotificationHolder;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.world.Mine;
import com.galralix.game.world.World;

import java.util.LinkedList;

/**
 * Base class for all screens/dialogs/... to avoid redundant implementations of same things.
 */
public abstract class SCScreen implements Screen {
    /**
     * Static, so one cursor position is shared by all screens; it is updated only while the left
     * button is held and is the reference point for the drag threshold.
     */
    static Pos cursor = new Pos();

    protected Button backButton;
    protected Button helpButton;
    protected DialogFrame dialog;

    protected DialogFrame helpDialog;
    /**
     * Only pause reads this; when true, pause never saves.
     */
    protected boolean doNotSaveAtExitOrPause = false;

    protected WarMageGame game;
    protected LinkedList<Control> children = new LinkedList<Control>();

    /**
     * Set when a touch begins and cleared once the button is up, so mouseClickReleased runs
     * exactly once per press; show clears it, so the release of a press begun before this screen
     * was shown does not count as a click here.
     */
    Boolean clickDetected = false;
    /**
     * Becomes true once the cursor is more than 20 hex-distance units from dragStarted;
     * dragReleased records where the drag ended.
     */
    protected boolean dragging = false;
    protected Pos dragStarted = new Pos();
    protected Pos dragReleased = new Pos();

    protected int screenWidth = Helper.getScreenWidth();
    protected int screenHeight = Helper.getScreenHeight();
    protected Pos mouseOldPos = new Pos();
    /**
     * Seconds without pointer movement on desktop, or seconds the finger has been held down on
     * Android; copied into the game every frame.
     */
    float mouseStillTime = 0;
    
    protected NotificationHolder notificationHolder = new NotificationHolder();

    public SCScreen(WarMageGame game) {
        this.game = game;

        // Placed relative to the screen size: x = width − 130, y = height − 10 − 61, so on an
        // 800x480 screen it sits at (670, 409).
        backButton = new Button(game.getLoader(), Helper.getScreenWidth() - 130, Helper.getScreenHeight() - 10 - 61, 122, 61, 32, "Back");
        dialog = new DialogFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y);

        backButton.setFontColor(new Color(Color.BLACK));
        backButton.setHoverText("Go back to world overview.");
        children.add(backButton);
        
        // Same scheme as the back button: y = height − 48 − 20 + 10, which is 422 on a 480-high
        // screen.
        helpButton = new Button(game.getLoader(), 10, Helper.getScreenHeight() - 48 - 20 + 10, 48, 48, 219);
        helpButton.setHoverText("Opens the help panel for the current screen.");
        helpButton.setHexMapCoords(true);
        helpButton.enable();
        children.add(helpButton);
        
        children.add(notificationHolder);
    }

    @Override
    public void resize(int width, int height) {
        System.out.println("WarMageScreen resize");
    }

    @Override
    public void show() {
    	clickDetected = false;
        System.out.println("WarMageScreen show");
    }

    @Override
    public void hide() {
        System.out.println("WarMageScreen hide");
    }

    @Override
    public void pause() {
        // Saves only when saving is not suppressed and the game has started, and never while a
        // DungeonScreen is active.
        if (!doNotSaveAtExitOrPause && game.isStarted()) {
            if (this instanceof DungeonScreen) {
                System.out.println("CubocScreen pause - do not save at DungeonScreen");
            } else {
                FileUtil.saveGame();
                System.out.println("CubocScreen pause - game saved");
            }
        } else {
            System.out.println("CubocScreen pause - game NOT saved for some reason");
        }
    }

    @Override
    public void resume() {
    	Helper.info("SCScreen", "Starting a resume() for this screen: " + this.getClass().toString());
        // The reload runs only for a started game on Android, and never on DungeonScreen or
        // MultiScreen; it loads save slots 0 to 8 with the same flags and then rebuilds the squad
        // map.
        if (!(this instanceof DungeonScreen) && !(this instanceof MultiScreen) && game.isStarted() && Gdx.app.getType() == Application.ApplicationType.Android) {
            for (int slot = 0; slot < 9; slot++) {
                FileUtil.loadGame(slot, false, false, 3);
            }
            World.getInstance().refreshSquadMap();
            // The old loader is cleared before it is replaced, so every holder of asset handles
            // must receive the new one: the game, UnitFactory, this screen's buttons, the cached
            // screens through ScreenManager.resume, both dialogs and the world callback.
            game.getLoader().clear();
            Loader newLoader = new Loader();
            game.setLoader(newLoader);
            UnitFactory.setLoader(newLoader);
            backButton.resume(newLoader);
            helpButton.resume(newLoader);
            System.out.println("CubocScreen resume - game loaded - loader reset");
            game.getScreenManager().resume(newLoader);

            // make sure we have the handles from the new loader
            if (dialog != null) {
                dialog.resume(newLoader);
            }
            if (helpDialog != null) {
                helpDialog.resume(newLoader);
            }
            if(World.getInstance().getCallback() != null) {
                World.getInstance().getCallback().resume();
            }
            // After the reload, looks up the settlement at the mine's rounded position and rebinds
            // the mine screen only if that settlement is still a Mine; otherwise the old reference
            // is kept.
            if(this instanceof MineScreen) {
                MineScreen mineScreen = (MineScreen) this;
                int i = mineScreen.getMine().getPos().getRoundedX();
                int j = mineScreen.getMine().getPos().getRoundedY();
            	if(World.getSettlementAt(new Pos(i,j)) instanceof Mine) {
            		Mine mine = (Mine) World.getSettlementAt(new Pos(i, j));
            		mineScreen.setMine(mine);
            	}
            }

        } else if (this instanceof DungeonScreen) {
            System.out.println("CubocScreen resume - do not load at DungeonScreen");
        }

    }

    /**
     * Receives the replacement Loader; ScreenManager.resume calls it on every cached screen after
     * a reload.
     */
    public abstract void setNewLoader(Loader loader);

    @Override
    public void dispose() {
        game.stopBackgroundService();
    }

    /**
     * Clears hover and pressed state, ends any drag at (x, y), then tests the help button, the
     * help dialog and the back button in turn, and more than one may act. The main dialog is
     * tested only if none of them claimed the point. The result tells subclasses whether the click
     * was consumed here.
     */
    protected boolean mouseClickReleased(int x, int y) {
        boolean res = false;
        releaseButtons();

        if (dragging) {
            dragReleased.set(x, y);
            dragging = false;
        }
        
        if (helpButton.withinBounds(x,y)) {
        	displayHelp();
        	res = true;
        }
        
        if (helpDialog != null && helpDialog.withinBounds(x, y)) {
    		res = true;
    	}

        if (backButton.withinBounds(x, y)) {
            goBack();
            res = true;
        }
        
        if ( !res && dialog != null) {
        	res = dialog.withinBounds(x, y);
        }
        return res;
    }
    
    public void displayHelp() {
    	if ( helpDialog == null ) {
			// Built once and reused. Its offsets scale with the resolution: on 800x480 it lands at
			// (0, 70), and on 1600x960 at (400, −240 + 960 − 410 = 310).
			helpDialog = new DialogFrame(game, game.getLoader(), ( screenWidth/800 - 1 ) * 400, -( screenHeight/ 480 - 1 ) * 240 + screenHeight - 410, false, 162, true);
		} 
    	// Page size is reset to 1 on every call, so only the alchemist text keeps the larger size
    	// of 4.
    	helpDialog.clear();
    	helpDialog.setPageSize(1);
    	// Chosen by instanceof, first match wins. MultiScreen is tested inside the DeployScreen
    	// branch, so it only gets its text when it is also a DeployScreen, and endless mode
    	// (getEndless non-null) overrides both. A screen matching no branch still gets an enabled,
    	// empty dialog.
    	if ( this instanceof WorldScreen) {
    		helpDialog.addAllText(FileUtil.loadText("data/help/world_screen.txt"));
    	} else if( this instanceof DeployScreen) {
    		if ( game.getEndless() == null ) {
                if(this instanceof MultiScreen) {
                    helpDialog.addAllText(FileUtil.loadText("data/help/multi_screen.txt"));
                } else {
                    helpDialog.addAllText(FileUtil.loadText("data/help/deploy_screen.txt"));
                }
		    } else {
		    	helpDialog.addAllText(FileUtil.loadText("data/help/endless_screen.txt"));
		    }
    	} else  if( this instanceof FarmScreen) {
    		helpDialog.addAllText(FileUtil.loadText("data/help/farm_screen.txt"));
    	} else if (this instanceof MenuScreen) {
    		helpDialog.addAllText(FileUtil.loadText("data/help/menu_screen.txt"));
    	} else if (this instanceof MineScreen) {
    		helpDialog.addAllText(FileUtil.loadText("data/help/mine_screen.txt"));
    	} else if (this instanceof StoreScreen) {
    		helpDialog.addAllText(FileUtil.loadText("data/help/store_screen.txt"));
    	} else if (this instanceof SummonScreen) {
    		helpDialog.addAllText(FileUtil.loadText("data/help/summon_screen.txt"));
    	} else if (this instanceof TrainingScreen) {
    		helpDialog.addAllText(FileUtil.loadText("data/help/training_screen.txt"));
    	} else if (this instanceof AdventureScreen) {
    		helpDialog.addAllText(FileUtil.loadText("data/help/adventure_screen.txt"));
    	} else if (this instanceof AlchemistScreen) {
    		helpDialog.addAllText(FileUtil.loadText("data/help/alchemist_screen.txt"));
    		helpDialog.setPageSize(4); // long text
    	}
    	helpDialog.enable();
    }

    /**
     * Hides any open dialog before switching, and getWorldScreen also calls playSomething on every
     * use.
     */
    public void goBack() {
        if (dialog != null) {
            dialog.clear();
            dialog.disable();
        }

        WorldScreen worldScreen = game.getScreenManager().getWorldScreen();
        game.setScreen(worldScreen);
    }

    public void clearDialog() {
        if (dialog != null) {
            dialog.clear();
        }
    }

    public void displayDialog(String text) {
        displayDialog(text, false, true);
    }

    /**
     * A new frame replaces the old one when override is set or no dialog exists; the old frame is
     * removed from children first so hover and press handling never reach a stale frame.
     */
    public void displayDialog(String text, boolean large, boolean override) {
        if ((override || dialog == null)) {
            children.remove(dialog);
            if (large) {
                dialog = new DialogFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y, true, 162, true);
            } else {
                dialog = new DialogFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y);
            }
        }
        dialog.clear();
        dialog.enable();
        // The cancel button is turned off, so the dialog shows text only.
        if (dialog.getCancelButton() != null) {
            dialog.getCancelButton().disable();
        }

        // lines are separated by '|'
        String[] texts = text.split("\\|");
        for (String tex : texts) {
            dialog.addText(tex);
        }

        // Guards against adding the same frame twice when it was reused rather than rebuilt.
        if (!children.contains(dialog)) {
            children.add(dialog);
        }
    }

    public DialogFrame getDialog() { return dialog; }
    public void setDialog(DialogFrame dialog) { this.dialog = dialog; }

    public void hideDialog() {
        if (dialog != null) {
            dialog.disable();
        }
    }

    @Override
    public void render(float delta) {
    	// The base render only advances the jukebox and the notifications; subclasses draw their
    	// own content.
    	game.updateJukeBox(delta);
        notificationHolder.update(delta);
    }

    /**
     * Frame-by-frame input polling. On the first held frame, clickDetected is still false, so
     * dragStarted is recorded and the hook fires once; justTouched then sets clickDetected, which
     * stops later frames from resetting the start point.
     */
    protected void processControls(int x, int y, float delta) {
        if (Gdx.input.isButtonPressed(Buttons.LEFT)) {
            for (Control c : children) {
                if (c != null) {
                    if (c instanceof Button) {
                        ((Button) c).pushIn(x, y);
                    }
                    if (c instanceof Frame) {
                        ((Frame) c).pushIn(x, y);
                    }
                }
            }
            cursor.set(x, y);
            if (!clickDetected && !dragging) {
                dragStarted.set(x, y);
                dragStarted(x, y);
            }

            if (!dragging && dragStarted.hexDistance(cursor) > 20) {
                dragging = true;
            }

        }
        if (Gdx.input.justTouched()) {
            if (!clickDetected) {
                clickDetected = true;
            }
        }

        // On desktop, hover text appears only with the button up and the pointer still for over
        // one second; on Android it also shows while the finger is held. Below that time, all
        // hover and pressed states are cleared.
        if (!Gdx.input.isButtonPressed(Buttons.LEFT) || WarMageGame.isAndroid()) {

        	// Toggle hover message if mouse still for time
        	if (WarMageGame.getInstance().getMouseStillTime() > 1f) {
	            for (Control c : children) {
	                if (c != null) {
	                    if (c instanceof Button) {
	                        ((Button) c).hover(x, y);
	                    }
	                    if (c instanceof Frame) {
	                        ((Frame) c).hover(x, y);
	                    }
	                }
	            }
        	} else {
        		releaseButtons();
        	}
        }
        // A press counts as finished only when the button is up and no new touch began this frame.
        if (!Gdx.input.isButtonPressed(Buttons.LEFT) && !Gdx.input.justTouched()) {
            if (clickDetected) {
                clickDetected = false;
                releaseButtons();
                mouseClickReleased(x, y);
                
            }
        }
        // Runs every frame the key is held, not just once per press.
        if (Gdx.input.isKeyPressed(Keys.BACK)) {
            goBack();
        }

        // Handle stillTime for hover message
        if( WarMageGame.isAndroid() ) {
	    	if (Gdx.input.isTouched()) {
	    		mouseStillTime += delta;
	    	} else {
	    		mouseStillTime = 0; 
	    	}
        } else {
        	mouseStillTime += delta;
        }
        
    	if ( x != mouseOldPos.x || y != mouseOldPos.y ) {
    		mouseOldPos.x = x;
    		mouseOldPos.y = y;
    		if( !WarMageGame.isAndroid() ) {
    			mouseStillTime = 0; 
	    	}
    	}
    	
    	game.setMouseStillTime(mouseStillTime);
    }

    /**
     * Empty hook that subclasses override to react to the start of a press.
     */
    protected void dragStarted(int x, int y) {

    }

    /**
     * Clears hover on every control before releasing any of them.
     */
    private void releaseButtons() {
        for (Control c : children) {
            if (c != null) {
                if (c instanceof Button) {
                    ((Button) c).setHover(false);
                }
                if (c instanceof Frame) {
                    ((Frame) c).setHover(false);
                }
            }
        }
        for (Control c : children) {
            if (c != null) {
                if (c instanceof Button) {
                    ((Button) c).release();
                }
                if (c instanceof Frame) {
                    ((Frame) c).release();
                }
            }
        }
    }

    /**
     * Maps a point to a grid cell whose size is 64 scaled by width/800. On 800 wide, (130, 200)
     * gives screenX 128 → column 2, and screenY −104 − 50 = −154, which divided by −64 truncates
     * to row 2. Only columns 1–3 and rows 0–2 are accepted, and the column is not compared with
     * units. The result is the last living unit on that row, or null when dragging, when units is
     * null or when the point is outside the grid.
     */
    protected Unit checkSelectedUnit(int x, int y, LinkedList<Unit> units, boolean dragging, Unit selectedUnit) {
        Unit result = null;

        int screenX = x - 2;
        int screenY = y - 304;

        if (screenX >= 0) {
            int selectedX = screenX / (64 * Helper.getScreenWidth() / 800);

            int selectedY;
            // At width 1600 the 50 offset is skipped and 2 is added to the row instead.
            if(Helper.getScreenWidth() == 1600) {
                selectedY = screenY / (-64 * Helper.getScreenWidth() / 800) + 2;
            } else {
                screenY -= 50;

                selectedY = screenY / (-64 * Helper.getScreenWidth() / 800);
            }

            if (selectedX <= 3 && selectedX >= 1 && selectedY <= 2 && selectedY >= 0) {
                System.out.println("mouse x: " + selectedX + " y: " + selectedY);
                if (units != null) {
                    if (!dragging) {
                        for (Unit unit : units) {
                            if (unit.getPos().getRoundedY() == selectedY && unit.isAlive()) {
                                result = unit;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Uses base 280 rather than 304. On 800 wide, y = 100 gives (−180 − 50) / −64 = 3, which
     * passes the ≤ 3 test and is clamped to row 2. The x limit is 300 scaled by width/800.
     * Placement fails if any unit in targetList, including selectedUnit itself, is on that row,
     * and it returns true only when the unit is newly added.
     */
    protected boolean placeUnitAt(int x, int y, Unit selectedUnit, LinkedList<Unit> targetList, boolean workerNotAllowed) {
        boolean result = false;

        int screenY = y - 280;
        int selectedY;
        if(Helper.getScreenWidth() == 1600) {
            selectedY = screenY / (-64 * Helper.getScreenWidth() / 800) + 2;
        } else {
            screenY -= 50;

            selectedY = screenY / (-64 * Helper.getScreenWidth() / 800);
        }

        if (!workerNotAllowed || !selectedUnit.isWorker()) {
            if (selectedY <= 3 && x < 300 * Helper.getScreenWidth() / 800) {
                int finalY = Math.max(0, Math.min(2, selectedY));
                System.out.println("y " + finalY);
                boolean accupied = false;
                for (Unit unit : targetList) {
                    if (unit.getPos().getRoundedY() == finalY) {
                        accupied = true;
                    }
                }
                if (!accupied) {
                    // The position is set before the membership test, so a unit already in
                    // targetList is still moved to the free row, though the method returns false.
                    selectedUnit.setPos(new Pos(1, finalY));
                    if (!targetList.contains(selectedUnit)) {
                        // The unit leaves the player's general roster when it joins the target
                        // list.
                        Player.getInstance().getUnits().remove(selectedUnit);
                        targetList.remove(selectedUnit);
                        targetList.add(selectedUnit);
                        result = true;
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * The label is queued here and advanced by notificationHolder.update during render.
     */
    public void addNotification(String textLabel) {
    	notificationHolder.add(textLabel);
    }
}
