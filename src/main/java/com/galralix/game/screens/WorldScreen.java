/*
 * Runs the main overworld map screen: it builds the HUD frames and buttons, draws the world each
 * frame through WorldRenderer, and turns pointer input on hexes into squad movement, battles,
 * spellcasting, looting, building and map-editor actions. Each render call first turns any pending
 * map trigger into a dialog, then hands all UI state to the renderer and polls input. It also
 * checks the mission every hundredth frame, runs any battle or message that scheduleDeploy queued,
 * and advances a confirmed auto-move path by one hex. A released click is offered in turn to a map
 * drag, the editor, the loot frame, HUD buttons and open frames; only when none of them claims it
 * does processHexClick resolve it against the hex under the pointer. Shared fields such as
 * moveMode, pathConfirmed, selectedHex and the static clickedHex tie together hover path previews,
 * clicks and auto-movement, so changing one path usually affects the others.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galralix.game.AI;
import com.galralix.game.AndroidPushNotificationServiceCallback;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.FileUtil;
import com.galralix.game.GameType;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.MapTrigger;
import com.galralix.game.Mission;
import com.galralix.game.PathFinder;
import com.galralix.game.PathPos;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.QuestMaker;
import com.galralix.game.RemotePlayer;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.AssignWorkersFrame;
import com.galralix.game.gui.BuildingFrame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.ConfirmFrame;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.EditorFrame;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.LootFrame;
import com.galralix.game.gui.OpenupMenuFrame;
import com.galralix.game.gui.OptionsFrame;
import com.galralix.game.gui.QuestFrame;
import com.galralix.game.gui.QuestStartFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.SpellbookFrame;
import com.galralix.game.gui.SquadFrame;
import com.galralix.game.gui.TerrainFrame;
import com.galralix.game.iap.MerchantListener;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;
import com.galralix.game.item.TreasureFactory;
import com.galralix.game.renderer.WorldRenderer;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;
import com.galralix.game.world.WorldFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class WorldScreen extends SCScreen implements MerchantListener {
  /**
   * Set only by the first WorldScreen constructed; later constructions leave it unchanged, so
   * getInstance keeps returning that first screen.
   */
  private static WorldScreen instance;
  /**
   * Last hex resolved by a map click, and also the target of each automatic step in
   * playerSquadMoves. Hover path previews are recomputed only while it equals the player squad's
   * position, so clicking the player's own squad starts the preview.
   */
  private static Pos clickedHex = new Pos();
  private Settlement artilleryShooting;
  private SpriteBatch batch;
  /**
   * Hex under the pointer when the left button was first pressed, or null between clicks. The drag
   * code compares it with the current hover hex to tell a tap on one hex from a map pan.
   */
  private Pos clickStarted;
  private boolean optionsVisible = false;
  private boolean moveMode = false;
  private boolean showBuildAreas = false;
  private String lastSaveDate = "";
  /**
   * Turns true once a press-and-drag leaves its starting hex and stays true until release, so that
   * release pans the map instead of acting as a hex click.
   */
  private boolean draggingMap = false;
  private int cheatTaps = 0;
  private String debugMsg1 = "";
  private String debugMsg2 = "";
  private String debugMsg3 = "";
  /**
   * Filled by scheduleDeploy and consumed once at the end of the next render, where the screen
   * switch to deployment happens.
   */
  private Squad scheduleBattleWith = null;
  /**
   * Queued text shown and cleared on the next render, on the same deferred path as
   * scheduleBattleWith.
   */
  private String scheduleMessage = null;
  /**
   * Spell waiting for a target hex; SpellbookFrame.NO_SPELL means no spell is armed and clicks are
   * handled normally.
   */
  private int spellShooting = SpellbookFrame.NO_SPELL;
  /**
   * Holds the route that playerAutoMove consumes; its path set shrinks by one node for each step
   * taken and is cleared by closeControls.
   */
  private PathFinder playerMover = new PathFinder();
  private Pos oldHoverHex = new Pos();
  /**
   * Path nodes handed to the renderer to draw the previewed route.
   */
  private HashSet<PathPos> playerPath = new HashSet<>();
  /**
   * While true, playerAutoMove takes one step along the stored path on each frame in which the
   * squad is idle.
   */
  private boolean pathConfirmed = false;
  /**
   * On Android the first tap on a new target stores it here and only previews the path; a second
   * tap on the same hex confirms the move.
   */
  private Pos playerTargetHex = new Pos();
  /**
   * Editor brushes: a tile of -1, ItemType.NO_ITEM or UnitType.NO_UNIT switches that brush off,
   * and the CLR button sets all three that way.
   */
  private int editorTile = 18;
  private ItemType editorItem = ItemType.WOOD_CHEST;
  private UnitType editorUnit = UnitType.NO_UNIT;
  /**
   * Frame counter; render uses it to run the mission win check only on every hundredth frame.
   */
  int renderCnt = 0;
  private WarMageGame game;
  public World w;
  private SelectUnitFrame selectUnitFrame;
  private WorldRenderer renderer;
  private Pos selectedHex;
  private BuildingFrame buildingFrame;
  private QuestFrame questFrame;
  private SquadFrame squadFrame;
  private LootFrame lootFrame;
  private OpenupMenuFrame openupMenu;
  private InventoryFrame inventoryFrame;
  private TerrainFrame terrainFrame;
  private OptionsFrame optionsFrame;
  private EditorFrame editor;
  private SpellbookFrame spellbookFrame;
  private AssignWorkersFrame workersFrame;
  private Button buildAreasButton;
  private Button questsButton;
  private Button optionsButton;
  private Button spellbookButton;
  private Button spellCancelButton;
  private Button editorPlaceButton;
  private Button editorItemButton;
  private Button editorTileButton;
  private Button editorSquadButton;
  private Button editorClearButton;
  private Button editorDeleteButton;
  private Button editorCopyButton;
  private Button editorWipeButton;
  private Button endTurnButton;

  public WorldScreen(WarMageGame game) {
    this(game, null);
  }

  /**
   * Creates every HUD frame and button, adds them to the inherited children list so the base
   * screen updates them, and finally starts the game. UnitFactory gets the loader before the world
   * is fetched, and a non-null push callback is passed to the world.
   */
  public WorldScreen(WarMageGame game, AndroidPushNotificationServiceCallback callback) {
    super(game);
    this.game = game;
    if (instance == null) {
      instance = this;
    }
    UnitFactory.setLoader(game.getLoader());
    w = World.getInstance();
    if (callback != null) {
      w.setCallback(callback);
    }
    selectUnitFrame =
        new SelectUnitFrame(game, 0, 0, game.getLoader());
    selectUnitFrame.onHex();
    renderer = new WorldRenderer(Dungeon.getInstance(), game);
    selectedHex = new Pos();
    buildingFrame = new BuildingFrame(game, game.getLoader(), 100, 200);
    questFrame = new QuestFrame(game, game.getLoader(), 20, 100);
    squadFrame = new SquadFrame(game, game.getLoader(), 100, 95, this);
    lootFrame = new LootFrame(game, game.getLoader(), 5, 70);
    openupMenu = new OpenupMenuFrame(game, game.getLoader(),
        Helper.getScreenWidth() - 137, 0, this);
    openupMenu.setEnabled(true);
    inventoryFrame = new InventoryFrame(game, game.getLoader(),
        1, 150, null, Player.getInstance().getItemBag(), null, 0);
    terrainFrame = new TerrainFrame(game, game.getLoader(), 100, 100, this);
    optionsFrame = new OptionsFrame(game, game.getLoader());
    // The editor and spellbook frames start far off screen. The editor is never added to children
    // here, so it is reached only through the explicit editor checks in the click handlers.
    editor = new EditorFrame(game, game.getLoader(), -10000, -10000, true, 162);
    spellbookFrame = new SpellbookFrame(game, game.getLoader(), -10000, -10000, true);
    children.add(questFrame);
    children.add(buildingFrame);
    children.add(lootFrame);
    children.add(squadFrame);
    children.add(terrainFrame);
    children.add(openupMenu);
    children.add(inventoryFrame);
    children.add(optionsFrame);
    children.add(spellbookFrame);
    lootFrame.release();
    workersFrame = new AssignWorkersFrame(100, 100);
    // Build and Quests buttons are created disabled with black captions; only the options,
    // spellbook and end-turn buttons start active among the HUD buttons.
    buildAreasButton = new Button(game.getLoader(), 668, 350, 122, 61, 32, "Build");
    buildAreasButton.setFontColor(new Color(Color.BLACK));
    buildAreasButton.disable();
    children.add(buildAreasButton);
    questsButton = new Button(game.getLoader(), 668, 289, 122, 61, 32, "Quests");
    questsButton.setFontColor(new Color(Color.BLACK));
    questsButton.disable();
    children.add(questsButton);
    // optionsButtonY is 68 above the bottom edge. With a screen 480 high it is 412,
    // and the spellbook and cancel buttons follow at 424 and 429.
    int optionsButtonY = Helper.getScreenHeight() - 20 - 48;
    optionsButton = new Button(game.getLoader(), 68, optionsButtonY,
        61, 61, 62);
    optionsButton.setHoverText("Toggles the game options panel.");
    children.add(optionsButton);
    int spellbookButtonY = optionsButtonY + 12;
    spellbookButton = new Button(game.getLoader(), 146, spellbookButtonY, 34, 34, 337);
    spellbookButton.setHoverText("Opens your warmage spellbook.");
    children.add(spellbookButton);
    spellCancelButton = new Button(game.getLoader(), 201, spellbookButtonY + 5, 21, 21, 381);
    spellCancelButton.setHoverText("Cancel spellcasting.");
    spellCancelButton.disable();
    children.add(spellCancelButton);
    // Editor buttons share one row 70 pixels above the bottom edge, 70 pixels apart, and are
    // enabled only when Config.editorMode is set; WIPE sits alone higher up on the left edge.
    editorPlaceButton = new Button(game.getLoader(), 600, Helper.getScreenHeight() - 70, 61, 61);
    editorPlaceButton.setEnabled(Config.editorMode);
    children.add(editorPlaceButton);
    editorItemButton = new Button(game.getLoader(), 140, Helper.getScreenHeight() - 70, 61, 61, 11, 58);
    editorItemButton.setEnabled(Config.editorMode);
    children.add(editorItemButton);
    editorTileButton = new Button(game.getLoader(), 210, Helper.getScreenHeight() - 70, 61, 61, 11, 50);
    editorTileButton.setEnabled(Config.editorMode);
    children.add(editorTileButton);
    editorSquadButton = new Button(game.getLoader(), 280, Helper.getScreenHeight() - 70, 61, 61, 11, 140);
    editorSquadButton.setEnabled(Config.editorMode);
    children.add(editorSquadButton);
    editorClearButton = new Button(game.getLoader(), 350, Helper.getScreenHeight() - 70, 61, 61, 11, "CLR");
    editorClearButton.setEnabled(Config.editorMode);
    children.add(editorClearButton);
    editorDeleteButton = new Button(game.getLoader(), 420, Helper.getScreenHeight() - 70, 61, 61, 11, "DEL");
    editorDeleteButton.setEnabled(Config.editorMode);
    children.add(editorDeleteButton);
    editorCopyButton = new Button(game.getLoader(), 490, Helper.getScreenHeight() - 70, 61, 61, 11, "COPY");
    editorCopyButton.setEnabled(Config.editorMode);
    children.add(editorCopyButton);
    editorWipeButton = new Button(game.getLoader(), 0, Helper.getScreenHeight() - 210, 61, 61, 11, "WIPE");
    editorWipeButton.setEnabled(Config.editorMode);
    children.add(editorWipeButton);
    enableEditorButtons(Config.editorMode);
    // The end-turn button sits 142 pixels left of the 137-pixel-wide slot used by the openup menu
    // at the right edge.
    endTurnButton = new Button(game.getLoader(), Helper.getScreenWidth() - 137 - 142, Helper.getScreenHeight() - 50, 137, 50, 389, "");
    endTurnButton.setHoverText("Ends the turn. All teams' |move points will refill.");
    endTurnButton.enable();
    children.add(endTurnButton);

    backButton.disable();
    // Prepares the player's 4x4 formation: each occupied slot is given the position (column + 2,
    // row + 3). A dead unit is moved back into the player's unit list and its slot cleared, so
    // only living units remain in formation. For example, the unit in slot [1][2] gets position
    // (3, 5).
    if (Player.getInstance().getUnits().size() != 0 || Player.getInstance().getSquad().getHeadCount() != 0) {
      for (int i = 0; i < 4; i++) {
        for (int j = 0; j < 4; j++) {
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

    // Called last, once every frame and button exists.
    game.start();
  }

  /**
   * Switches all eight editor buttons together, so editor mode shows or hides the whole toolbar at
   * once.
   */
  private void enableEditorButtons(boolean editorMode) {
    editorPlaceButton.setEnabled(editorMode);
    editorItemButton.setEnabled(editorMode);
    editorTileButton.setEnabled(editorMode);
    editorSquadButton.setEnabled(editorMode);
    editorClearButton.setEnabled(editorMode);
    editorDeleteButton.setEnabled(editorMode);
    editorCopyButton.setEnabled(editorMode);
    editorWipeButton.setEnabled(editorMode);
  }

  @Override
  public void render(float delta) {
    super.render(delta);
    renderCnt++;
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    // The chapter-end dialog fires when the player's squad stands on hex (21, 57) with the quest
    // REACH THE MONASTERY, the campaign is not yet marked finished and no dialog is open. Setting
    // the finished flag straight away keeps it from firing again on the next frame.
    Squad playerSquad = Player.getInstance().getSquad();
    if (playerSquad != null &&
        playerSquad.getPos().collide(21, 57) &&
        !Player.getInstance().isCampaignFinished() &&
        MapTrigger.hasQuest(Player.getInstance().getQuests(), "REACH THE MONASTERY") &&
        !dialog.isEnabled()) {
      dialog = new DialogFrame(game, game.getLoader(), 1, 1, false, 162, true);
      Player.getInstance().setCampaignFinished(true);
      // The new dialog's trigger, if it has one, gets its bonus XP set to zero.
      if (dialog.getTrigger() != null) {
        dialog.getTrigger().setBonusXP(0);
      }
      dialog.clear();
      dialog.addText("Congratulations!");
      dialog.addText("");
      dialog.addText("You completed WarMage - Chapter I.");
      dialog.addText("The next chapter will be available soon in an update so please be patient.");
      dialog.addText("If you missed some monsters or treasures feel free to explore the rest of the island.");
      dialog.enable();
      game.playMusic(7);
    }
    // A pending trigger that has not been accepted becomes a dialog. Quest-starting triggers get a
    // QuestStartFrame, others a plain dialog. The close button is disabled in both cases, so the
    // player must answer through the frame's own buttons.
    if (w.getTriggeredTrigger() != null && !w.getTriggeredTrigger().isAccepted()) {
      if (!w.getTriggeredTrigger().isBeginsQuest() && !w.getTriggeredTrigger().isBeginsQuestNoConfirm()) {
        dialog = new DialogFrame(game, game.getLoader(), 1, 70, false, 162, true);
        dialog.getCloseButton().disable();
      } else {
        dialog = new QuestStartFrame(game, game.getLoader(), this, 1, 70, false, 162);
        dialog.getCloseButton().disable();
        // For quests that need no confirmation the refuse button is disabled and accept is
        // centred, leaving acceptance as the only choice.
        if (w.getTriggeredTrigger().isBeginsQuestNoConfirm()) {
          ((QuestStartFrame) dialog).getRefuseButton().disable();
          ((QuestStartFrame) dialog).getAcceptButton().center();
        }
      }
      dialog.clear();
      dialog.addAllText(w.getTriggeredTrigger().getLines());
      dialog.enable();
      dialog.setTrigger(w.getTriggeredTrigger());
      // Rewards and bonus XP are granted as soon as the dialog appears, not when it is accepted.
      // Clearing the trigger afterwards makes sure this happens only once per trigger.
      Player.getInstance().getItemBag().addAll(w.getTriggeredTrigger().getRewards());
      Player.getInstance().getSquad().shareXP(w.getTriggeredTrigger().getBonusXP());
      w.setTriggeredTrigger(null);
    }
    // The renderer receives every piece of screen state on each frame, so any new frame or flag
    // that should be drawn must be added to this call.
    renderer.render(w, delta, selectedHex, buildingFrame, questFrame,
        squadFrame, terrainFrame, lootFrame, workersFrame, selectUnitFrame, optionsFrame, lastSaveDate, moveMode,
        showBuildAreas, dialog, w.getTriggers(), artilleryShooting, openupMenu,
        inventoryFrame, helpDialog, debugMsg1, debugMsg2, debugMsg3,
        editorTile, editor, editorItem, editorUnit, children, spellShooting, spellbookFrame, playerPath);

    processControls(delta);
    if (lootFrame != null) {
      lootFrame.addStateTime(delta);
    }
    Mission mission = Player.getInstance().getMission();
    // Example: with renderCnt at 300 the win condition is checked; at 301 through 399 it is
    // skipped.
    if (renderCnt % 100 == 0 && mission != null) {
      mission.checkWinCondition(w, this);
    }
    // The battle switch happens here, outside input handling, and the field is cleared afterwards
    // so the deploy screen is requested only once.
    if (scheduleBattleWith != null) {
      goToNextScreen(Player.getInstance().getSquad(), scheduleBattleWith);
      scheduleBattleWith = null;
    }
    if (scheduleMessage != null) {
      displayDialog(scheduleMessage);
      scheduleMessage = null;
    }
    playerAutoMove();
  }

  /**
   * Advances a confirmed path one hex per call, and only once the squad has stopped. The step
   * taken is the first path node at hex distance 1 from the squad that is empty and passable. The
   * path runs on until it is empty, no step qualifies, or the squad has no moves left.
   */
  private void playerAutoMove() {
    Squad playerSquad = Player.getInstance().getSquad();
    if (pathConfirmed && !playerSquad.isMoving()) {
      boolean found = false;
      PathPos posFound = null;
      // The found flag limits the loop to one step per call even when several path nodes are
      // adjacent; which adjacent node wins depends on the iteration order of the path set.
      for (PathPos p : playerMover.getPath()) {
        if (playerSquad.getPos().hexDistance(p) == 1 && !found) {
          if (World.getInstance().isGroundEmptyAndPassable(p, null)) {
            playerSquadMoves(p.getRoundedX(), p.getRoundedY());
            found = true;
            posFound = p;
          }
        }
      }
      // Both the hex the squad now stands on and the step just taken are dropped from the path, so
      // the next call looks one hex further along.
      PathPos posCurrent = new PathPos(playerSquad.getPos());
      playerMover.getPath().remove(posCurrent);
      playerMover.getPath().remove(posFound);
      // Example: a confirmed path of three nodes loses two nodes on the first step; once it is
      // empty, or the squad has 0 moves left, auto-movement and move mode both end.
      if (playerMover.getPath().isEmpty() || playerSquad.getMoves() == 0 || !found) {
        pathConfirmed = false;
        moveMode = false;
      }

      // Auto-movement stops early when the move target holds a collectible (it is picked up at
      // once; wood and stone are left for the workers) or is next to an enemy, so the player
      // decides what happens next.
      Item collectible = World.getInstance().getCollectible(Player.getInstance().getSquad().getMoveTarget(), null);
      if (collectible != null && collectible.getType().isCollectible()) {
        playerMover.getPath().clear();
        moveMode = false;
        pickupLoot(null);
        return;
      }

      if (Squad.findEnemyNearHex(Player.getInstance().getSquad().getMoveTarget()) != null) {
        playerMover.getPath().clear();
        moveMode = false;
      }
    }
  }

  /**
   * Gives the base screen the pointer position in viewport coordinates, then works out the hovered
   * hex from camera-adjusted coordinates for path previews, press tracking and map panning. It
   * also reads a few keyboard shortcuts.
   */
  protected void processControls(float delta) {
    int x = Helper.getMouseX(renderer.getViewport());
    int y = Helper.getMouseY(renderer.getViewport());
    super.processControls(x, y, delta);

    int hexX = Helper.getXForHexDetection(renderer.getViewport(), renderer.getCameraPos());
    int hexY = Helper.getYForHexDetection(renderer.getViewport(), renderer.getCameraPos());
    Pos mouseHex = Helper.getHexClick(hexX, hexY);

    // The preview is rebuilt only when the pointer enters a new hex, the last clicked hex is the
    // player's squad, the squad is idle and no path is confirmed yet, so path finding does not run
    // on every frame.
    if (!mouseHex.collide(oldHoverHex) && clickedHex.collide(Player.getInstance().getSquad().getPos()) &&
        !Player.getInstance().getSquad().isMoving() && !pathConfirmed) {
      oldHoverHex = mouseHex;
      System.out.print(".");
      playerPath = playerMover.findPath(clickedHex, mouseHex, Team.AI);
    }

    // The press hex is recorded once per press; it stays set until nonLootFrameClick clears it
    // after a release.
    if (Gdx.input.isButtonPressed(Input.Buttons.LEFT) && clickStarted == null) {
      debugMsg1 = "pure x" + Gdx.input.getX() + " y" + Gdx.input.getY();
      x = Helper.getXForHexDetection(renderer.getViewport(), renderer.getCameraPos());
      y = Helper.getYForHexDetection(renderer.getViewport(), renderer.getCameraPos());
      debugMsg2 = "processed x" + x + " y" + y;
      clickStarted = Helper.getHexClick(x, y);
    }
    // Panning is skipped in move mode and while the options frame is open. Pointer deltas are
    // divided by 54 horizontally and 72 vertically; for example, a 108-pixel move to the right
    // shifts the camera by -2 in x. Resetting dragStarted to the current point makes each frame
    // apply only the new movement.
    if (this.dragging && !this.moveMode && clickStarted != null && (optionsFrame == null || !optionsFrame.isEnabled())) {
      float xInc = ((x - dragStarted.x) / 54f);
      float yInc = ((y - dragStarted.y) / 72f);

      // Dragging within the hex where the press began does not pan, so a slightly shaky tap still
      // counts as a click; once panning starts it continues even back over that hex.
      if (!clickStarted.collide(mouseHex) || this.draggingMap) {
        this.draggingMap = true;
        if (Math.abs(xInc) > 0f || Math.abs(yInc) > 0f) {
          this.dragStarted.set(x, y);
          renderer.moveCam(-xInc, yInc);
          renderer.reloadCache();
        }
      }
    }
    // Escape cancels an armed spell and leaves move mode.
    if (Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
      spellShooting = SpellbookFrame.NO_SPELL;
      this.moveMode = false;
    }
    // Editor hotkeys act on the selected hex: 7 removes all triggers, 8 adds the trigger from
    // QuestMaker.getFarms, and 9 deactivates the AI and places a GOLD_SHIELD collectible.
    if (Config.editorMode && Gdx.input.isKeyJustPressed(Input.Keys.NUM_7)) {
      w.getTriggers().clear();
    }
    if (Config.editorMode && Gdx.input.isKeyJustPressed(Input.Keys.NUM_8)) {
      w.addTrigger(QuestMaker.getFarms(selectedHex.getRoundedX(), selectedHex.getRoundedY()));
    }
    if (Config.editorMode && Gdx.input.isKeyJustPressed(Input.Keys.NUM_9)) {
      AI.getInstance().setActive(false);
      w.addCollectible(selectedHex.getRoundedX(), selectedHex.getRoundedY(), ItemType.GOLD_SHIELD);
    }
  }

  /**
   * Closes all frames and resets the dungeon before handing both squads to the deploy screen.
   */
  private void goToNextScreen(Squad playerSquad, Squad enemySquad) {
    closeControls();
    Dungeon.getInstance().reset();
    game.setScreen(game.getScreenManager().getDeployScreen(playerSquad, enemySquad, null, null));
  }

  @Override
  public void goBack() {
    dialog = new ConfirmFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y) {
      @Override
      public void confirmed() {
        FileUtil.saveGame();
        WorldScreen.this.closeControls();
        MenuScreen screen = game.getScreenManager().getMenuScreen(World.getInstance().getCallback());
        screen.reset();
        screen.getDialog().disable();
        game.setScreen(screen);
        Config.saveIntToPrefs("resumeAdventure", 0);
        this.disable();
      }
    };
    clearDialog();
    displayDialog("Go back to title screen?", false, false);
    dialog.addText("(Game progress will be saved)");
  }

  @Override
  protected boolean mouseClickReleased(int x, int y) {
    boolean didIt = super.mouseClickReleased(x, y);
    if (draggingMap) {
      draggingMap = false;
      didIt = true;
    }
    if (!didIt && Config.editorMode && editor.isEnabled()) {
      didIt = editor.withinBounds(x, y);
    }
    if (!didIt) {
      if (lootFrame.isEnabled()) {
        didIt = lootFrame.withinBounds(x, y);
      } else {
        didIt = nonLootFrameClick(x, y);
      }
    }
    return didIt;
  }

  /**
   * Offers the click to each control in a fixed order, every check gated on nothing having claimed
   * it yet, so earlier checks take priority. Anything unclaimed falls through to processHexClick.
   * The press hex is cleared at the end either way.
   */
  private boolean nonLootFrameClick(int x, int y) {
    boolean didIt = false;
    if (!didIt && optionsButton.withinBounds(x, y)) {
      // The options frame is recreated and registered if it is missing, then toggled while every
      // other frame except it is closed.
      if (optionsFrame == null) {
        optionsFrame = new OptionsFrame(game, game.getLoader());
        children.add(optionsFrame);
      }
      optionsFrame.setEnabled(!optionsFrame.isEnabled());
      closeControls(optionsFrame);
      optionsVisible = !optionsVisible;
      didIt = true;
    }
    if (!didIt && spellbookButton.withinBounds(x, y)) {
      spellbookFrame.setEnabled(!spellbookFrame.isEnabled());
      didIt = true;
    }
    if (!didIt && spellCancelButton.withinBounds(x, y)) {
      spellShooting = SpellbookFrame.NO_SPELL;
      didIt = true;
    }
    if (Config.editorMode) {
      // A pick in the open editor palette sets the brush for its mode: 1 item, 2 tile, 3 unit.
      // getClickedThing returns -1 when nothing was hit. Item and unit indices beyond their enum
      // length are ignored, and the tile index is taken as given. The palette closes after any
      // pick.
      int selectedThing = editor.getClickedThing(x, y);
      if (!didIt && selectedThing != -1) {
        switch (editor.getMode()) {
          case 1:
            if (ItemType.values().length > selectedThing) {
              editorItem = ItemType.values()[selectedThing];
            }
            break;
          case 2:
            editorTile = selectedThing;
            break;
          case 3:
            if (selectedThing < UnitType.values().length) {
              editorUnit = UnitType.values()[selectedThing];
            }
            break;
        }
        editor.disable();
        didIt = true;
      }
      // The place button only swallows the click. Painting itself happens when a map hex is
      // clicked, through emptyHexClick and placeEditorThings.
      if (!didIt) {
        didIt = editorPlaceButton.withinBounds(x, y);
      }
      if (!didIt && editorItemButton.withinBounds(x, y)) {
        didIt = true;
        editor.enable();
        editor.setMode(1);
      }
      if (!didIt && editorTileButton.withinBounds(x, y)) {
        didIt = true;
        editor.enable();
        editor.setMode(2);
      }
      if (!didIt && editorSquadButton.withinBounds(x, y)) {
        didIt = true;
        editor.enable();
        editor.setMode(3);
      }
      if (!didIt && editorWipeButton.withinBounds(x, y)) {
        // Wiping runs only if the confirm frame is accepted; the extra cancel button allows
        // backing out.
        dialog = new ConfirmFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y) {
          @Override
          public void confirmed() {
            WorldFactory.wipe(World.getInstance());
          }
        };
        clearDialog();
        displayDialog("Wipe map clean?", false, false);
        dialog.addCancelButton();
        didIt = true;
      }
      if (!didIt && editorCopyButton.withinBounds(x, y)) {
        // Acts as an eyedropper on the selected hex: the tile brush is always copied, while the
        // item and unit brushes change only when the hex holds a collectible or a squad with
        // living members.
        editorTile = w.getTile(selectedHex).getType();
        Item item = w.getCollectible(selectedHex.getRoundedX(), selectedHex.getRoundedY());
        if (item != null) {
          editorItem = w.getCollectible(selectedHex.getRoundedX(), selectedHex.getRoundedY()).getType();
        }
        Squad squad = w.getSquadAt(selectedHex);
        if (squad != null && squad.getHeadCount(false) > 0) {
          editorUnit = w.getSquadAt(selectedHex).getRepresentativeUnit(1).getType();
        }
        didIt = true;
      }
      if (!didIt && editorClearButton.withinBounds(x, y)) {
        editorTile = -1;
        editorItem = ItemType.NO_ITEM;
        editorUnit = UnitType.NO_UNIT;
        didIt = true;
      }
      if (!didIt && editorDeleteButton.withinBounds(x, y)) {
        didIt = true;
        // Deletes everything at the selected hex: its squad, any settlement (matched by tile
        // identity and also by position), the tile, which becomes a new Tile(1), and any
        // collectible.
        Squad deadSquad = w.getSquadAt(selectedHex);
        if (deadSquad != null) {
          w.killSquad(deadSquad);
        }
        Tile tile = w.getTile(selectedHex);
        if (tile instanceof Settlement) {
          w.getSettlements().remove(tile);
        }
        Iterator<Settlement> i = w.getSettlements().iterator();
        while (i.hasNext()) {
          Settlement s = i.next();
          if (s.getPos().collide(selectedHex)) {
            i.remove();
          }
        }
        w.getTiles()[selectedHex.getRoundedX()][selectedHex.getRoundedY()] = new Tile(1);
        w.removeCollectible(selectedHex.getRoundedX(), selectedHex.getRoundedY(), false);
      }
    }
    if (!didIt && buildingFrame.isEnabled()) {
      // The building frame gets the click together with the selected hex so it can build there.
      didIt = buildingFrame.clicked(x, y, selectedHex);
    }
    if (!didIt && inventoryFrame != null && inventoryFrame.isEnabled()) {
      didIt = inventoryFrame.withinBounds(x, y);
    }
    if (!didIt && optionsFrame != null && optionsFrame.isEnabled()) {
      didIt = optionsFrame.withinBounds(x, y);
    }
    if (!didIt && spellbookFrame != null && spellbookFrame.isEnabled()) {
      didIt = spellbookFrame.withinBounds(x, y);
    }
    if (!didIt && questFrame.isEnabled()) {
      didIt = questFrame.withinBounds(x, y);
    }
    if (!didIt && squadFrame.isEnabled()) {
      didIt = squadFrame.withinBounds(x, y);
    }
    if (!didIt && terrainFrame != null && terrainFrame.isEnabled()) {
      didIt = terrainFrame.withinBounds(x, y);
    }
    if (!didIt && openupMenu.isEnabled()) {
      didIt = openupMenu.withinBounds(x, y);
    }
    // The end-turn button is refused while an enemy is next to the squad's move target, or while
    // an active AI whose base still stands has a main squad with moves left. Otherwise the world
    // ends the turn, and in a coop game the end is also sent over the network. The click counts as
    // handled in all three cases.
    if (!didIt && endTurnButton.withinBounds(x, y)) {
      if (Squad.findEnemyNearHex(Player.getInstance().getSquad().getMoveTarget()) != null) {
        addNotification("Please resolve battles first!");
      } else if (AI.getInstance() != null && !AI.getInstance().isBaseDestroyed() &&
          AI.getInstance().isActive() && AI.getInstance().getMainSquad() != null &&
          AI.getInstance().getMainSquad().getMoves() > 0) {
        addNotification("Please wait, the enemy did not finish moving!");
      } else {
        w.endTurn(null);
        if (WarMageGame.isCoopGame()) {
          WarMageGame.getInstance().getNetwork().sendEndTurn();
        }
      }
      didIt = true;
    }
    if (!didIt) {
      processHexClick();
    }
    clickStarted = null;
    return didIt;
  }

  /**
   * Applies every active brush at the selected hex in one click: item first, then a unit squad
   * only if the hex holds no squad, then the tile. The new tile lets the world add a settlement or
   * forest if its type needs one. Returns true if anything was placed.
   */
  private boolean placeEditorThings() {
    boolean res = false;
    if (editorItem != null && editorItem != ItemType.NO_ITEM) {
      res = true;
      w.addCollectible(selectedHex.getRoundedX(), selectedHex.getRoundedY(), editorItem);
    }
    if (editorUnit != null && editorUnit != UnitType.NO_UNIT) {
      if (w.getSquadAt(selectedHex) == null) {
        res = true;
        w.addSquad(new Squad(editorUnit, selectedHex.getRoundedX(), selectedHex.getRoundedY()));
        w.refreshSquadMap();
      }
    }
    if (editorTile != -1) {
      res = true;
      w.getTiles()[selectedHex.getRoundedX()][selectedHex.getRoundedY()] = new Tile(editorTile);
      World.getInstance().createSettlementIfNecessary(editorTile, selectedHex);
      World.getInstance().createForestIfNecessary(editorTile, selectedHex);
    }
    return res;
  }

  /**
   * Resolves a click on a map hex into one outcome. The checks run in order: armed spell, longboat
   * exit, empty hex and editor painting, battle, build options, movement, squad, settlement and
   * terrain frames. A sound plays if something took the click.
   */
  private void processHexClick() {
    boolean didIt = false;
    boolean playerSquadMoves = false;
    boolean playerSquadBattle = false;
    int x = Helper.getXForHexDetection(renderer.getViewport(), renderer.getCameraPos());
    int y = Helper.getYForHexDetection(renderer.getViewport(), renderer.getCameraPos());
    terrainFrame.disable();
    Pos hexClick = Helper.getHexClick(x, y);
    // clickedHex and clickStarted are both replaced by the freshly computed hex, so later checks
    // and the hover preview work from this click.
    clickedHex = new Pos(hexClick);
    int tx = hexClick.getRoundedX();
    int ty = hexClick.getRoundedY();
    clickStarted = hexClick;
    Tile clickedTile = w.getTile(hexClick);
    Settlement settlement = Settlement.findAt(tx, ty);
    Squad squad = w.getSquadAt(hexClick);
    Squad clickedSquad = w.getSquadAt(hexClick);
    if (clickedSquad != null) {
      System.out.println("Clicked squad headcount: " + clickedSquad.getHeadCount(true) + " team: " + clickedSquad.getTeam().toString());
    }
    Squad playerSquad = Player.getInstance().getSquad();
    Squad remoteSquad = RemotePlayer.getInstance().getSquad();
    // The squad map is refreshed with the player squad before the team lookups below, so those
    // lookups see current positions.
    w.refreshSquadMap(playerSquad);
    // A Team.NONE squad is the first enemy candidate; a Team.AI squad is looked up only if none is
    // found. worker is the player's own team squad on the hex, coopBuddy the remote player's, and
    // enemyNear any enemy next to the player's current position.
    Squad enemy = Squad.findAtHex(w.getSquads(), tx, ty, Team.NONE);
    Squad coopBuddy = Squad.findAtHex(w.getSquads(), tx, ty, Team.REMOTE_PLAYER);
    Squad worker = Squad.findAtHex(w.getSquads(), tx, ty, Team.PLAYER);
    Squad enemyNear = Squad.findEnemyNearHex(Player.getInstance().getSquad().getPos());
    // With a spell armed, a target inside the domain is cast on unless the spellbook frame is
    // still open, in which case the spell stays armed and the click falls through. Teleport needs
    // a passable hex with no squad and costs 10 mana. Meteor fires at the hex. Vines replace the
    // tile with Tile(47) for 20 mana. A target outside the domain cancels the spell.
    if (spellShooting != SpellbookFrame.NO_SPELL) {
      if (w.isWithinDomain(clickedHex)) {
        if (spellShooting == SpellbookFrame.SPELL_TELEPORT && !spellbookFrame.isEnabled()) {
          if (w.getTile(hexClick).isPassable() && squad == null) {
            w.teleportSquadTo(Player.getInstance().getSquad(), clickedHex);
            Player.getInstance().spendMana(10);
          } else {
            displayDialog("Not valid target!");
          }
          didIt = true;
        }
        if (spellShooting == SpellbookFrame.SPELL_METEOR && !spellbookFrame.isEnabled()) {
          w.shootFireballAt(hexClick, false);
          didIt = true;
        }
        if (spellShooting == SpellbookFrame.SPELL_VINES && !spellbookFrame.isEnabled()) {
          World.getInstance().getTiles()[hexClick.getRoundedX()][hexClick.getRoundedY()] = new Tile(47);
          Player.getInstance().spendMana(20);
          Helper.playSound(WarMageGame.getInstance().getLoader(), 1030);
          didIt = true;
        }
        if (didIt) {
          spellShooting = SpellbookFrame.NO_SPELL;
          spellCancelButton.disable();
          redrawScreen();
        }
      } else {
        displayDialog("Target outside of domain!");
        spellShooting = SpellbookFrame.NO_SPELL;
        spellCancelButton.disable();
        didIt = true;
      }
    }
    if (w.getTile(hexClick) != null) {
      Helper.info("WorldScreen", "mouse clicked hex x: " + tx + " y: " + ty + " type: " + w.getTile(hexClick).getType());
    }
    if (squad != null && squad.getDistantTarget() != null) {
      Helper.info("WorldScreen", "Squad distant target: " + squad.getDistantTarget().toString());
    }
    // Clicking an adjacent longboat opens a confirm dialog to finish the map. Confirming marks the
    // mission done, saves and returns to the menu. The click is not marked handled, so processing
    // continues below.
    if (enemy != null && enemy.getRepresentativeUnit(1) != null) {
      if (enemy.getRepresentativeUnit(1).getType() == UnitType.LONGBOAT &&
          enemy.getPos().isHexDistanceOne(Player.getInstance().getSquad().getPos())) {
        dialog = new ConfirmFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y) {
          @Override
          public void confirmed() {
            Player.getInstance().getMission().done();
            WorldScreen.this.closeControls();
            FileUtil.saveGame();
            MenuScreen screen = game.getScreenManager().getMenuScreen(World.getInstance().getCallback());
            screen.reset();
            game.setScreen(screen);
            Config.saveIntToPrefs("resumeAdventure", 0);
            this.disable();
          }
        };
        clearDialog();
        displayDialog("Are you finished on this map?", false, false);
        dialog.addText("(Game progress will be saved)");
      }
    }
    if (enemy == null) {
      enemy = Squad.findAtHex(w.getSquads(), tx, ty, Team.AI);
    }
    // A battle is wanted when, in move mode, the clicked hex holds a hostile squad next to the
    // player, or when the player clicks their own squad while an enemy is adjacent.
    if (moveMode && enemy != null && Player.getInstance().getSquad().getPos().isHexDistanceOne(enemy.getPos()) &&
        enemy.isEnemyToPlayer()) {
      playerSquadBattle = true;
    }
    if (enemyNear != null && clickedSquad == playerSquad) {
      playerSquadBattle = true;
    }
    // Clicking one's own squad always cancels a confirmed path, so auto-movement stops there.
    if (clickedSquad == playerSquad) {
      pathConfirmed = false;
    }
    // A move is wanted only in move mode with an idle squad, and only when the target hex is not
    // the squad's own hex and holds neither a player worker squad nor the coop partner.
    if (!didIt && moveMode && worker == null && coopBuddy == null &&
        !Player.getInstance().getSquad().isMoving() && !playerSquad.getPos().collide(new Pos(tx, ty))) {
      playerSquadMoves = true;
    }
    if (!didIt) {
      didIt = emptyHexClick(hexClick, tx, ty);
    }
    // Both candidate battles are tried in order, and the second only if the first did not start.
    if (!didIt && playerSquadBattle) {
      if (enemy != null) {
        didIt = playerSquadDoesBattle(enemy);
      }
      if (!didIt && enemyNear != null) {
        didIt = playerSquadDoesBattle(enemyNear);
      }
    }
    if (!didIt) {
      // Build options are worked out and the building frame placed whenever no earlier step
      // claimed the click.
      checkBuildOptions(tx, ty);
      positionBuildingFrame(x, y);
    }
    boolean playerMoved = false;
    if (!didIt && playerSquadMoves) {
      // A path of at least two nodes means a start hex plus at least one step. On Android the
      // first tap on a new target only previews its path, and tapping that same target again
      // confirms it. Elsewhere the hover preview already exists, so one click confirms. Without a
      // usable path or moves, move mode ends.
      if (playerMover.getPath().size() >= 2 && playerSquad.getMoves() > 0) {
        if (!clickedHex.collide(playerTargetHex) && Gdx.app.getType() == Application.ApplicationType.Android) {
          playerTargetHex = clickedHex;
          playerPath = playerMover.findPath(Player.getInstance().getSquad().getPos(), clickedHex, Team.AI);
        } else {
          pathConfirmed = true;
        }
        playerMoved = true;
      } else {
        playerMoved = false;
        moveMode = false;
      }
      // After a move request the target becomes the selected hex, loot at the move target is
      // collected, and the terrain frame offers artillery only on a tile of type 15.
      selectedHex.set(tx, ty);
      terrainFrame.disable();
      pickupLoot(null);
      terrainFrame.setPos(new Pos(tx, ty));
      boolean onWatchtower = World.getInstance().getTile(selectedHex).getType() == 15;
      terrainFrame.setArtilleryEnabled(onWatchtower);
    }
    // Each later handler runs only if nothing before it claimed the click, except terrainClick,
    // which is always evaluated.
    if (!didIt) {
      squadFrame.disable();
      if (playerSquad.getPos().collide(tx, ty)) {
        didIt = (!didIt && !checkClickedSquad(playerSquad, tx, ty)) ? false : true;
      }
      if (remoteSquad.getPos().collide(tx, ty)) {
        didIt = (!didIt && !checkClickedSquad(remoteSquad, tx, ty)) ? false : true;
      }
      if (worker != null) {
        if (worker.getPos().collide(tx, ty)) {
          didIt = (!didIt && !checkClickedSquad(worker, tx, ty)) ? false : true;
        }
      }
      boolean enemyClick = enemyClick(enemy, tx, ty, settlement);
      didIt = (!didIt && !enemyClick) ? false : true;
      if (settlement != null) {
        buildingFrame.disable();
        boolean settlementClick = handleSettlementClick(settlement, x, y);
        didIt = (!didIt && !settlementClick) ? false : true;
      }

      didIt = (!terrainClick(playerSquad, clickedTile, hexClick) && !didIt) ? false : true;
    }

    // The unit selection frame stays open only while the worker assignment frame is open.
    if (!workersFrame.isEnabled()) {
      selectUnitFrame.disable();
    }

    // A click that did nothing, away from the player's squad, enemies and settlements, closes all
    // frames except the building frame.
    if (!playerMoved && enemy == null && settlement == null && !didIt && !playerSquad.getPos().collide(new Pos(tx, ty))) {
      closeControls(buildingFrame);
    }
    // After a move request, move mode stays on and the squad frame is shown for the moving squad.
    if (playerMoved) {
      moveMode = true;
      squadFrame.enable();
      buildingFrame.disable();
    }
    if (didIt) {
      Helper.playSound(game.getLoader(), 1000);
    } else {
      // A click that nothing handled drops any pending artillery selection.
      artilleryShooting = null;
    }
  }

  /**
   * Opens the terrain frame in two cases: on the squad's move target when that tile is type 3, not
   * burning and no loot is shown, or on any tile of type 43.
   */
  private boolean terrainClick(Squad playerSquad, Tile clickedTile, Pos clickedHex) {
    boolean didIt = false;
    if (playerSquad.getMoveTarget().collide(clickedHex) &&
        clickedTile.getType() == 3 &&
        !lootFrame.isEnabled() && !clickedTile.isBurning()) {
      terrainFrame.enable();
      terrainFrame.setPos(clickedHex);
      didIt = true;
    }
    if (clickedTile.getType() == 43) {
      terrainFrame.enable();
      terrainFrame.setPos(clickedHex);
      didIt = true;
    }
    return didIt;
  }

  private boolean enemyClick(Squad enemy, int tx, int ty, Settlement settlement) {
    boolean didIt = false;
    // Any squad other than the player's own is passed to checkClickedSquad.
    if (enemy != null && enemy != Player.getInstance().getSquad()) {
      didIt = checkClickedSquad(enemy, tx, ty);
    }
    return didIt;
  }

  /**
   * Returns true, consuming the click, when there was no press or it began on a different hex.
   * Otherwise it selects the hex, counts repeated taps on the same hex in cheatTaps (reset when
   * another hex is chosen), paints editor brushes, refreshes the render cache and returns false so
   * processing continues.
   */
  private boolean emptyHexClick(Pos hexClick, int tx, int ty) {
    boolean didIt = false;
    if (clickStarted == null || !clickStarted.collide(hexClick)) {
      didIt = true;
    } else {
      if (selectedHex.collide(tx, ty)) {
        cheatTaps++;
      } else {
        cheatTaps = 0;
      }
      selectedHex.set(tx, ty);
      if (Config.editorMode) {
        placeEditorThings();
      }
      renderer.reloadCache();
    }
    return didIt;
  }

  /**
   * For the player's squad, an AI attack reported by Helper sends the player straight to
   * deployment against the AI main squad; otherwise the click toggles move mode and the squad
   * frame. Other squads are shown in the squad frame and may be fired on by a selected artillery
   * settlement.
   */
  private boolean checkClickedSquad(Squad squad, int tx, int ty) {
    Squad playerSquad = Player.getInstance().getSquad();
    boolean didIt = false;
    if (squad == playerSquad) {
      System.out.println("playerSquad clicked");
      if (Helper.checkIfAIAttacks(playerSquad)) {
        System.out.println("AI attacks");
        Dungeon.getInstance().reset();
        game.setScreen(game.getScreenManager().getDeployScreen(playerSquad, AI.getInstance().getMainSquad(), null, null));
        didIt = true;
      } else {
        System.out.println("Movemode changed");
        moveMode = !moveMode;
        squadFrame.setEnabled(moveMode);
        squadFrame.setSquad(playerSquad);
        didIt = true;
      }
    } else {
      // Accepted when the squad has living members but no representative unit, or when its
      // representative is anything but a LONGBOAT; longboats are left to the exit check in
      // processHexClick.
      if (squad != null && squad.getHeadCount(true) > 0 && squad.getRepresentativeUnit(1) == null ||
          squad != null && squad.getRepresentativeUnit(1) != null &&
          squad.getRepresentativeUnit(1).getType() != UnitType.LONGBOAT) {
        squadFrame.setEnabled(squad.getHeadCount() > 0);
        squadFrame.setSquad(squad);
        Dungeon.getInstance().reset();
        boolean watchTower;
        if (World.getInstance().getTile(squad.getPos()).getType() == 15) {
          watchTower = true;
        } else {
          watchTower = false;
        }
        // An artillery selection more than 3 hexes from the clicked squad is dropped. Example: a
        // target at distance 4 cancels it, while one at distance 3 keeps it.
        if (artilleryShooting != null && artilleryShooting.getPos().hexDistance(squad.getPos()) > 3) {
          artilleryShooting = null;
        }
        // A ready artillery settlement fires at a Team.NONE squad that is not on a type-15 tile by
        // opening the deploy screen with the artillery; the player's squad joins only in move
        // mode.
        if (!watchTower && squad.getTeam() == Team.NONE && artilleryShooting != null && artilleryShooting.isReady()) {
          Squad squad1;
          if (moveMode) {
            squad1 = playerSquad;
          } else {
            squad1 = null;
          }
          game.setScreen(game.getScreenManager().getDeployScreen(squad1, squad, null, artilleryShooting));
        }
        terrainFrame.setArtilleryEnabled(watchTower);
        if (watchTower) {
          terrainFrame.setPos(new Pos(tx, ty));
          // A type-15 tile is cast to Settlement, so such tiles must be Settlement instances;
          // artillery is offered only when that settlement is ready.
          Settlement watchTowerSettlement = (Settlement) World.getInstance().getTile(squad.getPos());
          terrainFrame.setArtilleryEnabled(watchTower && watchTowerSettlement.isReady());
          terrainFrame.enable();
        }
        didIt = true;
      }
    }
    if (squad == playerSquad || !didIt) {
      boolean onWatchtower = World.getInstance().getTile(squad.getPos()).getType() == 15;
      terrainFrame.setArtilleryEnabled(onWatchtower);
    }
    // Both frames are moved to the screen half away from the pointer after every squad click.
    findSpaceForSquadFrame();
    findSpaceForTerrainFrame();
    return didIt;
  }

  /**
   * Puts the squad frame on the half opposite the pointer, 20 pixels above the bottom edge.
   * Example: on an 800-wide screen a pointer at x 600 puts it at x 5; at x 300 it goes to 800
   * minus the frame width minus 65.
   */
  private void findSpaceForSquadFrame() {
    if (Helper.getMouseX(renderer.getViewport()) > Helper.getScreenWidth() / 2) {
      squadFrame.setXY(5, (int) (Helper.getScreenHeight() - 20 - squadFrame.getFrameArea().getHeight()));
    } else {
      squadFrame.setXY(Helper.getScreenWidth() - (int) squadFrame.getFrameArea().getWidth() - 65, (int) (Helper.getScreenHeight() - 20 - squadFrame.getFrameArea().getHeight()));
    }
  }

  /**
   * Same placement rule as the squad frame but 130 pixels above the bottom edge, so the two frames
   * do not overlap vertically.
   */
  private void findSpaceForTerrainFrame() {
    if (Helper.getMouseX(renderer.getViewport()) > Helper.getScreenWidth() / 2) {
      terrainFrame.setXY(5, (int) (Helper.getScreenHeight() - 130 - terrainFrame.getFrameArea().getHeight()));
    } else {
      terrainFrame.setXY(Helper.getScreenWidth() - (int) terrainFrame.getFrameArea().getWidth() - 65, (int) (Helper.getScreenHeight() - 130 - terrainFrame.getFrameArea().getHeight()));
    }
  }

  /**
   * Moves the player's squad one hex to the given target if it has moves left and the tile is
   * passable, then applies the effects of entering that tile. The static clickedHex is set to the
   * target even when the move is refused.
   */
  private boolean playerSquadMoves(int tx, int ty) {
    Squad playerSquad = Player.getInstance().getSquad();
    clickedHex.set(tx, ty);
    boolean didIt = false;
    if (playerSquad.getMoves() > 0) {
      Tile destTile = w.getTile(clickedHex);
      if (destTile.isPassable()) {
        playerSquad.getMoveTarget().set(tx, ty);
        playerSquad.startMovement(false, true);
        playerSquad.startMovement(false, false);
        Tile tile = World.getInstance().getTile(tx, ty);
        // Entering an AI building, mushroom farm or type-24 tile burns it, and if that tile is the
        // AI base the base is destroyed.
        if (tile.isAIBuilding() || tile.isMushroomFarm() || tile.getType() == 24) {
          tile.burn();
          if (AI.getInstance().getBase().collide(tx, ty)) {
            World.getInstance().destroyAIBase();
          }
        }
        // Settlements of types 9, 14 and 35 switch to the player; type 35 also makes the world
        // recalculate the domain.
        if (tile instanceof Settlement) {
          Settlement s = (Settlement) tile;
          if (s.getType() == 9) {
            s.setTeam(Team.PLAYER);
          }
          if (s.getType() == 35) {
            s.setTeam(Team.PLAYER);
            World.getInstance().recalculateDomain();
          }
          if (s.getType() == 14) {
            s.setTeam(Team.PLAYER);
          }
          // A type-46 settlement yields a REFUGEE_CAMP_CHEST whose amount is ammo / 3 + 1 in
          // integer division; for example, ammo 7 gives 3. The settlement is then removed and its
          // tile reset to Tile(1).
          if (s.getType() == 46) {
            pickupLoot(new Item(ItemType.REFUGEE_CAMP_CHEST, s.getAmmo() / 3 + 1));
            w.getSettlements().remove(s);
            w.getTiles()[s.getX()][s.getY()] = new Tile(1);
          }
        }

        didIt = true;
      }
    }
    if (didIt) {
      redrawScreen();
    }
    return didIt;
  }

  /**
   * Opens the terrain frame for settlements owned by the player, or neutral ones of type 6. The
   * listed types open it without artillery. Type 15 opens it with artillery when the settlement is
   * ready and its first army has members. The frame is positioned at selectedHex, not at the
   * clicked coordinates.
   */
  private boolean handleSettlementClick(Settlement s, int x, int y) {
    boolean didIt = false;
    Squad square;
    if (s.getArmies().size() > 0 && s.getArmies().get(0) != null && s.getArmies().get(0).getHeadCount(true) >= 0) {
      square = s.getArmies().get(0);
    }
    System.out.println("settlement team: " + s.getTeam() + " " + s.getType());
    if (s.getTeam() == Team.PLAYER || s.getTeam() == Team.NONE && s.getType() == 6) {
      if (s.getType() == 6 || s.getType() == 36 ||
          s.getType() == 37 ||
          s.getType() == 9 || s.getType() == 5 ||
          s.getType() == 2 || s.getType() == 13 ||
          s.getType() == 14 || s.getType() == 41 ||
          s.getType() == 42 || s.getType() == 44 ||
          s.getType() == 46) {
        didIt = true;
        terrainFrame.setPos(new Pos(selectedHex.x, selectedHex.y));
        terrainFrame.setArtilleryEnabled(false);
        terrainFrame.enable();
      }
      if (s.getType() == 15) {
        terrainFrame.setPos(new Pos(selectedHex.x, selectedHex.y));
        terrainFrame.setArtilleryEnabled(s != null &&
            s.isReady() &&
            s.getArmies() != null &&
            s.getArmies().size() > 0 &&
            s.getArmies().get(0) != null &&
            s.getArmies().get(0).getHeadCount() > 0);
        terrainFrame.enable();
        didIt = true;
      }
    }
    findSpaceForTerrainFrame();
    return didIt;
  }

  /**
   * Resolves an enemy reaching hex (tx, ty). Player guards are searched close by, then within 2
   * hexes. With no guard members, a player town there is burned by the enemy. With a guard, a
   * player town or type-16 tile leads to a battle between guard and enemy. Otherwise an owned tile
   * nearby makes the player's squad fight. Returns true for any non-null enemy.
   */
  private boolean burnOrDefendArea(Squad enemy, int tx, int ty) {
    boolean didIt = false;
    if (enemy != null) {
      didIt = true;
      Squad defender = Helper.findPlayersGuardsClose(World.getInstance().getSquads(), tx, ty);
      if (defender == null || defender.getHeadCount() == 0) {
        defender = Helper.findPlayersGuardsWithin2(World.getInstance().getSquads(), tx, ty);
      }
      boolean burnEverythingUp = false;
      if (defender == null || defender.getHeadCount() == 0) {
        burnEverythingUp = true;
      }
      Settlement burnedTown = Settlement.findAt(tx, ty);
      Tile tile = World.getInstance().getTiles()[tx][ty];
      if (burnEverythingUp &&
          (burnedTown != null && burnedTown.getTeam() == Team.PLAYER ||
              tile.getType() == 16)) {
        if (burnedTown != null) {
          burnedTown.burnIt(enemy, tx, ty);
        }
      } else if (burnedTown != null && burnedTown.getTeam() == Team.PLAYER || tile.getType() == 16) {
        goToNextScreen(defender, enemy);
      } else if (Helper.findOwnedTileClose(World.getInstance().getSettlements(), tx, ty)) {
        goToNextScreen(Player.getInstance().getSquad(), enemy);
      }
    }
    return didIt;
  }

  /**
   * Works out what the building frame may offer at the selected hex. Building needs at least one
   * outpost within 3 hexes plus an adjacent road or outpost. A road is allowed while at most one
   * road is near (0 or 1 yes, 2 no). An outpost needs a road near and no outpost within 3. The
   * frame opens only if an owned tile is close to the clicked hex.
   */
  private void checkBuildOptions(int tx, int ty) {
    int roadsNear = Helper.findTileClose(World.getInstance().getSettlements(), 43, selectedHex.getRoundedX(), selectedHex.getRoundedY());
    int outpostsNear = Helper.countSettlementWithinRange(World.getInstance().getSettlements(), 44, selectedHex, 1);
    int outpostsWithin3 = Helper.countSettlementWithinRange(World.getInstance().getSettlements(), 44, selectedHex, 3);
    if (Helper.countSettlementWithinRange(World.getInstance().getSettlements(), 44, selectedHex, 3) >= 1 &&
        (roadsNear >= 1 || outpostsNear >= 1)) {
      buildingFrame.setCanBuild(true);
      buildingFrame.setSelectedHex(selectedHex);
    } else {
      buildingFrame.setCanBuild(false);
    }
    boolean canBuildRoad;
    if (roadsNear <= 1) {
      canBuildRoad = true;
    } else {
      canBuildRoad = false;
    }
    // Only one message is shown: an occupied hex takes priority over the absence of roads and
    // outposts.
    if (w.getSquadAt(tx, ty) != null) {
      buildingFrame.setMessage("Can only build on empty hex.");
    } else if (roadsNear == 0 && outpostsNear == 0) {
      buildingFrame.setMessage("No roads or outposts nearby.");
    } else {
      buildingFrame.setMessage("");
    }
    buildingFrame.setCanBuildRoad(canBuildRoad);
    buildingFrame.setCanBuildOutpost(roadsNear > 0 && outpostsWithin3 == 0);
    if (Helper.findOwnedTileClose(World.getInstance().getSettlements(), tx, ty)) {
      buildingFrame.setOwnedClose(true);
      buildingFrame.setSelectedHex(selectedHex);
      buildingFrame.enable();
    } else {
      buildingFrame.setOwnedClose(false);
      buildingFrame.disable();
    }
  }

  /**
   * With null, scans world collectibles at the squad's move target and loads each match into the
   * loot frame, so the last match is the one displayed. Only that last match is removed from the
   * world. Returns whether any was found. With a given chest, it shows that chest directly, hides
   * the inventory and returns true.
   */
  public boolean pickupLoot(Item chest) {
    boolean didIt = false;
    Squad playerSquad = Player.getInstance().getSquad();
    if (chest == null) {
      Item loot = null;
      for (Item item : World.getInstance().getCollectibles()) {
        if (item.getType().isCollectible() && item.getPos().collide(playerSquad.getMoveTarget())) {
          lootFrame.enable();
          lootFrame.reset();
          lootFrame.setContainer(item);
          if (item.getType().isContainer()) {
            List<Item> lootList = TreasureFactory.openContainer(item);
            lootFrame.addLoot(lootList);
          } else {
            lootFrame.addItem(item);
          }
          loot = item;
          didIt = true;
        }
      }
      if (loot != null) {
        World.getInstance().removeCollectible(loot.getPos().getRoundedX(), loot.getPos().getRoundedY(), true);
      }
      return didIt;
    }

    lootFrame.enable();
    lootFrame.reset();
    lootFrame.setContainer(chest);
    if (chest.getType().isContainer()) {
      List<Item> lootList = TreasureFactory.openContainer(chest);
      lootFrame.addLoot(lootList);
    } else {
      lootFrame.addItem(chest);
    }
    inventoryFrame.disable();
    // An INTERDIMENSIONAL_CHEST on Android with ads still enabled also opens a message dialog and
    // shows an ad, if the game provides one.
    if (chest.getType() == ItemType.INTERDIMENSIONAL_CHEST &&
        !Config.isAdsDisabled() && Gdx.app.getType() == Application.ApplicationType.Android) {
      dialog = new DialogFrame(game, game.getLoader(), 1, 47, false, 162, true);
      dialog.getCloseButton().disable();
      dialog.getOkButton().getRect().x = 25.0F;
      dialog.clear();
      dialog.addText("");
      dialog.addText("");
      dialog.addText("");
      dialog.addText("Receiving a strange");
      dialog.addText("telephatic message");
      dialog.addText("from another:");
      dialog.addText("dimension:");
      dialog.enable();
      if (game.getAd() != null) {
        game.getAd().show();
      }
    }
    return true;
  }

  /**
   * In a coop game a squad lock is sent over the network instead of switching screens here. In
   * single play, deployment starts at once. Returns true for any squad hostile to the player.
   */
  private boolean playerSquadDoesBattle(Squad enemy) {
    boolean didIt = false;
    if (enemy != null && enemy.isEnemyToPlayer()) {
      if (WarMageGame.isCoopGame()) {
        WarMageGame.getInstance().getNetwork().sendSquadLock(enemy);
      } else {
        goToNextScreen(Player.getInstance().getSquad(), enemy);
      }
      didIt = true;
    }
    return didIt;
  }

  /**
   * Places the building frame only when the selected hex has x and y above 0 and its tile type is
   * one of those listed. The frame's bottom edge sits at y 352, on the left at x 5 when the
   * pointer is right of 400, otherwise at x 430. Example: a frame 200 high goes to y 152. Other
   * tile types hide the frame.
   */
  private boolean positionBuildingFrame(int mouseX, int mouseY) {
    boolean res = false;
    int x = selectedHex.getRoundedX();
    int y = selectedHex.getRoundedY();
    if (x > 0 && y > 0) {
      int tileType = w.getTiles()[x][y].getType();
      if (tileType == 1 || tileType == 16 ||
          tileType == 17 ||
          tileType == 38 || tileType == 39 ||
          tileType == 40) {
        workersFrame.disable();
        if (Helper.getMouseX(renderer.getViewport()) > 400) {
          buildingFrame.setXY(5, (int) (352.0F - buildingFrame.getFrameArea().getHeight()));
        } else {
          buildingFrame.setXY(430, (int) (352.0F - buildingFrame.getFrameArea().getHeight()));
        }
        res = true;
      } else {
        buildingFrame.disable();
      }
    }
    return res;
  }

  @Override
  public void pause() {
    super.pause();
    Gdx.app.debug("Cubocy", "dispose intro");
  }

  @Override
  public void setNewLoader(Loader loader) {
    renderer.createAnimations();
    for (Control control : children) {
      if (control instanceof Button) {
        ((Button) control).resume(game.getLoader());
      }
    }
    buildAreasButton.resume(game.getLoader());
    optionsButton.resume(game.getLoader());
    editorPlaceButton.resume(game.getLoader());
    editorTileButton.resume(game.getLoader());
    editorItemButton.resume(game.getLoader());
    editorSquadButton.resume(game.getLoader());
    editorClearButton.resume(game.getLoader());
    editorDeleteButton.resume(game.getLoader());
    editorCopyButton.resume(game.getLoader());
    editorWipeButton.resume(game.getLoader());
    questsButton.resume(game.getLoader());
    buildingFrame.resume(game.getLoader());
    squadFrame.resume(game.getLoader());
    lootFrame.resume(game.getLoader());
    questFrame.resume(game.getLoader());
    openupMenu.resume(game.getLoader());
    endTurnButton.resume(game.getLoader());
    if (inventoryFrame != null) {
      inventoryFrame.resume(game.getLoader());
    }
    if (terrainFrame != null) {
      terrainFrame.resume(game.getLoader());
    }
    if (optionsFrame != null) {
      optionsFrame.resume(game.getLoader());
    }
    if (spellbookFrame != null) {
      spellbookFrame.resume(game.getLoader());
    }
    renderer.reloadCache();
    if (helpDialog != null) {
      helpDialog.resume(game.getLoader());
    }
    helpButton.resume(game.getLoader());
  }

  @Override
  public void show() {
    super.show();
    scheduleBattleWith = null;
    if (batch != null) {
      batch.dispose();
    }
    batch = new SpriteBatch();
    batch.getProjectionMatrix().setToOrtho2D(0.0F, 0.0F, 480.0F, 320.0F);
    renderer.createAnimations();
    artilleryShooting = null;
    if (Player.getInstance().getAdventure().isStarted() && Config.getIntFromPrefs("resumeAdventure") == 1) {
      game.setScreen(game.getScreenManager().getAdventureScreen());
    }
    System.out.println("WorldScreen show");
    World.getInstance().refreshSquadMap();
    renderer.reloadCache();
    if (game.getMerchant() != null) {
      game.getMerchant().setMerchantListener(this);
      if (!game.getMerchant().isStoreReady()) {
        game.getMerchant().init();
      }
    }
    if (AI.getInstance() != null &&
        WarMageGame.getInstance().getType() != GameType.COOP &&
        WarMageGame.getInstance().getType() != GameType.CAMPAIGN) {
      AI.getInstance().setActive(true);
    }
  }

  /**
   * Returns the first WorldScreen constructed, or null before any exists.
   */
  public static WorldScreen getInstance() {
    return instance;
  }

  public void setLastSaveDate(String lastSaveDate) {
    this.lastSaveDate = lastSaveDate;
  }

  @Override
  public void resize(int width, int height) {
    renderer.resize(width, height);
  }

  public void questsChanged() {
    questFrame.reloadQuests();
  }

  /**
   * Other frames are closed first. The next click on a neutral squad within 3 hexes can then fire
   * this settlement's artillery through checkClickedSquad.
   */
  public void setArtilleryShooting(Settlement artilleryShooting) {
    closeControls();
    this.artilleryShooting = artilleryShooting;
  }

  public Settlement getArtilleryShooting() {
    return artilleryShooting;
  }

  public void toggleShowBuildAreas() {
    showBuildAreas = !showBuildAreas;
    renderer.reloadCache();
  }

  public void redrawScreen() {
    renderer.reloadCache();
  }

  public void openQuestsFrame() {
    // closeControls disables the quest frame before the toggle, so this call leaves the quest
    // frame open with no buttons selected.
    closeControls();
    questFrame.setEnabled(!questFrame.isEnabled());
    questFrame.deselectAllButtons();
  }

  public void closeControls() {
    closeControls(null);
  }

  /**
   * Resets move mode and the build-area overlay, disables every frame except the one passed in,
   * and clears the auto-move path. The openup menu is closed only when fully open, that is at
   * progress 100.
   */
  public void closeControls(Control excludeThis) {
    moveMode = false;
    showBuildAreas = false;
    if (excludeThis != optionsButton) {
      optionsVisible = false;
    }
    if (optionsFrame != null && optionsFrame != excludeThis) {
      optionsFrame.disable();
    }
    if (spellbookFrame != null && spellbookFrame != excludeThis) {
      spellbookFrame.disable();
    }
    if (excludeThis != buildingFrame) {
      buildingFrame.disable();
    }
    questFrame.disable();
    if (dialog != null) {
      dialog.disable();
    }
    squadFrame.disable();
    lootFrame.disable();
    if (inventoryFrame != null) {
      inventoryFrame.disable();
    }
    if (excludeThis != terrainFrame) {
      terrainFrame.disable();
    }
    if (excludeThis != openupMenu && openupMenu.getOpenCloseProgress() == 100) {
      openupMenu.close();
    }
    if (playerMover != null && playerMover.getPath() != null) {
      playerMover.getPath().clear();
    }
  }

  /**
   * The bag is reloaded on every call so the frame shows current items. If the frame is missing, a
   * new one is created and opened; it is not added to children here.
   */
  public void toggleInventoryFrame() {
    boolean z = false;
    ItemBag bag = Player.getInstance().getItemBag();
    if (inventoryFrame != null) {
      boolean enabled = inventoryFrame.isEnabled();
      inventoryFrame.loadFromBag(bag);
      inventoryFrame.setEnabled((enabled) ? z : true);
    } else {
      inventoryFrame =
          new InventoryFrame(game, game.getLoader(), 1, 150, null, bag, null, 0);
      inventoryFrame.enable();
      inventoryFrame.loadFromBag(bag);
    }
  }

  public void clearSelections() {
    moveMode = false;
    selectedHex = new Pos();
  }

  @Override
  public void purchaseFinished(String sku, int result, String message) {
  }

  /**
   * Owning either the disable_ads or the starter_pack item turns ads off.
   */
  @Override
  public void inventoryLoaded() {
    if (game.getMerchant().checkInventory("disable_ads") ||
        game.getMerchant().checkInventory("starter_pack")) {
      Config.disableAds();
    }
  }

  @Override
  public void storeInitialized() {
    game.getMerchant().loadInventory();
  }

  @Override
  public void consumeFinished(int result, String sku, String errorMessage) {
  }

  /**
   * Defers the battle to the next render. When allowed, the squad at pos becomes the opponent; if
   * no squad is there the field stays null and nothing happens. When refused, a message is queued
   * instead.
   */
  public void scheduleDeploy(Pos pos, boolean allowed) {
    if (allowed) {
      Squad enemy = World.getInstance().getSquadAt(pos);
      this.scheduleBattleWith = enemy;
    } else {
      scheduleMessage = "Squad already doing battle.";
    }
  }

  public void setDebugMsg1(String text) {
    this.debugMsg1 = text;
  }

  /**
   * Arms a spell and shows the cancel button only for a real spell, so NO_SPELL also hides it.
   */
  public void selectSpell(int spell) {
    this.spellShooting = spell;
    spellCancelButton.setEnabled(spell != SpellbookFrame.NO_SPELL ? true : false);
  }

  public int getSpellShooting() {
    return spellShooting;
  }

  /**
   * Unlike selectSpell, this leaves the cancel button unchanged.
   */
  public void setSpellShooting(int spellShooting) {
    this.spellShooting = spellShooting;
  }

  public void cancelMovement() {
    moveMode = false;
  }

  public boolean isMoveMode() {
    return moveMode;
  }
}
