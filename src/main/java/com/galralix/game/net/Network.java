/*
 * Sends game commands to one HTTP server as GET requests carrying form-encoded parameters, and
 * passes replies, failures and cancellations to a single subscribed NetworkListener. sendHttp is
 * the entry point for the per-action methods: five commands are buffered in a shared cache and
 * only leave with the next POLL, while the rest go out at once through send. send tags each
 * request with a messageid and logs it in messageLog. The per-request response listener removes
 * that entry on success or marks it for resend, and a POLL with an empty cache carries one marked
 * entry back out. Replies go straight to the listener, so subscribe has to be called before any
 * request is answered.
 */
package com.galralix.game.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.galralix.game.GwtFileUtil;
import com.galralix.game.Helper;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.item.Item;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.World;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so every Network instance shares the session id, cache, counters and
 * message log; the instance methods only wrap sendHttp.
 */
public class Network {
	
	/**
	 * Only one listener is kept; subscribe replaces any previous one.
	 */
	private static NetworkListener listener;
	/**
	 * Set true by a HEALTH_CHECK reply of "Health OK" or a LIST_SESSIONS reply of "OK"; in this
	 * class only setHealth can set it back to false.
	 */
	public static boolean health = false;
	private static final String LOCAL_URL = "http://localhost:9988";
	private static final String REMOTE_URL = "http://game-server.example:9989";
	/**
	 * Every request goes to this URL.
	 */
	private static final String SERVER_URL = REMOTE_URL;
	
	private static boolean incompatibleVersion;

	/**
	 * Built with a null message id, so a failure or cancellation reported through it marks no log
	 * entry for resend.
	 */
	static Net.HttpResponseListener httpResponseListener = getResponseListener(null);
	
