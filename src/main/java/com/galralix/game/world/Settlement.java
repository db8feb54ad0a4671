/*
 * Models a building tile on the world grid that belongs to a team and holds guard squads, assigned
 * units, gold, ammo, a build percentage and a refresh time, and it spawns squads into the World
 * singleton. The constructor registers the tile in the World grid and, by composition or tile
 * type, spawns a guard squad, adds three units or sets up an empty watchtower guard. When called,
 * spawnChance may place roaming squads next to caves and keep ruins. write and read persist the
 * state under quoted keys with nested JSON strings, so read must rebuild the same shape write
 * produced. demolish, destroy and burnIt take the settlement out of the World's settlement list
 * and replace or burn a grid tile.
 */
package com.galralix.game.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

/**
 * Settlement that a player or an enemy can own. Settlements can create units.
 */
public class Settlement extends Tile {

	/**
	 * Cap checked by spawnChance against the size of armies; spawning goes through the World, not
	 * this list.
	 */
	public static final int ARMY_LIMIT = 3;
	/**
	 * Squads tied to this settlement; a watchtower keeps its guard squad at index 0, which write
	 * and read rely on.
	 */
	private LinkedList<Squad> armies;
	protected LinkedList<Unit> assignedUnits;
	protected int gold;
	@Deprecated
	private Date refreshAt;
	/**
	 * Refresh time kept only as a formatted string, so it persists as plain text; getRefreshAt
	 * parses it again on each call.
	 */
	private String refreshAtStr;
	/**
	 * Percentage from 0 to 100; the full constructors set it to 100, and canBeViewed needs exactly
	 * 100.
	 */
	private int buildProgress = 0;
	protected Pos pos;
	private Team team;
	/**
	 * Watchtowers start with 6; decreaseAmmo subtracts with no lower bound.
	 */
	protected int ammo;

	/**
	 * Used for deserialization: type starts as PLAINS and pos stays null until read restores both.
	 */
	public Settlement() {
		super(Tile.PLAINS);
		init();
	}

	/**
	 * init runs first so the lists exist and team is NONE before the given team overwrites it.
	 */
	public Settlement(int type, Pos pos, Team team, int guardSquadComposition) {
		super(type);
		init();
		this.pos = new Pos(pos.x, pos.y);
		this.team = team;
		// Registration is skipped while the World grid is not yet created, so the tile is not
		// placed in the grid then.
		if (World.getInstance().getTiles() != null) {
			World.getInstance().getTiles()[pos.getRoundedX()][pos.getRoundedY()] = this;
		}
		// A nonzero composition always wins; the per-type setup below runs only for composition 0.
		if (guardSquadComposition != 0) {
			spawnSquad(World.getInstance().getSquads(), guardSquadComposition, pos.getRoundedX(), pos.getRoundedY(), team, true);
		} else {
			// Caves, keep ruins and mines get nothing at creation; caves and keep ruins spawn
			// later through spawnChance.
			if (getType() != Tile.CAVE && getType() != Tile.KEEP_RUIN && getType() != Tile.MINE) {
				if (getType() == Tile.UNDERGROUND_ENTRANCE) {
					spawnSquad(World.getInstance().getSquads(), 1, pos.getRoundedX(), pos.getRoundedY(), team, true);
				} else if (getType() == Tile.UNIT_STORE) {
					UnitFactory factory = UnitFactory.getInstance();
					this.assignedUnits.add(factory.summonUnit());
					this.assignedUnits.add(factory.summonUnit());
					this.assignedUnits.add(factory.summonUnit());
				} else if (getType() == Tile.WATCHTOWER) {
					ammo = 6;
					addEmptyGuardSquad();
				}
			}
		}
		// Set last so every settlement built through this constructor counts as finished.
		buildProgress = 100;
	}

	public Settlement(int type, Pos pos, Team team) {
		this(type, pos, team, 0);
	}

	private void init() {
		armies = new LinkedList<Squad>();
		assignedUnits = new LinkedList<Unit>();
		gold = 0;
		team = Team.NONE;
	}

	public Pos getPos() {
		return pos;
	}

