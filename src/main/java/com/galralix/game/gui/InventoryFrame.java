/*
 * Paged 4-by-3 grid of item buttons over a bag of items, with an ItemInfoFrame that shows and acts
 * on the selected item for an IItemHolder. loadFromBag is the central step: it filters the bag by
 * slotFilter, clamps the page and rebuilds both children and itemButtons, and it is rerun after
 * paging, filter changes, enable, quantity changes and clicks handled by the info frame.
 * withinBounds routes a click to the close button, the info frame, an item button, then the left
 * and right page buttons, and finally claims any click inside the frame. render draws the
 * background, item buttons with quantity labels, the other children and a page counter.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.RenderUtils;
import com.galralix.game.WarMageGame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;
import com.galralix.game.screens.AdventureScreen;

import java.util.LinkedList;

public class InventoryFrame extends Frame
{
    /**
     * Zero-based page index into filteredBag; loadFromBag keeps it between 0 and the last page.
     */
    private int page = 0;
    private static final int W = 310;
    private static final int H = 301;
    IItemHolder holder;
    /**
     * Subset of bag for the current slotFilter, rebuilt on each loadFromBag; paging and the page
     * label count this, not bag.
     */
    ItemBag filteredBag;
    /**
     * Full bag; addItem reads its size and decreaseQuantity removes emptied items from it.
     */
    ItemBag bag;
    Item selItem;
    /**
     * Slot passed to getFiltered; a value of 0 also lets every item through the per-item check in
     * loadFromBag.
     */
    private int slotFilter;
    private static final int ITEM_BUTTONS_SIZE_X = 4;

    private static final int ITEM_BUTTONS_SIZE_Y = 3;
    /**
     * Horizontal step between grid columns; rows step down by 65 pixels from y = 230.
     */
    private static final int ITEM_BUTTONS_SPACING_X = 75;
    /**
     * Buttons of the current page only, in bag order; mirrors the ItemButton entries in children.
     */
    private LinkedList<ItemButton> itemButtons;
    private Button leftButton;
    private Button rightButton;
    ItemInfoFrame itemInfoFrame;
    private GlyphLayout layout;

    /**
     * The frame starts disabled; a currentItem other than null or NO_ITEM is shown in the info
     * frame right away.
     */
    public InventoryFrame(WarMageGame game, Loader loader, int x, int y, IItemHolder holder, ItemBag bag,
        Item currentItem, int slotFilter)
    {
        super(game, loader, x, y, W, H);
        this.loader = loader;
        this.holder = holder;
        this.bag = bag;
        this.slotFilter = slotFilter;
        frameArea = new Rectangle(x, y, W, H);
        enabled = false;
        selItem = null;
        itemButtons = new LinkedList<ItemButton>();
        leftButton = new Button(loader, 65, 5, 50, 50, 155);
        leftButton.setParent(this);
        leftButton.setHexMapCoords(true);
        children.add(leftButton);
        rightButton = new Button(loader, 180, 5, 50, 50, 156);
        rightButton.setParent(this);
        rightButton.setHexMapCoords(true);
        children.add(rightButton);
        // Runs before itemInfoFrame is assigned, so this first rebuild puts a null entry into
        // children; render and the instanceof checks in Frame pass over it, and the next rebuild
        // drops it.
        loadFromBag(bag);

        // The info frame is placed at ItemInfoFrame.X with this frame's y.
        itemInfoFrame = new ItemInfoFrame(game, loader, ItemInfoFrame.X, (int) frameArea.y, holder);
        if ((currentItem != null) && (currentItem.getType() != ItemType.NO_ITEM))
        {
            itemInfoFrame.setItem(currentItem);
            itemInfoFrame.enable();
        }
        children.add(itemInfoFrame);
        layout = new GlyphLayout();
    }

    /**
     * Makes newBag the current bag and rebuilds the grid for the current page. The fixed children
     * (close, info frame, left, right) are re-added first, so the OK button is no longer in
     * children after a rebuild.
     */
    public void loadFromBag(ItemBag newBag)
    {
        int pageSize = ITEM_BUTTONS_SIZE_X * ITEM_BUTTONS_SIZE_Y;
        filteredBag = newBag.getFiltered(slotFilter);
        bag = newBag;
        // Index of the last page: 25 filtered items give ceil(25 / 12) - 1 = 2; an empty bag gives
        // -1, which the next clamp lifts to page 0.
        int max = (int) Math.ceil((float) filteredBag.size() / pageSize) - 1;
        page = Math.min(max, page);
        page = Math.max(0, page);
        children.clear();
        children.add(closeButton);
        children.add(itemInfoFrame);
        children.add(leftButton);
        children.add(rightButton);
        itemButtons.clear();
        int column = 0;
        int row = 0;
        boolean noMoreSpace = false;
        int cnt = 0;
        // Page 1, for example, covers positions 12 through 23 of filteredBag.
        int firstItem = page * pageSize;
        int lastItem = page * pageSize + pageSize - 1;
        // only items on the current page get a button
        for (Item item : filteredBag)
        {
            if (cnt >= (firstItem) && cnt <= (lastItem))
            {
                if (!noMoreSpace && (slotFilter == 0 || item.getSlotType() == slotFilter))
                {
                    // Column c, row r lands at x = 10 + 75c and y = 230 - 65r, so the three rows
                    // sit at y 230, 165 and 100.
                    Button button = new Button(loader, column * ITEM_BUTTONS_SPACING_X + 10, 230 - row * 65, 61, 61, 11);
                    button.setParent(this);
                    button.setHexMapCoords(true);
                    ItemButton ib = new ItemButton(item, button);
                    children.add(ib);
                    itemButtons.add(ib);
                    column++;
                    if (column >= ITEM_BUTTONS_SIZE_X)
                    {
                        column = 0;
                        row++;
                    }
                }
                // After twelve buttons row reaches 3, and any further items in the range are
                // skipped.
                if (row >= ITEM_BUTTONS_SIZE_Y)
                {
                    noMoreSpace = true;
                }
            }
            cnt++;
        }
    }

    @Override
    public boolean withinBounds(int x, int y)
    {
        // The close button (and the OK button, if enabled) get first claim on the click.
        boolean didIt = super.withinBounds(x, y);
        if (enabled)
        {
            // The info frame is asked only if the earlier check missed; a hit there rebuilds the
            // grid from bag after the info frame has acted on the item.
            if (itemInfoFrame != null && itemInfoFrame.isEnabled() && !didIt)
            {
                didIt = itemInfoFrame.withinBounds(x, y);
                if (didIt)
                {
                    loadFromBag(bag);
                }
            }
            if (!didIt)
            {
                Item clickedItem = getClickedItem(x, y);
                if (clickedItem != null)
                {
                    selItem = clickedItem;
                    // Selecting from the grid marks the item unequipped before showing it.
                    selItem.setEquipped(false);
                    itemInfoFrame.setItem(selItem);
                    itemInfoFrame.enable();
                    // When the holder is an AdventureScreen, the info frame's equip button is
                    // disabled for the selected item.
                    if (holder instanceof AdventureScreen)
                    {
                        itemInfoFrame.getEquipButton().disable();
                    }
                    itemInfoFrame.refresh();
                    didIt = true;
                }
            }
            if (!didIt && leftButton.withinBounds(x, y))
            {
                page--;
                page = Math.max(0, page);
                loadFromBag(bag);
                didIt = true;
                System.out.println("left button clicked");
            }
            if (!didIt && rightButton.withinBounds(x, y))
            {
                int pageSize = ITEM_BUTTONS_SIZE_X * ITEM_BUTTONS_SIZE_Y;
                // An empty filteredBag gives max = -1, so page becomes -1 briefly; loadFromBag
                // clamps it back to 0.
                int max = (int) Math.ceil((float) filteredBag.size() / pageSize) - 1;

                page++;
                page = Math.min(max, page);
                loadFromBag(bag);
                didIt = true;
                System.out.println("right button clicked");
            }
            if (!didIt && enabled)
            {
                System.out.println("InventoryFrame clicked somewhere");
                // Any remaining click inside the frame counts as consumed, so it does not reach
                // controls behind the frame.
                didIt = frameArea.contains(x, y);
            }
        }
        return didIt;
    }

    @Override
    public void render(SpriteBatch batch)
    {
        float x = frameArea.x;
        float y = frameArea.y;
        if (enabled)
        {
            // The background is drawn at its texture's own size, not at frameArea's size.
            TextureRegion texture = loader.lazyFetch(54);
            int width = texture.getRegionWidth();
            int height = texture.getRegionHeight();
            batch.draw(texture, x, y, width, height);
            for (Control control : children)
            {
                if (control instanceof ItemButton)
                {
                    ItemButton ib = (ItemButton) control;
                    // Buttons holding NO_ITEM are not drawn at all.
                    if (ib.getItem() != null && ib.getItem().getType() != ItemType.NO_ITEM)
                    {
                        control.render(batch);
                        int quantity = ib.getItem().getQuantity();
                        // Quantity 1 has no label; the label shifts 8 pixels left for two digits
                        // and 16 for three or more, so quantity 150 uses xOff = -16.
                        if (quantity != 1)
                        {
                            int xOff = 0;
                            if (quantity > 9)
                            {
                                xOff = -8;
                            }
                            if (quantity > 99)
                            {
                                xOff = -16;
                            }
                            RenderUtils.renderText(batch, font, "" + ib.getItem().getQuantity(), xOff + (ib.getButton()
                                .getRect().x + 40 + frameArea.x), -y + Helper.getScreenHeight() + height - 350 - ib
                                .getButton().getRect().y, Color.BLACK, false);
                            
                        }
                    }

                }
                else
                {
                    // The null check covers the entry added while itemInfoFrame was still unset
                    // during construction.
                    if (control != null)
                    {
                        control.render(batch);
                    }
                }
            }
            int pageSize = ITEM_BUTTONS_SIZE_X * ITEM_BUTTONS_SIZE_Y;

            // Here max is the page count, not the last index: 25 items on page 0 show 1 / 3, and
            // an empty filter shows 1 / 1.
            int max = (int) Math.ceil((float) filteredBag.size() / pageSize);
            RenderUtils.renderText(batch, font, (Math.max(0, page) + 1) + " / " + Math.max(1, max), frameArea.getX()
                + frameArea.getWidth() / 2.0f - 16, (Helper.getScreenHeight() - 284) - frameArea.getY()
                + frameArea.getHeight() - 60, Color.WHITE);
        }
    }

    @Override
    public void setXY(int x, int y)
    {
        frameArea.setPosition(x, y - frameArea.height);

    }

    /**
     * Returns the live rectangle, so changing it moves the frame.
     */
    @Override
    public Rectangle getRect()
    {
        return frameArea;
    }

    /**
     * Only hides the frame; children and selection stay in place for the next enable.
     */
    @Override
    public void close()
    {
        disable();
    }

    /**
     * A null item changes nothing; NO_ITEM hides the info frame.
     */
    public void setCurrentItem(Item item)
    {
        if (item != null)
        {
            if (item.getType() != ItemType.NO_ITEM)
            {
                itemInfoFrame.setItem(item);
                itemInfoFrame.enable();
            }
            else
            {
                itemInfoFrame.disable();
            }
        }
    }

    /**
     * ItemButton is not a Button, so Frame.resume skips it; the wrapped buttons are resumed here.
     */
    @Override
    public void resume(Loader loader)
    {
        super.resume(loader);
        for (ItemButton ib : itemButtons)
        {
            ib.getButton().resume(loader);
        }

    }

    /**
     * Removes the item's button and the item from bag only when its quantity lands on exactly 0,
     * then rebuilds the page.
     */
    public void decreaseQuantity(int i, Item item)
    {
        ItemButton toRemove = null;
        item.decQuantity(i);
        if (item.getQuantity() == 0)
        {
            // Only buttons of the current page are searched; if several hold the item, the last
            // one is removed.
            for (ItemButton ib : itemButtons)
            {
                if (ib.getItem() == item)
                {
                    toRemove = ib;
                }
            }
            itemButtons.remove(toRemove);
            children.remove(toRemove);

            reArrangeButtons();
            bag.remove(item);
            loadFromBag(bag);
        }
    }

    /**
     * Merges by item type into a button already on the current page by adding the new quantity;
     * otherwise adds a new button. The bag itself is not changed here.
     */
    public void addItem(Item item)
    {
        int pos = bag.size();
        // The first slot comes from the bag size: with 5 items, column 1 and row 1 give x = 85 and
        // y = 125, and reArrangeButtons then moves the button to its packed place.
        int column = pos % ITEM_BUTTONS_SIZE_X;
        int row = pos / ITEM_BUTTONS_SIZE_X;
        ItemButton existingItemButton = null;
        for (ItemButton ib : itemButtons)
        {
            if (ib.getItem().getType() == item.getType())
            {
                existingItemButton = ib;
            }
        }
        if (existingItemButton == null)
        {
            Button button = new Button(loader, column * ITEM_BUTTONS_SPACING_X + 10, 190 - row * 65, 61, 61, 11);
            button.setParent(this);
            ItemButton ib = new ItemButton(item, button);
            children.add(ib);
            itemButtons.add(ib);
            reArrangeButtons();
        }
        else
        {
            existingItemButton.getItem().incQuantity(item.getQuantity());
        }
    }

    /**
     * Packs buttons that do not hold NO_ITEM into rows of four from y = 230. NO_ITEM buttons keep
     * their positions.
     */
    private void reArrangeButtons()
    {
        int column = 0;
        int row = 0;
        for (ItemButton ib : itemButtons)
        {
            // For example, the fifth non-empty button goes to column 0, row 1, at (10, 165).
            if (ib.getItem().getType() != ItemType.NO_ITEM)
            {
                Button button = ib.getButton();
                button.getRect().setPosition(column * ITEM_BUTTONS_SPACING_X + 10, 230 - row * 65);
                column++;
                if (column >= ITEM_BUTTONS_SIZE_X)
                {
                    column = 0;
                    row++;
                }
            }
            
        }
    }

    /**
     * Keeps the page when the same filter is set again and returns to the first page otherwise.
     * The disable and enable pair leaves the frame shown even if it was hidden, and enable runs
     * loadFromBag a second time.
     */
    public void setSlotFilter(int slotFilter)
    {
        if (this.slotFilter != slotFilter)
        {
            page = 0;
        }
        this.slotFilter = slotFilter;
        disable();
        children.clear();
        children.add(closeButton);
        children.add(itemInfoFrame);
        children.add(leftButton);
        children.add(rightButton);
        itemButtons.clear();
        loadFromBag(bag);
        enable();
    }

    /**
     * Tests whether a click would land on the shown frame, without routing it to any child or
     * changing state.
     */
    public boolean preCheckClick(int x, int y)
    {
        return enabled && frameArea.contains(x, y);
    }

    /**
     * Returns null if no button on the current page was hit; with overlapping buttons the last
     * match wins.
     */
    public Item getClickedItem(int x, int y)
    {
        Item clickedItem = null;
        for (ItemButton ib : itemButtons)
        {
            if (ib.withinBounds(x, y))
            {
                clickedItem = ib.getItem();
            }
        }
        
        return clickedItem;
    }

    public ItemInfoFrame getItemInfoFrame()
    {
        return itemInfoFrame;
    }

    /**
     * Rebuilds on every enable so the grid reflects bag changes made while the frame was hidden.
     */
    @Override
    public void enable()
    {
        super.enable();
        loadFromBag(bag);
    }
}
