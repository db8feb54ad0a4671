package com.galralix.game.gui;

import com.badlogic.gdx.graphics.Color;

/**
 * A line of text with its own colour.
 */
public class ColoredText {

	private String text;
	private Color color;

	public ColoredText(String text, Color color) {
		this.text = text;
		this.color = new Color(color);
	}

	public String getText() {
		return text;
	}

	public Color getColor() {
		return color;
	}
}
