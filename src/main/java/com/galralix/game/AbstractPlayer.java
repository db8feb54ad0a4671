/*
 * Keeps a player's units and resources: a squad with a 4x4 formation, a loose unit list kept
 * sorted by type, an item bag, and counters for gold, food and crystal. Food is capped by how many
 * type-6 settlements the world reports for the player team. Food and crystals never drop below
 * zero, while gold has no bounds.
 */
package com.galralix.game;

import com.galralix.game.item.ItemBag;
import com.galralix.game.units.Unit;
import com.galralix.game.world.World;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class AbstractPlayer{
    protected Squad squad;
    protected ArrayList<Unit> units;
    protected ItemBag itemBag;
    protected Integer gold;
    protected Integer food;
    protected double crystal = 0;
    protected String name;

    /**
     * Heals every unit in the list, then every occupied formation slot. The loops assume the
     * formation is at least 4x4, and empty (null) slots are skipped.
     */
    public void healAll(int hp) {
        for(Unit u : units){
            u.heal(hp);
        }
        for(int i = 0; i < 4; i++){
            for(int j = 0; j < 4; j++){
                if(squad.getFormation()[i][j] != null)
                    squad.getFormation()[i][j].heal(hp);
            }
        }
    }

    public ArrayList<Unit> getUnits() {
        return units;
    }

    public void clearUnits(){
        units.clear();
    }

    /**
     * Appending and then re-sorting keeps the list ordered by type name after every addition.
     */
    public void addUnitAndSort(Unit u){
        units.add(u);
        sortUnits();
    }

    private void sortUnits(){
        // Orders units by the string form of their type. Collections.sort is stable, so units of
        // the same type keep the order they were added in.
        Collections.sort(units, new Comparator<Unit>() {
            @Override
            public int compare(Unit t1, Unit t2) {
                return t1.getType().toString().compareTo(t2.getType().toString());
            }
        });
    }

    public Squad getSquad() {
        return squad;
    }

    public Unit getMyUnit() {
        return squad.getFormation()[0][0];
    }

    /**
     * gold must be set before this is called, because the Integer is unboxed for the addition.
     */
    public void addGold(int quantity) {
        gold += quantity;
    }

    public void subtractGold(int quantity) {
        gold -= quantity;
    }

    public void setSquad(Squad squad){
        this.squad = squad;
    }

    public ItemBag getItemBag() {
        return itemBag;
    }

    public void setItemBag(ItemBag itemBag) {
        this.itemBag = itemBag;
    }

    public void addFood(int quantity) {
        food += quantity;
        // food storage is capped at 100 per player-owned farm (settlement type 6)
        int amount = World.getInstance().getSettlementCount(6, Team.PLAYER);
        // Example: with two such settlements the cap is 200, so food 180 plus 50 ends at 200. With
        // none the cap is 0.
        food = Math.min(amount * 100, food);
    }

    public void reduceFood(int quantity) {
        food -= quantity;
        // Example: food 10 reduced by 15 ends at 0, not -5.
        food = Math.max(food, 0);
    }

    public void addCrystal(long quantity) {
        crystal += quantity;
    }

    public void spendCrystals(double quantity) {
        crystal -= quantity;
        crystal = Math.max(crystal, 0);
    }

    public Integer getGold() {
        return gold;
    }

    public void setGold(Integer gold) {
        this.gold = gold;
    }

    public Integer getFood() {
        return food;
    }

    public void setFood(Integer food) {
        this.food = food;
    }

    public double getCrystal() {
        return crystal;
    }

    public void setCrystal(Long crystal) {
        this.crystal = crystal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
