/*
 * Computes a fixed 16-slot descriptor vector for a molecule from a clone that has been given
 * explicit hydrogens and aromatized, so every plugin sees the same structure. The plugins are
 * fields reused across calls: each one is given the clone, run, and read in turn. Slot positions
 * are fixed and the loop depends on them. Plugin, null-pointer and calculation failures are
 * rethrown as IllegalArgumentException.
 */
package com.beldetia.calculations.solubility.descriptors;

import beldetia.calculations.CalculationException;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.calculations.training.TrainingModel;
import beldetia.marvin.calculations.GeometryPlugin;
import beldetia.marvin.calculations.HBDAPlugin;
import beldetia.marvin.calculations.MSAPlugin;
import beldetia.marvin.calculations.PolarizabilityPlugin;
import beldetia.marvin.calculations.TopologyAnalyserPlugin;
import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class SolubilityTrainingModel implements TrainingModel<Molecule> {

	public static final int DESCRIPTOR_COUNT = 16;

	private final logPPlugin logPP = new logPPlugin();
	private final HBDAPlugin hbda = new HBDAPlugin();
	private final MSAPlugin msa = new MSAPlugin();
	private final GeometryPlugin gp = new GeometryPlugin();
	private final PolarizabilityPlugin pp = new PolarizabilityPlugin();
	private final TopologyAnalyserPlugin tap = new TopologyAnalyserPlugin();

	@Override
	public double[] getDescriptors(Molecule data, boolean forceData) {
		double[] descriptors = new double[DESCRIPTOR_COUNT];
		Molecule mol = data.cloneMolecule();
		// Explicit hydrogens count toward the mass, atom, bond and heteroatom descriptors below.
		Hydrogenize.convertImplicitHToExplicit(mol);
		mol.aromatize();

		try {
			// hydrophobicity indices
			logPP.setMolecule(mol);
			logPP.run();
			descriptors[0] = logPP.getlogPTrue();

			// molecular mass
			descriptors[1] = mol.getMass();

			// hbd hba counts
			hbda.setMolecule(mol);
			hbda.run();
			descriptors[2] = hbda.getDonorAtomCount();
			descriptors[3] = hbda.getAcceptorAtomCount();

			// solvent accessible area (surface area type 1), then van der Waals area (type 0)
			msa.setMolecule(mol);
			// Type 1 gives the polar and total accessible areas; switching to type 0 and running
			// again gives the van der Waals area, so these steps must stay in this order.
			msa.setSurfaceAreaType(1);
			msa.run();
			descriptors[4] = msa.getASAPolar();
			descriptors[5] = msa.getASA();
			msa.setSurfaceAreaType(0);
			msa.run();
			descriptors[6] = msa.getVDWSA();

			// geometric volume
			gp.setMolecule(mol);
			gp.setCalculateVolume(true);
			gp.run();
			descriptors[7] = gp.getVolume();

			// polarizability
			pp.setMolecule(mol);
			pp.run();
			descriptors[8] = pp.getMolPolarizability();

			// topology analysis
			tap.setMolecule(mol);
			tap.run();
			descriptors[9] = tap.getRotatableBondCount();
			descriptors[10] = tap.getAtomCount();
			descriptors[11] = tap.getBondCount();
			// Counts atoms that are neither hydrogen nor carbon, into slot 12, which starts at
			// zero.
			for (MolAtom atom : mol.getAtomArray()) {
				if (atom.getAtno() != 1 && atom.getAtno() != 6) {
					descriptors[12]++;
				}
			}
			// Turns the count into a fraction of the analyser's atom count, for example 3
			// heteroatoms over 12 atoms gives 0.25; with zero atoms, double division gives NaN
			// rather than throwing.
			descriptors[12] /= descriptors[10];
			descriptors[13] = tap.getAromaticAtomCount();
			// Likewise divides by the same atom count, giving the aromatic atom fraction.
			descriptors[13] /= descriptors[10];
			descriptors[14] = tap.getRingCount();
			descriptors[15] = tap.getAromaticRingCount();
		} catch (PluginException e) {
			throw new IllegalArgumentException(e);
		} catch (NullPointerException e) {
			throw new IllegalArgumentException(e);
		} catch (CalculationException e) {
			throw new IllegalArgumentException(e);
		}

		return descriptors;
	}

}
