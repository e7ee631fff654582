/*
 * Pairs a unit text with a divisor and a rule for matching it against a label's start, end or
 * either end; AutoUOMCalculator uses the first entry that matches.
 */
package com.albevia.fibre.uom;

public class MetreConversion {

    public enum ComparisonEnum {
        BOTH,
        START,
        END
    }

    private String uom;
    private Double value;
    private ComparisonEnum comparison;

    public MetreConversion(String uom, Double value, ComparisonEnum comparison) {
        this.uom = uom;
        this.value = value;
        this.comparison = comparison;
    }

    public String getUOM() {
        return this.uom;
    }

    public Double getValue() {
        return this.value;
    }

    public ComparisonEnum getComparison() {
        return this.comparison;
    }
}
