/*
 * Task-driven carriers that haul wood, stone and minerals. For each idle carrier squad with a home
 * and no distant target, moveCarriers runs the handler for its task code. With no task, it picks
 * one: delivering material stored at home to an unfinished settlement first, otherwise gathering
 * nearby wood, quarry stone or minerals, and otherwise going home. Squads that have a target walk
 * toward it, and drop carried wood or stone when standing on a type-44 tile other than home.
 * Handlers set targets, pick up or drop items through the first unit's weapon slot, or reset the
 * task to NO_TASK so that the next call chooses again.
 */
package com.galralix.game.ai;

import com.galralix.game.PathFinder;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Scanner;
import com.galralix.game.Squad;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.util.LinkedList;
import java.util.List;

public class CarrierAI extends BasicAI {

    /**
     * Task codes are stored on the squad with setTask. NO_TASK (0) falls to the default branch,
     * which selects a new task.
     */
    static final int COLLECT_WOOD = 1;
    static final int COLLECT_FROM_QUARRY = 2;
    static final int WOOD_TO_BUILD_SITE = 3;
    static final int COLLECT_FROM_MINE = 4;
    static final int STONE_TO_BUILD_SITE = 5;
    private static final int NO_TASK = 0;
    static Scanner scanner = new Scanner();
    static PathFinder pathFinder = new PathFinder();

    public static void moveCarriers(World w) {

        // Squads to kill are collected in a list and removed after the loop, so the squad
        // collection is not changed while it is iterated.
        List<Squad> deadSquads = new LinkedList<Squad>();
        for (Squad squad : w.getSquads()) {
            boolean res = false;
            if (squad.containsUnit(UnitType.CARRIER)) {
                if (!squad.isMoving()) {

                    // tile, x and y are used only by the drop on a type-44 tile in the branch for
                    // squads that have a target.
                    Tile tile = w.getTile(squad.getPos());
                    int x = squad.getPos().getRoundedX();
                    int y = squad.getPos().getRoundedY();

                    // Handlers run only when the squad has no distant target, and that branch
                    // leaves res false.
                    if (squad.getDistantTarget() == null && squad.getHome() != null) {
                        int woodAtHome = w.getCollectibleQuantity(squad.getHome().getPos(), ItemType.WOOD);
                        int stoneAtHome = w.getCollectibleQuantity(squad.getHome().getPos(), ItemType.STONE);

                        switch (squad.getTask()) {
                            case COLLECT_WOOD:
                                collectWood(squad);
                                break;

                            case COLLECT_FROM_QUARRY:
                                collectFromQuarry(squad);
                                break;

                            case WOOD_TO_BUILD_SITE:
                                woodToBuildSite(squad);
                                break;

                            case COLLECT_FROM_MINE:
                                collectFromMine(squad);
                                break;

                            case STONE_TO_BUILD_SITE:
                                stoneToBuildSite(squad);
                                break;

                            default: {
                                // No task yet: pick one from what lies around
                                Pos woodPos = scanner.scanForItemType(squad.getPos(), true, true, ItemType.WOOD, 5);
                                // When the plain wood scan finds nothing, it falls back to a
                                // tile-based scan on type-41 tiles.
                                if (woodPos == null) woodPos = scanner.scanForItemTypeAtTile(squad.getPos(), true, 41, ItemType.WOOD, 3);
                                int woodAtWoodCutter = w.getCollectibleQuantity(woodPos, ItemType.WOOD);

                                Pos quarryPos = scanner.scanForItemTypeAtTile(squad.getPos(), true, 42, ItemType.STONE, 3);
                                int stoneAtQuarry = w.getCollectibleQuantity(quarryPos, ItemType.STONE);

                                Pos mineralPos = scanner.scanForItemTypes(squad.getPos(), true, Item.getMinerals(), 3);


                                // Deliveries take priority over gathering. Each unfinished
                                // settlement may overwrite the task, so the last matching
                                // settlement decides, and for any one settlement wood is chosen
                                // before stone.
                                for (Settlement settlement : w.getSettlements()) {
                                    if (settlement.getBuildProgress() < 100) {
                                        Pos buildSite = settlement.getPos();
                                        int woodMissing = w.getWoodMissingAtBuildSite(buildSite);
                                        int stoneMissing = w.getStoneMissingAtBuildSite(buildSite);

                                        if (buildSite != null && woodAtHome > 0 && woodMissing > 0) {
                                            squad.setTask(WOOD_TO_BUILD_SITE);
                                        } else if (buildSite != null && stoneAtHome > 0 && stoneMissing > 0) {
                                            squad.setTask(STONE_TO_BUILD_SITE);
                                        }
                                    }
                                }

                                // Example: with 3 wood at home and 2 at the cutter, COLLECT_WOOD
                                // is chosen. With 5 wood at home, the quarry is checked next.
                                if (squad.getTask() == NO_TASK) {
                                    if (woodPos != null && woodAtHome < 5 && woodAtWoodCutter > 0) {
                                        squad.setTask(CarrierAI.COLLECT_WOOD);
                                        // These breaks leave the switch early, so goHome runs only
                                        // when no gathering task was found.
                                        break;
                                    } else if (quarryPos != null && stoneAtHome < 5 && stoneAtQuarry > 0) {
                                        squad.setTask(CarrierAI.COLLECT_FROM_QUARRY);
                                        break;
                                    } else if (mineralPos != null) {
                                        squad.setTask(CarrierAI.COLLECT_FROM_MINE);
                                        break;
                                    }

                                    squad.goHome();
                                }
                                break;
                            }
                        }
                    } else {
                        // A carrier away from home that stands on a type-44 tile puts its wood or
                        // stone there as a collectible, empties its weapon slot and is sent home.
                        if ((tile.getType() == 44) && !squad.isAtHome()) {
                            if (squad.hasItem(ItemType.WOOD) || squad.hasItem(ItemType.STONE)) {
                                w.addCollectible(x, y, squad.getUnitList().get(0).getWeapon().getType());
                                squad.getUnitList().get(0).setWeapon(null);
                                squad.goHome();
                            }
                        }

                        if (squad.getPos().collide(squad.getDistantTarget())) {
                            squad.arrived();
                            res = true;
                        } else {
                            moveTowards(squad, squad.getDistantTarget(), true, true);
                            res = true;
                        }
                    }
                    // res is false only in the no-target branch. A carrier at home whose handler
                    // just reset its task, such as after unloading at home, is removed in the same
                    // call.
                    if (!res) {
                        if (squad.isAtHome() && squad.getTask() == NO_TASK) {
                            deadSquads.add(squad);
                        }
                    }
                }
            }
        }
        for (Squad deadSquad : deadSquads) {
            w.killSquad(deadSquad);
        }
    }

