/*
 * An abstract dialog that shows optionCnt buttons in a row and reports hits through choose. The
 * constructor builds and parents the buttons and disables the inherited OK button. withinBounds
 * passes the pointer to each enabled option, and render draws the options over the dialog.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galralix.game.Loader;
import com.galralix.game.WarMageGame;

public abstract class ChoiceFrame extends DialogFrame {
 
	protected Button[] optionButtons;
	int optionCnt;
	
	public ChoiceFrame(WarMageGame game, Loader loader, int optionCnt) {
		super(game, loader, 1, 1, true, 162, true);
		
		this.optionCnt = optionCnt;
		this.enable();
		this.okButton.disable();
		
		int xToCenter = (int) ((this.frameArea.width/2.00f) - (this.okButton.getRect().width/2.00f));
		
		optionButtons = new Button[optionCnt];
		for (int i = 0; i < optionCnt; i++) {
			// Buttons are 122 wide with an 8 gap. Example: xToCenter 200 places them at 5, 135,
			// 265. The label starts as the index.
			optionButtons[i] = new Button(loader, xToCenter - 260 + 65 + (i*(122 + 8)), 20, 122, 61, 32, ""+i);
			optionButtons[i].setParent(this);
			optionButtons[i].setHexMapCoords(true);
			optionButtons[i].setFontColor(Color.BLACK);
		}
			
	}
	
	public void setOption(int index, String text) {
		optionButtons[index].setText(text);		
	}
	
	@Override
	public boolean withinBounds(int x, int y) {
	   boolean didIt = false;
	   if (this.enabled) {
			// Every matching option calls choose, not only the first.
			for (int i = 0; i < optionCnt; i++) {
				if (optionButtons[i].isEnabled() && optionButtons[i].withinBounds(x, y)) {
					choose(i);
					didIt = true;
				}
			}
			 return didIt;
	   }
	   else {
		   return didIt;
	   }
	}
	

	 @Override
	 public void render(SpriteBatch batch) {
	     super.render(batch);
	     if (this.enabled) {
		     for (int i = 0; i < optionCnt; i++) {
		     	optionButtons[i].render(batch);
		     }
	     }
	 }
	
	public abstract void choose(int choice);

}
