/*
 * Holds the single player's state (item bag, units, squad, skills, quests, mana, gold, food)
 * together with its adventure. getInstance fills a static instance on first use. It loads from
 * Preferences on WebGL and from file elsewhere, and builds a fresh player when loading yields
 * null; resetPlayer clears it so the next call loads again. Both constructors run init, which
 * creates the bag, unit list and squad before addThings and initAdventure use them.
 * addStartingUnits and clearMercenaries act on the static instance, not on the object they are
 * called on.
 */
package com.galralix.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.galralix.game.adventure.Adventure;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Skill;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.world.World;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("serial")
public class Player extends AbstractPlayer {
   public List<MapTrigger> quests;
   private Mission mission;
   /**
    * Shared player returned by getInstance; null until the first call or after resetPlayer.
    */
   protected static Player instance = null;
   public boolean tutorialFinished = false;

   private LinkedList<Skill> skills; // Player's skills.
   public Date nextEatingAt; // the next time people eat
   public boolean gotStartingSquad = false;
   /**
    * Kept between 0 and 100 by spendMana and gainMana; setMana stores whatever it is given.
    */
   private Integer mana;
   public boolean campaignFinished;
   public Adventure adventure;

   public Player() {
      init(false);
   }

   public Player(boolean tutorial) {
      init(tutorial);
   }

   public static void resetPlayer() {
      instance = null;
   }

   public void addThings(boolean tutorial) {
      if (Config.isDevMode()) {
         itemBag.add(new Item(ItemType.GOLDEN_AXE));
         itemBag.add(new Item(ItemType.INTERDIMENSIONAL_CHEST));
      }
      // A tutorial start gives 2000 gold and any other start 0; food always starts at 40.
      gold = tutorial ? 2000 : 0;
      food = 40;
   }

   public void initAdventure() {
      adventure = new Adventure();
      campaignFinished = false;
      // Each new adventure clears the campaign flag and heals all units by 9999.
      healAll(9999);
   }

   private void init(boolean tutorial) {
      itemBag = new ItemBag();
      units = new ArrayList<Unit>();
      skills = new LinkedList<Skill>();
      quests = new LinkedList<MapTrigger>();
      mana = 0;
      mission = new Mission();
      // Starts at (17, 49), the same spot addStartingUnits moves the squad to.
      squad = new Squad(17, 49, Team.PLAYER);
      addThings(tutorial);
      initAdventure();
   }

   /**
    * Get the player instance.
    */
   public static Player getInstance() {
      return getInstance(false);
   }

   public static Player getInstance(boolean tutorial) {
      if (instance == null) {
         Helper.info("Player", "Getting a Player instance");

         // Either loader may return null, which falls through to building a new player below.
         if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            Helper.info("Player", "Loading player from Preferences (GWT)");
            instance = GwtFileUtil.gwtLoadPlayer();
         } else {
            instance = FileUtil.loadPlayer();
         }

         // loading failed, create a new player.
         if (instance == null) {
            instance = new Player(tutorial);
            // The first meal date comes from Helper.getFutureDate(0, 1, 0), set only for newly
            // built players.
            instance.setNextEatingAt(Helper.getFutureDate(0, 1, 0));
            if (tutorial) {
               Helper.info("Player", "Adding starting units");
               // addStartingUnits reads the static field, so instance must be assigned before this
               // call.
               addStartingUnits();
            }

            if (Config.isDevMode()) {
               instance.addGold(100000);
            }
         }

         // Runs for loaded and new players alike, once each time the instance is created.
         Date now = new Date();
         Adventure adv = instance.getAdventure();
         adv.setLastUpdate(now);
      }

