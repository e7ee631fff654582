/*
 * Pins ExpressionParser's exact output strings for variables, arithmetic, precedence, negatives,
 * If, Left, AddDays and a non-default locale. A change to the output format, sign, decimals or
 * quotes included, fails here.
 */
package com.albevia.expressionparser;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Damage quantity formulas go through ExpressionParser: variables, arithmetic, If, Left and AddDays. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionParserTest {
    @Test
    public void evaluatesFormulasWithFunctionsAndRejectsABadDate() {
        ExpressionParser parser = new ExpressionParser();
        parser.setVariable("[Length]", "12.5");
        parser.setVariable("[Width]", "4");

        // 12.5 × 4 = 50; numeric results of this form come back with a sign and four decimals.
        assertEquals("+50.0000", parser.evaluate("[Length]*[Width]"));
        assertEquals("+25.0000", parser.evaluate("if([Length]>10,[Length]*2,0)"));
        assertEquals("2", parser.evaluate("if([width]>10,1,2)"));
        // With false as the second argument the result is plain text; left keeps the first 3
        // characters, ABCDEF giving ABC.
        assertEquals("ABC", parser.evaluate("left('ABCDEF',3)", false));
        // 30 January plus 3 days crosses into February (31, 1, 2), giving 2 February at midnight,
        // returned quoted.
        assertEquals("'2024-02-02 00:00:00'", parser.evaluate("adddays('2024-01-30',3)"));
        // not a date: AddDays refuses it and the formula's result is null
        assertEquals("null", parser.evaluate("adddays('not a date',3)"));

        // a power binds before a subtraction; a negative compares; a dollar sign is plain text
        assertEquals("1.0000", parser.evaluate("5-2^2"));
        assertEquals("4.0", parser.evaluate("(3-5)^2"));
        assertEquals("1", parser.evaluate("if(-5<0,1,2)"));
        assertEquals("$5.00", parser.evaluate("left('$5.00 each',5)", false));
        // a device whose locale writes decimal commas gets the same result
        Locale locale = Locale.getDefault();
        // The default locale is global to the JVM, so it is restored in finally even if the
        // assertion fails; 12.5 × 4 + 1 = 51.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("51.0000", parser.evaluate("[Length]*[Width]+1"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
