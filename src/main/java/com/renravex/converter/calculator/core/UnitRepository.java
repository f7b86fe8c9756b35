/*
 * Builds every unit table once, in the private constructor of a lazily made shared instance, and
 * hands out a category by id; the order of units within a category fixes their ids, since
 * UnitCategory.getUnit finds a unit by category id × 100 + index.
 */
package com.renravex.converter.calculator.core;

import android.util.SparseArray;

import com.renravex.converter.calculator.models.UnitCategory;

/**
 * The unit categories that the main screen's grid opens, by id. Each unit's factor takes it to
 * the category's base unit (the one with factor 1, or kelvin for temperature).
 */
public class UnitRepository {

    private static UnitRepository instance;

    /**
     * Keyed by category id; the ids are sparse (0, 4 to 10 and 12), which a SparseArray stores
     * without empty slots.
     */
    private final SparseArray<UnitCategory> categories = new SparseArray<>();

    public static synchronized UnitRepository getInstance() {
        if (instance == null) {
            instance = new UnitRepository();
        }
        return instance;
    }

    /**
     * Inserting or reordering a unit shifts the ids of the units after it: in length, 400 is
     * Kilometre, 402 Centimetre and 408 Inch, ids that UnitActivityTest relies on.
     */
    private UnitRepository() {
        put(new UnitCategory(0)
                .add("Square metre", "m²", 1)
                .add("Square kilometre", "km²", 1e6)
                .add("Square centimetre", "cm²", 1e-4)
                .add("Hectare", "ha", 1e4)
                .add("Acre", "ac", 4046.8564224)
                .add("Square mile", "mi²", 2589988.110336)
                .add("Square yard", "yd²", 0.83612736)
                .add("Square foot", "ft²", 0.09290304)
                .add("Square inch", "in²", 0.00064516));
        put(new UnitCategory(4)
                .add("Kilometre", "km", 1000)
                .add("Metre", "m", 1)
                .add("Centimetre", "cm", 0.01)
                .add("Millimetre", "mm", 0.001)
                .add("Micrometre", "µm", 1e-6)
                .add("Mile", "mi", 1609.344)
                .add("Yard", "yd", 0.9144)
                .add("Foot", "ft", 0.3048)
                .add("Inch", "in", 0.0254)
                .add("Nautical mile", "nmi", 1852));
        put(new UnitCategory(5)
                .add("Kilogram", "kg", 1)
                .add("Gram", "g", 0.001)
                .add("Milligram", "mg", 1e-6)
                .add("Tonne", "t", 1000)
                .add("Pound", "lb", 0.45359237)
                .add("Ounce", "oz", 0.028349523125)
                .add("Stone", "st", 6.35029318));
        put(new UnitCategory(6)
                .add("Watt", "W", 1)
                .add("Kilowatt", "kW", 1000)
                .add("Megawatt", "MW", 1e6)
                .add("Horsepower", "hp", 745.69987158227)
                .add("BTU per hour", "BTU/h", 0.29307107));
        put(new UnitCategory(7)
                .add("Pascal", "Pa", 1)
                .add("Kilopascal", "kPa", 1000)
                .add("Bar", "bar", 1e5)
                .add("Atmosphere", "atm", 101325)
                .add("Millimetre of mercury", "mmHg", 133.322387415)
                .add("Pound per square inch", "psi", 6894.757293168));
        // The knot factor 1852 / 3600.0 needs the .0: with two ints the division would be integer
        // and give a factor of 0.
        put(new UnitCategory(8)
                .add("Metre per second", "m/s", 1)
                .add("Kilometre per hour", "km/h", 1 / 3.6)
                .add("Mile per hour", "mph", 0.44704)
                .add("Knot", "kn", 1852 / 3600.0)
                .add("Foot per second", "ft/s", 0.3048));
        // Kelvin is the base: Celsius adds 273.15, and Fahrenheit adds 459.67 and then scales by
        // 5/9.0, again written with .0 to avoid integer division; 32 °F gives (32 + 459.67) × 5/9
        // = 273.15 K, the same as 0 °C.
        put(new UnitCategory(9)
                .add("Celsius", "°C", 1, 273.15)
                .add("Fahrenheit", "°F", 5 / 9.0, 459.67)
                .add("Kelvin", "K", 1));
        // A year is taken as 365 days, 365 × 86400 = 31536000 s; 20 min in hours is 1200 ÷ 3600,
        // which ConversionCalculator shows as 0.3333333333.
        put(new UnitCategory(10)
                .add("Second", "s", 1)
                .add("Minute", "min", 60)
                .add("Hour", "h", 3600)
                .add("Day", "d", 86400)
                .add("Week", "wk", 604800)
                .add("Year", "yr", 31536000)
                .add("Millisecond", "ms", 0.001));
        put(new UnitCategory(12)
                .add("Litre", "L", 1)
                .add("Millilitre", "mL", 0.001)
                .add("Cubic metre", "m³", 1000)
                .add("Gallon (US)", "gal", 3.785411784)
                .add("Quart (US)", "qt", 0.946352946)
                .add("Pint (US)", "pt", 0.473176473)
                .add("Cup (US)", "cup", 0.2365882365)
                .add("Fluid ounce (US)", "fl oz", 0.0295735295625)
                .add("Cubic foot", "ft³", 28.316846592));
    }

    /**
     * A second category with the same id replaces the first.
     */
    private void put(UnitCategory category) {
        categories.put(category.getId(), category);
    }

    /**
     * Gives null for an id that was never put, such as 1 or 11.
     */
    public UnitCategory getCategory(int id) {
        return categories.get(id);
    }
}
