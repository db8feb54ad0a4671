/*
 * Pairs an Item with the Button that shows it, passing hit tests, positioning and rectangle
 * queries straight to the button. Rendering draws the button and then the item's icon inset 13 by
 * 12 pixels, shifted by the origin of the button's parent, so the button rectangle is read as
 * relative to that parent.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.item.Item;

public class ItemButton extends Control
{
    private Button button;
    private Item item;
    private int itemXOffset = 0;

    public ItemButton(Item item, Button button)
    {
        this.item = item;
        this.button = button;
    }

    public Button getButton()
    {
        return button;
    }

    public void setButton(Button button)
    {
        this.button = button;
    }

    public Item getItem()
    {
        return item;
    }

    public void setItem(Item item)
    {
        this.item = item;
    }

    @Override
    public boolean withinBounds(int x, int y)
    {
        return button.withinBounds(x, y);
    }

    @Override
    public void render(SpriteBatch batch)
    {
        button.render(batch);
        int x = (int) button.getRect().getX();
        int y = (int) button.getRect().getY();
        int xoff = 0;
        if (button.getParent() != null)
        {
            xoff = (int) button.getParent().getRect().getX();
        }
        int yoff = 0;
        if (button.getParent() != null)
        {
            yoff = (int) button.getParent().getRect().getY();
        }
        // A null item still draws the empty button.
        if (item != null)
        {
            // With a parent at (100, 200) and a button at (10, 230), the icon is drawn at (123,
            // 442).
            Item.drawItem(batch, button.getLoader(), item.getType(), x + 13 + xoff, y + 12 + yoff);
        }
    }

    @Override
    public void setXY(int x, int y)
    {
        button.setXY(x, y);
    }

    @Override
    public Rectangle getRect()
    {
        return button.getRect();
    }

    public void setItemXOffset(int itemXOffset)
    {
        this.itemXOffset = itemXOffset;
    }

}
