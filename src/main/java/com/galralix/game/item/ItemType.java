/*
 * Defines every item kind as an enum constant carrying fixed display and gameplay data: name,
 * description, image ids, rarity, slot type, bonus values, an optional ability and unique,
 * container and mineral flags. Five private constructors chain into one another, so each constant
 * passes only the arguments it needs and the other fields keep their defaults. The overview image
 * id is either given directly or derived from rarity by tellOverviewImageIdByRarity. getMinerals
 * lazily builds a static list of the constants flagged as minerals, and isMineral consults that
 * list. setBonus is the one member that changes a constant after construction; the rest are
 * read-only accessors.
 */
package com.galralix.game.item;

import com.galralix.game.adventure.Rarity;
import com.galralix.game.units.Ability;
import com.galralix.game.units.AbilityType;

import java.util.LinkedList;
import java.util.List;

public enum ItemType {
	/**
	 * The three-argument constructor leaves NO_ITEM with rarity COMMON, slot type 0, overview
	 * image 58 and zero bonuses. ItemBag.add never stores this type.
	 */
	NO_ITEM("No item", "", 0),
	
	/**Weapons - close**/
	SILVER_SWORD("Silver sword", "Gives |bonus| damage in close combat.", 12, Rarity.COMMON, 1, 25, 0, 0, 0, 0, null),

	/**Weapons - constitution - close**/
	HAND_AXE("Hand axe", "Gives |bonus| damage in close combat.", 15, Rarity.COMMON, 1, 25, 0, 0, 0, 0, new Ability(AbilityType.CONSTITUTION, 1)),

	/**Weapons - ranged**/
	SILVER_BOW("Silver bow", "Gives |bonus| damage in ranged combat.", 18, Rarity.COMMON, 3, 10, 0, 0, 0, 0, null),

	/**Weapons - strength - close**/
	IRON_FLAIL("Iron flail", "Gives |bonus| damage in close combat.", 21, Rarity.COMMON, 1, 20, 0, 0, 0, 0, new Ability(AbilityType.STRENGTH, 1)),

	/**Weapons - close**/
	SILVER_SPEAR("Silver spear", "Gives |bonus| damage in close combat.", 24, Rarity.COMMON, 1, 25, 0, 0, 0, 0, null),

	/**Armor shields**/
	WOOD_SHIELD("Wood shield", "Gives |armor| armor.", 29, Rarity.COMMON, 2, 0, 0, 1, 0, 0, null),

	/**Staffs - magic damage bonus**/
	WOOD_STAFF("Wood staff", "+|bonus|% damage bonus to magic attacks.", 33, Rarity.COMMON, 4, 20, 0, 0, 0, 0, null),

	/**
	 * After slot type, the eleven-argument constructor takes bonus, actionBonus, armor, mana,
	 * skill and ability in that order. Here 10 goes to bonus and mana stays 0, so getManaBonus
	 * returns 0.
	 */
	COPPER_NECKLACE("Copper necklace", "Gives |bonus| mana.", 38, Rarity.COMMON, 2, 10, 0, 0, 0, 0, null),

	/**Weapons - constitution - close**/
	BATTLE_AXE("Battle axe", "Gives |bonus| damage in close combat.", 16, Rarity.UNCOMMON, 1, 50, 0, 0, 0, 0, new Ability(AbilityType.CONSTITUTION, 3)),

	/**Weapons - ranged**/
	STINGER("Stinger", "Gives |bonus| damage in ranged combat.", 19, Rarity.UNCOMMON, 3, 25, 0, 0, 0, 0, null),

	/**Weapons - strength - close**/
	SILVER_MACE("Silver mace", "Gives |bonus| damage in close combat.", 23, Rarity.UNCOMMON, 1, 50, 0, 0, 0, 0, new Ability(AbilityType.STRENGTH, 3)),

	/**Weapons - close**/
	BLOOD_SPEAR("Blood spear", "Gives |bonus| damage in close combat.", 26, Rarity.UNCOMMON, 1, 50, 0, 0, 0, 0, null),

	/**Armor shields**/
	METAL_SHIELD("Metal shield", "Gives |armor| armor.", 30, Rarity.UNCOMMON, 2, 0, 0, 2, 0, 0, null),

