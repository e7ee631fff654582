/*
 * Single-method callback that receives one FieldSetting.
 */
package com.albevia.fibre.listeners;

import com.albevia.fibre.classes.FieldSetting;

public interface FieldSettingListener {
    void listen(FieldSetting fieldSetting);
}
