package com.galralix.game.item;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.Anim;
import com.galralix.game.Loader;
import com.galralix.game.Pos;
import com.galralix.game.adventure.Rarity;
import com.galralix.game.gui.ColoredText;
import com.galralix.game.gui.IItemHolder;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.units.Ability;
import com.galralix.game.units.Unit;

import java.util.List;

/**
 * A stack of one ItemType: its quantity, its bonus, its map position when it lies on the map and
 * whether a unit wears it. Items are equal when their types are.
 */
public class Item implements Json.Serializable, Cloneable {

	private ItemType type = ItemType.NO_ITEM;
	private int quantity = 1;
	private int bonus;
	private boolean equipped = false;
	private Pos pos;

	public Item() {
	}

	public Item(ItemType type) {
		this.type = type;
		this.bonus = type.getBonus();
	}

	public Item(ItemType type, int quantity) {
		this(type);
		this.quantity = quantity;
	}

	/**
	 * An item lying on the map at x, y.
	 */
	public Item(ItemType type, int x, int y) {
		this(type);
		this.pos = new Pos(x, y);
	}

	public static void drawItem(SpriteBatch batch, Loader loader, ItemType type, int x, int y) {
		// NO_ITEM has image 0, which is drawn as nothing.
		if (type.getImageId() != 0) {
			batch.draw(getTextureRegion(loader, type), x, y, Anim.ICON_W, Anim.ICON_H);
		}
	}

	public static TextureRegion getTextureRegion(Loader loader, ItemType type) {
		return loader.lazyFetch(type.getImageId());
	}

	public static TextureRegion getTextureRegionForOverview(Loader loader, ItemType type) {
		return loader.lazyFetch(type.getOverviewImageId());
	}

	public static List<ItemType> getMinerals() {
		return ItemType.getMinerals();
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void incQuantity(int amount) {
		quantity += amount;
	}

	/**
	 * Never goes below 0; returns the quantity left.
	 */
	public int decQuantity(int amount) {
		quantity = Math.max(0, quantity - amount);
		return quantity;
	}

	public ItemType getType() {
		return type;
	}

	public String getName() {
		return type.getName();
	}

	/**
	 * The type's description with its |bonus| and |armor| values filled in; a remaining '|' is a
	 * line break.
	 */
	public String getDescription() {
		return type.getDescription().replace("|bonus|", "" + bonus).replace("|armor|", "" + type.getArmor());
	}

	public Rarity getRarity() {
		return type.getRarity();
	}

	public ColoredText getTitle() {
		return new ColoredText(getName(), getRarityColor());
	}

	public ColoredText getRarityText() {
		return new ColoredText(getRarity().toString(), getRarityColor());
	}

	private Color getRarityColor() {
		switch (getRarity()) {
			case UNCOMMON:
				return Color.GREEN;
			case RARE:
				return Color.SKY;
			case EPIC:
				return Color.VIOLET;
			case LEGENDARY:
				return Color.ORANGE;
			default:
				return Color.WHITE;
		}
	}

	/**
	 * The gold one piece brings: its rarity level, 10 for COMMON up to 50 for LEGENDARY.
	 */
	public int getSellPrice() {
		return getRarity().getLevel();
	}

	public int getSlotType() {
		return type.getSlotType();
	}

	public boolean isUnique() {
		return type.getUnique();
	}

	public int getSkillProvided() {
		return type.getSkillProvided();
	}

	public Ability getAbilityBonus() {
		return type.getAbilityBonus();
	}

	public int getActionBonus() {
		return type.getActionBonus();
	}

	/**
	 * What a slot-2 item (shield, necklace, ring) adds to armor.
	 */
	public int getBonus() {
		return getSlotType() == 2 ? type.getArmor() : bonus;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	/**
	 * Percent of extra mana; a necklace's bonus is its mana.
	 */
	public int getManaBonus() {
		return type.getManaBonus() + (getSlotType() == 2 ? bonus : 0);
	}

	public int getCloseCombatBonus() {
		return getSlotType() == 1 ? bonus : 0;
	}

	public int getRangedCombatBonus() {
		return getSlotType() == 3 ? bonus : 0;
	}

	public int getMagicAttackBonus() {
		return getSlotType() == 4 ? bonus : 0;
	}

	public boolean isEquipped() {
		return equipped;
	}

	public void setEquipped(boolean equipped) {
		this.equipped = equipped;
	}

	/**
	 * An item that the holder's selected unit wields or wears counts as equipped.
	 */
	public void refreshEqippedStatus(IItemHolder holder, Item item) {
		if (holder instanceof UnitInfoFrame) {
			Unit unit = ((UnitInfoFrame) holder).getSelUnit();
			if (unit != null && (unit.getWeapon() == item || unit.getShield() == item)) {
				item.setEquipped(true);
			}
		}
	}

	public Pos getPos() {
		return pos;
	}

	public void setPos(Pos pos) {
		this.pos = pos;
	}

	@Override
	public Item clone() {
		Item copy = new Item(type, quantity);
		copy.bonus = bonus;
		copy.equipped = equipped;
		copy.pos = pos == null ? null : new Pos(pos);
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Item && ((Item) obj).type == type;
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}

	@Override
	public void write(Json json) {
		json.writeValue("type", type.name());
		json.writeValue("bonus", bonus);
		json.writeValue("quantity", quantity);
		json.writeValue("equipped", equipped);
		if (pos != null) {
			json.writeValue("pos", pos);
		}
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		type = ItemType.valueOf(jsonData.getString("type"));
		bonus = jsonData.getInt("bonus", type.getBonus());
		quantity = jsonData.getInt("quantity", 1);
		equipped = jsonData.getBoolean("equipped", false);
		if (jsonData.has("pos")) {
			pos = new Pos();
			pos.read(json, jsonData.get("pos"));
		}
	}
}
