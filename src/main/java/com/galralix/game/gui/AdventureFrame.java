/*
 * Shows the current adventure's event log in a frame that starts hidden and lets the player move
 * through it. A click reaches withinBounds, which moves logScrollOffset in one of three ways: a
 * scrollbar click maps the click height to a log position, and the up and down buttons jump to the
 * previous or next event whose rarity is above zero. render then draws the frame, the scroll thumb
 * moved by scrolledUpPixels, the three buttons, and up to ten log lines chosen by that offset. The
 * log is read from the Player singleton on every call, so nothing is drawn or scrolled while it
 * has no adventure.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.WarMageGame;
import com.galralix.game.adventure.Adventure;
import com.galralix.game.adventure.Event;

import java.util.List;

public class AdventureFrame extends Frame {
       
    private static final  int ITEM_BUTTONS_SIZE_X = 4;
    private static final  int ITEM_BUTTONS_SIZE_Y = 3;
    private static final Color GRAY = new Color(0.7f, 0.7f, 0.7f, 1.0f);
    private static final Color BLUE = new Color(0.45f, 0.45f, 1f, 1.0f);
    private static final Color GREEN = new Color(0.6f, 1f, 0.6f, 1.0f);
    private static final  int W = 310;
    private static final  int H = 301;
    
    private Button scrollUpButton;
    private Button scrollDownButton;
    private Button scrollbarButton;
    private int scrolledUpPixels = 0;
    /**
     * Counts how many events up from the end of the log the ten-line window sits; 0 shows the
     * newest events.
     */
    private int logScrollOffset = 0;
    private GlyphLayout layout;
     
    
    public AdventureFrame(WarMageGame game, Loader loader, int xx, int yy) {
	super(game, loader, xx, yy, W, H);
	this.loader = loader;
	frameArea = new Rectangle(xx, yy, W, H);
	enabled = false;
	
	scrollDownButton = new Button(game.getLoader(), 640, -27,  60, 60, 0);
	scrollDownButton.setFontColor(new Color(Color.BLACK));
	scrollDownButton.setParent(this);
        scrollDownButton.setHexMapCoords(true);
	scrollUpButton = new Button(game.getLoader(), 640, 185,  60, 60, 0);
	scrollUpButton.setFontColor(new Color(Color.BLACK));
	scrollUpButton.setParent(this);
        scrollUpButton.setHexMapCoords(true);
	scrollbarButton = new Button(game.getLoader(), 658, 50,  28, 125, 0, "");
	scrollbarButton.setParent(this);
        scrollbarButton.setHexMapCoords(true);
	layout = new GlyphLayout();
	
    }

    @Override
    public boolean withinBounds(int x, int y) {

	    boolean didIt = super.withinBounds(x, y);
	    
	    if ( enabled ) {
		if ( ! didIt && scrollbarButton.withinBounds(x, y) && Player.getInstance().getAdventure() != null ) {
		    // Maps the click onto a 122-pixel track. For example, with 244 events and y = 230,
		    // scrolledUpPixels is 61, so the offset is round(244 - 2 × 61) = 122, and then 112
		    // after the step below.
		    this.scrolledUpPixels = y - 14 - 155;
		    Float onePixelHowManyEvents = (float)
			    Player.getInstance().getAdventure().getLog().size() / 122.0f;
		    logScrollOffset =
			    Math.round(Player.getInstance().getAdventure().getLog().size() - (onePixelHowManyEvents * this.scrolledUpPixels));
		    // Subtracting 10 makes the clicked position the top line of the ten-line window, and
		    // the offset is kept at zero or above.
		    logScrollOffset = Math.max(0, logScrollOffset - 10);
		    System.out.println("log size: "+Player.getInstance().getAdventure().getLog().size() + " scrolledUpPixels " + this.scrolledUpPixels + " logScrollOffset " + logScrollOffset );
		    
		} 
		if ( ! didIt && scrollDownButton.withinBounds(x,  y) && Player.getInstance().getAdventure() != null ) {
		    List<Event> log = Player.getInstance().getAdventure().getLog();
			
		    int logSize         = log.size();
		    int step = logSize - logScrollOffset;
		    boolean stop = false;
		    // jump down to the next event with a rarity above zero
		    while ( !stop ) {
			step ++;
			// Reaching within eleven events of the end means the view is at the bottom, so the
			// offset resets to 0. A rated event at that step can still override this in the check
			// below.
			if ( step >= logSize - 11) {
			    logScrollOffset = 0;
			    stop = true;
			}
			if ( step > 0 && step < logSize  ) {
                            if ( log.get(step).getRarity() > 0 ) {
			        // Makes the found event the second line shown. For example, with 50 events and
			        // an event found at step 25, the offset becomes 16.
			        logScrollOffset = logSize - step - 9;
			        stop = true;
                            }
			}
		    }
		    System.out.println("logScrollOffset" + logScrollOffset);
		    didIt = true;
		}
		
		if ( ! didIt && scrollUpButton.withinBounds(x,  y)  && Player.getInstance().getAdventure() != null) {
		    List<Event> log = Player.getInstance().getAdventure().getLog();
			
		    Adventure adventure = Player.getInstance().getAdventure();
		    int     logSize         = log.size();
		    int step = logSize - logScrollOffset - 10;
		    boolean stop = false;
		    // jump up to the previous event with a rarity above zero
		    while ( !stop ) {
			step --;
			// Running past the first event stops at the top window, whose offset is logSize - 10.
			if ( step <= 0) {
			    logScrollOffset = logSize - 10;
			    stop = true;
			}
			if ( step > 0 && step < logSize && adventure != null ) {
			    if ( adventure != null && adventure.safeGetLog(step).getRarity() > 0 ) {
				logScrollOffset = logSize - step - 9;
				stop = true;
			    }
			}
		    }
		    System.out.println("logScrollOffset" + logScrollOffset);
		    didIt = true;
		}
		
	    }

    
	return didIt;
    }
    
    @Override
    public void render(SpriteBatch batch) {
	float x = frameArea.x;
	float y = frameArea.y;
	
	if ( enabled ) {
	    batch.draw(game.getLoader().lazyFetch(6), x, Helper.getScreenHeight() - 340);
	    // The thumb moves up by the same scrolledUpPixels that set the offset, so it stays matched
	    // to the last scrollbar click.
	    batch.draw(game.getLoader().lazyFetch(7), 655 +x, Helper.getScreenHeight() - 185 - scrolledUpPixels);
	    scrollUpButton.render(batch);
	    scrollDownButton.render(batch);
	    scrollbarButton.render(batch);
		
	    renderLog(logScrollOffset, batch);
	}
	
	
    }

    private void renderLog(int logScrollOffset, Batch batch) {
	Adventure adventure = Player.getInstance().getAdventure();
	if ( adventure == null || adventure.getLog() == null ) {
	    return;
	}
	adventure.getAdventurer();
	
	int     cnt             = 0;
	List<Event> log     = adventure.getLog();
	// Capping at log.size() - 10 keeps the first index drawn at 0 or above. With 4 events and
	// offset 0, min is -6, so i - min runs from 0 to 9, and indices 4 to 9 are skipped as out of
	// range.
	int     min         = Math.min(log.size() -10, logScrollOffset);
	
	// draws the last ten lines, shifted up by the scroll offset
	for ( int i = log.size() - 10; i < log.size(); i++ ) {
	    if (( i - min  < 0 ) || ( i - min >= log.size()) ){
		continue;
	    }
	    if ( adventure == null || adventure.getLog() == null ) {
		continue;
	    }
	    Event event = log.get( i - min );
	    if ( event != null ) {
		String text = event.getMessage();

		// Rarity 1 is drawn green, 2 blue, and any other value gray.
		switch ( event.getRarity() ) {
		case 1:
		    font.setColor( GREEN );
		    break;
		case 2:
		    font.setColor( BLUE );
		    break;
		default:
		    font.setColor( GRAY );
		}
		layout.setText(font, text);
		// cnt grows only for lines that are drawn, so lines stack 20 pixels apart with no gaps.
		font.draw(batch, layout, 15 + frameArea.x, Helper.getScreenHeight() - 132 - (cnt++ * 20));
	    }
	}
	
	
	
    }

    @Override
    public void setXY(int xx, int yy) {
	// The given yy becomes the frame's top edge, because the rectangle's origin is its bottom-left
	// corner.
	frameArea.setPosition(xx, yy-frameArea.height);
    }

    @Override
    public Rectangle getRect() {
	return frameArea;
    }


    @Override
    public void close() {
	disable();
    }

    @Override
    public void resume(Loader loader) {
	super.resume(loader);
    }
    public boolean preCheckClick(int x, int y) {
	return enabled && frameArea.contains(x, y);
    }


    
}
