/*
 * Supplies the default title, icon and description details for list items, leaving subclasses to
 * create each one and caching what they create. Each get method builds its value on the first call
 * and reuses it afterwards. createDefaultListItemMapping instead calls the three create methods
 * afresh on every call and passes them to ListItemMapping as title, then icon, then descriptions.
 */
package com.albevia.fibre.classes;

import java.util.List;

public abstract class ListItemMappingBuilder {

    /**
     * Cached mapping, which is built from fresh create calls rather than from the cached detail
     * fields below.
     */
    private ListItemMapping defaultListItemMapping;

    private ListItemDetail defaultIconListItemDetail;

    private ListItemDetail defaultTitleListItemDetail;

    private List<ListItemDetail> defaultDescriptionListItemDetails;

    public ListItemMapping createDefaultListItemMapping() {

        return new ListItemMapping(createDefaultTitleListItemDetail(),
                createDefaultIconListItemDetail(), createDefaultDescriptionListItemDetails());
    }

    public abstract ListItemDetail createDefaultIconListItemDetail();

    public abstract ListItemDetail createDefaultTitleListItemDetail();

    public abstract List<ListItemDetail> createDefaultDescriptionListItemDetails();

    public ListItemMapping getDefaultListItemMapping() {

        // A null result from a create method is not cached, so that method runs again on the next
        // call.
        if (defaultListItemMapping == null) {
            defaultListItemMapping = createDefaultListItemMapping();
        }

        return defaultListItemMapping;
    }

    public ListItemDetail getDefaultIconListItemDetail() {

        if (defaultIconListItemDetail == null) {
            defaultIconListItemDetail = createDefaultIconListItemDetail();
        }

        return defaultIconListItemDetail;
    }

    public ListItemDetail getDefaultTitleListItemDetail() {

        if (defaultTitleListItemDetail == null) {
            defaultTitleListItemDetail = createDefaultTitleListItemDetail();
        }

        return defaultTitleListItemDetail;
    }

    public List<ListItemDetail> getDefaultDescriptionListItemDetails() {

        if (defaultDescriptionListItemDetails == null) {
            defaultDescriptionListItemDetails = createDefaultDescriptionListItemDetails();
        }

        return defaultDescriptionListItemDetails;
    }
}
