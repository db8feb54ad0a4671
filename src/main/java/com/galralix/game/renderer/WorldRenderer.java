/*
 * Draws the hex-tile world map and the GUI over it each frame, using a libGDX orthographic camera,
 * viewport and sprite batches. Static terrain is prebuilt into one SpriteCache while the refresh
 * flag is set, and later frames only replay it: tiles, dirt/water/road edges, forests, walls,
 * settlements, treasure, triggers and stationary squads. Animated items are then drawn into the
 * SpriteBatch on top: flames, coins, flags, moving or fading squads, effects and path or target
 * highlights. Only hexes inside seenArea are visited, and it is recomputed whenever the camera
 * moves. Finally the GUI frames, status line and spell cursor are drawn with guiCam in a separate
 * font batch.
 */
package com.galralix.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.galralix.game.AI;
import com.galralix.game.Anim;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.GameType;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.MapTrigger;
import com.galralix.game.PathPos;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.RemotePlayer;
import com.galralix.game.RenderUtils;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.effect.Effect;
import com.galralix.game.effect.FireArrow;
import com.galralix.game.effect.ManaGlow;
import com.galralix.game.gui.AssignWorkersFrame;
import com.galralix.game.gui.BuildingFrame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.EditorFrame;
import com.galralix.game.gui.InventoryFrame;
import com.galralix.game.gui.LootFrame;
import com.galralix.game.gui.NotificationHolder;
import com.galralix.game.gui.OpenupMenuFrame;
import com.galralix.game.gui.OptionsFrame;
import com.galralix.game.gui.QuestFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.SpellbookFrame;
import com.galralix.game.gui.SquadFrame;
import com.galralix.game.gui.TerrainFrame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Forest;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the camera, the visible hex window and the terrain cache, and converts hex coordinates to
 * pixels. Every placement uses coordX = HEX_X_OFFSET + (x - 6) * X_INC and coordY = HEX_Y_OFFSET -
 * (x - 6) * Y_INC + y, then ((coordX - 10.5) - (cam.x - 16)) * 72 and ((coordY - 48.75) - (cam.y -
 * 52)) * 72. For hex (6, 50) with the camera at (16, 52) that gives (-398.88, -293.04) pixels.
 */
public class WorldRenderer extends SCRenderer {
	private static final float SIZE_REDUCTION = 1.0f;
	
	/**
	 * Pixel size of one hex unit; every hex coordinate difference is multiplied by these to get
	 * batch or cache positions.
	 */
	public static final int HEX_WIDTH = 72;
	public static final int HEX_HEIGHT = 72;
	/**
	 * Each column step moves a hex 0.75 units right and, because coordY subtracts (x - 6) * Y_INC,
	 * half a unit up. Hex (8, y) therefore sits 1.5 right of and 1 above hex (6, y).
	 */
	public static float X_INC = 0.75f;
	public static float Y_INC = -0.5f;
	/**
	 * Base offsets added to every hex coordinate before the fixed camera correction is subtracted.
	 */
	public static float HEX_X_OFFSET = 4.96f;
	public static float HEX_Y_OFFSET = -5.32f;
		
	/**
	 * Scratch position reused by longboatThere so that the lookup allocates nothing. Being static,
	 * it is shared by all renderer instances.
	 */
	private static Pos pos = new Pos();
	
	/**
	 * Worker animations built once for the player team at class load. Every woodcutter, miner or
	 * builder squad draws from them, and each unit's own state time picks the frame.
	 */
	private static Animation<TextureRegion> cuttingWood = Anim.getCuttingWood(false, Team.PLAYER);
	private static Animation<TextureRegion> mining = Anim.getMiningStone(false, Team.PLAYER);
	private static Animation<TextureRegion> building = Anim.getBuilding(false, Team.PLAYER);
	
