package com.albevia.common.helpers;

import android.graphics.Color;

public class ColorHelper {
	public static int getOverdueSymbolColor() {
		return Color.rgb(128, 0, 0);
	}

	public static int getCompletedSymbolColor() {
		return Color.rgb(0, 128, 0);
	}

	public static int getNeutralBlueSymbolColor() {
		return Color.rgb(0, 0, 192);
	}

	public static int getStandardColor(Integer rgb) {
		if (rgb == null) {
			return Color.BLACK;
		}

		// Stored colours hold red in the lowest byte, then green, then blue
		int r = (rgb & 0x00FF);
		int g = (rgb & 0xFF00) >> 8;
		int b = (rgb & 0xFF0000) >> 16;
		// Any bits above the low 24 are ignored and alpha is always fully opaque.
		return Color.argb(255, r, g, b);
	}
}
