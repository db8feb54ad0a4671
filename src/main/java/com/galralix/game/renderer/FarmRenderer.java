/*
 * Draws the farm screen and keeps the numbers it shows. A background cached in a SpriteCache comes
 * first, then a 10 by 10 grid of parcels, a row of food icons, the assigned units, status text,
 * frames, buttons and dialogs, all inside one guiBatch pass. init sets farmCount and calls
 * refreshCalculations, which fills the prod and eaters values shown as net production.
 * refreshCache only sets a flag, so the background is rebuilt on the next render. resume fetches
 * the wheat tilesets again.
 */
package com.galralix.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.galralix.game.Dungeon;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.RenderUtils;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.farm.Parcel;
import com.galralix.game.farm.PlantType;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Farm;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.World;

import java.util.LinkedList;

public class FarmRenderer extends SCRenderer {
	SpriteBatch batch = new SpriteBatch(5460);
	ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true, 0);

	float stateTime = 0F;
	Vector3 lerpTarget = new Vector3();
	private BitmapFont font;
	Dungeon map;
	private int tileSize;
	private int prod;
	private int eaters;
	private int cacheId;
	private SpriteCache cache;
	private int cacheSize = 5400;
	
	private TextureRegion youngWheatTileSet;
	private TextureRegion wheatTileSet;

	public FarmRenderer(Dungeon map, WarMageGame game) {
		super(game);

		this.map = map;
		// Integer division scales the tile in whole steps: a screen width of 800 gives 32 and 1600
		// gives 64.
		tileSize = 32 * (screenWidth/800);

		cam = new OrthographicCamera();
		viewport = new FitViewport(12.5f, 7.5f);
		viewport.apply();
		
		cam.position.set(7f, 5f, 0f);
		batch.dispose();
		batch = new SpriteBatch();
 		font = new BitmapFont();
 		font.setColor(Color.WHITE);
 		cache = new SpriteCache(cacheSize, false);
 		youngWheatTileSet = game.getLoader().lazyFetch(277);
 		wheatTileSet = game.getLoader().lazyFetch(276);
	}

	public void render(float deltaTime, Squad squad, Farm farm, Unit selectedUnit, SelectUnitFrame selectUnitFrame, UnitInfoFrame infoFrame, DialogFrame dialog,
			boolean dragging, Pos mousePos, Button helpButton, DialogFrame helpDialog, LinkedList<Control> children, PlantType plantType) {
		super.render(batch, deltaTime);

		// The cache is rebuilt only when the flag is set, so the background's vertices are
		// uploaded once and reused on later frames.
		if (refreshCache) {
			cache.clear();
			cache.beginCache();
			// At width 1600 the region is drawn at 1600 by 960. Otherwise the texture's 800 by 480
			// source area is stretched over the whole window.
			if (Helper.getScreenWidth() == 1600) {
				cache.add(game.getLoader().lazyFetch(263), 0f, 0f, 1600f, 960f);
			}
			else {
				cache.add(game.getLoader().lazyFetch(263).getTexture(), 0f, 0f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 0, 0, 800, 480, false, false);
			}
			cacheId = cache.endCache();
			refreshCache = false;
		}
		cache.begin();
		cache.draw(cacheId);
		cache.end();

		Gdx.gl.glEnable(GL20.GL_BLEND);

		stateTime += deltaTime; // Accumulate elapsed animation time

		guiBatch.begin();

		// The grid starts at mid-screen horizontally. It starts 60 pixels up, scaled by whole
		// multiples of screenHeight/480, so a height of 960 gives 120.
		int xOff = screenWidth/2;
		int yOff = (screenHeight/480) * 60;
		for (int i = 0; i < 10; ++i) {
			// Rows are drawn from top to bottom, so tiles drawn taller than one cell are
			// overlapped by the row below them.
			for (int j = 9; j >= 0; --j) {
 				Parcel parcel = farm.getParcel(i, j);

 				if (parcel.getType() == PlantType.WHEAT) {
 					// Reaped wheat parcels draw nothing.
 					if (!parcel.isReaped()) {
 					// States up to 102 take one 32 pixel cell from row 5 of the wheat tileset. Its
 					// column is state minus 100, so state 101 uses x 32 and y 160.
 					if (parcel.getState() <= 102) {
 						TextureRegion part = new TextureRegion(wheatTileSet, (parcel.getState() - 100) * 32, 5 * 32, 32, 32);
 						guiBatch.draw(part, i * tileSize + xOff, j * tileSize + yOff, 0, 0, 32, 32, tileSize/32, tileSize/32, 0);
 					} else {
 						TextureRegion tileSet;
 						// State 103 uses the young tileset and any higher state uses the mature
 						// one.
 						if (parcel.getState() == 103) {
 							tileSet = youngWheatTileSet;
 						} else {
 							tileSet = wheatTileSet;
 						}
 						// The top half is drawn one tile above the cell. The bottom half lands on
 						// the cell itself, because (j-1)*tileSize + tileSize equals j*tileSize.
 						// Both halves come from the parcel grid and the position (i, j).
 						TextureRegion part = parcel.getMeltedTextureTop(tileSet, farm.getParcels(), i, j);
 						guiBatch.draw(part, i * tileSize + xOff, j * tileSize + yOff + tileSize, 0, 0, 32, 32, tileSize/32, tileSize/32, 0);
 						TextureRegion part2 = parcel.getMeltedTextureBottom(tileSet, farm.getParcels(), i, j);
 						guiBatch.draw(part2, i * tileSize + xOff, (j-1) * tileSize + yOff + tileSize, 0, 0, 32, 32, tileSize/32, tileSize/32, 0);
 					}
 				}
 				} else {
 					// For other plant types the parcel state doubles as the loader id, and the
 					// image is stretched to twice the tile height.
 					guiBatch.draw(game.getLoader().lazyFetch(parcel.getState()), i * tileSize + xOff, j * tileSize + yOff, 0, 0, 32, 32, tileSize/32, 2 * tileSize/32, 0);
 				}
			}
		}

		int row = 0;
		// One icon stands for each farmCount units of food, using integer division: 23 food with
		// farmCount 2 gives 11 icons.
		for (int i = 0; i < (Player.getInstance().getFood() / farmCount); ++i) {
			// There are five icons per row. row is incremented at i = 0, 5 and 10, so it starts at
			// 1 and odd rows are shifted 15 pixels right.
			if (i % 5 == 0) row++;
			int size = Helper.getScreenWidth()/800;
			guiBatch.draw(game.getLoader().lazyFetch(231), 10 + 25 * (i % 5) * size + 15 * (row % 2), Helper.getScreenHeight() - 120 - 15 * row * size, 0, 0, 33, 29, size, size, 0);
		}

		if (dragging) renderDeploymentArea(guiBatch, dragging, selectedUnit);
		if (dragging)
			renderUnits(guiBatch, farm.getAssignedUnits(), selectedUnit);
	    else
			renderUnits(guiBatch, farm.getAssignedUnits(), null);

		font.setColor(new Color(255f, 255f, 255f, 255f));
		drawText(15, 5, "Wheat farm");
		drawText(150, 5, "Gold: " + Player.getInstance().getGold());
		// Net production is the summed wheat production minus the number of units that eat.
		drawText(250, 5, "Production(10 minutes): " + (prod - eaters) + " food");
		drawText(500, 5, "Food: " + Player.getInstance().getFood());
		// Each counted farm adds 100 food of storage.
		drawText(600, 5, "Storage: " + (farmCount * 100) + " food");

		renderFrames(selectUnitFrame);

		if (farm.getAssignedUnits().size() == 0)
			drawText(100, screenHeight / 2, "Drag and drop units here from your reserve to start producing food!");

		renderUnitLevels(guiBatch, farm.getAssignedUnits(), selectedUnit, font);

		infoFrame.render(guiBatch);

		for (Control c : children) {
			if (c instanceof Button) {
				((Button) c).render(guiBatch);
			}
        }
		
		ItemType seedType = ItemType.NO_ITEM;
		if(plantType!=null) {
			seedType = plantType.getSeedType();
		}
		// With no plant type the count is taken for ItemType.NO_ITEM.
		int cnt = Player.getInstance().getItemBag().getItemQuantity(seedType);
		// The count is anchored 593 pixels from the right edge and moved 3 pixels left once it
		// reaches two digits.
		drawText(screenWidth + 207 - 800 - (cnt > 9 ? 3 : 0), screenHeight - 85, cnt + "");

		if (selectedUnit != null && dragging)
			drawSelectedUnit(guiBatch, selectedUnit, mousePos);

		if (dialog != null) dialog.render(guiBatch);
		
		helpButton.render(guiBatch);
		
		if (helpDialog != null) helpDialog.render(guiBatch);

		renderToolTips(children, guiBatch);
		
		guiBatch.end();
	}
	
	int farmCount = 1;
	
	public void refreshCalculations() {
		prod = 0;
		// Sums Helper.getWheatProduction over the settlements that World returns for 6 and
		// Team.PLAYER.
		for (Settlement s : World.getInstance().getSettlements(6, Team.PLAYER)) {
			prod += Helper.getWheatProduction(s);
		}
		eaters = getEaterCount();
	}

	private boolean refreshCache = true;
	/**
	 * Counts the player's units, the squad's units only while no battle is running, and the units
	 * assigned to each PLAYER-team settlement.
	 */
	private int getEaterCount() {
		int cnt = 0;
		for (Unit unit : Player.getInstance().getUnits())
			cnt++;
		if (!Dungeon.getInstance().isBattleOngoing()) {
			for (Unit unit : Player.getInstance().getSquad().getUnitList()) {
				cnt++;
			}
		}
		for (Settlement s : World.getInstance().getSettlements()) {
			if (s.getTeam() == Team.PLAYER) {
				for (Unit unit : s.getAssignedUnits()) {
					cnt++;
				}
			}
		}
		return cnt;
	}

	/**
	 * Call this before render so farmCount and the production figures are current.
	 */
	public void init() {
		farmCount = Math.max(1, World.getInstance().getSettlementCount(6, Team.PLAYER));
		refreshCalculations();
	}

	private void renderFrames(SelectUnitFrame selectUnitFrame) {
		selectUnitFrame.render(guiBatch);
	}

	private void renderBackground(Unit selectedUnit) {
		guiBatch.draw(game.getLoader().lazyFetch(191), 0, 0);
	}

	private void draw(TextureRegion textureRegion, float x, float y) {
		guiBatch.draw(textureRegion, x, y, 1, 1);
	}

	public void dispose() {
		batch.dispose();
		cache.dispose();
		font.dispose();
		renderer.dispose();
	}
	
	private void drawText(int x, int y, String text) {
		RenderUtils.renderText(guiBatch, font, text, x, y, Color.WHITE);
	}

	/**
	 * The cache is rebuilt during the next render rather than here.
	 */
	public void refreshCache() {
		refreshCache = true;
	}

	/**
	 * Repeats the constructor's two tileset fetches through game.getLoader().
	 */
	public void resume(Loader loader) {
    	youngWheatTileSet = game.getLoader().lazyFetch(277);
    	wheatTileSet = game.getLoader().lazyFetch(276);
	}

}
