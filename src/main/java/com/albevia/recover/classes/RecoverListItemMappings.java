/*
 * Defines how damage, emergent work, restoration work and asset image records are mapped to list
 * items. Each getter lazily builds one anonymous ListItemMappingBuilder subclass, keeps it in a
 * static field and returns that same instance on later calls. Each subclass overrides the
 * builder's default factories to choose the title column, the icon rule and the ordered
 * description lines. Three of the four also add an ID column to the default mapping.
 */
package com.albevia.recover.classes;

import com.albevia.fibre.classes.DefaultListItemMappings;
import com.albevia.fibre.classes.ListItemDetail;
import com.albevia.fibre.classes.ListItemMapping;
import com.albevia.fibre.classes.ListItemMappingBuilder;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.recover.R;

import java.util.ArrayList;
import java.util.List;

public class RecoverListItemMappings extends DefaultListItemMappings {
    public static final String RESTORATION_WORK_COUNT_LABEL = "# Works";

    /**
     * Cached builders, one per record kind; each stays null until its getter first runs.
     */
    private static ListItemMappingBuilder damageBuilder, emergentWorkBuilder, restorationWorkBuilder, assetImageBuilder;

    public static ListItemMappingBuilder getDamageBuilder() {
        // The first call builds the builder; later calls skip this and return the cached one.
        if (damageBuilder == null) {
            damageBuilder = new ListItemMappingBuilder() {
                @Override
                public ListItemMapping createDefaultListItemMapping() {
                    // Starts from the base default mapping and only sets ID as its additional
                    // column, so the rest of the default is kept.
                    ListItemMapping mapping = super.createDefaultListItemMapping();
                    mapping.setAdditionalColumns(new String[]{"ID"});
                    return mapping;
                }

                @Override
                public ListItemDetail createDefaultTitleListItemDetail() {
                    // The title shows the DamageNumber column, using the five-argument form that
                    // also gives a display name and the text data type.
                    return new ListItemDetail(false, "Damage Number", "DamageNumber", "Damage Number", DbColumnInfo.DataTypeEnum.Text);
                }

                @Override
                public ListItemDetail createDefaultIconListItemDetail() {
                    // The icon is chosen from CompletionDate and TargetDate, with three drawables
                    // passed: blue, red and green circles.
                    return getDefaultIconDetail("CompletionDate", "TargetDate", R.drawable.ic_action_circle_blue, R.drawable.ic_action_circle_red, R.drawable.ic_action_circle_green);
                }

                @Override
                public List<ListItemDetail> createDefaultDescriptionListItemDetails() {
                    // Description lines are returned in the order added: raised date first, then
                    // primary location, location, asset type and damage type.
                    List<ListItemDetail> descriptionDetails = new ArrayList<>();
                    // Date columns go through getDateDetail rather than a plain ListItemDetail.
                    descriptionDetails.add(getDateDetail("Date Raised", "DateRaised", "Date Raised"));
                    descriptionDetails.add(new ListItemDetail(true, "P/Location", "PrimaryLocation"));
                    descriptionDetails.add(new ListItemDetail(true, "Location", "Location"));
                    descriptionDetails.add(new ListItemDetail(true, "Asset Type", "AssetType"));
                    descriptionDetails.add(new ListItemDetail(true, "Damage Type", "DamageType"));

                    return descriptionDetails;
                }
            };
        }
        return damageBuilder;
    }

    /**
     * Same pattern as the damage builder, for emergent works titled by EmergentWorkNumber.
     */
    public static ListItemMappingBuilder getEmergentWorkBuilder() {
        if (emergentWorkBuilder == null) {
            emergentWorkBuilder = new ListItemMappingBuilder() {
                @Override
                public ListItemMapping createDefaultListItemMapping() {
                    ListItemMapping mapping = super.createDefaultListItemMapping();
                    mapping.setAdditionalColumns(new String[]{"ID"});
                    return mapping;
                }

                @Override
                public ListItemDetail createDefaultTitleListItemDetail() {
                    return new ListItemDetail(false, "Emergent Work Number", "EmergentWorkNumber",
                            "Emergent Work Number", DbColumnInfo.DataTypeEnum.Text);
                }

                @Override
                public ListItemDetail createDefaultIconListItemDetail() {
                    // Unlike the damage builder, the icon rule reads only EndDate and chooses
                    // between two drawables, blue and green.
                    return getDefaultIconDetail("EndDate", R.drawable.ic_action_circle_blue, R.drawable.ic_action_circle_green);
                }

                @Override
                public List<ListItemDetail> createDefaultDescriptionListItemDetails() {
                    List<ListItemDetail> descriptionDetails = new ArrayList<>();
                    // Both the start and end dates are shown, ahead of the location and type
                    // lines.
                    descriptionDetails.add(getDateDetail("Start Date", "StartDate", "Start Date"));
                    descriptionDetails.add(getDateDetail("End Date", "EndDate", "End Date"));
                    descriptionDetails.add(new ListItemDetail(true, "P/Location", "PrimaryLocation"));
                    descriptionDetails.add(new ListItemDetail(true, "Location", "Location"));
                    descriptionDetails.add(new ListItemDetail(true, "Asset Type", "AssetType"));
                    descriptionDetails.add(new ListItemDetail(true, "Emergent Work Type", "EmergentWorkType"));

                    return descriptionDetails;
                }
            };
        }
        return emergentWorkBuilder;
    }

