/*
 * Shows a popup panel for one item: a background, the item's title, icon, description lines split
 * on '|', its sell price and a quantity counter, with Equip, Use, Unequip, Sell and +/- buttons.
 * Clicks arrive through withinBounds, which tests the buttons in a fixed order, runs at most one
 * action and then calls refresh. refresh recomputes which buttons are enabled from the item, the
 * holder and the current screen. With a holder, equip, unequip and sell go to it; without one, Use
 * and Sell change the player's item bag and gold directly.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.screens.AdventureScreen;
import com.galralix.game.screens.WorldScreen;

public class ItemInfoFrame extends Frame{

	private Item item;
	IItemHolder holder;
	boolean left = false;
	
	/**
	 * Horizontal position chosen from the screen width: 800 on a 1600-wide screen, 300 otherwise.
	 */
	public static final int X = Helper.getScreenWidth() == 1600 ? 800 : 300;
	
	private Button equipButton, useButton, unequipButton, sellButton;
	Button decButton, incButton;

	/**
	 * Units the holderless Sell path removes; the +/- buttons keep it between 1 and the item's
	 * quantity, and setItem resets it to 1.
	 */
	private Integer sellQuantity = 1;
	
	/**
	 * holder is still null while this runs, so Equip, Use and Unequip start disabled until refresh
	 * enables them.
	 */
	public ItemInfoFrame(WarMageGame game, Loader loader, int x, int y, boolean noButtons) {
		super(game, loader, x, y, 439, 301);
		this.loader = loader;
		frameArea = new Rectangle(x, y, 439, 301);
		enabled = false;
		
		// Equip and Use share the same position at 10,10; refresh decides which of the two is
		// enabled.
		equipButton = new Button(loader, 10, 10, 122, 61, 32, "Equip");
		equipButton.setParent(this);
		equipButton.setFontColor(Color.BLACK);
		equipButton.setEnabled(holder!=null);
		equipButton.setHexMapCoords(true);
		children.add(equipButton);
		
		useButton = new Button(loader, 10, 10, 122, 61, 32, "Use");
		useButton.setParent(this);
		useButton.setFontColor(Color.BLACK);
		useButton.setEnabled(holder!=null);
		useButton.setHexMapCoords(true);
		children.add(useButton);
		
		unequipButton = new Button(loader, 10+130, 10, 122, 61, 32, "Unequip");
		unequipButton.setParent(this);
		unequipButton.setFontColor(Color.BLACK);
		unequipButton.setEnabled(holder!=null);
		unequipButton.setHexMapCoords(true);
		children.add(unequipButton);
		
		decButton = new Button(loader, 150+95, 55+10, 50, 50, 155);
		decButton.setParent(this);
		decButton.setHexMapCoords(true);
		children.add(decButton);

		incButton = new Button(loader, 150+95+118, 55+10, 50, 50, 156);
		incButton.setParent(this);
		incButton.setHexMapCoords(true);
		children.add(incButton);

		sellButton = new Button(loader, 270, 10, 122, 61, 32, "Sell");
		sellButton.setParent(this);
		sellButton.setFontColor(Color.BLACK);
		sellButton.enable();
		sellButton.setHexMapCoords(true);
		children.add(sellButton);
	}
	
	/**
	 * The holder is stored only after the chained constructor has built the buttons, so their
	 * initial states ignore it.
	 */
	public ItemInfoFrame(WarMageGame game, Loader loader, int x, int y, IItemHolder holder) {
		this(game, loader, x, y, false);
		this.holder = holder;		
		this.loader = loader;
	}
	
	@Override
	public boolean withinBounds(int x, int y) {
		// A hit reported by the parent frame counts as handled, and no button is tested in that
		// case.
		boolean didIt = super.withinBounds(x, y);
		
		if(enabled) {
			if(!didIt) {
				didIt = equipButton.withinBounds(x, y);
				if(didIt) {
					holder.equipItem(item);
					disable();
				}
			}
			if(!didIt) {
				didIt = useButton.withinBounds(x, y);
				if(didIt) {
					if(holder != null)
						holder.useItem(item);
					if(item.getType() == ItemType.INTERDIMENSIONAL_CHEST || item.getType() == ItemType.GOLD_CHEST_OPENABLE) {
						game.getScreenManager().getWorldScreen().pickupLoot(item);
					}
					if(item.getType() == ItemType.MANA_CRYSTAL) {
						Player.getInstance().gainMana(20);
						WorldScreen screen = (WorldScreen) game.getScreen();
						screen.getDialog().clear();
						screen.displayDialog("You received 20 mana.");
						screen.getDialog().enable();
					}
					if(item.getType() == ItemType.SKILL_BOOK_FIREBALL || item.getType() == ItemType.SKILL_BOOK_BLOB || item.getType() == ItemType.SKILL_BOOK_HEAL) {
						Player.getInstance().learnSkill(item);
						if(game.getScreen() instanceof WorldScreen) {
							WorldScreen screen = (WorldScreen) game.getScreen();
							screen.getDialog().clear();
							switch(item.getType()) {
							case SKILL_BOOK_FIREBALL:
								screen.displayDialog("You learned the Fireball");
								break;
							case SKILL_BOOK_BLOB:
								screen.displayDialog("You learned the Summon Blob");
								break;
							case SKILL_BOOK_HEAL:
								screen.displayDialog("You learned the Heal");
							default:
								break;
							}
							screen.getDialog().addText("combat spell!");
							screen.getDialog().enable();
						}
					}
					// After any Use action, one unit of this item type leaves the player's bag,
					// whether or not a holder handled it.
					Player.getInstance().getItemBag().decQuantity(item.getType(), 1);
					disable();
				}
			}
			if(!didIt) {
				didIt = unequipButton.withinBounds(x, y);
				if(didIt) {
					holder.unequipItem(item);
					unequipButton.disable();
					item = new Item(ItemType.NO_ITEM);
					disable();
				}
			}
			if(!didIt) {
				if(incButton.withinBounds(x, y)) {
					// The step grows with the current value: 5 becomes 6, 15 becomes 25, 150
					// becomes 250. The result is then capped at the stack size, so 15 with 20 in
					// stock becomes 20.
					if(sellQuantity > 100)
						sellQuantity += 100;
					else if(sellQuantity > 10)
						sellQuantity += 10;
					else
						sellQuantity += 1;
					sellQuantity = Math.min(item.getQuantity(), sellQuantity);
					didIt = true;
				}
			}
			if(!didIt) {
				if(decButton.withinBounds(x, y)) {
					int delta = 1;

					// Uses the same thresholds as the increase: 25 drops to 15, 11 drops to 1, 5
					// drops to 4. The floor of 1 stops the count reaching zero.
					if(sellQuantity > 100)
						delta = 100;
					else if(sellQuantity > 10)
						delta = 10;
					
					sellQuantity = Math.max(1, sellQuantity - delta);
					didIt = true;
				}
			}
			if(!didIt) {
				didIt = sellButton.withinBounds(x, y);
				if(didIt) {
					if(holder != null) {
						holder.sellItem(item);
					} else {
						// Gold gained is the count times the unit price; for example, 3 units at
						// 12 gold each give 36.
						int sellPrice = item.getSellPrice();
						Player.getInstance().getItemBag().decQuantity(item.getType(), sellQuantity);
						Player.getInstance().addGold(sellQuantity * sellPrice);
					}
					// The sold item is replaced by an empty item, so a reopened frame shows
					// nothing stale.
					item = new Item(ItemType.NO_ITEM);
					disable();
				}
			}
		}
		// refresh runs on every call, even when the frame is disabled or nothing was hit.
		refresh();
		return didIt;
	}
	
	@Override
	public void render(SpriteBatch batch) {
		float x = frameArea.x, y = frameArea.y;
		if(enabled) {
			// The background is drawn at its own size at the frame origin, before the children, so
			// the buttons appear on top of it.
			TextureRegion textureRegion = loader.lazyFetch(124);
			int width = textureRegion.getRegionWidth(), height = textureRegion.getRegionHeight();
			batch.draw(textureRegion, x, y, width, height);
			
			for(Control control : children)
				control.render(batch);
			
			if(item!=null) {
				int cnt =0;
				// Rows go down in 20-pixel steps. With a height of 301, the title sits at y+281
				// and the icon at y+221. The first description line sits at y+201, because cnt
				// reaches 2 before that line is drawn. The sell price goes one row under the last
				// description line.
				drawColoredText(batch, font, item.getTitle(), frameArea.x+20, frameArea.y+frameArea.height-20-cnt++*20);
				font.setColor(Color.WHITE);
				
				if(item.getQuantity() > 1) {
					// The counter is shown only for stacks larger than one, matching when the +/-
					// buttons are enabled.
					font.draw(batch, sellQuantity.toString(), frameArea.x+320, frameArea.y+frameArea.height-200);
				}
				
				cnt++;
				Item.drawItem(batch, loader, item.getType(), (int)frameArea.x+20, (int)(frameArea.y+frameArea.height-60-20));

				String [] descLines = item.getDescription().split("\\|");
	            for(String line : descLines) {
	            	font.draw(batch, line, frameArea.x+20, frameArea.y+frameArea.height-60-cnt++*20);
	            }
				
				font.draw(batch, "Sell price: " + item.getSellPrice(), frameArea.x+20, frameArea.y+frameArea.height-60-cnt++*20);
			}
		}
	}	

	
	@Override
	public void setXY(int x, int y) {
		frameArea.setPosition(x, y);
	}

	@Override
	public Rectangle getRect() {
		return frameArea;
	}
	
	public static int Y = 75;
	
	@Override
	public void close() {
		disable();
	}

	public Item getItem() {
		return item;
	}

	public void setItem(Item item) {
		this.item = item;
		sellQuantity = 1;
		refresh();
	}
	
	public void refresh() {
		// Use is disabled first and re-enabled only for slot type 5, or for chests, mana crystals
		// and slot type 7 while the world screen is active.
		useButton.disable();
		if(item != null && holder != null) {
			// The equipped flag is recomputed against the holder before isEquipped is read below.
			item.refreshEqippedStatus(holder, item);
			unequipButton.setEnabled(item.isEquipped());
			// When the holder is an AdventureScreen, Equip keeps its earlier state.
			if (!(holder instanceof AdventureScreen)) {
				equipButton.setEnabled(!item.isEquipped());
			}
			// Items of slot type 5 are used rather than equipped.
			if(item.getSlotType() == 5) {
				equipButton.disable();
				useButton.enable();
			}
		}
		if(item == null)
			unequipButton.disable();
		else {
			if((item.getType() == ItemType.INTERDIMENSIONAL_CHEST || item.getType() == ItemType.GOLD_CHEST_OPENABLE || item.getType() == ItemType.MANA_CRYSTAL || item.getSlotType() == 7)
					&& (game.getScreen() instanceof WorldScreen)) {
				useButton.enable();
			}

			// The +/- buttons are enabled only for stacks larger than one.
			boolean hasMany = item.getQuantity() > 1;
			incButton.setEnabled(hasMany);
			decButton.setEnabled(hasMany);
		}

	}

	public Button getEquipButton() {
		return equipButton;
	}

	
}
