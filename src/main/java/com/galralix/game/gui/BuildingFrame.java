/*
 * A building menu for one selected map hex, with eleven structure buttons on three pages and
 * up/down buttons to change page. render works out which buttons are enabled from the tile type,
 * whether a squad is present and the flags set from outside. It then stacks the enabled buttons,
 * and renderText labels them in the same list order with name and price. clicked tests the current
 * page's buttons; on a hit it subtracts gold, asks World to build a tile type at the hex and
 * disables the frame. render and renderText draw nothing until setSelectedHex has given a hex.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Config;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.RenderUtils;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.LinkedList;

public class BuildingFrame extends Frame {

	/**
	 * Size of the background region and of frameArea; public and non-final, so a change affects
	 * every frame built afterwards.
	 */
	public static int TEXTURE_REGION_W = 310;
	public static int TEXTURE_REGION_H = 301;

	private Button woodcutterButton, farmButton, wallButton, roadButton,
			outpostButton;
	private Button trainingHallsButton, alchemistButton, storeButton,
			quarryButton;
	private Button watchtowerButton, summoningButton;
	private Button upButton, downButton;
	private boolean canBuild;
	/**
	 * Structure buttons only, in the order render stacks them and renderText lists them; the
	 * paging and close buttons are children but are never stacked or labelled.
	 */
	private LinkedList<Control> buttons;
	protected BitmapFont font;
	/**
	 * Shown by renderText when no structure row is written; a purchase without enough gold
	 * replaces it with "You need more gold."
	 */
	private String message;
	/**
	 * Null until setSelectedHex runs; while null, render and renderText return at once.
	 */
	private Pos selectedHex;
	/**
	 * Recomputed in every render from the tile type, so renderText uses the value from the most
	 * recent render.
	 */
	private boolean ownedTile;
	private boolean ownedClose;
	private boolean canBuildRoad;
	private boolean canBuildOutpost;
	/**
	 * Kept in 1..3 by the clamping in clicked; setSelectedHex resets it to 1 on a buildable tile.
	 */
	private int page = 1;

	public BuildingFrame(WarMageGame game, Loader loader, int x, int y) {
		super(game, loader, x, y, TEXTURE_REGION_W, TEXTURE_REGION_H);
		frameArea = new Rectangle(x, y, TEXTURE_REGION_W, TEXTURE_REGION_H);
		this.enabled = false;
		this.canBuild = false;
		this.buttons = new LinkedList<Control>();
		font = new BitmapFont();
		message = "Empty area";

		int cnt = 0;
		// Each structure button is added to both children and buttons; render calls setXY on every
		// enabled one, replacing the position given here.
		woodcutterButton = new Button(loader, 30, 70, 61, 61, 11, 392);
		woodcutterButton.setHexMapCoords(true);
		children.add(woodcutterButton);
		buttons.add(woodcutterButton);
		woodcutterButton.setParent(this);

		cnt++;
		farmButton = new Button(loader, 30, 140, 61, 61, 11, 48);
		farmButton.setHexMapCoords(true);
		children.add(farmButton);
		buttons.add(farmButton);
		farmButton.setParent(this);

		cnt++;
		wallButton = new Button(loader, 30, 210, 61, 61, 11, 46);
		wallButton.setHexMapCoords(true);
		children.add(wallButton);
		buttons.add(wallButton);
		wallButton.setParent(this);

		cnt++;
		roadButton = new Button(loader, 30, 280, 61, 61, 11, 393);
		roadButton.setHexMapCoords(true);
		children.add(roadButton);
		buttons.add(roadButton);
		roadButton.setParent(this);

		cnt++;
		outpostButton = new Button(loader, 30, 350, 61, 61, 11, 395);
		outpostButton.setHexMapCoords(true);
		children.add(outpostButton);
		buttons.add(outpostButton);
		outpostButton.setParent(this);

		cnt++;
		trainingHallsButton = new Button(loader, 30, 420, 61, 61, 11, 52);
		trainingHallsButton.setHexMapCoords(true);
		children.add(trainingHallsButton);
		buttons.add(trainingHallsButton);
		trainingHallsButton.setParent(this);

		cnt++;
		alchemistButton = new Button(loader, 30, 490, 61, 61, 11, 340);
		alchemistButton.setHexMapCoords(true);
		children.add(alchemistButton);
		buttons.add(alchemistButton);
		alchemistButton.setParent(this);

		cnt++;
		storeButton = new Button(loader, 30, 560, 61, 61, 11, 50);
		storeButton.setHexMapCoords(true);
		children.add(storeButton);
		buttons.add(storeButton);
		storeButton.setParent(this);

		cnt++;
		quarryButton = new Button(loader, 30, 630, 61, 61, 11, 394);
		quarryButton.setHexMapCoords(true);
		children.add(quarryButton);
		buttons.add(quarryButton);
		quarryButton.setParent(this);

		cnt++;
		watchtowerButton = new Button(loader, 30, 700, 61, 61, 11, 47);
		watchtowerButton.setHexMapCoords(true);
		children.add(watchtowerButton);
		buttons.add(watchtowerButton);
		watchtowerButton.setParent(this);

		cnt++;
		summoningButton = new Button(loader, 30, 770, 61, 61, 11, 51);
		summoningButton.setHexMapCoords(true);
		children.add(summoningButton);
		buttons.add(summoningButton);
		summoningButton.setParent(this);

		// Not in buttons, so these are drawn separately: up only above page 1, down only below
		// page 3.
		upButton = new Button(loader, 230, 220, 50, 50, 165);
		upButton.setParent(this);
		upButton.setHexMapCoords(true);
		children.add(upButton);

		downButton = new Button(loader, 230, 10, 50, 50, 166);
		downButton.setParent(this);
		downButton.setHexMapCoords(true);
		children.add(downButton);

		closeButton.setHexMapCoords(true);
	}

	/**
	 * Returns true when the click is handled: on the frame bounds, on any current-page structure
	 * button (even if the purchase fails), on a paging button, or anywhere inside frameArea. Uses
	 * the selectedHex argument, not the field, as the build target.
	 */
	public boolean clicked(int x, int y, Pos selectedHex) {
		boolean res = super.withinBounds(x, y);

		// Each call passes the gold price and the tile type World.build places, e.g. the farm
		// costs 100 gold and builds type 6; the first button hit ends the chain.
		if (page == 1) {
			if (!res) {
				res = checkBuyStructure(woodcutterButton, x, y, 50, 41,
						selectedHex);
			}
			if (!res) {
				res = checkBuyStructure(farmButton, x, y, 100, 6, selectedHex);
			}
			if (!res) {
				res = checkBuyStructure(wallButton, x, y, 10, 16, selectedHex);
			}
			if (!res) {
				res = checkBuyStructure(outpostButton, x, y, 10, 44,
						selectedHex);
			}
			if (!res) {
				res = checkBuyStructure(roadButton, x, y, 10, 43, selectedHex);
			}
		} else if (page == 2) {
			if (!res) {
				res = checkBuyStructure(trainingHallsButton, x, y, 500, 5,
						selectedHex);
			}
			if (!res) {
				res = checkBuyStructure(alchemistButton, x, y, 100, 37,
						selectedHex);
			}
			if (!res) {
				res = checkBuyStructure(storeButton, x, y, 1000, 13, selectedHex);
			}
			if (!res) {
				res = checkBuyStructure(quarryButton, x, y, 50, 42, selectedHex);
			}
		} else {
			if (!res) {
				res = checkBuyStructure(watchtowerButton, x, y, 50, 15,
						selectedHex);
			}
			if (!res) {
				res = checkBuyStructure(summoningButton, x, y, 50, 2,
						selectedHex);
			}
		}

		// Clamping means up on page 1 gives 0, then 1, and down on page 3 stays at 3; the click
		// still counts as handled.
		if (!res) {
			if (upButton.withinBounds(x, y)) {
				page--;
				page = Math.max(1, page);
				res = true;
			}
		}
		if (!res) {
			if (downButton.withinBounds(x, y)) {
				page++;
				page = Math.min(3, page);
				res = true;
			}
		}

		// Click y is flipped with the screen height before the test, because frameArea uses the
		// same x, y at which render draws the background.
		if (frameArea.contains(x, Helper.getScreenHeight() - y)) {
			res = true;
		}
		return res;
	}

	/**
	 * Returns true whenever the click is on the button, whether or not anything was bought. Only
	 * gold is compared and subtracted; wood and stone figures appear only in renderPriceInfo. In
	 * dev mode the gold test is skipped, so the price is subtracted even when gold is short.
	 */
	private boolean checkBuyStructure(Button button, int x, int y, int price,
												  int tilePlaced, Pos selectedHex) {
		boolean res = false;
		if (!res) {
			if (button.withinBounds(x, y)) {
				if (Player.getInstance().getGold().intValue() < price
						&& !Config.isDevMode()) {
					// E.g. 40 gold against the farm's 100: the dialog shows this text, nothing is
					// built and the frame stays open.
					this.message = "You need more gold.";
					WarMageGame.getInstance().getScreenManager().getWorldScreen().displayDialog(message);
				} else {
					System.out.println("purchased land");
					Player.getInstance().subtractGold(price);
					World.getInstance().build(selectedHex, tilePlaced, false, Team.PLAYER);
					// Closing the menu after a build means the next open starts from
					// setSelectedHex again.
					disable();
				}
				res = true;
			}
		}
		return res;
	}

	@Override
	public void render(SpriteBatch batch) {
		float x = frameArea.x;
		float y = frameArea.y;
		// Returns before the close button is drawn, so nothing of the frame appears while disabled
		// or without a hex.
		if (!enabled || selectedHex == null) {
			return;
		}
		closeButton.render(batch);
		int xx = selectedHex.getRoundedX();
		int yy = selectedHex.getRoundedY();
		Tile tile = World.getInstance().getTiles()[xx][yy];

		// Type 16 counts as owned; the wall button builds type 16, so "Expand territory" turns a
		// tile into an owned one.
		ownedTile = tile.getType() == 16;
		World.getInstance().getSettlementAt(xx, yy);
		boolean squad = false;
		if (World.getInstance().getSquadAt(xx, yy) != null) {
			squad = true;
		}
		// Each button is enabled only on its own page. Outpost needs canBuild false, while wall
		// needs an owned neighbour, an unowned tile and canBuildOutpost false, so on the same hex
		// the two are not enabled together.
		roadButton.setEnabled(page == 1 && !squad && canBuild && canBuildRoad);
		woodcutterButton.setEnabled(page == 1 && canBuild && ownedTile);
		outpostButton.setEnabled(page == 1 && !squad
				&& (ownedClose || ownedTile) && !canBuild && canBuildOutpost);
		farmButton.setEnabled(page == 1 && canBuild && ownedTile);
		wallButton.setEnabled(page == 1 && !squad && canBuild && ownedClose
				&& !ownedTile && !canBuildOutpost);
		trainingHallsButton.setEnabled(page == 2 && canBuild && ownedTile);
		alchemistButton.setEnabled(page == 2 && canBuild && ownedTile);
		storeButton.setEnabled(page == 2 && canBuild && ownedTile);
		quarryButton.setEnabled(page == 2 && canBuild && ownedTile);
		watchtowerButton.setEnabled(page == 3 && canBuild);
		summoningButton.setEnabled(page == 3 && canBuild);

		TextureRegion texture = loader.lazyFetch(54);
		int width = texture.getRegionWidth();
		int height = texture.getRegionHeight();
		batch.draw(texture, x, y, width, height);
		// enabled buttons are stacked top-down in list order
		int cnt = 0;
		for (Control control : buttons) {
			if (control.isEnabled()) {
				cnt++;
				control.setXY(10, 253 - cnt * 62);
				control.render(batch);
			}
		}
		if (page > 1) {
			upButton.render(batch);
		}
		if (page < 3) {
			downButton.render(batch);
		}
	}

	/**
	 * Types 1, 17, 38, 39 and 40 count as buildable; setSelectedHex uses this to decide whether
	 * paging is offered.
	 */
	private boolean tileOkToBuild(Tile tile) {
		return (tile.getType() == 1
				|| tile.getType() == 17
				|| tile.getType() == 38
				|| tile.getType() == 39 || tile
				.getType() == 40);
	}

	public void renderText(SpriteBatch fontBatch, BitmapFont font) {
		if (!enabled || selectedHex == null) {
			return;
		}
		int cnt = 0;
		float x = frameArea.x + 90;
		float y = Helper.getScreenHeight() - 45
				- frameArea.y - frameArea.height + 40;
		renderTextPiece(fontBatch, font, x - 75, y + 30, "Available buildings:", RenderUtils.WHITE);
		// Rows follow the order of buttons, as render does, and repeat the ownership tests, so a
		// label is written only for a button render has enabled.
		for (Control control : buttons) {
			if (control.isEnabled()) {
				if (control == woodcutterButton && ownedTile) {
					cnt++;
					renderTextPiece(fontBatch, font, x, y + cnt * 61, "Woodcutter's Hut", RenderUtils.WHITE);
					renderPriceInfo(fontBatch, font, x, y + cnt * 61 + 20, 50, 0, 0);
				} else if (control == farmButton && ownedTile) {
					cnt++;
					renderTextPiece(fontBatch, font, x, y + cnt * 61, "Farm", RenderUtils.WHITE);
					renderPriceInfo(fontBatch, font, x, y + cnt * 61 + 20, 100, 1, 0);
				} else if (control == storeButton && ownedTile) {
					cnt++;
					renderTextPiece(fontBatch, font, x, y + cnt * 61, "Mercenary outpost", RenderUtils.WHITE);
					renderPriceInfo(fontBatch, font, x, y + cnt * 61 + 20, 1000, 5, 1);
				} else if (control == trainingHallsButton && ownedTile) {
					cnt++;
					renderTextPiece(fontBatch, font, x, y + cnt * 61, "Training halls", RenderUtils.WHITE);
					renderPriceInfo(fontBatch, font, x, y + cnt * 61 + 20, 500, 3, 1);
				} else if (control == alchemistButton && ownedTile) {
					cnt++;
					renderTextPiece(fontBatch, font, x, y + cnt * 61, "Alchemist Lab", RenderUtils.WHITE);
					renderPriceInfo(fontBatch, font, x, y + cnt * 61 + 20, 100, 3, 1);
				} else if (control == watchtowerButton) {
					cnt++;
					renderTextPiece(fontBatch, font, x, y + cnt * 61, "Watchtower", RenderUtils.WHITE);
					renderPriceInfo(fontBatch, font, x, y + cnt * 61 + 20, 50, 3, 2);
				} else if (control == summoningButton) {
					cnt++;
					renderTextPiece(fontBatch, font, x, y + cnt * 61, "Summoning Tower", RenderUtils.WHITE);
					renderPriceInfo(fontBatch, font, x, y + cnt * 61 + 20, 50, 0, 2);
				} else if (control == wallButton && !ownedTile) {
					cnt++;
					renderTextPiece(fontBatch, font, x, y + cnt * 61, "Expand territory", RenderUtils.WHITE);
					renderPriceInfo(fontBatch, font, x, y + cnt * 61 + 20, 10, 0, 0);
				} else if (control == quarryButton && ownedTile) {
					cnt++;
					renderTextPiece(fontBatch, font, x, y + cnt * 61, "Quarry", RenderUtils.WHITE);
					renderPriceInfo(fontBatch, font, x, y + cnt * 61 + 20, 50, 3, 0);
				} else if (control == roadButton) {
					cnt++;
					renderTextPiece(fontBatch, font, x, y + cnt * 61, "Road", RenderUtils.WHITE);
					renderPriceInfo(fontBatch, font, x, y + cnt * 61 + 20, 10, 0, 0);
				} else if (control == outpostButton
						&& (ownedTile || ownedClose) && canBuildOutpost) {
					cnt++;
					renderTextPiece(fontBatch, font, x, y + cnt * 61, "Outpost", RenderUtils.WHITE);
					renderPriceInfo(fontBatch, font, x, y + cnt * 61 + 20, 10, 2, 0);
				}
			}
		}
		// When no row was written, the current message is shown instead, for example the placement
		// message set by the world screen.
		if (cnt == 0) {
			cnt++;
			renderTextPiece(fontBatch, font, x, y + cnt * 61, message, RenderUtils.WHITE);
		}
	}

	private void renderTextPiece(SpriteBatch fontBatch, BitmapFont font,
								 float x, float y, String text, Color color) {
		RenderUtils.renderText(fontBatch, font, text, x, y, color);
	}

	/**
	 * The colour depends only on gold: red when the price is above the player's gold, and that
	 * colour is used for all three figures. A zero wood or stone price prints an empty string and
	 * draws no icon. Icons are drawn at screen height minus y minus 23 because fontBatch.draw uses
	 * bottom-up y.
	 */
	private void renderPriceInfo(SpriteBatch fontBatch, BitmapFont font,
								 float x, float y, int price, int woodPrice, int stonePrice) {
		Color color;
		if (price <= Player.getInstance().getGold().intValue()) {
			color = RenderUtils.WHITE;
		} else {
			color = RenderUtils.RED;
		}
		RenderUtils.renderText(fontBatch, font, "" + price, x, y, color);
		fontBatch.draw(loader.lazyFetch(115),
				x + 30, Helper.getScreenHeight() - y - 23);
		String woodPriceStr = "" + (woodPrice == 0 ? "" : woodPrice);
		RenderUtils.renderText(fontBatch, font, ("" + woodPriceStr), x + 70, y, color);
		if (woodPrice != 0) {
			fontBatch.draw(loader.lazyFetch(260),
					x + 75, Helper.getScreenHeight() - y - 23);
		}
		String stonePriceStr = "" + (stonePrice == 0 ? "" : stonePrice);
		RenderUtils.renderText(fontBatch, font, ("" + stonePriceStr),
				x + 120, y, color);
		if (stonePrice != 0) {
			fontBatch.draw(loader.lazyFetch(351),
					x + 125, Helper.getScreenHeight() - y - 23);
		}
	}

	@Override
	public void setXY(int x, int y) {
		this.frameArea.setPosition(x, y);
	}

	@Override
	public Rectangle getRect() {
		return frameArea;
	}

	@Override
	public void close() {
		disable();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isCanBuild() {
		return canBuild;
	}

	/**
	 * Gates most structure buttons in render; set by the caller before the frame is shown.
	 */
	public void setCanBuild(boolean canBuild) {
		this.canBuild = canBuild;
	}

	/**
	 * Reads the tile from World, so the hex must lie on the map. A buildable tile resets to page 1
	 * and disables paging; any other tile enables both paging buttons.
	 */
	public void setSelectedHex(Pos selectedHex) {
		if (tileOkToBuild(World.getInstance().getTile(selectedHex))) {
			page = 1;
			upButton.disable();
			downButton.disable();
		} else {
			upButton.enable();
			downButton.enable();
		}
		this.selectedHex = selectedHex;
	}

	public void setOwnedClose(boolean ownedClose) {
		this.ownedClose = ownedClose;
	}

	@Override
	public void resume(Loader loader) {
		super.resume(loader);
	}

	/**
	 * Read by render to enable the road button, together with canBuild and no squad on the hex.
	 */
	public void setCanBuildRoad(boolean canBuildRoad) {
		this.canBuildRoad = canBuildRoad;
	}

	/**
	 * Enables the outpost button and hides the wall option in render, and allows the outpost row
	 * in renderText.
	 */
	public void setCanBuildOutpost(boolean canBuildOutpost) {
		this.canBuildOutpost = canBuildOutpost;
	}

}
