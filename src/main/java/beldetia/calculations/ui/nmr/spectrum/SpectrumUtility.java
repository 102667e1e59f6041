/*
 * Static helpers shared by the NMR views and the PDF report. One mutable static formatter sets the
 * digits of shift labels, exports and Shift.toString. setFormatter replaces it, so only text
 * formatted afterwards changes. Multiplets are found by a click interval or by an atom index. The
 * label data sets are wrapped in DiscreteDataSource and drawn as text by LabelDataSet. The file
 * functions export the molecule with a multiplet property, write a JCAMP-DX table of 8192 sampled
 * points, and read plain-number JCAMP-DX tables with the heights scaled.
 */
package beldetia.calculations.ui.nmr.spectrum;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.formats.MolExporter;
import beldetia.struc.Molecule;

import com.beldetia.chart.dataset.DataSet;
import com.beldetia.chart.dataset.DataSetEntry;
import com.beldetia.chart.dataset.DataSource;
import com.beldetia.chart.dataset.DefaultDataSet;
import com.beldetia.chart.dataset.DiscreteDataSource;
import com.beldetia.chart.dataset.Interval;
import com.beldetia.chart.model.ChartEntry;
import com.beldetia.chart.model.Transformer;
import com.beldetia.chart.renderer.DataSetRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * Helpers of the NMR result view: number formatting, multiplet lookup, the label and integral
 * sources of the charts, and spectrum files (molecule export, JCAMP-DX export and import).
 */
public final class SpectrumUtility {

    /** The format of shifts and chart coordinates; {@link #setFormatter(int)} sets its decimals. */
    public static NumberFormat formatter = new DecimalFormat("0.00");

    /**
     * Only static members; no instances.
     */
    private SpectrumUtility() {
    }

    public static void setFormatter(int decimals) {
        // Example: 3 gives the pattern "0.000" and values like "7.256". Zero or a negative number
        // gives "0", which prints whole numbers. Labels made earlier keep their old text.
        formatter = new DecimalFormat(decimals > 0 ? "0." + "0".repeat(decimals) : "0");
    }