	/**
	 * Synchronized so concurrent callers do not interleave the check and the spawn; ORC_DWELLING_1
	 * never spawns here, and only the CAVE type, not CAVE_2 or CAVE_3, is handled.
	 */
	public synchronized void spawnChance(Collection<Squad> squads) {
		if (this.armies.size() < Settlement.ARMY_LIMIT && getType() != Tile.ORC_DWELLING_1) {
			if (getType() == Tile.CAVE) {
				if (Helper.dice(10) < 2) {
					// Composition is the roll plus 7, e.g. a roll of 3 gives composition 10.
					int armyComposition = Helper.dice(6) + 7;
					spawnSquad(squads, armyComposition, pos.getRoundedX(), pos.getRoundedY(), this.team, false);
				}
			} else if (getType() == Tile.KEEP_RUIN) {
				int dice = Helper.dice(6);
				if (dice < 3) {
					// The same roll sets the composition, e.g. a roll of 2 passes the check and
					// gives composition 32.
					spawnSquad(squads, dice + 30, pos.getRoundedX(), pos.getRoundedY(), this.team, false);
				}
			}
		}
	}

	/**
	 * Non-guard squads move one tile in a rolled direction; guard squads stay on the given tile.
	 */
	private void spawnSquad(Collection<Squad> squads, int composition, int x, int y, Team team, boolean guard) {
		if (!guard) {
			// Each case from 1 to 6 is one neighbour offset; any other roll leaves x and y
			// unchanged.
			switch (Helper.dice(6)) {
			case 1:
				x++;
				break;
			case 2:
				x--;
				break;
			case 3:
				y++;
				break;
			case 4:
				y--;
				break;
			case 5:
				x--;
				y++;
				break;
			case 6:
				x++;
				y--;
				break;
			}
		}
		// If the target is occupied or impassable, nothing spawns and nothing is logged.
		if (World.getInstance().isGroundEmptyAndPassable(new Pos(x, y), null)) {
			Squad squad = new Squad(composition, x, y, null, false);
			squad.setTeam(team);
			World.getInstance().addSquad(squad);
			Gdx.app.log("Settlement", "Spawned an non-army at " + this.pos.getRoundedX() + " " + this.pos.getRoundedY() + " not-guarding: "
					+ guard);
		}
	}

	private boolean isEmpty(Collection<Squad> squads, Pos pos) {
		boolean res = true;
		for (Squad squad : squads) {
			int x = squad.getPos().getRoundedX();
			int y = squad.getPos().getRoundedY();
			if (x == pos.getRoundedX() && y == pos.getRoundedY()) {
				res = false;
			}
		}
		return res;
	}

	public void assign(Unit unit) {
		this.assignedUnits.add(unit);
	}

