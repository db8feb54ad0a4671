package com.galralix.game.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.LongSupplier;

/**
 * Stand-in for the game's server, which is not part of this project. It answers what net.Network
 * sends for the quick online battle, co-op and mercenaries: an HTTP GET whose parameters are the
 * query string, answered by response headers only (lower-case names, as Network reads them, and
 * no version header). It keeps in memory what the clients send: the squads sent out to find gold,
 * the mercenaries on offer and the gold their owners have earned, and the co-op sessions with
 * their squad locks and the updates that wait for each player's next POLL. The co-op map is read
 * from the files in coop/ next to this source. Listens on 127.0.0.1 only.
 *
 * Start: java -cp target/classes com.galralix.game.server.GameServerStandIn [port [mapDir]]
 */
public class GameServerStandIn {

	public static final int PORT = 9989;
	/** What a mercenary's owner earns each time another player hires it for a battle. */
	public static final int HIRE_FEE = 100;
	/** The keys of a co-op update, sent with an index suffix (pos0, team0, ...). */
	private static final String[] UPDATE_KEYS = { "command", "team", "payload", "pos", "homepos", "progress", "type", "squadid" };

	private final int port;
	private final File mapDir;
	private ServerSocket serverSocket;
	private ExecutorService workers;
	private Thread acceptor;
	private final Random random = new Random();
	/** Milliseconds now; a test may let time pass. */
	public LongSupplier clock = System::currentTimeMillis;

	private final Map<String, String> sentSquads = new HashMap<String, String>();
	private final Map<String, Long> sentAt = new HashMap<String, Long>();
	private final List<String[]> mercenaries = new ArrayList<String[]>();
	private final Map<String, Integer> earned = new HashMap<String, Integer>();
	private final Map<Integer, Session> sessions = new LinkedHashMap<Integer, Session>();
	private int nextSessionId = 1;

	private static class Session {
		int id;
		String playerOne;
		String playerTwo;
		Map<String, String> locks = new HashMap<String, String>();
		Map<String, List<Map<String, String>>> waiting = new HashMap<String, List<Map<String, String>>>();

		String other(String player) {
			return player.equals(playerOne) ? playerTwo : playerOne;
		}

		void queue(String player, Map<String, String> update) {
			if (player != null) {
				waiting.computeIfAbsent(player, p -> new ArrayList<Map<String, String>>()).add(update);
			}
		}
	}

