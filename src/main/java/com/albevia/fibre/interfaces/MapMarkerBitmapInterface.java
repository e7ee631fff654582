/*
 * Supplies the font name, symbol text, italic and bold flags, and fore and back colours for
 * drawing a map marker symbol.
 */
package com.albevia.fibre.interfaces;

public interface MapMarkerBitmapInterface {
    String getSymbolFontName();
    String getSymbolText();
    boolean getSymbolFontItalic();
    boolean getSymbolFontBold();
    int getSymbolWindowsForeColor();
    int getSymbolWindowsBackColor();
}
