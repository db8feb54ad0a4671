/*
 * Builds the MapTrigger objects that scenario maps use: story quest givers, quest completions and
 * tutorial signs. Each static factory takes the cell x, y where the trigger sits, creates a new
 * MapTrigger, fills in its title, text and quest data, and returns it. No state is shared between
 * calls. Quests are linked only by strings: a trigger that begins a quest is matched with a later
 * trigger whose prerequisite equals that title, as with getPeasant and getRefugees, or getWanted
 * and getWantedObjective. Long dialogues are read from text files through FileUtil.loadText, and
 * shorter ones are written inline line by line.
 */
package com.galralix.game;

import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;

/**
 * Holds no fields and only static factories. Each call builds a fresh trigger, so triggers from
 * the same factory placed at different x, y are separate objects.
 */
public class QuestMaker {

	/**
	 * Begins "THE ORC RAIDERS". getRefugees closes it because its prerequisite string equals this
	 * title, and the two methods are tied only by that literal. x and y place the trigger itself,
	 * while the quest objective is a fixed cell set further down.
	 */
	public static MapTrigger getPeasant(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("THE ORC RAIDERS");
		objective.setXY(x, y);
		// The empty lines on either side of "Jacob" set the speaker's name apart from the speech
		// that follows. getRefugees uses the same layout with "Refugees".
		objective.addLine("");
		objective.addLine("Jacob");
		objective.addLine("");
		objective.addLine("Greetings, sir! Please listen to me, I have to ask for your help, It is a matter of life and death!");
		objective.addLine("Two days ago, my village was attacked by a large number of orcs and goblins. We had to flee."); 
		objective.addLine("I managed to escape but the rest of my family is still surrounded by the orcs. We have only a very");
		objective.addLine("few able men and they will not hold out for long. Please, I beg you, help them. I cannot go with");
		objective.addLine("you as my leg is wounded. But I can show you the position of the villagers on your map.");
		objective.addLine("I cannot offer you any payment but perhaps the others will be able to reward you for this.");
		objective.setImageType(164);
		objective.setBeginsQuest(true);
		// The objective cell (22, 50) is a constant, independent of the x, y passed in. Moving the
		// besieged village on the map means editing this position, not the caller's coordinates.
		objective.addObjective(new Pos(22, 50));
		return objective;
	}
	
	/**
	 * Closing half of "THE ORC RAIDERS". It names a prerequisite instead of beginning a quest, and
	 * it is the only factory in this class that adds an item reward.
	 */
	public static MapTrigger getRefugees(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		// The prerequisite and the title below are the same literal that getPeasant uses as its
		// title. A typo in any of the three separates the closing trigger from the quest it
		// closes.
		objective.setPrerequisiteQuest("THE ORC RAIDERS");
		objective.setTitle("THE ORC RAIDERS");
		objective.setXY(x, y);
		objective.addLine("");
		objective.addLine("Refugees");
		objective.addLine("");
		objective.addLine("-We have seen you fight and prayed that you win. Thank you very much for saving our lives.");
		objective.addLine("We will never be able to reward you for this. And we do not have much money, but please take this staff. ");
		objective.addLine("It was a mage's who lived in our village and got killed in the attack. Please take it and put it to good use.");
		objective.setImageType(163);
		// A new Item is constructed on every call, so triggers built by separate calls never
		// receive the same FROST_STAFF object from this code.
		objective.addReward(new Item(ItemType.FROST_STAFF));
		// Grants 100000 bonus XP, the same amount as getMonasteryObjective and five times the
		// 20000 in getWantedObjective.
		objective.setBonusXP(100000);
		return objective;
	}
	
