/*
 * Moves refugee squads that are not already moving. A squad with a distant target walks toward it
 * on roads or reports arrival. A squad without a target that stands on a type-44 tile, or that
 * scanForBuilding finds one near, is removed, and the player receives 50 gold along with a dialog.
 * Removals happen after the loop, so the squad collection is not changed while it is iterated.
 */
package com.galralix.game.ai;

import com.galralix.game.PathFinder;
import com.galralix.game.Player;
import com.galralix.game.Scanner;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.screens.SCScreen;
import com.galralix.game.world.World;

import java.util.LinkedList;
import java.util.List;

public class RefugeeAI extends BasicAI {

    private static final int NO_TASK = 0;
    static Scanner scanner = new Scanner();
    static PathFinder pathFinder = new PathFinder();

    public static void moveRefugees(World w) {

        List<Squad> deadSquads = new LinkedList<Squad>();
        for (Squad squad : w.getSquads()) {
            boolean res = false;
            // Refugees are selected by isRefugee rather than by unit type, unlike builders and
            // carriers.
            if (squad.isRefugee()) {
                if (!squad.isMoving()) {
                    if (squad.getDistantTarget() != null) {
                        if (squad.getPos().collide(squad.getDistantTarget())) {
                            squad.arrived();
                            res = true;
                        } else {
                            moveTowards(squad, squad.getDistantTarget(), true, true);
                            res = true;
                        }
                    } else {
                        // Refugee reached a building: reward the player and remove the squad
                        if (w.getTile(squad.getPos()).getType() == 44 || scanner.scanForBuilding(44, squad.getPos(), 2) != null) {
                            deadSquads.add(squad);
                            Player.getInstance().addGold(50);
                            // The world screen shows the dialog first, and the reward line is then
                            // appended to it.
                            SCScreen screen = WarMageGame.getInstance().getScreenManager().getWorldScreen();
                            screen.displayDialog("A refugee arrived.");
                            screen.getDialog().addText("You received 50 gold reward!");
                        }
                    }
                    // res stays false only in the no-target branch, where a squad at home with
                    // NO_TASK is also queued for removal.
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
}
