/*
 * Holds a unit's label, abbreviation, factor and offset, all final, and maps its values onto the
 * category's base unit and back.
 */
package com.renravex.converter.calculator.models;

/**
 * A unit of a category. A value v of this unit is (v + offset) * factor in the category's base
 * unit; the offset is 0 for every unit but the temperatures.
 */
public class Unit {

    private final String name;
    private final String abbr;
    private final double factor;
    private final double offset;

    public Unit(String name, String abbr, double factor, double offset) {
        this.name = name;
        this.abbr = abbr;
        this.factor = factor;
        this.offset = offset;
    }

    public String getName() {
        return name;
    }

    public String getAbbr() {
        return abbr;
    }

    public double toBase(double value) {
        return (value + offset) * factor;
    }

    /**
     * Inverse of toBase: 0 K in Fahrenheit is 0 ÷ (5/9) − 459.67 = −459.67; a factor of 0 would
     * give infinity or NaN.
     */
    public double fromBase(double value) {
        return value / factor - offset;
    }
}