	/**Armor mana+**/
	SILVER_NECKLACE("Silver necklace", "Gives |bonus| mana.", 37, Rarity.UNCOMMON, 2, 20, 0, 0, 0, 0, null),

	/**Staffs - magic damage bonus**/
	FIRE_STAFF("Fire staff", "+|bonus|% damage bonus to magic attacks.", 34, Rarity.RARE, 4, 50, 0, 0, 0, 0, null),

	/**
	 * Rarity UNCOMMON gives this staff overview image 58 through tellOverviewImageIdByRarity,
	 * while the RARE FIRE_STAFF above gets 57.
	 */
	FROST_STAFF("Frost staff", "+|bonus|% damage bonus to magic attacks.", 35, Rarity.UNCOMMON, 4, 80, 0, 0, 0, 0, null),

	/**Weapons - close**/
	DARK_SWORD("Dark sword", "Gives |bonus| fire damage in close combat| gives the ambush skill.", 13, Rarity.RARE, 1, 50, 0, 0, 0, 8, null),

	/**Weapons - constitution - close**/
	GOLDEN_AXE("Golden axe", "Gives |bonus| damage in close combat|+1 action.", 17, Rarity.RARE, 1, 100, 1, 0, 0, 0, new Ability(AbilityType.CONSTITUTION, 5)),

	/**Weapons - close**/
	GOLD_SWORD("Gold sword", "Gives |bonus| damage in close combat.", 14, Rarity.RARE, 1, 100, 0, 0, 0, 0, null),

	/**
	 * Both bows and STINGER use slot type 3. ItemBag.giveItemTo treats slot values 1, 3 and 4 as
	 * the weapon and 2 as the shield.
	 */
	GOLDEN_BOW("Golden bow", "Gives |bonus| damage in ranged combat.", 20, Rarity.RARE, 3, 50, 0, 0, 0, 0, null),

	/**Weapons - close**/
	FLAME_SWORD("Flame sword", "Gives |bonus| damage in close combat.", 9, Rarity.RARE, 1, 150, 0, 0, 0, 0, null),

	/**Armor shields**/
	GOLD_SHIELD("Gold shield", "Gives |armor| armor.", 31, Rarity.RARE, 2, 0, 0, 3, 0, 0, null),

	/**Weapons - strength - close**/
	GOLDEN_MACE("Golden mace", "Gives |bonus| damage in close combat.", 22, Rarity.RARE, 1, 50, 0, 0, 0, 0, new Ability(AbilityType.STRENGTH, 5)),

	/**Weapons - close**/
	GOLDEN_SPEAR("Golden spear", "Gives |bonus| damage in close combat.", 25, Rarity.RARE, 1, 100, 0, 0, 0, 0, null),

	/**Armor mana+**/
	GOLD_NECKLACE("Golden necklace", "Gives |bonus| mana.", 36, Rarity.RARE, 2, 40, 0, 0, 0, 0, null),
	
	/**Special combat items**/
	RING_OF_PROTECTION("Ring of Protection", "Magic shield that absorbs one hit.", 371, Rarity.RARE, 2, 0, 0, 0, 0, 22, null),
	
	/**Accessories**/
	RING_OF_AGILITY("Ring of Agility", "Increases dexterity.", 378, Rarity.RARE, 2, 0, 0, 0, 0, 0, new Ability(AbilityType.DEXTERITY, 5)),
	
