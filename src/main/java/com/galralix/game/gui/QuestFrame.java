/*
 * A panel listing the player's accepted quests, with one toggle button per MapTrigger and a show
 * button per row that opens the quest's title and lines in the world screen dialog. Toggling a
 * quest button makes its trigger the selected quest and deselects the others, and getSelectedQuest
 * exposes it. reloadQuests rebuilds the quest buttons and the map from Player. render lays the
 * rows out in the iteration order of that same map, which is what pairs each show button with a
 * quest.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.MapTrigger;
import com.galralix.game.Player;
import com.galralix.game.RenderUtils;
import com.galralix.game.WarMageGame;
import com.galralix.game.screens.WorldScreen;
import com.galralix.game.world.World;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestFrame extends Frame {

	public static int TEXTURE_REGION_W = 310;
	public static int TEXTURE_REGION_H = 301;

	protected BitmapFont font;

	private HashMap<Button, MapTrigger> quests;
	private MapTrigger selectedQuest;

	/**
	 * There are ten fixed show buttons, so only the first ten quests can be opened from the list.
	 */
	LinkedList<Button> showButtons;

	public QuestFrame(WarMageGame game, Loader loader, int x, int y) {
		super(game, loader, x, y, TEXTURE_REGION_W, TEXTURE_REGION_H);

		frameArea = new Rectangle(x, y, TEXTURE_REGION_W, TEXTURE_REGION_H);

		enabled = false;

		font = new BitmapFont();

		quests = new HashMap<Button, MapTrigger>();
		selectedQuest = null;

		loadQuests(Player.getInstance().getQuests());

		showButtons = new LinkedList<>();
		for (int i = 0; i < 10; i++) {
			Button b = new Button(loader, 75, 210 - i * 61, 34, 34, 3);
			b.setHexMapCoords(true);
			b.setParent(this);
			showButtons.add(b);
		}

		closeButton.setHexMapCoords(true);
	}

	private void loadQuests(List<MapTrigger> quests) {
		// Set the quest buttons

		int cnt = 0;

		for (MapTrigger trigger : quests) {
			// This position is temporary; render sets each button's place every frame.
			Button quest1Button = new Button(loader, 30, (++cnt) * 70 + 0, 61,
					61, 11,
					trigger.getImageType());
			quest1Button.setHexMapCoords(true);
			children.add(quest1Button);
			quest1Button.setParent(this);
			quest1Button.enable();
			this.quests.put(quest1Button, trigger);
		}

		
	
		System.out.println("trigger count: "+World.getInstance().getTriggers().size());
		System.out.println("quests count: "+quests.size());
	}

	public void reloadQuests() {
		// Old quest buttons leave children before the map is cleared; otherwise they would stay
		// among the children after the map forgets them.
		children.removeAll(quests.keySet());
		quests.clear();
		loadQuests(Player.getInstance().getQuests());

	}

	public boolean withinBounds(final int x, final int y) {
		// The frame's own handling runs first, and a quest button acts only if nothing earlier
		// took the click.
		boolean res = super.withinBounds(x, y);

		// QUEST buttons
		for (Button quest : quests.keySet()) {
			if (quest.isEnabled() && !res && quest.withinBounds(x, y)) {
				System.out.println("click");
				quest.toggleSelection();

				if (quest.isSelected()) {
					selectedQuest = quests.get(quest);
					if (game.getScreen() != null && game.getScreen() instanceof WorldScreen) {
						WorldScreen worldScreen = (WorldScreen) game.getScreen();
						worldScreen.displayDialog("Quest objective marked", false, true);
						worldScreen.getDialog().addText("on your map with a red flag!");
					}
				} else {
					selectedQuest = null;
				}
				deselectAllOtherButtons(quests.keySet(), quest);
				res = true;
			}
		}

		// show buttons
		int cnt = 0;
		for (Button b : showButtons) {
			if (cnt < quests.size() && b.withinBounds(x, y)) {
				// Show button cnt maps to the cnt-th value of the HashMap, the same order in which
				// render walks entrySet, so the button opens the quest drawn on its row.
				selectedQuest = (MapTrigger) quests.values().toArray()[cnt];

				openQuestDialog(selectedQuest);
			}
			cnt++;
		}

		// The frame area is stored bottom-up, so y is flipped; any click on the panel is consumed
		// even if no button matched.
		if (frameArea.contains(x, Helper.getScreenHeight() - y)) {
			res = true;
			System.out.println(".");
		}
		return res;
	}

	private void openQuestDialog(MapTrigger quest) {
		game.getScreenManager()
		.getWorldScreen()
		.displayDialog(quest.getTitle(), true,
				true);

		DialogFrame dialog = game.getScreenManager()
				.getWorldScreen().getDialog();

		for (String s : quest.getLines()) {
			dialog.addText(s);
		}
	}

	private void deselectAllOtherButtons(Set<Button> keySet, Button button) {
		// Ignores keySet and walks quests; passing null deselects every button.
		for (Button quest : quests.keySet()) {
			if (quest != button) {
				quest.deselect();
			}
		}
	}

	public void render(SpriteBatch batch) {
		final float x = frameArea.x;
		final float y = frameArea.y;

		if (enabled) {
			closeButton.render(batch);

			final TextureRegion texture = loader.lazyFetch(54);
			final int w = texture.getRegionWidth();
			final int h = texture.getRegionHeight();
			batch.draw(texture, x, y, w, h);

			int cnt = 0;
			for (Map.Entry<Button, MapTrigger> e : quests.entrySet()) {
				final Button quest = e.getKey();
				final MapTrigger trigger = e.getValue();

				if (quest.isEnabled()) {
					// Rows go down 62 pixels each from y+110: with y at 100, row 0 is at 210 and
					// row 1 at 148.
					quest.setXY(10, (int) (y + 110 - cnt * 62));
					quest.render(batch);

					renderTextPiece(batch, font, x + 80,
							Helper.getScreenHeight() - frameArea.height - y + cnt * 61 + 40,
							trigger.getTitle(), RenderUtils.WHITE);
				}

				// The finished marker is drawn for every quest, whether it is enabled or not.
				if (trigger.isFinished())
				{
					batch.draw(loader.lazyFetch(177), x + 260, y + frameArea.height - cnt * 61 - 61);

				}

				if (cnt < showButtons.size()) {
					showButtons.get(cnt).render(batch);
				}
				cnt++;
			}
		}
	}

	public void renderText(final SpriteBatch fontBatch, BitmapFont font) {
		if (enabled) {
			int cnt = 0;

			final float x = frameArea.x + 20;
			// The header sits one 61-pixel row above this base, which is measured from the top of
			// the screen.
			final float y = Helper.getScreenHeight() - 45 - frameArea.y - frameArea.height;
			renderTextPiece(fontBatch, font, x, y + (61 * (++cnt)), "Quests:", RenderUtils.WHITE);
		}
	}

	private void renderTextPiece(SpriteBatch fontBatch, BitmapFont font, float x, float y, String text, Color color) {
		RenderUtils.renderText(fontBatch, font, text, x, y, color);
	}

	public void setXY(int x, int y) {
		frameArea.setPosition(x, y);
	}

	public Rectangle getRect() {
		return frameArea;
	}

	public void close() {
		// Selection is cleared before hiding, so a reopened panel starts with no marked quest.
		deselectAllButtons();
		disable();
	}

	public void resume(final Loader loader) {
		super.resume(loader);
		for (Button b : quests.keySet()) {
			b.resume(loader);
		}
		for (Button b : showButtons) {
			b.resume(loader);
		}

	}

	public MapTrigger getSelectedQuest() {
		return selectedQuest;
	}

	public void setSelectedQuest(MapTrigger selectedQuest) {
		this.selectedQuest = selectedQuest;
	}

	public void deselectAllButtons() {
		deselectAllOtherButtons(quests.keySet(), null);
		selectedQuest = null;
	}
	
}
