/*
 * Drives a turn-based battle one tick at a time: execute returns at once while paused, counts down
 * waitTicks after a unit acts, runs the healing phase between fights, and otherwise hands control
 * to doCombat. doCombat lets units act only once every living unit has settled and no arrows, fire
 * arrows, splashes or effects of type 6 or 3 remain. It then gives each unit that has AP one
 * randomly ordered try. When nobody has AP left, a new round restores AP. The winner is kept in a
 * field, so later ticks can finish the battle once all signs are gone.
 */
package com.galralix.game;

import com.badlogic.gdx.utils.Timer;
import com.galralix.game.effect.Effect;
import com.galralix.game.screens.DungeonScreen;
import com.galralix.game.units.Unit;

import java.util.LinkedList;
import java.util.List;

public class Tick {
	Squad squad;
	Timer victoryTimer;

	long ticks = 0;
	/**
	 * Ticks still to skip after a unit acted; doCombat sets it to 5 so that action can play out
	 * before the next one starts.
	 */
	int waitTicks = 0;

	private String state = "";

	private boolean victoryCountdownStarted = false;
	private boolean vicCountEnd = false;

	/**
	 * Living non-enemy and enemy units as counted by the last calculateWinnerTeam call; here they
	 * are only read into the state string.
	 */
	private int left = 0;
	private int right = 0;

	Team winner = Team.NONE;

	private boolean healing = false;
	private boolean paused = false;

	public List<Unit> ableUnits = new LinkedList<Unit>();

	private DungeonScreen gameScreen;
	private WarMageGame game;

	public Tick(DungeonScreen gameScreen, WarMageGame game) {
		this.gameScreen = gameScreen;
		this.game = game;
	}

	/**
	 * Clears the battle outcome and the tick counter; waitTicks, healing, paused and the squad
	 * keep their values.
	 */
	public void reset() {
		winner = Team.NONE;
		victoryCountdownStarted = false;
		vicCountEnd = false;
		left = 0;
		right = 0;
		ticks = 0;
	}

	public void execute() {
		if (paused) {
			return;
		}

		// The counter advances before the wait check, so skipped ticks still count toward the
		// every-20-ticks healing cadence.
		ticks++;

		if (waitTicks > 0) {
			waitTicks--;
			return;
		}

		if (healing) {
			if (ticks % 20L == 0) {
				Dungeon.getInstance().getSigns().add(new Sign(new Pos(5.5f, 4), 5, "Healing..."));
				squad.healAll(true, true, 0, 5);
			}
			// Healing ends only once the squad reports full HP, and the next enemy wave is
			// deployed at that moment through game.getEndless(), so healing expects an endless
			// mode to be set.
			if (squad.isAtFullHp()) {
				healing = false;
				game.getEndless().deployEnemies(this, squad, gameScreen.getEnemySquad(), this.gameScreen);
			}
			return;
		}

		Dungeon map = Dungeon.getInstance();

		if (gameScreen.getLootFrame() != null && gameScreen.getLootFrame().isEnabled()) {
			return;
		}

		doCombat(ticks, map);
	}

