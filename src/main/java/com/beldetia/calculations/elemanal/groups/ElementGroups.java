/*
 * Converts a molecule into an element-group tree. Atoms outside any sgroup go into a root group
 * with multiplier 1, and each root sgroup becomes a child subtree whose multiplier comes from the
 * sgroup. fromMolAtom turns each atom into element counts. convertSgroupTree then recurses
 * depth-first through the child sgroups and attaches each one to the group built for its parent.
 */
package com.beldetia.calculations.elemanal.groups;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import com.beldetia.calculations.elemanal.ElementCollection;
import com.beldetia.calculations.elemanal.FormulaConverters;
import com.beldetia.calculations.elemanal.ImmutableElementCollection;
import com.beldetia.calculations.elemanal.elements.ChemicalElement;
import com.beldetia.calculations.elemanal.elements.PeriodicTable;
import com.beldetia.calculations.elemanal.formula.tree.InvalidFormulaException;

import java.math.BigDecimal;
import java.util.function.Function;

public class ElementGroups {

	public static ElementGroup fromMolecule(Molecule molecule, PeriodicTable periodicTable) {

		MoleculeWrapper moleculeWrapper = new MoleculeWrapper(molecule);

		ElementGroupImpl rootElementGroup = new ElementGroupImpl();

		moleculeWrapper.atoms().stream()
				.filter(atom -> !moleculeWrapper.findSgroupOf(atom).isPresent())
				.forEach(atom -> rootElementGroup.addElements(fromMolAtom(atom, periodicTable)));

		for (Sgroup sgroup : molecule.getRootSgroups()) {
			convertSgroupTree(moleculeWrapper, sgroup, rootElementGroup, periodicTable);
		}

		return rootElementGroup;
	}

	/**
	 * A pseudo atom is parsed as a formula from its alias text, and an alias that cannot be parsed
	 * gives an empty collection instead of an error. Any other atom gives its element, or a
	 * specific isotope when the mass number is non-zero. Hydrogen (atomic number 1, charge 0) is
	 * then added at the implicit hydrogen count, e.g. a carbon with three implicit hydrogens adds
	 * C plus three H.
	 */
	private static ElementCollection<ChemicalElement> fromMolAtom(MolAtom atom, PeriodicTable periodicTable) {
		Function<String, ElementCollection<ChemicalElement>> converter =
				FormulaConverters.formulaToElementCollection(periodicTable);
		if (atom.isPseudo()) {
			try {
				return converter.apply(atom.getAliasstr());
			} catch (InvalidFormulaException ife) {
				return ImmutableElementCollection.<ChemicalElement>builder().build();
			}
		} else {
			ImmutableElementCollection.Builder<ChemicalElement> elements = ImmutableElementCollection.builder();
			elements.add((atom.getMassno() == 0)
					? periodicTable.getElement(atom.getAtno(), atom.getCharge())
					: periodicTable.getIsotope(atom.getAtno(), atom.getMassno(), atom.getCharge()));
			elements.add(periodicTable.getElement(1, 0), BigDecimal.valueOf(atom.getImplicitHcount()));
			return elements.build();
		}
	}

	private static void convertSgroupTree(MoleculeWrapper wrapper,
										  Sgroup sgroup,
										  ElementGroupImpl parentGroup,
										  PeriodicTable periodicTable) {
		ImmutableElementCollection.Builder<ChemicalElement> elements = ImmutableElementCollection.builder();
		// Only atoms whose own sgroup is this one are gathered, so atoms of nested sgroups are
		// counted once, in their child group.
		wrapper.sgroupAtoms(sgroup).stream()
				.map(a -> fromMolAtom(a, periodicTable))
				.forEach(c -> elements.addAll(c));
		ElementGroupImpl elementGroup = parentGroup.addChild(
				elements.build(), MoleculeWrapper.sgroupMultiplier(sgroup));
		for (int i = 0; i < sgroup.getChildSgroupCount(); i++) {
			convertSgroupTree(wrapper, sgroup.getChildSgroup(i), elementGroup, periodicTable);
		}
	}
}