    /**
     * This builder leaves createDefaultListItemMapping alone, so its mapping gets no extra ID
     * column.
     */
    public static ListItemMappingBuilder getRestorationWorkBuilder() {
        if (restorationWorkBuilder == null) {
            restorationWorkBuilder = new ListItemMappingBuilder() {
                @Override
                public ListItemDetail createDefaultTitleListItemDetail() {
                    return new ListItemDetail(false, "Restoration Work Number", "RestorationWorkNumber",
                            "Restoration Work Number", DbColumnInfo.DataTypeEnum.Text);
                }

                @Override
                public ListItemDetail createDefaultIconListItemDetail() {
                    // The icon follows the Completed flag column rather than a date, with blue and
                    // green hammer drawables.
                    return getDefaultIconDetailByCompletedFlag("Completed", R.drawable.ic_hammer_blue, R.drawable.ic_hammer_green);
                }

                @Override
                public List<ListItemDetail> createDefaultDescriptionListItemDetails() {
                    List<ListItemDetail> descriptionDetails = new ArrayList<>();
                    // The first description line repeats the parent DamageNumber. It and the two
                    // location lines use the five-argument form with explicit names and the text
                    // type, while the dates use getDateDetail.
                    descriptionDetails.add(new ListItemDetail(false, "Damage #", "DamageNumber", "Damage Number", DbColumnInfo.DataTypeEnum.Text));
                    descriptionDetails.add(getDateDetail("Start Date", "StartDate", "Start Date"));
                    descriptionDetails.add(getDateDetail("End Date", "EndDate", "End Date"));
                    descriptionDetails.add(new ListItemDetail(true, "P/Location", "PrimaryLocation", "Primary Location", DbColumnInfo.DataTypeEnum.Text));
                    descriptionDetails.add(new ListItemDetail(true, "Location", "Location", "Location", DbColumnInfo.DataTypeEnum.Text));

                    return descriptionDetails;
                }
            };
        }
        return restorationWorkBuilder;
    }

    /**
     * Asset image builder; its title is the primary location rather than a record number.
     */
    public static ListItemMappingBuilder getAssetImageBuilder() {
        if (assetImageBuilder == null) {
            assetImageBuilder = new ListItemMappingBuilder() {
                @Override
                public ListItemMapping createDefaultListItemMapping() {
                    ListItemMapping mapping = super.createDefaultListItemMapping();
                    mapping.setAdditionalColumns(new String[]{"ID"});
                    return mapping;
                }

                @Override
                public ListItemDetail createDefaultTitleListItemDetail() {
                    return new ListItemDetail(false, "Primary Location", "PrimaryLocation",
                            "Primary Location", DbColumnInfo.DataTypeEnum.Text);
                }

                @Override
                public ListItemDetail createDefaultIconListItemDetail() {
                    // This is the only builder whose icon detail is built from a single literal,
                    // "0", with no drawables passed.
                    return getDefaultIconDetail("0");
                }

                @Override
                public List<ListItemDetail> createDefaultDescriptionListItemDetails() {
                    List<ListItemDetail> descriptionDetails = new ArrayList<>();
                    // The lines are Location, then ChainageFrom and ChainageTo, in that order.
                    descriptionDetails.add(new ListItemDetail(true, "Location", "Location"));
                    descriptionDetails.add(new ListItemDetail(true, "Chainage From", "ChainageFrom"));
                    descriptionDetails.add(new ListItemDetail(true, "Chainage To", "ChainageTo"));

                    return descriptionDetails;
                }
            };
        }
        return assetImageBuilder;
    }
}
