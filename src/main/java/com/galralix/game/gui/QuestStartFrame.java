/*
 * A dialog that offers a quest with Accept and Refuse buttons in place of the inherited OK button.
 * Accepting adds the inherited trigger to the player and tells the world screen its quests
 * changed. It then marks the trigger accepted, clears the world's triggered trigger and closes the
 * dialog; refusing only closes it.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.screens.WorldScreen;
import com.galralix.game.world.World;

public class QuestStartFrame extends DialogFrame {

	private WorldScreen parent;
	private Button acceptButton;
	private Button refuseButton;

	public QuestStartFrame(WarMageGame game, Loader loader, WorldScreen parent, int x, int y, boolean noButtons,
			int textureId) {
		super(game, loader, x, y, noButtons, textureId, true);

		okButton.disable();
		this.parent = parent;

		// The buttons sit 71 pixels either side of the centred OK position: a frame width of 400
		// and an OK width of 122 give 139, so Accept is at 210 and Refuse at 68.
		int xToCenter = (int) ((frameArea.width / 2) - (okButton.getRect().width / 2));

		acceptButton = new Button(loader, xToCenter + 61 + 10, 10, 122, 61, 32, "Accept");
		acceptButton.setHexMapCoords(true);
		acceptButton.setParent(this);
		children.add(acceptButton);

		refuseButton = new Button(loader, xToCenter - 61 - 10, 10, 122, 61, 32, "Refuse");
		refuseButton.setHexMapCoords(true);
		refuseButton.setParent(this);
		children.add(refuseButton);
	}

	public boolean withinBounds(int x, int y) {
		// The inherited handling runs first, and a click on Accept or on OK counts as acceptance.
		boolean didIt = super.withinBounds(x, y);
		if (enabled) {
			if (acceptButton.withinBounds(x, y) || okButton.withinBounds(x, y)) {
				System.out.println("accept");
				Player.getInstance().addQuest(trigger);
				parent.questsChanged();

				trigger.acceptQuest();
				World.getInstance().setTriggeredTrigger(null);
				disable();

				didIt = true;
			}
			if (refuseButton.withinBounds(x, y)) {
				disable();
				didIt = true;
			}
		}
		return didIt;
	}

	public void render(SpriteBatch batch) {
		super.render(batch);
	}

	public void setXY(int x, int y) {
		frameArea.setPosition(x, y);
	}

	public void resume(Loader loader) {
		super.resume(loader);
		if (okButton != null) {
			okButton.resume(loader);
		}
		// Both extra buttons hold textures from the loader, so they are resumed with it.
		acceptButton.resume(loader);
		refuseButton.resume(loader);
	}

	public void close() {
		disable();
	}

	public Rectangle getRect() {
		return frameArea;
	}

	public Button getRefuseButton() {
		return refuseButton;
	}

	public Button getAcceptButton() {
		return acceptButton;
	}

	public void setAcceptButton(Button acceptButton) {
		this.acceptButton = acceptButton;
	}

}
