/*
 * Holds the symbol text, title, description and back and fore colours of a map marker, and hands
 * them all to MarkerHelper to draw a bitmap. There are no setters, so the values are fixed once a
 * constructor has run.
 */
package com.albevia.fibre.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.albevia.fibre.helpers.MarkerHelper;

public class MapSymbol {
	private String symbolText;
	private String title;
	private String description;
	private int standardBackColor;
	private int standardForeColor;

	public MapSymbol() {
		// Empty strings and, through the next constructor, a white background with black
		// foreground.
		this("", "", "");
	}

	public MapSymbol(String symbolText, String title, String description) {
		this(symbolText, title, description, Color.WHITE, Color.BLACK);
	}

	/**
	 * The colours are packed ARGB ints in the form used by android.graphics.Color, such as
	 * Color.WHITE.
	 */
	public MapSymbol(String symbolText, String title, String description, int standardBackColor, int standardForeColor) {
		super();
		this.symbolText = symbolText;
		this.title = title;
		this.description = description;
		this.standardBackColor = standardBackColor;
		this.standardForeColor = standardForeColor;
	}

	/**
	 * Draws nothing here; each call goes to MarkerHelper with null and false, false for its last
	 * three arguments, whose meaning is defined there.
	 */
	public Bitmap getSymbolAndTextBitmap(Context context) {
		return MarkerHelper.getSymbolAndTextBitmap(context, this.getStandardBackColor(), this.getStandardForeColor(), this.getSymbolText(), this.getTitle(), this.getDescription(), null, false, false);
	}

	public String getSymbolText() {
		return symbolText;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getStandardBackColor() {
		return standardBackColor;
	}

	public int getStandardForeColor() {
		return standardForeColor;
	}
}
