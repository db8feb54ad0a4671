/*
 * Serializes a fixed 100 by 100 tile grid as one pipe-separated string under the key "tiles" and
 * rebuilds the grid from that string on read. write visits cells with x in the outer loop and y in
 * the inner one. A plain tile is stored as its bare type number, and a Forest or Settlement as its
 * type, three underscores and its JSON. read walks the same order with a running counter, so the
 * two loops must stay in step.
 */
package com.galralix.game;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.galralix.game.world.AlchemistLab;
import com.galralix.game.world.Farm;
import com.galralix.game.world.Forest;
import com.galralix.game.world.Mine;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.Tile;

import java.lang.reflect.Array;

public class TileWrapper implements Json.Serializable {
	
	public Tile[][] tiles;
	
	@Override
	public void write(Json json) {
		StringBuilder tilesSB = new StringBuilder();
		boolean first = true;
		Json jsonChild = new Json();
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				String tileJson;
				// An empty cell is written as 18, so on read it comes back as new Tile(18) rather
				// than null.
				if (tiles[x][y] == null) {
					tileJson = "18";
				}
				else if (tiles[x][y] instanceof Forest) {
					tileJson = tiles[x][y].getType() + "___" + jsonChild.toJson(tiles[x][y]);
				}
				else if (tiles[x][y] instanceof Settlement) {
					tileJson = tiles[x][y].getType() + "___" + jsonChild.toJson(tiles[x][y]);
				}
				else {
					tileJson = Integer.valueOf(tiles[x][y].getType()).toString();
				}
				tilesSB.append((first) ? "" : "|").append(tileJson);
				first = false;
			}
		}
		json.writeValue("\"tiles\"", tilesSB.toString());
		System.out.println("a");
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		Json jsonChild = new Json();
		int[] dimensions = {100,100};
		tiles = (Tile[][]) Array.newInstance(Tile.class, dimensions);
		String tilesStr = Helper.getString(jsonData, "\"tiles\"");
		String[] tilesStrings = tilesStr.split("\\|");

		JsonReader reader = new JsonReader();

		int cnt = 0;
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				String  tileStr = tilesStrings[cnt++];
				try {
					int type = Integer.parseInt(tileStr);					
					tiles[x][y] = new Tile(type);
					
				} catch (NumberFormatException e) {
					// An entry that is not a plain integer is either empty, which gives a type 1
					// tile, or split at the three-underscore separator into a type (first piece)
					// and JSON (second piece); a Forest is built fresh and ignores its stored
					// JSON.
					if (tileStr.isEmpty()) {
						tiles[x][y] = new Tile(1);
					}
					else {
						String[] text = tileStr.split("___");
						int type = Integer.parseInt(text[0]);
						String jsonStr = text[1];
						switch (type) {
							case 3:
								tiles[x][y] = new Forest();
								break;
							case 6:
								tiles[x][y] = (Farm)jsonChild.fromJson(Farm.class, jsonStr);
								break;
							case 9:
								tiles[x][y] = (Mine)jsonChild.fromJson(Mine.class, jsonStr);
								break;
							case 37:
								tiles[x][y] = (AlchemistLab)jsonChild.fromJson(AlchemistLab.class, jsonStr);
								break;
							// Any other type number is read back as a Settlement filled from the
							// parsed JSON.
							default: {
								Settlement settlement = new Settlement();
								JsonValue value = reader.parse(jsonStr);
								settlement.read(new Json(), value);
								tiles[x][y] = settlement;
							}
						}
					}
				}
			}
		}		
	}
}
