/*
 * Drives builder squads each tick. Every idle squad that contains a builder and has a home either
 * walks toward its distant target or, with no target, looks for a build site near home. When a
 * site is found, it may move wood from the player's bag to the home tile and then calls build.
 * build first works on the unfinished settlement under the squad, then targets another unfinished
 * settlement whose materials are ready, and otherwise heads home. A builder with nothing to do
 * while at home is stored in deadSquad and killed after the loop.
 */
package com.galralix.game.ai;

import com.galralix.game.Helper;
import com.galralix.game.PathFinder;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Scanner;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.units.UnitType;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.World;

public class BuilderAI extends BasicAI {

    static Scanner scanner = new Scanner();
    static PathFinder pathFinder = new PathFinder();

    /**
     * deadSquad holds a single squad, so at most one builder is removed per call. The removal
     * happens after iterating the squad map, so the map is not changed while it is traversed.
     */
    public static void moveBuilders(World w) {

        Squad deadSquad = null;
        for (Squad squad : w.getSquadMap().values()) {
            boolean res = false;
            if (squad.containsUnit(UnitType.BUILDER)) {
                if (squad.getHome() != null) {
                    if (!squad.isMoving()) {
                        if (squad.getDistantTarget() == null) {
                            // The site found here only decides whether to top up wood and call
                            // build. build locates settlements on its own.
                            Pos site = scanner.scanForBuildSites(squad.getHome().getPos(), 4, false, false);
                            if (site != null) {
                                int woodPresent = w.getCollectibleQuantity(site, ItemType.WOOD);
                                int woodMissing = w.getWoodMissingAtBuildSite(site);

                                Helper.info("BuilderAI", "woodPresent " + woodPresent + " Wood missing" + woodMissing);

                                // Supply the home tower with wood from the player's bag
                                if (woodMissing >= 0 && woodPresent < Math.min(5, woodMissing)) {
                                    int woodAtTower = w.getCollectibleQuantity(squad.getHome().getPos(), ItemType.WOOD);
                                    // Wood is taken from the bag only when the home tile holds
                                    // none, so the home is not refilled while a pile is still
                                    // there.
                                    if (woodAtTower == 0) {
                                        if (Player.getInstance().getItemBag().getItemQuantity(ItemType.WOOD) >= 5) {
                                            Player.getInstance().getItemBag().decQuantity(ItemType.WOOD, 5);
                                            // Five wood leave the player's bag, and a collectible
                                            // is added at the home tile with its quantity then
                                            // raised by 4.
                                            w.addCollectible(squad.getHome().getPos().getRoundedX(), squad.getHome().getPos().getRoundedY(), ItemType.WOOD).incQuantity(4);
                                        }
                                    }
                                }

                                if (!res) {
                                    res = build(w, squad);
                                }
                            }

                            // No site was found or build gave no work. A squad already at home is
                            // marked for removal; any other squad is sent home.
                            if (!res) {
                                if (squad.isAtHome()) {
                                    deadSquad = squad;
                                } else {
                                    squad.setDistantTarget(squad.getHome().getPos());
                                }
                                res = true;
                            }
                        } else {
                            // A squad that has a target either reports arrival or takes one
                            // road-only step toward it.
                            if (squad.getPos().collide(squad.getDistantTarget())) {
                                squad.arrived();
                                res = true;
                            } else {
                                moveTowards(squad, squad.getDistantTarget(), true, true);
                                res = true;
                            }
                        }

                        if (!res) {
                            if (squad.getMoves() > 0) {
                                deadSquad = squad;
                            }
                        }
                    }
                }
            }
        }
        // Only the squad recorded last in the loop is killed.
        if (deadSquad != null) {
            w.killSquad(deadSquad);
        }
    }

    /**
     * Tries three options in order and returns true as soon as one gives the squad work. If no
     * settlement qualifies and the squad is already home, it returns false.
     */
    private static boolean build(World w, Squad squad) {
        boolean res = false;
        int x = squad.getPos().getRoundedX();
        int y = squad.getPos().getRoundedY();

        Settlement settlement = World.getSettlementAt(squad.getPos());

        // Only a settlement under the squad whose progress is below 100 can be built on directly.
        if (settlement != null && settlement.getBuildProgress() < 100) {
            Pos site = settlement.getPos();
            if (settlement != null) {
                int woodMissing = w.getWoodMissingAtBuildSite(site);
                int stoneMissing = w.getStoneMissingAtBuildSite(site);

                if (squad.getPos().collide(settlement.getPos())) {

                    // If there is any wood or already 0 wood needed here
                    Item wood = World.getInstance().getCollectible(x, y);
                    // A step needs all stone delivered, plus wood on the tile, no wood missing, or
                    // building already begun.
                    if (((wood != null && wood.getQuantity() > 0) || woodMissing == 0 || settlement.getBuildProgress() > 0) && stoneMissing == 0) {
                        res = true;
                        squad.getRepresentativeUnit(1).resetStateTime();
                        Helper.playSound(UnitFactory.getLoader(), Helper.dice(3) + 1019 - 1);
                        squad.spendMove(1);

                        // Example: no wood missing gives min(100, 25) = 25. A wood price of 5
                        // gives 100 / 5 = 20. A price of 2 gives 50, which is capped at 25.
                        int progressMade = Math.min((woodMissing == 0) ? 100 : 100 / settlement.getWoodPrice(), 25);

                        settlement.build(progressMade);

                        // Each build step consumes one wood from the squad's tile.
                        World.getInstance().consumeCollectible(x, y, ItemType.WOOD, 1);

                        // In coop games the step is sent to the peer with the site, type and team.
                        if (WarMageGame.isCoopGame()) {
                            WarMageGame.getInstance().getNetwork().sendBuild(site, settlement.getType(), settlement.getTeam());
                        }
                    }
                }
            }
        }

        if (!res) {
            // The loop does not break, so the last qualifying settlement in iteration order
            // becomes the target.
            for (Settlement s : w.getSettlements()) {
                if (s.getBuildProgress() < 100) {
                    Pos site = s.getPos();
                    if (s != null) {
                        int woodMissing = w.getWoodMissingAtBuildSite(site);
                        int stoneMissing = w.getStoneMissingAtBuildSite(site);

                        // The settlement under the squad is skipped, since it already failed the
                        // direct build check above.
                        if (!squad.getPos().collide(s.getPos())) {
                            int woodAtSite = World.getInstance().getCollectibleQuantity(site, ItemType.WOOD);
                            if ((woodMissing == 0 || woodAtSite > 0) && stoneMissing == 0) {
                                squad.setDistantTarget(s.getPos());
                                res = true;
                            }
                        }
                    }
                }
            }
        }

        // As a last resort the builder is sent home. This counts as work only when it is away from
        // home, so an idle builder already at home returns false and is removed by moveBuilders.
        if (!res) {
            Pos target = squad.getHome().getPos();
            squad.setDistantTarget(target);

            if (target != null) {
                if (!squad.isAtHome()) {
                    res = true;
                }
            }
        }
        return res;
    }
}
