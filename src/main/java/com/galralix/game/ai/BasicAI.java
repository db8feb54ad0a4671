/*
 * Shared movement and hauling helpers for the squad AIs. moveTowards moves a squad one hex along a
 * path cached on the squad, and computes a new path only when the squad has none. When no free
 * neighbouring path node exists, it tries a random adjacent step and clears the path so it is
 * rebuilt next time. transferItems carries single items of one type between two positions, using
 * the first unit's weapon slot as the carried item. multiplayerAddCollectible mirrors a new
 * collectible to the network in coop games.
 */
package com.galralix.game.ai;

import com.galralix.game.Helper;
import com.galralix.game.PathFinder;
import com.galralix.game.PathPos;
import com.galralix.game.Pos;
import com.galralix.game.Scanner;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.world.World;

import java.util.Arrays;

public class BasicAI {
    static Scanner scanner = new Scanner();
    static PathFinder pathFinder = new PathFinder();

    /**
     * Returns true only when a step was started during this call. It does nothing and returns
     * false when target is null or the squad has no moves left. onlyRoads and optimist are passed
     * unchanged to findPath.
     */
    protected static boolean moveTowards(Squad squad, Pos target, boolean onlyRoads, boolean optimist) {
        boolean res = false;
        if (target != null && squad.getMoves() > 0) {
            if (squad.getPath() == null) {
                // The path is computed over every Team value and kept on the squad until a blocked
                // step clears it.
                pathFinder.findPath(squad.getPos(), target, Arrays.asList(Team.values()), onlyRoads, optimist);
                squad.setPath(pathFinder.getPath());
            }

            boolean exit = false;
            boolean blocked = true;
            PathPos posToDelete = null;
            // Nodes with a null parent are skipped. Once exit is set, later nodes are ignored, so
            // only the first adjacent node with no visible squad on it is used.
            for (PathPos p : squad.getPath()) {
                if (p != null && p.parent != null) {
                    if (!exit) {
                        if (squad.getPos().isHexDistanceOne(p)) {
                            if (World.getInstance().getSquadAt(p) == null) { // Can't move on visible squads.
                                res = true;
                                exit = true;
                                squad.setMoveTarget(p);
                                squad.startMovement(false, true);
                                squad.startMovement(false, false);
                                posToDelete = p;
                                blocked = false;
                            }
                        }
                    }
                }
            }
            // The used node is removed after the for-each loop, because removing it inside the
            // loop would change the list while it is being iterated.
            if (posToDelete != null) {
                squad.getPath().remove(posToDelete);
            }

            // blocked stays true when no usable adjacent node was found, including when the path
            // is empty.
            if (blocked) {
                // Try to step onto a random neighbouring tile and recompute the path later
                Pos randomTarget = new Pos();
                int x = squad.getX();
                int y = squad.getY();

                // Each axis is offset by dice(3) minus 2 from the squad's tile. The candidate is
                // used only if it is empty, passable and exactly one hex away, so any offset that
                // is not a hex neighbour is rejected.
                randomTarget.set(Helper.dice(3) + x - 2, Helper.dice(3) + y - 2);

                if (World.getInstance().isGroundEmptyAndPassable(randomTarget, null)) {
                    if (squad.getPos().isHexDistanceOne(randomTarget)) {
                        res = true;
                        squad.setMoveTarget(randomTarget);
                        squad.startMovement(false, true);
                        squad.startMovement(false, false);
                    }
                }
                // The path is dropped whether or not the random step happened, so the next call
                // plans again from wherever the squad now stands.
                squad.setPath(null);
            }
            return res;
        } else {
            return res;
        }
    }

    /**
     * Returns false only when the destination already holds a pile of this type with at least 5
     * items. Otherwise it sets a target or moves one item, and returns true.
     */
    public static boolean transferItems(Squad squad, Pos from, Pos to, ItemType type) {
        boolean res = false;
        int x = squad.getPos().getRoundedX();
        int y = squad.getPos().getRoundedY();
        World w = World.getInstance();

        Item material = w.getCollectible(to, type);

        // Hauling continues while the destination lacks a pile of this type with a quantity of 5
        // or more.
        if (material == null || material.getType() != type || material.getQuantity() < 5) {
            if (!squad.hasItem(type)) {

                Pos target = from;
                squad.setDistantTarget(target);

                if (from.collide(squad.getPos())) {
                    if (w.getCollectibleQuantity(from, type) > 0) {
                        // Picking up one item means putting a new Item of the type in the first
                        // unit's weapon slot and taking one from the source pile.
                        squad.getUnitList().get(0).setWeapon(new Item(type));
                        w.consumeCollectible(from.getRoundedX(), from.getRoundedY(), type, 1);
                    }
                }
                res = true;

            } else { // has item
                // On arrival at the destination, the carried item is added to an existing pile or
                // starts a new one at the squad's rounded tile, and the weapon slot is then
                // emptied.
                if (to.collide(squad.getPos())) {
                    Item wood = w.getCollectible(to, type);
                    if (wood == null) {
                        w.addCollectible(x, y, type);
                    } else {
                        wood.incQuantity(1);
                    }

                    squad.getUnitList().get(0).setWeapon(null);

                    res = true;
                } else {
                    squad.setDistantTarget(to);
                    res = true;
                }
            }
        }
        return res;
    }

    protected static void multiplayerAddCollectible(Item item) {
        if (WarMageGame.isCoopGame()) {
            WarMageGame.getInstance().getNetwork().sendAddCollectible(item);
        }
    }
}
