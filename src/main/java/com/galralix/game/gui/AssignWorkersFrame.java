/*
 * Lets the player move units between a settlement and their own roster. enable must receive the
 * settlement before render, because render reads its assigned units. clicked turns a click in the
 * assigned row into a 64-pixel slot index and moves that unit back to the Player singleton. render
 * turns the frame's pixel position into units of 72 and draws the assigned units one row above the
 * player's units.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.galralix.game.Loader;
import com.galralix.game.Player;
import com.galralix.game.units.Unit;
import com.galralix.game.world.Settlement;

public class AssignWorkersFrame {
    
    private Loader loader;
    private Settlement settlement;
    
    /**
     * This region is 270 by 160 pixels. render divides it by 72 with integer division, so it is
     * drawn 3 units wide and 2 units high.
     */
    private TextureRegion buildingsFrame = new TextureRegion(new Texture(Gdx.files.internal("data/map/gui.png")), 14, 225, 270, 160);
    private Rectangle frameArea;
    private Rectangle farmArea;
    private Rectangle assignedUnitsArea;
    private Rectangle availableUnitsArea;
    private boolean enabled;

    private String settlementName;
    
    protected BitmapFont font;
    
    public AssignWorkersFrame(int xx, int yy) {
        frameArea = new Rectangle(xx, yy, 270, 160);
        farmArea = new Rectangle(xx, yy, 72, 72);
        assignedUnitsArea = new Rectangle(xx, yy, 64*3, 64);
        availableUnitsArea = new Rectangle(xx, yy + 32, 64*3, 64);
        enabled = false;
        this.font = new BitmapFont();
        
    }

    public boolean clicked(int x, int y) {
	boolean res = false;
	Vector2 v = new Vector2(x, y);
	// Each slot is 64 pixels wide. For example, a click 140 pixels right of the row start gives
	// position 2, the third unit.
	int position = (int)(x-availableUnitsArea.x)/64;
	// clicking an assigned unit hands it back to the player
	if ( enabled && assignedUnitsArea.contains(v)) {
	    Player player = Player.getInstance();
	    if ( this.settlement != null && this.settlement.getAssignedUnits().size() > position ) {

                Unit unit = this.settlement.getAssignedUnits().get(position);
                if ( unit != null ) {
                    // The unit is added to the player's units before it is removed from the
                    // settlement list, and the check above keeps position within that list.
                    player.addUnitAndSort(unit);
                    this.settlement.getAssignedUnits().remove(unit);
                }
	    }
	}
        if ( enabled ) {
            // Returns true for any click inside the frame while it is enabled, whether or not a
            // unit moved.
            res = frameArea.contains(v);
        }
	return res;
	
    }
    
    public void render(SpriteBatch batch) {
    float x = frameArea.x;
    float y = frameArea.y;

    final float HEX_X_R = 72.0f;
    final float HEX_Y_R = 72.0f;
    final float X_OFFSET = -0.1f;
    
    // Converts pixels into units of 72, then adds fixed offsets to line the frame up with the
    // grid.
    float hexX = (x / HEX_X_R) + 0.6944444f + X_OFFSET;
    float hexY = (-y / HEX_Y_R) + 6.0f + 0.6111111f;
    
    if ( enabled ) {
        font.draw(batch, settlementName, 65, 430);
        int width  = buildingsFrame.getRegionWidth()/72;
        int height = buildingsFrame.getRegionHeight()/72;
        batch.draw(buildingsFrame, hexX, hexY, width, height);
        int cnt = 0;
        for ( Unit unit : settlement.getAssignedUnits() ) {
            float unitX = (x / HEX_X_R) + 0.6944444f;
            float unitY = (-y / HEX_Y_R) + 6.0f + 0.6111111f;
            TextureRegion textureRegion = unit.getTextureRegion(loader);
            // Each assigned unit is drawn one unit right of the one before, one row above the
            // player's units, and scaled to 32/36 of a cell.
            batch.draw(textureRegion, unitX + cnt++ * 1.0000f, unitY+1.0f, 32f/36f, 32f/36f);
        }
        cnt = 0;
        for ( Unit unit : Player.getInstance().getUnits() ) {
            float unitX = (x / HEX_X_R) + 0.6944444f;
            float unitY = (-y / HEX_Y_R) + 6.0f + 0.6111111f;
            TextureRegion textureRegion = unit.getTextureRegion(loader);
            batch.draw(textureRegion, unitX + cnt++ * 1.0000f, unitY, 32f/36f, 32f/36f);
        }
    }
    }
    
    public void renderText(SpriteBatch fontBatch) {
	BitmapFont font = new BitmapFont();
	font.setColor(Color.BLACK);
	if ( enabled ) {
	    int cnt = 0;
	    for ( Unit unit : this.settlement.getAssignedUnits() ) {
		int x = (int)frameArea.x + 64 + cnt++ *72;
		int y = (int)frameArea.y - 6;
	    }
	    cnt = 0;
	    for ( Unit unit : Player.getInstance().getUnits() ) {
		int x = (int)frameArea.x + 64 + cnt++ *72;
		int y = (int)frameArea.y + 72 - 6;
	    }
	}
	font.dispose();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void enable(Settlement settlement) {
        this.settlement = settlement;
	enabled = true;
    }

    public void disable() {
	enabled = false;
    }

    public void setXY(int xx, int yy) {
	frameArea.setPosition(xx, yy-frameArea.height);
        farmArea.setPosition(xx, yy-frameArea.height);
        // Puts the available-units row 64 pixels above the assigned row in y, with both sharing
        // the frame's left edge.
        availableUnitsArea.setPosition(xx, yy-frameArea.height + 64);
        assignedUnitsArea.setPosition(xx, yy-frameArea.height);
    }

    public Settlement getSettlement() {
        return settlement;
    }

    /**
     * @return the settlementName
     */
    public String getSettlementName() {
        return settlementName;
    }

    /**
     * @param settlementName the settlementName to set
     */
    public void setSettlementName(String settlementName) {
        this.settlementName = settlementName;
    }

    public void resume(Loader loader) {
	// Unit pictures in render come from this loader, and the loader field is set only here.
	this.loader = loader;
    }
}