	/**Crafting**/
	BONE("Bone", "Crafting material.", 244),
	/**
	 * Like BONE above, these three-argument entries keep rarity COMMON, slot type 0 and the
	 * default overview image 58.
	 */
	MIRROR("Mirror", "Crafting material.", 252),
	WOLF_FUR("Wolf fur", "Crafting material.", 255),
	IRON_BALL("Iron ball", "Crafting material.", 256),
	ANVIL("Anvil", "Crafting material.", 259),
	BLADE("Blade", "Crafting material.", 261),
	/**
	 * HAMMER is the only type isTool accepts.
	 */
	HAMMER("Blacksmith's hammer", "Tool for crafting.", 262),
	/**
	 * The four-argument constructor sets an explicit overview image, here 351, the same as the
	 * image id. Rarity stays COMMON and slot type 0. STONE is also one of the two types
	 * isCollectible rejects.
	 */
	STONE("Stone", "Crafting material.", 351, 351),
	/**
	 * These use the five-argument constructor with slot type 0, so only their rarity sets them
	 * apart from plain materials, and UNCOMMON still maps to overview image 58.
	 */
	EYE("Eye", "Crafting material.", 250, Rarity.UNCOMMON, 0),
	FANG("Dragon Fang", "Crafting material.", 251, Rarity.UNCOMMON, 0),
	SCORPION_CLAW("Scorpion claw", "Crafting material.", 253, Rarity.UNCOMMON, 0),
	SOLID_SHELL("Dragon Scale", "Crafting material.", 254, Rarity.UNCOMMON, 0),
	/**
	 * The eight-argument form takes image id 247, an explicit overview image 60, rarity, then the
	 * unique, container and mineral flags. These six bars and gems are the only constants with
	 * mineral set, so getMinerals returns exactly them in declaration order.
	 */
	BRONZE_BAR("Bronze bar", "Crafting material.", 247, 60, Rarity.COMMON, false, false, true),
	SILVER_BAR("Silver bar", "Crafting material.", 248, 60, Rarity.UNCOMMON, false, false, true),
	GOLD_BAR("Gold bar", "Crafting material.", 249, 60, Rarity.RARE, false, false, true),
	JADE("Jade", "Crafting material.", 257, 60, Rarity.RARE, false, false, true),
	SAPPHIRE("Sapphire", "Crafting material.", 245, 60, Rarity.RARE, false, false, true),
	AMETHYST("Amethyst", "Crafting material.", 258, 60, Rarity.RARE, false, false, true),
	
	/**Special stuff**/
	MANA_CRYSTAL("Mana Crystal", "Consume to gain 20 mana.", 377, 377),
		
	/**Consumables**/
	SUMMONING_SCROLL("Summoning scroll", "Summons a random new hero.", 3),
	/**
	 * Potions share slot type 5 and COMMON rarity, which gives overview image 58.
	 */
	POTION_OF_POWER("Potion of Power", "Gives 10.000 experience.", 10, Rarity.COMMON, 5),
	HEAL_POTION("Healing potion", "Heals the user to full health.", 27, Rarity.COMMON, 5),
	POTION_OF_ENDURANCE("Endurance potion", "Temporarily increases constitution.", 282, Rarity.COMMON, 5),
	POTION_OF_OGRE_STRENGTH("Ogre Strength potion", "Temporarily increases strength", 288, Rarity.COMMON, 5),
	POTION_OF_MIND("Potion of Mind", "Temporarily increases intelligence", 284, Rarity.COMMON, 5),
	POTION_OF_ENLIGHTENMENT("Potion of Enlightenment", "Temporarily increases wisdom", 283, Rarity.COMMON, 5),
	POTION_OF_AWARENESS("Potion of Awareness", "Temporarily increases perception", 287, Rarity.COMMON, 5),
	POTION_OF_CHARM("Charm potion", "Temporarily increases charisma", 286, Rarity.COMMON, 5),
	POTION_OF_AGILITY("Agility potion", "Temporarily increases dexterity", 285, Rarity.COMMON, 5),
	
	/**Plants**/
	LEAF("Elfvine leaf", "Crafting material.", 246),
	TOMATO("Tomato", "Crafting material.", 297),
	POTATO("Potato", "Crafting material.", 298),
	CUCCUMBER("Cuccumber", "Crafting material.", 299),
	CORN("Corn", "Crafting material.", 300),
	PEPPER("Pepper", "Crafting material.", 301),
	
	/**
	 * These seeds and WHEAT share image id 278, so an image id does not single out one type.
	 */
	TOMATO_SEED("Tomato seed", "Use this at the farm to plant tomato.", 278),
	CUCCUMBER_SEED("Cuccumber seed", "Use this at the farm to plant cuccumber.", 278),
	PEPPER_SEED("Pepper seed", "Use this at the farm to plant pepper.", 278),
	CARROT_SEED("Carrot seed", "Use this at the farm to plant carrot.", 278),
	LEAF_SEED("Leaf seed", "Use this at the farm to plant elfvine leaf.", 278),
	WHEAT("Wheat", "Seed and crafting material.", 278),
	CARROT("Carrot", "Crafting material.", 280),
	FOOD("Food", "-", 281),
	
