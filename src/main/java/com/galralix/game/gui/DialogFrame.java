/*
 * Shows a dialog panel, textured from the loader, that lists text lines and the rewards of an
 * attached map trigger, and on pages after the first shows a paged grid of craftable recipes. The
 * frame starts disabled, so callers fill in messages, may attach a trigger, add a cancel button or
 * set a page count, and then enable it. withinBounds sends each click to the OK, close, cancel and
 * page-arrow buttons. The OK handler finishes the trigger, along with any other trigger whose
 * objectives lie under the player's squad. render draws only while enabled, and subclasses hook in
 * through renderExtraThings and cancelClicked.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.MapTrigger;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.RenderUtils;
import com.galralix.game.WarMageGame;
import com.galralix.game.crafting.Recipe;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.world.World;

import java.util.ArrayList;
import java.util.List;

public class DialogFrame extends Frame {
	/**
	 * Number of recipes shown on each crafting page: page p lists craftable recipes with indices
	 * from (p-2)*12 up to (p-1)*12, so page 2 shows 0 to 11 and page 3 shows 12 to 23.
	 */
	private static final int RECIPES_PER_PAGE = 12;
	/**
	 * Computed once at class load from the screen size, 144 pixels left of the screen's middle;
	 * EditorFrame uses it with Y to turn click positions into grid cells.
	 */
	public static final int X = Helper.getScreenWidth() / 2 - 144;
	public static int Y = Helper.getScreenHeight() / 2 - 80;

	/**
	 * Extra vertical shift added to every message and reward line in render.
	 */
	private int textYOffset = 0;

	protected Button cancelButton;
	protected List<String> messages;
	protected MapTrigger trigger;
	protected int textureId;
	private List<Recipe> recipes;

	private Button leftButton;
	private Button rightButton;
	/**
	 * Highest page the arrows can reach; page 1 shows messages and trigger rewards, and later
	 * pages show recipes.
	 */
	private int maxPages = 1;
	private int page = 1;

	public DialogFrame(WarMageGame game, Loader loader, int x, int y,
			boolean noButtons, int textureId, boolean center) {
		// The frame's width and height come from the dimensions of the texture with the given id.
		super(game, loader, x, y,
				loader.getTextureWidth(textureId),
				loader.getTextureHeight(textureId));

		this.loader = loader;
		this.textureId = textureId;

		messages = new ArrayList<String>();
		frameArea = new Rectangle(x, y, loader.getTextureWidth(textureId),
				loader.getTextureHeight(textureId));

		if(center) {
			center();
		}
		
		// The dialog stays hidden and ignores clicks until it is enabled.
		enabled = false;

		// Centers the OK button horizontally, so for a frame 300 wide and a button 100 wide, x =
		// 150 - 50 = 100.
		int xToCenter = (int) (frameArea.width / 2.0f - okButton.getRect().width / 2.0f);
		okButton.setXY(xToCenter, 10);
		okButton.setHexMapCoords(true);
		okButton.enable();

		closeButton.setHexMapCoords(true);

		// The page arrows start disabled and are enabled only by setPageSize with more than one
		// page.
		leftButton = new Button(loader, (int) (frameArea.width / 2.0f + 200),
				20, 50, 50, 155);
		leftButton.setParent(this);
		leftButton.setHexMapCoords(true);
		leftButton.disable();
		children.add(leftButton);

		rightButton = new Button(loader, (int) (frameArea.width / 2.0f + 300),
				20, 50, 50, 156);
		rightButton.setParent(this);
		rightButton.setHexMapCoords(true);
		rightButton.disable();
		children.add(rightButton);
	}

	public DialogFrame(WarMageGame game, Loader loader, int x, int y) {
		this(game, loader, x, y, false, 157, true);
	}
	
	public DialogFrame(WarMageGame game, Loader loader, int x, int y, boolean center) {
		this(game, loader, x, y, false, 157, center);
	}
	
	public void addCancelButton() {
		addCancelButton("Cancel");
	}

	public void addCancelButton(String text) {
		// The guard stops repeated calls from adding a second cancel button, but the OK button is
		// still moved on every call.
		if (cancelButton == null) {
			cancelButton = new Button(loader, 122 + 25, 10, 122, 61,
					32, text);
			cancelButton.setHexMapCoords(true);
			cancelButton.setParent(this);
			children.add(cancelButton);
		}
		// Moves OK to the left so it sits beside the cancel button placed at x 147.
		okButton.setXY(25 - 10, 10);
	}

	@Override
	public boolean withinBounds(int x, int y) {
		// Several buttons can react to the same click, and the result is true when any of them, or
		// the panel body, was hit.
		boolean didIt = false;

		if (enabled) {
			if (okButton.isEnabled() && okButton.withinBounds(x, y)) {
				System.out.println("okButton click");
				okButtonClick();
				didIt = true;
			}

			if (closeButton.isEnabled() && closeButton.withinBounds(x, y)) {
				System.out.println("closeButton click");
				disable();
				didIt = true;
			}

			if (cancelButton != null && cancelButton.isEnabled()
					&& cancelButton.withinBounds(x, y)) {
				cancelClicked();
				System.out.println("cancelButton click");
				disable();
				didIt = true;
			}

			if (leftButton != null && leftButton.withinBounds(x, y)) {
				// Clamped to 1, so pressing left on page 1 leaves the dialog on page 1.
				page--;
				page = Math.max(1, page);
				didIt = true;
			}

			if (rightButton != null && rightButton.withinBounds(x, y)) {
				// Clamped to maxPages, so with maxPages at 1 the right arrow never leaves page 1.
				page++;
				page = Math.min(maxPages, page);
				didIt = true;
			}

			// Input y is flipped against the screen height before the containment test, and any
			// click inside the panel counts as handled even if it hits no button.
			if (frameArea.contains(x, Helper.getScreenHeight() - y)) {
				System.out.println("frameArea click somewhere");
				didIt = true;
			}
		}

		return didIt;
	}

	@Override
	protected void okButtonClick() {
		System.out.println("okay");

		// The trigger is removed before the loop runs, so the loop cannot finish it a second time.
		if (trigger != null) {
			trigger.finish();
			World.getInstance().getTriggers().remove(trigger);
			
			// possibly finishes other triggers
			for(MapTrigger trig: World.getInstance().getTriggers()) {
                // Each trigger that has an objective colliding with the squad position is
                // finished, once for every matching objective.
                Pos playerSquadPos = Player.getInstance().getSquad().getPos();
                for (Pos pos : trig.getObjectives()) {
                    if (playerSquadPos.collide(pos)) {
                        trig.finish();
                    }
                }
            }	
		}

		if(game.getAd() != null) {
			game.getAd().hide();
			game.getAd().loadNewAd();
		}
		
		// This runs even when no trigger is attached, so OK closes the dialog in every case.
		World.getInstance().setTriggeredTrigger(null);
		disable();
	}

	public void render(SpriteBatch batch) {
		float x = frameArea.getX();
		float y = frameArea.getY();
		if (enabled) {
			TextureRegion textureRegion = loader.lazyFetch(textureId);
			int width = textureRegion.getRegionWidth();
			int height = textureRegion.getRegionHeight();
			batch.draw(textureRegion, x, y, width, height);

			// cnt counts the lines already drawn, so the reward lines continue below the messages;
			// on pages other than 1 it starts at 0.
			int cnt = 0;

			if (page == 1) {

				for (String message : messages) {
					RenderUtils.renderText(
							batch,
							font,
							message,
							x + 20,
							Helper.getScreenHeight() - frameArea.height - y
									+ 20 + textYOffset + cnt++ * 20,
							Color.WHITE);
				}
			}

			for (Control control : children) {
				control.render(batch);
			}

			if (trigger != null) {
				// An image type of 0 means no image; otherwise the image is drawn 82 pixels inside
				// the top-right corner and reserves one line.
				if (trigger.getImageType() != 0) {
					cnt += 1;
					batch.draw(loader.lazyFetch(trigger.getImageType()),
							frameArea.x + frameArea.width - 82,
							frameArea.y + frameArea.height - 82);
				}

				if (trigger.getBonusXP() != 0) {
					RenderUtils.renderText(
							batch,
							font,
							"Gained " + trigger.getBonusXP()
									+ " experience!",
							x + 20,
							Helper.getScreenHeight() - frameArea.height - y
									+ 50 + textYOffset + cnt++ * 20,
							Color.WHITE);
				}

				if (trigger.getBonusGold() != 0) {
					RenderUtils.renderText(
							batch,
							font,
							"Received " + trigger.getBonusGold() + " gold coins!",
							x + 20,
							Helper.getScreenHeight() - frameArea.height - y
									+ 50 + textYOffset + cnt++ * 20,
							Color.WHITE);
				}

				// The label gets an extra blank line before it, and the reward items follow in a
				// row 40 pixels apart, placed from cnt after the label.
				if (trigger.getRewards().size() > 0) {
					cnt += 1;
					RenderUtils.renderText(
							batch,
							font,
							"Received item:",
							x + 20,
							Helper.getScreenHeight() - frameArea.height - y
									+ 50 + textYOffset + cnt++ * 20,
							Color.WHITE);

					int rewardIdx = 0;
					for (Item reward : trigger.getRewards()) {
						Item.drawItem(batch, loader, reward.getType(),
								(int) x + 40 + rewardIdx++ * 40, (int) (frameArea.y
										+ frameArea.height - 82 - cnt * 20));
					}
				}
			}

			// Recipes are fetched the first time a page past 1 is rendered and kept for later
			// renders.
			if (page > 1) {
				if (recipes == null) {
					recipes = Recipe.getAllRecipes();
				}
				int itemCnt = 0;
				int yOff = 0;
				for (Recipe recipe : recipes) {
					// Non-craftable recipes are skipped before counting, so the page windows index
					// only craftable ones.
					if (!recipe.isCraftable()) {
						continue;
					}
					
					if(itemCnt >= (page - 2) * RECIPES_PER_PAGE && itemCnt < (page - 1) * RECIPES_PER_PAGE) {
						boolean ingredientsAvailable = recipe.checkBagForIngredients(Player.getInstance().getItemBag());
						
						// Fades a recipe whose ingredients are missing from the bag to 30%
						// opacity; the tint is reset to opaque at the end of each recipe so later
						// draws are not affected.
						batch.setColor(1.0f, 1.0f, 1.0f, ingredientsAvailable ? 1.0f : 0.3f);

						// Even craftable indices go in the left column and odd ones 400 pixels to
						// the right; yOff grows after each odd index, so indices 0 and 1 share a
						// row and 2 and 3 sit on the next row, 40 pixels lower.
						int row = itemCnt % 2 == 0 ? 0 : 1;
						
						for (int i = 0; i < recipe.getIngredients().size(); i++) {
							Item.drawItem(batch, loader, recipe.getIngredients()
									.get(i).getType(), row * 400 + (int) x + 40 + i
									* 40, (int) (frameArea.y + frameArea.height
									- 82 - yOff * 40));
							
							int xx = row * 400 + (int) x + 40 + i
									* 40;
							int yy = (int) (frameArea.y + frameArea.height
									- 82 - 250 + yOff * 40);
							drawItemNumber(batch, recipe.getIngredients().get(i), xx, yy, ingredientsAvailable);
						}

						// The result sits in slot 4, 160 pixels from the first ingredient, after
						// up to three ingredient slots.
						Item resultItem = recipe.getResult();
						Item.drawItem(batch, loader, resultItem.getType(), row * 400 + (int) x + 40
								+ 40 * 4, (int) (frameArea.y + frameArea.height
								- 82 - yOff * 40));
						
						int xx = row * 400 + (int) x + 40
								+ 40 * 4;
						int yy = (int) (frameArea.y + frameArea.height
								- 82 - 250 + yOff * 40);
						drawItemNumber(batch, recipe.getResult(), xx, yy, ingredientsAvailable);
						
						if(ingredientsAvailable) {
							batch.draw(loader.lazyFetch(177), row * 400 + (int) x
								+ 60 + 40 * 4 + 100, (int) (frameArea.y
								+ frameArea.height - 82 - yOff * 40));
						}
						
						Color color;
						Color signsColor = color = new Color(1.0f, 1.0f, 1.0f, ingredientsAvailable ? 1.0f : 0.2f);
						
						RenderUtils
								.renderText(
										batch,
										font,
										"+",
										row * 400 + (int) x + 35 + 40,
										(int) (frameArea.y + frameArea.height
												- 77 - 250 + yOff * 40), signsColor, false);
						// The second plus sign appears only when a real third ingredient exists.
						if (recipe.getIngredients().size() > 2
								&& recipe.getIngredients().get(2).getType() != ItemType.NO_ITEM) {
							RenderUtils.renderText(
									batch,
									font,
									"+",
									row * 400 + (int) x + 35 + 40 * 2,
									(int) (frameArea.y + frameArea.height
											- 77 - 250 + yOff * 40), signsColor, false);
						}
						RenderUtils.renderText(
								batch,
								font,
								"=",
								row * 400 + (int) x + 15 + 40 * 4,
								(int) (frameArea.y + frameArea.height - 77
										- 250 + yOff * 40), signsColor, false);
						
						
						// When ingredients are missing, the alpha of the color object returned by
						// getRarityText is set to 0.2.
						ColoredText text = resultItem.getRarityText();
						if(!ingredientsAvailable) {
							text.getColor().set(1.f, 1.f, 1.f, 0.2f);
						}
						RenderUtils.renderText(
								batch,
								font,
								resultItem.getName(),
								row * 400 + (int) x + 40
										+ 40 * 5,
								(int) (frameArea.y + frameArea.height
										- 82 - 250 + yOff * 40), text.getColor(), false);
						
						if(itemCnt % 2 == 1) {
							yOff += 1;
						}
						
						batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);

					}
					itemCnt++;
				}
			}

			// The page number is drawn between the arrows only when there is more than one page.
			if(maxPages > 1) {
				RenderUtils.renderText(batch, font, Integer.toString(page), (int) (frameArea.width / 2.0f + 275), (int) frameArea.height - frameArea.y + 33, Color.WHITE, false);
			}
			
			renderExtraThings(batch);
		}
	}

	/**
	 * A quantity of 1 or less draws nothing, and gray marks a recipe the bag cannot craft.
	 */
	private void drawItemNumber(SpriteBatch batch, Item item, int x, int y, boolean ingredientsAvailable) {
		int quantity = item.getQuantity();
		if(quantity > 1) {
			Color color = ingredientsAvailable ? Color.WHITE : Color.GRAY;
			RenderUtils.renderText(batch, this.font, Integer.toString(quantity), x, y, color, false);
		}
	}
	
	/**
	 * Empty hook that subclasses override to draw after all of the dialog's own content.
	 */
	protected void renderExtraThings(SpriteBatch batch) {

	}

	/**
	 * Empty hook that runs when cancel is clicked, just before the dialog disables itself.
	 */
	protected void cancelClicked() {
	}

	@Override
	public void setXY(int x, int y) {
		frameArea.setPosition(x, y);
	}

	@Override
	public void resume(Loader loader) {
		super.resume(loader);

		if (okButton != null) {
			okButton.resume(loader);
		}
	}

	@Override
	public void close() {
		disable();
	}

	@Override
	public Rectangle getRect() {
		return frameArea;
	}

	public void addText(String message) {
		messages.add(message);
	}

	public void addAllText(List<String> lines) {
		messages.addAll(lines);
	}

	public void clear() {
		messages.clear();
	}

	public void setTextYOffset(int textYOffset) {
		this.textYOffset = textYOffset;
	}

	public MapTrigger getTrigger() {
		return trigger;
	}

	public void setTrigger(MapTrigger trigger) {
		this.trigger = trigger;
	}

	public Button getCancelButton() {
		return cancelButton;
	}

	/**
	 * Sets the number of pages and enables the arrows only for more than one page; page is not
	 * clamped again, so lowering the count can leave page above it until an arrow is clicked.
	 */
	public void setPageSize(int value) {
		this.maxPages = value;
		rightButton.setEnabled(value > 1);
		leftButton.setEnabled(value > 1);
	}

	/**
	 * No range check is made, so render uses the value as given and it is clamped only on the next
	 * arrow click.
	 */
	public void gotoPage(int page) {
		this.page = page;
	}

	public int getTextureId() {
		return textureId;
	}

}
