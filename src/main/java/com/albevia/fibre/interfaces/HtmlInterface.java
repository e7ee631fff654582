/*
 * Callback contract for receiving formatted HTML text as an Android Spanned.
 */
package com.albevia.fibre.interfaces;

import android.text.Spanned;

public interface HtmlInterface {
    public void setHtml(Spanned html);
}
