package beldetia.calculations.ui.nmr.solvents;

import beldetia.calculations.nmr.NMRCalculator;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.formats.MolImporter;
import beldetia.license.HasSpecialLicenseRule;
import beldetia.marvin.io.MPropHandler;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains all the 1H and 13C NMR shifts of the available solvents.
 * The solvents are available as molecules and as {@link NMRSpectrum} objects.
 */
@HasSpecialLicenseRule
public class NMRSolventDictionary {
  /**
   * Bundled resource holding one molecule per solvent. Each molecule carries the properties "HTML"
   * (the name), "1H" and "13C".
   */
  private static final String SOLVENT_PATH = "/beldetia/calculations/ui/nmr/solvents/solvents.mrv";

  private static final Map<String, List<Double>> SOLVENTS_1H = new HashMap<String, List<Double>>();
  private static final Map<String, List<Double>> SOLVENTS_13C = new HashMap<String, List<Double>>();
  private static final Map<String, Molecule> SOLVENT_MOLS = new HashMap<String, Molecule>();
  private static final List<String>SOLVENT_NAMES = new ArrayList<String>();

  
  /**
   * Loads the solvents from the bundled resource file.
   */
  static {
    // Runs once when the class loads. If the resource cannot be read, the stack trace is printed
    // and the dictionary stays empty or partial; no error is thrown.
    MolImporter importer = null;
    try {
      importer = new MolImporter(NMRSolventDictionary.class.getResourceAsStream(SOLVENT_PATH));
      Molecule tempMol = null;
      // Reads molecules until read() returns null. The loop condition is tested before each body
      // run, so an empty file adds nothing.
      for(boolean endReached = (tempMol = importer.read()) == null;!endReached; endReached = (tempMol = importer.read()) == null)  {
        String name = MPropHandler.getPropertyString(tempMol, "HTML");
        // A duplicate name adds a second list entry, but its map values overwrite the earlier
        // ones.
        SOLVENT_NAMES.add(name);
        SOLVENTS_1H.put(name, getShifts(tempMol, "1H"));
        SOLVENTS_13C.put(name, getShifts(tempMol, "13C"));
        SOLVENT_MOLS.put(name, tempMol);
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if(importer != null) {
        try {
          importer.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Names are kept alphabetical for display, not in file order.
    Collections.sort(SOLVENT_NAMES);
  }
  
  
  /**
   * @param solventName the solvents name
   * @param nucleus the nucleus involved
   * @return the {@link NMRSpectrum} object belonging to the solvent, or null if the solvent is unknown. 
   */
  public static NMRSpectrum getSolventSpectrum(String solventName, NMRSpectrum.Nucleus nucleus) {
    Molecule molecule = SOLVENT_MOLS.get(solventName);
    if(molecule == null) {
      return null;
    }
    // The spectrum is recalculated on every call and is not cached.
    NMRCalculator.Builder builder = new NMRCalculator.Builder();
    builder.setNucleus(nucleus);
    NMRCalculator calculator = builder.build();
    NMRSpectrum result = calculator.calculate(molecule);
    result.setName(solventName);
    return result;
  }
  
  /**
   * @return the names of the available solvents.
   */
  public static List<String> getSolventNames() {
    // Returns a copy so that callers cannot change the shared sorted list.
    return new ArrayList<String>(SOLVENT_NAMES);
  }
  

  
  /**
   * @param name name of the solvent
   * @return the solvent molecule, or null if the solvent is unknown.
   */
  public static Molecule getSolvent(String name) {
    return SOLVENT_MOLS.get(name);
  }

  
  
  /**
   * @param molecule a molecule containing solvent specific NMR shifts in its properties
   * @param type the property holding the shifts, "1H" or "13C"
   * @return the shifts parsed from the colon separated property value.
   */
  private static List<Double> getShifts(Molecule molecule, String type) {
    List<Double> result = new ArrayList<Double>();
    String token = MPropHandler.getPropertyString(molecule, type);
    if(token != null && !token.isEmpty()) {
      // The shift values are separated by colons, e.g. "7.26:77.0". A malformed number throws
      // NumberFormatException, which during class loading makes the class unusable.
      String[] shifts = token.split(":");
      for(String shift : shifts) {
        result.add(Double.parseDouble(shift));
      }
    }
    return result;
  }
  
}
