/*
 * Callback that receives the UIAttribute whose value changed.
 */
package com.albevia.fibre.attributes;

public interface UIAttributeChangedListener {
    void onValueChanged(UIAttribute attribute);
}