    /**
     * Works on the first unfinished settlement that still misses wood. A carrier with wood drops
     * it on the site and goes home, or else heads to the site. A carrier without wood picks one up
     * from its own tile and heads to the site, or goes home when wood waits there. If no
     * settlement gives work, the task is reset.
     */
    private static void woodToBuildSite(Squad squad) {
        World w = World.getInstance();
        int x = squad.getPos().getRoundedX();
        int y = squad.getPos().getRoundedY();
        boolean res = false;

        for (Settlement settlement : w.getSettlements()) {
            if (settlement.getBuildProgress() < 100) {
                Pos site = settlement.getPos();
                // Both quantities are read again for every settlement, but only the first
                // settlement that gives work is acted on because of the res guard.
                int woodAtSquad = w.getCollectibleQuantity(squad.getPos(), ItemType.WOOD);
                int woodAtHome = w.getCollectibleQuantity(squad.getHome().getPos(), ItemType.WOOD);

                if (site != null && !res) {
                    w.getCollectibleQuantity(site, ItemType.WOOD);
                    int woodMissing = w.getWoodMissingAtBuildSite(site);

                    if (woodMissing > 0) {
                        if (squad.hasItem(ItemType.WOOD)) {
                            if (squad.getPos().collide(site)) {
                                squad.getUnitList().get(0).setWeapon(null);
                                w.addCollectible(x, y, ItemType.WOOD);
                                // The drop is also sent to coop peers as a new collectible.
                                multiplayerAddCollectible(new Item(ItemType.WOOD, x, y));
                                squad.goHome();
                                res = true;
                            } else {
                                squad.setDistantTarget(site);
                                res = true;
                            }
                        } else {
                            // Pickup uses the tile the carrier stands on, which after goHome is
                            // the home tile holding the stored wood.
                            if (woodAtSquad > 0) {
                                w.consumeCollectible(squad.getPos().getRoundedX(), squad.getPos().getRoundedY(), ItemType.WOOD, 1);
                                Item wood = new Item(ItemType.WOOD);
                                squad.getUnitList().get(0).setWeapon(wood);
                                squad.setDistantTarget(site);
                                res = true;
                            } else if (woodAtHome > 0 && !squad.isAtHome()) {
                                squad.goHome();
                                res = true;
                            }
                        }
                    }
                }
            }
        }

        if (!res) {
            squad.setTask(NO_TASK);
        }
    }

