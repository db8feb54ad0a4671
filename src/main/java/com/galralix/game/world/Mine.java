/*
 * A settlement that produces gold and mineral collectibles from its assigned workers on a timed
 * cycle. doWork checks the refresh time, reschedules it, pays gold scaled by getEfficiency, and
 * drops one collectible on the mine's tile if that tile is empty. Found items are saved as
 * numbered JSON strings and read back in the same form.
 */
package com.galralix.game.world;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.Config;
import com.galralix.game.Helper;
import com.galralix.game.Mission;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Team;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;
import com.galralix.game.item.TreasureFactory;
import com.galralix.game.units.Unit;

import java.util.LinkedList;

public class Mine extends Settlement {
	private ItemBag foundItems = new ItemBag();
	
	public Mine() {
		super();
	}
	
	public Mine(int level, Pos pos, Team team) {
		this(level, pos, team, 0);
	}
	
	public Mine(int level, Pos pos, Team team, int guardSquadType) {
		super(level, pos, team, guardSquadType);
	}
	
	public boolean doWork() {
		boolean res = false;
		long timeRemaining = getTimeRemaining();
		// Work happens only once the refresh time has passed; otherwise nothing changes and false
		// is returned.
		if (Math.max(timeRemaining, 0) <= 0) {
			int intervalSec = 60;
			// shorter interval on WebGL, in dev mode and in missions 8 and 9
			if (Gdx.app.getType() == Application.ApplicationType.WebGL || Config.isDevMode() || Player.getInstance().getMission().getCurrent() == Mission.MISSION_MINING || Player.getInstance().getMission().getCurrent() == Mission.MISSION_CRAFTING) intervalSec /= 30;

			// The next refresh is scheduled before the payout, so each interval pays at most once:
			// 60 seconds normally, or 2 in the shortened case.
			setRefreshAt(Helper.getFutureDate(0, 0, intervalSec));
			
			// gold
			int efficiency = getEfficiency();
			if (efficiency > 0) {
				// Example: three workers, one of them with skill 13, give efficiency 5 and add 25
				// gold. Only this branch makes the method return true.
				gold += efficiency * 5;
				res = true;
			}
			
			//add items
			LinkedList<Item> resources = TreasureFactory.generateMinerals(efficiency);
			int x = pos.getRoundedX();
			int y = pos.getRoundedY();
			if (World.getInstance().getCollectible(x, y) == null &&  resources.size() > 0) {
				// Only the type of the first generated mineral is placed, and never over an
				// existing collectible.
				World.getInstance().addCollectible(pos.getRoundedX(), pos.getRoundedY(), resources.get(0).getType());
			}
		}
		
		return res;
	}
	
	public int getEfficiency() {
		// One point per assigned unit, plus two more for each unit that has skill 13.
		int efficiency = assignedUnits.size();
		for (Unit unit : assignedUnits) {
			if (unit.hasSkill(13)) efficiency += 2;
		}
		return efficiency;
	}
	
	public ItemBag getFoundItems() {
		return foundItems;
	}

	public void setFoundItems(ItemBag foundItems) {
		this.foundItems = foundItems;
	}
	
	public void write(Json json) {
		super.write(json);
		
		Json jsonChild = new Json();
		int cnt = 0;
		for (Item item : foundItems) {
			String weaponJson = jsonChild.toJson(item);
			json.writeValue("\"foundItem_" + cnt++ + "\"", weaponJson);
		}
	}
	
	public void read(Json json, JsonValue jsonData) {
		super.read(json, jsonData);
		
		Json jsonChild = new Json();

		// Only keys foundItem_0 to foundItem_19 are read, and the items are appended to whatever
		// foundItems already holds.
		for (int i = 0; i < 20; i++) {
			String itemJson = Helper.getString(jsonData, "\"foundItem_" + i  + "\"");
			if (itemJson != null) {
				Item item = new Item();
				item = jsonChild.fromJson(item.getClass(), itemJson);
				foundItems.add(item);
			}
		}
	}
	
}
