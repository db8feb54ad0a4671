/*
 * The in-app shop screen lists purchasable packs on two pages, sends each purchase click through a
 * parental age check and grants goods when the store reports success. The store flow is a chain of
 * callbacks: show initialises the merchant, storeInitialized loads inventory, and inventoryLoaded
 * sets the ownership flags. A purchase click picks a SKU and goes to parentCheckFinished, either
 * directly or through the age-check frame, which calls merchant purchase. purchaseFinished or
 * consumeFinished then hands the SKU to givePurchasedItems. The page number and the purchased
 * flags drive both refreshButtons and the renderer, and the screen heals the player's units once
 * per second while open.
 */
package com.galralix.game.iap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galralix.game.AI;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.FileUtil;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.ParentZoneFrame;
import com.galralix.game.gui.PromoFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.screens.SCScreen;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;

/**
 * Implements MerchantListener so the store's asynchronous results (init, inventory, purchase,
 * consume) are delivered back to this screen.
 */
public class RealShopScreen extends SCScreen implements MerchantListener {
	
	private static final boolean DISABLE_BUTTONS = true;
	
	
	/**
	 * Running total of frame deltas, compared with lastHealTime plus healInterval to pace the
	 * healing in heal.
	 */
	float time = 0;
	float lastHealTime = 0;
	float healInterval = 1.0f;
	
	Boolean clickProcessed = false;
	
	static final int ROW_HEIGHT = 100;
	
	/**
	 * Shop page shown, kept within 1 to 2 by the arrow-button handling; it decides which SKU each
	 * purchase button maps to.
	 */
	int page = 1;
	
	/**
	 * Ownership flags read by refreshButtons and passed to the renderer. Flag 1 is set by
	 * starter_pack; flag 5 is set by disable_ads or by starter_pack, which also disables ads.
	 */
	boolean item1Purchased = false;
	boolean item2Purchased = false;
	boolean item3Purchased = false;
	boolean item4Purchased = false;
	boolean item5Purchased = false;
	boolean item6Purchased = false;
	
	RealShopRenderer renderer;
	SpriteBatch batch;
	 
	Unit selectedUnit;
	
	UnitInfoFrame infoFrame;

	Button purchase1Button;
	Button purchase2Button;
	Button purchase3Button;
	Button promoButton;
	
	private Button leftButton;
	private Button rightButton;

	private static final String TAG = "com.galralix.game";

	ParentZoneFrame parentFrame;
	PromoFrame promoFrame;
	
	
	public RealShopScreen(WarMageGame game) {
		super(game);
		
		renderer = new RealShopRenderer(Dungeon.getInstance(), game);
		
		infoFrame = new UnitInfoFrame(game, game.getLoader(), 50, UnitInfoFrame.Y, true);
		children.add(infoFrame);
		
		// cnt stacks the three purchase buttons one ROW_HEIGHT apart, at y = 120, 220 and 320.
		int cnt = 0;
		
		purchase1Button = new Button(game.getLoader(), 220, 120 + ROW_HEIGHT * (cnt++), 122, 61, 32, "Purchase");
		purchase1Button.setFontColor(new Color(Color.BLACK));
		
		purchase1Button.setEnabled(true);		
		children.add(purchase1Button);
		
		purchase2Button = new Button(game.getLoader(), 220, 120 + ROW_HEIGHT * (cnt++), 122, 61, 32, "Purchase");
		purchase2Button.setFontColor(new Color(Color.BLACK));
		purchase2Button.setEnabled(true);		
		children.add(purchase2Button);

		purchase3Button = new Button(game.getLoader(), 220, 120 + ROW_HEIGHT * (cnt++), 122, 61, 32, "Purchase");
		purchase3Button.setFontColor(new Color(Color.BLACK));
		purchase3Button.setEnabled(true);		
		children.add(purchase3Button);

		promoButton = new Button(game.getLoader(), 540, 410, 122, 61, 32, "Promo code");
		promoButton.setFontColor(new Color(Color.BLACK));
		promoButton.setEnabled(true);		
		children.add(promoButton);

		leftButton = new Button(game.getLoader(), 615, 355, 50, 50, 155);
		children.add(leftButton);

		rightButton = new Button(game.getLoader(), 730, 355, 50, 50, 156);
		children.add(rightButton);

		// Pauses the AI while the shop is open; goBack turns it back on.
		AI.getInstance().setActive(false);
		
		if (game.getMerchant() != null) {
			game.getMerchant().setMerchantListener(this);
			
			// If the merchant already holds inventory, ownership is read now instead of waiting
			// for the inventoryLoaded callback.
			if (game.getMerchant().isInventoryLoaded()) {
				if (game.getMerchant().checkInventory("disable_ads")) {
					item5Purchased = true;
				}
				
				if (game.getMerchant().checkInventory("starter_pack")) {
					item1Purchased = true;
					purchase1Button.disable();
				}
			}					
		}
		
		// Both frames sit at the same spot: parentFrame runs the age check before a purchase and
		// promoFrame takes a promo code.
		parentFrame = new ParentZoneFrame(game, game.getLoader(), this, 5, 70);
		promoFrame = new PromoFrame(game, game.getLoader(), this, 5, 70);
	}