	/**Additional containers**/
	BARREL("Barrel", "Contains common items.", 55, 55, Rarity.COMMON, false, true, false),
	/**
	 * Containers set the container flag that isContainer reads, and reuse their image id as the
	 * overview image.
	 */
	BOX("Box", "Contains common items.", 56, 56, Rarity.COMMON, false, true, false),
	WOOD_CHEST("Wood chest", "Contains uncommon items.", 58, 58, Rarity.COMMON, false, true, false),
	GOLD_CHEST("Gold chest", "Contains rare items.", 57, 57, Rarity.RARE, false, true, false),
	COFFIN("Coffin", "Contains rare items.", 59, 59, Rarity.RARE, false, true, false),
	BACKPACK("Backpack", "Contains uncommon items.", 60, 60, Rarity.UNCOMMON, false, true, false),
    INTERDIMENSIONAL_CHEST("Interdimensional chest", "Contains rare treasure and a message |from a strange dimension.", 221, 221, Rarity.RARE, false, true, false),
    GOLD_CHEST_OPENABLE("Gold chest", "Contains rare treasure.", 228, 228, Rarity.RARE, false, true, false),
    /**
     * This constant shares images 58 with WOOD_CHEST but is RARE. The eight-argument constructor
     * does not derive the overview image from rarity.
     */
    REFUGEE_CAMP_CHEST("Refugee camp chest", "Refugee camp chest.", 58, 58, Rarity.RARE, false, true, false),
	
	/**Construction**/
	WOOD("Lumber", "Construction material.", 260, 260),
	
	STICK("Wooden stick", "Ingredient for crafting and constructions.", 391),
	
	/**Skill books**/
	SKILL_BOOK_FIREBALL("Tome of Fireball", "Use it to learn the Fireball combat spell", 337, Rarity.RARE, 7),
	/**
	 * Skill books use slot type 7 and RARE rarity, which gives overview image 57.
	 */
	SKILL_BOOK_HEAL("Tome of Heal", "Use it to learn the Heal combat spell", 338, Rarity.RARE, 7),
	SKILL_BOOK_BLOB("Tome of Blob Summoning", "Use it to learn Blob summon combat spell", 339, Rarity.RARE, 7),
	
	/**Goodies**/
	SIGN("Sign", "-", 341),
	
	/**Location keys**/
	DWARF_FORTRESS_CHEST_KEY("Copper Key", "This is the key you got from the old dwarf you met in the dungon.", 8, 8, Rarity.RARE, true, false, false);
	
	
	/**
	 * Null until the first getMinerals call, because it has no initializer.
	 */
	private static List<ItemType> minerals;
	/**
	 * Every constructor sets name, description and imageId, so these two strings are always
	 * replaced. The overview image 58, COMMON, slot 0 and false flags remain only for constants
	 * whose constructor does not set them.
	 */
	private String name = "Mystery Item";
	private String description = "You will never find this :)";
	private int imageId = 0;
	private int overviewImageId = 58;
	private Rarity rarity = Rarity.COMMON;
	private int slotType = 0;
	private boolean unique = false;
	private boolean container = false;
	private boolean mineral = false;
	/**
	 * These stay 0, and abilityBonus null, unless the eleven-argument constructor supplies them.
	 */
	private int bonus;
	private int actionBonus;
	private int armorBonus;
	private int manaBonus;
	/**
	 * Nonzero only for DARK_SWORD and RING_OF_PROTECTION.
	 */
	private int skillProvided;
	private Ability abilityBonus;
	
	private ItemType(String name, String description, int imageId) {
		this.name = name;
		this.description = description;
		this.imageId = imageId;
	}
	
