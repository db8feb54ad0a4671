/*
 * Shows a detail panel for one selected unit: its stats, abilities, skills, effect icons and a
 * saturation bar. Unless it is built with noButtons, it also shows weapon and shield slots plus
 * potion and crystal buttons. Clicks go through withinBounds, which records the pressed slot in
 * buttonPressed and toggles one InventoryFrame, created at first use, or a CrystalFrame; each
 * opening path hides the other panel. The inventory frame calls back through the IItemHolder
 * methods, which read buttonPressed to pick a slot, reload the inventory from the player's bag and
 * call initBonuses. render and the item callbacks assume setSelUnit has already supplied a unit.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.AbilityType;
import com.galralix.game.units.Skill;
import com.galralix.game.units.Unit;

public class UnitInfoFrame extends Frame implements IItemHolder {
    private ItemButton weaponButton;
    private ItemButton shieldButton;
    private Button potionButton;
    private Button crystalButton;
    /**
     * Last slot clicked, compared by identity in equipItem, unequipItem and sellItem. For weapon
     * and shield it holds the inner Button of the ItemButton, and for potions it holds
     * potionButton itself.
     */
    private Button buttonPressed;
    private CrystalFrame crystalFrame;
    private Unit selUnit;
    private InventoryFrame invFrame;
    /**
     * Set by setSelUnit to whether the unit's team is an enemy; it selects both the frame's x
     * position and the text column offset in render.
     */
    boolean left = false;
    private static final int ROW_HEIGHT=20;
    private SCProgressBar foodBar;
    /**
     * When true, none of the four slot buttons is created, so every use of them is guarded by this
     * flag or by a null check.
     */
    private boolean noButtons;
    public static final int X=50;
    /**
     * Top edge used for the inventory and crystal frames: 555 on a 1600-wide screen, otherwise 75.
     * It is computed once when the class loads.
     */
    public static int Y=Helper.getScreenWidth() == 1600? 480 + 75 : 0 + 75;
    
    /**
     * The frame starts disabled with a 439x301 area. Both item buttons start with a NO_ITEM
     * placeholder until setSelUnit puts the unit's own gear in them.
     */
    public UnitInfoFrame(WarMageGame game, Loader loader, int x, int y, boolean noButtons) {
        super(game, loader, x, y, 439, 301);
        this.loader=loader;
        this.noButtons = noButtons;
        this.selUnit=null;
        frameArea=new Rectangle(x,y,439,301);
        enabled=false;
        foodBar = new SCProgressBar(game,220, 15);
        foodBar.setParent(this);
        if (!noButtons) {
            Button b = new Button(loader, 287, 182, 61, 61, 125);
            b.setHexMapCoords(true);
            b.setParent(this);
            Item it = new Item(ItemType.NO_ITEM);
            weaponButton = new ItemButton(it, b); 
            weaponButton.setItemXOffset(220);
            children.add(weaponButton);
            b=new Button(loader,352,182,61,61,126);
            b.setParent(this);
            b.setHexMapCoords(true);
            it = new Item(ItemType.NO_ITEM);
            shieldButton=new ItemButton(it, b);
            shieldButton.setItemXOffset(220);
            children.add(shieldButton);
            potionButton=new Button(loader,352,58,61,61,11,201);
            potionButton.setHexMapCoords(true);
            potionButton.setParent(this);
            children.add(potionButton);
            crystalButton=new Button(loader,352,119,61,61,11, 242);
            crystalButton.setHexMapCoords(true);
            crystalButton.setParent(this);
            children.add(crystalButton);
        }
    }
    /**
     * Same as the main constructor with slot buttons included.
     */
    public UnitInfoFrame(WarMageGame game, Loader loader, int x, int y) {
        this(game, loader, x, y, false);
    }
    
    /**
     * Only reports whether a click at (x, y) would land on this frame, its inventory or crystal
     * frame, or an enabled close button; nothing is toggled. It is always false while the frame is
     * disabled.
     */
    public boolean preCheckClick(int x, int y) {
        boolean res = false;
        if (enabled){
            if (!res && frameArea.contains(x, y)) {
                res=true;
            }
            if (!res && invFrame != null) {
                if (invFrame.preCheckClick(x, y)) {
                    res=true;
                }
            }
            if (!res && crystalFrame!=null) {
                if (crystalFrame.preCheckClick(x, y)) {
                    res=true;
                }
            }
            if (!res && closeButton != null && closeButton.isEnabled() && closeButton.getRect().contains(x, y)) {
                res=true;
            }
        }
        return res;
    }
    
    @Override
    public boolean withinBounds(int x, int y){
        // Unlike preCheckClick, this acts on the click. Each later check runs only while nothing
        // earlier has claimed it, in the order: base frame, inventory, crystal frame, weapon,
        // potion, shield, crystal button.
        boolean didIt=super.withinBounds(x, y);
        if (enabled) {
            if (!didIt && invFrame!=null) {
                didIt=invFrame.withinBounds(x, y);
            }
            if (!didIt && crystalFrame!=null) {
                didIt=crystalFrame.withinBounds(x, y);
            }
            
            ItemBag bag=Player.getInstance().getItemBag();
            int type;
            // Places side panels to the left of the frame, e.g. a friendly unit on a non-1600
            // screen has frame x 300, giving 300 - 439 + 140 = 1.
            int invX = (int)frameArea.x - (int)frameArea.width + 140;
            int invY = Y;
            if (!didIt && !noButtons) {
                didIt=weaponButton.withinBounds(x, y);
                // A slot click with no unit, or on an enemy unit, still returns true but opens
                // nothing.
                if (didIt && selUnit != null && !selUnit.getTeam().isEnemy()){
                    buttonPressed=weaponButton.getButton(); 
                    // Three-way toggle: create the inventory on first use, hide it if it is shown,
                    // otherwise re-filter it to the unit's slot type and show it.
                    if (invFrame==null){
                        type=selUnit.getItemSlotType();
                        invFrame=new InventoryFrame(game, loader, invX, invY, this, bag, weaponButton.getItem(), type);
                        invFrame.setCurrentItem(weaponButton.getItem()); 
                        enableInvFrame();
                    }else if (invFrame.isEnabled()){
                        invFrame.disable();
                    }
                    else{
                        type=selUnit.getItemSlotType();
                        invFrame.setSlotFilter(type);
                        enableInvFrame();
                        invFrame.setCurrentItem(weaponButton.getItem());
                    }
                }
            }
            if (!didIt && !noButtons) {
                didIt=potionButton.withinBounds(x, y);
                if (didIt && selUnit != null && !selUnit.getTeam().isEnemy()){
                    buttonPressed=potionButton;
                    if (invFrame==null){
                        // The potion slot filters by type 5 and passes no current item.
                        type=5;
                        invFrame=new InventoryFrame(game, loader, invX, invY, this, bag, null, type);
                        enableInvFrame();
                    }else if (invFrame.isEnabled()){
                        invFrame.disable();
                    }
                    else{
                        type=5;
                        invFrame.setSlotFilter(type);
                        enableInvFrame();
                        invFrame.setCurrentItem(null);
                    }
                }
            }
            if (!didIt && !noButtons) {
                didIt=shieldButton.withinBounds(x, y);
                if (didIt && selUnit != null && !selUnit.getTeam().isEnemy()){
                    buttonPressed=shieldButton.getButton();
                    if (invFrame==null){
                        // The shield filter is fixed at 2, the same slot type that equipItem
                        // accepts for the shield slot.
                        invFrame=new InventoryFrame(game, loader, invX, invY, this, bag, shieldButton.getItem(), 2);
                        invFrame.setSlotFilter(2);
                        enableInvFrame();
                        
                    }else if (invFrame.isEnabled()){
                        invFrame.disable();
                    }
                    else{
                        invFrame.setSlotFilter(2);
                        enableInvFrame();
                        invFrame.setCurrentItem(shieldButton.getItem());
                    }
                }
            }
            if (!didIt && !noButtons) {
                // Each click hands the current unit to the crystal frame and flips its visibility.
                // The inventory is hidden whether the crystal frame opens or closes.
                didIt=crystalButton.withinBounds(x, y);
                if (didIt){
                    if (crystalFrame==null){
                        crystalFrame=new CrystalFrame(game, loader, invX, invY);
                    }
                    crystalFrame.setSelUnit(selUnit);
                    crystalFrame.setEnabled(!crystalFrame.isEnabled());
                    if (invFrame!=null){
                        invFrame.disable();
                    }
                }
            }
        }
        return didIt;
    }
    /**
     * Shows the inventory and hides the crystal frame; both are placed at invX and invY, so only
     * one is shown at a time through these paths.
     */
    private void enableInvFrame() {
        invFrame.enable();
        if (crystalFrame != null) {
            crystalFrame.disable();
        }
    }
    
    @Override
    public void render(SpriteBatch batch) {
        float x = frameArea.x;
        float y = frameArea.y;
        if (enabled) {
            TextureRegion textureRegion = loader.lazyFetch(124);
            int width = textureRegion.getRegionWidth();
            int height = textureRegion.getRegionHeight();
            batch.draw(textureRegion, x, y, width, height);
            if (Player.getInstance().getItemBag().getItemQuantity(ItemType.HEAL_POTION) > 0) {
            } 
            if (selUnit.getHp() < selUnit.getMaxHp()) {
            }
            drawEffects(batch, x, y, width, height);
            if (!noButtons) {
                // Here a unit counts as enemy when its team is NONE or RIGHT. The two buttons are
                // re-enabled or disabled on every frame drawn.
                boolean enemy = (selUnit.getTeam()==Team.NONE || selUnit.getTeam()==Team.RIGHT);
                potionButton.setEnabled(!enemy);
                crystalButton.setEnabled(!enemy);
            }
            int cnt = 0;
            // Baseline of the top text row; later rows move down by ROW_HEIGHT, e.g. with y = 0
            // the top row is at 301 - 25 = 276.
            int yOff = (int)(frameArea.height+y-25);
            
            float xOff = 0;
            if (selUnit != null) {
                // xOff counts 64-pixel columns: a non-left unit on a non-1600 screen gets 6 + 0.2
                // = 6.2, so the stat column starts at 396.8 px; a left unit gets 1.4, i.e. 89.6
                // px.
                float baseX = Helper.getScreenWidth() == 1600? 13.7f : 6;
                xOff = (left? 1.2f : baseX) + 0.2f;
                foodBar.setValue(selUnit.getSaturation());
                this.font.draw(batch, "Level " + selUnit.getLevel() + " " + selUnit.getNiceName(), (xOff - 1) * 64, yOff + ROW_HEIGHT * (cnt++));
                // HP and Mana share row 1. HP uses a fixed offset while Mana consumes the counter,
                // so cnt is 2 after both.
                this.font.draw(batch, "HP: " + selUnit.getHp() + "/" + selUnit.getMaxHp(), xOff * 64, yOff - ROW_HEIGHT);
                this.font.draw(batch, "Mana: " + selUnit.getMana() + "/" + selUnit.getMaxMana(), xOff * 64+90, yOff - ROW_HEIGHT*(cnt++));
                this.font.draw(batch, "Actions: " + selUnit.getMaxAp(), xOff * 64, yOff - ROW_HEIGHT*(cnt++));
                this.font.draw(batch, getCloseCombatText(), xOff * 64, yOff - ROW_HEIGHT*(cnt++));
                this.font.draw(batch, "XP: " + Helper.incremental(selUnit.getXp()) +" (" + Helper.incremental(selUnit.getXpNeededToLevelUp()) + ")", xOff * 64, yOff - ROW_HEIGHT*(cnt++));
                this.font.draw(batch, "Armor: "+selUnit.getArmor(), xOff * 64, yOff - ROW_HEIGHT*(cnt++));
                xOff--;
                this.font.draw(batch, "Strength: " + selUnit.getAbility(AbilityType.STRENGTH), xOff * 64, yOff - ROW_HEIGHT*6);
                this.font.draw(batch, "Constitution: " + selUnit.getAbility(AbilityType.CONSTITUTION), xOff * 64+110, yOff - ROW_HEIGHT*6);
                // Rows 6 and 7 each hold three abilities. Only the third draw of each row advances
                // cnt, which equals 6 and then 7 there, keeping the counter in step for Perception
                // on row 8 and Skills on row 9.
                this.font.draw(batch, "Dexterity: " + selUnit.getAbility(AbilityType.DEXTERITY), xOff * 64+220, yOff - ROW_HEIGHT*(cnt++));
                this.font.draw(batch, "Charisma: " + selUnit.getAbility(AbilityType.CHARISMA), xOff * 64, yOff - ROW_HEIGHT*7);
                this.font.draw(batch, "Intelligence: " + selUnit.getAbility(AbilityType.INTELLIGENCE), xOff * 64+110, yOff - ROW_HEIGHT*7);
                this.font.draw(batch, "Wisdom: " + selUnit.getAbility(AbilityType.WISDOM), xOff * 64+220, yOff - ROW_HEIGHT*(cnt++));
                this.font.draw(batch, "Perception: " + selUnit.getAbility(AbilityType.PERCEPTION), xOff * 64, yOff - ROW_HEIGHT*(cnt++));
                this.font.draw(batch, "Skills: " , xOff * 64, yOff - ROW_HEIGHT*(cnt++));
                // skill lines continue below the last stats row
                for (Skill s : selUnit.getSkills()) {
                    // Skill lines start at row 10, each text taken from Skill.getInfo for this
                    // unit.
                    this.font.draw(batch, "- " + s.getInfo(selUnit), xOff * 64, yOff - ROW_HEIGHT*(cnt++));
                }
                
                xOff++;
                // The portrait sits 20 px left of the column before the text. Its y is 239.2, plus
                // 480 on a 1600-wide screen.
                batch.draw(selUnit.getTextureRegion(loader), (xOff-1) * 64 - 20, (Helper.getScreenWidth() == 1600? 480 : 0) + 239.2f);
            }
            // The food bar and saturation text appear only for LEFT, PLAYER and RIGHT teams.
            if (selUnit.getTeam() == Team.LEFT || selUnit.getTeam() == Team.PLAYER || selUnit.getTeam() == Team.RIGHT) {
                foodBar.render(batch);

                String saturationMsg = null;
                // A positive hunger modifier shows its bonus and a negative one shows the hunger
                // penalty text; zero shows a plain label.
                if (selUnit.getHungerModifier() > 0) { 
                    saturationMsg = "Well fed: +" + selUnit.getHungerModifier();
                } else if (selUnit.getHungerModifier() < 0) {
                    saturationMsg = "Hunger: 50% HP";
                } else {
                    saturationMsg = "Saturation";
                }
                // Placed at row 11 less 22 px, 180 px right of the restored stat column.
                this.font.draw(batch, saturationMsg, xOff * 64 + 180, yOff - ROW_HEIGHT*11-22);
            }
            // Child buttons are drawn after the text. The inventory and crystal frames are drawn
            // last, so they overlay the panel.
            for (Control c : children) {
                c.render(batch);
            }
            if (invFrame != null) {
                invFrame.render(batch);
            }
            if (crystalFrame != null) {
                crystalFrame.render(batch);
            }
        }
    }
    /**
     * Icons stack leftwards from 40 px inside the top-right corner. cnt advances only for effects
     * the unit has, so present icons pack without gaps, e.g. with effects 8 and 12 only, 8 takes
     * slot 0 and 12 takes slot 1, 20 px further left. Draw order is 7, 8, 9, 10, 14, 12, 11, 13.
     */
    private void drawEffects(SpriteBatch batch, float x, float y, int width, int height) {
        int cnt=0;
        drawEffect(batch, 7, width + x - 40, height + y - 40, selUnit.hasEffect(7) ? cnt++ : cnt);
        drawEffect(batch, 8, width + x - 40, height + y - 40, selUnit.hasEffect(8) ? cnt++ : cnt);
        drawEffect(batch, 9, width + x - 40, height + y - 40, selUnit.hasEffect(9) ? cnt++ : cnt);
        drawEffect(batch, 10, width + x - 40, height + y - 40, selUnit.hasEffect(10) ? cnt++ : cnt);
        drawEffect(batch, 14, width + x - 40, height + y - 40, selUnit.hasEffect(14) ? cnt++ : cnt);
        drawEffect(batch, 12, width + x - 40, height + y - 40, selUnit.hasEffect(12) ? cnt++ : cnt);
        drawEffect(batch, 11, width + x - 40, height + y - 40, selUnit.hasEffect(11) ? cnt++ : cnt);
        drawEffect(batch, 13, width + x - 40, height + y - 40, selUnit.hasEffect(13) ? cnt++ : cnt);
    }
    // maps a unit effect id to its icon texture id
    private void drawEffect(SpriteBatch batch,int effectType, float x, float y, int cnt) {
        // Draws nothing unless the unit has the effect. The increment in the draw call changes
        // only this local copy; the slot index comes from drawEffects.
        int textureType = 289;
        if (selUnit.hasEffect(effectType)){
            switch(effectType){
                case 7: textureType = 289; break;
                case 8: textureType = 290; break;
                case 9: textureType = 291; break;
                case 10: textureType = 292; break;
                case 11: textureType = 295; break;
                case 12: textureType = 294; break;
                case 13: textureType = 296; break;
                case 14: textureType = 293; break;
            }
            batch.draw(loader.lazyFetch(textureType), x - cnt++ * 20, y);
        }
    }
     /**
      * Builds "Close combat: " followed by base damage, the strength bonus text from
      * Helper.bonusText, " + " and the weapon's close combat bonus. It reads getWeapon directly,
      * relying on the slot holding a NO_ITEM item rather than nothing when empty.
      */
     private CharSequence getCloseCombatText() {
        CharSequence text;
        String strText = Helper.bonusText(selUnit.getCloseCombatBonus(AbilityType.STRENGTH));
        text = "Close combat: " + selUnit.getBaseDamage() + strText + " + " + selUnit.getWeapon().getCloseCombatBonus();
        return text;
    }
    /**
     * Moves only the frame rectangle; setSelUnit later overwrites x anyway.
     */
    @Override
    public void setXY(int x, int y) {
        frameArea.setPosition(x, y);
    }
    /**
     * Passing null only clears the field; buttons keep their last state.
     */
    public void setSelUnit(Unit selUnit) {
        this.selUnit = selUnit;
        if (selUnit != null) {
            boolean enemy=selUnit.getTeam().isEnemy(); 
            left=enemy;
            int offset = Helper.getScreenWidth() == 1600? 800 : 300;
            // Friendly units go right and enemies to x 0, e.g. on a 1600 screen a friendly unit
            // gets 0 + 800 = 800, an enemy -800 + 800 = 0.
            frameArea.x = (left? -offset : 0) + offset;
            if (!noButtons) {
                weaponButton.getButton().setEnabled(true);
                weaponButton.setItem(selUnit.getWeapon());
                // An equipped item uses texture 11; an empty slot uses its own empty texture, 125
                // for the weapon and 126 for the shield, the same ids the constructor passes.
                if (!(selUnit.getWeapon().getType() == ItemType.NO_ITEM)) {
                    weaponButton.getButton().setTexture(loader.lazyFetch(11));
                } else {
                    weaponButton.getButton().setTexture(loader.lazyFetch(125));
                }
                shieldButton.getButton().setEnabled(true);
                shieldButton.setItem(selUnit.getShield());
                if (!(selUnit.getShield().getType() == ItemType.NO_ITEM)) {
                    shieldButton.getButton().setTexture(loader.lazyFetch(11));
                } else {
                    shieldButton.getButton().setTexture(loader.lazyFetch(126));
                }
                potionButton.setEnabled(!enemy);
            }
            // Selecting an enemy closes the inventory, in line with withinBounds, which opens it
            // only for non-enemy units.
            if (enemy && invFrame!=null) {
                invFrame.disable();
            }
            if (crystalFrame!=null) {
                crystalFrame.setSelUnit(selUnit);
            }
        }
        
    }
    @Override
    public Rectangle getRect() {
        return frameArea;
    }
    @Override
    public void disable() {
        super.disable();
        if (invFrame != null) {
            invFrame.disable();
        }
        if (crystalFrame != null) {
            crystalFrame.disable();
        }
    }
    @Override
    public void close() {
        disable();
    }

    @Override
    public void equipItem(Item i) {
        ItemBag bag=Player.getInstance().getItemBag();
        if (selUnit != null) {
            if (buttonPressed == weaponButton.getButton() ) {
                        if (i.getSlotType() == 1 || i.getSlotType() == 4 || i.getSlotType() == 3) {
                            if (!(i.getType() == ItemType.NO_ITEM)) {
                                // The item's own slot type is passed as the target, so types 1, 3
                                // and 4 are all equipped through the weapon button.
                                bag.giveItemTo(selUnit, i, i.getSlotType());
                            }
                            invFrame.loadFromBag(bag);
                            weaponButton.setItem(selUnit.getWeapon());
                            weaponButton.getButton().setTexture(loader.lazyFetch(11));
                            selUnit.getWeapon().setEquipped(true);
                            selUnit.setMana(selUnit.getMaxMana());
                            //hack
                            selUnit.recalcMaxHp(selUnit.getBaseHp());
                        }
                    } else if (buttonPressed == shieldButton.getButton() && i.getSlotType() == 2) {
                        if (!(i.getType() == ItemType.NO_ITEM)) {
                            bag.giveItemTo(selUnit, i, 2);
                        }
                        invFrame.loadFromBag(bag);
                        shieldButton.setItem(selUnit.getShield());
                        shieldButton.getButton().setTexture(loader.lazyFetch(11));
                        selUnit.getShield().setEquipped(true);
                        selUnit.setMana(selUnit.getMaxMana());
                        //hack
                        selUnit.recalcMaxHp(selUnit.getBaseHp());
                    }
                } 
        // Runs in every case: the inventory is refreshed from the bag and hidden, and the unit's
        // bonuses are recomputed. It needs both invFrame and selUnit to be set.
        invFrame.loadFromBag(Player.getInstance().getItemBag());
        invFrame.disable();
        selUnit.initBonuses();
    }

    @Override
    public void unequipItem(Item i) {
        i.setEquipped(false);
        if (selUnit != null) {
            Item it = new Item(ItemType.NO_ITEM);
            if (buttonPressed == weaponButton.getButton()) {
                if (!(i.getType() == ItemType.NO_ITEM)) {
                    Player.getInstance().getItemBag().add(i);
                }
                weaponButton.setItem(it);
                weaponButton.getButton().setTexture(loader.lazyFetch(125));
                selUnit.setMana(selUnit.getMaxMana());

                selUnit.setWeapon(it);
                //hack
                selUnit.recalcMaxHp(selUnit.getBaseHp());
            } else if (buttonPressed == shieldButton.getButton()) {
                if (!(i.getType() == ItemType.NO_ITEM)) {
                    Player.getInstance().getItemBag().add(i);
                }
                shieldButton.setItem(it);
                shieldButton.getButton().setTexture(loader.lazyFetch(126));
                selUnit.setMana(selUnit.getMaxMana());

                selUnit.setShield(it);
                //hack
                selUnit.recalcMaxHp(selUnit.getBaseHp());
            }
        }
        invFrame.loadFromBag(Player.getInstance().getItemBag());
        selUnit.initBonuses();
    }

    @Override
    public void sellItem(Item i) {
        if (selUnit != null) {
            Item it = new Item(ItemType.NO_ITEM);
            if (buttonPressed == weaponButton.getButton()) {
                if (weaponButton.getItem() == i) {
                    invFrame.decreaseQuantity(1, i);
                    weaponButton.setItem(it);
                    weaponButton.getButton().setTexture(loader.lazyFetch(125));
                    selUnit.setWeapon(it);
                    
                } else {
                    if (!(i.getType() == ItemType.NO_ITEM)) {
                        Player.getInstance().getItemBag().decQuantity(i.getType(), 1);
                        invFrame.loadFromBag(Player.getInstance().getItemBag());
                    }
                }
                selUnit.setMana(selUnit.getMaxMana());

            } else if (buttonPressed == shieldButton.getButton()) {
                if (shieldButton.getItem() == i) {
                    invFrame.decreaseQuantity(1, i);
                    shieldButton.setItem(it);
                    shieldButton.getButton().setTexture(loader.lazyFetch(126));
                    selUnit.setShield(it);
                } else {
                    if (!(i.getType() == ItemType.NO_ITEM)) {
                        Player.getInstance().getItemBag().decQuantity(i.getType(), 1);
                    }
                }
                selUnit.setMana(selUnit.getMaxMana());
            }
            if (buttonPressed == potionButton) {
                // Potion sales go through the inventory frame's quantity count rather than the bag
                // directly.
                invFrame.decreaseQuantity(1, i);
            }
            Player.getInstance().addGold(100);
        }
        invFrame.loadFromBag(Player.getInstance().getItemBag());
        // The inventory is reloaded and bonuses recomputed even when no branch matched.
        selUnit.initBonuses();
        
    }

    @Override
    public void resume(Loader loader) {
        super.resume(loader);
        if (invFrame != null) {
            invFrame.resume(loader);
        }
        if (weaponButton != null) {
            weaponButton.getButton().resume(loader);
        }
        if (shieldButton != null) {
            shieldButton.getButton().resume(loader);
        }
        if (crystalButton != null) {
            crystalButton.resume(loader);
        }
        if (crystalFrame != null) {
            crystalFrame.resume(loader);
        }
        setSelUnit(selUnit);
    }

    @Override
    public void useItem(Item i) {
        selUnit.use(i);
    }

    /**
     * Stays null until the first weapon, potion or shield click on a friendly unit.
     */
    public InventoryFrame getInvFrame() {
        return invFrame;
    }

    /**
     * Stays null until the crystal button is first clicked.
     */
    public CrystalFrame getCrystalFrame() {
        return crystalFrame;
    }
    public Unit getSelUnit() {
        return selUnit;
    }
    
}