	@Override
	public void show() {
		super.show();
		
		batch = new SpriteBatch();
		// The batch draws in a fixed 480 by 320 coordinate space, whatever the screen size.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480.0f, 320.0f);

		if (game.getMerchant() != null) {
			// The listener is set again on every show so store callbacks reach this screen. init
			// starts the storeInitialized, then inventoryLoaded chain only when the store is not
			// ready yet.
			game.getMerchant().setMerchantListener(this);
			if (!game.getMerchant().isStoreReady()) {
				game.getMerchant().init();
			}
		}
	}

		
	@Override
	public void render(float delta) {		
		super.render(delta);

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// The renderer is stateless about the shop, so the page, every purchased flag and the
		// overlay frames are passed in on each frame.
		renderer.render(delta, 
				Player.getInstance().getUnits(),
				selectedUnit,
				infoFrame,				
				backButton, 
				children,
				helpButton,
				helpDialog,
				page,				
				item1Purchased,
				item2Purchased,				
				item3Purchased,
				item4Purchased,
				item5Purchased,
				item6Purchased,
				parentFrame,
				promoFrame,
				dialog				
						);
		
		heal(delta);
				
		processControls(delta);		
	}
	

	private void heal(float delta) {
		time += delta;
		
		// At 60 fps (delta about 0.0167), time passes 1.0 after about 60 frames. All units then
		// heal by 1, and lastHealTime moves to that time so the next heal needs another full
		// second.
		if (time > lastHealTime + healInterval) {
			lastHealTime = time;
			
			Player.getInstance().healAll(1);
		}
	}

	private void processControls(float delta) {
		// Mouse coordinates are mapped through the renderer's viewport so they match the button
		// layout.
		int x = Helper.getMouseX(renderer.getViewport());
		int y = Helper.getMouseY(renderer.getViewport());
		
		super.processControls(x, y, delta);
	}

	
	@Override
	public boolean mouseClickReleased(int x, int y) {
		// didIt makes sure only one action runs per click, checked in priority order. An open
		// promo or age-check frame takes clicks inside its bounds, so buttons beneath it do not
		// fire.
		boolean didIt = false;
		
		super.mouseClickReleased(x, y);
		
		if (!didIt && promoFrame.isEnabled() && promoFrame.withinBounds(x, y)) {
			didIt = true;
		}

		if ( !didIt && parentFrame.isEnabled() && parentFrame.withinBounds(x, y)) {
			didIt = true;
		}
		
		if (!didIt && leftButton.withinBounds(x, y)) {
			// From page 1 the left arrow gives 0, which max clamps back to 1; the right arrow
			// likewise stops at 2.
			page--;
			page = Math.max(1, page);
			didIt = true;
			
			refreshButtons();
		}		

		if (!didIt && rightButton.withinBounds(x, y)) {
			page++;
			page = Math.min(2, page);
			didIt = true;
			
			refreshButtons();
		}		
		
		if (!didIt && promoButton.withinBounds(x, y)) {			
			// Toggles the promo frame and shows the on-screen keyboard only while the frame is
			// open.
			promoFrame.setEnabled(!promoFrame.isEnabled());
			Gdx.input.setOnscreenKeyboardVisible(promoFrame.isEnabled());
			
			didIt = true;
		}
		
		String sku = null;
		// On page 1 the buttons map to starter_pack, rare_unit_pack and summoning_scroll. The SKU
		// is stored in parentFrame so it can go ahead once the age check succeeds.
		if (!didIt && page == 1) {
			
			if (!didIt && purchase1Button.withinBounds(x, y)) {
				sku = "starter_pack";
				parentFrame.setSKU(sku);
				
				didIt = true;
			}

			if (!didIt && purchase2Button.withinBounds(x, y)) {
				sku = "rare_unit_pack";
				parentFrame.setSKU(sku);
								
				didIt = true;
			}
			
			if (!didIt && purchase3Button.withinBounds(x, y)) {
				sku = "summoning_scroll";
				parentFrame.setSKU(sku);
				
				didIt = true;
			}
		
			// Purchases go through the parental age check unless it was already passed
			if (didIt) {
				if (!Config.isUserAgeCheckPassed()) {
					parentFrame.enable();
				} else {
					parentCheckFinished(true, sku);
				}
			}
		}
		
		// On page 2 only the first and third buttons map to SKUs (gold_chest and
		// heal_potion_pack); a click on the second button is not handled here.
		if (!didIt && page == 2) {
			if (!didIt && purchase1Button.withinBounds(x, y)) {
				sku = "gold_chest";
				parentFrame.setSKU(sku);
				
				didIt = true;
			}

			if (!didIt && purchase3Button.withinBounds(x, y)) {
				sku = "heal_potion_pack";				
				parentFrame.setSKU(sku);
				
				didIt = true;
			}
			
			if (didIt) {
				if (!Config.isUserAgeCheckPassed()) {
					parentFrame.enable();
				} else {
					parentCheckFinished(true, sku);
				}
			}
		}
		
		
		if (DISABLE_BUTTONS && didIt) {			
			Helper.playSound(game.getLoader(), 1000, 0.2f);
		}
		
		return didIt;
	}

	
	private void refreshButtons() {
		// Enabled state follows the page: page 1 uses flags 1 to 3; page 2 uses flags 4 and 6,
		// with the middle button switched off.
		if (page == 1) {
			purchase1Button.setEnabled(!item1Purchased);
			purchase2Button.setEnabled(!item2Purchased);
			purchase3Button.setEnabled(!item3Purchased);
		}
		
		if (page == 2) {
			purchase1Button.setEnabled(!item4Purchased);
			purchase2Button.setEnabled(false);
			purchase3Button.setEnabled(!item6Purchased);
		}
	}
	