      return instance;
   }

   /**
    * Add Starting stuff into the Player.
    */
   public static void addStartingUnits() {
      UnitFactory uf = UnitFactory.getInstance();

      // Outside dev mode there are three units in the list and two in formation row 1 with 10000
      // hp. In dev mode a new squad gets three level-1 Draconian Kings across row 0.
      if (!Config.isDevMode()) {
         instance.clearUnits();
         Unit miner = uf.buildMiner(0, 0, Team.LEFT);
         instance.addUnitAndSort(miner);
         Unit peasant = uf.buildPeasant(0, 0, Team.LEFT);
         instance.addUnitAndSort(peasant);
         Unit peasant2 = uf.buildPeasant(0, 0, Team.LEFT);
         instance.addUnitAndSort(peasant2);

         instance.getSquad().getFormation()[1][1] = uf.buildOrcMage(0, 0, Team.LEFT);
         instance.getSquad().getFormation()[1][1].setHp(10000);
         instance.getSquad().getFormation()[1][0] = uf.buildArcher(0, 0, Team.LEFT);
         instance.getSquad().getFormation()[1][0].setHp(10000);
      } else {
         // this is for testing
         instance.setSquad(new Squad());
         instance.clearUnits();
         Unit unit;

         int level = 1;

         unit = uf.buildDraconianKing(0, 0, Team.LEFT);
         unit.levelUpToLevel(level);
         instance.getSquad().getFormation()[0][0] = unit;

         unit = uf.buildDraconianKing(0, 0, Team.LEFT);
         unit.levelUpToLevel(level);
         instance.getSquad().getFormation()[0][1] = unit;

         unit = uf.buildDraconianKing(0, 0, Team.LEFT);
         unit.levelUpToLevel(level);
         instance.getSquad().getFormation()[0][2] = unit;
      }

      // The instance is already set here, so getInstance returns it without loading again. The
      // move target equals the rounded current position, (17, 49), so the squad stands still once
      // added to the world.
      Squad s = Player.getInstance().getSquad();
      s.setTeam(Team.PLAYER);
      s.getPos().set(17, 49);
      s.setMoveTarget(new Pos(s.getPos().getRoundedX(), s.getPos().getRoundedY()));
      World.getInstance().addSquad(s);
   }

   public int getSummoningScrolls() {
      return itemBag.getItemQuantity(ItemType.SUMMONING_SCROLL);
   }

   public void addSummoningScrolls(int quantity) {
      // Adds one Item per scroll; a quantity of zero or less adds nothing.
      for (int i = 0; i < quantity; i++) {
         itemBag.add(new Item(ItemType.SUMMONING_SCROLL));
      }
   }

   public void subtractSummoningScrolls(int quantity) {
      itemBag.decQuantity(ItemType.SUMMONING_SCROLL, quantity);
   }

   public Adventure getAdventure() {
      return adventure;
   }

   public List<MapTrigger> getQuests() {
      return quests;
   }

   public void addQuest(MapTrigger quest) {
      // Uses the quest's equals, so the same trigger is never listed twice.
      if (!quests.contains(quest)) {
         quests.add(quest);
      }
   }

   public Date getNextEatingAt() {
      return nextEatingAt;
   }

   public void setNextEatingAt(Date eatingAt) {
      this.nextEatingAt = eatingAt;
   }

   public boolean isCampaignFinished() {
      return campaignFinished;
   }

   public void setCampaignFinished(boolean campaignFinished) {
      this.campaignFinished = campaignFinished;
   }

   /**
    * Learn the skill of a skill book item.
    */
   public void learnSkill(Item item) {
      Skill skill = null;

      // Each book maps to a fixed skill type: fireball 17, heal 18, blob 19. The skill is added
      // only if that type is not known yet, and the player is saved either way.
      switch (item.getType()) {
      case SKILL_BOOK_FIREBALL:
         skill = new Skill(17);
         break;
      case SKILL_BOOK_HEAL:
         skill = new Skill(18);
         break;
      case SKILL_BOOK_BLOB:
         skill = new Skill(19);
         break;
      default:
         break;
      }

      if (!hasSkill(skill.getSkillType())) {
         skills.add(skill);
      }
      FileUtil.savePlayer();

   }

   /**
    * test if the player has the skill.
    */
   public boolean hasSkill(int skillType) {
      boolean r = false;
      // Scans the whole list without stopping early; an empty list gives false.
      for (Skill s : skills) {
         if (s.getSkillType() == skillType) {
            r = true;
         }
      }
      return r;
   }

   public void spendMana(int value) {
      // Floored at zero: with 30 mana, spending 50 leaves 0.
      mana = Math.max(0, mana - value);
   }

   public void resetMana() {
      mana = 100;
   }

   public void gainMana(int value) {
      // Capped at 100: 90 plus 25 gives 100. At 100 or more, nothing changes.
      if (mana < 100) {
         mana += value;
         mana = Math.min(mana, 100);
      }
   }

   public Mission getMission() {
      return mission;
   }

   public LinkedList<Skill> getSkills() {
      return skills;
   }

   public void setSkills(LinkedList<Skill> skills) {
      this.skills = skills;
   }

   public boolean isTutorialFinished() {
      return tutorialFinished;
   }

   public void setTutorialFinished(boolean tutorialFinished) {
      this.tutorialFinished = tutorialFinished;
      // Saves only when the tutorial is marked finished; clearing the flag is not saved.
      if (tutorialFinished) {
         FileUtil.savePlayer();
      }
   }

   public boolean isGotStartingSquad() {
      return gotStartingSquad;
   }

   public void setGotStartingSquad(boolean gotStartingSquad) {
      this.gotStartingSquad = gotStartingSquad;
   }

   public Integer getMana() {
      return mana;
   }

   public void setMana(Integer mana) {
      this.mana = mana;
   }

   /**
    * Remove mercenary units from the squad and the unit list, reporting their usage to the owners.
    */
   public void clearMercenaries() {
      // Each mercenary in the squad is reported to its owner over the network, then removed from
      // both the unit list and the squad.
      for (Unit u : getInstance().getSquad().getUnitList()) {
         if (u.getTeam().equals(Team.MERCENARY)) {
            WarMageGame.getInstance().getNetwork().sendMercenaryUsage(u.getOwner());
            getInstance().getUnits().remove(u);
            getInstance().getSquad().remove(u);
         }
      }
   }
}
