/*
 * Shows a crafting station panel where the up and down buttons step through the recipes the
 * player's bag can currently satisfy. Three ingredient slots and a result slot show the chosen
 * recipe, and clicking the result slot starts crafting in the attached AlchemistLab. The slot
 * buttons are created by selectRecipe, which also enables the frame; withinBounds, releasedItem
 * and clear all read those buttons. Items dragged onto the slots go through releasedItem, which
 * matches the slot contents against allRecipes again. Starting a craft removes non-tool
 * ingredients from the player's bag and stores the result and its finish time on the lab.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.RenderUtils;
import com.galralix.game.WarMageGame;
import com.galralix.game.crafting.Recipe;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;
import com.galralix.game.screens.SCScreen;
import com.galralix.game.world.AlchemistLab;

import java.util.List;

	/**
	 * Crafting workstation
	 */
	public class CraftingFrame extends Frame {
		/**
		 * Matches the 75-pixel step between the slot buttons at x 10, 85, 160 and 235; render uses
		 * the same step for the + and = signs.
		 */
		private static final int ITEM_BUTTONS_SPACING_X = 75;
		private static final int ITEM_BUTTONS_SIZE_X = 4;
		private static final int ITEM_BUTTONS_SIZE_Y = 3;
		/**
		 * Frame size in pixels, passed to the superclass and used again for frameArea.
		 */
		private static final int W=310;
		private static final int H=301;
		 
		ItemButton ib1;
		ItemButton ib2;
		ItemButton ib3; 
		ItemButton ibResult;  //result button
		ItemButton ibStation;
		/**
		 * Position in availableRecipes chosen by the up/down buttons. Up clamps it to size-1,
		 * which is -1 when the list is empty, and down clamps it to 0.
		 */
		private int recipeIndex;
		List<Recipe> allRecipes = Recipe.getAllRecipes();
		/**
		 * Field initializers run before the constructor body, so this first list is built from
		 * Recipe.getAllRecipes() and not from the recipes argument. It is rebuilt from allRecipes
		 * on every up or down press.
		 */
		List<Recipe> availableRecipes = Recipe.getAvailableRecipes(allRecipes, Player.getInstance().getItemBag());
		/**
		 * Placeholder until selectRecipe or checkItemsForRecipe picks a recipe; clicking the
		 * result slot crafts whatever this field holds.
		 */
		Recipe selRecipe = new Recipe(ItemType.NO_ITEM); 
		
		private int page = 0;
		
		SCScreen screen;
		/**
		 * Workstation that supplies the assigned workers and crafting power and receives the
		 * crafted item and its finish time.
		 */
		AlchemistLab lab;
		
		private Button upButton;
		private Button downButton;
		ItemInfoFrame itemInfoFrame;

		private GlyphLayout layout;

		public CraftingFrame(WarMageGame game, Loader loader,int x, int y,
				IItemHolder holder, ItemBag bag, Item currentItem, int slotFilter, SCScreen screen,List<Recipe> recipes,AlchemistLab lab) {
			// frameArea is rebuilt with W and H, and the frame starts disabled until selectRecipe
			// enables it.
			super(game, loader, x, y, W, H);
			this.loader = loader;
			this.screen = screen;
			this.allRecipes = recipes;
			this.lab = lab;
			frameArea = new Rectangle(x, y, W, H);
			enabled = false;
			upButton = new Button(loader, 235, 170, 50, 50, 165);
			upButton.setParent(this);
			upButton.setHexMapCoords(true);
			children.add(upButton);
			
			downButton = new Button(loader, 235, 30, 50, 50, 166);
			downButton.setParent(this);
			downButton.setHexMapCoords(true);
			children.add(downButton);			
		
			// Item detail panel placed at ItemInfoFrame.X and aligned to this frame's y. It is
			// shown only when a real item was passed in.
			itemInfoFrame = new ItemInfoFrame(game, loader, ItemInfoFrame.X, (int) frameArea.y, holder);
			if ((currentItem != null) && (currentItem.getType() != ItemType.NO_ITEM)){
				itemInfoFrame.setItem(currentItem);
				itemInfoFrame.enable();
			}
			children.add(itemInfoFrame);
			layout = new GlyphLayout();
			// The inherited close button is disabled for this frame.
			closeButton.disable();
		}
	  
		@Override
		public boolean withinBounds(int x, int y) {		
			// Handlers run in a fixed order: children via super, the item info panel, up, down,
			// then the result slot. Each later handler runs only while didIt is still false, so a
			// click is handled at most once.
			boolean didIt = super.withinBounds(x, y);
			if (enabled) {
				if ((itemInfoFrame != null) && itemInfoFrame.isEnabled() && !didIt) {
					didIt = itemInfoFrame.withinBounds(x, y);
				}
				
				if (!didIt){
					if (upButton.withinBounds(x, y)) {
						// Recomputed on each press so recipes appear or drop out as the bag
						// changes. Example: with three available recipes and recipeIndex 2, the
						// press gives min(3, 2) = 2 and stays on the last recipe.
						availableRecipes = Recipe.getAvailableRecipes(allRecipes, Player.getInstance().getItemBag());
						recipeIndex++;
						recipeIndex = Math.min(recipeIndex, availableRecipes.size()-1);
						if (availableRecipes.size() > 0) {
							selectRecipe(availableRecipes.get(recipeIndex).getResult().getType());
							// selectRecipe puts the lab's crafted item or NO_ITEM into the result
							// slot; this line replaces it with the selected recipe's result as a
							// preview.
							ibResult.setItem(availableRecipes.get(recipeIndex).getResult());
						}
						else{
							screen.displayDialog("There are no craftable recipes");
							screen.getDialog().addText("available! Collect more materials!");
						}
						didIt = true;
					}	
				}	
				
				if (!didIt){
					if (downButton.withinBounds(x, y)) {
						availableRecipes = Recipe.getAvailableRecipes(allRecipes, Player.getInstance().getItemBag());
						recipeIndex--;
						recipeIndex = Math.max(recipeIndex, 0);
						if (availableRecipes.size() > 0) {
							// The list may have shrunk since the last press. For example,
							// recipeIndex 4 with two recipes becomes 3, fails this check and
							// leaves the selection unchanged.
							if (  (recipeIndex >= 0) && (recipeIndex < availableRecipes.size())){
								selectRecipe(availableRecipes.get(recipeIndex).getResult().getType());
								ibResult.setItem(availableRecipes.get(recipeIndex).getResult());
							}	
						}
						else{
							screen.displayDialog("There are no craftable recipes");
							screen.getDialog().addText("available! Collect more materials!");
						}
						didIt = true;
					}	
				}	
				
				if (!didIt) {
					if (ibResult.getButton().withinBounds(x, y)) {
						ItemBag bag = Player.getInstance().getItemBag();
						// Crafting is refused, in this order, when the lab has no assigned units,
						// when the bag lacks selRecipe's ingredients, or when the lab already
						// holds a crafted item other than NO_ITEM.
						if (lab.getAssignedUnits().size() == 0){
							screen.clearDialog();
							screen.displayDialog("No workers selected!");
							screen.getDialog().addText("Drag a creature from your reserve");
							screen.getDialog().addText("to a workstation!");
						}
						else {
							if (selRecipe.checkBagForIngredients(bag) == false){
								screen.clearDialog();
								screen.displayDialog("Some ingredients are missing!");
							}
							else if (lab.getCraftedItem() != null && lab.getCraftedItem().getType() != ItemType.NO_ITEM){
								screen.clearDialog();
								screen.displayDialog("An item is already being crafted!");
							}
							else {
								// Ingredients are read as three fixed slots, and consumeFromBag
								// skips tools, so tool ingredients stay in the bag.
								consumeFromBag(bag, selRecipe, 0);
								consumeFromBag(bag, selRecipe, 1);
								consumeFromBag(bag, selRecipe, 2);
								
								//Calculate time in seconds
								int craftingPower = lab.getCraftingPower();
								// The clamp keeps the divisor at least 1, so a power of zero or
								// less cannot divide by zero or give a negative time. Integer
								// division truncates: a making time of 100 with power 3 gives 33.
								craftingPower = Math.max(1, craftingPower);
								int time = selRecipe.getMakingTime()/craftingPower;

								// Storing a crafted item other than NO_ITEM on the lab makes the
								// check above refuse another craft.
								lab.setRefreshAt(Helper.getFutureDate(0, 0, time));
								lab.setCraftedItem(new Item(selRecipe.getResult().getType(),selRecipe.getResult().getQuantity()));
							}
						}
						
					}
				}
				
				if ((!didIt) && enabled) {
					System.out.println("InventoryFrame clicked somewhere");
					// Any other click inside the frame still returns true.
					didIt = frameArea.contains(x, y);
				}
			}
			return didIt;
		}

		/**
		 * Lowers the bag by the ingredient's type and quantity at index, unless that ingredient's
		 * type is a tool.
		 */
		private void consumeFromBag(ItemBag bag, Recipe recipe, int index) {
			if (recipe.getIngredients().get(index).getType().isTool() == false){
				bag.decQuantity(recipe.getIngredients().get(index).getType(), recipe.getIngredients().get(index).getQuantity());
			}
			
		}

		@Override
		public void render(SpriteBatch batch) {
			float x = frameArea.x;
			float y = frameArea.y;
	 
			if (enabled) { 
				// The background is drawn at the size of its own texture region, not at W and H.
				TextureRegion texture = loader.lazyFetch(54);
				int width = texture.getRegionWidth();
				int height = texture.getRegionHeight();
				batch.draw(texture,x,y,width,height);
				
				// Text y positions are computed from Helper.getScreenHeight() minus frameArea.y,
				// while the background is drawn at frameArea.y directly.
				RenderUtils.renderText(batch, font,"Crafting station: ",  frameArea.x + 50, Helper.getScreenHeight()- frameArea.y - 255,
						Color.WHITE, false);
			
									
				// Item slots are drawn only when they hold an item. Their count is drawn in black
				// whenever it is not 1, so a zero quantity also shows. Other non-null children
				// always render.
				for (Control control : children) {
					if (control instanceof ItemButton) {
						ItemButton ib = (ItemButton) control;
						if (ib.getItem() != null){
							control.render(batch);
							if (ib.getItem().getQuantity() != 1) {
								RenderUtils.renderText(batch,font, "" + ib.getItem().getQuantity(),
										frameArea.x+ib.getButton().getRect().x+40, -y+Helper.getScreenHeight()+height-350-ib.getButton().getRect().y, 
										Color.BLACK, false);
								
							}
					   	}			
					}
					else if (control != null) {
						control.render(batch);
					}
				} 
				// When the result slot holds a real item, its name is drawn in the item's rarity
				// color.
				if (ibResult != null){
					if (ibResult.getItem().getType() != null){
						if (ibResult.getItem().getType() != ItemType.NO_ITEM) {
							ColoredText text = ibResult.getItem().getRarityText();
							RenderUtils.renderText(batch, font, ibResult.getItem().getName(),  frameArea.x + 50, Helper.getScreenHeight()- frameArea.y - 185,
									text.getColor(), false);
						}
					}
					
				}  
				
				// The + and = signs sit between the four slot buttons, 75 pixels apart, matching
				// the buttons' x positions.
				int xx = (int) (frameArea.x+0 + 40);
				int yy = 80; 
				RenderUtils.renderText(batch, font, "+", xx+35, Helper.getScreenHeight()- frameArea.y - 55 - yy, Color.WHITE, false);
				xx += 75;
				RenderUtils.renderText(batch, font, "+", xx+35, Helper.getScreenHeight()- frameArea.y - 55 - yy, Color.WHITE, false);
				xx += 75;
				RenderUtils.renderText(batch, font, "=", xx+35, Helper.getScreenHeight()- frameArea.y - 55 - yy, Color.WHITE, false);
				
				
			}
		}
	
		/**
		 * Builds the recipe for itemType and fills the slots from the player's bag. The buttons
		 * are created on the first call and reused afterwards, and setting enabled makes the frame
		 * draw and handle clicks.
		 */
		public void selectRecipe(ItemType itemType){
			Recipe recipe = new Recipe(itemType);
			selRecipe = recipe;
			ItemBag bag = Player.getInstance().getItemBag();
			if (ib1==null) {
				Button button = new Button(game.getLoader(), 10, 100, 61, 61, 11);
				button.setHexMapCoords(true);
				button.setParent(this);
				ib1 = new ItemButton(getItem(bag,recipe.getIngredients().get(0)),button);
				children.add(ib1);	 
			}
			else {
				ib1.setItem(getItem(bag,recipe.getIngredients().get(0)));
			}
			
			if (ib2==null) {
				Button button2 = new Button(game.getLoader(), 85, 100, 61, 61, 11);
				button2.setHexMapCoords(true);
				button2.setParent(this);
				ib2 = new ItemButton(getItem(bag,recipe.getIngredients().get(1)),button2);
				children.add(ib2);
			}
			else {
				ib2.setItem(getItem(bag,recipe.getIngredients().get(1)));
			}
			
			if (ib3==null) {
				Button button3 = new Button(game.getLoader(), 160, 100, 61, 61, 11);
				button3.setHexMapCoords(true);
				button3.setParent(this);
				ib3 = new ItemButton(getItem(bag,recipe.getIngredients().get(2)),button3);
				children.add(ib3);
			}
			else {
				ib3.setItem(getItem(bag,recipe.getIngredients().get(2)));
			}
			
			if (ibStation==null) {
				Button buttonStation = new Button(game.getLoader(), 160, 220, 61, 61, 11);
				buttonStation.setHexMapCoords(true);
				buttonStation.setParent(this);
				// Every selection clears the station slot, while clear() shows an ANVIL there
				// instead.
				ibStation = new ItemButton(new Item(ItemType.NO_ITEM),buttonStation);
				children.add(ibStation);
			}
			else {
				ibStation.setItem(new Item(ItemType.NO_ITEM));
			}
			
			
			//Result
			if (ibResult==null) {
				Button resultButton = new Button(game.getLoader(), 235, 100, 61, 61, 11);
				resultButton.setHexMapCoords(true);
				resultButton.setParent(this);
				ibResult = new ItemButton(recipe.getResult(),resultButton);
				children.add(ibResult);
			} 
			
			//Override item image if item is in crafting
			if (lab.getCraftedItem() == null){
				ibResult.setItem(new Item(ItemType.NO_ITEM));
			}
			else {
				ibResult.setItem(lab.getCraftedItem());				
			}
			
			// Each ingredient slot shows the player's own stack of that type, so its quantity is
			// what the player holds; getItem gives NO_ITEM when the bag has none.
			if ((selRecipe != null) && (bag != null) && (selRecipe.getIngredients() != null) && (selRecipe.getIngredients().size() >= 3)){
				ib1.setItem(getItem(bag, bag.findItemType(selRecipe.getIngredients().get(0))));
				ib2.setItem(getItem(bag, bag.findItemType(selRecipe.getIngredients().get(1))));
				ib3.setItem(getItem(bag, bag.findItemType(selRecipe.getIngredients().get(2))));
			}

			enabled = true; 
		}
	
		/**
		 * Returns the bag's stack that matches item's type, or a new NO_ITEM item when
		 * findItemType returns null.
		 */
		private Item getItem(ItemBag bag,Item item){
			Item item1 = bag.findItemType(item);
			if (item1 == null) {
				return new Item(ItemType.NO_ITEM);
			}
			return item1;
		}
		
		@Override
		public void setXY(int x, int y) {
			// Stores the bottom-left corner, so the given y becomes the top edge; for example, y
			// 500 with height 301 puts the frame at 199.
			frameArea.setPosition(x, y - frameArea.height);			
		}
	
		@Override
		public Rectangle getRect() {
			return frameArea;
		}

		@Override
		public void close() {
			disable();
		}

		public void setCurrentItem(Item item) {
			if (item != null) {
				if (item.getType() != ItemType.NO_ITEM) {
					itemInfoFrame.setItem(item);
					itemInfoFrame.enable();
				}
				else {
					itemInfoFrame.disable();
				}
			}
		}
		
		@Override
		public void resume(Loader loader){
			super.resume(loader);
			// The buttons exist only once selectRecipe has run, since they are created there.
			if (ib1 != null) {
				// selectRecipe creates all five slot buttons on its first call, so checking ib1
				// covers the others.
				ib1.getButton().resume(loader);
				ib2.getButton().resume(loader);
				ib3.getButton().resume(loader);
				ibStation.getButton().resume(loader);
				ibResult.getButton().resume(loader);
			}
		}  
		 
		public boolean preCheckClick(int x,int y){
			// Tests whether a click lands on the open frame without running any click handler.
			return enabled && frameArea.contains(x,y);
		}

		public void clear() {
			// Empties the three ingredient slots and the result, and puts an ANVIL in the station
			// slot.
			ib1.setItem(new Item(ItemType.NO_ITEM));
			ib2.setItem(new Item(ItemType.NO_ITEM));
			ib3.setItem(new Item(ItemType.NO_ITEM));
			ibStation.setItem(new Item(ItemType.ANVIL));
			ibResult.setItem(new Item(ItemType.NO_ITEM));		
		}	

		/**
		 * Offers draggedItem to ib1, ib2, ib3 and then the station. Setting the local to null
		 * after a placement stops later slots from taking it, and the station accepts only an
		 * ANVIL. Returns whether any slot took the item.
		 */
		public boolean releasedItem(Item draggedItem, int x, int y) {
			boolean didIt = false;
			
			//Check if item fits
			if (draggedItem != null)	{
				if (ib1.withinBounds(x, y)) {
					ib1.setItem(draggedItem);
					checkItemsForRecipe();
					draggedItem = null;
					didIt = true;
                }
				
				if ((draggedItem != null) && (ib2.withinBounds(x, y))) {
					ib2.setItem(draggedItem);
					checkItemsForRecipe();
					draggedItem = null;
					didIt = true;
                }
				
				if ((draggedItem != null) && (ib3.withinBounds(x, y))) {
					ib3.setItem(draggedItem);
					checkItemsForRecipe();
					draggedItem = null;
					didIt = true;
                }
				
				if ((draggedItem != null) && (ibStation.withinBounds(x, y))) {
					if (draggedItem.getType() == ItemType.ANVIL){
						ibStation.setItem(draggedItem);
						checkItemsForRecipe();
						didIt = true;
					}	
                }
			}
			
			return didIt;
		}
				
		/**
		 * True when any ingredient slot already holds an item of the same type; null slots or a
		 * null item give false.
		 */
		private boolean alreadyPlaced(Item item){
			boolean res = false;
			if (item != null){
				if ((ib1 != null) && (ib1.getItem() != null)){
					if (ib1.getItem().getType() == item.getType()){
						res = true;
					}
				}	
				
				if ((ib2 != null) && (ib2.getItem() != null)){
					if (ib2.getItem().getType() == item.getType()){
						res = true;
					}
				}	
				
				if ((ib3 != null) && (ib3.getItem() != null)){
					if (ib3.getItem().getType() == item.getType()){
						res = true;
					}
				}	
			}
			return res;
		}
		
		/**
		 * Copies the slot items into a new bag, counts the non-empty slots, and looks for a recipe
		 * the bag satisfies whose number of non-NO_ITEM ingredients equals that count. The loop
		 * does not stop at a match, so the last matching recipe in allRecipes wins; with no match
		 * the result slot is cleared.
		 */
		private void checkItemsForRecipe(){
			Item item1 = ib1.getItem();
			Item item2 = ib2.getItem();
			Item item3 = ib3.getItem();
			
			ItemBag bag = new ItemBag();
			// A type already in the bag is skipped, so two slots of the same type contribute only
			// the first slot's stack.
			if (bag.findItemType(item1).getType() == ItemType.NO_ITEM) {
				bag.add(item1);
			}
			
			if (bag.findItemType(item2).getType() == ItemType.NO_ITEM) {
				bag.add(item2);
			}
			
			if (bag.findItemType(item3).getType() == ItemType.NO_ITEM) {
				bag.add(item3);
			}
			// Example: two materials and one NO_ITEM slot give a count of 2, so only recipes with
			// exactly two non-empty ingredients can match.
			int materialItemCount = 0;
			if (item1.getType() != ItemType.NO_ITEM){
				materialItemCount++;
			}
			if (item2.getType() != ItemType.NO_ITEM){
				materialItemCount++;
			}
			if (item3.getType() != ItemType.NO_ITEM){
				materialItemCount++;
			}
			
			boolean found = false;
			for (Recipe recipe : allRecipes){
				int recipeIngredientsCount = 0;
				if (recipe.getIngredients().get(0).getType() != ItemType.NO_ITEM){
					recipeIngredientsCount++;
				}
				if (recipe.getIngredients().get(1).getType() != ItemType.NO_ITEM){
					recipeIngredientsCount++;
				}
				if (recipe.getIngredients().get(2).getType() != ItemType.NO_ITEM){
					recipeIngredientsCount++;
				}
				
				if ((recipe.checkBagForIngredients(bag) == true) && (recipeIngredientsCount == materialItemCount)){
					selRecipe = recipe;
					ibResult.setItem(recipe.getResult());
					found = true;
				}
			}		
			
			if (!found){
				ibResult.setItem(new Item(ItemType.NO_ITEM));
			}
		}

		public Recipe getSelRecipe() {
			return selRecipe;
		}

		public void setSelRecipe(Recipe selRecipe) {
			this.selRecipe = selRecipe;
		}
	}