    private static void stoneToBuildSite(Squad squad) {
        World w = World.getInstance();
        int x = squad.getPos().getRoundedX();
        int y = squad.getPos().getRoundedY();

        // The site comes from a build-site scan around the carrier, not from the settlement list
        // used for wood.
        Pos site = scanner.scanForBuildSites(squad.getPos(), 20, false, true);
        int stoneAtSquad = w.getCollectibleQuantity(squad.getPos(), ItemType.STONE);
        int stoneAtHome = w.getCollectibleQuantity(squad.getHome().getPos(), ItemType.STONE);

        if (site != null) {
            w.getCollectibleQuantity(site, ItemType.STONE);
            int stoneMissing = w.getStoneMissingAtBuildSite(site);

            if (stoneMissing > 0) {
                if (squad.hasItem(ItemType.STONE)) {
                    if (squad.getPos().collide(site)) {
                        squad.getUnitList().get(0).setWeapon(null);
                        w.addCollectible(x, y, ItemType.STONE);
                        multiplayerAddCollectible(new Item(ItemType.STONE, x, y));
                        squad.goHome();
                    } else {
                        squad.setDistantTarget(site);
                    }
                } else {
                    // A carrier at home reads the same pile for stoneAtSquad and stoneAtHome, so
                    // with stone there it picks one up rather than going home again.
                    if (stoneAtSquad > 0) {
                        w.consumeCollectible(squad.getPos().getRoundedX(), squad.getPos().getRoundedY(), ItemType.STONE, 1);
                        Item stone = new Item(ItemType.STONE);
                        squad.getUnitList().get(0).setWeapon(stone);
                        squad.setDistantTarget(site);
                    } else {
                        // The task is reset only when neither the carrier's tile nor home has
                        // stone, so a carrier away from a stocked home keeps the task while it
                        // walks back.
                        if (stoneAtHome > 0) {
                            if (!squad.isAtHome()) {
                                squad.goHome();
                            }
                        } else {
                            squad.setTask(NO_TASK);
                        }
                    }
                }
            } else {
                squad.setTask(NO_TASK);
            }
        } else {
            squad.setTask(NO_TASK);
        }
    }

    /**
     * Brings wood home one item at a time until home holds 5. A carrier with wood unloads at home
     * and resets its task, or else targets home. An empty carrier picks up wood when standing on
     * the found position, or targets it. It resets when no wood is left, and goes home and resets
     * when home is full.
     */
    private static void collectWood(Squad squad) {
        World w = World.getInstance();
        int x = squad.getPos().getRoundedX();
        int y = squad.getPos().getRoundedY();

        if (squad.getDistantTarget() == null) {
            int woodAtHome = w.getCollectibleQuantity(squad.getHome().getPos(), ItemType.WOOD);

            // Passes 7 to the wood scan, where task selection passed 5, and falls back to the
            // type-41 tile scan in the same way.
            Pos woodPos = scanner.scanForItemType(squad.getPos(), true, true, ItemType.WOOD, 7);
            if (woodPos == null) woodPos = scanner.scanForItemTypeAtTile(squad.getPos(), true, 41, ItemType.WOOD, 3);
            int woodQuantity = w.getCollectibleQuantity(woodPos, ItemType.WOOD);

            if (squad.hasItem(ItemType.WOOD)) {
                if (squad.isAtHome()) {
                    squad.getUnitList().get(0).setWeapon(null);
                    w.addCollectible(x, y, ItemType.WOOD);
                    multiplayerAddCollectible(new Item(ItemType.WOOD, x, y));
                    squad.setTask(NO_TASK);
                } else {
                    squad.setDistantTarget(squad.getHome().getPos());
                }
            } else {
                // Example: 4 wood at home and 3 at woodPos with the carrier on it: one is picked
                // up, and on the next call the carrier holds wood and targets home.
                if (woodAtHome < 5) {
                    if (woodQuantity > 0) {
                        if (woodPos.collide(squad.getPos())) {
                            // The tile's collectible, fetched without a type, is put in the weapon
                            // slot, and then one wood is consumed from the tile.
                            Item item = w.getCollectible(x, y);
                            squad.getUnitList().get(0).setWeapon(item);
                            w.consumeCollectible(x, y, ItemType.WOOD, 1);
                        } else {
                            squad.setDistantTarget(woodPos);
                        }
                    } else {
                        squad.setTask(NO_TASK);
                    }
                } else {
                    squad.goHome();
                    squad.setTask(NO_TASK);
                }
            }
        } else {
            // This branch walks with onlyRoads false, unlike the road-only steps in moveCarriers.
            if (squad.getPos().collide(squad.getDistantTarget())) {
                squad.arrived();
            } else {
                moveTowards(squad, squad.getDistantTarget(), false, true);
            }
        }
    }

