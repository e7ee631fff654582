/*
 * A fixed catalogue of the comparison operators a filter criterion can use. Each operator has a
 * short code, a plain English label, an SQL operator, a number and flags that control how its
 * value is entered. The static list is built once in a fixed order, and the label list is built
 * from it in the same order. getQualifier maps any of the three text forms back to an operator.
 */
package com.albevia.fibre.filtering;

import java.util.ArrayList;
import java.util.Iterator;

public class Qualifier {
    public String qualifier;
    public String tip;
    public String qualifierInPlainEnglish;
    public String qualifierInSql;
    public boolean canHaveMultipleValues;
    public boolean useMultiSelectLookup;
    public boolean enableValue;
    public boolean requiresValue;
    public int sequence;
    /**
     * Matches the plain English label of Q_IN.
     */
    public static final String IS_ONE_OF = "is one of";
    /**
     * Arguments in order: code, label, SQL, number, multiple values, multi-select lookup, value
     * enabled, value required, tip. Q_EQUALS enables a value but does not require one.
     */
    public static final Qualifier Q_EQUALS = new Qualifier("=", "is equal to", "=", 1, false, true, true, false, "");
    public static final Qualifier Q_IN = new Qualifier("in", "is one of", "in", 2, true, true, true, true, "");
    /**
     * The blank tests disable the value and do not require one; their SQL is "is" and "is not".
     */
    public static final Qualifier Q_ISBLANK = new Qualifier("isb", "is blank", "is", 3, false, false, false, false, "");
    public static final Qualifier Q_NOT = new Qualifier("<>", "is NOT equal to", "<>", 4, false, true, true, false, "");
    /**
     * Like Q_IN, "not one of" has the value enabled and required.
     */
    public static final Qualifier Q_NOTIN = new Qualifier("noti", "is NOT one of", "not in", 5, true, true, true, true, "");
    public static final Qualifier Q_NOTBLANK = new Qualifier("isnb", "is NOT blank", "is not", 6, false, false, false, false, "");
    /**
     * The four-argument constructor gives one value, no multi-select lookup, and a value that is
     * enabled and required.
     */
    public static final Qualifier Q_GT = new Qualifier(">", "is greater than", ">", 7);
    public static final Qualifier Q_LT = new Qualifier("<", "is less than", "<", 8);
    public static final Qualifier Q_GTE = new Qualifier(">=", "is greater than or equal to", ">=", 9);
    public static final Qualifier Q_LTE = new Qualifier("<=", "is less than or equal to", "<=", 10);
    /**
     * Four operators share the SQL "like", so getQualifier("like") returns Q_CONTAINS, the first
     * of them in the list, and never Q_LIKE. Q_BEGINS is found only by its code "beg" or its
     * label.
     */
    public static final Qualifier Q_CONTAINS = new Qualifier("cont", "contains", "like", 11);
    public static final Qualifier Q_BEGINS = new Qualifier("beg", "begins with", "like", 12);
    public static final Qualifier Q_ENDS = new Qualifier("end", "ends with", "like", 13);
    public static final Qualifier Q_LIKE = new Qualifier("like", "like", "like", 14);
    /**
     * Both lists are built on first use and then shared by every caller.
     */
    private static ArrayList<Qualifier> qualifiers;
    private static ArrayList<String> qualifierStrings;

    public Qualifier(String equivalentValue, String qualifierInPlainEnglish, String qualifierInSql, int sequence, boolean canHaveMultipleValues, boolean useMultiSelectLookup, boolean enableValue, boolean requiresValue, String description) {
        this.qualifier = equivalentValue;
        this.qualifierInPlainEnglish = qualifierInPlainEnglish;
        this.qualifierInSql = qualifierInSql;
        this.tip = description;
        this.sequence = sequence;
        this.canHaveMultipleValues = canHaveMultipleValues;
        this.useMultiSelectLookup = useMultiSelectLookup;
        this.enableValue = enableValue;
        this.requiresValue = requiresValue;
    }

    public Qualifier(String equivalentValue, String qualifierInPlainEnglish, String qualifierInSql, int sequence) {
        this(equivalentValue, qualifierInPlainEnglish, qualifierInSql, sequence, false, false, true, true, "");
    }

    /**
     * Labels are in the same order as getQualifiers, so index i in both lists refers to the same
     * operator.
     */
    public static ArrayList<String> getQualifierStrings() {
        if (qualifierStrings == null) {
            qualifierStrings = new ArrayList();
            Iterator iterator = getQualifiers().iterator();

            while(iterator.hasNext()) {
                Qualifier qualifier = (Qualifier)iterator.next();
                qualifierStrings.add(qualifier.qualifierInPlainEnglish);
            }
        }

        return qualifierStrings;
    }

    // Returns the first qualifier whose code, plain English text or SQL operator matches.
    public static Qualifier getQualifier(String db) {
        Iterator iterator = getQualifiers().iterator();

        while(iterator.hasNext()) {
            Qualifier qualifier = (Qualifier)iterator.next();
            if (qualifier.qualifier.equalsIgnoreCase(db) || qualifier.qualifierInPlainEnglish.equalsIgnoreCase(db) || qualifier.qualifierInSql.equalsIgnoreCase(db)) {
                return qualifier;
            }
        }

        // Also returns null for a null argument, because equalsIgnoreCase(null) is false.
        return null;
    }

    public static ArrayList<Qualifier> getQualifiers() {
        if (qualifiers == null) {
            // The list is in the order of the sequence numbers, from 1 to 14.
            qualifiers = new ArrayList();
            qualifiers.add(Q_EQUALS);
            qualifiers.add(Q_IN);
            qualifiers.add(Q_ISBLANK);
            qualifiers.add(Q_NOT);
            qualifiers.add(Q_NOTIN);
            qualifiers.add(Q_NOTBLANK);
            qualifiers.add(Q_GT);
            qualifiers.add(Q_LT);
            qualifiers.add(Q_GTE);
            qualifiers.add(Q_LTE);
            qualifiers.add(Q_CONTAINS);
            qualifiers.add(Q_BEGINS);
            qualifiers.add(Q_ENDS);
            qualifiers.add(Q_LIKE);
        }

        return qualifiers;
    }
}
