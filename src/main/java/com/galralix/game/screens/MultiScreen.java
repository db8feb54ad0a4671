package com.galralix.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.galralix.game.AI;
import com.galralix.game.Dungeon;
import com.galralix.game.GwtFileUtil;
import com.galralix.game.Player;
import com.galralix.game.Squad;
import com.galralix.game.Team;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.SelectUnitFrame;
import com.galralix.game.gui.UnitInfoFrame;
import com.galralix.game.net.CommandType;
import com.galralix.game.net.Network;
import com.galralix.game.net.NetworkListener;
import com.galralix.game.renderer.MultiRenderer;
import com.galralix.game.world.World;

import java.util.List;
import java.util.Map;

/**
 * Lets the player send the squad out or find an enemy squad to attack.
 * Used for online mode.
 *
 */
public class MultiScreen extends DeployScreen implements NetworkListener {
	
	/**
	 * Holds any message to display.
	 */
	private String message;
	
	/**
	 * Holds any message received from the server.
	 */
	Map<String, List<String>> serverMessages;
	
	/**
	 * Compute the gold we get for beating this squad.
	 */
	int goldReward = 0;
	
	/**
	 * Signals we have processed the incoming server message. Which should
	 * have initiated the battle.
	 */
	private boolean processed = true;
	
	/**
	 * Controls the map renderer.
	 */
	MultiRenderer renderer;
	
	Button sendTeam;
	Button findEnemy;
	
	public MultiScreen(WarMageGame game) {
		super (game);
		
		this.game = game;
		
		infoFrame = new UnitInfoFrame(game, game.getLoader(), 50, UnitInfoFrame.Y);
		children.add(infoFrame);

		renderer = new MultiRenderer(Dungeon.getInstance(), game);
		selectUnitFrame = new SelectUnitFrame(game, 55, 25, game.getLoader());
		selectUnitFrame.enable();
		children.add(selectUnitFrame);
		attackButton = new Button(game.getLoader(), screenWidth-130-130, screenHeight-70,
				122, 61, 32, "Attack");
		attackButton.setHoverText("Start the attack.");
		attackButton.setFontColor(new Color(Color.BLACK));
		attackButton.disable();
		children.add(attackButton);
		sendTeam = new Button(game.getLoader(), screenWidth-130-260, screenHeight-70,
				122, 61, 32, "Send Team");
		sendTeam.setHoverText("Send your team to collect gold.|The more time they spend searching,|the more gold they will find.|But other players can rob them |if they attack and defeat them.");
		sendTeam.setFontColor(new Color(Color.BLACK));
		children.add(sendTeam);
		findEnemy = new Button(game.getLoader(), screenWidth-130-390, screenHeight-70,
				122, 61, 32, "Find Enemy");
		findEnemy.setHoverText("Find an enemy.|Attack them to get their gold.|Or click again to search for|another enemy.");
		findEnemy.setFontColor(new Color(Color.BLACK));
		children.add(findEnemy);

		backgroundImage = 145;
		
		dragging = false;
	}
	
	public void render(float delta) {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		renderer.render(delta, squad, enemySquad, selectedUnit, selectUnitFrame, infoFrame, dragging, mousePos, watchTower, backgroundImage, 
				dialog, helpDialog, children, editor, goldReward);

		// game logic
		processControls(delta);
		Dungeon.getInstance().update(delta);
		
		/**
		 * Destroy other squad and move on to next level
		 */
		if (enemySquad != null && enemySquad.allDead()) {
			// remove squad
			World.getInstance().getSquads().remove(enemySquad);
			
			game.setScreen(game.getScreenManager().getRewardScreen(Player.getInstance().getSquad(), enemySquad, 0, backgroundImage, true));
		}

		// check for attack
		if (Dungeon.getInstance().getArrows().size == 0) {
			backButton.enable();
		}		
		
		// show any pending message
		if (message != null) {
			// The dialog always shows this fixed text; the contents of message are not used.
			displayDialog("The WarMage server received |your squad info.", false, true);
			message = null;
		}
		
		// enemy received
		if (!processed) {
			// The flag is cleared before processing, so one server reply is handled only once. The
			// server data is only stored when it arrives and is applied here during render.
			processed = true;
			processReceivedEnemySquad();
		}
	}
	
