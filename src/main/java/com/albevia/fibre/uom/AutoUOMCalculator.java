/*
 * Computes derived quantities and an estimated cost from named field values: up to seven
 * unit-of-measure fields, each with a paired quantity field, plus labelled dimensions and rates.
 * Callers add fields with addAutoUOMFactor and then call calculate. calculate lines up each unit
 * field's text with its quantity value in the parallel uoms and values lists. calculateAutoUOMs
 * then reads lengths, widths, depths and a rate from labels such as "LENGTH CM" and scales them
 * with the metre divisors. It writes areas, volumes and costs back into the same factor list
 * through setValue, where the caller reads them with getFactors; names match without regard to
 * case.
 */
package com.albevia.fibre.uom;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class AutoUOMCalculator {
    /**
     * Field names compared case-insensitively with factor names; each numbered unit field is
     * paired with the quantity field of the same ordinal.
     */
    private static final String UNIT_OF_MEASURE = "UNIT OF MEASURE";
    private static final String SECOND_UNIT_OF_MEASURE = "SECOND UNIT OF MEASURE";
    private static final String THIRD_UNIT_OF_MEASURE = "THIRD UNIT OF MEASURE";
    private static final String FOURTH_UNIT_OF_MEASURE = "FOURTH UNIT OF MEASURE";
    private static final String FIFTH_UNIT_OF_MEASURE = "FIFTH UNIT OF MEASURE";
    private static final String SIXTH_UNIT_OF_MEASURE = "SIXTH UNIT OF MEASURE";
    private static final String SEVENTH_UNIT_OF_MEASURE = "SEVENTH UNIT OF MEASURE";

    private static final String ESTIMATED_QUANTITY = "ESTIMATED QUANTITY";
    private static final String ESTIMATED_COST = "ESTIMATED COST";
    private static final String QUANTITY = "QUANTITY";
    private static final String SECOND_QUANTITY = "SECOND QUANTITY";
    private static final String THIRD_QUANTITY = "THIRD QUANTITY";
    private static final String FOURTH_QUANTITY = "FOURTH QUANTITY";
    private static final String FIFTH_QUANTITY = "FIFTH QUANTITY";
    private static final String SIXTH_QUANTITY = "SIXTH QUANTITY";
    private static final String SEVENTH_QUANTITY = "SEVENTH QUANTITY";

    /**
     * Short spellings used only by hasAutoUOMCalculation; calculate neither reads nor writes
     * fields under these names.
     */
    private static final String _2ND_QTY = "2ND QTY";
    private static final String _3RD_QTY = "3RD QTY";
    private static final String _4TH_QTY = "4TH QTY";
    private static final String _5TH_QTY = "5TH QTY";
    private static final String _6TH_QTY = "6TH QTY";
    private static final String _7TH_QTY = "7TH QTY";

    /**
     * Label prefixes recognised by calculateAutoUOMs; HEIGHT sets the same depth value as DEPTH.
     */
    private static final String LENGTH = "LENGTH";
    private static final String WIDTH = "WIDTH";
    private static final String DEPTH = "DEPTH";
    private static final String HEIGHT = "HEIGHT";
    private static final String RATE = "RATE";
    private static final String UNIT_RATE = "UNIT RATE";

    private static final String VOLUME = "VOLUME";
    private static final String VOLUME_RATE = "VOLUME RATE";
    private static final String AREA = "AREA";
    private static final String AREA_RATE = "AREA RATE";

    private static final String MILLIMETRE = "MILLIMETRE";
    private static final String CENTIMETRE = "CENTIMETRE";
    private static final String MM = "MM";
    private static final String CM = "CM";

    private static final String MILLIMETER = "MILLIMETER";
    private static final String CENTIMETER = "CENTIMETER";

    private static final String CUBIC_CM = "CUBIC CM";
    private static final String CM3 = "CM3";
    private static final String SQUARE_CM = "SQUARE CM";
    private static final String CUBIC_MM = "CUBIC MM";
    private static final String MM3 = "MM3";
    private static final String SQUARE_MM = "SQUARE MM";

    private static final String CUBIC_CENTRIMETER = "CUBIC CENTRIMETER";
    private static final String CM2 = "CM2";
    private static final String SQUARE_CENTRIMETRE = "SQUARE CENTRIMETRE";
    private static final String CUBIC_MILLIMETER = "CUBIC MILLIMETER";
    private static final String MM2 = "MM2";
    private static final String SQUARE_MILLIMETER = "SQUARE MILLIMETER";

    private static final String CUBIC_CENTRIMETRE = "CUBIC CENTRIMETRE";
    private static final String CUBIC_MILLIMETRE = "CUBIC MILLIMETRE";
    private static final String SQUARE_MILLIMETRE = "SQUARE MILLIMETRE";

    /**
     * Prefixes handled like AREA and VOLUME; no divisor entry matches a bare "M2" or "M3", so such
     * a label keeps factor 1.
     */
    private static final String M2 = "M2";
    private static final String M3 = "M3";

    /**
     * Fields that take part in the calculation as inputs, tested by isAutoUOMFactor.
     */
    private static String[] uomNames = new String[] { UNIT_OF_MEASURE,
            ESTIMATED_QUANTITY,
            QUANTITY,
            SECOND_UNIT_OF_MEASURE,
            SECOND_QUANTITY,
            THIRD_UNIT_OF_MEASURE,
            THIRD_QUANTITY,
            FOURTH_UNIT_OF_MEASURE,
            FOURTH_QUANTITY,
            FIFTH_UNIT_OF_MEASURE,
            FIFTH_QUANTITY,
            SIXTH_UNIT_OF_MEASURE,
            SIXTH_QUANTITY,
            SEVENTH_UNIT_OF_MEASURE,
            SEVENTH_QUANTITY,
            ESTIMATED_COST
    };

    /**
     * Fields the calculation can fill in, tested by hasAutoUOMCalculation.
     */
    private static String[] uomCalculationNames = new String[] { ESTIMATED_QUANTITY,
            QUANTITY,
            SECOND_QUANTITY,
            THIRD_QUANTITY,
            FOURTH_QUANTITY,
            FIFTH_QUANTITY,
            SIXTH_QUANTITY,
            SEVENTH_QUANTITY,
            _2ND_QTY,
            _3RD_QTY,
            _4TH_QTY,
            _5TH_QTY,
            _6TH_QTY,
            _7TH_QTY
    };

    /**
     * A queued write: field dbName gets value only if the unit text uomFound starts or ends with
     * the label uom that produced it.
     */
    private class TempFactor {
        public String uomFound;
        public String uom;
        public String dbName;
        public Object value;

        public TempFactor(String uomFound, String uom, String dbName, Object value) {
            this.uomFound = uomFound;
            this.uom = uom;
            this.dbName = dbName;
            this.value = value;
        }
    };

    /**
     * Built on first use by getMetreConversions and then shared by every instance.
     */
    private static ArrayList<MetreConversion> metreConversions = null;

    // Divisors that convert a unit suffix (cm, mm, square/cubic variants) to metres
    public static ArrayList<MetreConversion> getMetreConversions() {
        if (null == AutoUOMCalculator.metreConversions) {
            metreConversions = new ArrayList<MetreConversion>();

            // Entries are scanned in this order and the first suffix match wins, so longer
            // suffixes come before shorter ones they end with: "CUBIC CM" and "CM3" precede "CM",
            // and "SQUARE MILLIMETRE" precedes "MILLIMETRE". Lengths divide by 100 or 1000 to give
            // metres. Square and cubic entries are one unit's size in square or cubic metres, so
            // dividing a metre area by 0.0001 gives square centimetres, e.g. 6 / 0.0001 = 60000.
            metreConversions.add(new MetreConversion(CENTIMETRE, (double)100, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(CENTIMETER, (double)100, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(CUBIC_CM, (double)0.000001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(CUBIC_CENTRIMETRE, (double)0.000001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(CUBIC_CENTRIMETER, (double)0.000001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(SQUARE_CM, (double)0.0001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(SQUARE_CENTRIMETRE, (double)0.0001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(CUBIC_MM, (double)0.000000001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(CUBIC_MILLIMETRE, (double)0.000000001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(CUBIC_MILLIMETER, (double)0.000000001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(SQUARE_MM, (double)0.000001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(SQUARE_MILLIMETRE, (double)0.000001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(SQUARE_MILLIMETER, (double)0.000001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(MILLIMETRE, (double)1000, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(MILLIMETER, (double)1000, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(CM3, (double)0.000001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(CM2, (double)0.0001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(CM, (double)100, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(MM3, (double)0.000000001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(MM2, (double)0.000001, MetreConversion.ComparisonEnum.END));
            metreConversions.add(new MetreConversion(MM, (double)1000, MetreConversion.ComparisonEnum.END));
        }
        return AutoUOMCalculator.metreConversions;
    }

    /**
     * Case-insensitive linear search; a null uomName gives false, since equalsIgnoreCase returns
     * false for null.
     */
    public static boolean arrayContainsValue(String[] uomNames, String uomName) {
        for (String name : uomNames) {
            if (name.equalsIgnoreCase(uomName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAutoUOMFactor(String key) {
        if (arrayContainsValue(uomNames, key)) {
            return true;
        }
        return false;
    }

    public static boolean hasAutoUOMCalculation(String key) {
        if (arrayContainsValue(uomCalculationNames, key)) {
            return true;
        }
        return false;
    }

    /**
     * Parallel lists filled by calculate: entry i of uoms is a unit field's text and entry i of
     * values is its paired quantity value; each call of calculate appends further entries.
     */
    private ArrayList<String> uoms;
    private ArrayList<Object> values;
    /**
     * addAutoUOMFactor and setValue never add a second entry whose name matches an existing one
     * ignoring case, so each name lookup finds one factor.
     */
    private ArrayList<AutoUOMFactor> factors;

    public AutoUOMCalculator() {

    }

    /**
     * The first value given for a name stays; a later call with the same name in any case is
     * ignored rather than overwriting it.
     */
    public void addAutoUOMFactor(String dbName, Object value) {
        boolean found = false;
        for (AutoUOMFactor factor : getFactors()) {
            if (factor.getDbName().equalsIgnoreCase(dbName)) {
                found = true;
                break;
            }
        }
        if (!found) {
            getFactors().add(new AutoUOMFactor(dbName, value));
        }
    }

    /**
     * Created on first access; the returned list is the live one, so changes by a caller affect
     * later calculations.
     */
    public ArrayList<String> getUOMs() {
        if (null == uoms) {
            uoms = new ArrayList<String>();
        }
        return uoms;
    }

    public ArrayList<Object> getValues() {
        if (null == values) {
            values = new ArrayList<Object>();
        }
        return values;
    }

    public ArrayList<AutoUOMFactor> getFactors() {
        if (null == factors) {
            factors = new ArrayList<AutoUOMFactor>();
        }
        return factors;
    }

    /**
     * Unit fields are visited in factor order, so uoms follows the order in which they were added,
     * and calculateAutoUOMs must run only after all pairs are recorded.
     */
    public void calculate() {
        for (AutoUOMFactor k : getFactors()) {
            String key = k.getDbName();

            // The first unit field pairs with ESTIMATED QUANTITY when it holds non-empty text,
            // otherwise with QUANTITY. A null unit records an empty label and 0, and an empty one
            // records an empty label; calculateAutoUOMs skips both.
            if (key.equalsIgnoreCase(UNIT_OF_MEASURE)) {
                Object unitOfMeasure = this.getValue(key);

                if ((unitOfMeasure != null)
                        && (unitOfMeasure.toString().length() != 0))
                    setUOM(key, ESTIMATED_QUANTITY);
                else
                    setUOM(key, QUANTITY);
            } else if (key.equalsIgnoreCase(SECOND_UNIT_OF_MEASURE))
                setUOM(key, SECOND_QUANTITY);
            else if (key.equalsIgnoreCase(THIRD_UNIT_OF_MEASURE))
                setUOM(key, THIRD_QUANTITY);
            else if (key.equalsIgnoreCase(FOURTH_UNIT_OF_MEASURE))
                setUOM(key, FOURTH_QUANTITY);
            else if (key.equalsIgnoreCase(FIFTH_UNIT_OF_MEASURE))
                setUOM(key, FIFTH_QUANTITY);
            else if (key.equalsIgnoreCase(SIXTH_UNIT_OF_MEASURE))
                setUOM(key, SIXTH_QUANTITY);
            else if (key.equalsIgnoreCase(SEVENTH_UNIT_OF_MEASURE))
                setUOM(key, SEVENTH_QUANTITY);
        }
        calculateAutoUOMs();
    }

    /**
     * Appends the unit text of key and the value of key1 together so both lists stay
     * index-aligned; a missing unit still appends an empty label and 0 to keep that alignment.
     */
    private void setUOM(String key, String key1) {
        Object amount = getValue(key);
        if (amount != null) {
            getUOMs().add(amount.toString());
            getValues().add(getValue(key1));
        } else {
            getUOMs().add("");
            getValues().add(0);
        }
    }

    /**
     * Returns the value of the first factor whose name matches ignoring case, or null both when
     * none matches and when its value is null.
     */
    private Object getValue(String key) {
        for (AutoUOMFactor factor : getFactors()) {
            if (factor.getDbName().equalsIgnoreCase(key)) {
                return factor.getValue();
            }
        }
        return null;
    }

    /**
     * Returns the divisor of the first entry whose suffix matches uom ignoring case, or 1 when
     * none does; e.g. "LENGTH MM" gives 1000 and "LENGTH" gives 1.
     */
    private double getMetreConversion(String uom) {
        double conversion = 1f;
        boolean foundConversion = false;
        for (MetreConversion k : getMetreConversions()) {
            switch (k.getComparison()) {
                case START: {
                    if (uom.toUpperCase().startsWith(k.getUOM().toUpperCase())) {
                        conversion = k.getValue();
                        foundConversion = true;
                    }
                }
                break;
                case END: {
                    if (uom.toUpperCase().endsWith(k.getUOM().toUpperCase())) {
                        conversion = k.getValue();
                        foundConversion = true;
                    }
                }
                break;
                case BOTH: {
                    if (uom.toUpperCase().startsWith(k.getUOM().toUpperCase()) || uom.toUpperCase().endsWith(k.getUOM().toUpperCase())) {
                        conversion = k.getValue();
                        foundConversion = true;
                    }
                }
                break;
            }
            if (foundConversion) {
                break;
            }
        }
        return conversion;
    }

    /**
     * Returns amount divided by conversion when uom matches uomMatch under the comparison,
     * otherwise null, which tells the caller to try the next label. amount is parsed from its
     * string form, so a non-numeric value throws NumberFormatException. Example: "LENGTH CM" with
     * 250 and divisor 100 gives 2.5.
     */
    private Double setUOMValue(String uom, MetreConversion.ComparisonEnum comparison, String uomMatch, Object amount, Double conversion) {
        Double v = null;
        switch (comparison) {
            case START: {
                if (uom.toUpperCase().startsWith(uomMatch.toUpperCase()))
                    v = Double.valueOf(amount.toString()) / conversion;
            }
            break;
            case END: {
                if (uom.toUpperCase().endsWith(uomMatch.toUpperCase()))
                    v = Double.valueOf(amount.toString()) / conversion;
            }
            break;
            case BOTH: {
                if (uom.toUpperCase().startsWith(uomMatch.toUpperCase()) || uom.toUpperCase().endsWith(uomMatch.toUpperCase()))
                    v = Double.valueOf(amount.toString()) / conversion;
            }
            break;
        }
        return v;
    }

    /**
     * Only a unit field whose text starts or ends with the producing label gets the amount, so
     * other quantity fields keep their values.
     */
    private void setValueUOM(String crossCheckUOM, String uom, String key, Object amount) {
        if (crossCheckUOM.toUpperCase().startsWith(uom.toUpperCase()) || crossCheckUOM.toUpperCase().endsWith(uom.toUpperCase()))
            setValue(key, amount);
    }

    /**
     * Overwrites the first factor with a matching name; when none exists it adds one, so results
     * appear even for fields the caller never supplied.
     */
    private void setValue(String key, Object value) {
        boolean found = false;
        for (AutoUOMFactor factor : getFactors()) {
            if (factor.getDbName().equalsIgnoreCase(key)) {
                factor.setValue(value);
                found = true;
                break;
            }
        }
        if (!found) {
            this.addAutoUOMFactor(key, value);
        }
    }

    /**
     * Sends a computed area or volume to the quantity field of every unit field whose text matches
     * uom; the first unit field feeds both QUANTITY and ESTIMATED QUANTITY. Example: with SECOND
     * UNIT OF MEASURE holding "AREA M2" and uom "AREA M2", SECOND QUANTITY receives amount.
     */
    private void calculateAutoUOMSetValue(String uom, Object amount) {
        // Every string starts with an empty string, so without this guard an empty label would
        // match every unit field's text.
        if (TextUtils.isEmpty(uom))
            return;

        // Collected first so that setValue does not modify the factor list while it is iterated
        ArrayList<TempFactor> factors = new ArrayList<TempFactor>();
        for (AutoUOMFactor k : getFactors())
        {
            String key = k.getDbName();
            if (!TextUtils.isEmpty(key)) {
                Object uoM = getValue(key);

                if (uoM != null) {
                    String uomFound = uoM.toString();
                    // Unit fields with empty text get no write.
                    if (TextUtils.isEmpty(uomFound))
                        continue;

                    if (k.getDbName().equalsIgnoreCase(UNIT_OF_MEASURE)) {
                        String ck1 = uomFound;
                        // Both quantity fields are queued because calculate may pair the first
                        // unit field with either one.
                        factors.add(new TempFactor(ck1, uom, QUANTITY, amount));
                        factors.add(new TempFactor(ck1, uom, ESTIMATED_QUANTITY, amount));
                    } else if (k.getDbName().equalsIgnoreCase(SECOND_UNIT_OF_MEASURE)) {
                        String ck1 = uomFound;
                        factors.add(new TempFactor(ck1, uom, SECOND_QUANTITY, amount));
                    } else if (k.getDbName().equalsIgnoreCase(THIRD_UNIT_OF_MEASURE)) {
                        String ck1 = uomFound;
                        factors.add(new TempFactor(ck1, uom, THIRD_QUANTITY, amount));
                    } else if (k.getDbName().equalsIgnoreCase(FOURTH_UNIT_OF_MEASURE)) {
                        String ck1 = uomFound;
                        factors.add(new TempFactor(ck1, uom, FOURTH_QUANTITY, amount));
                    } else if (k.getDbName().equalsIgnoreCase(FIFTH_UNIT_OF_MEASURE)) {
                        String ck1 = uomFound;
                        factors.add(new TempFactor(ck1, uom, FIFTH_QUANTITY, amount));
                    } else if (k.getDbName().equalsIgnoreCase(SIXTH_UNIT_OF_MEASURE)) {
                        String ck1 = uomFound;
                        factors.add(new TempFactor(ck1, uom, SIXTH_QUANTITY, amount));
                    } else if (k.getDbName().equalsIgnoreCase(SEVENTH_UNIT_OF_MEASURE)) {
                        String ck1 = uomFound;
                        factors.add(new TempFactor(ck1, uom, SEVENTH_QUANTITY, amount));
                    }
                }
            }
        }
        for (TempFactor k : factors)
            setValueUOM(k.uomFound, k.uom, k.dbName, k.value);
    }

    /**
     * Makes two passes over the paired lists: the first collects converted dimensions and the
     * rate, the second writes areas, volumes and costs. A dimension listed after the area or
     * volume label therefore still counts.
     */
    private void calculateAutoUOMs() {
        Double length = 0.0;
        Double width = 0.0;
        Double depth = 0.0;
        Integer i = -1;
        Double rate = 0.0;
        // Quantity for plain rate costs: QUANTITY if present, else ESTIMATED QUANTITY, else 0,
        // parsed from text so a non-numeric value throws NumberFormatException. It is read once
        // here, so a quantity written later in this call does not change it.
        Double qty = (getValue(QUANTITY) != null ? Double.valueOf(getValue(QUANTITY).toString()) : (getValue(ESTIMATED_QUANTITY) != null ? Double.valueOf(getValue(ESTIMATED_QUANTITY).toString()) : 0.0));

        // Pick up the dimensions and the rate, converted to metres
        for (String uom : getUOMs()) {
            // i is advanced before any continue, so it always indexes the values entry that
            // belongs to the current label.
            i += 1;

            if (TextUtils.isEmpty(uom))
                continue;

            Object v = this.getValues().get(i);
            if (v == null)
                continue;
            double conversion = getMetreConversion(uom);

            // Prefixes are tried in this order and the first match decides; a later label of the
            // same kind replaces an earlier value. Labels that merely end in RATE, such as "VOLUME
            // RATE", also set the rate, and "RATE SQUARE CM" with 0.5 becomes 0.5 / 0.0001 = 5000
            // per square metre.
            Double hold = setUOMValue(uom, MetreConversion.ComparisonEnum.START, LENGTH, v, conversion);
            if (hold != null)
                length = hold;
            else {
                hold = setUOMValue(uom, MetreConversion.ComparisonEnum.START, WIDTH, v, conversion);
                if (hold != null)
                    width = hold;
                else {
                    hold = setUOMValue(uom, MetreConversion.ComparisonEnum.START, DEPTH, v, conversion);
                    if (hold != null)
                        depth = hold;
                    else {
                        hold = setUOMValue(uom, MetreConversion.ComparisonEnum.START, HEIGHT, v, conversion);
                        if (hold != null)
                            depth = hold;
                        else {
                            hold = setUOMValue(uom, MetreConversion.ComparisonEnum.START, RATE, v, conversion);
                            if (hold != null)
                                rate = hold;
                            else {
                                hold = setUOMValue(uom, MetreConversion.ComparisonEnum.START, UNIT_RATE, v, conversion);
                                if (hold != null)
                                    rate = hold;
                                else {
                                    hold = setUOMValue(uom, MetreConversion.ComparisonEnum.END, RATE, v, conversion);
                                    if (hold != null)
                                        rate = hold;
                                }
                            }
                        }
                    }
                }
            }
        }
        for (String k : this.getUOMs())
        {
            String uom = k;

            if (!TextUtils.isEmpty(uom)) {
                double conversion = getMetreConversion(uom);

                // VOLUME RATE and AREA RATE are tested before VOLUME and AREA because those labels
                // also start with the shorter prefixes.
                if (uom.toUpperCase().startsWith(VOLUME_RATE)) {
                    // Every factor must be non-zero or ESTIMATED COST keeps its old value; e.g.
                    // rate 10 with 2 × 3 × 0.5 metres gives 30. Each cost overwrites the last, so
                    // the final cost-producing label in uoms order wins.
                    if (length != 0 && width != 0 && depth != 0 && rate != 0) {
                        setValue(ESTIMATED_COST, rate * length * width * depth);
                    }
                } else if (uom.toUpperCase().startsWith(AREA_RATE)) {
                    if (length != 0 && width != 0 && rate != 0) {
                        setValue(ESTIMATED_COST, rate * length * width);
                    }
                } else if (uom.toUpperCase().startsWith(AREA) || uom.toUpperCase().startsWith(M2)) {
                    if (length != 0 && width != 0) {
                        // The metre area is divided by the label's divisor: 2 × 3 under "AREA
                        // SQUARE CM" gives 6 / 0.0001 = 60000, while "AREA M2" keeps 6.
                        calculateAutoUOMSetValue(uom, length * width / conversion);
                    }
                } else if (uom.toUpperCase().startsWith(VOLUME) || uom.toUpperCase().startsWith(M3)) {
                    if (length != 0 && width != 0 && depth != 0) {
                        // Example: 2 × 3 × 0.5 metres under "VOLUME CUBIC CM" gives 3 / 0.000001 =
                        // 3000000.
                        calculateAutoUOMSetValue(uom, ((length * width * depth) / conversion));
                    }
                } else if ((uom.toUpperCase().startsWith(RATE) || uom.toUpperCase().startsWith(UNIT_RATE))
                        && rate != 0 && qty != 0) {
                    // Plain rate cost, e.g. rate 12.5 with quantity 4 gives 50.
                    setValue(ESTIMATED_COST, rate * qty);
                }
            }
        }
    }
}
