package com.beldetia.calculations.elemanal.groups;

import com.beldetia.calculations.elemanal.ElementCollection;
import com.beldetia.calculations.elemanal.elements.ChemicalElement;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.Objects;

public interface ElementGroup {


    /**
     * Elements stored in the group.
     *
     * @return collection containing all elements stored within this group
     */
    ElementCollection<ChemicalElement> groupElements();

    /**
     * Gets the group multiplier. The group multiplier of the current group gets applied
     * to every element stored in this group.
     *
     * @return the group multiplier
     */
    BigDecimal groupMultiplier();


    ElementGroup parent();


    /**
     * Returns the children of this group
     */
    List<ElementGroup> children();

    /**
     * This is the product of the group's own multiplier and every ancestor's. Each step is rounded
     * to DECIMAL64, and a root returns its own value unrounded. For multipliers 2 within 3 within
     * 4 it gives 24. A cyclic parent chain never ends.
     */
    static BigDecimal multiplier(ElementGroup group) {
        BigDecimal m = group.groupMultiplier();
        ElementGroup parent = group.parent();
        while (Objects.nonNull(parent)) {
            m = m.multiply(parent.groupMultiplier(), MathContext.DECIMAL64);
            parent = parent.parent();
        }
        return m;
    }
}