	/**
	 * Begins "LEAVING THE ISLAND", and getMonasteryObjective is its closing trigger. The dialogue
	 * is not written inline. FileUtil.loadText reads it on each call and passes the whole result
	 * to addLines.
	 */
	public static MapTrigger getMonastery(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("LEAVING THE ISLAND");
		objective.setXY(x, y);
		// To change this dialogue, edit monastery.txt rather than this class. The path literal
		// must match the file name kept under data/scenarios/text.
		objective.addLines(FileUtil.loadText("data/scenarios/text/monastery.txt"));
		objective.setImageType(197);
		objective.setBeginsQuest(true);
		// The objective (21, 57) is a different cell from the (27, 52) that getReachMonastery,
		// getMalgornStart and getNogardStart share.
		objective.addObjective(new Pos(21, 57));
		return objective;
	}
	
	/**
	 * Begins "REACH THE MONASTERY" with no text lines at all: only a title, a position, an image
	 * type and an objective. No factory in this class names this title as a prerequisite, so none
	 * of them closes it.
	 */
	public static MapTrigger getReachMonastery(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("REACH THE MONASTERY");
		objective.setXY(x, y);
		objective.setImageType(168);
		objective.setBeginsQuest(true);
		// (27, 52) is the same objective cell that getMalgornStart and getNogardStart add.
		objective.addObjective(new Pos(27, 52));
		return objective;
	}
	
	/**
	 * Begins "THE GREYWATER TRIBE", which is paired with getWantedObjective through the shared
	 * title. Like getMonastery, it takes its dialogue from a file, here wanted.txt.
	 */
	public static MapTrigger getWanted(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("THE GREYWATER TRIBE");
		objective.setXY(x, y);
		objective.addLines(FileUtil.loadText("data/scenarios/text/wanted.txt"));
		objective.setImageType(179);
		objective.setBeginsQuest(true);
		// The objective (36, 40) is fixed, like every objective position in this class, and does
		// not depend on x or y.
		objective.addObjective(new Pos(36, 40));
		return objective;
	}
	
	/**
	 * Closing half of "THE GREYWATER TRIBE". Like getMonasteryObjective, it sets no image type. It
	 * is the only factory here that calls setBonusGold, so it rewards gold as well as experience.
	 */
	public static MapTrigger getWantedObjective(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		// Must stay identical to the title set in getWanted. The title on the next line repeats
		// the same literal.
		objective.setPrerequisiteQuest("THE GREYWATER TRIBE");
		objective.setTitle("THE GREYWATER TRIBE");
		objective.setXY(x, y);
		objective.addLines(FileUtil.loadText("data/scenarios/text/wanted_objective.txt"));
		// 20000 XP and, below, 2000 gold are literal constants. x and y only reach setXY, so the
		// reward is the same wherever the trigger is placed.
		objective.setBonusXP(20000);
		objective.setBonusGold(2000);
		return objective;
	}
	
	/**
	 * Closing half of "LEAVING THE ISLAND", which getMonastery begins, and has no image type of its
	 * own. The prerequisite string must exactly equal the title of the trigger that begins that
	 * quest.
	 */
	public static MapTrigger getMonasteryObjective(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setPrerequisiteQuest("LEAVING THE ISLAND");
		objective.setTitle("LEAVING THE ISLAND");
		objective.setXY(x, y);
		// The closing text comes from campaign_ends.txt, a different file from the monastery.txt
		// that getMonastery loads when the quest begins.
		objective.addLines(FileUtil.loadText("data/scenarios/text/campaign_ends.txt"));
		// Same 100000 XP as getRefugees. No gold or item reward is added here.
		objective.setBonusXP(100000);
		return objective;
	}
	
