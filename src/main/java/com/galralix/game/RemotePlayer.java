/*
 * Holds a lazily built singleton player whose starting squad is created and placed in the world as
 * soon as the instance first exists. getInstance assigns the instance before calling
 * addStartingUnits, which fills the squad through that static field. Which units are placed
 * depends on Config.isDevMode. The squad is then tagged as the remote player's team, set at a
 * fixed map position and added to the World. Summoning scrolls are kept as individual items in the
 * item bag rather than as a counter.
 */
package com.galralix.game;

import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.world.World;

import java.util.ArrayList;

public class RemotePlayer extends AbstractPlayer{

    /**
     * addStartingUnits reads this field directly, so it must be assigned before that method runs.
     */
    private static RemotePlayer instance;

    public RemotePlayer() {
        init(false);
    }

    private void init(boolean firstTime) {
        itemBag = new ItemBag();
        units = new ArrayList<Unit>();

        squad = new Squad();
    }

    public static RemotePlayer getInstance() {
        if (instance == null) {
            instance = new RemotePlayer();
            // Runs after the assignment, so the getInstance call inside addStartingUnits returns
            // the new instance without recursing.
            addStartingUnits();
        }
        return instance;
    }

    public static void addStartingUnits() {
        final UnitFactory factory = UnitFactory.getInstance();

        // Normal mode: the miner and two peasants go to the unit list, while six units are placed
        // straight into formation rows 1 and 2.
        if ( ! Config.isDevMode() ) { // Default, clean squad.
            instance.clearUnits();
            Unit unit = factory.buildMiner(0, 0, Team.LEFT);
            instance.addUnitAndSort(unit);
            unit = factory.buildPeasant(0, 0, Team.LEFT);
            instance.addUnitAndSort(unit);
            unit = factory.buildPeasant(0, 0, Team.LEFT);
            instance.addUnitAndSort(unit);
            instance.getSquad().getFormation()[1][2] = factory.buildArcher(0, 0, Team.LEFT);
            unit = factory.buildArchmage(0, 0, Team.LEFT);
            instance.getSquad().getFormation()[1][1] = unit;
            instance.getSquad().getFormation()[1][0] = factory.buildArcher(0, 0, Team.LEFT);
            instance.getSquad().getFormation()[2][2] = factory.buildDwarf(0, 0, Team.LEFT);
            instance.getSquad().getFormation()[2][1] = factory.buildDwarf(0, 0, Team.LEFT);
            instance.getSquad().getFormation()[2][0] = factory.buildDwarf(0, 0, Team.LEFT);
        } else {
            // ONLY ON DEV:
            instance.setSquad(new Squad());
            instance.getUnits().clear();
            // Every dev unit is raised to this level; eight slots are filled and [1][1] stays
            // empty.
            int level = 1;
            Unit unit = factory.buildDwarf(0, 0, Team.LEFT);
            unit.levelUpToLevel(level);
            instance.getSquad().getFormation()[0][0] = unit;
            unit = factory.buildDwarf(0, 0, Team.LEFT);
            unit.levelUpToLevel(level);
            instance.getSquad().getFormation()[0][1] = unit;
            unit = factory.buildDwarf(0, 0, Team.LEFT);
            unit.levelUpToLevel(level);
            instance.getSquad().getFormation()[0][2] = unit;
            unit = factory.buildLizardmanShaman(0, 0, Team.LEFT);
            unit.levelUpToLevel(level);
            instance.getSquad().getFormation()[1][0] = unit;
            unit = factory.buildDwarf(0, 0, Team.LEFT);
            unit.levelUpToLevel(level);
            instance.getSquad().getFormation()[1][2] = unit;
            unit = factory.buildArcher(0, 0, Team.LEFT);
            unit.levelUpToLevel(level);
            instance.getSquad().getFormation()[2][0] = unit;
            unit = factory.buildDwarf(0, 0, Team.LEFT);
            unit.levelUpToLevel(level);
            instance.getSquad().getFormation()[2][1] = unit;
            unit = factory.buildLizardmanShaman(0, 0, Team.LEFT);
            unit.levelUpToLevel(level);
            instance.getSquad().getFormation()[2][2] = unit;
        }

        final Squad mySquad = getInstance().getSquad();
        // Units are built on Team.LEFT, and the squad as a whole is then tagged REMOTE_PLAYER.
        mySquad.setTeam(Team.REMOTE_PLAYER);
        mySquad.getPos().set(21, 48);
        // The move target is the squad's own rounded position (21, 48), so the squad starts out
        // standing still.
        mySquad.setMoveTarget(new Pos(mySquad.getPos().getRoundedX(), mySquad.getPos().getRoundedY()));
        World.getInstance().addSquad(mySquad);
    }

    public int getSummoningScrolls() {
        // The count is the bag's quantity for the scroll item type, not a separate field.
        return itemBag.getItemQuantity(ItemType.SUMMONING_SCROLL);
    }

    public void addSummoningScrolls(int summoningScrolls) {
        // Adds one Item per scroll, so 3 adds three items, and zero or a negative count adds none.
        for (int i = 0; i < summoningScrolls; i++) {
            itemBag.add(new Item(ItemType.SUMMONING_SCROLL));
        }
    }

    public void subtractSummoningScrolls(int summoningScrolls) {
        itemBag.decQuantity(ItemType.SUMMONING_SCROLL, summoningScrolls);
    }
}
