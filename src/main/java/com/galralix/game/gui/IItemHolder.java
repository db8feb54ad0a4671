/*
 * Callback target that receives equip, unequip, sell and use actions for items.
 */
package com.galralix.game.gui;

import com.galralix.game.item.Item;

public interface IItemHolder
{
    public void equipItem(Item item);
    
    public void unequipItem(Item item);
    
    public void sellItem(Item item);
    
    public void useItem(Item item);
}