	/**
	 * First tutorial sign. It sets no quest flag, prerequisite or objective, so all it carries is
	 * a title, a position, inline text and image type 341. Most factories from here to the end use
	 * that same image type.
	 */
	public static MapTrigger getMovement(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("MOVEMENT");
		objective.setXY(x, y);
		// The leading empty line and the blank lines between paragraphs are passed like any other
		// line. Removing them changes the spacing of the sign text.
		objective.addLine("");
		objective.addLine("You find a strange sign made of wood that has old letters on it:");
		objective.addLine("");
		objective.addLine("Welcome to Stilmoth Academy Training Grounds! ");
		objective.addLine("Here you will learn everything to successfully graduate as a royal warmage.");
		objective.addLine("");
		objective.addLine("First mission is easy: you just have to march your team to the longboat waiting for you.");
		objective.addLine("The green flag identifies your team. Select them by clicking on their hex and then select a neighbour area to move there.");
		objective.addLine("When you do not have more movement points left click 'End Turn'.");
		objective.addLine("Having turns on this map where there are no enemies may seem unnecessary but it will be important later.");
		objective.addLine("");
		objective.addLine("The next mission will be more interesting: battle skills.");
		objective.addLine("");
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Opening sign of the first-battle lesson. getBattleDone is its counterpart, but the two use
	 * different titles, "FIRST BATTLE" and "FIRST VICTORY", and neither names a prerequisite, so
	 * nothing in these factories links them.
	 */
	public static MapTrigger getBattleSign(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("FIRST BATTLE");
		objective.setXY(x, y);
		objective.addLine("");
		objective.addLine("You find another old sign:");
		objective.addLine("");
		objective.addLine("Now continue on this path and meet your first enemy!");
		objective.addLine("These goblins should be an easy match for your heroes, but if you lose your team will regroup at the watchtower.");
		objective.addLine("In such case use your healing potions and try fighting them again.");
		objective.addLine("You will find more such wooden signs that will help you with instructions.");
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Victory sign with the same structure as getBattleSign: title, position, text and image type
	 * 341, with no quest data.
	 */
	public static MapTrigger getBattleDone(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("FIRST VICTORY");
		objective.setXY(x, y);
		objective.addLine("");
		objective.addLine("You find another old sign:");
		objective.addLine("");
		objective.addLine("Congratulations on your first victory!");
		objective.addLine("Your team earns experience and you may find gold and valuable items or crafting materials after combat.");
		objective.addLine("Some items may be found depending on the scenario.");
		objective.addLine("(For example: leaves may be found after a fight in the forest)");
		objective.addLine("Board the longboat to travel to the next island where you will learn more about this world.");
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * getChangingTeams and getChangingTeamsVictory share one title. Neither begins a quest or
	 * names a prerequisite, so the shared title by itself does not connect them in this code.
	 */
	public static MapTrigger getChangingTeams(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("CHANGING BATTLE TEAM MEMBERS");
		objective.setXY(x, y);
		objective.addLine("");
		objective.addLine("You find an old sign:");
		objective.addLine("");
		objective.addLine("Now you have a team full of dwarf fighters, who are very good at close combat.");
		objective.addLine("But the enemy team is made of high-level fire mages who can shoot them with fire arrows before the dwarves");
		objective.addLine("have a chance of reaching them. ");
		objective.addLine("Try to fight the mages with the dwarf team if you want, it does not matter if you lose a battle here.");
		objective.addLine("But you have in your reserve archers, gryphons and drake assassins. Replace the dwarves with these units.");
		objective.addLine("On the battle deployment screen you will see some units at the top in a line. That is your reserve.");
		objective.addLine("Drag and drop them on the dwarves position to replace them.");
		objective.addLine("For the best result put the gryphons in the first line, archers in the second line and the drakes behind.");
		objective.addLine("");
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Built exactly like getChangingTeams and differs only in its text lines. The title literal
	 * has to be edited in both methods to keep them matching.
	 */
	public static MapTrigger getChangingTeamsVictory(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("CHANGING BATTLE TEAM MEMBERS");
		objective.setXY(x, y);
		objective.addLine("");
		objective.addLine("You find an old sign:");
		objective.addLine("");
		objective.addLine("Congratulations!");
		objective.addLine("");
		objective.addLine("In WarMage some units can be very effective against some enemies.");
		objective.addLine("Always pay attention to what units you use and try to level-up multiple types of units to have");
		objective.addLine("the option to change the team if necessary.");
		objective.addLine("");
		objective.addLine("Now go to the longboat to proceed to the next mission.");
		objective.addLine("");
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Sign for the equipment lesson. Unlike the quest givers above, it adds no objective position
	 * or reward. The mission goal exists here only as text.
	 */
	public static MapTrigger getEquipment(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("HANDLING EQUIPMENT");
		objective.setXY(x, y);
		objective.addLine("");
		objective.addLine("In this mission you will face a special opponent that has the ability to duplicate.");
		objective.addLine("This means you will have to attack it quickly or the enemy will be too many to fight.");
		objective.addLine("You will find some useful eqipment along the way. The wood crates contain common");
		objective.addLine("items and the gold crates contain rare items.");
		objective.addLine("");
		objective.addLine("To pick up the items just move on the tiles holding the crate and then click collect.");
		objective.addLine("To equip the items click/tap the hero on the battle deployment screen and then click");
		objective.addLine("the sword or the shield button. The sword button will let you equip offensive items and the ");
		objective.addLine("shield button will let you equip defensive or miscellaneous items.");
		objective.addLine("There are some items that only a specific hero can use. Warriors can use melee weapons");
		objective.addLine("and shields, archers can use bows and mages can use staff and necklaces.");
		objective.addLine("");
		// The amounts in this line are plain text. No count or item target is passed to the
		// trigger, so these numbers appear in this class only as wording.
		objective.addLine("To complete this mission produce 10 Healing Potions and 1 Silver Spear.");
		objective.addLine("You will need to use a farm and a mine to get the materials.");
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Shares the "HANDLING EQUIPMENT" title with getEquipment and, like the other victory signs,
	 * carries no quest data. Its text ends with two empty lines.
	 */
	public static MapTrigger getEquipmentVictory(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("HANDLING EQUIPMENT");
		objective.setXY(x, y);
		objective.addLine("");
		objective.addLine("Congratulations!");
		objective.addLine("");
		objective.addLine("Now go to the longboat to proceed to the next mission where you will summon new heroes.");
		objective.addLine("");
		objective.addLine("");
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Sign for the summoning lesson. The scroll rules it describes are text only. The trigger gets
	 * nothing beyond a title, a position, lines and an image type.
	 */
	public static MapTrigger getSummoning(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("SUMMONING HEROES");
		objective.setXY(x, y);
		objective.addLine("");
		objective.addLine("Now you start this mission with a single hero. This is not enough to defeat the enemy who has a full team.");
		objective.addLine("But in the island you will find a summoning tower and a lot of summoning scrolls.");
		objective.addLine("Use the scrolls to summon more heroes. The peasant and the miner units cannot be used on this map");
		objective.addLine("but you will still have enough scrolls to get a good team.");
		objective.addLine("");
		objective.addLine("Each summoning uses one scroll. You can also buy scrolls for gold.");
		objective.addLine("The unit type you get is random, some are common, uncommon or rare.");
		objective.addLine("In the summoning tower you can check the unit types available.");
		objective.addLine("");
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Counterpart of getSummoning under the same title, built the same way. The text points ahead
	 * to the farm lesson in getFarms.
	 */
	public static MapTrigger getSummoningVictory(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("SUMMONING HEROES");
		objective.setXY(x, y);
		objective.addLine("");
		objective.addLine("Congratulations!");
		objective.addLine("");
		objective.addLine("Get to the boat again to finish this mission.");
		objective.addLine("The next one will be about growing food in your own farm.");
		objective.addLine("");
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Sign for the farm lesson. Unlike the signs before it, the text begins directly with content
	 * and has no leading empty line.
	 */
	public static MapTrigger getFarms(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("FARMS");
		objective.setXY(x, y);
		objective.addLine("To have a strong team you have to make sure that the companions are well fed.");
		objective.addLine("If you have your own farms you will have a constant supply of food.");
		objective.addLine("");
		objective.addLine("Build a farm by clicking anywhere on your territory. You can tell if a field is yours by the walls that surround it.");
		objective.addLine("Then select 'Farm' from the menu to build it. The neighbour areas will be converted to wheat fields. ");
		objective.addLine("The more fields you have the more the farm output will be. Then open the farm by selecting it and clicking 'View'.");
		objective.addLine("You need to assign units to work on the farm. Just drag and drop them from the reserve on any of the three slots.");
		objective.addLine("Having more people and more fields increases output. Using farmer units to work will multiply output too.");
		objective.addLine("");
		objective.addLine("In the area surrounded by fences you can also grow other plants that can be used to craft potions.");
		objective.addLine("Just select 'Plant' with the 'Plant/Reap' button and the plant type you want to plant.");
		objective.addLine("Then click somewhere inside the area within the fence. Reaping is similar but with the 'Reap' selection.");
		objective.addLine("");
		// The thresholds of 10 wheat, 10 carrots and more than 50 food are only wording. The
		// trigger receives no objective or target values.
		objective.addLine("Grow 10 wheat and 10 carrots and have more than 50 food to accomplish the mission.");
		objective.addLine("Then we will send a boat for you.");
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Sign for the territory lesson. The expansion rules it lists, such as 3 hexes from an outpost
	 * and 4 hexes between outposts, appear here only as sentences and are not values set on the
	 * trigger.
	 */
	public static MapTrigger getTerritory(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("TERRITORY");
		objective.setXY(x, y);
		objective.addLine("Now you will learn how to expand your territory. As you already now, your territory is the area");
		objective.addLine("that is surrounded by defensive stone walls. When you expand it to a new hex walls will be built");
		objective.addLine("around that area as well.");
		objective.addLine("Your area is expanded by outposts, so you cannot expand to a hex that is farther than 3 hexes from an outpost.");
		objective.addLine("But you can build new outposts on areas that are at least 4 hexes away from other outposts.");
		objective.addLine("And you can only build new buildings near roads.");
		objective.addLine("Roads intersections can be placed at outposts only.");
		objective.addLine("You cannot build on mountains, water or forest. But forest can be cut down by your woodcutters.");
		objective.addLine("For new buildings you will need wood and/or stone. These can be acquired from woodcutters/quarries.");
		objective.addLine("The resources will be automatically carried to new construction sites. Just press 'End Turn' sometimes.");
		objective.addLine("");
		// The 20-hex goal is text only, like the goals in the other tutorial signs.
		objective.addLine("Expand your territory to 20 hexes to complete this mission.");
		objective.addLine("");
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Sign for the mining lesson, built like the other tutorial signs. Its goal of 2 Bronze Bars
	 * is stated only in the text.
	 */
	public static MapTrigger getMining(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("MINING");
		objective.setXY(x, y);
		objective.addLine("When you are far away from the Kingdom surrounded by enemies you have to use all resources to your");
		objective.addLine("advantage.");
		objective.addLine("A warmage does not need to know how to forge armor and swords. It is enough if the blacksmith knows that.");
		objective.addLine("But he has to know how to get the necessary resources so that the equipment can be crafted.");
		objective.addLine("To get the needed metals for forging you will need a mine.");
		objective.addLine("On this island you have two.");
		objective.addLine("To start mining you have to capture the mines and then assign an unit to work there.");
		objective.addLine("Mining efficiency depends on constitution and strength.");
		objective.addLine("Assign three workers in each mine and then just wait.");
		objective.addLine("");
		objective.addLine("Collect 2 Bronze Bars to complete this mission.");
		objective.addLine("A ship will be sent to you when you are done.");
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Sign for the crafting lesson. From here on, setXY is called after the text lines instead of
	 * right after setTitle. The same calls are still made on the new trigger before it is
	 * returned.
	 */
	public static MapTrigger getCrafting(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("CRAFTING");
		objective.addLine("Now you know how to mine metals from the mines, grow plants at farms and collect other materials from battles.");
		objective.addLine("The best items you can have can be acquired through crafting.");
		objective.addLine("To start crafting, first build an Alchemist Lab and assign units there.");
		objective.addLine("The best craftsman have high intelligence and dexterity thus reducing crafting time.");
		objective.addLine("Then select the lab and click 'View'.");
		objective.addLine("You can browse the recipes that you have enough materials for by clicking the arrow buttons.");
		objective.addLine("");
		// Goal text for the crafting mission. Like the other goals, the quantities exist only in
		// this string.
		objective.addLine("Craft 3 Healing Potions and a Silver Spear to complete this mission.");
		objective.setXY(x, y);
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Sign for the training lesson. Its goal of three units at level 2 or higher is stated in text
	 * with no matching value set on the trigger.
	 */
	public static MapTrigger getTraining(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("TRAINING");
		objective.addLine("If you have units that are not strong enough to fight you can assign them to the Training Grounds to train and");
		objective.addLine("get experience.");
		objective.addLine("You just have to build a Training Grounds building and then assign the units you want to train.");
		objective.addLine("They will practice and gain experience as time passes.");
		objective.addLine("");
		objective.addLine("Have three units that are at least level 2 or higher to complete this mission.");
		objective.addLine("");
		objective.setXY(x, y);
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Sign for the mercenary lesson, built like the other tutorial signs: title, inline lines,
	 * position and image type 341.
	 */
	public static MapTrigger getMercenaries(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("MERCENARIES");
		objective.addLine("Hiring mercenaries can be a good option if you need more soldiers and have the money.");
		objective.addLine("It is better than summoning because it is more reliable: you always get the unit that you pay for.");
		objective.addLine("The hiring costs may be much higher than the cost for summoning.");
		objective.addLine("Sometimes an unit is not available to hire, in that case you can build more Mercenary Outposts or try your luck at summoning.");
		objective.addLine("");
		objective.addLine("Hire 3 mercenaries to complete this mission.");
		objective.setXY(x, y);
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Sign for the underground expedition lesson. Of all the tutorial signs, it is the only one
	 * that begins a quest.
	 */
	public static MapTrigger getExplorations(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("UNDERGROUND EXPEDITIONS");
		objective.addLine("On some areas you may find underground entrances that lead to a massive tunnel and cave system.");
		objective.addLine("These old dungeons usually have some treasures but also some enemies.");
		objective.addLine("You can send a single hero to explore.");
		objective.addLine("He will write a journal about the travel as he explores the tunnels.");
		objective.addLine("The entrance needs to be captured before anyone can enter.");
		objective.addLine("It is best if you send someone who is experienced and has good abilities as both are necessary to survive.");
		objective.addLine("You may find items, gold, materials and even other heroes who can join your team if you are lucky.");
		objective.addLine("");
		objective.addLine("To complete this mission, capture the underground entrance, send a hero to explore and wait for 10 journal entries.");
		objective.addLine("");
		objective.setXY(x, y);
		objective.setImageType(341);
		// Uses setBeginsQuestNoConfirm instead of setBeginsQuest, as getMalgornStart and
		// getNogardStart also do. Unlike those two, it adds no objective position.
		objective.setBeginsQuestNoConfirm(true);
		return objective;
	}
	
	/**
	 * Sign for the arena lesson. The boss levels (10, 20, 30 and 100, 200, 300) and the level 20
	 * goal are part of the text, not parameters of the trigger.
	 */
	public static MapTrigger getArena(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("THE ARENA");
		objective.addLine("There is another way to train your troops. There is a special building called Arena that is the gateway");
		objective.addLine("to another worlds. Each world is different. In some there are poisonous rain. In some magic is very strong ");
		objective.addLine("so mages can be very useful there. ");
		objective.addLine("In these worlds you can collect meron crystals that can be used to increase the power of your units.");
		objective.addLine("Due to the magical nature of these worlds the damage your team receives will be healed when they return.");
		objective.addLine("");
		objective.addLine("At levels 10, 20, 30... you will encounter a boss. If you win you get treasure and crystals. ");
		objective.addLine("At levels 100, 200, 300... you will encounter a special boss.");
		objective.addLine("In this mission you have to reach level 20 to complete.");
		objective.addLine("");
		objective.setXY(x, y);
		objective.setImageType(341);
		return objective;
	}
	
	/**
	 * Begins "FINDING RAKAEL" through setBeginsQuestNoConfirm and keeps the tutorial image type
	 * 341. No factory in this class names this title as a prerequisite.
	 */
	public static MapTrigger getMalgornStart(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("FINDING RAKAEL");
		objective.addLine("After twelve days of sailing you arrived at Malgorn Island. The kingdom is attacked by the largest");
		objective.addLine("draconian army ever seen so the king's generals sent you on this mission that could help win the war.");
		objective.addLine("You have to find Rakael, a great hero who is said to have lived here for the last two hundred years.");
		objective.addLine("");
		objective.addLine("The last great war was with the dark elves. They burned our towns and killed everyone they could. When they");
		objective.addLine("reached the capital it seemed all hope was lost. This was the time when Rakael appeared first.");
		objective.addLine("The legends say he fought the elves for days, and killed thousands of them. He reached the dark elf king and slay him.");
		objective.addLine("Then the elf princes began fighting each other for the crown. The war was over. When the elves retreated Rakael ");
		objective.addLine("left to find solitude in a remote monastery at Malgorn Island. According to the last report from the monks he is still");
		objective.addLine("at the monastery and alive. Seems like ageing does not affect him.");
		objective.addLine("");
		objective.addLine("You have to find him and ask for help. Your men is inexperienced and the island holds many dangers but you are ");
		objective.addLine("confident that you can reach the monastery at the center of the island. You were trained well, being both a captain ");
		objective.addLine("of the Royal Guard and a mage graduated at the Stilmoth Academy.");
		objective.addLine("You can take command of the local watchtower at the shore. It will serve as a base of operations.");
		objective.setXY(x, y);
		objective.setImageType(341);
		objective.setBeginsQuestNoConfirm(true);
		// Same objective cell (27, 52) as getReachMonastery and getNogardStart.
		objective.addObjective(new Pos(27, 52));
		return objective;
	}
	
	/**
	 * Begins "WAKE OF THE DRAGON" through setBeginsQuestNoConfirm. Image type 374 is used nowhere
	 * else in this class. No factory here names this title as a prerequisite.
	 */
	public static MapTrigger getNogardStart(int x, int y) {
		
		MapTrigger objective = new MapTrigger();
		objective.setTitle("WAKE OF THE DRAGON");
		objective.addLine("After hundred years of sleep the old wyrm called Nogard has finally awakened.");
		objective.addLine("Now it is looking for food and burns everything in its path.");
		objective.addLine("The locals are fleeing, refugees are trying to reach your fortifications before it is too late.");
		objective.addLine("If you can reach the refugee camps you can help the people there to reach a safe place.");
		objective.addLine("");
		objective.addLine("Try to fortify your positions and prepare your team before the dragon attacks your camp directly.");
		objective.addLine("");
		objective.setXY(x, y);
		objective.setImageType(374);
		objective.setBeginsQuestNoConfirm(true);
		// Same fixed objective cell (27, 52) as getMalgornStart. Placing this trigger elsewhere
		// through x, y leaves the objective unchanged.
		objective.addObjective(new Pos(27, 52));
		return objective;
	}
	
}
