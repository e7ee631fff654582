/*
 * Holds string constants for this app on top of the inherited shared constants: setting names,
 * field-settings keys and default record-number prefixes.
 */
package com.albevia.recover.classes;

public class Constants extends com.albevia.fibre.classes.Constants {
    public static final String SITENAME = "Sitename";
    public static final String DAMAGE_FIELD_SETTINGS = "DamageFieldSettings";
    public static final String RESTORATION_WORK_FIELD_SETTINGS = "RestorationWorkFieldSettings";
    /**
     * Default prefixes, one per record kind, alongside the three prefix setting names below.
     */
    public static final String DEFAULT_DAMAGE_NUMBER_PREFIX = "DM";
    public static final String DEFAULT_EMERGENT_WORK_NUMBER_PREFIX = "EW";
    public static final String DEFAULT_RESTORATION_WORK_NUMBER_PREFIX = "RW";
    public static final String SETTING_DAMAGE_NUMBER_PREFIX = "Damage Number Prefix";
    public static final String SETTING_EMERGENT_WORK_NUMBER_PREFIX = "Emergent Work Number Prefix";
    public static final String SETTING_RESTORATION_WORK_NUMBER_PREFIX = "Restoration Work Number Prefix";
}
