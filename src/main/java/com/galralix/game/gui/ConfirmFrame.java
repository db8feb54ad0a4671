/*
 * An abstract dialog whose OK button calls confirmed. hideCancelButton disables cancel and centres
 * OK.
 */
package com.galralix.game.gui;

import com.galralix.game.Loader;
import com.galralix.game.WarMageGame;

public abstract class ConfirmFrame extends DialogFrame {
	public ConfirmFrame(WarMageGame game, Loader loader, int x, int y) {
		super(game, loader, x, y, false, 157, true);
	}
	
	public abstract void confirmed();

	@Override
	public void okButtonClick() {
		this.confirmed();
	}

	public void hideCancelButton() {
		this.cancelButton.disable();
		this.okButton.center();
		
	}

}
