/*
 * A settlement that owns a fixed 10 by 10 grid of plant parcels, grows them all in one pass and
 * saves each parcel as two flat keys. Reading rebuilds every parcel from those keys. Because of
 * this, write and read must use the same key names and the same grid size.
 */
package com.galralix.game.world;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.Helper;
import com.galralix.game.Pos;
import com.galralix.game.Team;
import com.galralix.game.farm.Parcel;
import com.galralix.game.farm.PlantType;

public class Farm extends Settlement {
	/**
	 * Each cell holds its own Parcel instance; the loops below assume exactly 10 rows of 10.
	 */
	private Parcel[][] parcels = {
	  {new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel()},
	  {new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel()},
	  {new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel()},
	  {new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel()},
	  {new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel()},
	  {new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel()},
	  {new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel()},
	  {new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel()},
	  {new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel()},
	  {new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel(), new Parcel()}
	};
	
	public Farm() {
	}
	
	public Farm(int level, Pos pos, Team team, int guardSquadType) {
		super(level, pos, team, guardSquadType);
	}
	
	public Farm(int level, Pos pos, Team team) {
		this(level, pos, team, 0);
	}
	
	/**
	 * Calls grow once on each of the 100 parcels, row by row.
	 */
	public void growPlants() {
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				parcels[i][j].grow();
			}
		}				
	}
	
	/**
	 * Returns the live array, so changes the caller makes alter the farm's parcels directly.
	 */
	public Parcel[][] getParcels() {
		return parcels;
	}
	
	/**
	 * x picks the row and y the column; values outside 0 to 9 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public Parcel getParcel(int x, int y) {
		return parcels[x][y];
	}
	
	public void write(Json json) {
		super.write(json);
		
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				Parcel parcel = parcels[x][y];
				// Keys look like "parcel_3_7_type". The type is stored by its enum name so that
				// read can restore it with valueOf.
				json.writeValue("\"parcel_" + x + "_" + y + "_type\"", parcel.getType().toString());
				json.writeValue("\"parcel_" + x + "_" + y + "_state\"", parcel.getState());
			}	
		}
	}
	
	public void read(Json json, JsonValue jsonData) {
		super.read(json, jsonData);
		
		// read parcels
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				String typeStr = Helper.getString(jsonData, "\"parcel_" + x + "_" + y + "_type\"");
				int state = Helper.getInt(jsonData, "\"parcel_" + x + "_" + y + "_state\"");
				// A new Parcel replaces each cell rather than the old one being updated.
				Parcel parcel = new Parcel();
				parcel.setState(state);
				// valueOf throws if the saved name is absent or is not a PlantType constant, so
				// the type key must be present for all 100 cells.
				parcel.setType(PlantType.valueOf(typeStr));
				parcels[x][y] = parcel;
			}
		}
	}
}