	@Override
	public void hide() {
		Gdx.app.debug("WarMage", "dispose StoreScreen");
		batch.dispose();
	}


	@Override
	public void setNewLoader(Loader loader) {
		// Every control takes its assets from game.getLoader(), so after a loader change each one
		// is resumed against it, including the help and dialog overlays when present.
		infoFrame.resume(game.getLoader());
		
		purchase1Button.resume(game.getLoader());
		purchase2Button.resume(game.getLoader());
		purchase3Button.resume(game.getLoader());
		
		leftButton.resume(game.getLoader());
		rightButton.resume(game.getLoader());
		
		for(Control c : children) {
			if (c instanceof Button) {
				Button b = (Button) c;
				b.resume(game.getLoader());
			}
		}
		
		helpButton.resume(game.getLoader());

		if (helpDialog != null)
			helpDialog.resume(game.getLoader());
		
		if (dialog != null)
			dialog.resume(game.getLoader());

	}
	


	@Override
	public void resize(int width, int height) {
		renderer.resize(width, height);
	}

	
	@Override
	public void goBack() {
		super.goBack();
		AI.getInstance().setActive(true);
	}

	
	@Override
	public void purchaseFinished(String sku, int result, String message) {
		Gdx.app.log(TAG, "Purchase finished!");
		String logText = null;
		
		if (result == 1) {
			if ("starter_pack".equals(sku) || "disable_ads".equals(sku)) {
				givePurchasedItems(sku);
			}
		} else if (result == 2) {
			displayDialog("You already have that! Please try again!");
		} else if (result == 5) {
			logText = "RESULT_BILLING_UNAVAILABLE";
		} else if (result == 6) {
			logText = "RESULT_DEVELOPER_ERROR";
		} else if (result == 7) {
			logText = "RESULT_ITEM_NOT_OWNED";
		} else if (result == 8) {
			logText = "RESULT_ITEM_UNAVAILABLE";
		} else if (result == 4) {
			logText = "RESULT_STORE_IS_BUSY";
		} else if (result == 9) {
			logText = "RESULT_USER_CANCELED";
		} else if (result == 4) {
			logText = "store busy!";
		} else {
			logText = message;
			if ("Error: " + message == null) {
				logText = "";
			}
		}
				
		
		if (logText != null) {
			displayDialog(logText);
			Gdx.app.log(TAG, logText);
			
		}
		
	}


