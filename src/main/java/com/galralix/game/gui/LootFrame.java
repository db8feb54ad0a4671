/*
 * Shows a loot panel where items appear as selectable buttons, and lets the player collect the
 * selected items into the player's bag or sell them for gold, while sparkles animate over a header
 * image. After reset clears the previous batch, items are placed with addItem or addLoot, and
 * withinBounds then handles each click: it updates the selection, the message line and which
 * buttons are enabled. The close button is enabled by withinBounds once no items remain. An
 * optional countdown, fed by reduceCountdown, closes the frame and moves any leftover items into
 * the bag from game.getEndless() when it runs out. addStateTime advances the sparkle timers that
 * render reads.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Anim;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.Pos;
import com.galralix.game.RenderUtils;
import com.galralix.game.WarMageGame;
import com.galralix.game.item.Item;
import com.galralix.game.item.ItemBag;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LootFrame extends Frame {

    /**
     * Number of sparkle slots that the spawn, animate and timer loops walk.
     */
    private static final int SPARKLE_COUNT = 3;

    /**
     * Seconds left before the frame closes by itself; 0 means no timer is running, and render then
     * hides the number.
     */
    private float countdown = 0;

    /**
     * Animation time for each sparkle slot, advanced by addStateTime and set back to 0 when a
     * sparkle is placed again.
     */
    private float[] sparkleTimeArray = new float[SPARKLE_COUNT];
    /**
     * Sparkle offsets from the header image origin; a null entry means that slot has not spawned
     * yet, and render reads only the first SPARKLE_COUNT entries.
     */
    private Pos[] sparklePosArray = new Pos[10];

    /**
     * Buttons that render draws only while they are enabled, and that resume reloads.
     */
    private LinkedList<Button> buttons;

    protected Button collectButton;
    protected Button sellButton;

    protected BitmapFont font;

    private List<ItemButton> itemButtons;

    private Item container;

    /**
     * Item whose title and description render shows; set to null whenever a collect or sell
     * removes selected items.
     */
    private ItemButton selItemButton;

    /**
     * Status line shown under the item text, such as the gold or item count from the last action;
     * empty after reset or a new selection.
     */
    private String message;

    public LootFrame(final WarMageGame game, final Loader loader, final int x, final int y) {
        super(game, loader, x, y, loader.getTextureWidth(162), loader.getTextureHeight(162));
        int w = loader.getTextureWidth(162);
        int h = loader.getTextureHeight(162);
        this.loader = loader;
        frameArea = new Rectangle(x, y, w, h);
        center();
        this.enabled = false;
        this.children = new LinkedList<Control>();
        this.buttons = new LinkedList<Button>();

        // Collect and Close are given the same position; Close starts disabled and withinBounds
        // enables it once no items remain.
        collectButton = new Button(loader, 260, 10, 122, 61, 32, "Collect");
        collectButton.setParent(this);
        collectButton.setFontColor(Color.BLACK);
        collectButton.enable();
        collectButton.setHexMapCoords(true);
        buttons.add(collectButton);
        children.add(collectButton);

        sellButton = new Button(loader, 390, 10, 122, 61, 32, "Sell");
        sellButton.setParent(this);
        sellButton.setFontColor(Color.BLACK);
        sellButton.enable();
        sellButton.setHexMapCoords(true);
        buttons.add(sellButton);
        children.add(sellButton);

        okButton = new Button(loader, 260, 10, 122, 61, 32, "Close");
        okButton.setParent(this);
        okButton.setFontColor(Color.BLACK);
        okButton.disable();
        okButton.setHexMapCoords(true);
        buttons.add(okButton);
        children.add(okButton);
        font = new BitmapFont();
        itemButtons = new LinkedList<ItemButton>();
        message = "";
        okButton.disable();
    }

    /**
     * Handles a click in one pass: the frame itself or Close, then the item buttons, then Collect,
     * then Sell, with each later step skipped once an earlier one handled the click; a disabled
     * frame consumes nothing.
     */
    @Override
    public boolean withinBounds(final int x, final int y) {
        boolean res = false;
        if (enabled) {
            res = super.withinBounds(x, y);
            // Clicking Close disables the frame, but the rest of the method still runs on the same
            // click.
            if (!res) {
                res = okButton.withinBounds(x, y);
                if (res) {
                    this.disable();
                }
            }
            // Only the first item hit is toggled, because res becomes true after it; selecting any
            // item re-enables Sell and Collect and clears the message.
            for (ItemButton itemButton : itemButtons) {
                if (!res && itemButton.withinBounds(x, y)) {
                    selItemButton = itemButton;
                    selItemButton.getButton().toggleSelection();
                    sellButton.enable();
                    collectButton.enable();
                    message = "";
                    res = true;
                }
            }
            if (!res) {
                if (collectButton.withinBounds(x, y)) {
                    doCollect();
                    res = true;
                }
            }

            if (!res) {
                // Sell pays a flat 100 gold for each selected item and removes it, so three
                // selected items give 300 gold and the message "Gained 300 gold!"; with nothing
                // selected the player gets 0.
                if (sellButton.withinBounds(x, y)) {
                    Iterator<ItemButton> iterator = itemButtons.iterator();
                    int gold = 0;
                    while (iterator.hasNext()) {
                        ItemButton itemButton = iterator.next();
                        if (itemButton.getButton().isSelected()) {
                            gold += 100;
                            iterator.remove();
                            selItemButton = null;
                            sellButton.disable();
                            collectButton.disable();
                        }
                    }
                    Player.getInstance().addGold(gold);
                    message = "Gained " + gold + " gold!";
                    res = true;
                }
            }
            // Once every item has been collected or sold, Close becomes usable.
            if (itemButtons.isEmpty()) {
                okButton.enable();
            }
            // The y coordinate is flipped by the screen height before testing frameArea, so any
            // click inside the panel counts as handled even if no control reacted.
            if (frameArea.contains(x, Helper.getScreenHeight() - y)) {
                res = true;
            }
        }
        return res;
    }

    /**
     * Moves every selected item into the player's bag through collectIntoBag and removes its
     * button, then reports the count; for example, two selected items give "2 item(s) added to
     * inventory!".
     */
    protected void doCollect() {
        Iterator<ItemButton> iterator = itemButtons.iterator();
        int cnt = 0;
        while (iterator.hasNext()) {
            ItemButton itemButton = iterator.next();
            if (itemButton.getButton().isSelected()) {
                cnt++;
                collectIntoBag(Player.getInstance().getItemBag(), itemButton.getItem());
                iterator.remove();
                selItemButton = null;
                sellButton.disable();
                collectButton.disable();
            }
        }
        message = cnt + " item(s) added to inventory!";
    }

    /**
     * Single place where a collected item enters a bag, so a subclass can override how collection
     * is stored.
     */
    protected void collectIntoBag(final ItemBag itemBag, final Item item) {
        itemBag.add(item);
    }

    @Override
    public void render(final SpriteBatch batch) {
        float x = frameArea.x;
        float y = frameArea.y;
        if (enabled) {

            okButton.render(batch);
            TextureRegion textureRegion = loader.lazyFetch(162);
            int width = textureRegion.getRegionWidth();
            int height = textureRegion.getRegionHeight();
            batch.draw(textureRegion, x, y, width, height);
            // The header is drawn 88 px left of the panel's horizontal centre and 100 px below its
            // top; the sparkles reuse this same origin.
            batch.draw(loader.lazyFetch(240), width / 2 + x - 88, frameArea.height + y - 100);

            // An empty sparkle slot spawns at a random offset in a 160 by 50 area when
            // Helper.dice(40) returns 1, with a random start time in 0.025 s steps.
            for (int i = 0; i < SPARKLE_COUNT; i++) {
                if ((sparklePosArray[i] == null) && (Helper.dice(40) == 1)) {
                    sparklePosArray[i] = new Pos(Helper.dice(160), Helper.dice(50));
                    sparkleTimeArray[i] = Helper.dice(16) * .025f;
                }
            }

            // A sparkle whose time has passed the animation length stays hidden until another dice
            // hit places it again at time 0; otherwise it draws the frame for its current time.
            for (int i = 0; i < SPARKLE_COUNT; i++) {
                if (Anim.getSparkle().getAnimationDuration() < sparkleTimeArray[i]) {
                    if ((Helper.dice(40) == 1)) {
                        sparklePosArray[i] = new Pos(Helper.dice(160), Helper.dice(50));
                        sparkleTimeArray[i] = 0;
                    }
                } else {
                    if (sparklePosArray[i] != null) {
                        TextureRegion keyFrame = Anim.getSparkle().getKeyFrame(sparkleTimeArray[i]);
                        batch.draw(keyFrame, width / 2 + x - 88 + sparklePosArray[i].getX(), frameArea.height + y - 100
                                + sparklePosArray[i].getY());
                    }
                }
            }

            for (Control control : buttons) {
                if (control.isEnabled()) {
                    control.render(batch);
                }
            }

            for (ItemButton itemButton : itemButtons) {
                itemButton.render(batch);
            }

            int cnt = 0;
            if (selItemButton != null) {
                ColoredText titleText = selItemButton.getItem().getTitle();
                drawColoredText(batch, this.font, titleText, this.frameArea.getX() + 420, Helper.getScreenHeight()
                        - y - this.frameArea.height + 250);
                font.setColor(Color.WHITE);
                String[] descLines = selItemButton.getItem().getDescription().split("\\|");
                for (String line : descLines) {
                    renderTextPiece(batch, font, this.frameArea.getX() + 420, Helper.getScreenHeight() - y
                            - this.frameArea.height + 180 - cnt * 30, line, RenderUtils.WHITE);
                    cnt++;
                }
            }

            renderTextPiece(batch, font, this.frameArea.getX() + 420, Helper.getScreenHeight() - y - this.frameArea.height
                    + 250, message, RenderUtils.WHITE);
            okButton.render(batch);

            // The remaining time is shown truncated to whole seconds, so 4.7 is shown as 4.
            if (countdown != 0) {
                renderTextPiece(batch, font, x + 20, Helper.getScreenHeight() - y - this.frameArea.height + 350,
                        "" + (int) countdown, RenderUtils.WHITE);
            }
        }
    }

    private void renderTextPiece(final SpriteBatch fontBatch, final BitmapFont font, final float x, final float y,
            final String text, final Color color) {
        RenderUtils.renderText(fontBatch, font, text, x, y, color);
    }

    @Override
    public void setXY(final int x, final int y) {
        frameArea.setPosition(x, y);
    }

    @Override
    public Rectangle getRect() {
        return frameArea;
    }

    @Override
    public void close() {
        disable();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Clears the item list and selection, re-enables Sell and Collect and disables Close; this is
     * called before new loot is added, and also after the countdown expires.
     */
    public void reset() {
        message = "";
        sellButton.enable();
        collectButton.enable();
        okButton.disable();
        selItemButton = null;
        itemButtons.clear();
    }

    /**
     * Lays items out in rows of five, 70 px apart, starting at y 190 and moving down one row every
     * five items; for example, the seventh item (size 6) gets row 1 and column 1, which gives x 85
     * and y 120.
     */
    public void addItem(final Item item) {
        int row = itemButtons.size() / 5;
        int x = itemButtons.size() - row * 5;
        int xx = 0;
        int yy = 0;
        if (row == 0) {
            // In the first row the slots fill from the middle outwards: the first item goes to
            // column 2, then 3, 1, 0 and 4.
            switch (itemButtons.size() - row * 5) {
                case 0:
                x = 2;
                break;
                case 1:
                x = 3;
                break;
                case 2:
                x = 1;
                break;
                case 3:
                x = 0;
                break;
                case 4:
                x = 4;
                break;
                default:
                x = itemButtons.size() - row * 5;
                break;
            }
        }
        xx = x * 70 + 15;
        yy = 190 - row * 70;

        Button button = new Button(loader, xx, yy, 61, 61, 11);
        button.setParent(this);
        ItemButton itemButton = new ItemButton(item, button);
        itemButton.getButton().setHexMapCoords(true);
        // Each new button has its selection toggled and becomes the shown item, so the last item
        // added is the one whose text render displays.
        itemButton.getButton().toggleSelection();
        itemButtons.add(itemButton);
        selItemButton = itemButton;
    }

    public Item getContainer() {
        return container;
    }

    public void setContainer(final Item container) {
        this.container = container;
    }

    /**
     * Reloads resources for the frame, the buttons and every item button after the loader is
     * resumed.
     */
    @Override
    public void resume(final Loader loader) {
        super.resume(loader);
        for (Button button : buttons) {
            button.resume(loader);
        }
        for (ItemButton iButton : itemButtons) {
            iButton.getButton().resume(loader);
        }
        collectButton.resume(loader);
        sellButton.resume(loader);
    }

    public void addLoot(final List<Item> lootList) {
        for (Item loot : lootList) {
            addItem(loot);
        }
    }

    public void setCountdown(final float value) {
        countdown  = value;
    }

    /**
     * Closes the frame only when a running countdown crosses zero: for example, 0.5 with a delta
     * of 0.7 disables the frame, puts every remaining item into the bag from game.getEndless(),
     * resets the panel, and leaves countdown at 0.
     */
    public void reduceCountdown(final float delta) {
        if (countdown != 0 && countdown - delta <= 0) {
            disable();
            for (ItemButton itemButton : itemButtons) {
                game.getEndless().getBag().add(itemButton.getItem());
            }
            reset();
        }
        countdown = Math.max(0, countdown -= delta);
    }

    /**
     * Advances every sparkle timer by the frame time; render compares these values with the
     * sparkle animation length.
     */
    public void addStateTime(final float time) {
        for (int i = 0; i < SPARKLE_COUNT; i++) {
            sparkleTimeArray[i] += time;
        }
    }
}
