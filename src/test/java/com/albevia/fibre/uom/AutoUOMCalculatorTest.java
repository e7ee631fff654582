/*
 * Checks that the calculator, given two quantities with their units, fills in a third quantity in
 * the requested unit.
 */
package com.albevia.fibre.uom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A record's quantities worked out from its dimensions, in the units that its unit fields name. */
@RunWith(RobolectricTestRunner.class)
public class AutoUOMCalculatorTest {
    @Test
    public void areaInSquareMillimetresComesFromDimensionsInMetres() {
        AutoUOMCalculator calculator = new AutoUOMCalculator();
        calculator.addAutoUOMFactor("Unit of Measure", "LENGTH M");
        calculator.addAutoUOMFactor("Estimated Quantity", "2");
        calculator.addAutoUOMFactor("Second Unit of Measure", "WIDTH M");
        calculator.addAutoUOMFactor("Second Quantity", "0.5");
        calculator.addAutoUOMFactor("Third Unit of Measure", "AREA SQUARE MILLIMETRE");
        calculator.addAutoUOMFactor("Third Quantity", "0");
        // Worked number: 2 m by 0.5 m is 1 square metre, or 1,000,000 square millimetres; the
        // third quantity starts at 0, so the expected value must come from calculate.
        calculator.calculate();

        for (AutoUOMFactor factor : calculator.getFactors()) {
            if (factor.getDbName().equals("Third Quantity")) {
                // The cast requires the value to be a Double after calculate; 0.001 allows for
                // rounding.
                assertEquals(1000000.0, (Double) factor.getValue(), 0.001);
            }
        }
    }
}
