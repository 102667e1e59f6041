/*
 * Round-trips a predicted proton spectrum through JCAMP-DX export and import, checks the integral
 * data source of a spectrum with no peaks, and reads a hand-written (X++(Y..Y)) table. The second
 * argument of importJCAMP is the height the imported intensities are scaled to, so the largest y
 * read back equals it.
 */
package beldetia.calculations.ui.nmr.spectrum;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.NMRCalculator;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.formats.MolImporter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JCAMP-DX export and import of the NMR window (the reference spectrum menu items).
 */
class SpectrumUtilityTest {

    @Test
    void exportedSpectrumReadsBackWithItsPeaksScaled(@TempDir Path dir) throws Exception {
        NMRSpectrum spectrum = new NMRCalculator.Builder().setNucleus(NMRSpectrum.Nucleus.H1).build()
                .calculate(MolImporter.importMol("ClCCCl"));
        String path = dir.resolve("s.jdx").toString();
        SpectrumUtility.exportJCAMP(spectrum, path);
        MeasuredNMRSpectrum read = SpectrumUtility.importJCAMP(path, 10);
        assertEquals(10, Arrays.stream(read.getYValues()).max().getAsDouble(), 1e-9);
        // one singlet of the four equivalent protons next to Cl
        double[] peaks = read.getLocalMaximumPlaces();
        assertEquals(1, peaks.length);
        assertEquals(3.5, peaks[0], 0.01);
        read.setUnit(NMRSpectrum.Unit.Hz);
        // Switching the unit moves the peak positions to Hz: 3.5 ppm reading as about 1400 Hz
        // means a factor of 400 Hz per ppm, within 4 Hz.
        assertEquals(1400, read.getLocalMaximumPlaces()[0], 4);
    }

    @Test
    void integralOfASpectrumWithoutMultipletsIsFlat() throws Exception {
        NMRSpectrum spectrum = new NMRCalculator.Builder().setNucleus(NMRSpectrum.Nucleus.H1).build()
                .calculate(MolImporter.importMol("ClC(Cl)(Cl)Cl"));
        // Carbon tetrachloride has no hydrogen, so the 1H spectrum has no peaks and its integral
        // at 1.0 is 0.
        assertEquals(0, SpectrumUtility.createIntegralDatasource(new NMRDataSource(spectrum)).getValueAt(1.0));
    }

    @Test
    void readsXPlusPlusYTablesAndRefusesFilesWithoutData(@TempDir Path dir) throws Exception {
        Path table = dir.resolve("t.jdx");
        // FIRSTX 0, LASTX 5 and NPOINTS 6 give x steps of 1; each data line starts with its x,
        // then its y values. The raw y values 1,2,3,2,1,0 times YFACTOR 2 are 2,4,6,4,2,0, and
        // scaling the maximum 6 to 3 halves them back to 1,2,3,2,1,0.
        Files.writeString(table, "##TITLE=t\n##XUNITS=HZ\n##FIRSTX=0\n##LASTX=5\n##NPOINTS=6\n##YFACTOR=2\n"
                + "##XYDATA=(X++(Y..Y))\n0 1 2 3\n3 2 1 0\n##END=\n");
        MeasuredNMRSpectrum read = SpectrumUtility.importJCAMP(table.toString(), 3);
        // XUNITS=HZ is read as the Hz unit.
        assertEquals(NMRSpectrum.Unit.Hz, read.getUnit());
        assertArrayEquals(new double[] {0, 1, 2, 3, 4, 5}, read.getXValues(), 1e-9);
        assertArrayEquals(new double[] {1, 2, 3, 2, 1, 0}, read.getYValues(), 1e-9);
        Path empty = dir.resolve("e.jdx");
        Files.writeString(empty, "##TITLE=e\n##END=\n");
        // A file with only a title and an end has no data block, which import refuses with
        // IOException rather than returning an empty spectrum.
        assertThrows(IOException.class, () -> SpectrumUtility.importJCAMP(empty.toString(), 1));
    }
}