	/**
	 * Batch for everything redrawn each frame. The constructor disposes this one and replaces it
	 * with a default-sized SpriteBatch.
	 */
	SpriteBatch batch = new SpriteBatch(5460);
	ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true, 0);
	/**
	 * When true, the next render rebuilds terrainCache from the current world. It is set after a
	 * squad finishes fading in, after a tree finishes falling, and by reloadCache.
	 */
	private boolean refreshCache = true;
	
	/**
	 * Scratch world coordinates written by each placement helper just before the draw that uses
	 * them. Calls must not be interleaved between the write and the draw.
	 */
	float coordX;
	float coordY;
	
	String perf1;
	String perf2;
	String perf3;
	String perf4;
	
	TextureRegion water;
	TextureRegion tile;
	TextureRegion grass1;
	TextureRegion trees1;

	TextureRegion plainsOwned;

	TextureRegion wallSW;
	TextureRegion wallS;
	TextureRegion wallSE;
	TextureRegion wallNW;
	TextureRegion wallNE;
	TextureRegion wallN;

	TextureRegion shoreSW;
	TextureRegion shoreS;
	TextureRegion shoreSE;
	TextureRegion shoreNW;
	TextureRegion shoreNE;
	TextureRegion shoreN;

	TextureRegion waterBorderSW;
	TextureRegion waterBorderS;
	TextureRegion waterBorderSE;
	TextureRegion waterBorderNW;
	TextureRegion waterBorderNE;
	TextureRegion waterBorderN;

	TextureRegion humanHouse1;
	TextureRegion humanHouseSmall1;
	TextureRegion keepRuin;
	TextureRegion unitStore;
	TextureRegion watchtower;
	TextureRegion mine;
	TextureRegion orcDwelling1;

	TextureRegion battleIcon;
	
	TextureRegion mountains;
	TextureRegion mountains2;
	TextureRegion veryTallMountain;

	TextureRegion undergroundEntrance;
	TextureRegion cave;
	TextureRegion camp;
	TextureRegion farm;
	
	TextureRegion grid;
	TextureRegion buildingsFrame;
	
	TextureRegion footstepSW;
	TextureRegion footstepS;
	TextureRegion footstepSE;
	TextureRegion footstepNW;
	TextureRegion footstepNE;
	TextureRegion footstepN;

	/**
	 * Accumulated frame time that drives the looping flame, coin and flag animations and the
	 * obelisk pulse.
	 */
	float stateTime = 0f;

	Vector3 lerpTarget = new Vector3();
	
	/**
	 * Cleared and refilled on every render to build the status text.
	 */
	StringBuffer statusLine = new StringBuffer();
	private BitmapFont font;
	private SpriteBatch fontBatch;
	Pos tempPos = new Pos(0, 0);
	/**
	 * Filled by World.getCollectibles for the hex being cached in drawTreasure.
	 */
	LinkedList<Item> tempList = new LinkedList<Item>();
	
	public Animation<TextureRegion> flames;
	Animation<TextureRegion> coin;
	Animation<TextureRegion> flag;
	Animation<TextureRegion> tree;
	/**
	 * Created on first use in renderEffects when a type 22 effect appears.
	 */
	public Animation<TextureRegion> teleport;
	
	Animation<TextureRegion> fireArrow;
	Animation<TextureRegion> explosion;
	
	/**
	 * Returned by getCameraPos. The same instance is overwritten on each call.
	 */
	private Pos camPos = new Pos();
	
	Dungeon map;
	/**
	 * Inclusive hex bounds of the part of the map that gets drawn. Every loop over tiles runs from
	 * x2/y2 down to x/y.
	 */
	public HexArea seenArea;
	/**
	 * Holds prebuilt static sprites whose pixel positions use the camera position current at build
	 * time. They stay at those positions until the cache is rebuilt.
	 */
	private SpriteCache terrainCache;
	private int terrainCacheId;
	
	/**
	 * Chooses a 1600x960 viewport only when the screen is exactly 1600 wide, otherwise 800x480. It
	 * places the camera at (20, 52) and computes seenArea for that start position before anything
	 * is drawn. The terrain cache is sized for 10800 sprites.
	 */
	public WorldRenderer(Dungeon map, WarMageGame game) {
		super(game);

		this.map = map;
		cam = new OrthographicCamera();
		if (Helper.getScreenWidth() == 1600) {
			viewport = new FitViewport(1600, 960, cam);
		} else {
			viewport = new FitViewport(800, 480, cam);
		}
		seenArea = new HexArea(); // used for optimization, tells which area should be drawn
		cam.position.set(20 ,52, 0 );
		recalculateSeenArea();
        viewport.apply();
        
        terrainCache = new SpriteCache(5400 * 2, false);
        
        createAnimations();
        
        batch.dispose();
        batch = new SpriteBatch();
		// Use the default font
		font = new BitmapFont();
		font.setColor(Color.WHITE);
		fontBatch = new SpriteBatch();	
    }
	
	/**
	 * Builds the flame, flag and coin animations from fixed loader frame indices, and the tree,
	 * fireball and explosion animations from Anim. Each animation loops at its own frame time, for
	 * example 0.06 s per flame frame.
	 */
	public void createAnimations() {
        flames =  new Animation<TextureRegion>(0.06f, 
        		new TextureRegion[]{game.getLoader().lazyFetch(95), game.getLoader().lazyFetch(96), 
        		game.getLoader().lazyFetch(97), game.getLoader().lazyFetch(98), game.getLoader().lazyFetch(99),
        		game.getLoader().lazyFetch(101),
        		game.getLoader().lazyFetch(102), game.getLoader().lazyFetch(103), game.getLoader().lazyFetch(104),
        		game.getLoader().lazyFetch(105),
        		game.getLoader().lazyFetch(106), game.getLoader().lazyFetch(107), game.getLoader().lazyFetch(108),
        		game.getLoader().lazyFetch(109), game.getLoader().lazyFetch(110)});
        flag = new Animation<TextureRegion>(0.15f, 
        		new TextureRegion[]{game.getLoader().lazyFetch(116), game.getLoader().lazyFetch(117), 
        				game.getLoader().lazyFetch(118), game.getLoader().lazyFetch(119)});
        coin = new Animation<TextureRegion>(0.15f, 
        		new TextureRegion[]{game.getLoader().lazyFetch(111), game.getLoader().lazyFetch(112), 
        		game.getLoader().lazyFetch(113), game.getLoader().lazyFetch(114), game.getLoader().lazyFetch(115)});
        tree = Anim.createAnim(0.12f, "data/map/tree/f_tree1_0.png", 4, false, Team.NONE, 48, 33);
        fireArrow = Anim.getFireball();
        explosion = Anim.getExplosion();
	}
	
	/**
	 * Draws one frame in three stages. First the static cache is rebuilt if flagged, then replayed
	 * with the camera projection. Next the world batch draws animated tiles, moving squads, battle
	 * icons, highlights, editor previews, dev move counts and effects. Last the GUI batch draws
	 * controls, frames, the status line, spell prompts, dialogs, tooltips and the spell cursor.
	 * Several frames are drawn without a null check, while the inventory, options, editor, terrain
	 * and dialog frames may be null.
	 */
	public void render(World world, float deltaTime, Pos select, BuildingFrame buildingFrame, 
			QuestFrame questFrame, SquadFrame squadFrame, TerrainFrame terrainFrame, LootFrame lootFrame,
			AssignWorkersFrame mineFrame, SelectUnitFrame selectUnitFrame, OptionsFrame optionsFrame,
			String lastSaveDate, boolean moveMode, boolean showBuildAreas, DialogFrame dialog, 
			Collection<MapTrigger> triggers, Settlement artilleryShooting, OpenupMenuFrame openupMenu,
			InventoryFrame inventoryFrame, DialogFrame helpDialog, String pos1, String pos2, String pos3,
			int tileNr, EditorFrame editor, ItemType editItem, UnitType editUnit, LinkedList<Control> children,
			int spellShooting, SpellbookFrame spellbookFrame, HashSet<PathPos> playerPath) {
		// Nothing is drawn until the world and its tile array exist.
		if (World.getInstance() == null || World.getInstance().getTiles() == null) {
			return;
		}

		super.render(batch, deltaTime);
		
		// Enable transparency
		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		stateTime += deltaTime;	
		// The cache is built in layer order: terrain (with full forests), partial or falling
		// forests, build-area highlights, then settlements, walls, treasure, triggers and
		// stationary squads. Each later layer is drawn over the earlier ones.
		if (refreshCache) {
			terrainCache.clear();
			terrainCache.beginCache();
			cacheTerrain(select, moveMode);
			renderForests(deltaTime);
			renderBuildAreas(showBuildAreas);
			cacheSettlementsWallsUnits(world, triggers, deltaTime);
			terrainCacheId = terrainCache.endCache();
			refreshCache = false;
		}
		// The cache is replayed before batch.begin so that every animated sprite lands on top of
		// the static map.
		terrainCache.setProjectionMatrix(cam.combined);
		terrainCache.begin();
		terrainCache.draw(terrainCacheId);
		terrainCache.end();
		
        batch.begin();
        
		renderAnimatedThings(world, deltaTime);

		renderMovingSquads(world, deltaTime);

		renderBattleIcons();

		// Passes the selected quest so that its objective hexes get red flags. A spell counts as
		// active whenever spellShooting differs from NO_SPELL.
		renderGridsAndRedFlags(select, moveMode, questFrame.getSelectedQuest(), artilleryShooting,
				spellShooting, playerPath);
		
		// In editor mode the chosen tile, item and unit previews are drawn beside a fixed loader
		// image.
		if (Config.editorMode) {
			// draw edit mode info
			batch.draw(game.getLoader().lazyFetch(172), 200f, -190f, 100f, 100f);
			drawEditedTile(tileNr, batch);
			drawEditedItem(editItem, batch);
			drawEditedUnit(editor, editUnit, batch);
		}
		
		showSquadMoves(batch);
		
		renderEffects(select, spellShooting != SpellbookFrame.NO_SPELL);
		
		batch.end();

		// GUI elements use guiCam, so they stay fixed on screen while the world camera moves.
		fontBatch.setProjectionMatrix(guiCam.combined);
		fontBatch.begin();

		// Only Button and NotificationHolder children are drawn here. Tooltips for all children
		// follow later in renderToolTips.
		for (Control control : children) {
			if (control instanceof Button) {
				((Button)control).render(fontBatch);
			}
			if (control instanceof NotificationHolder) {
				((NotificationHolder)control).render(fontBatch);
			}
		}

		buildingFrame.render(fontBatch);
		buildingFrame.renderText(fontBatch, font);

		questFrame.render(fontBatch);
		questFrame.renderText(fontBatch, font);

		squadFrame.render(fontBatch);
		squadFrame.renderText(fontBatch, font);

		openupMenu.render(fontBatch);

		if (inventoryFrame != null) {
			inventoryFrame.render(fontBatch);
		}
		if (optionsFrame != null) {
			optionsFrame.render(fontBatch);
		}
		if (editor != null) {
			editor.render(fontBatch);
		}
		if (terrainFrame != null) {
			terrainFrame.render(fontBatch);
			terrainFrame.renderText(fontBatch, font);
		}
		lootFrame.render(fontBatch);
		spellbookFrame.render(fontBatch);
		
        // The status line shows gold, food, mana, frame rate and world sequence, plus a dev-mode
        // marker.
        statusLine.setLength(0);
        statusLine.append("Gold: " + Player.getInstance().getGold());
        statusLine.append("   Food: " + Player.getInstance().getFood());
        statusLine.append("   Mana: " + Player.getInstance().getMana());
        statusLine.append("   fps: " + Gdx.app.getGraphics().getFramesPerSecond());
        statusLine.append("   sequence: " + World.getInstance().getSequence());
        if (Config.isDevMode()) {
            statusLine.append("   Devmode! ");        	
        }
        RenderUtils.renderText(fontBatch, font, statusLine, 15, 5);
        if (AI.getInstance() != null && Config.isDevMode()) {
	        RenderUtils.renderText(fontBatch, font, "AI moves: " + AI.getInstance().getMainSquad().getMoves(), 500, 5, RenderUtils.WHITE);        	
        }
        
        // Each targeting spell shows its own prompt near the screen centre, 100 pixels left and
        // 200 pixels below it.
        if (spellShooting == SpellbookFrame.SPELL_METEOR) {
			RenderUtils.renderText(fontBatch, font, "CHOOSE TARGET FOR METEOR SPELL!", screenWidth / 2 - 100, screenHeight / 2 - 200, Color.WHITE);        	        	
        }
        if (spellShooting == SpellbookFrame.SPELL_VINES) {
			RenderUtils.renderText(fontBatch, font, "CHOOSE TARGET FOR ENTANGLING VINES SPELL!", screenWidth / 2 - 100, screenHeight / 2 - 200, Color.WHITE);        	        	
        }
        if (spellShooting == SpellbookFrame.SPELL_TELEPORT) {
			RenderUtils.renderText(fontBatch, font, "CHOOSE TARGET FOR TELEPORT SPELL!", screenWidth / 2 - 100, screenHeight / 2 - 200, Color.WHITE);        	        	        	
        }
        
        if (Config.isDevMode()) {
    		RenderUtils.renderText(fontBatch, font, pos1, 15, 15, Color.WHITE);        	        	        	
    		RenderUtils.renderText(fontBatch, font, pos2, 15, 25, Color.WHITE);        	        	        	
    		RenderUtils.renderText(fontBatch, font, pos3, 15, 35, Color.WHITE);        	        	        	        	
        }
    	
		if (dialog != null) {
			dialog.render(fontBatch);
		}
		if (helpDialog != null) {
			helpDialog.render(fontBatch);
		}
		renderToolTips(children, fontBatch);

		// Input coordinates have their origin at the top left while the batch uses the bottom
		// left, so y is flipped against screenHeight to draw the spell cursor icon under the
		// mouse.
		int x = Gdx.app.getInput().getX();
		int y = screenHeight - Gdx.app.getInput().getY();
		if (spellShooting == SpellbookFrame.SPELL_METEOR) {
			fontBatch.draw(game.getLoader().lazyFetch(373), x, y);        	        	        	
		}
		if (spellShooting == SpellbookFrame.SPELL_VINES) {
			fontBatch.draw(game.getLoader().lazyFetch(383), x, y);        	        	        	
		}
		if (spellShooting == SpellbookFrame.SPELL_TELEPORT) {
			fontBatch.draw(game.getLoader().lazyFetch(386), x, y);        	        	        	
		}

        fontBatch.end();
	}

	/**
	 * Runs every frame for the visible hexes, since these items animate and cannot live in the
	 * cache. It draws flames on burning tiles, a pulsing overlay on type 35 tiles that belong to a
	 * team, a coin where a settlement holds gold, and a flag on player settlements other than type
	 * 16.
	 */
	private void renderAnimatedThings(World world, float deltaTime) {
		// Draw tiles - this also renders coins and flags
		Tile[][] tiles = world.getTiles();
		
		HexArea area = seenArea;
		Pos pos = new Pos();
		// Rows with a larger y and columns with a larger x sit higher on screen, so they are drawn
		// first and nearer hexes overlap them.
		for (int y = area.y2; y >= area.y; y--) {  
			for (int x = area.x2; x >= area.x; x--) {  
				if (tiles == null) {
					continue;
				}
				Tile tile = tiles[x][y];
				pos.set(x, y);
				if (tile == null) {
					continue; // can happen sometimes at start
				}
				if (tile.isBurning()) {
					renderTerrain(flames.getKeyFrame(stateTime, true), x, y, false);
				}
				if (tile.getType() == 35) {
					Settlement obelisk;
					obelisk = World.getSettlementAt(pos);
					if (obelisk != null && obelisk.getTeam() != Team.NONE) {
						// The pulse repeats every 4 seconds and shows only when the cycle time is
						// above 2.8. Above 3 the alpha is 4 minus the cycle time, so 7.5 s gives
						// 3.5 and alpha 0.5. Between 2.8 and 3 the alpha is 0, and renderTerrain
						// then leaves the batch colour unchanged.
						float alpha = stateTime % 4;
						if (alpha > 2.8f) {
							if (alpha > 3f) {
								alpha = 4 - alpha;
							} else {
								alpha = 0f;
							}
							alpha = Math.max(alpha, 0);
							renderTerrain(game.getLoader().lazyFetch(385), x, y, false, 0f, 0f, alpha);
						}
					}
				}
				
				Settlement settlement = Settlement.findAt(x, y);
				if (settlement != null) {
					if (settlement.getGold() != 0) {
						drawCoin(x, y);	
					}
					if (settlement.getTeam() == Team.PLAYER && settlement.getType() != 16) {
						drawFlag(x, y, false);
					}
				}
			}
		}
	}
	/**
	 * Draws each world effect at its hex with the same coordinate formula, but with
	 * effect-specific pixel corrections. Exploded fire arrows play the non-looping explosion until
	 * it finishes and then draw nothing. Flying ones loop the fireball rotated by their angle
	 * around the centre (36, 36) of a 72x72 quad. Enabled type 22 effects play the teleport aura
	 * at double scale. Enabled ManaGlow effects are tinted with their colour and alpha. The
	 * castingSpell flag is not read.
	 */
	private void renderEffects(Pos select, boolean castingSpell) {
		for (Effect effect : World.getInstance().getEffects()) {
			float x = effect.getPos().x;
			float y = effect.getPos().y;
			coordX = HEX_X_OFFSET + (x - 6) * X_INC;
			coordY = HEX_Y_OFFSET - ((x - 6) * Y_INC) + y - 0.1f;
			if (effect instanceof FireArrow) {
				FireArrow fireArrow = (FireArrow) effect;
				if (fireArrow.isAlreadyExploded()) {
					if (!explosion.isAnimationFinished(fireArrow.getStateTime())) {
						TextureRegion frame = explosion.getKeyFrame(fireArrow.getStateTime(), false);
						batch.draw(frame, (coordX - 11.2f - (cam.position.x - 16)) * HEX_WIDTH,
								(coordY - 48.85f -(cam.position.y - 52)) * HEX_HEIGHT,
								192, 96);
					}
					continue;
				}
				TextureRegion frame = this.fireArrow.getKeyFrame(fireArrow.getStateTime(), true);
				batch.draw(frame, (coordX - 10.7f - (cam.position.x - 16)) * HEX_WIDTH, (coordY - 48.45f -(cam.position.y - 52)) * HEX_HEIGHT,
						36, 36, 72, 72, 1, 1, fireArrow.getAngle());				
			}
			else if (effect.getType() == 22 && effect.isEnabled()) { 
				if (teleport == null) {
					teleport = Anim.getSummonAura(game.getLoader());
				}
				// A teleport effect disables itself once its state time passes the animation
				// length. The frame for this call is still drawn.
				if (teleport.getAnimationDuration() < effect.getStateTime()) {
					effect.setEnabled(false);
				}
				TextureRegion frame = teleport.getKeyFrame(effect.getStateTime(), true);
				batch.draw(frame, (coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, (coordY - 48.38f -(cam.position.y - 52)) * HEX_HEIGHT,
						36, 36, 72, 72, 2, 2, 0f);				
			}
			else if (effect instanceof ManaGlow && effect.isEnabled()) { 
				ManaGlow manaGlow = (ManaGlow)effect;
				TextureRegion tr = game.getLoader().lazyFetch(379);
				Color c = manaGlow.getColor();
				// The tint is reset to white right after the draw so that later sprites are not
				// coloured.
				batch.setColor(c.r, c.g, c.b, manaGlow.getAlpha());
				batch.draw(tr, (coordX - 10.1f - (cam.position.x - 16)) * HEX_WIDTH, 
					(coordY - 48.25f - (cam.position.y - 52)) * HEX_HEIGHT, 5, 5, 5, 5, 
					1, 1, manaGlow.getAngle());
				batch.setColor(Color.WHITE);
			}
		}
	}

	/**
	 * Draws the editor's dummy unit for the chosen type, taking it from the dummy list by the enum
	 * ordinal. Nothing is drawn for null or NO_UNIT, for an ordinal beyond the list, or when the
	 * dummy or its texture is null. The image is centred on (250, -140).
	 */
	private void drawEditedUnit(EditorFrame editor, UnitType editorUnit, SpriteBatch batch) {
		if (editorUnit == null || editorUnit == UnitType.NO_UNIT) {
			return;
		}
		int index = editorUnit.ordinal();
		if (index < editor.getDummies().size()) {
			Unit dummy = editor.getDummies().get(index);
			if (dummy != null) {
				TextureRegion tr = dummy.getTextureRegion(game.getLoader());
				if (tr != null) {
					int xOff = -tr.getRegionWidth() / 2;
					int yOff = -tr.getRegionHeight() / 2;			
					batch.draw(tr, xOff - 100 + 350, yOff - 140);					
				}			
			}
		}
	}
	
	/**
	 * Centres the chosen item's texture on (250, -140). Null or NO_ITEM draws nothing.
	 */
	private void drawEditedItem(ItemType itemType, SpriteBatch batch) {
		if (itemType == null || itemType == ItemType.NO_ITEM) {
			return;
		}
		TextureRegion tr = Item.getTextureRegion(game.getLoader(), itemType);
		int xOff = -tr.getRegionWidth() / 2;
		int yOff = -tr.getRegionHeight() / 2;
		batch.draw(tr, xOff - 100 + 350, yOff - 140);			
	}

	/**
	 * Centres the chosen tile type's texture on (250, -140). A type of -1 means no tile is
	 * selected.
	 */
	private void drawEditedTile(int editorTile, SpriteBatch batch) {
		if (editorTile == -1) {
			return;
		}
		TextureRegion tr = Tile.getTexture(game.getLoader(), editorTile);
		int xOff = -tr.getRegionWidth() / 2;
		int yOff = -tr.getRegionHeight() / 2;
		batch.draw(tr, xOff - 100 + 350, yOff - 140);			
	}

	/**
	 * Adds the highlight (type 4) to the cache on visible hexes of types 16, 1 or 17 for which
	 * Helper.findOwnedTileClose reports a nearby owned tile. Because the result is cached,
	 * toggling showBuildAreas shows only after the next cache rebuild.
	 */
	private void renderBuildAreas(boolean showBuildAreas) {
		// Draw build areas
		if (showBuildAreas) {
			Tile[][] tiles = World.getInstance().getTiles();
			List<Settlement> settlements = World.getInstance().getSettlements();

			HexArea area = seenArea;
			for (int y = area.y2; y >= area.y; y--) {  
				for (int x = area.x2; x >= area.x; x--) {  
					if (showBuildAreas) {
						if (Helper.findOwnedTileClose(settlements, x, y)) {
							if (tiles[x][y].getType() == 16 
									|| tiles[x][y].getType() == 1 
									|| tiles[x][y].getType() == 17) {
                    			renderTile(4, x, y, true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Passes every world squad to drawBattleIcons.
	 */
	private void renderBattleIcons() {
		// draw possible battle icons here
		Collection<Squad> squads = World.getInstance().getSquads();
		drawBattleIcons(squads);			
	}

	/**
	 * Only the workers frame draws its text here. The building frame argument is not read.
	 */
	private void renderGuiText(BuildingFrame buildingFrame, AssignWorkersFrame mineFrame) {
		mineFrame.renderText(fontBatch);
	}
	
	/**
	 * Fills the cache for each visible hex in this order: north wall pieces, the settlement image
	 * (except type 17), a second copy of top-overlapping tiles, treasure, quest triggers, the
	 * stationary squad, the settlement's first army, and finally south wall pieces. The south
	 * walls are added last so they overlap the units standing on the hex.
	 */
	private void cacheSettlementsWallsUnits(World world, Collection<MapTrigger> triggers, float deltaTime) {
		// Draw rest of tiles (alpha will be drawn later)
		Tile[][] tiles = world.getTiles();
		HexArea area = seenArea;
		for (int y = area.y2; y >= area.y; y--) {  
			for (int x = area.x2; x >= area.x; x--) {  
				if (tiles == null) {
					continue;
				}
				Tile tile = tiles[x][y];
				if (tile == null) {
					continue;
				}
				Settlement settlement = Settlement.findAt(x, y);
				if (tile.isOwned() && tile.getType() != 1
						&& tile.getType() != 16 
						&& tile.getType() != 22
						&& tile.getType() != 23) {
	    			tile.getType();
				}
				
				// Walls
				drawNorthWallSections(tiles, tile, x, y);
				if (settlement != null && settlement.getType() != 17) {
					renderTile(settlement.getType(), x, y, true);
				}
				// draw overlapping tiles again on top
				if (tile.isTopOverlapping()) {
					renderTile(tile.getType(), x, y, true);
				}
				drawTreasure(x, y);
				drawTriggers(triggers, x, y);
				// Draw squads
				drawSquads(world.getSquads(), x, y, deltaTime);
				// draw the settlement's first army
				if (settlement != null && settlement.getArmies().size() > 0 
						&& (settlement.getArmies().get(0).getHeadCount(true) > 0 || settlement.getTeam() == Team.PLAYER)
						&& !settlement.getArmies().get(0).isWorker()) {
	    			drawSquad(settlement.getArmies().get(0), x, y, deltaTime, true);
				}

				drawSouthWallSections(tiles, tile, x, y);
			}    								
		}	
	}

	/**
	 * Caches the image of each trigger that is not yet accepted, lies on this hex and has an image
	 * index other than 0. The trigger's image type is used directly as the loader index.
	 */
	private void drawTriggers(Collection<MapTrigger> triggers, int x, int y) {
		for (MapTrigger trigger : triggers) {
			if (!trigger.isAccepted() && trigger.getPos().collide(x, y) && trigger.getImageType() != 0) {
				Pos p = trigger.getPos();
				coordX = HEX_X_OFFSET + (p.getX() - 6) * X_INC;
				coordY = HEX_Y_OFFSET - ((p.getX() - 6) * Y_INC) + p.getY();
					terrainCache.add(game.getLoader().lazyFetch(trigger.getImageType()), 
							(coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, 
							(coordY - 48.75f -(cam.position.y - 52)) * HEX_HEIGHT);
			}
		}
	}

	/**
	 * Draws each frame the squads that the cache leaves out. Squads led by a woodcutter, carrier,
	 * builder or miner are always drawn here. The others are skipped when they are stationary and
	 * fully opaque, because drawSquads caches those. Empty squads are dropped unless they are the
	 * player's or the AI's main squad, and the AI main squad is hidden after its base is
	 * destroyed.
	 */
	private void renderMovingSquads(World world, float deltaTime) {
		for (Squad squad : world.getSquads()) {
			Unit firstUnit = squad.getRepresentativeUnit(1);
			boolean woodcutter = firstUnit != null && firstUnit.getType() == UnitType.WOODCUTTER;
			boolean miner = firstUnit != null && firstUnit.getType() == UnitType.MINER;
			boolean carrier = firstUnit != null && firstUnit.getType() == UnitType.CARRIER;
			boolean builder = firstUnit != null && firstUnit.getType() == UnitType.BUILDER;
			if (woodcutter || carrier || builder || miner) {
				Pos p = squad.getPos();
				drawSquad(squad, p.getRoundedX(), p.getRoundedY(), deltaTime, false);
				continue;
			}
	    	if (AI.getInstance() != null && squad == AI.getInstance().getMainSquad()) {
	    		System.out.print("");
	    	}
			// draw moving squads
			if (!squad.isMoving() && squad.getAlpha() == 1) {
				continue;
			}
			if (squad.getHeadCount(true) <= 0 && squad != Player.getInstance().getSquad()
					&& squad != AI.getInstance().getMainSquad()) {
				continue;
			}
			if (squad.getPos() == null) {
				continue;
			}
			Pos p = squad.getPos();
			if (squad == AI.getInstance().getMainSquad() && AI.getInstance().isBaseDestroyed()) {
				continue;
			}
			drawSquad(squad, p.getRoundedX(), p.getRoundedY(), deltaTime, false);
		}    						
	}
	
	/**
	 * Caches every collectible on the hex. Wood and stone add one sprite per unit of quantity in
	 * two staggered rows. Other items with a 34-pixel-wide texture are shifted by (0.25, 0.2), and
	 * the rest use the plain tile offset.
	 */
	private void drawTreasure(int x, int y) {
		World.getInstance().getCollectibles(tempList, x, y);
		for (Item treasure : tempList) {
    		if (treasure != null) {
    			coordX = HEX_X_OFFSET + (x - 6) * X_INC + 0.0f;
    			coordY = HEX_Y_OFFSET - ((x - 6) * Y_INC) + y - 0.1f + 0.0f;
    			TextureRegion tr = Item.getTextureRegionForOverview(game.getLoader(), treasure.getType());
    			if (tr != null) {
    				tr.getRegionWidth();
    			} else {
    				System.out.println("Big problem we have.");
    			}

    			if (treasure.getType() == ItemType.WOOD) {
        			for (int i = 0; i < treasure.getQuantity(); i++) {
    					// Wood steps 0.1 right per unit. From the fourth unit it moves 0.25 back
    					// and 0.1 up, so units 0 to 4 sit at x offsets 0, 0.1, 0.2, 0.05 and 0.15.
    					float xOff = (0.1f * i - (i < 3 ? 0f : 0.25f));
    					float yOff = i < 3 ? 0 : 0.1f;
    					terrainCache.add(tr, 
    							(coordX - 10.15f + xOff - (cam.position.x - 16)) * HEX_WIDTH, 
    							(coordY - 48.55f + yOff - (cam.position.y - 52)) * HEX_HEIGHT);    					
        			}
    			} else if (treasure.getType() == ItemType.STONE) {
        			for (int i = 0; i < treasure.getQuantity(); i++) {
    					// Stone mirrors the wood layout from right to left: x offsets 0.3, 0.2 and
    					// 0.1, then 0.2 and 0.1 on the raised second row.
    					float xOff = 0.3f - i * 0.1f + (i < 3 ? 0f : 0.2f); 
    					float yOff = i < 3 ? 0 : 0.1f;
    					terrainCache.add(tr, (coordX - 10.15f + xOff - (cam.position.x - 16)) * HEX_WIDTH, 
    		    				(coordY - 48.55f + yOff - (cam.position.y - 52)) * HEX_HEIGHT);    					
        			}    			
    			} else {
        			if (tr.getRegionWidth() == 34) {
            			terrainCache.add(tr, (coordX - 10.5f + 0.25f - (cam.position.x - 16)) * HEX_WIDTH, 
                				(coordY - 48.75f + 0.2f - (cam.position.y - 52)) * HEX_HEIGHT);            			            				        				
        			} else {
            			terrainCache.add(tr, (coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, 
                				(coordY - 48.75f - (cam.position.y - 52)) * HEX_HEIGHT);            			        				
        			}
    			}
    		}
		}
	}

	/**
	 * Draws the battle icon over the player squad's hex once for each enemy squad exactly one hex
	 * away. Squads of the AI team are ignored after the AI base is destroyed. The rounded position
	 * is checked against 0 to 99 before the tile array is indexed.
	 */
	private void drawBattleIcons(Collection<Squad> squads) {
		Squad playerSquad = Player.getInstance().getSquad();
		for (Squad squad : squads) {
    		if (squad.getPos() != null) {
    			if (squad.isEnemyToPlayer()) {
    				if (squad.getPos().hexDistance(playerSquad.getPos()) == 1) {
    					if (AI.getInstance().isBaseDestroyed() 
    							&& (squad.getTeam() == Team.AI)) {
    						continue;
    					}
    					Pos tempPos = playerSquad.getPos();
    					coordX = HEX_X_OFFSET + (tempPos.getX() - 6) * X_INC + 0.15f;
    					coordY = HEX_Y_OFFSET - ((tempPos.getX() - 6) * Y_INC) + tempPos.getY() - 0.1f;
    		    		if (tempPos.getRoundedX() < 100 && tempPos.getRoundedY() < 100 
    		    				&& tempPos.getRoundedX() >= 0 && tempPos.getRoundedY() >= 0) {
        		    		Tile tile = World.getInstance().getTiles()[tempPos.getRoundedX()][tempPos.getRoundedY()];
        		    		TextureRegion tr = game.getLoader().lazyFetch(53);
        		    		batch.draw(tr, (coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, 
        		    				(coordY - 48.75f + 0.3f - (cam.position.y - 52)) * HEX_HEIGHT);            			        				    		    			
    		    		}
    				}
    			}
    		}
		}
	}

	/**
	 * Adds the lower three of the six border pieces for owned tiles and forts. A piece is added
	 * wherever the neighbour at (x+1, y-1), (x-1, y) or (x, y-1) lacks the same property. Forts
	 * use their own set of wall images.
	 */
	private void drawSouthWallSections(Tile[][] tiles, Tile tile, int x, int y) {
		if (tile.isOwned()) {	
			if (!tiles[x + 1][y -1].isOwned()) {
				drawWall(game.getLoader().lazyFetch(45), x, y);
			}
			if (!tiles[x - 1][y].isOwned()) {
				drawWall(game.getLoader().lazyFetch(44), x, y);
			}
			if (!tiles[x][y -1].isOwned()) {
				drawWall(game.getLoader().lazyFetch(41), x, y);
			}
		}
		// in case it's a fort
		if (tile.isFort()) {
			if (!tiles[x + 1][y -1].isFort()) {
				drawWall(game.getLoader().lazyFetch(208), x, y);
			}
			if (!tiles[x - 1][y].isFort()) {
				drawWall(game.getLoader().lazyFetch(207), x, y);
			}
			if (!tiles[x][y -1].isFort()) {
				drawWall(game.getLoader().lazyFetch(204), x, y);
			}
		}
	}

	/**
	 * Adds the upper three border pieces, tested against the neighbours (x, y+1), (x+1, y) and
	 * (x-1, y+1). These are added before the settlement and units so that the units cover them.
	 */
	private void drawNorthWallSections(Tile[][] tiles, Tile tile, int x, int y) {
		if (tile.isOwned()) {
			if (!tiles[x][y + 1].isOwned()) {
				drawWall(game.getLoader().lazyFetch(40), x, y);
			}
			if (!tiles[x + 1][y].isOwned()) {
				drawWall(game.getLoader().lazyFetch(43), x, y);
			}
			if (!tiles[x - 1][y + 1].isOwned()) {
				drawWall(game.getLoader().lazyFetch(42), x, y);
			}
		}
		// in case it's a fort
		if (tile.isFort()) {
			if (!tiles[x][y + 1].isFort()) {
				drawWall(game.getLoader().lazyFetch(203), x, y);
			}
			if (!tiles[x + 1][y].isFort()) {
				drawWall(game.getLoader().lazyFetch(206), x, y);
			}
			if (!tiles[x - 1][y + 1].isFort()) {
				drawWall(game.getLoader().lazyFetch(205), x, y);
			}
		}
	}

	/**
	 * Adds the base terrain of every visible hex to the cache. Owned tiles that are not dirt-like
	 * and not of types 1, 16, 17, 22 or 23 first get the type 16 texture drawn beneath their own.
	 */
	private void cacheTerrain(Pos select, boolean moveMode) {
		HexArea area;
		Pos playerPos = Player.getInstance().getSquad().getPos();
		Tile[][] tiles = World.getInstance().getTiles();
		// Draw tiles (only the nonalpha ones)

		area = seenArea;
		if (area == null) {
			return;
		}
		for (int y = area.y2; y >= area.y; y--) {  
			for (int x = area.x2; x >= area.x; x--) {  
				Tile tile = tiles[x][y];
				if (tile == null) {
					continue;
				}
    			if (tile.isOwned() && tile.getType() != 1
						&& tile.getType() != 16 
						&& tile.getType() != 22
						&& tile.getType() != 23
						&& tile.getType() != 17
						&& !tile.isDirtLike()) {
    				renderTile(16, x, y, true);
    			}
    			renderTile(tile.getType(), x, y, true);
			}    								
		}
	}

	/**
	 * Reports whether the squad on hex (x, y) has a longboat as its first representative unit. The
	 * lookup reuses the static pos.
	 */
	private boolean longboatThere(int x, int y) {
		pos.set(x, y);
		Squad longboat = World.getInstance().getSquadAt(pos);
		return longboat != null && longboat.getRepresentativeUnit(1) != null
				&& longboat.getRepresentativeUnit(1).getType() == UnitType.LONGBOAT;
	}

	/**
	 * Draws the per-frame overlays into the batch, in this order: the planned path, red flags on
	 * quest objectives, the AI path in dev mode, the artillery range, the hovered spell target,
	 * and the selected hex.
	 */
	private void renderGridsAndRedFlags(Pos select, boolean moveMode, MapTrigger selectedQuest,
			Settlement artilleryShooting, int spellShooting, HashSet<PathPos> playerPath) {

		Pos playerSquadPos = Player.getInstance().getSquad().getPos();
		Tile[][] tiles = World.getInstance().getTiles();
		HexArea area = seenArea;
    	Tile tile;

    	PathPos pathPos = new PathPos();
		// A path needs more than one entry before it is drawn, and the squad's own hex is skipped.
		// While the squad moves each step is highlighted as type 4. Otherwise steps the remaining
		// moves can pay for get type 48 and the rest type 49. For example, with 3 moves a step of
		// cost 3 shows 48 and one of cost 4 shows 49.
		if (moveMode && playerPath != null && playerPath.size() > 1) {
			for (int y = area.y2; y >= area.y; y--) {
				for (int x = area.x2; x >= area.x; x--) {
					tile = tiles[x][y];
					if (tile == null) {
						continue;
					}
					pathPos.set(x, y);
					PathPos pathPosFound = findPathPosFromPath(playerPath, pathPos);
					if (playerPath.contains(pathPos)
							&& !playerSquadPos.collide(pathPos)
							&& pathPosFound != null) {

						if (Player.getInstance().getSquad().isMoving()) {
							renderTile(4, x, y, false);
						} else if (Player.getInstance().getSquad().getMoves() >= pathPosFound.cost) {
							// Marching...
							renderTile(48, x, y, false);
						} else {
							// Not enough moves
							renderTile(49, x, y, false);
						}
					}
				}

			}
		}

		// draw flags for the objectives of the selected quest
		if (selectedQuest != null && selectedQuest.getObjectives().size() > 0) {
			// Each objective is compared with every visible hex, so the work grows with objectives
			// times the visible area.
			for (Pos hex : selectedQuest.getObjectives()) {
				for (int y = area.y2; y >= area.y; y--) {
					for (int x = area.x2; x >= area.x; x--) {
						if (hex.collide(x, y)) {
							drawRedFlag(x, y);
						}
					}
				}
			}
		}

		// show ai path
		if (Config.isDevMode()) {
			HashSet<PathPos> path = AI.getInstance().getPath();
			Pos hex = new Pos();
			if (path != null) {
				for (int y = area.y2; y >= area.y; y--) {
					for (int x = area.x2; x >= area.x; x--) {
						hex.set(x, y);
						for (PathPos p : path) {
							if (hex.collide(p)) {
								drawRedFlag(x, y);
							}
						}
					}
				}
			}
		}
		
		// Highlights every visible hex within 3 hex steps of the firing settlement.
		if (artilleryShooting != null) {
			// show possible target zone for artilleryShooting
			Pos pos = new Pos();
			for (int y = area.y2; y >= area.y; y--) {
				for (int x = area.x2; x >= area.x; x--) {
					pos.set(x, y);
					if (pos.hexDistance(artilleryShooting.getPos()) <= 3) {
						renderTile(4, x, y, false);
					}					
				}
			}
		}
		
		if (spellShooting != SpellbookFrame.NO_SPELL) {
			// draw target hex field
			int x = Helper.getXForHexDetection(viewport, new Pos(cam.position.x, cam.position.y));
			int y = Helper.getYForHexDetection(viewport, new Pos(cam.position.x, cam.position.y));
			Pos hexHover = Helper.getHexClick(x, y);
			renderTile(4, hexHover.getRoundedX(), hexHover.getRoundedY(), false);			
		}
		
		// The selected hex is highlighted in move mode, or whenever the selection is not the
		// player squad's own hex.
		if (moveMode || !playerSquadPos.collide(select)) {
			renderTile(4, select.getRoundedX(), select.getRoundedY(), false);
			renderTile(4, select.getRoundedX(), select.getRoundedY(), false);
		}

	}

	/**
	 * Linear scan for the first non-null path entry that collides with pathPos, so that its cost
	 * can be read. It returns null when none matches.
	 */
	private PathPos findPathPosFromPath(HashSet<PathPos> playerPath, PathPos pathPos) {
		PathPos current;
		for (Iterator<PathPos> i = playerPath.iterator(); i.hasNext();) {
			current = i.next();
			if (current == null) {
				continue;
			}
			if (current.collide(pathPos)) {
				return current;
			}
		}
		return null;
	}

	/**
	 * Caches only forests with exactly 5 standing trees and none falling, using the tree
	 * animation's first frame at five fixed offsets. Forests with fewer trees or a falling tree
	 * are drawn by renderForests at the same offsets. The trees parameter is not read.
	 */
	private void cacheTrees(Tile tile, TextureRegion trees, float x, float y) {
    	// cache trees
		if (tile instanceof Forest) {
			Forest forest = (Forest) tile;
			// only full, standing forests are cached here
			if (forest.getTreeCnt() == 5 && !forest.isTreeFalling()) {
					coordX = HEX_X_OFFSET + (x - 6) * X_INC - 0.3f;
					coordY = HEX_Y_OFFSET - ((x - 6) * Y_INC) + y - 0.8f;
					TextureRegion tr = tree.getKeyFrame(0.1f);  // just one frame
					terrainCache.add(tr, (coordX - 10f - (cam.position.x - 16)) * HEX_WIDTH, 
							(coordY - 47.47f - (cam.position.y - 52)) * HEX_HEIGHT, 
							0, 0, 48, 33, 1, 1, 0);
					terrainCache.add(tr, (coordX - 10.3f - (cam.position.x - 16)) * HEX_WIDTH, 
							(coordY - 47.42f - (cam.position.y - 52)) * HEX_HEIGHT, 
							0, 0, 48, 33, 1, 1, 0);					
					terrainCache.add(tr, (coordX - 9.9f - (cam.position.x - 16)) * HEX_WIDTH, 
							(coordY - 47.7f - (cam.position.y - 52)) * HEX_HEIGHT, 
							0, 0, 48, 33, 1, 1, 0);
					terrainCache.add(tr, (coordX - 10.2f - (cam.position.x - 16)) * HEX_WIDTH, 
							(coordY - 47.72f - (cam.position.y - 52)) * HEX_HEIGHT, 
							0, 0, 48, 33, 1, 1, 0);	
					terrainCache.add(tr, (coordX - 10.46f - (cam.position.x - 16)) * HEX_WIDTH, 
							(coordY - 47.65f - (cam.position.y - 52)) * HEX_HEIGHT, 
							0, 0, 48, 33, 1, 1, 0);
			}
		}
	}

	/**
	 * Chooses the layers for one hex from tileType, which may differ from the tile's own type
	 * (settlement types and the overlay types 4, 48 and 49 are passed in). It writes to the cache
	 * or the batch according to toCache. The chosen layers can include the dirt base with borders,
	 * a background texture plus the type texture, a big image, a construction stage, water edges
	 * or road joins. The tile at (x, y) is always read from the world, whatever tileType is.
	 */
	private void renderTile(int tileType, int x, int y, boolean toCache) {

    	Tile[][] tiles = World.getInstance().getTiles();
		Tile tile = tiles[x][y];
		Loader loader = game.getLoader();
    	TextureRegion tr = Tile.getTexture(loader, tileType);
    	
		switch(tileType) {
			case 2:
			case 5:
			case 6:
			case 13:
			case 36:
				renderSettlement(tile, tr, x, y, toCache);
				break;
			case 3:
				renderDirt(tileType, tiles, x, y, toCache);
				cacheTrees(tile, game.getLoader().lazyFetch(87), x, y);
				break;
			case 4:
			case 16:
			case 20:
				renderTerrain(tr, x, y, toCache);
				break;
			case 7:
				renderDirt(tileType, tiles, x, y, toCache);
				renderTerrain(tr, x, y, toCache, -0.2f, 0.1f);
				break;
			case 8:
			case 10:
			case 19:
				renderBigImage(tr, x, y, toCache);
				break;
			case 9:
				renderBigImage(game.getLoader().lazyFetch(85), x, y, toCache);
				renderSettlement(tile, tr, x, y, toCache);
				break;
			case 11:
			case 28:
			case 29:
				renderDirt(tileType, tiles, x, y, toCache);
				renderTerrain(tr, x, y, toCache);
				break;
			case 12:
			case 21:
			case 35:
				renderTerrain(game.getLoader().lazyFetch(84), x, y, toCache);
				renderTerrain(tr, x, y, toCache);
				break;
			case 14:
				renderTerrain(game.getLoader().lazyFetch(84), x, y, toCache);
				renderTerrain(game.getLoader().lazyFetch(5), x, y, toCache);
				break;
			case 15:
				renderSettlement(tile, tr, x, y, toCache);
				break;
			case 17:
				renderTerrain(game.getLoader().lazyFetch(84), x, y, toCache);
				renderTerrain(flames.getKeyFrame(stateTime, true), x, y, toCache);
				break;
			case 18:
				renderTerrain(game.getLoader().lazyFetch(69), x, y, toCache);
				renderWaterEdges(tiles, x, y, toCache);
				break;
			case 22:
			case 24:
			case 38:
				renderDirt(tileType, tiles, x, y, toCache);
				break;
			case 23:
				renderTerrain(game.getLoader().lazyFetch(190), x, y, toCache);
				break;
			case 25:
				renderDirt(tileType, tiles, x, y, toCache);
				renderTerrain(tr, x, y, toCache, 0, 0.1f);
				break;
			case 26:
				renderDirt(tileType, tiles, x, y, toCache);
				renderTerrain(tr, x, y, toCache, -0.2f, 0.1f);
				break;
			case 27:
				renderDirt(tileType, tiles, x, y, toCache);
				renderTerrain(tr, x, y, toCache, -0.1f, 0.1f);
				break;
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
				renderDirt(tileType, tiles, x, y, toCache);
				renderTerrain(tr, x, y, toCache);
				break;
			case 37:
				renderTerrain(game.getLoader().lazyFetch(49), x, y, toCache);
				renderSettlement(tile, tr, x, y, toCache);
				break;
			case 39:
				renderDirt(tileType, tiles, x, y, toCache);
				renderTerrain(tr, x, y, toCache);
				break;
			case 40:
				renderTerrain(tr, x, y, toCache);
				break;
			case 41:
				renderSettlement(tile, tr, x, y, toCache);
				break;
			case 42:
				renderTerrain(game.getLoader().lazyFetch(49), x, y, toCache);
				renderSettlement(tile, tr, x, y, toCache);
				break;
			case 43:
				renderTerrain(game.getLoader().lazyFetch(49), x, y, toCache);
				renderRoad(tiles, x, y, toCache);
				break;
			case 44:
				renderRoad(tiles, x, y, toCache);
				renderSettlement(tile, tr, x, y, toCache);
				break;
			case 45:
				renderTerrain(game.getLoader().lazyFetch(84), x, y, toCache);
				// This texture is placed 0.7 hex lower than the others on the tile.
				renderTerrain(tr, x, y - 0.7f, toCache);
				break;
			case 46:
				renderTerrain(game.getLoader().lazyFetch(84), x, y, toCache);
				renderTerrain(game.getLoader().lazyFetch(90), x, y, toCache);
				break;
			case 47:
				renderTerrain(game.getLoader().lazyFetch(84), x, y, toCache);
				renderTerrain(game.getLoader().lazyFetch(382), x, y, toCache);
				break;
				
			case 48: // marching
    			renderTerrain(game.getLoader().lazyFetch(388), x + 0.35f, y + 0.0f, toCache);
    			renderTerrain(game.getLoader().lazyFetch(89), x, y, toCache);
    			break;

			case 49: // marching not possible
    			renderTerrain(game.getLoader().lazyFetch(388), x + 0.35f, y + 0.0f, toCache);
    			renderTerrain(game.getLoader().lazyFetch(381), x + 0.5f, y + 0.12f, toCache);
    			renderTerrain(game.getLoader().lazyFetch(89), x, y, toCache);
    			break;

    		default:
    			renderTerrain(game.getLoader().lazyFetch(84), x, y, toCache);
				break;
		}			
		
		// Type 4 is the highlight overlay, so it gets no dirt edges. Other types on tiles that are
		// not dirt-like and allow borders get edge pieces facing dirt-like neighbours at (x-1,
		// y+1), (x, y+1) and (x+1, y).
		if (tileType != 4) {
			if ((x - 1) >= 0 && tiles[x - 1][y + 1].isDirtLike()
					&& !tiles[x][y].noDirtBorders()
					&& !tiles[x][y].isDirtLike()) {
				renderTerrain(game.getLoader().lazyFetch(189), x, y, toCache); // dirt corner
			}
			if (x >= 0 && tiles[x][y + 1].isDirtLike()
					&& !tiles[x][y].noDirtBorders()
					&& !tiles[x][y].isDirtLike()) {
				renderTerrain(game.getLoader().lazyFetch(184), x, y, toCache); // dirt border
			}
			if ((x + 1) >= 0 && tiles[x + 1][y].isDirtLike()
					&& !tiles[x][y].noDirtBorders()
					&& !tiles[x][y].isDirtLike()) {
				renderTerrain(game.getLoader().lazyFetch(185), x, y, toCache); // dirt corner east
			}
		}

	}

	/**
	 * Draws settlements that are 100% built at a 0.25 upward offset. Unfinished ones show one of
	 * nine construction frames from loader index 360 up, chosen by progress / 10 and capped at 8:
	 * progress 45 gives frame 364, and 95 gives 368. Tiles that are not Settlement instances draw
	 * nothing.
	 */
	private void renderSettlement(Tile tile, TextureRegion tr, int x, int y, boolean toCache) {
		if (tile instanceof Settlement) {
			Settlement settlement = (Settlement)tile;
			if (settlement.getBuildProgress() >= 100) {
				renderTerrain(tr, x, y, toCache, 0, 0.25f);
				return;
			}
			// construction stages
			int seq = Math.min(8, settlement.getBuildProgress() / 10);
			renderTerrain(game.getLoader().lazyFetch(seq + 360), x, y, toCache);
		}
	}

	/**
	 * Draws the dirt base, one texture for type 22 and another for other types, with none for type
	 * 23. It then adds border pieces on the neighbouring hexes (x, y+1), (x+1, y) and (x-1, y+1)
	 * when they are not dirt-like and allow borders.
	 */
	private void renderDirt(int tileType, Tile[][] tiles, int x, int y, boolean toCache) {
		if (tileType != 23) {
			if (tileType == 22) {
	    		renderTerrain(game.getLoader().lazyFetch(183), x, y, toCache); // dirt
			} else {
	    		renderTerrain(game.getLoader().lazyFetch(345), x, y, toCache); // dirt
			}
		}
		if (!tiles[x][y + 1].isDirtLike()
				&& !tiles[x][y + 1].noDirtBorders()) {
			renderTerrain(game.getLoader().lazyFetch(187), x, y + 1, toCache); // dirt border
		}
		if (!tiles[x + 1][y].isDirtLike()
				&& !tiles[x + 1][y].noDirtBorders()) {
			renderTerrain(game.getLoader().lazyFetch(188), x + 1, y, toCache); // dirt border
		}
		if (x > 0 && !tiles[x - 1][y + 1].isDirtLike()
				&& !tiles[x - 1][y + 1].noDirtBorders()) {
			renderTerrain(game.getLoader().lazyFetch(186), x - 1, y + 1, toCache); // dirt border
		}
	}

	/**
	 * For each of the six neighbours that is not type 18, draws a water border and a shore piece
	 * on this hex. The two checks on the x - 1 side are skipped when x is 0.
	 */
	private void renderWaterEdges(Tile[][] tiles, int x, int y, boolean toCache) {
		if (tiles[x][y + 1].getType() != 18) {
			renderTerrain(game.getLoader().lazyFetch(70), x, y, toCache);
			renderTerrain(game.getLoader().lazyFetch(76), x, y, toCache); // shore
		}
		if (tiles[x + 1][y].getType() != 18) {
			renderTerrain(game.getLoader().lazyFetch(71), x, y, toCache);
			renderTerrain(game.getLoader().lazyFetch(77), x, y, toCache); // shore
		}
		if (tiles[x + 1][y - 1].getType() != 18) {
			renderTerrain(game.getLoader().lazyFetch(72), x, y, toCache);
			renderTerrain(game.getLoader().lazyFetch(78), x, y, toCache); // shore
		}
		if (tiles[x][y - 1].getType() != 18) {
			renderTerrain(game.getLoader().lazyFetch(73), x, y, toCache);
			renderTerrain(game.getLoader().lazyFetch(79), x, y, toCache); // shore
		}
		if ((x > 0) && tiles[x - 1][y].getType() != 18) {
			renderTerrain(game.getLoader().lazyFetch(74), x, y, toCache);
			renderTerrain(game.getLoader().lazyFetch(80), x, y, toCache); // shore
		}
		if ((x > 0) && tiles[x - 1][y + 1].getType() != 18) {
			renderTerrain(game.getLoader().lazyFetch(75), x, y, toCache);
			renderTerrain(game.getLoader().lazyFetch(81), x, y, toCache); // shore
		}
	}

	/**
	 * Draws the road base, then a joining piece toward each of the six neighbours that has a road.
	 * Neighbours at x - 1 are checked only when x > 0.
	 */
	private void renderRoad(Tile[][] tiles, int x, int y, boolean toCache) {
		TextureRegion roadBorder;
		renderTerrain(game.getLoader().lazyFetch(352), x, y, toCache);
		if (tiles[x][y + 1].hasRoad()) {
			roadBorder = game.getLoader().lazyFetch(353);
			renderTerrain(roadBorder, x, y, toCache);
		}
		if (tiles[x + 1][y].hasRoad()) {
			roadBorder = game.getLoader().lazyFetch(354);
			renderTerrain(roadBorder, x, y, toCache);
		}
		if (tiles[x + 1][y - 1].hasRoad()) {
			roadBorder = game.getLoader().lazyFetch(355);
			renderTerrain(roadBorder, x, y, toCache);
		}
		if (tiles[x][y - 1].hasRoad()) {
			roadBorder = game.getLoader().lazyFetch(356);
			renderTerrain(roadBorder, x, y, toCache);
		}
		if ((x > 0) && tiles[x - 1][y].hasRoad()) {
			roadBorder = game.getLoader().lazyFetch(357);
			renderTerrain(roadBorder, x, y, toCache);
		}
		if ((x > 0) && tiles[x - 1][y + 1].hasRoad()) {
			roadBorder = game.getLoader().lazyFetch(358);
			renderTerrain(roadBorder, x, y, toCache);
		}
	}

	/**
	 * Walls always go into the cache as big images.
	 */
	private void drawWall(TextureRegion tr, int x, int y) {
		renderBigImage(tr, x, y, true);
	}

	/**
	 * Places the animated coin 0.25 right and 0.6 up from the hex origin, drawn in the batch each
	 * frame.
	 */
	private void drawCoin(int x, int y) {
		coordX = HEX_X_OFFSET + (x - 6) * X_INC + 0.25f;
		coordY = HEX_Y_OFFSET - ((x - 6) * Y_INC) + y + 0.6f;
        TextureRegion frame = coin.getKeyFrame(stateTime, true);
        batch.draw(frame, (coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, 
        		(coordY - 48.75f -(cam.position.y - 52)) * HEX_HEIGHT);
	}

	private void drawFlag(int x, int y, boolean toCache) {
		drawFlag(x, y, 0, 0, toCache);
	}

	/**
	 * Places the looping flag 0.1 right and 0.25 up plus the given offsets, in the batch or in the
	 * cache. A cached flag keeps the frame that was current at build time.
	 */
	private void drawFlag(int x, int y, float xOff, float yOff, boolean toCache) {
		coordX = HEX_X_OFFSET + (x - 6) * X_INC + 0.1f + xOff;
		coordY = HEX_Y_OFFSET - ((x - 6) * Y_INC) + y + 0.25f + yOff;
        TextureRegion frame = flag.getKeyFrame(stateTime, true);
        if (!toCache) {
            batch.draw(frame, (coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, (coordY - 48.75f -(cam.position.y - 52)) * HEX_HEIGHT);
        } else {
            terrainCache.add(frame, (coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, (coordY - 48.75f -(cam.position.y - 52)) * HEX_HEIGHT);        	
        }
	}

	/**
	 * Images larger than a hex are shifted 0.75 left and 1 down. The cache path converts to
	 * pixels, while the batch path draws at the raw hex coordinates with a size of 2.5 by 3.
	 */
	private void renderBigImage(TextureRegion texture, float x, float y, boolean toCache) {
		coordX = HEX_X_OFFSET + (x - 6) * X_INC - 0.75f;
		coordY = HEX_Y_OFFSET - ((x - 6) * Y_INC) + y - 1f;
		if (!toCache) {
			batch.draw(texture, coordX, coordY, 2.5f, 3f);
		} else {
        	terrainCache.add(texture, (coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, (coordY - 48.75f -(cam.position.y - 52)) * HEX_HEIGHT);
		}
	}

	/**
	 * Draws a 1x1 quad at raw hex coordinates, without the camera or pixel conversion used by
	 * renderTerrain.
	 */
	private void drawTerrain(TextureRegion texture, float x, float y) {
		coordX = HEX_X_OFFSET + (x - 6) * X_INC;
		coordY = HEX_Y_OFFSET - ((x - 6) * Y_INC) + y;
        batch.draw(texture, coordX, coordY, 1f, 1f);
	}

	private void renderTerrain(TextureRegion texture, float x, float y, boolean toCache) {
		renderTerrain(texture, x, y, toCache, 0, 0);
	}

	private void renderTerrain(TextureRegion texture, float x, float y, boolean toCache, float xOff, float yOff) {
		renderTerrain(texture, x, y, toCache, xOff, yOff, 1);
	}

	/**
	 * Standard single-texture placement. For batch draws, any alpha other than 0 tints the sprite
	 * and is reset to white afterwards, while alpha 0 leaves the current colour untouched. Cached
	 * draws ignore alpha.
	 */
	private void renderTerrain(TextureRegion texture, float x, float y, boolean toCache, float xOff, float yOff, float alpha) {
		coordX = HEX_X_OFFSET + (x - 6) * X_INC + xOff;
		coordY = HEX_Y_OFFSET - ((x - 6) * Y_INC) + y + yOff;
		if (!toCache) {
			if (alpha != 0f) {
				batch.setColor(1f, 1f, 1f, alpha);
			}
			batch.draw(texture, (coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, (coordY - 48.75f -(cam.position.y - 52)) * HEX_HEIGHT);
			if (alpha != 0f) {
				batch.setColor(Color.WHITE);
			}
		} else {
        	terrainCache.add(texture, (coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, (coordY - 48.75f -(cam.position.y - 52)) * HEX_HEIGHT);
		}
	}

	/**
	 * Places the red flag image 0.3 right and 0.3 up from the hex origin.
	 */
	private void drawRedFlag(float x, float y) {
		coordX = HEX_X_OFFSET + 0.3f + (x - 6) * X_INC;
		coordY = HEX_Y_OFFSET + 0.3f - ((x - 6) * Y_INC) + y;
        TextureRegion tr = game.getLoader().lazyFetch(167);
        batch.draw(tr, (coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, (coordY - 48.75f -(cam.position.y - 52)) * HEX_HEIGHT);
	}

	private void draw(TextureRegion textureRegion, float x, float y) {
		batch.draw(textureRegion, x, y, 1f, 1f);
	}
	
	/**
	 * Caches the squad on this hex only when it is fully opaque, not moving, not a worker, and its
	 * rounded position is this hex. These conditions are the complement of what renderMovingSquads
	 * draws, so each squad appears in exactly one layer. The squads argument is not read.
	 */
	private void drawSquads(Collection<Squad> squads, int x, int y, float deltaTime) {
		Squad squad = World.getInstance().getSquadAt(x, y);
    	if (squad == AI.getInstance().getMainSquad()) {
    		System.out.print("");
    	}
		if (squad == null || squad.getPos() == null
				|| squad.getAlpha() != 1f || squad.isMoving() || squad.isWorker()) {
			return;
		}
		if (squad.getHeadCount(true) <= 0 && squad != Player.getInstance().getSquad()
				&& squad != AI.getInstance().getMainSquad()) {
			return;
		}
		Pos p = squad.getPos();
		
		if (p.getRoundedX() == x && p.getRoundedY() == y) {
			if (squad != AI.getInstance().getMainSquad() || !AI.getInstance().isBaseDestroyed()) {
				drawSquad(squad, x, y, deltaTime, true);				
			}
			if (squad == Player.getInstance().getSquad()) {
				squad.isMoving();
			}
		}
	    	
	}

	/**
	 * Draws up to three representative units back to front: the second unit shifted (0.15, 0.1),
	 * then the first, then either the third unit or the team leader image for the player, AI or
	 * remote player squad. In EVENT_NOGARD games the AI squad has no leader image. Worker units
	 * take frames from the shared animations and advance their own state time.
	 */
	private void drawSquad(Squad squad, int x, int y, float deltaTime, boolean toCache) {
		Unit firstUnit = squad.getRepresentativeUnit(1);
    	Unit secondUnit = squad.getRepresentativeUnit(2);
		Unit thirdUnit = squad.getRepresentativeUnit(3);

    	Pos pos = squad.getPos();
    	coordX = HEX_X_OFFSET + (pos.getX() - 6) * X_INC;
    	coordY = HEX_Y_OFFSET - ((pos.getX() - 6) * Y_INC) + pos.getY() - 0.1f;

		boolean isAiSquad = AI.getInstance().getMainSquad() == squad;
		// fade in
		if (!toCache && squad.getAlpha() != 1) {
			squad.setAlpha(Math.min(1, squad.getAlpha() + deltaTime / 5));
			if (squad.getAlpha() == 1) {
				refreshCache = true;
			}
			batch.setColor(1, 1, 1, squad.getAlpha());
		}
    	
    	if (isAiSquad) {
    		System.out.print("");
    	}
		if ((secondUnit != null)) {
			if (toCache) {
				terrainCache.add(secondUnit.getTextureRegion(game.getLoader()), 
						(coordX - 10.5f + 0.15f - (cam.position.x - 16)) * HEX_WIDTH, 
						(coordY + 0.1f - 48.75f - (cam.position.y - 52)) * HEX_HEIGHT);
			} else {						
				batch.draw(secondUnit.getTextureRegion(game.getLoader()), 
						(coordX - 10.5f + 0.15f - (cam.position.x - 16)) * HEX_WIDTH, 
						(coordY + 0.1f - 48.75f - (cam.position.y - 52)) * HEX_HEIGHT);
			}
    	}
	    if (firstUnit != null) {
    		TextureRegion tr;
    		if (firstUnit.getType() == UnitType.WOODCUTTER) {
    			// A woodcutter carrying wood shows a fixed frame and its animation time stays
    			// paused.
    			if (firstUnit.hasItem(ItemType.WOOD)) {
    				tr = game.getLoader().lazyFetch(349); // carried on back
    			} else {
        			firstUnit.incStateTime(deltaTime);
        			tr = cuttingWood.getKeyFrame(firstUnit.getStateTime());
    			}
    		} else if (firstUnit.getType() == UnitType.MINER) {
    			firstUnit.incStateTime(deltaTime);
    			tr = mining.getKeyFrame(firstUnit.getStateTime());
    		} else if (firstUnit.getType() == UnitType.BUILDER) {
    			firstUnit.incStateTime(deltaTime);
    			tr = building.getKeyFrame(firstUnit.getStateTime());
	    	} else {
	    		tr = firstUnit.getTextureRegion(game.getLoader());
	    	}
	    	if (toCache) {
	        	terrainCache.add(tr, 
						(coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, 
						(coordY - 48.75f - (cam.position.y - 52)) * HEX_HEIGHT);
	    	} else {
	    		batch.draw(tr, 
						(coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, 
						(coordY - 48.75f - (cam.position.y - 52)) * HEX_HEIGHT);
	    	}
	    }
		boolean isPlayerSquad = squad == Player.getInstance().getSquad();
		boolean isRemotePlayerSquad = squad == RemotePlayer.getInstance().getSquad();
		// Draw third unit or the team's leader image
	    if (thirdUnit != null || isPlayerSquad || isAiSquad || isRemotePlayerSquad) {
	    	TextureRegion tr = null;
	    	if (isPlayerSquad) {
	    		tr = game.getLoader().lazyFetch(173, false, Team.PLAYER);
	    	} else if (isAiSquad) {
	    		if (WarMageGame.getInstance().getType() != GameType.EVENT_NOGARD) {
	    			tr = game.getLoader().lazyFetch(173, false, Team.AI);
	    		}
	    	} else if (isRemotePlayerSquad) {
	    		tr = game.getLoader().lazyFetch(173, false, Team.REMOTE_PLAYER);
	    	} else {
	    		tr = thirdUnit.getTextureRegion(game.getLoader());
	    	}
	    	if (tr != null) {
	        	if (toCache) {
	            	terrainCache.add(tr, 
							(coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, 
							(coordY - 48.75f - (cam.position.y - 52)) * HEX_HEIGHT);
	    		} else {
	        		batch.draw(tr, 
							(coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, 
							(coordY - 48.75f - (cam.position.y - 52)) * HEX_HEIGHT);
	    		}
	    	}
	    }
	    // The batch colour is restored after a faded draw so that later sprites are opaque.
	    if (!toCache && squad.getAlpha() != 1) {
	    	batch.setColor(1, 1, 1, 1);
	    }

	}

	/**
	 * In dev mode, writes each squad's remaining moves at its hex position, with y measured from
	 * the top against screenHeight.
	 */
	private void showSquadMoves(SpriteBatch batch) {
		if (Config.isDevMode()) {
			for (Squad squad : World.getInstance().getSquads()) {
				Pos pos = squad.getPos();
				coordX = HEX_X_OFFSET + (pos.getX() - 6) * X_INC;
				coordY = HEX_Y_OFFSET - ((pos.getX() - 6) * Y_INC) + pos.getY() - 0.1f;
				RenderUtils.renderText(batch, font, "" + squad.getMoves(), 
						(coordX - 10.5f - (cam.position.x - 16)) * HEX_WIDTH, screenHeight - 
						(coordY - 48.75f - (cam.position.y - 52)) * HEX_HEIGHT, Color.WHITE);
			}    	
		}
	}
		
	/**
	 * Clears the loader's textures and releases the batches, cache, font and immediate-mode
	 * renderer. Nothing here may be used afterwards.
	 */
	public void dispose () {
		game.getLoader().clear();
		batch.dispose();
		fontBatch.dispose();
		terrainCache.dispose();
		font.dispose();
		renderer.dispose();
	}

	/**
	 * Moves the camera, clamps x to [14, 49] (the lower bound becomes 18 at a screen width of
	 * 1600) and y to [47, 85], then recomputes seenArea. A zero move does nothing. The cache is
	 * not flagged here, so cached sprites keep their old camera-based positions until reloadCache
	 * is called.
	 */
	public void moveCam(float xInc, float yInc) {
		if (Math.abs(xInc) > 0 || Math.abs(yInc) > 0) {
			cam.position.x += xInc;
			cam.position.y += yInc;
			int minX = 14;
			if (screenWidth == 1600) {
				minX += 4;
			}
			cam.position.x = Math.max(minX, cam.position.x);
			cam.position.x = Math.min(49, cam.position.x);
			cam.position.y = Math.max(47, cam.position.y);
			cam.position.y = Math.min(85, cam.position.y);
			recalculateSeenArea();
		}
	}

	/**
	 * Derives the visible hex window from the camera's hex and the screen size. At 800x480 the
	 * width is 800/54 + 2 = 16 hexes and the height is 480/72*2 + 2 = 14, giving offsets 1 and -2
	 * and the window x from camX - 7 to camX + 10 and y from camY - 2 to camY + 16. Clamping x2
	 * and y2 to 98 keeps the +1 neighbour lookups within index 99, and y starts at 3 or more for
	 * the y - 1 lookups.
	 */
	private void recalculateSeenArea() {
		Pos camHex = Helper.getCamHexPos(cam.position.x, cam.position.y);
		float camX = camHex.x;
		float camY = camHex.y;
		int screenW = Gdx.app.getGraphics().getWidth();
		int screenH = Gdx.app.getGraphics().getHeight();
		int screenHexWidth = screenW / 54 + 2; // plus 2 because not perfect
		int screenHexHeight = screenH / HEX_HEIGHT * 2 + 2; // plus 2 because not perfect
		int xOffset = (screenHexWidth - 16) / 2 + 1;
		int yOffset = (screenHexHeight - 15) / 2 - 2;
		seenArea.x = (int)Math.max(0, (xOffset + camX - screenHexWidth / 2));
		seenArea.x2 = (int)Math.min(98, 1 + (camX + xOffset + screenHexWidth / 2));
		seenArea.y = (int)Math.max(3, 3 + (camY - yOffset - screenHexHeight / 2));
		seenArea.y2 = (int) Math.min(98, 7 + (camY - yOffset + screenHexHeight / 2));
		// corrections for specific resolutions
		if (screenW == 2500 && screenH == 1600) {
			seenArea.y2 += 6; 
		}
		if (screenW == 2560 && screenH == 1090) {
			seenArea.y2 += 5; 
		} 
		if (screenW == 2048 && screenH == 1090) {
			seenArea.y2 += 5; 
		} 
		if (screenW == 1920 && screenH == 1080) {
			seenArea.y2 += 5; 
		}
		if (screenW == 1280 && screenH == 800) {
			seenArea.y2 += 1; 
		}
		if (screenW == 1600 && screenH == 960) {
			seenArea.x -= 7; 
			seenArea.x2 -= 6; 
			seenArea.y += 7; 
			seenArea.y2 += 4;
		}
		seenArea.y2 = Math.min(98, seenArea.y2);
	}

	/**
	 * Adds the value directly to the camera zoom without limits and prints the result.
	 */
	public void zoomCam(float value) {
		cam.zoom += value;
		System.out.println("zoom: " + cam.zoom);
	}

	public Pos getCameraPos() {
		camPos.x = cam.position.x;
		camPos.y = cam.position.y;
		return camPos;
	}

	/**
	 * Makes the next render rebuild the static terrain cache.
	 */
	public void reloadCache() {
		refreshCache = true;
	}
	
	/**
	 * Runs during a cache rebuild and adds forests that have fewer than 5 trees or a falling tree.
	 * The highest-numbered tree uses the falling frame and the rest the standing frame. A falling
	 * tree advances by delta only when a rebuild happens. When its animation ends the tree count
	 * drops by one, and a forest that reaches 0 is replaced by a type 38 tile, which is also sent
	 * to the coop partner.
	 */
	private void renderForests(float delta) {
		Tile[][] tiles = World.getInstance().getTiles();
		HexArea area = seenArea;
		for (int y = area.y2; y >= area.y; y--) {  
			for (int x = area.x2; x >= area.x; x--) {  
				if (tiles[x][y] == null || tiles[x][y].getType() != 3 || !(tiles[x][y] instanceof Forest)) {
					continue;
				}
				Forest forest = (Forest) tiles[x][y];
				if (forest.getTreeCnt() < 5 || forest.isTreeFalling()) {
					coordX = HEX_X_OFFSET + (x - 6) * X_INC - 0.3f;
					coordY = HEX_Y_OFFSET - ((x - 6) * Y_INC) + y - 0.8f;
					if (forest.isTreeFalling()) {
						forest.addStateTime(delta);
						if (tree.getAnimationDuration() < forest.getStateTime()) {
							forest.setTreeFalling(false);							
							forest.decTreeCnt();	
							forest.setStateTime(0);
							if (forest.getTreeCnt() == 0) {
								World.getInstance().getTiles()[x][y] = new Tile(38);
								if (WarMageGame.isCoopGame()) {
									WarMageGame.getInstance().getNetwork().sendBuild(new Pos(x, y), 38, Team.NONE);
								}
							}
							refreshCache = true;
						}
					}
			        TextureRegion trFalling = tree.getKeyFrame(forest.getStateTime());
			        TextureRegion trNonFalling = tree.getKeyFrame(0);
			        // Tree i keeps a fixed slot, so with 3 trees the slots for 1 to 3 are used and
			        // tree 3 shows the falling frame. Slots 4 and 5 match the fifth and fourth
			        // offsets in cacheTrees.
			        for (int i = 1; i <= forest.getTreeCnt(); i++) {
			        	TextureRegion tr = trNonFalling;
			        	if (i == forest.getTreeCnt()) {
			        		tr = trFalling;
			        	}
			        	if (i == 1) {
			        		terrainCache.add(tr, (coordX - 10f - (cam.position.x - 16)) * HEX_WIDTH, 
			        				(coordY - 47.47f - (cam.position.y - 52)) * HEX_HEIGHT, 0, 0, 48, 33, 1, 1, 0);
			        	}
			        	if (i == 2) {
			        		terrainCache.add(tr, (coordX - 10.3f - (cam.position.x - 16)) * HEX_WIDTH, 
			        				(coordY - 47.42f - (cam.position.y - 52)) * HEX_HEIGHT, 0, 0, 48, 33, 1, 1, 0);
			        	}
			        	if (i == 3) {
			        		terrainCache.add(tr, (coordX - 9.9f - (cam.position.x - 16)) * HEX_WIDTH, 
			        				(coordY - 47.7f - (cam.position.y - 52)) * HEX_HEIGHT, 0, 0, 48, 33, 1, 1, 0);
			        	}
			        	if (i == 5) {
			        		terrainCache.add(tr, (coordX - 10.2f - (cam.position.x - 16)) * HEX_WIDTH, 
			        				(coordY - 47.72f - (cam.position.y - 52)) * HEX_HEIGHT, 0, 0, 48, 33, 1, 1, 0);
			        	}
			        	if (i == 4) {
			        		terrainCache.add(tr, (coordX - 10.46f - (cam.position.x - 16)) * HEX_WIDTH, 
			        				(coordY - 47.65f - (cam.position.y - 52)) * HEX_HEIGHT, 0, 0, 48, 33, 1, 1, 0);
			        	}
			        }
				}
			}    								
		}	
	}

	/**
	 * Inclusive hex rectangle from (x, y) to (x2, y2). It is filled only by recalculateSeenArea.
	 */
	private class HexArea {
		public int x;
		public int x2;
		public int y;
		public int y2;
	}

}