	/**
	 * Derives the overview image from rarity. For example, FIRE_STAFF (RARE) gets 57 and
	 * HEAL_POTION (COMMON) gets 58.
	 */
	private ItemType(String name, String description, int imageId, Rarity rarity, int slotType) {
		this(name, description, imageId);
		this.rarity = rarity;
		this.slotType = slotType;
		this.overviewImageId = tellOverviewImageIdByRarity(rarity);
	}

	/**
	 * Chains to the four-argument constructor for the explicit overview image, then sets rarity
	 * and the flags. Slot type stays 0, and rarity has no effect on the overview image here.
	 */
	private ItemType(String name, String description, int imageId, int overviewImageId, Rarity rarity, boolean unique, boolean container, boolean mineral) {
		this(name, description, imageId, overviewImageId);
		this.rarity = rarity;
		this.unique = unique;
		this.container = container;
		this.mineral = mineral;
	}
	
	/**
	 * Chains through the five-argument constructor, so slot type and rarity are set first. The
	 * second call to tellOverviewImageIdByRarity gives the same value that call already stored.
	 */
	private ItemType(String name, String description, int imageId, Rarity rarity, int slotType, int bonus, int actionBonus, int armor, int mana, int skill, Ability ability) {
		this(name, description, imageId, rarity, slotType);
		this.bonus = bonus;
		this.actionBonus = actionBonus;
		this.armorBonus = armor;
		this.manaBonus = mana;
		this.skillProvided = skill;
		this.abilityBonus = ability;
		this.overviewImageId = tellOverviewImageIdByRarity(rarity);
	}
	
	/**
	 * Chains to the base constructor, then replaces the default overview image 58.
	 */
	private ItemType(String name, String description, int imageId, int overviewImageId) {
		this(name, description, imageId);
		this.overviewImageId = overviewImageId;
	}

	/**
	 * RARE, EPIC and LEGENDARY map to 57, and every other rarity falls through to 58. No constant
	 * here uses EPIC or LEGENDARY.
	 */
	private int tellOverviewImageIdByRarity(Rarity rarity) {
		int overviewId;
		switch (rarity)
		{
			case RARE:
			case EPIC:
			case LEGENDARY:
				overviewId = 57;
				break;
			case COMMON:
			case UNCOMMON:
			default:
				overviewId = 58;
		}
		return overviewId;
	}
	
	public boolean isContainer()
	{
		return container;
	}
	
	public boolean isTool()
	{
		return this == HAMMER;
	}
	
	/**
	 * Builds the list on the first call by scanning values() in declaration order. Later calls
	 * return the same list object, so any change a caller makes to it also changes isMineral for
	 * every caller.
	 */
	public static List<ItemType> getMinerals() {
		if (minerals == null) {
			minerals = new LinkedList<ItemType>();
			for (ItemType type : ItemType.values()) {
				if (type.mineral) {
					minerals.add(type);
				}
			}
		}
		
		return minerals;
	}
	
	/**
	 * Answers through the cached list instead of the mineral field, using a linear search over the
	 * mineral types.
	 */
	public boolean isMineral() {
		return getMinerals().contains(this);
	}
	
	public String getName() {
		return name;
	}
	
	public int getImageId() {
		return imageId;
	}
	
	public int getOverviewImageId() {
		return overviewImageId;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getSlotType() {
		return slotType;
	}
	
	public int getSkillProvided() {
		return skillProvided;
	}

	public Ability getAbilityBonus() {
		return abilityBonus;
	}
	
	public int getActionBonus()
	{
		return actionBonus;
	}
	
	public int getManaBonus()
	{
		return manaBonus;
	}
	
	public int getArmor()
	{
		return armorBonus;
	}
	
	public int getBonus()
	{
		return bonus;
	}
	
	/**
	 * Writes to the enum constant itself. The new bonus therefore applies to every item of this
	 * type across the program for as long as it runs.
	 */
	public void setBonus(int bonus)
	{
		this.bonus = bonus;
	}
	
	/**
	 * Only DWARF_FORTRESS_CHEST_KEY passes true for unique.
	 */
	public boolean getUnique() {
		return unique;
	}
	
	public Rarity getRarity() {
		return rarity;
	}

	/**
	 * WOOD and STONE are the only types that return false.
	 */
	public boolean isCollectible() {
		return this != WOOD && this != ItemType.STONE;
	}
}
