/*
 * Base for a window control that owns a rectangle, a list of child controls and two built-in
 * buttons: a close button and an OK button that starts disabled. Clicks reach a frame through
 * withinBounds, which lets the close button and then the OK button consume a click and calls
 * close. Press, release, hover and tooltip calls are forwarded to every child that is a Button or
 * a nested Frame, and resume hands a new Loader down the same tree. Subclasses supply render and
 * close, and may override okButtonClick to handle OK.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.WarMageGame;

import java.util.LinkedList;

public abstract class Frame extends Control {
    protected WarMageGame game;
    /**
     * Screen rectangle of the frame; setXY treats its y argument as the top edge and stores y
     * minus the height here.
     */
    protected Rectangle frameArea;
    /**
     * Child controls in forwarding order; the close and OK buttons are the first two entries after
     * construction, though subclasses may rebuild the list.
     */
    protected LinkedList<Control> children;
    protected Button closeButton;
    protected Button okButton;
    protected Loader loader;
    protected BitmapFont font;

    /**
     * Starts disabled, so withinBounds ignores clicks until enable is called.
     */
    public Frame(WarMageGame game, Loader loader, int x, int y, int w, int h)
    {
        this.game = game;
        frameArea = new Rectangle(x, y, w, h);
        enabled = false;
        children = new LinkedList<>();
        // The close button is placed at x = w and y = h - 47, so with h = 301 its 47-pixel height
        // spans y 254 to 301, the top edge.
        closeButton = new Button(loader, w, h - 47, 62, 47, 28);
        closeButton.setHexMapCoords(true);
        closeButton.setParent(this);
        children.add(closeButton);
        okButton = new Button(loader, 0, 0, 122, 61, 32, "OK");
        okButton.setParent(this);
        okButton.setFontColor(Color.BLACK);
        // Disabled by default; withinBounds skips the OK button until a subclass enables it.
        okButton.disable();
        children.add(okButton);
        this.loader = loader;
        font = new BitmapFont();
    }


    /**
     * Same setup as the other constructor, but the position comes from center instead of the
     * caller.
     */
    public Frame(WarMageGame game, Loader loader, int w, int h)
    {
        this.game = game;
        frameArea = new Rectangle(0, 0, w, h);
        center();
        enabled = false;
        children = new LinkedList<>();

        closeButton = new Button(loader, w, h - 47, 62, 47, 28);
        closeButton.setHexMapCoords(true);
        closeButton.setParent(this);
        children.add(closeButton);
        okButton = new Button(loader, 0, 0, 122, 61, 32, "OK");
        okButton.setParent(this);
        okButton.setFontColor(Color.BLACK);
        okButton.disable();
        children.add(okButton);
        this.loader = loader;
        font = new BitmapFont();

    }
    /**
     * Returns true if click have been used
     */
    @Override
    public boolean withinBounds(int x, int y)
    {
        Vector2 hit = new Vector2(x, y);

        boolean clicked = false;
        // The close button is tested first, so a click landing on both buttons only closes the
        // frame.
        if (!clicked && enabled)
        {
            //check if the close button is clicked
            if (closeButton.isEnabled())
            {
                clicked = closeButton.withinBounds(x, y);
                if (clicked)
                {
                    close();
                    System.out.println("Frame closed");
                }
            }
        }
        if (!clicked && enabled)
        {
            // okButtonClick runs before close, so a subclass handles OK while the frame is still
            // open.
            if (okButton.isEnabled())
            {
                clicked = okButton.withinBounds(x, y);
                if (clicked)
                {
                    okButtonClick();
                    close();
                    System.out.println("Frame closed");
                }
            }
        }
        return clicked;
    }

    protected void okButtonClick()
    {
    }

    @Override
    public void setXY(int x, int y)
    {
        // Treats y as the desired top edge: setXY(100, 500) on a frame of height 301 stores y =
        // 199.
        frameArea.setPosition(x, y - frameArea.height);
    }

    public void add(Control control)
    {
        children.add(control);
    }

    @Override
    public abstract void render(SpriteBatch batch);

    public Rectangle getFrameArea()
    {
        return frameArea;
    }

    public void setFrameArea(Rectangle frameArea)
    {
        this.frameArea = frameArea;
    }

    /**
     * Only Button, Potmeter and Frame children get the new loader; other Control types must be
     * resumed by the subclass.
     */
    public void resume(Loader loader)
    {
        this.loader = loader;
        for (Control child : children)
        {
            if (child instanceof Button)
            {
                ((Button) child).resume(loader);
            }
            if (child instanceof Potmeter)
            {
                ((Potmeter) child).resume(loader);
            }
            if (child instanceof Frame)
            {
                ((Frame) child).resume(loader);
            }
        }
    }

    /**
     * Closes this frame.
     */
    public abstract void close();

    public Button getCloseButton()
    {
        return closeButton;
    }

    public Button getOkButton()
    {
        return okButton;
    }

    /**
     * Forwards only to Button and nested Frame children; other controls, such as ItemButton, do
     * not see press events here.
     */
    public void pushIn(int x, int y)
    {
        for (Control child : children)
        {
            if (child instanceof Button)
            {
                ((Button) child).pushIn(x, y);
            }
            if (child instanceof Frame)
            {
                ((Frame) child).pushIn(x, y);
            }
        }
    }

    /**
     * Like pushIn, release reaches only Button and nested Frame children.
     */
    public void release()
    {
        for (Control child : children)
        {
            if (child instanceof Button)
            {
                ((Button) child).release();
            }
            if (child instanceof Frame)
            {
                ((Frame) child).release();
            }
        }
    }
    
    protected void center()
    {
        // The cast applies to the difference before the integer division, so an odd gap rounds
        // down: screen width 1280 and frame width 310 give x = 485; height 720 and 301 give y =
        // 209.
        int xToCenter = (int)(Helper.getScreenWidth() - frameArea.width) / 2;
        int yToCenter = (int)(Helper.getScreenHeight() - frameArea.height) / 2;
        frameArea.x = xToCenter;
        frameArea.y = yToCenter;
    }
    
    protected void drawColoredText(SpriteBatch batch, BitmapFont font, ColoredText coloredText, float x, float y)
    {
        // The font keeps this color after drawing, so later draws with the same font inherit it
        // unless they set their own.
        font.setColor(coloredText.getColor());
        font.draw(batch, coloredText.getText(), x, y);
    }

    /**
     * Hover tracking is forwarded only to Button and nested Frame children.
     */
    public void hover(int x, int y)
    {
        for (Control child: children)
        {
            if (child instanceof Button)
            {
                ((Button)child).hover(x, y);
            }
            if (child instanceof Frame)
            {
                ((Frame)child).hover(x, y);
            }
        }
    }
    
    /**
     * Sets the same hover flag on every Button and nested Frame child, recursively.
     */
    public void setHover(boolean hover)
    {
        for (Control child: children)
        {
            if (child instanceof Button)
            {
                ((Button)child).setHover(hover);
            }
            if (child instanceof Frame)
            {
                ((Frame)child).setHover(hover);
            }
        }
    }

    /**
     * Draws tooltips of Button and nested Frame children only; other children get none here.
     */
    public void renderToolTips(SpriteBatch batch)
    {
        for (Control child: children)
        {
            if (child instanceof Button)
            {
                ((Button)child).renderToolTips(batch);
            }
            if (child instanceof Frame)
            {
                ((Frame)child).renderToolTips(batch);
            }
        }
        
    }
}
