/*
 * Keeps a list of items in which non-unique items of the same type stack into one entry with a
 * quantity, while unique items each keep their own entry. add and remove find the stacked entry
 * through findItemType, and decQuantity drops an entry once its quantity reaches zero. giveItemTo
 * moves one item from the bag onto a unit and puts back whatever the unit held before.
 */
package com.galralix.game.item;

import com.galralix.game.units.Unit;

import java.util.Collection;
import java.util.LinkedList;

/**Extended linked list that has additional functionality to deal with items.
 * Dealing with bags - used for both items on a location and inventory.
 * **/
public class ItemBag extends LinkedList<Item> {
	private static final long serialVersionUID = -1418025043422969039L;
	
    /**
     * Always returns true, even when a null or NO_ITEM item is skipped. Example: adding Bone x3 to
     * a bag that holds Bone x2 leaves one Bone entry with quantity 5, not a second entry.
     */
    public boolean add(Item item) {
    	if (item != null && item.getType() != ItemType.NO_ITEM) {
	        if (!item.isUnique()) {
	            Item wantedItem = findItemType(item);
	            if(wantedItem != null && wantedItem.getType() != ItemType.NO_ITEM) {
	                // add to existing item
	                wantedItem.incQuantity(item.getQuantity());
	            } else {
	                // add new item
	                super.add(item);
	            }
	        } else {
	        	super.add(item);
	        }
    	}
        return true;
    }

    /**
     * Since add always returns true, result stays true.
     */
    public boolean addAll(Collection<? extends Item> c) {
        boolean result = true;
        for(Item item : c) {
            if(!add(item)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * The entry leaves the list only when the decremented quantity is exactly 0. The removal looks
     * up the passed item by equality, not the entry found by type.
     */
    public boolean remove(Item item, int quantity) {
        if(!item.isUnique()) {
            Item wantedItem = findItemType(item);
            if(wantedItem == null) {
                super.remove(item);
            } else {
                int newQuantity = wantedItem.decQuantity(quantity);
                if(newQuantity == 0) {
                    super.remove(item);    
                }
            }            
        } else {
        	super.remove(item);    
        }
        return true;
    }

    /**
     * Never returns null. With no match it returns a new NO_ITEM placeholder, and with several
     * matches the last one wins.
     */
    public Item findItemType(Item wantedItem) {
        Item res = new Item(ItemType.NO_ITEM);
        for(Item item : this) {
            if(item != null && wantedItem != null && item.getType() == wantedItem.getType()) {
                res = item;
            }
        }
        return res;
    }

    /**
     * Gives the quantity of the last matching entry, not a sum, and 0 when the type is absent.
     */
    public int getItemQuantity(ItemType wantedItemType) {
        int res = 0;
        for(Item item : this) {
            if(item.getType() == wantedItemType) {
                res = item.getQuantity();
            }
        }
        return res;
    }

    /**Move item from storage to an actor; take care of old stuff.**/
    public void giveItemTo(Unit unit, Item item, int slot) {
        // re-add old stuff to bag
        switch(slot) {
        	// Old gear goes back to the bag as a clone, so it may merge into an existing stack.
        	// The unit gets a clone set to quantity 1 even when the bag entry holds more. A slot
        	// outside 1 to 4 changes nothing on the unit but still takes one item from the bag.
        	case 1:
        		case 3:
        		case 4:
	            if(unit.getWeapon() != null && unit.getWeapon().getType() != ItemType.NO_ITEM) {
	                add(unit.getWeapon().clone());
	            }
	            unit.setWeapon(item.clone());
	            unit.getWeapon().setQuantity(1);
	            break;
        		
        		case 2:
	            if(unit.getShield() != null && unit.getShield().getType() != ItemType.NO_ITEM) {
	                add(unit.getShield().clone());
	            }
	            unit.setShield(item.clone());
	            unit.getShield().setQuantity(1);
	            break;
	            
        		default:
			break;
        }
        // take item from bag
        decQuantity(item.getType(), 1);
    }
    
    /**
     * Returns what Item.decQuantity returns and drops the entry when its quantity reaches 0. The
     * one-argument this.remove here is LinkedList's remove(Object).
     */
    public int decQuantity(ItemType type, int amount) {
    	Item item = findItemType(new Item(type));
    	int res = -1;
    	if(item != null) {
    		res = item.decQuantity(amount);
			if (item.getQuantity() == 0) {
				this.remove(item);
			}
    	}
    	return res;
    }
    
    /**
     * A filter of 0 keeps every item. The new bag holds the same Item objects, not copies.
     */
    public ItemBag getFiltered(int slotFilter) {
    	ItemBag newBag = new ItemBag();
    	for (Item item : this) {
			if (slotFilter == 0 || item.getSlotType() == slotFilter) {
				newBag.add(item);
			}
    	}
    	return newBag;
    }
}
