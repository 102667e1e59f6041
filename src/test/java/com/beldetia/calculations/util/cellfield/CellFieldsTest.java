/*
 * Builds a two-column table through CellFields, with rows set in two ways, then checks the row
 * count, a row's index, and the tab- and comma-separated exports.
 */
package com.beldetia.calculations.util.cellfield;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CellFieldsTest {

    @Test
    void tableBuiltAndExported() {
        CellField t = CellFields.newCellField();
        Column<String> name = t.addStringColumn("name");
        Column<Double> mass = t.addDoubleColumn("mass");
        // Row.set returns the row, so values can be chained.
        t.addRow().set(name, "water").set(mass, 18.015);
        Row r = t.addRow();
        // Setting through the table leaves ethanol's mass unset, and the exports show it as an
        // empty field.
        t.set(r, name, "ethanol");
        assertEquals(2, t.getRowCount());
        assertEquals(1, t.indexOf(r));
        assertEquals("name\tmass\nwater\t18.015\nethanol\t\n", CellFields.toTabSepStringAll(t));
        assertEquals("name , mass\nwater , 18.015\nethanol , \n", CellFields.toCommaSepStringAll(t));
    }
}