    /** Atom indices as 1-based numbers separated by commas. */
    public static String arrayToString(int[] indexes) {
        // Example: {0, 4} gives "1, 5". An empty array gives an empty string.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < indexes.length; i++) {
            result.append(i == 0 ? "" : ", ").append(indexes[i] + 1);
        }
        return result.toString();
    }

    /**
     * @return The multiplet with a line nearest to the interval's middle among those whose domain
     *         meets the interval; null if none.
     */
    public static Multiplet getMultipletAt(Interval<Double> interval, Multiplet[] multiplets) {
        // A null interval or a null array gives null, not an exception.
        if (interval == null || multiplets == null) {
            return null;
        }
        // Only multiplets whose domain intersects the interval are candidates. Among them, the one
        // with a line closest to the middle wins, and the strict < keeps the earlier one on a tie.
        // Example: click [1.9, 2.1], middle 2.0. A has lines at 1.95 and 2.08 and B has one at
        // 2.03, so B wins with 0.03 over A's 0.05.
        double middle = (interval.getMin() + interval.getMax()) / 2;
        Multiplet best = null;
        double distance = Double.MAX_VALUE;
        for (Multiplet m : multiplets) {
            // A candidate with no local maxima never replaces best, so it cannot be chosen.
            if (interval.intersects(new Interval<Double>(m.getDomainMin(), m.getDomainMax()))) {
                for (double x : m.getLocalMaximumPlaces()) {
                    if (Math.abs(x - middle) < distance) {
                        distance = Math.abs(x - middle);
                        best = m;
                    }
                }
            }
        }
        return best;
    }

    /** @return The multiplet of the atom, null if none. */
    public static Multiplet getMultipletFor(int atomIndex, Multiplet[] multiplets) {
        // Atom indices are 0-based, as arrayToString adds 1 for display. The first multiplet in
        // array order that holds the atom is returned.
        if (multiplets != null) {
            for (Multiplet m : multiplets) {
                for (int i : m.getAtomIndices()) {
                    if (i == atomIndex) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Labels with the multiplets' shifts above their highest lines.
     * @param orientation 1 for vertical text, 0 for horizontal
     * @param solventNames whether solvent signals are named (the multiplets here are those of the molecule only)
     */
    public static DataSource<String> createShiftChart(NMRSpectrum spectrum, int orientation, boolean solventNames) {
        // Orientation 1 draws the text rotated; any other value draws it horizontally.
        LabelDataSet labels = new LabelDataSet(orientation);
        for (Multiplet m : spectrum.getMultiplets()) {
            // The text is formatted now, so a later setFormatter does not change these labels.
            labels.add(label(spectrum, m, formatter.format(m.getShift())));
        }
        return new DiscreteDataSource<>(labels);
    }

    /** Labels with the multiplets' atom numbers above their highest lines. */
    public static DataSource<String> createAtomIndexChart(NMRSpectrum spectrum, int orientation, boolean solventNames) {
        LabelDataSet labels = new LabelDataSet(orientation);
        for (Multiplet m : spectrum.getMultiplets()) {
            labels.add(label(spectrum, m, arrayToString(m.getAtomIndices())));
        }
        return new DiscreteDataSource<>(labels);
    }

    private static DataSetEntry<String> label(NMRSpectrum spectrum, Multiplet m, String text) {
        // top starts at 0, so a multiplet with no lines or only negative heights is labelled at
        // height 0.
        double top = 0;
        for (double x : m.getLocalMaximumPlaces()) {
            top = Math.max(top, spectrum.getValueAt(x));
        }
        // Example: a highest line of 50 puts the label at 51, 2% above it, at the multiplet's
        // shift.
        return new DataSetEntry<>(m.getShift(), top * 1.02, text);
    }

    public static IntegralDatasource createIntegralDatasource(NMRDataSource source) {
        return new IntegralDatasource(source.getSpectrum());
    }

    /** Labels with each multiplet's integral (number of nuclei) under it, near the baseline. */
    public static DataSource<String> createIntegralInfoSource(NMRDataSource source, Color color, int orientation) {
        NMRSpectrum spectrum = source.getSpectrum();
        LabelDataSet labels = new LabelDataSet(orientation);
        // The labels sit at 3% of the spectrum's top, near the baseline.
        double y = spectrum.getRangeMax() * 0.03;
        for (Multiplet m : spectrum.getMultiplets()) {
            // The integral is the absolute difference of the integral curve between the
            // multiplet's domain ends, so the direction of the domain does not matter. Example:
            // 5.00 and 2.02 give "3.0", always with one decimal, whatever the shared formatter is.
            double integral = Math.abs(spectrum.getIntegralValueAt(m.getDomainMin()) - spectrum.getIntegralValueAt(m.getDomainMax()));
            labels.add(new DataSetEntry<>(m.getShift(), y, new DecimalFormat("0.0").format(integral)));
        }
        return new DiscreteDataSource<>(labels);
    }

    /** Labels with the positions of a reference spectrum's maxima. */
    public static ChartEntry createLocalMaxChart(MeasuredNMRSpectrum spectrum, int orientation) {
        LabelDataSet labels = new LabelDataSet(orientation);
        double[] x = spectrum.getXValues();
        double[] y = spectrum.getYValues();
        // A maximum is labelled only if its place equals a sample x exactly (double ==). The first
        // such sample gives the height, and places with no match get no label.
        for (double place : spectrum.getLocalMaximumPlaces()) {
            for (int i = 0; i < x.length; i++) {
                if (x[i] == place) {
                    labels.add(new DataSetEntry<>(place, y[i] * 1.02, formatter.format(place)));
                    break;
                }
            }
        }
        return new ChartEntry(new DiscreteDataSource<>(labels), false, Color.darkGray);
    }

    /**
     * Writes the spectrum's molecule with its multiplets in a property.
     * @param format A molecule format, e.g. "mrv" or "sdf".
     * @param propertyName The property holding the multiplet list.
     */
    public static void export(NMRSpectrum spectrum, String path, String format, String propertyName) throws IOException {
        Molecule molecule = spectrum.getMolecule().cloneMolecule();
        StringBuilder text = new StringBuilder();
        // One line per multiplet: the shift with the shared formatter, the unit, the multiplet's
        // text, its net intensity followed by C for C13 or H otherwise, then the 1-based atom
        // numbers.
        for (Multiplet m : spectrum.getMultiplets()) {
            text.append(formatter.format(m.getShift())).append(' ').append(spectrum.getUnit()).append(", ").append(m)
                    .append(", ").append(m.getNetIntensity()).append(spectrum.getNucleusType() == NMRSpectrum.Nucleus.C13 ? "C" : "H")
                    .append(", atoms ").append(arrayToString(m.getAtomIndices())).append('\n');
        }
        // trim drops the final newline, so the property ends with the last multiplet.
        molecule.setProperty(propertyName, text.toString().trim());
        try (OutputStream out = new FileOutputStream(path)) {
            MolExporter exporter = new MolExporter(out, format);
            exporter.write(molecule);
            exporter.close();
        }
    }

    /**
     * Writes the spectrum as a JCAMP-DX 4.24 file of (x, y) points, x in the spectrum's unit.
     */
    public static void exportJCAMP(NMRSpectrum spectrum, String path) throws IOException {
        // 8192 points evenly spaced with both ends included, x = min + (max - min) * i / 8191.
        // Example: 0 to 10 ppm gives a step of about 0.00122.
        int n = 8192;
        double min = spectrum.getDomainMin();
        double max = spectrum.getDomainMax();
        // The stored frequency is taken as the proton frequency, and C13 is written at a quarter
        // of it. Example: 400 gives 100.
        double nucleusFrequency = spectrum.getNucleusType() == NMRSpectrum.Nucleus.C13 ? spectrum.getFrequency() / 4 : spectrum.getFrequency();
        // US-ASCII encoding: characters outside it, such as in the molecule name, are written as
        // '?'.
        try (PrintWriter out = new PrintWriter(path, "US-ASCII")) {
            out.println("##TITLE=" + (spectrum.getMolecule().getName() == null ? "NMR prediction" : spectrum.getMolecule().getName()));
            out.println("##JCAMP-DX=4.24");
            out.println("##DATA TYPE=NMR SPECTRUM");
            out.println("##.OBSERVE NUCLEUS=" + (spectrum.getNucleusType() == NMRSpectrum.Nucleus.C13 ? "^13C" : "^1H"));
            out.println("##.OBSERVE FREQUENCY=" + nucleusFrequency);
            // Any unit other than Hz is written as PPM.
            out.println("##XUNITS=" + (spectrum.getUnit() == NMRSpectrum.Unit.Hz ? "HZ" : "PPM"));
            out.println("##YUNITS=ARBITRARY UNITS");
            out.println("##FIRSTX=" + min);
            out.println("##LASTX=" + max);
            out.println("##NPOINTS=" + n);
            out.println("##XYPOINTS=(XY..XY)");
            for (int i = 0; i < n; i++) {
                double x = min + (max - min) * i / (n - 1);
                out.println(x + ", " + spectrum.getValueAt(x));
            }
            out.println("##END=");
        }
    }

    /**
     * Reads a JCAMP-DX spectrum given as (X++(Y..Y)) or (XY..XY) in plain numbers.
     * @param rangeMax The height the highest point is scaled to.
     */
    public static MeasuredNMRSpectrum importJCAMP(String path, double rangeMax) throws IOException {
        List<Double> x = new ArrayList<>();
        List<Double> y = new ArrayList<>();
        // Defaults used when the file lacks the header: ppm, 400, factors of 1 and no step data.
        NMRSpectrum.Unit unit = NMRSpectrum.Unit.ppm;
        double frequency = 400;
        double firstX = 0, lastX = 0, xFactor = 1, yFactor = 1;
        int points = 0;
        String table = null;
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.startsWith("##")) {
                    int eq = line.indexOf('=');
                    if (eq < 0) {
                        continue;
                    }
                    // Labels are compared in upper case with spaces removed. Example: "##.OBSERVE
                    // FREQUENCY=" becomes ".OBSERVEFREQUENCY", so spacing and case variants match.
                    String key = line.substring(2, eq).trim().toUpperCase().replace(" ", "");
                    String value = line.substring(eq + 1).trim();
                    try {
                        switch (key) {
                            case "XUNITS": unit = value.toUpperCase().startsWith("HZ") ? NMRSpectrum.Unit.Hz : NMRSpectrum.Unit.ppm; break;
                            case ".OBSERVEFREQUENCY": frequency = Double.parseDouble(value); break;
                            case "FIRSTX": firstX = Double.parseDouble(value); break;
                            case "LASTX": lastX = Double.parseDouble(value); break;
                            case "XFACTOR": xFactor = Double.parseDouble(value); break;
                            case "YFACTOR": yFactor = Double.parseDouble(value); break;
                            case "NPOINTS": points = Integer.parseInt(value); break;
                            // The table form is kept in normalised form, e.g. "(X++(Y..Y))". Data
                            // lines are read only while it is set, and ##END clears it.
                            case "XYPOINTS": case "XYDATA": table = value.replace(" ", "").toUpperCase(); break;
                            case "END": table = null; break;
                            default: break;
                        }
                    } catch (NumberFormatException e) {
                        // A malformed header number stops the whole import rather than being
                        // skipped.
                        throw new IOException("Bad JCAMP-DX value: " + line, e);
                    }
                } else if (table != null && !line.isEmpty() && !line.startsWith("$$")) {
                    // Values may be separated by commas, semicolons or whitespace.
                    String[] v = line.split("[,;\\s]+");
                    try {
                        if (table.startsWith("(XY..XY)")) {
                            // Values are read as x, y pairs; an odd value left at the end of a
                            // line is dropped.
                            for (int i = 0; i + 1 < v.length; i += 2) {
                                x.add(Double.parseDouble(v[i]) * xFactor);
                                y.add(Double.parseDouble(v[i + 1]) * yFactor);
                            }
                        } else {
                            // (X++(Y..Y)): x of the first y, then the y values at the steps of the table
                            double step = points > 1 ? (lastX - firstX) / (points - 1) : 0;
                            double x0 = Double.parseDouble(v[0]) * xFactor;
                            for (int i = 1; i < v.length; i++) {
                                x.add(x0 + (i - 1) * step);
                                y.add(Double.parseDouble(v[i]) * yFactor);
                            }
                        }
                    } catch (NumberFormatException e) {
                        // Compressed JCAMP-DX forms are not plain numbers, so parseDouble fails
                        // and the import stops here.
                        throw new IOException("Compressed or bad JCAMP-DX data: " + line, e);
                    }
                }
            }
        }
        // A file with headers but no data lines is rejected instead of giving an empty spectrum.
        if (x.isEmpty()) {
            throw new IOException("No spectrum data in " + path);
        }
        double[] xs = x.stream().mapToDouble(Double::doubleValue).toArray();
        double[] ys = y.stream().mapToDouble(Double::doubleValue).toArray();
        // The heights are scaled so that the highest becomes rangeMax. Example: a maximum of 250
        // with rangeMax 1 multiplies every y by 0.004. max starts at 0, so data with no positive
        // value is left unscaled.
        double max = 0;
        for (double v : ys) {
            max = Math.max(max, v);
        }
        if (max > 0) {
            for (int i = 0; i < ys.length; i++) {
                ys[i] *= rangeMax / max;
            }
        }
        return new MeasuredNMRSpectrum(xs, ys, unit, frequency);
    }

    /**
     * A table model whose cells cannot be edited, with given column classes.
     */
    public static class NotEditableModel extends DefaultTableModel {

        /**
         * Indexed by column, so it needs at least as many entries as there are columns, or
         * getColumnClass throws ArrayIndexOutOfBoundsException.
         */
        private final Class<?>[] types;

        public NotEditableModel(String[] columnNames, int rowCount, Class<?>[] types) {
            super(columnNames, rowCount);
            this.types = types;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return types[column];
        }
    }

    /**
     * A shift or coupling value with its unit; sorts by value and shows the value formatted.
     */
    public static class Shift implements Comparable<Shift> {

        private final NMRSpectrum.Unit unit;
        private final double value;
        /**
         * A per-instance override. While it is null, toString uses the shared formatter as it is
         * at the time of the call.
         */
        private NumberFormat format;

        public Shift(NMRSpectrum.Unit unit, double value) {
            this.unit = unit;
            this.value = value;
        }

        public void setFormatter(DecimalFormat format) {
            this.format = format;
        }

        public double getValue() {
            return value;
        }

        @Override
        public int compareTo(Shift other) {
            // Orders by value alone; the unit is ignored, so values in different units compare as
            // plain numbers.
            return Double.compare(value, other.value);
        }

        @Override
        public String toString() {
            // Example: value 7.256 with the default "0.00" format gives "7.26" followed by a space
            // and the unit.
            return (format != null ? format : formatter).format(value) + " " + unit;
        }
    }

    /**
     * Text labels: each entry's data is written at its place, vertical or horizontal.
     */
    private static class LabelDataSet extends DefaultDataSet<String> {

        /**
         * 1 draws the text rotated, and any other value draws it horizontally, as used by every
         * label factory above.
         */
        private final int orientation;

        LabelDataSet(int orientation) {
            this.orientation = orientation;
        }

        @Override
        public DataSetRenderer getRenderer() {
            return (Graphics graphics, DataSet<?> source, Transformer transformer) -> {
                // Drawing goes on a copy of the graphics, so the translations and rotations never
                // affect the caller's graphics. The copy is disposed at the end.
                Graphics2D g = (Graphics2D) graphics.create();
                for (DataSetEntry<?> e : source) {
                    // Entries without data draw nothing.
                    if (e.getData() == null) {
                        continue;
                    }
                    String text = e.getData().toString();
                    int x = (int) transformer.getHorizontalPixel(e.getLocation());
                    int y = (int) transformer.getVerticalPixel(e.getValue());
                    if (orientation == 1) {
                        Graphics2D r = (Graphics2D) g.create();
                        // Vertical text is rotated by -90 degrees, so it reads from bottom to top.
                        // It starts 4 px right of and 2 px above the point.
                        r.translate(x + 4, y - 2);
                        r.rotate(-Math.PI / 2);
                        r.drawString(text, 0, 0);
                        r.dispose();
                    } else {
                        // Horizontal text is centred on the point, with its baseline 2 px above
                        // it.
                        g.drawString(text, x - g.getFontMetrics().stringWidth(text) / 2, y - 2);
                    }
                }
                g.dispose();
            };
        }

        @Override
        public DataSet<String> createEmptySet() {
            // Keeps the orientation, so an empty set made from this one draws its labels the same
            // way.
            return new LabelDataSet(orientation);
        }
    }
}