    /**
     * Works like collectWood but for stone from type 42 tiles.
     */
    private static void collectFromQuarry(Squad squad) {
        World w = World.getInstance();
        int x = squad.getPos().getRoundedX();
        int y = squad.getPos().getRoundedY();

        if (squad.getDistantTarget() == null) {
            int stoneAtHome = w.getCollectibleQuantity(squad.getHome().getPos(), ItemType.STONE);

            // Only the tile-based scan on type-42 tiles is used, with no plain item scan.
            Pos quarryPos = scanner.scanForItemTypeAtTile(squad.getPos(), true, 42, ItemType.STONE, 3);
            int stoneAtQuarry = w.getCollectibleQuantity(quarryPos, ItemType.STONE);

            if (squad.hasItem(ItemType.STONE)) {
                if (squad.isAtHome()) {
                    squad.getUnitList().get(0).setWeapon(null);
                    w.addCollectible(x, y, ItemType.STONE);
                    multiplayerAddCollectible(new Item(ItemType.STONE, x, y));
                    squad.setTask(NO_TASK);
                } else {
                    squad.setDistantTarget(squad.getHome().getPos());
                }
            } else {
                if (stoneAtHome < 5) {
                    if (stoneAtQuarry > 0) {
                        if (quarryPos.collide(squad.getPos())) {
                            Item item = w.getCollectible(x, y);
                            squad.getUnitList().get(0).setWeapon(item);
                            w.consumeCollectible(x, y, ItemType.STONE, 1);
                        } else {
                            squad.setDistantTarget(quarryPos);
                        }
                    } else {
                        squad.setTask(NO_TASK);
                    }
                } else {
                    squad.goHome();
                    squad.setTask(NO_TASK);
                }
            }
        } else {
            if (squad.getPos().collide(squad.getDistantTarget())) {
                squad.arrived();
            } else {
                moveTowards(squad, squad.getDistantTarget(), false, true);
            }
        }
    }

    /**
     * Minerals are delivered into the player's item bag rather than onto a home pile, and there is
     * no stock limit at home.
     */
    private static void collectFromMine(Squad squad) {
        World w = World.getInstance();
        int x = squad.getPos().getRoundedX();
        int y = squad.getPos().getRoundedY();
        if (squad.getDistantTarget() == null) {
            Pos mineralPos = scanner.scanForItemTypes(squad.getPos(), true, ItemType.getMinerals(), 5);

            // hasItem is given the whole mineral list, so any carried mineral counts.
            if (squad.hasItem(ItemType.getMinerals())) {
                if (squad.isAtHome()) {
                    // The carried Item goes into the player's bag before the slot is cleared, and
                    // the task is then reset.
                    Player.getInstance().getItemBag().add(squad.getUnitList().get(0).getWeapon());
                    squad.getUnitList().get(0).setWeapon(null);
                    squad.setTask(NO_TASK);
                } else {
                    squad.goHome();
                }
            } else {
                if (mineralPos == null) {
                    squad.setTask(NO_TASK);
                } else if (mineralPos.collide(squad.getPos())) {
                    // A clone is carried, so the carried Item is a separate object from the tile
                    // collectible that consumeCollectible then reduces.
                    Item item = w.getCollectible(x, y).clone();
                    squad.getUnitList().get(0).setWeapon(item);
                    w.consumeCollectible(x, y, item.getType(), 1);
                } else {
                    squad.setDistantTarget(mineralPos);
                }
            }
        } else {
            if (squad.getPos().collide(squad.getDistantTarget())) {
                squad.arrived();
            } else {
                moveTowards(squad, squad.getDistantTarget(), false, true);
            }
        }
    }

}
