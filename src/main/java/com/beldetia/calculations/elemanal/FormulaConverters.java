package com.beldetia.calculations.elemanal;

import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;
import com.beldetia.calculations.elemanal.formula.parser.MolecularFormulaParser;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;

import java.util.List;
import java.util.function.Function;

public class FormulaConverters {

    /**
     * A new converter is built for each table, so lookups always go to the table that was passed
     * in.
     */
    public static Function<FormulaAtom, ChemicalElement> formulaAtomToElement(PeriodicTable periodicTable) {
        return new Function<FormulaAtom, ChemicalElement>() {
            @Override
            public ChemicalElement apply(FormulaAtom atom) {
                final ChemicalElement element;
                // Atoms with an explicit mass number map to that isotope, looked up by atomic
                // number. Atoms without one map to the element looked up by symbol. Charge is kept
                // in both cases. An unknown symbol is a formula error.
                final int atomicNumber;
                try {
                    atomicNumber = periodicTable.findAtomicNumber(atom.symbol());
                } catch (IllegalArgumentException e) {
                    throw new InvalidFormulaException(e.getMessage(), List.of());
                }
                if (atom.massNumber().isPresent()) {
                    element = periodicTable.getIsotope(atomicNumber, atom.massNumber().get(), atom.charge());
                } else {
                    element = periodicTable.getElement(atom.symbol(), atom.charge());
                }
                return element;
            }
        };
    }

    /**
     * Parses a formula string into its elements, each atom mapped by formulaAtomToElement.
     * Throws InvalidFormulaException for a string that does not parse.
     */
    public static Function<String, ElementCollection<ChemicalElement>> formulaToElementCollection(PeriodicTable periodicTable) {
        final Function<FormulaAtom, ChemicalElement> atomToElement = formulaAtomToElement(periodicTable);
        return formula -> {
            final ImmutableElementCollection.Builder<ChemicalElement> elements = ImmutableElementCollection.builder();
            MolecularFormulaParser.parse(formula).toMultiset().entries()
                    .forEach(entry -> elements.add(atomToElement.apply(entry.element()), entry.multiplicity()));
            return elements.build();
        };
    }
}
