package com.galralix.game.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.galralix.game.GdxTestSupport;
import com.galralix.game.GwtFileUtil;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.RemotePlayer;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.SessionsFrame;
import com.galralix.game.net.Network;
import com.galralix.game.server.GameServerStandIn;
import com.galralix.game.units.Unit;
import com.galralix.game.units.UnitFactory;
import com.galralix.game.world.Settlement;
import com.galralix.game.world.World;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/**
 * A quick online battle, mercenaries and co-op play against the game server stand-in on loopback
 * (the build maps the server's host name to 127.0.0.1). The other player's requests go to the
 * stand-in as plain HTTP.
 */
public class OnlinePlayTest {

	private GameServerStandIn server;

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			server.stop();
		}
		Network.setHealth(false);
	}

	private void startServer() throws IOException {
		server = new GameServerStandIn(GameServerStandIn.PORT, new File("stubs/com/galralix/game/server/coop"));
		server.start();
	}

	/** A request of the other player; the answer's headers. */
	private static Map<String, List<String>> send(String query) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://game-server.example:9989?" + query).openConnection();
			c.getResponseCode();
			return c.getHeaderFields();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The other player's POLL; each update it brings is added to seen as "COMMAND player". */
	private static void pollAsTheOtherPlayer(List<String> seen) {
		Map<String, List<String>> poll = send("command=POLL&sessionId=1&playerName=efgh");
		for (int i = 0; poll.get("command" + i) != null; i++) {
			seen.add(poll.get("command" + i).get(0) + " " + poll.get("player" + i).get(0));
		}
	}

	private static String base64(String text) throws IOException {
		return URLEncoder.encode(Base64Coder.encodeString(text), "UTF-8");
	}

	private static void await(WarMageGame game, BooleanSupplier done) throws InterruptedException {
		boolean ok = done.getAsBoolean();
		for (int i = 0; i < 1000 && !ok; i++) {
			Thread.sleep(25);
			game.getScreen().render(0.05f);
			ok = done.getAsBoolean();
		}
		assertTrue(ok);
	}

	/** A fresh player "abcd" who skipped the tutorial, on the menu, which asks for the server. */
	private static WarMageGame signedIn() {
		Network.setHealth(false);
		WarMageGame game = GdxTestSupport.signedIn();
		GdxTestSupport.skipTutorial(game);
		return game;
	}

	@Test
	public void quickOnlineBattleRobsATeamAnotherPlayerSent() throws Exception {
		WarMageGame game = signedIn();
		MenuScreen menu = (MenuScreen) game.getScreen();
		await(game, () -> "offline".equals(menu.errorMsg));
		assertFalse(menu.multiButton.isEnabled());
		assertFalse(menu.coopButton.isEnabled());

		startServer();
		long sent = System.currentTimeMillis();
		server.clock = () -> sent;
		Squad team = new Squad(1, 0, 0, null, false);
		send("command=SEND_SQUAD&playerName=efgh&payload="
				+ base64(GwtFileUtil.gwtSaveSquads(null, null, Collections.singletonList(team), false)));
		server.clock = () -> sent + 12 * 3600 * 1000L;
		game.setScreen(menu);
		await(game, () -> menu.multiButton.isEnabled());

		GdxTestSupport.click(game, 71, 348);
		MultiScreen multi = (MultiScreen) game.getScreen();
		GdxTestSupport.click(game, 471, 441);
		await(game, () -> multi.dialog != null && multi.dialog.isEnabled());
		assertEquals("The WarMage server received ", GdxTestSupport.messages(multi.dialog).get(0));
		GdxTestSupport.click(game, 400, 281);
		GdxTestSupport.click(game, 342, 441);
		await(game, () -> multi.enemySquad != null);
		assertEquals("efgh", game.getEnemyPlayerName());
		assertEquals(500, multi.goldReward);

		// The first fight is lost in a run that has built no world map: back to the quick battle.
		Field worldScreen = WorldScreen.class.getDeclaredField("instance");
		worldScreen.setAccessible(true);
		worldScreen.set(null, null);
		GdxTestSupport.click(game, 600, 441);
		((DungeonScreen) game.getScreen()).battleOver(Team.RIGHT);
		assertFalse(((RewardScreen) game.getScreen()).isVictory());
		GdxTestSupport.click(game, 730, 440);
		assertSame(multi, game.getScreen());
		GdxTestSupport.click(game, 342, 441);
		await(game, () -> multi.enemySquad != null);

		int gold = Player.getInstance().getGold();
		GdxTestSupport.click(game, 600, 441);
		// The second fight is won.
		((DungeonScreen) game.getScreen()).battleOver(Team.LEFT);
		RewardScreen reward = (RewardScreen) game.getScreen();
		assertEquals(500, reward.goldFound);
		assertTrue(Player.getInstance().getGold() >= gold + 500);
		// The robbed team has lost what it found.
		await(game, () -> send("command=GET_RANDOM_SQUAD&playerName=zzzz&excludedplayer1=zzzz&excludedplayer2=abcd")
				.get("response").get(0).startsWith("0|"));
	}

	@Test
	public void mercenaryIsHiredAndItsOwnerPaid() throws Exception {
		startServer();
		WarMageGame game = signedIn();
		await(game, Network::isHealth);
		// At the guild the player sends his first unit out as a mercenary.
		StoreScreen store = game.getScreenManager().getStoreScreen(new Settlement(13, new Pos(1, 1), Team.PLAYER));
		game.setScreen(store);
		GdxTestSupport.click(game, 471, 440);
		GdxTestSupport.click(game, 120, 60);
		GdxTestSupport.click(game, 341, 440);
		assertEquals("Your mercenary was sent to offer", GdxTestSupport.messages(store.dialog).get(0));
		// Another player hires it for a battle.
		await(game, () -> send("command=GET_MERCENARIES&playerName=efgh").containsKey("playername0"));
		assertEquals("abcd", send("command=GET_MERCENARIES&playerName=efgh").get("playername0").get(0));
		send("command=MERCENARY_USAGE&playerName=efgh&owner=abcd");
		// Back in the mercenary mode, the owner is paid.
		int gold = Player.getInstance().getGold();
		GdxTestSupport.click(game, 471, 440);
		GdxTestSupport.click(game, 471, 440);
		await(game, () -> Player.getInstance().getGold() == gold + GameServerStandIn.HIRE_FEE);
		assertEquals("Your mercenary received " + GameServerStandIn.HIRE_FEE, GdxTestSupport.messages(store.dialog).get(0));

		// The player hires the other player's mercenary for his own battle.
		Unit orc = UnitFactory.getInstance().buildOrc(0, 0, Team.LEFT);
		send("command=SEND_MERCENARY&playerName=efgh&mercenary=" + base64(new Json().toJson(orc)));
		Squad squad = Player.getInstance().getSquad();
		DeployScreen deploy = game.getScreenManager().getDeployScreen(squad, new Squad(1, 5, 5, null, false), null, null);
		game.setScreen(deploy);
		deploy.render(0.05f);
		GdxTestSupport.click(game, 689, 131);
		await(game, () -> deploy.mercUnitFrame.getUnits().size() == 1);
		// Pressed on the mercenary, dragged onto the empty middle place of the formation.
		deploy.dragStarted(120, 145);
		deploy.dragging = true;
		GdxTestSupport.click(game, 111, 271);
		assertEquals(Team.MERCENARY, squad.getFormation()[1][1].getTeam());
		GdxTestSupport.click(game, 600, 441);
		((DungeonScreen) game.getScreen()).battleOver(Team.LEFT);
		await(game, () -> "100".equals(send("command=MERCENARY_PAYMENT&playerName=efgh").get("payment").get(0)));
	}

	@Test
	public void coopPlayersShareMovesBuildsCollectiblesLocksAndTurns() throws Exception {
		startServer();
		// Another player has started a co-op game, so he runs the computer player.
		assertEquals("enable", send("command=LOGIN_COOP&sessionId=-1&playerName=efgh").get("ai").get(0));
		WarMageGame game = signedIn();
		MenuScreen menu = (MenuScreen) game.getScreen();
		await(game, () -> menu.coopButton.isEnabled());
		GdxTestSupport.click(game, 71, 277);
		await(game, () -> ((List<?>) GdxTestSupport.field(menu.sessionsFrame, SessionsFrame.class, "sessions")).size() == 1);
		// The player joins that session; the server's map is loaded.
		GdxTestSupport.click(game, 300, 105);
		await(game, () -> menu.newGameFrame != null && menu.newGameFrame.isEnabled());
		GdxTestSupport.click(game, 270, 392);
		await(game, () -> World.getInstance().getProgress() == 11 && game.getScreen() instanceof WorldScreen);
		await(game, () -> "abcd".equals(send("command=LIST_SESSIONS").get("playertwo0").get(0)));
		assertFalse(game.isMaster());

		// The other player moves, picks up the chest at 22,47 and lays a road.
		send("command=POLL&sessionId=1&playerName=efgh&command0=SQUAD_MOVE&team0=PLAYER&squadid0=7&payload0="
				+ base64("pos:{x:21,y:47}") + "&command1=REMOVE_COLLECTIBLE&pos1=Pos+22+47"
				+ "&command2=BUILD&pos2=Pos+19+52&type2=43&team2=PLAYER&command3=END_TURN");
		Squad remote = RemotePlayer.getInstance().getSquad();
		Squad own = Player.getInstance().getSquad();
		own.setMoves(0);
		await(game, () -> remote.getPos().collide(21, 47) && World.getInstance().getTile(19, 52).getType() == 43
				&& World.getInstance().getCollectibles().stream().noneMatch(item -> item.getPos().collide(22, 47))
				&& own.getMoves() > 0);

		// The player's move (what a click on 20,49 starts) and his end of turn reach the other.
		own.getMoveTarget().set(20, 49);
		own.startMovement(false, true);
		own.startMovement(false, false);
		GdxTestSupport.click(game, 589, 455);
		List<String> seen = new ArrayList<String>();
		await(game, () -> {
			pollAsTheOtherPlayer(seen);
			return seen.contains("SQUAD_MOVE abcd") && seen.contains("END_TURN abcd");
		});

		// A move made while the server is out of reach gets to the other player once it is back.
		await(game, () -> !own.isMoving());
		server.stop();
		own.getMoveTarget().set(21, 49);
		own.startMovement(false, true);
		for (int i = 0; i < 40; i++) {
			Thread.sleep(25);
			game.getScreen().render(0.05f);
		}
		server.start();
		seen.clear();
		await(game, () -> {
			pollAsTheOtherPlayer(seen);
			return seen.contains("SQUAD_MOVE abcd");
		});

		// A squad the other player is fighting is locked (SQUAD_LOCK is what attacking it sends).
		Squad monster = World.getInstance().getSquadAt(24, 50);
		assertEquals("OK", send("command=SQUAD_LOCK&sessionId=1&playerName=efgh&pos=Pos+24+50").get("response").get(0));
		game.getNetwork().sendSquadLock(monster);
		WorldScreen world = (WorldScreen) game.getScreen();
		await(game, () -> world.dialog != null && world.dialog.isEnabled());
		assertEquals("Squad already doing battle.", GdxTestSupport.messages(world.dialog).get(0));

		// A mercenary hired on a deploy screen stays on offer while the co-op polls go on.
		send("command=SEND_MERCENARY&playerName=efgh&mercenary="
				+ base64(new Json().toJson(UnitFactory.getInstance().buildOrc(0, 0, Team.LEFT))));
		DeployScreen deploy = game.getScreenManager().getDeployScreen(own, new Squad(1, 5, 5, null, false), null, null);
		game.setScreen(deploy);
		deploy.render(0.05f);
		GdxTestSupport.click(game, 689, 131);
		await(game, () -> deploy.mercUnitFrame.getUnits().size() == 1);
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			deploy.render(0.05f);
		}
		assertEquals(1, deploy.mercUnitFrame.getUnits().size());
	}
}
