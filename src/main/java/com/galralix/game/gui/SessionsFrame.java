/*
 * Lists network game sessions eight per page, with page arrows, New Game and Cancel buttons, and
 * joins a session that has no second player when its row is clicked. Session data arrives as a
 * key-to-values map through setData; process() must run afterwards to rebuild the sessions list as
 * space-separated "id playerOne playerTwo" strings, which render and clickSession split again.
 * withinBounds tests the buttons and then always passes the same click on to clickSession.
 * isProcessed reports a flag that process() sets and setProcessed overwrites.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.RenderUtils;
import com.galralix.game.WarMageGame;
import com.galralix.game.item.ItemType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SessionsFrame extends DialogFrame {

	private static final int ROW_HEIGHT = 60;
	int page = 1;
	private List<String> sessions = new ArrayList<String>();
	private boolean processed = true; 
	private Map<String, List<String>> data;
	
	private Button newButton;
	private Button leftButton;
	private Button rightButton;
		
	public SessionsFrame(WarMageGame warMageGame, Loader loader, int x, int y,
			boolean noButtons, int textureId) {
		super(warMageGame, loader, x, y, noButtons, textureId, true);
		// The inherited OK button starts disabled, and the close button is disabled at the end of
		// the constructor.
		okButton.disable();

		newButton = new Button(loader, 300, 10, 122, 61, 32, "New Game");
		newButton.setParent(this);
		newButton.setFontColor(Color.BLACK);
		newButton.setHexMapCoords(true);
		children.add(newButton);

		cancelButton = new Button(loader, 430, 10, 122, 61, 32, "Cancel");
		cancelButton.setParent(this);
		cancelButton.setFontColor(Color.BLACK);
		cancelButton.setHexMapCoords(true);
		cancelButton.enable();
		children.add(cancelButton);

		leftButton = new Button(loader, 65, 5, 50, 50, 155);
		leftButton.setParent(this);
		leftButton.setHexMapCoords(true);
		children.add(leftButton);

		rightButton = new Button(loader, 180, 5, 50, 50, 156);
		rightButton.setParent(this);
		rightButton.setHexMapCoords(true);
		children.add(rightButton);

		closeButton.disable();

	}
	
	@Override
	public boolean withinBounds(int x, int y) {
		// didIt becomes true only for New Game and the page arrows; OK, close and cancel clicks
		// still return false.
		boolean didIt = false;
		if (enabled) {
			if(okButton.isEnabled() && okButton.withinBounds(x, y)) {
				System.out.println("okButton click");		
				okButtonClick();
			}
			if (newButton.isEnabled() && newButton.withinBounds(x, y)) {
				System.out.println("newButton click");
				game.getNetwork().sendGetCoopMap();
				didIt = true;
			}
			if (closeButton.isEnabled() && closeButton.withinBounds(x, y)) {
				System.out.println("closeButton click");
				this.disable();
			}
			if(cancelButton != null && cancelButton.isEnabled() && cancelButton.withinBounds(x, y)) {
				cancelClicked();
				System.out.println("cancelButton click");
				this.disable();
			}
			
			// Checking !didIt keeps a click already taken by New Game from also paging.
			if (!didIt && leftButton.withinBounds(x, y)) {
				page = Math.max(1, page - 1);
				didIt = true;
				System.out.println("left button clicked");
			}
			
			if (!didIt && rightButton.withinBounds(x, y)) {
				// The page limit is ceil(session count / 8), at least 1. For example, 17 sessions give 3.
				int max = Math.max(1, (sessions.size() + 7) / 8);
				page = Math.min(max, page + 1);
				didIt = true;
				System.out.println("right button clicked");
			}
			// Runs for every click on an enabled frame, even one a button already handled.
			clickSession(x, y);
		}
		return didIt;
	}
	
	
	
	public int clickSession(int x, int y) {
		int res = -1;
		// The click y is flipped to match frameArea's bottom-up y before testing containment.
		if (enabled && frameArea.contains(x, (Helper.getScreenHeight() - y))) {
			// Every 60 px band of y is one row, offset by the inherited Y, e.g. if Y is 200 and y
			// is 300: (300 - 160 - 200 + 242) / 60 = 3.
			int row = ((y - 160 - Y + 216 + 26) / ROW_HEIGHT);
			res = row;

			// Adds the page offset, e.g. row 3 on page 2 gives index 11.
			res += (page - 1) * 8;
			System.out.println("frameArea click somewhere: " + res);
			if (sessions.size() > res) {
				// split drops trailing empty strings, so a session stored with an empty playerTwo
				// such as "5 p1 " yields fewer than three tokens and counts as joinable.
				if(sessions.get(res).split(" ").length < 3) {
					// Joining stores the session id, requests the co-op map and marks this client
					// as not the master.
					int sessionId = Integer.parseInt(sessions.get(res).split(" ")[0]);
					WarMageGame.getInstance().getNetwork().setSessionId(sessionId);
					game.getNetwork().sendGetCoopMap();
					WarMageGame.getInstance().setMaster(false);
				}
			}
		}
		return res;
	}

	@Override
	public void render(SpriteBatch batch) {
		float x = frameArea.x;
		float y = frameArea.y;
		if (enabled) {
			TextureRegion textureRegion = loader.lazyFetch(textureId);
			int width = textureRegion.getRegionWidth();
			int height = textureRegion.getRegionHeight();
			batch.draw(textureRegion, x, y, width, height);
			for (Control control : children) {
				control.render(batch);
			}
			// Origin of an 800x480 layout centred on the screen; the headers and rows are placed
			// from it.
			int originX = (Helper.getScreenWidth() - 800) / 2;
			int originY = (Helper.getScreenHeight() - 480) / 2;
			
			RenderUtils.renderText(batch, font, "Session", originX + 50, originY + 60, Color.WHITE);
			RenderUtils.renderText(batch, font, "Player", originX + 120, originY + 60, Color.WHITE);
			RenderUtils.renderText(batch, font, "Player", originX + 220, originY + 60, Color.WHITE);
			
			// Rows show only while i is below sessions.size().
			for (int i = 0 + (page - 1) * 8; i < Math.min(page * 8, sessions.size()); i++) {
				if (i >= 0 && i < sessions.size() && sessions.get(i) != null) {
					int position = i - (page - 1) * 8;
					// The first token is always the session id written by addSession.
					int sessionId = Integer.parseInt(sessions.get(i).split(" ")[0]);
					RenderUtils.renderText(batch, font, "" + sessionId, originX + 50, ROW_HEIGHT * position + 80 + 0 + originY, Color.WHITE);
					String playerOne = "";
					if(sessions.get(i).split(" ").length > 1) {
						playerOne = sessions.get(i).split(" ")[1];
					}
					RenderUtils.renderText(batch, font, playerOne, originX + 120, ROW_HEIGHT * position + 80 + 0 + originY, Color.WHITE);
					// Rows that have a third token (a second player) get no Join marker.
					if(sessions.get(i).split(" ").length > 2) {
						String p = sessions.get(i).split(" ")[2];
					} else {
						batch.draw(loader.lazyFetch(32), originX + 220, 345 - ROW_HEIGHT * position + 0 + originY);
						RenderUtils.renderText(batch, font, "Join", originX + 265, ROW_HEIGHT * position + 100 + 0 + originY, Color.BROWN, false);
					}
				}
			}

			// Children are drawn again after the rows so the buttons sit on top of the row text.
			for (Control control : children) {
				if (control != null) {
					control.render(batch);
				}
			}
			
			renderExtraThings(batch);
		}
	}
	
	@Override
	public void resume(Loader loader) {
		// Besides the superclass's resume, the OK button is also given the new loader.
		super.resume(loader);
		if(okButton != null) {
			okButton.resume(loader);
		}
	}

	@Override
	public void close() {
		this.disable();
	}

	@Override
	public Rectangle getRect() {
		return frameArea;
	}
	
	/**
	 * render and clickSession get the fields back by splitting on single spaces, so token
	 * positions hold only while names contain no spaces.
	 */
	public void addSession(int sessionId, String playerOne, String playerTwo) {
		sessions.add(sessionId + " " + playerOne + " " + playerTwo);
	}
	
	public void setData(Map<String, List<String>> data) {
		this.data = data;
	}

	public void setProcessed(boolean bool) {
		this.processed = bool;
	}
	
	/**
	 * Needs setData first; it reads "sessionsamount" and then "sessionid<i>", "playerone<i>" and
	 * "playertwo<i>" for each index, e.g. a count of "2" reads sessionid0 and sessionid1. Missing
	 * player keys become empty names.
	 */
	public void process() {
		// Clearing first makes each received list replace the previous one instead of adding to
		// it.
		sessions.clear();
		System.out.println("Processing the received sessions on SessionsFrame");
		int sessionsAmount = Integer.parseInt(data.get("sessionsamount").get(0));
		for(int i = 0; i < sessionsAmount; i++) {
			int sessionId = Integer.parseInt(data.get("sessionid" + i).get(0));
			String playerOne = "";
			if(data.get("playerone" + i) != null) {
				playerOne = data.get("playerone" + i).get(0);
			}
			String playerTwo = "";
			if(data.get("playertwo" + i) != null) {
				playerTwo = data.get("playertwo" + i).get(0);
			}
			this.addSession(sessionId, playerOne, playerTwo);
		}
		processed = true;
	}

	public boolean isProcessed() {
		return processed;
	}
	
	
	
}