	/**
	 * messageId is the id of the message the request carries. A request that fails or is cancelled
	 * marks it for resend, as an error response does.
	 */
	private static Net.HttpResponseListener getResponseListener(final String messageId) {
		// A new listener is made per request so that failed and cancelled, which get no headers,
		// still know which logged message to mark.
		return new Net.HttpResponseListener() {
		    @Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
		        HttpStatus status = httpResponse.getStatus();
		        
		        Helper.debug("Network", "Response state: " + status.getStatusCode());
		        
		        // Only 2xx statuses are read for a command; any other status marks the message for
		        // resend and is reported to the listener as ERROR.
		        if (status.getStatusCode() >= 200 && status.getStatusCode() < 300) {
		           // Stays empty when no command header is found, which sends a 2xx reply down the
		           // ERROR branch below.
		           String requestCommand = "";
		           
		           if (httpResponse.getHeaders() == null) Helper.debug("Network", "httpResponse.getHeaders() is null");
		           if (httpResponse.getHeaders().get("requestCommand") == null) Helper.debug("Network", "httpResponse.getHeaders().get(\"requestcommand\") is null");
		           
		           if (httpResponse != null && httpResponse.getHeaders() != null) {
			           for (Map.Entry<String, List<String>> header : httpResponse.getHeaders().entrySet()) {
		        	    for (String s : header.getValue()) {
		        	    	}
			           }
		           }
		           
		           if (httpResponse != null && httpResponse.getHeaders() != null) {
		        	   //The header is looked up in lowercase first, then by its original name:
		        	   if (httpResponse.getHeaders().get("requestcommand") != null && httpResponse.getHeaders().get("requestcommand").get(0) != null) {
		        		   requestCommand = httpResponse.getHeaders().get("requestcommand").get(0);
		        	   }
		        	   else {
		        		   Helper.debug("Network", "headers size: " + httpResponse.getHeaders().size());
		        		   // The lowercase lookup failed, so every entry is scanned for the
		        		   // exact-case key "requestCommand"; the first value of that entry is
		        		   // used.
		        		   for (Map.Entry<String, List<String>> entry : httpResponse.getHeaders().entrySet()) {
		        			   Helper.debug("Network", "entry: " + entry.getKey() + " " + entry.getValue() + " value size: " + entry.getValue().size());
		        			   if (entry.getValue().size() > 0) Helper.debug("Network", "value: " + entry.getValue().get(0));
		        			   if ("requestCommand".equals(entry.getKey()) && entry.getValue().size() > 0) {
		        				   requestCommand = entry.getValue().get(0);
		        			   }
		        		   }
		        	   }
		           }
		           
		           if (httpResponse != null && httpResponse.getHeaders() != null && httpResponse.getHeaders().get("requestcommand") != null && httpResponse.getHeaders().get("requestcommand").get(0) != null)
		        	   requestCommand = httpResponse.getHeaders().get("requestcommand").get(0);
		           
		           // A reply naming a command marks its message delivered (state 2), which removes
		           // it from the log before the listener sees the reply.
		           if (!requestCommand.isEmpty()) { //Requested data
		        	   registerMessageStatus(httpResponse, 2);
		        	   // valueOf throws IllegalArgumentException when the header names no
		        	   // CommandType constant, and by then the message has already been removed
		        	   // from the log.
		        	   switch(CommandType.valueOf(requestCommand)) {
		        	   case HEALTH_CHECK:
		        		   // Only the exact text "Health OK" counts; any other response value
		        		   // leaves health unchanged and the listener is not called.
		        		   if ("Health OK".equals(httpResponse.getHeaders().get("response").get(0))) {
		        			   health = true;
		        			   Gdx.app.log("Network", "Network health OK.");
		        			   // The version is checked before the listener runs, so the listener
		        			   // already sees the updated isIncompatibleVersion.
		        			   checkVersion(httpResponse);
		        			   listener.incomingFromServer(CommandType.HEALTH_CHECK, httpResponse.getHeaders(), null);
		        		   }
		        		   break;
		        		
		        	   case GET_RANDOM_SQUAD:
		        		   String response = httpResponse.getHeaders().get("response").get(0);
		        		   
		        		   listener.incomingFromServer(CommandType.GET_RANDOM_SQUAD, httpResponse.getHeaders(), null);
		        		   break;

		        	   case LIST_SESSIONS:
		        		   // Handled like HEALTH_CHECK, but the success text is "OK" and the log
		        		   // line is written after the listener returns.
		        		   if ("OK".equals(httpResponse.getHeaders().get("response").get(0))) {
		        			   health = true;
		        			   checkVersion(httpResponse);
		        			   listener.incomingFromServer(CommandType.LIST_SESSIONS, httpResponse.getHeaders(), null);
		        			   Gdx.app.log("Network", "Network health OK.");
		        		   }
		        		   break;
		        		   
		        	   default:
		        		   // Every other command is forwarded with the full header map and no
		        		   // throwable.
		        		   listener.incomingFromServer(CommandType.valueOf(requestCommand), httpResponse.getHeaders(), null);
		        		   break;
		        		   }
		        	   }
		           else {
		        	   // A 2xx reply without a command header counts as a failed delivery: state 1
		        	   // queues the message for resend by a later POLL.
		        	   registerMessageStatus(httpResponse, 1);
		        	   listener.incomingFromServer(CommandType.ERROR, httpResponse.getHeaders(), null);
		        	   Gdx.app.log("Network", "Network ERROR: " + status.getStatusCode());
		           }
		           			           
		        } else {
		        	registerMessageStatus(httpResponse, 1);
		        	listener.incomingFromServer(CommandType.ERROR, httpResponse.getHeaders(), null);
		        	Gdx.app.log("Network", "Network ERROR: " + status.getStatusCode());
		        }
		    }

			// Finds the logged message through the messageid response header; state 2 removes the
			// entry, state 1 keeps it for a POLL with an empty cache to resend.
			private void registerMessageStatus(Net.HttpResponse httpResponse, int state) {
				Long msgId = null;
		    	if (httpResponse.getHeaders().get("messageid") != null) {
		    		// parseLong throws NumberFormatException on a non-numeric id.
		    		msgId = Long.parseLong(httpResponse.getHeaders().get("messageid").get(0));
		    	}
		    	// Locked because response callbacks can run on a different thread from the
		    	// sendHttp callers that also use messageLog.
		    	synchronized (messageLog) {
		    		if (msgId != null) messageLog.get(msgId).setState(state);
		    		if (state == 2) messageLog.remove(msgId);//clear success
		    	}
			}
		
			// Uses the id captured when the listener was built, since failed and cancelled have no
			// response headers to read it from.
			private void markForResend() {
				synchronized (messageLog) {
					if (messageId != null) messageLog.get(Long.parseLong(messageId)).setState(1);
				}
			}
		
		    @Override
			public void failed(Throwable t) {
		        // The listener receives null headers here and in cancelled(). The message is marked 1
		        // for resend, as on an error response; POLL resends only state 1 entries.
		        markForResend();
		        listener.incomingFromServer(CommandType.ERROR, null, t);
		        Gdx.app.log("Network", "Network ERROR: " + t.getMessage());
		    }
		    
		    @Override
			public void cancelled() {
		        // Same handling as failed, but there is no throwable to pass on.
		        markForResend();
		        listener.incomingFromServer(CommandType.ERROR, null, null);
		        Gdx.app.log("Network", "Network cancelled.");
		    }
		};
	}

	/**
	 * In this class it is called only from the successful HEALTH_CHECK and LIST_SESSIONS branches.
	 */
	protected static void checkVersion(Net.HttpResponse httpResponse) {
		//If the version is not delivered, the flag is left unchanged
		if (httpResponse.getHeaders().get("version") != null && httpResponse.getHeaders().get("version").size() > 0 ) {
			String ver = httpResponse.getHeaders().get("version").get(0);

			if (ver != null && !ver.isEmpty()) {
				// compareTo returning 0 means the strings are equal, so the flag is true only for
				// the exact first value "v1.160" and false for any other non-empty value.
				incompatibleVersion = ver.compareTo("v1.160") == 0;
			}
		}
	}
	
	/**
	 * Shared by all instances; sent as "-1" until setSessionId is called.
	 */
	private static int sessionId = -1;
	
	public void setSessionId(int id) {
		sessionId = id;
	}
	
	private static String SQUAD_JSON = "{\"squads\":[{\"type\":1,\"pos\":\"{x:23,y:49}\",\"team\":\"NONE\"},{\"type\":2,\"unit_0_0\":\"-\"},{\"type\":2,\"unit_0_1\":\"-\"},{\"type\":2,\"unit_0_2\":\"-\"},{\"type\":2,\"unit_0_3\":\"-\"},{\"type\":2,\"unit_1_0\":\"{hp:10000,damage:0,maxHp:10000,maxMana:100,maxAp:1,level:1,xp:0,x:8,y:3,team:RIGHT,type:LONGBOAT,armor:0,storePrice:1000,strength:10,dexterity:10,constitution:11,intelligence:13,charisma:12,wisdom:9,perception:8,saturation:100}\"},{\"type\":2,\"unit_1_1\":\"{hp:10000,damage:0,maxHp:10000,maxMana:100,maxAp:1,level:1,xp:0,x:8,y:4,team:RIGHT,type:LONGBOAT,armor:0,storePrice:1000,strength:15,dexterity:8,constitution:12,intelligence:8,charisma:10,wisdom:9,perception:12,saturation:100}\"},{\"type\":2,\"unit_1_2\":\"{hp:10004,damage:0,maxHp:10004,maxMana:85,maxAp:1,level:1,xp:0,x:8,y:5,team:RIGHT,type:LONGBOAT,armor:0,storePrice:1000,strength:13,dexterity:10,constitution:17,intelligence:10,charisma:12,wisdom:5,perception:13,saturation:100}\"},{\"type\":2,\"unit_1_3\":\"-\"},{\"type\":2,\"unit_2_0\":\"{hp:10001,damage:0,maxHp:10001,maxMana:100,maxAp:1,level:1,xp:0,x:9,y:3,team:RIGHT,type:LONGBOAT,armor:0,storePrice:1000,strength:10,dexterity:8,constitution:14,intelligence:5,charisma:14,wisdom:13,perception:15,saturation:100}\"},{\"type\":2,\"unit_2_1\":\"{hp:10003,damage:0,maxHp:10003,maxMana:110,maxAp:1,level:1,xp:0,x:9,y:4,team:RIGHT,type:LONGBOAT,armor:0,storePrice:1000,strength:11,dexterity:8,constitution:16,intelligence:13,charisma:3,wisdom:15,perception:11,saturation:100}\"},{\"type\":2,\"unit_2_2\":\"{hp:10000,damage:0,maxHp:10000,maxMana:95,maxAp:1,level:1,xp:0,x:9,y:5,team:RIGHT,type:LONGBOAT,armor:0,storePrice:1000,strength:13,dexterity:16,constitution:8,intelligence:9,charisma:14,wisdom:7,perception:12,saturation:100}\"},{\"type\":2,\"unit_2_3\":\"-\"},{\"type\":2,\"unit_3_0\":\"{hp:10000,damage:0,maxHp:10000,maxMana:100,maxAp:1,level:1,xp:0,x:10,y:3,team:RIGHT,type:LONGBOAT,armor:0,storePrice:1000,strength:9,dexterity:14,constitution:12,intelligence:10,charisma:11,wisdom:11,perception:12,saturation:100}\"},{\"type\":2,\"unit_3_1\":\"{hp:9999,damage:0,maxHp:9999,maxMana:100,maxAp:1,level:1,xp:0,x:10,y:4,team:RIGHT,type:LONGBOAT,armor:0,storePrice:1000,strength:6,dexterity:10,constitution:7,intelligence:10,charisma:14,wisdom:12,perception:12,saturation:100}\"},{\"type\":2,\"unit_3_2\":\"{hp:10000,damage:0,maxHp:10000,maxMana:90,maxAp:1,level:1,xp:0,x:10,y:5,team:RIGHT,type:LONGBOAT,armor:0,storePrice:1000,strength:9,dexterity:14,constitution:11,intelligence:5,charisma:8,wisdom:6,perception:13,saturation:100}\"},{\"type\":2,\"unit_3_3\":\"-\"}]}";
	
    /**
     * Same as the three-argument form with no extra parameters.
     */
    public static void sendHttp(CommandType commandType, String data) {
    	sendHttp(commandType, data, null);
    }
	
    static int msgCnt = 0;
    
	/**
	 * Builds the parameter map, then, depending on the command, buffers it, flushes the buffer
	 * with a POLL, or sends it straight away.
	 */
	public static void sendHttp(CommandType commandType, String data, HashMap<String, String> extraParams) {
		
		String squad = null;
		
		// A null payload becomes an empty squadBase64 and no payload key; otherwise the same
		// Base64 text goes into both keys.
		if (data == null) {
			squad = "";
		}
		else {
			squad = Base64Coder.encodeString(data);
		}
		
		msgCnt++;
		
	    // Extra parameters are added last, so a key they share with these defaults, such as
	    // playerName in the mercenary and event calls, replaces the default value.
	    Map<String, String> parameters = new HashMap<String, String>();
	    parameters.put("command", commandType.toString());
	    parameters.put("sessionId", "" + sessionId);
	    parameters.put("squadBase64", squad);
	    String playerName;
	    // A missing player name is sent as "-".
	    if (Player.getInstance().getName() == null) playerName = "-";
	    else playerName = Player.getInstance().getName();
	    parameters.put("playerName", playerName);
	    
	    if (data != null) parameters.put("payload", Base64Coder.encodeString(data));
	    
	    //Add extra parameters if exists:
		if (extraParams != null) parameters.putAll(extraParams);

	    // These five commands are not sent now: every key gets the call index appended, e.g. a
	    // first buffered BUILD adds pos0 and type0 and a second adds pos1 and type1, and all of
	    // them leave together with the next POLL.
	    if (commandType == CommandType.SQUAD_MOVE || 
	    		commandType == CommandType.SQUAD_UPDATE || commandType == CommandType.BUILD ||
	    		commandType == CommandType.REMOVE_COLLECTIBLE || commandType == CommandType.ADD_COLLECTIBLE) {//Save parameters to be sent at the next poll:
	    	for (Map.Entry<String, String> e : parameters.entrySet()) {
	    		cache.put(e.getKey() + cnt, e.getValue()); //params must not contain collisions across squads, etc. (cnt)
	    	}
	    	cnt++;
	    	return;
	    }
	    else if (commandType == CommandType.POLL) {
	    	// With nothing buffered, the POLL carries at most one message waiting for resend
	    	// (state 1), the first found in HashMap iteration order; its keys, including its
	    	// messageid, are copied without a suffix and it is set to state 0.
	    	if (cache.isEmpty()) {//Send one backed message if exists (error)
	    		boolean exit = false;
	    		synchronized (messageLog) {
	    		for (Message m : messageLog.values()) {
	    			if (!exit && m.getState() == 1) {
	    				exit = true;
	    				for (Map.Entry<String, String> e : m.getParameters().entrySet()) {
	    					cache.put(e.getKey(), e.getValue());
	    				}
	    				m.setState(0);//Sending
	    			}
	    		}
	    		}
	    	}
	    	
			// The poll's own keys are added without a suffix and overwrite same-named keys of a
			// resent message, such as command, while that message's messageid stays, so send
			// reuses the logged entry instead of registering a new one.
			for (Map.Entry<String, String> e : parameters.entrySet()) {
				cache.put(e.getKey(), e.getValue());
			}
	    	// The cache is cleared and cnt reset right after the request is started, so commands
	    	// buffered from here on wait for the following POLL.
	    	send(cache);
	    	cache.clear();
	    	cnt = 0;
	    	return;
	    }
	    else {
	    	// Every other command goes out at once as its own request.
	    	send(parameters);
	    }
	}
	
	/**
	 * Buffered parameters keyed by name plus call index; filled by the five buffered commands and
	 * emptied by each POLL.
	 */
	static Map<String, String> cache = new HashMap<String, String>();
	/**
	 * Call index for the next buffered command; reset to 0 by each POLL.
	 */
	static int cnt = 0;
	
	/**
	 * Next messageid to hand out; starts at 0 and grows by one per newly logged message, read and
	 * advanced under the messageLog lock.
	 */
	static Long msgId = 0l;
	
	static Map<Long, Message> messageLog = new HashMap<Long, Message>();//Save parameters before sending in case of failure (wait state). Clear after success.
	
	/**
	 * A map without a messageid gets the next id and a log entry before it is sent; a map that
	 * already has one, a resend through POLL, keeps it, so the reply or failure updates the
	 * original entry.
	 */
	private static void send(Map<String, String> parameters) {
		synchronized (messageLog) {
		if (!parameters.keySet().contains("messageid")) {//register message and set messageid only if it is not a resent message
			parameters.put("messageid", "" + msgId);
			
				messageLog.put(msgId, new Message(msgId, parameters));	
			
			msgId++;
		}
		}
	    Net.HttpRequest httpGet = new Net.HttpRequest("GET");
	    // 60000 ms, a 60 second timeout.
	    httpGet.setTimeOut(60000);
	    httpGet.setUrl(SERVER_URL);
	    // The parameters travel as form-encoded content of a GET request, e.g.
	    // command=POLL&sessionId=-1 plus the other keys.
	    httpGet.setContent(HttpParametersUtils.convertHttpParameters(parameters));	    
        // Each request gets its own listener bound to its messageid.
        Gdx.net.sendHttpRequest(httpGet, getResponseListener(parameters.get("messageid")));
	}
	
	/**
	 * The result arrives later through the listener as HEALTH_CHECK and sets health on success.
	 */
	public void healthCheck() {
		sendHttp(CommandType.HEALTH_CHECK, null);
	}

	public static boolean isHealth() {
		return health;
	}
	
	public static void setHealth(boolean health) {
		Network.health = health;
	}
	
	public static void subscribe(NetworkListener listener) {
		Network.listener = listener;
	}
	
	public void listSessions() {
		sendHttp(CommandType.LIST_SESSIONS, null, null);
	}
	
	public void sendLogin(String name) {
		//Always coop login
		sendHttp(CommandType.LOGIN_COOP, null, null);

	}
	
	public void sendGetCoopMap() {
		sendHttp(CommandType.GET_COOP_MAP, null);		
	}
	
	/**
	 * Sends one squad serialized by GwtFileUtil plus its home position as JSON in homepos, or an
	 * empty homepos when it has no home; as a SQUAD_UPDATE it waits in the cache for the next
	 * POLL.
	 */
	public void updateSquad(Squad squad) {
		List<Squad> squads = new LinkedList<Squad>();
		squads.add(squad);
		
		//Add home position of the squad:
		HashMap<String, String> extraParams = new HashMap<String, String>();
		if (squad.getHome() != null) {
			Json json = new Json();
			String posTxt = json.toJson(squad.getHome().getPos());
			extraParams.put("homepos", posTxt);
		}
		else {
			extraParams.put("homepos", "");
		}
		
		String payload = GwtFileUtil.gwtSaveSquads(null, null, squads, false);
		sendHttp(CommandType.SQUAD_UPDATE, payload, extraParams);
	}
	
	/**
	 * The rounded move target is sent as text such as pos:{x:4,y:7}, while the pos parameter holds
	 * the pressed hex; the whole call is buffered until the next POLL.
	 */
	public void sendSquadMoves(Squad squad, Team enemyTeam, Pos pressedHex) {
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("team", enemyTeam.toString());
		extraParams.put("pos", pressedHex.toString());
		extraParams.put("squadid", squad.getId().toString());

		String data = "pos:{x:" + squad.getMoveTarget().getRoundedX() + ",y:" + squad.getMoveTarget().getRoundedY() + "}";
		sendHttp(CommandType.SQUAD_MOVE, data, extraParams);
	}
	
	/**
	 * Flushes every buffered command, or resends one failed message, in a single request.
	 */
	public void poll() {
		sendHttp(CommandType.POLL, null);
	}

	/**
	 * progress is sent only when a settlement stands at the hex; like the other buffered commands
	 * it waits for the next POLL.
	 */
	public void sendBuild(Pos hex, int tileType, Team team) {
		Settlement s = World.getSettlementAt(hex);
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("pos", hex.toString());
		extraParams.put("type", "" + tileType);
		extraParams.put("team", "" + team.toString());
		if (s != null) {
			extraParams.put("progress", "" + s.getBuildProgress());
		}
		sendHttp(CommandType.BUILD, null, extraParams);
	}

	public void sendRemoveCollectible(Pos pos) {
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("pos", pos.toString());
		sendHttp(CommandType.REMOVE_COLLECTIBLE, null, extraParams);
	}
	
	/**
	 * The item's JSON becomes the payload; buffered until the next POLL.
	 */
	public void sendAddCollectible(Item collectible) {
		Json j  = new Json();
		String data = j.toJson(collectible);
		sendHttp(CommandType.ADD_COLLECTIBLE, data);
	}
	
	public void sendEndTurn() {
		sendHttp(CommandType.END_TURN, null, null);
	}
	
	/**
	 * Both lock and unlock identify the squad only by its position.
	 */
	public void sendSquadLock(Squad enemy) {
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("pos", enemy.getPos().toString());
		sendHttp(CommandType.SQUAD_LOCK, null, extraParams);
	}
	
	public void sendSquadUnlock(Squad enemySquad) {
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("pos", enemySquad.getPos().toString());
		sendHttp(CommandType.SQUAD_UNLOCK, null, extraParams);
	}

	public void sendAIEliminated() {
		sendHttp(CommandType.AI_ELIMINATED, null, null);
	}
	
	public void sendRobSquad(String enemyName) {
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("enemyplayername", enemyName);
		sendHttp(CommandType.ROB_SQUAD, null, extraParams);		
	}
	
	public void sendSquad(Squad squad) {
		List<Squad> squads = new LinkedList<Squad>();
		squads.add(squad);
		String payload = GwtFileUtil.gwtSaveSquads(null, null, squads, false);
		sendHttp(CommandType.SEND_SQUAD, payload);		
	}
	
	/**
	 * excludedplayer2 is sent only when given.
	 */
	public void getRandomSquad(String excludedPlayer1, String excludedPlayer2) {
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("excludedplayer1", excludedPlayer1);
		if (excludedPlayer2 != null) {
			extraParams.put("excludedplayer2", excludedPlayer2);
		}
		sendHttp(CommandType.GET_RANDOM_SQUAD, null, extraParams);				
	}
	
	/**
	 * The unit JSON is Base64-encoded into its own mercenary parameter, so no payload key is sent
	 * and squadBase64 is empty.
	 */
	public void sendMercenary(Unit unit) {
		Json json = new Json();
		String unitTxt = json.toJson(unit);
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("mercenary", Base64Coder.encodeString(unitTxt));
		extraParams.put("playerName", Player.getInstance().getName() == null ? "-" : Player.getInstance().getName());
		sendHttp(CommandType.SEND_MERCENARY, null, extraParams);		
	}

	public void sendGetMercenaries() {
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("playerName", Player.getInstance().getName() == null ? "-" : Player.getInstance().getName());
		sendHttp(CommandType.GET_MERCENARIES, null, extraParams);		
	}
	
	public void sendMercenaryUsage(String owner) {
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("owner", owner);
		sendHttp(CommandType.MERCENARY_USAGE, null, extraParams);				
	}
	
	public void sendGetMercPayment() {
		sendHttp(CommandType.MERCENARY_PAYMENT, null);		
	}
	
	public void sendEventChoice(String eventCode, int choice) {
		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("playerName", Player.getInstance().getName() == null ? "-" : Player.getInstance().getName());
		extraParams.put("eventcode", eventCode);
		// The choice is sent as decimal text.
		extraParams.put("choice", "" + choice);
		sendHttp(CommandType.EVENT_CHOICE, null, extraParams);				
	}
	
	/**
	 * Holds the result of the last version header seen by checkVersion; false until one arrives or
	 * the setter changes it.
	 */
	public static boolean isIncompatibleVersion() {
		return incompatibleVersion;
	}

	public static void setIncompatibleVersion(boolean incompatibleVersion) {
		Network.incompatibleVersion = incompatibleVersion;
	}
}
