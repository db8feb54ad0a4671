/*
 * Purchase gate for the shop: it asks an addition question and lets the user pick an answer from
 * 10 to 20 with up and down buttons, shown as the OK button's label. OK compares the pick with the
 * sum, reports pass or fail with the stored SKU to the RealShopScreen and disables the dialog.
 * randomize resets the pick and draws a new question. setSKU has to be called before OK so the
 * right item is reported.
 */
package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galralix.game.Helper;
import com.galralix.game.Loader;
import com.galralix.game.RenderUtils;
import com.galralix.game.WarMageGame;
import com.galralix.game.iap.RealShopScreen;

public class ParentZoneFrame extends DialogFrame {

	private int random1;
	private int random2;
	private String sku;

	/**
	 * Current answer; the up and down handlers keep it between 10 and 20.
	 */
	private int solution = 10;
	private boolean solutionOK = false;
	private RealShopScreen parent;
	private Button upButton;
	
	private Button downButton;
	
	public ParentZoneFrame(WarMageGame game, Loader loader, 
			RealShopScreen parent, int x, int y) { 
		super(game,loader,x,y,false,162,false);
		this.parent = parent;

		upButton = new Button(game.getLoader(), 550, 125, 50, 50, 165);
		children.add(upButton);
		
		downButton = new Button(game.getLoader(), 550, 280, 50, 50,166);
		children.add(downButton);

		okButton.setXY(510, 155);
		
		randomize();
	}
	
	public void randomize() {
		solution  = 10;
		okButton.setText(""+solution);
		solutionOK = false;
		// Each operand is Helper.dice(5) plus a fixed offset of 4 or 5.
		random1 = Helper.dice(5)+4;
		random2 = Helper.dice(5)+5;
	}

	@Override
	public void okButtonClick() {
		// Example: for 6 + 7 the user presses up three times, from 10 to 13, before pressing OK.
		if (solution == random1+random2) {
			solutionOK = true;
			System.out.println("Pass");
			// Both outcomes report to the shop screen and close the dialog; only the flag passed
			// differs.
			parent.parentCheckFinished(true, sku);
			disable();
		} else {
			parent.parentCheckFinished(false, sku);
			disable();
			System.out.println("Fail");
		}
	}

	protected void renderExtraThings(SpriteBatch batch) {
		batch.draw(game.getLoader().lazyFetch(227), 50, 75, 0, 0, 400, 400, 0.75f, 0.75f, 0);
		RenderUtils.renderText(batch, font, 
				"Hello there! I am here to make sure that you are old enough to make a purchase. I hope you understand that we ", 
				20, 40, Color.WHITE);
		RenderUtils.renderText(batch, font, 
				"have to avoid dealing with youngsters who are trying to spend their father's hard-earned coins. So please answer!", 
				20, 60, Color.WHITE);
		
		RenderUtils.renderText(batch, font, 
				"How much is " + random1 + " + " + random2 + " ?", 
				20, 80, Color.WHITE);
		
		if (solutionOK) {
			RenderUtils.renderText(batch, font, "OK", 680, 200, Color.WHITE);
		}
		
	}

	@Override
	public boolean withinBounds(int x, int y) {
		// Up and down are checked before the base dialog, so their clicks never reach its
		// handling.
		boolean didIt = false;

		if (!didIt) {
			if (upButton.withinBounds(x, y)) {
				solution++;
				solution = Math.min(20, solution);
				okButton.setText(""+solution);
				didIt = true;
			}
		}
		if (!didIt) {
			if (downButton.withinBounds(x, y)) {
				solution--;
				solution = Math.max(10, solution);
				okButton.setText(""+solution);
				didIt = true;
			}
		}

		if (!didIt) {
			didIt = super.withinBounds(x, y);

		}
		return didIt;
	}

	/**
	 * Leaves OK as the only answer button, centred.
	 */
	public void hideCancelButton() {
		cancelButton.disable();
		okButton.center();
	}

	public void setSKU(String sku) {
		this.sku = sku;
		
	}

}
