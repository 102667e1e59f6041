package beldetia.marvin.modelling.cli;

import beldetia.struc.Molecule;

/**
 * A structure together with its source text; the source stays available for error reports even
 * when the molecule cannot be read.
 */
interface StructureRecord {
    /**
     * Get source string of the molecule.
     *
     * @return source string
     */
    String getSource();

    /**
     * Get the molecule of this record.
     *
     * @return molecule
     * @throws IllegalStateException if reading in molecule fails
     */
    Molecule getMolecule() throws IllegalStateException;
}
