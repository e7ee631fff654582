/*
 * Priced item with rate, quantity and total; the total can be set directly or recomputed by
 * updateTotal from settings, and the description also depends on settings.
 */
package com.albevia.fibre.interfaces;

import com.albevia.fibre.classes.FibreSettings;

public interface MoneyObjectInterface<S extends FibreSettings> {
    String getUnitOfMeasure();
    void setRate(double rate);
    void setQuantity(double quantity);
    String getTitle();
    void setTotal(double total);
    double getTotal();
    String getDescription(S s);
    double getQuantity();
    double getRate();
    void updateTotal(S s);
}