	/**
	 * Process any info received from the server.
	 */
	private void processReceivedEnemySquad() {
		// The response is '|'-separated: field 0 is the elapsed seconds and field 1 the squad
		// data. For example, 43200 s gives 43200*1000/86400 = 500 gold, and the reward is capped
		// at 1000 once a full day has passed.
		if (serverMessages != null && serverMessages.get("enemyplayername") != null) {
			WarMageGame.getInstance().setEnemyPlayerName(serverMessages.get("enemyplayername").get(0));
			String[] lines = serverMessages.get("response").get(0).split("\\|");
			int elapsed = Integer.parseInt(lines[0]);
			// secs in a day is (60*60*24) 86400
			goldReward = elapsed*1000/86400;
			// reward not too much
			goldReward = Math.min(1000, goldReward);
			List<Squad> enemy = GwtFileUtil.gwtLoadSquads(null, lines[1], false);
			// Only the first loaded squad is used. It is moved to the right team and mirrored.
			enemy.get(0).setTeamAll(Team.RIGHT);
			enemy.get(0).mirror();
			setEnemySquad(enemy.get(0));
		}
	}
	
	@Override
	public boolean mouseClickReleased(int x, int y) {
		boolean didIt = false;
		
		Player.getInstance();

		// controls any attempt to click
		if (!didIt) {
			didIt = infoFrame.withinBounds(x, y);
		}

		// check for send the team
		// server call
		if (!didIt && sendTeam.withinBounds(x, y)) {
			// Sending the team does not mark the click handled, so it still falls through to the
			// parent.
			game.getNetwork().sendSquad(Player.getInstance().getSquad());
		}

		// check for finding an enemy 
		// calls server to receive an _enemy SQUAD_ that the user should fight
		if (!didIt && findEnemy.withinBounds(x, y)) {
			infoFrame.disable();
			game.getNetwork().getRandomSquad(Player.getInstance().getName(), WarMageGame.getInstance().getEnemyPlayerName());
		}
		
		// The parent always handles the click, whatever the checks above did.
		return super.mouseClickReleased(x, y);
	}

	public void show () {
		super.show();		

		enemySquad = null;
		// Each visit starts without an enemy, and the AI stays off on this screen.
		reset();
		
		AI.getInstance().setActive(false);	
		
		// subscribe for all server messages
		game.getNetwork();
		// The screen subscribes to the network on every show.
		Network.subscribe(this);
	}

	/**
	 * Returns to the main menu screen.
	 */
	@Override
	public void goBack() {
		MenuScreen screen = game.getScreenManager().getMenuScreen(null);
		screen.reset();
		game.setScreen(screen);
	}
	
	/**
	 * Moves on to the next screen and grants the gold reward.
	 */
	protected void goToNextScreen() {
		super.goToNextScreen();
		
		// The reward is granted after the parent has moved on to the next screen.
		Dungeon.getInstance().setGrantedGoldLoot(goldReward);
	}
	
	/**
	 * Will process data received from the server.
	 */
	public void incomingFromServer(CommandType command, Map<String, List<String>> data, Throwable t) {
		switch (command) {
		case SEND_SQUAD:
			if ("Success".equals(data.get("response").get(0))) {
			    message = "The WarMage server received |your squad info.";
			}
			break;
		case GET_RANDOM_SQUAD:
			// Only stored here; render applies it once processed is false.
			serverMessages = data;
			processed = false;
			break;
		case ERROR:
			displayDialog("Communication failure");
			break;
		default:
			break;
		}
	}
}
