/*
 * Reads and writes game state as JSON through libGDX. The 100 by 100 tile map and the collectibles
 * go to local files, and squads go to a local file or a returned string. The player goes into the
 * Preferences store under a single key, and triggers are read from a bundled internal file. Loaded
 * data goes into the World singleton or a fresh Player. Several of the writers open the root
 * object on the JsonWriter, write fields through Json, then append the closing brace as raw text
 * before flushing, and the loaders expect that layout back.
 */
package com.galralix.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.StreamUtils;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemType;
import com.galralix.game.units.Skill;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Tile;
import com.galralix.game.world.World;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class GwtFileUtil implements Persistence {

	/**
	 * Shared instance handed out by getInstance; none of the static methods read or change
	 * instance state.
	 */
	private static GwtFileUtil instance = new GwtFileUtil();
	
	/*
	 * saves the tiles of the map:
	 * column & row => tile number
	 * type_1_2: 46
	 * (in a file in JSON format)
	 */
	public static void gwtSaveTiles( Tile[][] tiles, String path) {
		Json json = new Json();
	    // Opens the file in local storage with append false, so any earlier save at this path is
	    // replaced.
	    Writer writer = Gdx.files.local( path ).writer( false, "UTF-8" );
	    json.setWriter( writer );
	    
		try {
			json.getWriter().object();
			
			// Writes exactly 100 columns by 100 rows, so the array must be at least that size.
			// Keys run type_0_0, type_0_1 and on with y changing fastest, which is the order
			// loadTiles depends on.
			for ( int x = 0; x < 100; ++x) {
				for ( int y = 0; y < 100; ++y ) {
					json.writeValue( "type_" + x + "_" + y, tiles[x][y].getType() );
				}
			}
			
			// The root object was opened on the JsonWriter itself, and here it is closed by
			// writing the brace as raw text before flushing to the file.
			json.getWriter().write("}");
			json.getWriter().flush();
			
		} catch(Exception ex) {
			ex.printStackTrace();
			// The finally block still closes the writer after this early return, so a failed save
			// leaves a partly written file rather than an open handle.
			return;
		} finally {
			StreamUtils.closeQuietly( writer );
		}
	}
	
	
	/**
	 * Rebuilds the World tile grid from the text gwtSaveTiles produced. Entry x*100+y holds tile
	 * (x, y); for example, tile (2, 5) is entry 205.
	 */
	@Override
	public void loadTiles( String jsonString ) {
		// Trims the line end, drops the first and the last character, then splits on commas.
		// Entries must hold no commas and must be in the order gwtSaveTiles writes them.
		jsonString = jsonString.trim();
		jsonString = jsonString.substring( 1, jsonString.length() - 1);
		String[] array = jsonString.split( "," );
		Pos pos = new Pos();
		for ( int x = 0; x < 100; ++x ) {
			for ( int y = 0; y < 100; ++y ) {	
				// Each entry is key:value. An entry without a colon is skipped and the previous
				// tile at that spot stays.
				String[] pieces = array[ x*100+y ] .split( ":" );
				if ( pieces.length > 1 ) {
					// A value that is not an integer throws here, and the tiles after it are not
					// loaded.
					int type = Integer.parseInt( pieces[1] );
					World.getInstance().getTiles()[x][y] = new Tile(type);
					// One Pos is reused for every tile and is set before the settlement and forest
					// checks read it.
					pos.set( x, y );
					World.getInstance().getTiles()[x][y] = new Tile(type);
					//create settlement if necessary
					World.getInstance().createSettlementIfNecessary( type, pos );
					//create forest if necessary
					World.getInstance().createForestIfNecessary( type, pos );
				}
			}	
		}
	}
	
	/**
	 * Writes the collectibles as a root object holding an items array. Each element is an object
	 * whose item field is the item's own JSON, produced by a separate Json and stored as a string,
	 * so each item is encoded twice.
	 */
	public static void gwtSaveCollectibles(Collection<Item> collectibles, String path) {
		Json json = new Json();
	    Writer writer = Gdx.files.local(path).writer(false,"UTF-8");
	    json.setWriter( writer );
		// Switches to strict JSON output so names are quoted and the nested item strings parse
		// back reliably.
		json.getWriter().setOutputType( JsonWriter.OutputType.json );
		
		try {
			json.getWriter().object();
			//save a json array
			json.writeArrayStart("items");
			
			for ( Item i : collectibles ) {
				json.writeObjectStart();
				Json jsonChild = new Json();
				String postJson = jsonChild.toJson( i );  
				json.writeValue( "item", postJson );
				json.writeObjectEnd();
			}
			
			//close the json array
			json.writeArrayEnd();
			
			
			json.getWriter().write("}");
			json.getWriter().flush();
			
		} catch(Exception ex) {
			ex.printStackTrace();
			return ;
		} finally {
			StreamUtils.closeQuietly( writer );
		}
		
	}
	
	/**
	 * Reverse of gwtSaveCollectibles: empties the world's collectibles, parses each stored item
	 * string a second time, reads it into a new Item and places it in the world.
	 */
	public static void gwtLoadCollectibles( String jsonString ) {
		JsonReader reader = new JsonReader();
		JsonValue root = reader.parse( jsonString );
		World.getInstance().clearCollectibles();
	
		// Gets the first element of the items array and walks its siblings through next. If items
		// is missing the loop does not run, and the world is left with no collectibles.
		JsonValue current = root.getChild("items");
		
		while ( current != null ) {
			String itemString = current.getString("item");
			JsonValue jsonData = new JsonReader().parse( itemString );
			
		    // Create an item to load the new data into
		    Item i = new Item();
		    // Read the data from our json representation into our item object
		    i.read(new Json(), jsonData);

			current = current.next;
		
			// The item is placed at its position rounded to whole tile coordinates.
			World.getInstance().addCollectible( i.getPos().getRoundedX(), i.getPos().getRoundedY(), i);
			
		}
		
	}

	/**
	 * Builds a root object with a squads array, one entry per squad written by Squad.writeSquad.
	 * It goes either to path + filename in local storage or into a StringWriter. Returns that
	 * string, or null when saving to a file or when writing throws.
	 */
	public static String gwtSaveSquads(String path, String filename, Collection<Squad> squads, boolean saveToFile) {
		String string = null;
		
		Json json = new Json();
	    StringWriter stringWriter = null;
	    Writer fileWriter = null;
	    if ( saveToFile ) {
	    	fileWriter = Gdx.files.local( path + filename ).writer(false,"UTF-8");
	    	json.setWriter( fileWriter );
	    } else {
	    	stringWriter = new StringWriter();
	    	json.setWriter(  stringWriter );
	    }
		json.getWriter().setOutputType( JsonWriter.OutputType.json );
		
		try {
			json.getWriter().object();
			//save a json array
			json.writeArrayStart("squads");
			
			for ( Squad s : squads ) {
				Squad.writeSquad(json, s);
			}
			
			//close the json array
			json.writeArrayEnd();
			
			
			json.getWriter().write("}");
			json.getWriter().flush();
			
			if ( !saveToFile ) {
				string = stringWriter.toString();
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			StreamUtils.closeQuietly( fileWriter );
		}
		
		return string;
	}
	
	/**
	 * 
	 * @param jsonString is a json representation of a list of squads ( player's squads )
	 * @return the loaded squads, or null if neither a JSON string nor a file name is given
	 */
	public static List<Squad> gwtLoadSquads( String filename, String jsonString, boolean loadToWorld) {
		// A non-null JSON string takes priority over the file name. The file is read from the
		// internal (bundled) files, not from local storage.
		List<Squad> squads = null;
		
		if ( jsonString != null ) {
			
			squads = Squad.gwtLoadSquads(jsonString, loadToWorld);
			
		} else { //read from the file
		
			if ( filename != null ) {
				
				FileHandle file = Gdx.files.internal( filename );
				squads = Squad.gwtLoadSquads( file.readString(), loadToWorld );
				
			}
			
		}
		
		
		return squads;
		
	}

	/**
	 * Replaces the world's triggers with the ones in an internal JSON file whose root is an array
	 * of trigger objects.
	 */
	public static void gwtLoadTriggers( String filename ) {
		FileHandle file = Gdx.files.internal( filename );
		
		
		JsonReader reader = new JsonReader();
		JsonValue root = reader.parse( file );
		MapTrigger mapTrigger = null;
		
		World.getInstance().getTriggers().clear();
		JsonValue strings = null;
		for ( int i = 0; i <root.size; i++) {
			mapTrigger = new MapTrigger();
			root.get(i);
			
			// Each trigger is turned back into text and parsed again, giving a standalone value
			// whose child chain can be walked from the start.
			JsonValue triggerVal = new JsonReader().parse( root.get(i).toString() );
			
			// The text lines are taken by position: the second child of the trigger's second
			// field. This depends on field order in the file, not on field names.
			strings = triggerVal.child.next.get( 0 ).next();
			
			for ( int j = 0; j < strings.size; j++ ) {
				strings.get( j );
				System.out.println("" + strings.getString(j));
				// Each line is stored as the JsonValue's text form, so a named or non-string entry
				// keeps that formatting.
				mapTrigger.addLine("" + strings.get( j ));
				
			}
			
			JsonValue posVal = triggerVal.get("pos");

			Pos pos = new Pos();
			
			// When pos is missing the Pos keeps its defaults. Only the first coordinate is
			// checked, so a pos with one element fails on the second.
			if ( posVal != null && posVal.get( 0 ) != null ) {
				pos.x = posVal.get( 0 ).asInt();
				pos.y = posVal.get( 1 ).asInt();
			}

			mapTrigger.setPos( pos );

			//imageType
			mapTrigger.setImageType( valueExists( triggerVal, "imageType" ) ? triggerVal.get( "imageType").asInt() : 0 );
			//bonusGold
			mapTrigger.setBonusGold( valueExists( triggerVal, "bonusGold" ) ? triggerVal.get( "bonusGold").asInt() : 0 );
			//bonusXP
			mapTrigger.setBonusXP( valueExists( triggerVal, "bonusXp" ) ? triggerVal.get( "bonusXp").asInt() : 0 );
			//isTriggered
			mapTrigger.setTriggered( valueExists( triggerVal, "triggered" ) ? triggerVal.get( "triggered").asBoolean() : false );
			//title
			mapTrigger.setTitle( valueExists( triggerVal, "title" ) ? triggerVal.get( "title").asString() : "" );
			
			//prerequisiteQuest
			mapTrigger.setPrerequisiteQuest( valueExists( triggerVal, "prerequisiteQuest" ) ? triggerVal.get( "prerequisiteQuest").asString() : null );
			
			//beginsQuest
			mapTrigger.setBeginsQuest( valueExists( triggerVal, "beginsQuest" ) ? triggerVal.get( "beginsQuest").asBoolean() : false );
			
			//add items to mapTrigger
			if ( valueExists( triggerVal, "rewards" ) ) {
				JsonValue rewards = triggerVal.get( "rewards" );
				
				// Each reward object needs a type field naming an ItemType constant, followed
				// directly by a field whose value is read as an integer bonus. An unknown type
				// name throws from valueOf.
				for ( JsonValue reward = rewards.getChild( "items" ); reward != null; reward = reward.next ) {
					for ( JsonValue rItem : reward ) {
						if ( rItem.name.equals( "type"  ) ) {
							Item item = new Item( ItemType.valueOf( rItem.asString() ));
							item.setBonus( Integer.parseInt( rItem.next.asString() ));
							mapTrigger.addReward( item );
						}
					}
				}
			}
			
			//add objectives
			if ( valueExists( triggerVal, "objectives" ) ) {
				JsonValue objectives = triggerVal.get( "objectives" );
				// Each objective is an [x, y] array of tile coordinates.
				for ( JsonValue obj : objectives.get( "items" )) {
					if ( obj != null ) {
						Pos p = new Pos();
						p.x = obj.get(0).asInt();
						p.y = obj.get(1).asInt();
						mapTrigger.addObjective( p );
						
					}
				}
			}
			
			//add to list of triggers
			World.getInstance().addTrigger( mapTrigger );
			
		}
	}

	
	/**
	 * True when the object has a child with that name; a field set to JSON null still counts as
	 * present.
	 */
	private static boolean valueExists( JsonValue val, String name ) {
		return val.get( name ) != null;
	}
	
	/**
	 * Serializes the Player singleton to JSON in memory and stores it under the key player in the
	 * WarMage Preferences, using the field names gwtLoadPlayer reads back.
	 */
	public static void gwtSavePlayer() {
		Player player = Player.getInstance();
		
		
		Json json = new Json();
	    StringWriter stringWriter = null;
	    	stringWriter = new StringWriter();
	    	json.setWriter(  stringWriter );
		json.getWriter().setOutputType( JsonWriter.OutputType.json );

		try {
			// An IOException is only logged, and the remaining fields are still written.
			json.getWriter().object();
		} catch (IOException e) {
			System.out.println("IOException saving Player");
			e.printStackTrace();
		}
		
		json.writeValue( "name", player.getName() );
		
		json.writeValue( "mission", player.getMission().getCurrent() );
		
		json.writeValue( "gold", player.getGold() );
		json.writeValue( "crystal", player.getCrystal() );
		json.writeValue( "food", player.getFood() );
		json.writeValue( "mana", player.getMana() );
		
		json.writeValue( "nextEatingAt", Helper.formatDate(player.getNextEatingAt() ) );
		
		json.writeValue( "campaignFinished", player.isCampaignFinished() );
		json.writeValue( "tutorialFinished", player.isTutorialFinished() );
		json.writeValue( "gotStartingSquad", player.isGotStartingSquad() );
		
		// The single squad is wrapped in an array so it can be read back with the same list loader
		// used for saved squads.
		json.writeArrayStart("squads" );		
		Squad.writeSquad(json, player.getSquad() );
		json.writeArrayEnd();
		
		
		json.writeArrayStart("itemBag" );
		for ( Item i : player.getItemBag() ) {
			json.writeObjectStart();
			Json jsonChild = new Json();
			String postJson = jsonChild.toJson( i );  
			json.writeValue( "item", postJson );
			json.writeObjectEnd();
		}
		json.writeArrayEnd();
		
		List<Skill> skills = player.getSkills();
		
		// Skills are flattened to skill0/skillValue0, skill1/skillValue1 and so on. The loader
		// reads only indexes 0 to 9, so an eleventh skill is saved but not restored.
		for ( int i = 0; i < skills.size(); ++i ) {
			json.writeValue( "skill" + i, skills.get( i ) .getSkillType() );
			json.writeValue( "skillValue" + i, skills.get( i ) .getValue() );
		}

		Json unitJson = new Json();
		int cnt = 0;
		// Units are stored as separate JSON strings under unit0, unit1 and so on. The loader stops
		// at the first missing index or after unit99.
		for ( Unit u : player.getUnits() ) {
			String unitString = unitJson.toJson( u );
			json.writeValue( "unit" + cnt++, unitString );
			
		}
		
		json.writeObjectEnd();
		
		Preferences prefs = Gdx.app.getPreferences( "WarMage Preferences" );
		prefs.putString( "player", stringWriter.toString() );
		// The flush writes the preferences out; without it the new value is not persisted.
		prefs.flush();
		
	}
	
	/**
	 * reads the values stored in the preferences into a new Player object
	 * 
	 * @return new player object with values from the stored JSON string, if the JSON string is empty, returns a player with default values
	 * 
	 */
	public static Player gwtLoadPlayer() {
		// Starts from a new Player with no units, so missing or empty stored data yields the
		// defaults.
		Player player = new Player();
		player.clearUnits();
		
		//load from local storage
		Preferences prefs = Gdx.app.getPreferences( "WarMage Preferences" );
    	JsonReader reader = new JsonReader();
    	Json json = new Json();
    			
    	
    	if ( prefs != null ) {
    		String jsonString = prefs.getString( "player" );
    		if ( jsonString != null && jsonString.length() > 0 ) {
    			
    			Helper.info("Player", "Player JSON: " + jsonString );
    			
        		JsonValue root = reader.parse( jsonString );
        		
        		player.setName( root.getString ("name" ) );
        		
        		player.getMission().setCurrent( root.getInt ("mission" ) );
        		
        		player.setGold( root.getInt ("gold" ) );
        		player.setCrystal( root.getLong ("crystal" ) );
        		player.setFood( root.getInt ("food" ) );
        		player.setMana( root.getInt ("mana" ) );
        		
        		player.setCampaignFinished( root.getBoolean ("campaignFinished" ) );
        		player.setTutorialFinished( root.getBoolean ("tutorialFinished" ) );
        		player.setGotStartingSquad( root.getBoolean ("gotStartingSquad" ) );
        		
        		Date date = Helper.parseDate( root.getString ("nextEatingAt" ) );
        		player.setNextEatingAt(date); 
        		
        		// toString on a named value includes its name, so wrapping it in braces rebuilds
        		// an object with a squads field, the same shape gwtSaveSquads writes. Only the
        		// first squad is used.
        		List<Squad> squads = Squad.gwtLoadSquads( "{" + root.get("squads" ).toString() + "}", false );
        		player.setSquad( squads.get( 0 ));
        		
        		
            	///////LOAD UNITS
        		int cnt = 0;
        		// Reads unit0 up to unit99. On the first gap cnt becomes 101 and the increment
        		// below ends the loop.
        		while ( cnt < 100 ) {
        			String unitString = Helper.getString( root, "unit" + cnt );
        			if ( unitString != null && !unitString.isEmpty() ) {
               			JsonValue unitJson;
            			unitJson = new JsonReader().parse( unitString );
            			
            			Unit unit = new Unit();
            			unit.read( json, unitJson );
            			
            			Helper.info( "GwtFileUtil", "unit loaded: " + unit.getNiceName() );
            			player.getUnits().add( unit );
            			
        			} else {
        				// no more units stored, leave the loop
        				cnt = 101;
        			}
        			++cnt;
        		}
        		
        		////////LOAD ITEMBAG
        		
        		player.getItemBag().clear();
        		
        		JsonValue current = root.getChild("itemBag");
        		while ( current != null ) {
        			String itemString = current.getString("item");
        			JsonValue jsonData = new JsonReader().parse( itemString );
        			
        		    // Create an item to load the new data into
        		    Item i = new Item();
        		    // Read the data from our json representation into our item object
        		    i.read(new Json(), jsonData);

        			current = current.next;
        		
        			player.getItemBag().add( i );
        			
        		}
        		
        		
        		///load skills
    			List<Skill> skills = player.getSkills();
    			skills.clear();
    			int skillType;
    			// Only skill0 to skill9 are restored, and a skill type that player.hasSkill
    			// already reports is not added a second time.
    			for ( int i = 0; i < 10; ++i ) {
    				if ( root.has( "skill" + i ) ) {
    					skillType = root.getInt( "skill" + i );
    					Skill skill = new Skill( skillType );
    					skill.setValue( root.getInt( "skillValue" + i ) );
    					if ( !player.hasSkill( skillType ) ) {
    						skills.add( skill );
    					}
    				}
    			}
        		
	    		
    		}
    	}
    	
    	return player;
	}


	public static GwtFileUtil getInstance() {
		return instance;
	}
}
