/*
 * Converts a number between two units of one category by passing it through the category's base
 * unit, then rounds the double to text for display; callers share one lazily made instance.
 */
package com.renravex.converter.calculator.core;

import com.renravex.converter.calculator.models.Unit;
import com.renravex.converter.calculator.models.UnitCategory;

import java.math.BigDecimal;
import java.math.MathContext;

public class ConversionCalculator {

    /**
     * Significant digits of a shown result; the rounding also hides the binary noise of the
     * factors, so 1 in gives 2.54 cm.
     */
    private static final MathContext PRECISION = new MathContext(10);

    private static ConversionCalculator instance;

    public static synchronized ConversionCalculator getInstance() {
        if (instance == null) {
            instance = new ConversionCalculator();
        }
        return instance;
    }

    /**
     * Converts through the category's base unit and returns the value as plain decimal text with
     * no exponent and no trailing zeros.
     */
    public String convert(double value, UnitCategory category, Unit from, Unit to) {
        // For 100 °C to °F, toBase gives (100 + 273.15) × 1 = 373.15 K and fromBase gives 373.15 ÷
        // (5/9) − 459.67 = 212.
        double result = to.fromBase(from.toBase(value));
        return new BigDecimal(result).round(PRECISION).stripTrailingZeros().toPlainString();
    }
}
