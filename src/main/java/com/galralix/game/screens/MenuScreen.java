/*
 * Main menu screen that builds its buttons and frames, sends each click to one action, and drives
 * world loading frame by frame before handing over to WorldScreen. Continue, campaign, random,
 * event and co-op actions set the shared flags randomMap, restartMap, mode and loading. While
 * loading is true, render calls World.initWorld every frame until progress reaches 11, then
 * prepares the AI and calls goToNextScreen. Server replies arrive in incomingFromServer, which
 * stores data and raises flags that render acts on. The Player, World, AI and FileUtil singletons
 * hold the game state that these steps read and reset.
 */
package com.galralix.game.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galralix.game.AI;
import com.galralix.game.AndroidPushNotificationServiceCallback;
import com.galralix.game.Config;
import com.galralix.game.Dungeon;
import com.galralix.game.FileUtil;
import com.galralix.game.GameType;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Mission;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.QuestMaker;
import com.galralix.game.Squad;
import com.galralix.game.WarMageGame;
import com.galralix.game.gui.Button;
import com.galralix.game.gui.ConfirmFrame;
import com.galralix.game.gui.Control;
import com.galralix.game.gui.DialogFrame;
import com.galralix.game.gui.NameFrame;
import com.galralix.game.gui.NewGameFrame;
import com.galralix.game.gui.SCProgressBar;
import com.galralix.game.gui.SessionsFrame;
import com.galralix.game.net.CommandType;
import com.galralix.game.net.Network;
import com.galralix.game.net.NetworkListener;
import com.galralix.game.renderer.MenuRenderer;
import com.galralix.game.units.Unit;
import com.galralix.game.world.World;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MenuScreen extends SCScreen implements NetworkListener {

	SpriteBatch batch;

	DialogFrame missionFrame;
	NewGameFrame newGameFrame;

	float time = 0f;
	/**
	 * While true, render advances world loading each frame and most button clicks are ignored;
	 * reset and incompatible clear it.
	 */
	private boolean loading = false;
	/**
	 * Position of the last mouse release, overwritten at the start of mouseClickReleased.
	 */
	private Pos click = new Pos(1, 1);

	private boolean randomMap = false;
	private boolean restartMap = false;
	/**
	 * Gate applied by resetButtons to every menu button; false during the first-run sound prompt
	 * and after an incompatible-version reply.
	 */
	private boolean enableButtons = true;
	/**
	 * Passed to World.initWorld: 1 from restartCampaignMap, 2 from startCoopMap, 4 from
	 * randomizeMap; the continue path leaves whatever was set last.
	 */
	private int mode = 0;

	/**
	 * Raised by the GET_COOP_MAP reply and consumed once by render, so the difficulty frame is
	 * built inside render rather than in the network callback.
	 */
	boolean startCoopDifficultyFrame;

	/**
	 * Handed to the renderer each frame; set to "offline" on ERROR, or to the throwable's message
	 * for unhandled commands.
	 */
	String errorMsg = "";

	AndroidPushNotificationServiceCallback callback;

	MenuRenderer renderer;

	Button continueButton;
	Button multiButton;
	Button coopButton;
	Button eventButton;
	Button restartButton;
	Button randomMapButton;
	Button skipTutorialButton;
	Button quitButton;

	SessionsFrame sessionsFrame;

	NameFrame nameFrame;

	SCProgressBar progressBar;

	/**
	 * True when no saved game existed at construction; passed to Player.getInstance in show and
	 * cleared once a load completes.
	 */
	boolean veryFirstGame;

	public MenuScreen(WarMageGame game, AndroidPushNotificationServiceCallback callback) {
		super(game);

		this.callback = callback;

		renderer = new MenuRenderer(Dungeon.getInstance(), game);

		// Buttons are 122 by 61. Continue is centred, so x is half the screen width minus 61. The
		// left column steps down 71 per row (61 height plus a 10 gap): battle at
		// screenHeight-91-71, co-op at -142, event at -213.
		continueButton = new Button(game.getLoader(), screenWidth / 2 - 61, screenHeight - 91, 122, 61,
				32, "Continue");
		continueButton.setHoverText("Continue your last game session.");
		continueButton.setFontColor(new Color(Color.BLACK));
		children.add(continueButton);

		multiButton = new Button(game.getLoader(), 10, screenHeight - 91 - 61 - 10, 122, 61,
				32, "Battle");
		multiButton.setHoverText("Multiplayer battle.");
		multiButton.setFontColor(new Color(Color.BLACK));
		// Starts disabled; render re-enables it every frame once the network reports healthy and
		// the tutorial is finished.
		multiButton.disable();
		children.add(multiButton);

		coopButton = new Button(game.getLoader(), 10, screenHeight - 91 - 122 - 20, 122, 61,
				32, "Co-op (beta)");
		coopButton.setHoverText("Start a two-player co-op game.");
		coopButton.setFontColor(new Color(Color.BLACK));
		children.add(coopButton);

		eventButton = new Button(game.getLoader(), 10, screenHeight - 91 - 183 - 30, 122, 61,
				32, "Event");
		eventButton.setHoverText("Fight Nogard the Cruel|in this event until it expires|and collect exclusive artifacts!");
		eventButton.setFontColor(new Color(Color.BLACK));
		eventButton.setEnabled(!Helper.eventNogardExpired() && Player.getInstance().isTutorialFinished());
		children.add(eventButton);

		restartButton = new Button(game.getLoader(), screenWidth - 122 - 10, screenHeight - 91, 122, 61,
				32, "Campaign");
		if (!Player.getInstance().isTutorialFinished()) {
			restartButton.setText("Play Tutorial");
		}
		restartButton.setHoverText("Start the next mission if you |are done with the current mission |or restart the last mission if |you did not manage to win.");
		restartButton.setFontColor(new Color(Color.BLACK));
		children.add(restartButton);

		randomMapButton = new Button(game.getLoader(), screenWidth - 122 - 10, screenHeight - 91 - 61 - 10, 122, 61,
				32, "Random");
		randomMapButton.setHoverText("Start a new random map |against the computer.");
		randomMapButton.setFontColor(new Color(Color.BLACK));
		children.add(randomMapButton);

		// Shares the random-map button's position; resetButtons enables at most one of the two,
		// choosing by whether the tutorial is finished.
		skipTutorialButton = new Button(game.getLoader(), screenWidth - 122 - 10, screenHeight - 91 - 61 - 10, 122, 61,
				32, "Skip Tutorial");
		skipTutorialButton.setHoverText("Skips the tutorial.");
		skipTutorialButton.setFontColor(new Color(Color.BLACK));
		children.add(skipTutorialButton);

		quitButton = new Button(game.getLoader(), screenWidth - 122 - 10, 10, 122, 61, 32,
				"Exit");
		quitButton.setHoverText("You do not want to click this :)");
		quitButton.setFontColor(new Color(Color.BLACK));
		children.add(quitButton);

		sessionsFrame = new SessionsFrame(game, game.getLoader(), 10, 10, true, 162);

		// The name frame exists only while the player has no name, and show skips the server
		// session listing until a name is set.
		if (Player.getInstance().getName() == null) {
			nameFrame = new NameFrame(game, game.getLoader(), 5, 10);
			children.add(nameFrame);
		}

		progressBar = new SCProgressBar(game, screenWidth / 2 - 100, screenHeight / 2);

		backButton.disable();
		World.getInstance().setGame(game);

		this.veryFirstGame = !FileUtil.savedGameExists();

		// On first run, the buttons stay disabled until the sound prompt is answered. Either
		// answer re-enables the name frame and calls show again, so resetButtons sees
		// enableButtons as true. "Yes" also writes 50 for both volumes to preferences and reloads
		// Config before starting music.
		if (veryFirstGame) {
			enableButtons = false;
			dialog = new ConfirmFrame(game, game.getLoader(),
					DialogFrame.X, DialogFrame.Y) {
				@Override
				public void confirmed() {
					game.setMusicVolume(50);
					Preferences prefs = Gdx.app.getPreferences("WarMage Preferences");
					prefs.putInteger("musicVolume", 50);
					prefs.putInteger("soundVolume", 50);
					prefs.flush();
					Config.getInstance().reload();
					WarMageGame.getInstance().playMusic(12);
					this.disable();
					if (nameFrame != null) {
						nameFrame.enable();
					}
					enableButtons = true;
					MenuScreen.this.show();
				}

				@Override
				protected void cancelClicked() {
					disable();
					if (nameFrame != null) {
						nameFrame.enable();
					}
					enableButtons = true;
					MenuScreen.this.show();
				}
			};
			clearDialog();
			displayDialog("Enable sounds?", false, false);
			dialog.getOkButton().setText("Yes");
			dialog.addCancelButton();
			dialog.getCancelButton().setText("No");
		}

		Network.subscribe(this);
	}

	@Override
	public void show() {
		super.show();

		progressBar.setValue(0);

		// A new batch is created on every show, with an orthographic projection fixed at 480 by
		// 480.
		batch = new SpriteBatch();
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 480);

		resetButtons();

		Player.getInstance(veryFirstGame);
		// Auto-resume applies only off desktop: with a started adventure and the resumeAdventure
		// preference equal to 1, loading starts at once with the current flags.
		if (Player.getInstance().getAdventure().isStarted()) {
			if (Config.getIntFromPrefs("resumeAdventure") == 1) {
				if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
					World.getInstance().setProgress(0);
					loading = true;
				}
			}
		}

		if (missionFrame != null) {
			missionFrame.disable();
		}

		renderer.resetStateTime();

		final Network client = game.getNetwork();
		// Health check and session list are requested only when a network object exists and the
		// player has a name.
		if (client != null) {
			if (Player.getInstance().getName() != null) {
				client.healthCheck();
				Gdx.app.log("MenuScreen", "Sending a list sessions command to server.");
				client.listSessions();
			}
		}

		Network.subscribe(this);
	}

	private void resetButtons() {
		int currentMission = Player.getInstance().getMission().getCurrent();
		restartButton.setEnabled(enableButtons);
		skipTutorialButton.setEnabled(enableButtons && !Player.getInstance().isTutorialFinished());
		randomMapButton.setEnabled(enableButtons && Player.getInstance().isTutorialFinished());
		eventButton.setEnabled(enableButtons && !Helper.eventNogardExpired()
				&& Player.getInstance().isTutorialFinished());
		// Continue needs a saved game; in the demo build, a current mission other than 0 is also
		// enough.
		continueButton.setEnabled(enableButtons && (FileUtil.savedGameExists()
				|| (Config.DEMO_VERSION && currentMission != 0)));
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// World progress runs 0 to 10 while loading and is scaled by 10 for the bar, so progress 7
		// shows 70; completion is signalled by 11, after which the bar is set to 100.
		progressBar.setValue(World.getInstance().getProgress() * 10);
		renderer.render(delta, continueButton, restartButton, randomMapButton, progressBar,
				loading, dialog, helpButton, helpDialog, quitButton, missionFrame, children,
				errorMsg, sessionsFrame);

		if (loading) {
			World.getInstance().initWorld(randomMap, restartMap, mode);
			if (World.getInstance().getProgress() == 11) {
				// Only campaign loads outside co-op come here, and only a restart replaces the AI
				// main squad with an idle dummy at (100, 100). Continue keeps the loaded AI.
				// Random, event and co-op loads take the else branch: path cleared, 5 build points
				// restored, AI inactive.
				if (!randomMap && WarMageGame.getInstance().getType() != GameType.COOP) {
					if (restartMap) {
						Squad dummySquad = new Squad();
						dummySquad.getPos().set(100f, 100f);
						AI.getInstance().setMainSquad(dummySquad);
						AI.getInstance().clearPath();
						AI.getInstance().setActive(false);
					}
				} else {
					AI.getInstance().clearPath();
					AI.getInstance().restoreBuildPoints(5);
					AI.getInstance().setActive(false);
				}

				progressBar.setValue(100);
				veryFirstGame = false;

				goToNextScreen();
			}
		}

		int x = Helper.getMouseX(renderer.getViewport());
		int y = Helper.getMouseY(renderer.getViewport());
		processControls(x, y, delta);

		// One-shot request from Config: the flag is cleared first, then loading starts with the
		// current flags and the world is pointed back at this screen.
		if (Config.isSkipMenuScreen() && !loading) {
			Config.setSkipMenuScreen(false);
			loading = true;
			World w = World.getInstance();
			w.setProgress(0);
			w.setMenuScreen(this);
		}

		// Re-evaluated every frame, so both buttons follow the latest health result without an
		// explicit callback.
		multiButton.setEnabled(game.getNetwork().isHealth() && Player.getInstance().isTutorialFinished());
		coopButton.setEnabled(game.getNetwork().isHealth() && Player.getInstance().isTutorialFinished());

		// Builds session rows from data stored by incomingFromServer, once per new list.
		if (!sessionsFrame.isProcessed()) {
			sessionsFrame.process();
		}

		// Flag is cleared before the frame is built so it is created once per GET_COOP_MAP reply;
		// finishing it calls startCoopMap.
		if (startCoopDifficultyFrame) {
			startCoopDifficultyFrame = false;
			newGameFrame = new NewGameFrame(game, game.getLoader(), 10, 20) {
				@Override
				public void done() {
					startCoopMap();
					this.disable();
				}
			};
			children.add(newGameFrame);
			newGameFrame.enable();
		}
	}

	private void goToNextScreen() {
		if (game.getCallback() == null) {
			System.out.println("WorldScreen game.getCallback() == null");
		} else {
			System.out.println("WorldScreen game.getCallback() not null");
		}
		WorldScreen worldScreen = new WorldScreen(game, callback);

		// Random and restarted maps are saved before the world screen takes over; a plain continue
		// relies on the existing save.
		if (randomMap || restartMap) {
			FileUtil.saveGame();
		}
		game.getScreenManager().setWorldScreen(worldScreen);
		System.out.println("setScreen world");
		game.setScreen(worldScreen);
		game.playSomething(1);
	}

	@Override
	protected boolean mouseClickReleased(int x, int y) {
		click.set(x, y);

		// The base class gets the click first, then any enabled frame under the cursor absorbs it.
		// Buttons are tried in a fixed order after that, and didIt stops later checks once one
		// matches.
		boolean didIt = super.mouseClickReleased(x, y);

		if (!didIt && sessionsFrame != null && sessionsFrame.isEnabled()) {
			didIt = sessionsFrame.withinBounds(x, y);
		}
		if (!didIt && nameFrame != null && nameFrame.isEnabled()) {
			didIt = nameFrame.withinBounds(x, y);
		}
		if (!didIt && missionFrame != null && missionFrame.isEnabled()) {
			didIt = missionFrame.withinBounds(x, y);
		}
		if (!didIt && newGameFrame != null && newGameFrame.isEnabled()) {
			didIt = newGameFrame.withinBounds(x, y);
		}

		if (!didIt && !loading) {
			// Exit leaves didIt unchanged, so the checks after it still run.
			if (quitButton.withinBounds(x, y)) {
				Gdx.app.exit();
			}
		}
		if (!didIt && !loading) {
			if (continueButton.withinBounds(x, y)) {
				final int current = Player.getInstance().getMission().getCurrent();
				// A finished current mission opens the next-mission dialog instead of loading.
				// Otherwise the saved game is loaded with both map flags false.
				if (Mission.isMissionDone(current)) {
					startNextMissionDialog();
				} else {
					restartMap = false;
					randomMap = false;
					loading = true;
					World w = World.getInstance();
					w.setProgress(0);
					w.setMenuScreen(this);
				}
				didIt = true;
			}
		}
		if (!didIt) {
			// This button is checked without the loading guard the others use; it switches to the
			// multiplayer screen with the player's current squad.
			if (multiButton.withinBounds(x, y)) {
				WarMageGame.getInstance().setType(GameType.QUICK_BATTLE);
				Squad squad = Player.getInstance().getSquad();
				MultiScreen screen = game.getScreenManager().getMultiScreen(squad, null);
				game.setScreen(screen);
				didIt = true;
			}
		}
		if (!didIt && !loading) {
			if (skipTutorialButton.withinBounds(x, y)) {
				dialog = new ConfirmFrame(game, game.getLoader(),
						DialogFrame.X, DialogFrame.Y) {
					@Override
					public void confirmed() {
						// Confirming grants the starting items, skips the tutorial and marks it
						// finished. show is then re-run so resetButtons swaps the skip button for
						// the random-map button.
						Mission.giveStartingThings(false);
						Mission.skipTutorial();
						skipTutorialButton.disable();
						Player.getInstance().setTutorialFinished(true);
						disable();
						MenuScreen.this.show();
						restartButton.setText("Campaign");
					}
				};
				clearDialog();
				displayDialog("Are you sure?", false, false);
				dialog.addCancelButton();
				didIt = true;
			}
		}
		if (!didIt && !loading) {
			if (coopButton.withinBounds(x, y)) {
				sessionsFrame.enable();
				didIt = true;
			}
		}
		if (!didIt && !loading) {
			if (eventButton.withinBounds(x, y)) {
				// Event and random maps both use a confirm dialog, then a difficulty frame whose
				// done calls randomizeMap with the matching game type.
				dialog = new ConfirmFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y) {
					@Override
					public void confirmed() {
						newGameFrame = new NewGameFrame(game, game.getLoader(), 10, 20) {
							@Override
							public void done() {
								randomizeMap(GameType.EVENT_NOGARD);
								this.disable();
							}
						};
						MenuScreen.this.children.add(newGameFrame);
						newGameFrame.enable();
						this.disable();
					}
				};
				clearDialog();
				displayDialog("Start a new battle |on the event map?", false, false);
				dialog.addCancelButton();
				didIt = true;
			}
		}
		if (!didIt && !loading) {
			if (randomMapButton.withinBounds(x, y)) {
				dialog = new ConfirmFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y) {
					@Override
					public void confirmed() {
						newGameFrame = new NewGameFrame(game, game.getLoader(), 10, 20) {
							@Override
							public void done() {
								randomizeMap(GameType.RANDOM_MAP);
								this.disable();
							}
						};
						MenuScreen.this.children.add(newGameFrame);
						newGameFrame.enable();
						this.disable();
					}
				};
				clearDialog();
				displayDialog("Start a new random map?", false, false);
				dialog.addCancelButton();
				didIt = true;
			}
		}
		if (!didIt && !loading) {
			if (restartButton.withinBounds(x, y)) {
				startNextMissionDialog();
				didIt = true;
			}
		}
		// Feedback sound plays only for clicks that something handled.
		if (didIt) {
			Helper.playSound(game.getLoader(), 1000, 0.2f);
		}
		return didIt;
	}

	private void startNextMissionDialog() {
		// The frame is created once and reused; its text is cleared and rebuilt on each call. A
		// next mission of -1 means all missions are complete, and OK then does nothing.
		if (missionFrame == null) {
			missionFrame = new DialogFrame(game, game.getLoader(), 100, 100) {
				@Override
				protected void okButtonClick() {
					if (Player.getInstance().getMission().getNext() != -1) {
						Player.getInstance().getMission().setCurrent(Player.getInstance().getMission().getNext());
						missionFrame.disable();
						restartCampaignMap();
					}
				}
			};
		}
		missionFrame.addCancelButton();
		missionFrame.clear();
		if (Player.getInstance().getMission().getNext() == -1) {
			missionFrame.addText("You completed all");
			missionFrame.addText("missions. Congratulations!");
		} else {
			missionFrame.addText("Next mission: ");
			missionFrame.addText(Mission.getName(Player.getInstance().getMission().getNext()));
		}
		missionFrame.enable();
	}

	/**
	 * Co-op reuses the campaign restart path with mode 2, but only carries the player's squad over
	 * when a saved game exists. The map JSON was already stored through FileUtil by the
	 * GET_COOP_MAP reply.
	 */
	private void startCoopMap() {
		game.setType(GameType.COOP);
		sessionsFrame.disable();
		randomMap = false;
		restartMap = true;
		World w = World.getInstance();
		w.setProgress(0);
		w.setMenuScreen(this);
		loading = true;
		mode = 2;

		if (FileUtil.savedGameExists()) {
			FileUtil.loadGame(4, false, true, 2);
			recallPlayerUnitsFromSettlements();
			// The squad is captured before initAdventure and resetGame. It is put back after the
			// world's squads are cleared, placed at (17, 49) with 40 food.
			Squad savedSquad = Player.getInstance().getSquad();
			LinkedList<Unit> savedUnits = new LinkedList<Unit>();
			savedUnits.addAll(Player.getInstance().getUnits());
			Player.getInstance().getGold().intValue();
			Player.getInstance().getSummoningScrolls();

			Player.getInstance().initAdventure();
			Player.getInstance().getSquad().restoreMoves();
			Player.getInstance().getQuests().clear();

			FileUtil.resetGame();
			World.getInstance().getSquads().remove(Player.getInstance().getSquad());
			World.getInstance().getSquads().clear();
			Player.getInstance().setSquad(savedSquad);
			Player.getInstance().setFood(40);
			Player.getInstance().getSquad().getPos().set(17f, 49f);
			Player.getInstance().getSquad().setMoveTarget(new Pos(17, 49));
		}

		// The dummy AI squad is created at (100, 100) but immediately moved with the AI base to
		// (70, 30), and the AI stays inactive.
		Squad dummySquad = new Squad();
		dummySquad.getPos().set(100f, 100f);
		AI.getInstance().setMainSquad(dummySquad);
		AI.getInstance().setActive(false);
		AI.getInstance().getBase().set(70f, 30f);
		AI.getInstance().getMainSquad().getPos().set(70f, 30f);
	}

	private void restartCampaignMap() {
		WarMageGame.getInstance().setType(GameType.CAMPAIGN);
		randomMap = false;
		restartMap = true;
		restartButton.setText("Campaign");
		World w = World.getInstance();
		w.setProgress(0);
		w.setMenuScreen(this);
		loading = true;
		mode = 1;
		// The saved game is loaded first so that settlement units can be recalled and the squad
		// captured before the adventure and save are reset.
		FileUtil.loadGame(4, false, true, 1);
		recallPlayerUnitsFromSettlements();
		Squad savedSquad = Player.getInstance().getSquad();
		LinkedList<Unit> savedUnits = new LinkedList<Unit>();
		savedUnits.addAll(Player.getInstance().getUnits());
		Player.getInstance().getGold().intValue();
		Player.getInstance().getSummoningScrolls();

		Player.getInstance().initAdventure();
		Player.getInstance().getSquad().restoreMoves();
		Player.getInstance().getQuests().clear();

		FileUtil.resetGame();
		World.getInstance().getSquads().remove(Player.getInstance().getSquad());
		World.getInstance().getSquads().clear();
		Squad dummySquad = new Squad();
		dummySquad.getPos().set(100f, 100f);
		AI.getInstance().setMainSquad(dummySquad);
		Player.getInstance().setSquad(savedSquad);
		Player.getInstance().setFood(40);
		Player.getInstance().getSquad().getPos().set(17f, 49f);
		Player.getInstance().getSquad().setMoveTarget(new Pos(17, 49));
		AI.getInstance().setActive(false);
		AI.getInstance().getBase().set(70f, 30f);
		// Same end state as co-op: player squad at (17, 49) with 40 food, and an inactive AI with
		// base and dummy squad at (70, 30).
		AI.getInstance().getMainSquad().getPos().set(70f, 30f);
	}

	/**
	 * Shared by the random and event buttons. It loads with mode 4, marks the current mission as
	 * RANDOM_MAP, and adds the Nogard start trigger only for the event type. Unlike the campaign
	 * path, it leaves the AI active here; render deactivates it when loading completes.
	 */
	private void randomizeMap(GameType gameType) {
		WarMageGame.getInstance().setType(gameType);
		randomMap = true;
		restartMap = false;
		loading = true;
		mode = 4;
		FileUtil.loadGame(4, false, false, 4);
		recallPlayerUnitsFromSettlements();
		List<Unit> savedUnits = new LinkedList<Unit>();
		savedUnits.addAll(Player.getInstance().getUnits());
		Player.getInstance().getGold().intValue();
		Player.getInstance().getSummoningScrolls();
		Squad savedSquad = Player.getInstance().getSquad();

		Player.getInstance().initAdventure();
		Player.getInstance().getSquad().restoreMoves();
		Player.getInstance().getMission().setCurrent(Mission.RANDOM_MAP);
		if (WarMageGame.getInstance().getType() == GameType.EVENT_NOGARD) {
			Mission.initTrigger(QuestMaker.getNogardStart(1, 1));
		}
		Player.getInstance().getQuests().clear();
		FileUtil.resetGame();
		World w = World.getInstance();
		w.setProgress(0);
		w.setMenuScreen(this);
		World.getInstance().getSquads().remove(Player.getInstance().getSquad());
		// The AI main squad may be absent after the reset; when present, it gets 10 moves back.
		if (AI.getInstance().getMainSquad() != null) {
			AI.getInstance().getMainSquad().restoreMoves(10);
		}
		AI.getInstance().clearPath();
		AI.getInstance().restoreBuildPoints(5);
		Player.getInstance().setFood(40);
		Player.getInstance().setSquad(savedSquad);
		AI.getInstance().setActive(true);
	}

	/**
	 * Units stationed in settlements are moved back into the player's sorted list before the save
	 * is reset, so they travel with the player to the new map.
	 */
	private void recallPlayerUnitsFromSettlements() {
		for (Unit unit : World.getInstance().getPlayerUnitsFromSettlements()) {
			Player.getInstance().addUnitAndSort(unit);
		}
	}

	@Override
	public void hide() {
		Gdx.app.debug("Cubocy", "dispose intro");
	}

	@Override
	public void setNewLoader(Loader loader) {
		// After a loader swap, every button in children is rebound. Inherited controls, the
		// renderer's animations and any frames that exist are rebound explicitly.
		for (Control control : children) {
			if (control instanceof Button) {
				((Button)control).resume(game.getLoader());
			}
		}
		helpButton.resume(game.getLoader());
		continueButton.resume(game.getLoader());
		backButton.resume(game.getLoader());
		randomMapButton.resume(game.getLoader());
		renderer.createAnimations();
		restartButton.resume(game.getLoader());
		quitButton.resume(game.getLoader());
		coopButton.resume(game.getLoader());
		if (dialog != null) {
			dialog.resume(game.getLoader());
		}
		if (missionFrame != null) {
			missionFrame.resume(game.getLoader());
		}
		if (nameFrame != null) {
			nameFrame.resume(game.getLoader());
		}
		if (newGameFrame != null) {
			newGameFrame.resume(game.getLoader());
		}
	}

	@Override
	public void resize(int width, int height) {
		renderer.resize(width, height);
	}

	public boolean getRandomMap() {
		return randomMap;
	}

	@Override
	public void incomingFromServer(CommandType command, Map<String, List<String>> data, Throwable t) {
		// Only stores data or raises flags; UI work that depends on these replies happens later in
		// render.
		switch(command) {
			case LIST_SESSIONS:
				sessionsFrame.setData(data);
				// render() builds the rows; doing it here too, on the network thread, could list
				// every session twice.
				sessionsFrame.setProcessed(false);
				break;
			case GET_COOP_MAP:
				// Each of the four keys must be present with at least one value. A missing key
				// fails with a NullPointerException, and an empty list with an
				// IndexOutOfBoundsException.
				FileUtil.setTilesJson(data.get("tiles").get(0));
				FileUtil.setSquadsJson(data.get("squads").get(0));
				FileUtil.setCollectiblesJson(data.get("collectibles").get(0));
				FileUtil.setTriggersJson(data.get("triggers").get(0));
				sessionsFrame.disable();
				startCoopDifficultyFrame = true;
				System.out.println("coop map data " + data);
				break;
			case LOGIN_COOP:
				System.out.println("LOGIN acknowledge");
				break;
			case HEALTH_CHECK: {
				WarMageGame.getInstance().getNetwork();
				// A version mismatch found by the health check blocks the menu and offers only
				// exit.
				if (Network.isIncompatibleVersion()) {
					incompatible();
				}
				break;
			}
			case ERROR:
				errorMsg = "offline";
				break;
			default:
				if (t != null) {
					errorMsg = t.getMessage();
				}
				break;
		}
	}

	private void incompatible() {
		// Disables every menu button through resetButtons and stops any load in progress before
		// showing the exit-only dialog.
		enableButtons = false;
		resetButtons();
		loading = false;
		dialog = new DialogFrame(game, game.getLoader(), DialogFrame.X, DialogFrame.Y) {
			@Override
			public void okButtonClick() {
				Gdx.app.exit();
				enableButtons = true;
			}
		};
		this.clearDialog();
		this.displayDialog("Incompatible version, exiting.", false, false);
		this.dialog.addText("Please update game from");
		this.dialog.addText("Google Play Store.");
	}

	/**
	 * Lets other screens stop the loading loop so this menu can be shown again idle.
	 */
	public void reset() {
		loading = false;
	}
}