	public GameServerStandIn(int port, File mapDir) {
		this.port = port;
		this.mapDir = mapDir;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		File mapDir = new File(args.length > 1 ? args[1] : "stubs/com/galralix/game/server/coop");
		new GameServerStandIn(port, mapDir).start();
		System.out.println("Game server stand-in on 127.0.0.1:" + port + ", co-op map from " + mapDir);
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket();
		// The stand-in closes each connection first, so its port keeps TIME_WAIT entries that a
		// restarted stand-in must be able to bind over.
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 50);
		workers = Executors.newCachedThreadPool();
		acceptor = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					workers.execute(() -> serve(socket));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "game-server-stand-in");
		acceptor.start();
	}

	/**
	 * Returns once the accepting thread has left: a socket closed while a thread waits in accept
	 * is released only as that thread leaves, and a restarted stand-in binds the same port.
	 */
	public void stop() throws IOException, InterruptedException {
		serverSocket.close();
		workers.shutdownNow();
		acceptor.join();
	}

	/** One request per connection: "GET /?a=1&b=2 HTTP/1.1", headers, a blank line. */
	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c;
			int last4 = 0;
			while (last4 != 0x0d0a0d0a && (c = in.read()) != -1) {
				head.write(c);
				last4 = last4 << 8 | c;
			}
			String target = head.toString(StandardCharsets.ISO_8859_1).split(" ")[1];
			Map<String, String> params = new HashMap<String, String>();
			if (target.contains("?")) {
				for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			Map<String, String> reply = handle(params);
			StringBuilder out = new StringBuilder(reply == null ? "HTTP/1.1 400 Bad Request\r\n" : "HTTP/1.1 200 OK\r\n");
			if (reply != null) {
				for (Map.Entry<String, String> e : reply.entrySet()) {
					out.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
				}
			}
			out.append("Content-Length: 0\r\nConnection: close\r\n\r\n");
			OutputStream os = s.getOutputStream();
			os.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
			os.flush();
		} catch (IOException | RuntimeException e) {
			System.out.println("Stand-in: bad request: " + e);
		}
	}

	/** The reply headers for one request, or null for a command the stand-in does not serve. */
	synchronized Map<String, String> handle(Map<String, String> p) throws IOException {
		String command = p.get("command");
		String player = p.getOrDefault("playerName", "-");
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("requestcommand", command);
		if (p.get("messageid") != null) {
			reply.put("messageid", p.get("messageid"));
		}
		String response = "OK";
		Session session = sessions.get(Integer.parseInt(p.getOrDefault("sessionId", "-1")));
		switch (command == null ? "" : command) {
		case "HEALTH_CHECK":
			response = "Health OK";
			break;
		case "SEND_SQUAD":
			sentSquads.put(player, decode(p.get("payload")));
			sentAt.put(player, clock.getAsLong());
			response = "Success";
			break;
		case "GET_RANDOM_SQUAD": {
			// Not the asker, and not the last enemy unless nobody else has sent a team.
			List<String> found = new ArrayList<String>();
			for (String name : sentSquads.keySet()) {
				if (!name.equals(p.get("excludedplayer1")) && !name.equals(p.get("excludedplayer2"))) {
					found.add(name);
				}
			}
			if (found.isEmpty() && sentSquads.containsKey(p.get("excludedplayer2")) && !p.get("excludedplayer2").equals(p.get("excludedplayer1"))) {
				found.add(p.get("excludedplayer2"));
			}
			if (found.isEmpty()) {
				response = "No team found";
				break;
			}
			String enemy = found.get(random.nextInt(found.size()));
			reply.put("enemyplayername", enemy);
			response = (clock.getAsLong() - sentAt.get(enemy)) / 1000 + "|" + sentSquads.get(enemy);
			break;
		}
		case "ROB_SQUAD":
			// The robbed team has lost what it found and starts searching again.
			if (sentAt.containsKey(p.get("enemyplayername"))) {
				sentAt.put(p.get("enemyplayername"), clock.getAsLong());
			}
			break;
		case "SEND_MERCENARY":
			mercenaries.add(new String[] { player, p.get("mercenary") });
			break;
		case "GET_MERCENARIES": {
			int i = 0;
			for (String[] merc : mercenaries) {
				if (!merc[0].equals(player)) {
					reply.put("merc" + i, merc[1]);
					reply.put("playername" + i++, merc[0]);
				}
			}
			break;
		}
		case "MERCENARY_USAGE":
			earned.merge(p.get("owner"), HIRE_FEE, Integer::sum);
			break;
		case "MERCENARY_PAYMENT":
			reply.put("payment", "" + earned.getOrDefault(player, 0));
			earned.remove(player);
			break;
		case "LIST_SESSIONS": {
			reply.put("sessionsamount", "" + sessions.size());
			int i = 0;
			for (Session s : sessions.values()) {
				reply.put("sessionid" + i, "" + s.id);
				reply.put("playerone" + i, s.playerOne);
				if (s.playerTwo != null) {
					reply.put("playertwo" + i, s.playerTwo);
				}
				i++;
			}
			break;
		}
		case "GET_COOP_MAP":
			reply.put("tiles", read("gwt_tiles.txt"));
			reply.put("squads", read("gwt_squads.txt"));
			reply.put("collectibles", read("gwt_collectibles.txt"));
			reply.put("triggers", read("triggers.txt"));
			break;
		case "LOGIN_COOP":
			// A new session makes its first player the master, who runs the computer player.
			if (session == null) {
				session = new Session();
				session.id = nextSessionId++;
				session.playerOne = player;
				sessions.put(session.id, session);
			} else if (!player.equals(session.playerOne) && session.playerTwo != null && !player.equals(session.playerTwo)) {
				reply.put("ai", "disable");
				response = "Session full";
				break;
			} else if (!player.equals(session.playerOne)) {
				session.playerTwo = player;
			}
			session.waiting.remove(player);
			session.locks.values().removeIf(player::equals);
			reply.put("sessionid", "" + session.id);
			reply.put("ai", player.equals(session.playerOne) ? "enable" : "disable");
			break;
		case "POLL":
			if (session == null) {
				response = "No session";
				break;
			}
			for (int i = 0; p.containsKey("command" + i); i++) {
				Map<String, String> update = new HashMap<String, String>();
				update.put("player", player);
				// A value the sender left out goes on as "null", which World's sync methods expect.
				for (String key : UPDATE_KEYS) {
					update.put(key, String.valueOf(p.get(key + i)));
				}
				// A squad comes back as its JSON, as World.syncSquad reads it.
				if ("SQUAD_UPDATE".equals(update.get("command"))) {
					update.put("payload", decode(update.get("payload")));
				}
				// A client builds only when the server sends the build back (World.build), so a
				// build goes to both players; everything else was done already by its sender.
				if ("BUILD".equals(update.get("command"))) {
					session.queue(player, update);
				}
				session.queue(session.other(player), update);
			}
			List<Map<String, String>> waiting = session.waiting.remove(player);
			for (int i = 0; waiting != null && i < waiting.size(); i++) {
				for (Map.Entry<String, String> e : waiting.get(i).entrySet()) {
					reply.put(e.getKey() + i, e.getValue());
				}
			}
			break;
		case "END_TURN":
		case "AI_ELIMINATED":
			if (session != null) {
				Map<String, String> update = new HashMap<String, String>();
				update.put("player", player);
				update.put("command", command);
				session.queue(session.other(player), update);
			}
			break;
		case "SQUAD_LOCK": {
			// The squad at pos fights one player at a time.
			String holder = session == null ? null : session.locks.get(p.get("pos"));
			if (holder != null && !holder.equals(player)) {
				response = "Locked by " + holder;
			} else if (session != null) {
				session.locks.put(p.get("pos"), player);
			}
			reply.put("pos", p.get("pos"));
			break;
		}
		case "SQUAD_UNLOCK":
			if (session != null) {
				session.locks.remove(p.get("pos"), player);
			}
			break;
		default:
			return null;
		}
		reply.put("response", response);
		return reply;
	}

	private static String decode(String base64) {
		return base64 == null ? "" : new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(mapDir, name).toPath()), StandardCharsets.UTF_8).trim();
	}
}