	public LinkedList<Squad> getArmies() {
		return armies;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public LinkedList<Unit> getAssignedUnits() {
		return assignedUnits;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	/**
	 * Burns whatever tile sits at this settlement's grid position, normally this object, since the
	 * constructor stored it there.
	 */
	public void destroy() {
		World.getInstance().getSettlements().remove(this);
		World.getInstance().getTiles()[this.pos.getRoundedX()][this.pos.getRoundedY()].burn();
	}

	public static Settlement findAt(int tx, int ty) {
		Settlement result = null;
		// Coordinates of zero or below return null without reading the grid.
		if (tx > 0 && ty > 0) {
			Tile tile = World.getInstance().getTiles()[tx][ty];
			if (tile instanceof Settlement) {
				result = (Settlement) tile;
			}
		}
		return result;
	}

	/**
	 * The squad argument is not read; the tile at the given x and y is burned, not necessarily
	 * this one.
	 */
	public void burnIt(Squad squad, int x, int y) {
		World.getInstance().getSettlements().remove(this);
		World.getInstance().getTiles()[x][y].burn();
	}

	public Date getRefreshAt() {
		return this.refreshAtStr != null && !this.refreshAtStr.isEmpty() ? Helper.parseDate(this.refreshAtStr) : null;
	}

	public void setRefreshAt(Date refreshAt) {
		this.refreshAtStr = Helper.formatDate(refreshAt);
	}

	/**
	 * Ready when there is no refresh time or it is now or past, e.g. a refresh time 5000 ms ahead
	 * gives 5000 remaining and not ready.
	 */
	public boolean isReady() {
		boolean ready = true;
		if (getRefreshAt() != null) {
			long timeRemaining = getRefreshAt().getTime() - new Date().getTime();
			if (Math.max(timeRemaining, 0) != 0) {
				ready = false;
			}
		}
		return ready;
	}

	public long getTimeRemaining() {
		// Goes negative once the refresh time has passed, and is 0 when none is set.
		return getRefreshAt() != null ? getRefreshAt().getTime() - new Date().getTime() : 0;
	}

	public int getAmmo() {
		return this.ammo;
	}

	public void setAmmo(int ammo) {
		this.ammo = ammo;
	}

	public void decreaseAmmo(int value) {
		ammo -= value;
	}

	@Override
	public void write(Json json) {
		super.write(json);
		// Keys include literal quote characters, and read must look them up the same way.
		json.writeValue("\"refreshAtStr\"", this.refreshAtStr); // stored as
																// string
		Json jsonChild = new Json();
		// pos is embedded as a JSON string, not as a nested object, and read decodes it with a
		// separate Json instance.
		String posJson = jsonChild.toJson(this.pos);
		json.writeValue("\"pos\"", posJson);
		json.writeValue("\"ammo\"", ammo);
		json.writeValue("\"buildProgress\"", buildProgress);
		// Team is wrapped in extra quotes here, which read strips before calling Team.valueOf.
		json.writeValue("\"team\"", "\"" + team.toString() + "\"");
		Json unitJson = new Json();
		int cnt = 1;
		// Units are numbered from unit_1 upward, one key each.
		for (Unit unit : this.assignedUnits) {
			String unitTxt = unitJson.toJson(unit);
			json.writeValue("\"unit_" + (cnt++) + "\"", unitTxt);
		}
		cnt = 1;
		// Only a watchtower saves its first army's units as guardUnit1, guardUnit2 and so on.
		if (this.type == Tile.WATCHTOWER) {
			if (this.armies != null) {
				if (this.armies.size() > 0) {
					if (this.armies.get(0) != null) {
						for (Unit unit : this.armies.get(0).getUnitList()) {
							String unitTxt = unitJson.toJson(unit);
							json.writeValue("\"guardUnit" + (cnt++) + "\"", unitTxt);
						}
					}

				}
			}
		}
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		// Runs first so this.type is restored before the WATCHTOWER check below.
		super.read(json, jsonData);
		this.refreshAtStr = Helper.getString(jsonData, "\"refreshAtStr\"");
		String posStr = Helper.getString(jsonData, "\"pos\"");
		this.ammo = Helper.getInt(jsonData, "\"ammo\"");
		// A value of -999 from Helper.getInt is replaced, with 0 for ammo and 100 for build
		// progress.
		this.ammo = this.ammo == -999 ? 0 : this.ammo;
		this.buildProgress = Helper.getInt(jsonData, "\"buildProgress\"");
		if (this.buildProgress == -999) {
			this.buildProgress = 100;
		}
		Json jsonChild = new Json();
		this.pos = jsonChild.fromJson(Pos.class, posStr);
		this.team = Team.valueOf(Helper.getString(jsonData, "\"team\"").replaceAll("\"", ""));

		// Only the first three unit keys are read back.
		String unit1Str = Helper.getString(jsonData, "\"unit_1\"");
		String unit2Str = Helper.getString(jsonData, "\"unit_2\"");
		String unit3Str = Helper.getString(jsonData, "\"unit_3\"");
		JsonReader reader = new JsonReader();
		Unit unit1 = Helper.readUnitJson(reader, unit1Str);
		Unit unit2 = Helper.readUnitJson(reader, unit2Str);
		Unit unit3 = Helper.readUnitJson(reader, unit3Str);
		if (unit1 != null) {
			this.assignedUnits.add(unit1);
		}
		if (unit2 != null) {
			this.assignedUnits.add(unit2);
		}
		if (unit3 != null) {
			this.assignedUnits.add(unit3);
		}
		// A new empty guard squad is created, and the three saved guard units go into row 2,
		// columns 0 to 2, of its formation.
		if (this.type == Tile.WATCHTOWER) {
			addEmptyGuardSquad();
			unit1Str = Helper.getString(jsonData, "\"guardUnit1\"");
			unit2Str = Helper.getString(jsonData, "\"guardUnit2\"");
			unit3Str = Helper.getString(jsonData, "\"guardUnit3\"");
			unit1 = Helper.readUnitJson(reader, unit1Str);
			unit2 = Helper.readUnitJson(reader, unit2Str);
			unit3 = Helper.readUnitJson(reader, unit3Str);
			this.armies.get(0).getFormation()[2][0] = unit1;
			this.armies.get(0).getFormation()[2][1] = unit2;
			this.armies.get(0).getFormation()[2][2] = unit3;
		}
	}

	/**
	 * Uses composition 0, this settlement as home and the guard flag, and always sets the team to
	 * PLAYER whatever this settlement's team is.
	 */
	private void addEmptyGuardSquad() {
		Squad emptyGuardSquad = new Squad(0, getPos().getRoundedX(), getPos().getRoundedY(), this, true);
		emptyGuardSquad.setTeam(Team.PLAYER);
		this.armies.add(emptyGuardSquad);
	}

	public int getBuildProgress() {
		return buildProgress;
	}

	public void setBuildProgress(int buildProgress) {
		this.buildProgress = buildProgress;
	}

	/**
	 * A total of exactly 99 becomes 100, e.g. 90 plus 9; anything higher is capped, e.g. 90 plus
	 * 20 gives 100.
	 */
	public void build(int progressMade) {
		buildProgress += progressMade;
		if (buildProgress == 99) {
			buildProgress = 100;
		}
		buildProgress = Math.min(100, buildProgress);
	}

	/**
	 * Base 3 stays for the types that only break; unlisted types cost 0.
	 */
	public int getWoodPrice() {
		int price = 3;
		switch (this.type) {
		case Tile.SUMMONING_TOWER:
			price = 0;
			break;
		case Tile.BARRACKS:
		case Tile.WATCHTOWER:
		case Tile.ALCHEMIST_LAB:
		case Tile.QUARRY:
			break;
		case Tile.FARM:
			price = 1;
			break;
		case Tile.UNIT_STORE:
			price = 5;
			break;
		case Tile.WOODCUTTERS_HUT:
			price = 0;
			break;
		case Tile.OUTPOST:
			price = 2;
			break;
		default:
			price = 0;
		}
		return price;
	}

	public int getStonePrice() {
		// Base 1 stays for barracks, unit store and alchemist lab; unlisted types cost 0.
		int price = 1;
		switch (this.type) {
		case Tile.SUMMONING_TOWER:
			price = 2;
			break;
		case Tile.BARRACKS:
		case Tile.UNIT_STORE:
		case Tile.ALCHEMIST_LAB:
			break;
		case Tile.FARM:
			price = 0;
			break;
		case Tile.WATCHTOWER:
			price = 2;
			break;
		case Tile.WOODCUTTERS_HUT:
			price = 0;
			break;
		case Tile.QUARRY:
			price = 0;
			break;
		case Tile.OUTPOST:
			price = 0;
			break;
		default:
			price = 0;
		}
		return price;
	}

	public void demolish(boolean burn) {
		Squad deadSquad = null;
		// If several squads have this settlement as home, the last one found is the one killed.
		for (Squad worker : World.getInstance().getSquads()) {
			if (worker.getHome() == this) {
				deadSquad = worker;
			}
		}
		World.getInstance().killSquad(deadSquad);
		World.getInstance().getSettlements().remove(this);
		int x = this.pos.getRoundedX();
		int y = this.pos.getRoundedY();
		// The grid slot gets a plain rubble tile, and the domain is recalculated after the grid
		// has changed.
		World.getInstance().getTiles()[x][y] = new Tile(Tile.RUBBLE_BUILDING);
		if (burn) {
			World.getInstance().getTiles()[x][y].burn();
		}
		World.getInstance().recalculateDomain();
	}

	public int getX() {
		return this.pos.getRoundedX();
	}

	public int getY() {
		return this.pos.getRoundedY();
	}

	public boolean canBeViewed() {
		boolean viewable = false;
		if (this.buildProgress == 100) {
			switch (this.getType()) {
			case Tile.ALCHEMIST_LAB:
			case Tile.BARRACKS:
			case Tile.MINE:
			case Tile.FARM:
			case Tile.TEMPLE:
			case Tile.UNDERGROUND_ENTRANCE:
			case Tile.UNIT_STORE:
			case Tile.WATCHTOWER:
			case Tile.SUMMONING_TOWER:
				viewable = true;
				break;
			}
		}
		return viewable;
	}
}
