/*
 * Keeps one category's units in insertion order, which is both their display order and the index
 * part of their ids.
 */
package com.renravex.converter.calculator.models;

import java.util.ArrayList;
import java.util.List;

public class UnitCategory {

    private final int id;
    private final List<Unit> units = new ArrayList<>();

    public UnitCategory(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Adds a unit at the end of the display order; returns this category for chaining.
     */
    public UnitCategory add(String name, String abbr, double factor) {
        return add(name, abbr, factor, 0);
    }

    public UnitCategory add(String name, String abbr, double factor, double offset) {
        units.add(new Unit(name, abbr, factor, offset));
        return this;
    }

    public List<Unit> getUnits() {
        return units;
    }

    /**
     * A unit's id is this category's id * 100 + the unit's index.
     */
    public Unit getUnit(int unitId) {
        // Unit 408 in category 4 is index 408 − 400 = 8; an id whose index falls outside the list
        // makes ArrayList.get throw IndexOutOfBoundsException.
        return units.get(unitId - id * 100);
    }
}