	/**
	 * Each SKU adds its items or units to the Player singleton and shows what was received. The
	 * pass always ends with refreshButtons and saveGame, so the grant is saved right away and the
	 * buttons reflect any new ownership.
	 */
	private void givePurchasedItems(String sku) {
		if ("disable_ads".equals(sku)) {
			Config.disableAds();
			displayDialog("Ads disabled.");
			item5Purchased = true;
			purchase2Button.disable();
		} else if ("starter_pack".equals(sku)) {
			// The starter pack also disables ads, which is why it sets item5Purchased as well as
			// item1Purchased.
			Config.disableAds();
			giveItems(ItemType.HEAL_POTION, 3);
			giveItems(ItemType.SUMMONING_SCROLL, 3);
			giveItems(ItemType.GOLD_CHEST_OPENABLE, 1);
			
			UnitFactory factory = new UnitFactory();
			Unit gryphon = factory.buildGryphon(0, 0, Team.LEFT);
			gryphon.levelUpToLevel(5);
			
			Player.getInstance().addUnitAndSort(gryphon);
			displayDialog("You received Level 5 Gryphon, ");
			displayDialog("1 Gold Chest, 3 Summoning Scrolls, ");
			displayDialog("3 Healing Potions. Ads disabled.");
			
			item1Purchased = true;
			item5Purchased = true;
			purchase1Button.disable();
		} else if ("gold_chest".equals(sku)) {
			giveItems(ItemType.GOLD_CHEST_OPENABLE, 1);
			displayDialog("You received 1 Gold Chest!");
		} else if ("heal_potion_pack".equals(sku)) {
			giveItems(ItemType.HEAL_POTION, 6);
			displayDialog("You received 6 Healing Potions!");
		} else if ("summoning_scroll".equals(sku)) {
			giveItems(ItemType.SUMMONING_SCROLL, 1);
			displayDialog("You received 1 Summoning Scroll!");
		} else if ("rare_unit_pack".equals(sku)) {
			displayDialog("You received Level 10 Bat Summoner, ");
			displayDialog("Level 10 Draconian King, ");
			displayDialog("Level 10 Ranger.");
			UnitFactory factory = new UnitFactory();
			giveUnit(factory, UnitType.BAT_SUMMONER, 10);
			giveUnit(factory, UnitType.DRACONIAN_KING, 10);
			giveUnit(factory, UnitType.RANGER, 10);
		}		
		
		refreshButtons();
		FileUtil.saveGame();
	}


	private void giveUnit(UnitFactory factory, UnitType type, int level) {
		// Units are built at 0,0 on the LEFT team, raised to the given level, and inserted through
		// addUnitAndSort, which keeps the roster ordering.
		Unit unit = factory.build(type, 0, 0, Team.LEFT);
		unit.levelUpToLevel(level);
		Player.getInstance().addUnitAndSort(unit);
	}


	private void giveItems(ItemType itemType, int quantity) {
		// One Item carries the whole quantity, for example one HEAL_POTION item with quantity 6
		// for the potion pack.
		Item item = new Item(itemType);
		item.setQuantity(quantity);
		Player.getInstance().getItemBag().add(item);
	}


	@Override
	public void inventoryLoaded() {
		displayDialog("Inventory loaded");
		
		// Owning starter_pack implies ads are disabled, so it sets both flags, matching what
		// givePurchasedItems does at purchase time.
		if (game.getMerchant().checkInventory("starter_pack")) {
			item1Purchased = true;
			item5Purchased = true;
		}
		
		if (game.getMerchant().checkInventory("disable_ads")) {
			item5Purchased = true;
		}
		
		refreshButtons();
	}


	@Override
	public void storeInitialized() {
		// Second step of the store chain: once initialised, inventory is requested and its result
		// arrives in inventoryLoaded.
		Gdx.app.log(TAG, "Play Store In App Purchases initialized");
		game.getMerchant().loadInventory();
	}


	@Override
	public void consumeFinished(int result, String sku, String errorMessage) {
		Gdx.app.log(TAG, "Consume finished!");
		String logText;
		
		// On success, consumable SKUs are granted here. starter_pack and disable_ads are excluded
		// because purchaseFinished already granted them, so excluding them prevents a double
		// grant.
		if (result == 1) {			
			Gdx.app.log(TAG, "Consume OK!");
			logText = "Purchase OK!";
			
			if (!"starter_pack".equals(sku) && !"disable_ads".equals(sku)) {
				givePurchasedItems(sku);
			}
		} else {
			displayDialog("Consume error!");
			logText = errorMessage;
			if ("Error: " + errorMessage == null) {
				logText = "";
			}
		}
				
		
		if (logText != null) {
			displayDialog(logText);
			Gdx.app.log(TAG, logText);
		}

	}


	/**
	 * A pass records the age check as passed, so later clicks call this directly and skip
	 * parentFrame. It then clears dialogs and starts the store purchase, and any exception from
	 * the merchant is shown as a purchase error. A fail shows a retry message.
	 */
	public void parentCheckFinished(boolean resultPass, String sku) {
		if (resultPass) {
			Config.userAgeCheckPassed();
			
			clearDialog();
			try {
				Config.userAgeCheckPassed();
				game.getMerchant().purchase(sku);
			} catch (Exception e) {
				displayDialog("Purchase error: " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			clearDialog();
			displayDialog("Sorry that is not the correct answer.");
			displayDialog("Please try again.");
		}
	}


	
}