	private void doCombat(long ticks, Dungeon map) {
		Boolean someoneMoved;
		Boolean allIdle = true;
		for (Unit unit : map.getUnits()) {
			if (unit.getState() != Unit.STATE_IDLE && unit.getState() != Unit.STATE_ATTACK && unit.getState() != Unit.STATE_SHOOT && unit.getState() != Unit.STATE_PREPARING_SPELL
					&& unit.getState() != Unit.STATE_DEAD && unit.getState() != Unit.STATE_DYING && unit.getState() != Unit.STATE_BLOB_EATING
					&& unit.isAlive()) {
				// A unit held in a moving state for more than 10 state-time units is forced idle,
				// but it still counts as busy on this pass.
				if (unit.getStateTime() > 10.f) {
					// somebody hangs, set him idle
					unit.setState(Unit.STATE_IDLE);
				}
				allIdle = false;
			}
		}

		Boolean noMoreThings = true;

		if (map.firearrows.size > 0) {
			noMoreThings = false;
		}

		if (map.arrows.size > 0) {
			noMoreThings = false;
		}

		if (map.splashes.size > 0) {
			noMoreThings = false;
		}

		for (Effect effect : map.getEffects()) {
			if (effect.getType() == 6 || effect.getType() == 3) {
				noMoreThings = false;
			}
		}

		someoneMoved = false;

		// NOT EVERYONE IS IDLE YET OR ARROWS MOVE OR SPLASHES EXIST
		if (allIdle == false || noMoreThings == false) {
			// do nothing because somewone is still moving
		} else {
			// Units with AP are drawn at random and each is removed after its turn whether or not
			// doAction did anything, so every able unit gets exactly one try per settled pass.
			this.ableUnits.clear();
			// all units finished their motion, now tell them to act
			for (Unit unit : map.getUnits()) {
				if (unit.getAp() > 0 && unit.isAlive()) {
					this.ableUnits.add(unit);
				}
			}
			boolean exit = false;

			while (this.ableUnits.size() > 0 && exit == false) {
				int size = this.ableUnits.size();
				int index = Helper.dice(size) - 1;
				Unit randomlyPicked = this.ableUnits.get(index);
				if (randomlyPicked.doAction()) {
					someoneMoved = true;
					waitTicks = 5;
				}
				this.ableUnits.remove(index);
			}

		}

		boolean someoneStillHasAp = false;
		for (Unit unit : map.getUnits()) {
			if (unit.getAp() > 0 && unit.isAlive()) {
				someoneStillHasAp = true;
			}
		}

		state = "All idle:" + allIdle + " someMoved:" + someoneMoved + " noMoreThings:" + noMoreThings + " someHasAp:"
				+ someoneStillHasAp + " left:" + left + " right:" + right + " vicCountStarted:"
				+ victoryCountdownStarted + " vicCountEnd:" + vicCountEnd;

		// A new round starts only when everything has settled, nobody acted this pass and no
		// living unit has AP; dead units are moved only after the upkeep loop has run.
		if (allIdle && !someoneMoved && noMoreThings && !someoneStillHasAp) {
			System.out.println("restore APs");
			for (Unit unit : map.getUnits()) {
				if (unit.isAlive()) {
					unit.restoreAp();
					unit.manaRegen();
					unit.takePoisonDamage();
				}
			}
			Dungeon.getInstance().moveDeadUnits();
		}

		// Once a winner is set, each later tick waits until no signs remain before ending the
		// battle or, in endless mode, starting the next level.
		if (winner != Team.NONE) {
			// winner already decided: strip effect type 5 from every unit
			for (Unit unit : map.getUnits()) {
				if (unit.hasEffect(5)) {
					unit.removeEffect(5);
				}
			}

			if (Dungeon.getInstance().getSignsSize() == 0) {
				vicCountEnd = true;
				if (game.getEndless() == null) {
					gameScreen.battleOver(winner);
				} else {
					gameScreen.initNextLevel(winner, ticks);
				}
			}
			return;
		}

		winner = calculateWinnerTeam();
		if (winner != Team.NONE) {
			gameScreen.setWinner(winner);
			this.startVictory(winner);
		}
	}

	private void startVictory(Team winner) {
		this.victoryCountdownStarted = true;
		gameScreen.giveRewards();
	}

	private Team calculateWinnerTeam() {
		Team winner = Team.NONE;
		left = 0;
		right = 0;
		for (Unit unit : Dungeon.getInstance().getUnits()) {
			if (unit.isAlive()) {
				if (unit.getTeam().isEnemy()) {
					right++;
				} else {
					left++;
				}
			}
		}

		// The right-side check runs second, so when both sides are empty it decides the result:
		// left 0 and right 0 gives LEFT.
		if (left == 0) {
			winner = Team.RIGHT;
		}
		if (right == 0) {
			winner = Team.LEFT;
		}
		return winner;
	}

	public String getState() {
		return state;
	}

	public boolean isHealing() {
		return healing;
	}

	public void setHealing(boolean healing) {
		this.healing = healing;
	}

	public void pause() {
		paused = true;
	}

	public void play() {
		paused = false;
	}

	public void setSquad(Squad squad) {
		this.squad = squad;
	}

}
