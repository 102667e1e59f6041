/*
 * Builds a PDF report of an NMR prediction with the com.lowagie PDF library. It has two
 * constructors. The first takes pictures that are already made, as Drawables. The second builds
 * Drawables whose lambdas draw the molecule and a fresh chart of the spectrum, so nothing is
 * rendered until report asks them for their images. report opens a Document of the given page size
 * and writes a title and a frequency line. It then adds the molecule at half the text width, the
 * optional preview and the display at full width, and, on request, a four-column table of the
 * spectrum's multiplets.
 */
package beldetia.calculations.ui.nmr.report;

import beldetia.calculations.nmr.MultiNMRSpectrum;
import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.Drawable;
import beldetia.calculations.ui.ReportPictures;
import beldetia.calculations.ui.nmr.spectrum.NMRDataSource;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;

import com.beldetia.chart.dataset.Interval;
import com.beldetia.chart.gui.ZoomableChartComponent;
import com.beldetia.chart.model.Chart;
import com.beldetia.chart.model.ChartEntry;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>Writes an NMR prediction into a PDF file: the molecule, the spectrum (with the preview when the
 * pictures come from the screen) and, on request, the table of multiplets.</p>
 */
public class PDFReporter {

    /**
     * Pixel size of the chart drawn by drawSpectrum. The second constructor draws the molecule at
     * half the width and two thirds of the height, 450 by 300.
     */
    private static final int WIDTH = 900;
    private static final int HEIGHT = 450;

    private final Drawable molecule;
    /**
     * May be null, as the second constructor passes it; report then leaves the preview out.
     */
    private final Drawable preview;
    private final Drawable display;
    private final MultiNMRSpectrum spectrum;
    private final Rectangle pageSize;

    /**
     * A report of the pictures as shown on the screen.
     */
    public PDFReporter(Drawable molecule, Drawable preview, Drawable display, MultiNMRSpectrum spectrum, Rectangle pageSize) {
        this.molecule = molecule;
        this.preview = preview;
        this.display = display;
        this.spectrum = spectrum;
        this.pageSize = pageSize;
    }

    /**
     * A report drawn afresh: the whole spectrum and its integral in the given colours.
     */
    public PDFReporter(MultiNMRSpectrum spectrum, Rectangle pageSize, Color spectrumColor, Color integralColor) {
        // The same spectrum feeds the picture lambdas and the title, frequency and table lines of
        // report. Passing null as the preview means a report built this way has only the molecule
        // and the chart.
        this(() -> ReportPictures.drawMolecule(spectrum.getMolecule(), WIDTH / 2, HEIGHT * 2 / 3, 1), null, () -> drawSpectrum(spectrum, spectrumColor, integralColor), spectrum, pageSize);
    }

    /**
     * Writes the report.
     * @param path The PDF file.
     * @param withTable Whether the table of multiplets is added.
     * @throws IOException If the file cannot be written.
     */
    public void report(String path, boolean withTable) throws IOException {
        // The writer must be bound to the document before open, so that everything added
        // afterwards is written to the stream.
        Document document = new Document(pageSize);
        try (OutputStream out = new FileOutputStream(path)) {
            PdfWriter.getInstance(document, out);
            document.open();
            // Only C13 is titled "13C"; any other nucleus type is titled "1H".
            String nucleus = spectrum.getNucleusType() == NMRSpectrum.Nucleus.C13 ? "13C" : "1H";
            document.add(new Paragraph(nucleus + " NMR Prediction", FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16)));
            document.add(new Paragraph("Frequency: " + spectrum.getFrequency() + " MHz, unit: " + spectrum.getUnit()));
            // The text width between the margins; the images are scaled to it or to half of it.
            float width = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
            document.add(ReportPictures.image(molecule.getImage(), width * 0.5f));
            if (preview != null) {
                document.add(ReportPictures.image(preview.getImage(), width));
            }
            document.add(ReportPictures.image(display.getImage(), width));
            if (withTable) {
                // Four columns, so each multiplet below must add exactly four cells in the header
                // order, or the rows shift.
                PdfPTable table = new PdfPTable(4);
                table.setSpacingBefore(10);
                for (String header : new String[] {"Shift (" + spectrum.getUnit() + ")", "Multiplicity", "Nuclei", "Atoms"}) {
                    table.addCell(header);
                }
                for (Multiplet m : spectrum.getMultiplets()) {
                    // The shared SpectrumUtility formatter is used, so the number of decimals
                    // follows the last call to SpectrumUtility.setFormatter.
                    table.addCell(SpectrumUtility.formatter.format(m.getShift()));
                    table.addCell(m.toString());
                    table.addCell(String.valueOf(m.getNetIntensity()));
                    table.addCell(SpectrumUtility.arrayToString(m.getAtomIndices()));
                }
                document.add(table);
            }
            // Closing the document finishes the PDF. This happens before try-with-resources closes
            // the file stream.
            document.close();
        } catch (DocumentException e) {
            // DocumentException is wrapped, so callers only handle IOException for both file and
            // PDF failures.
            throw new IOException(e);
        }
    }

    /**
     * Draws the spectrum line, the integral curve and horizontal shift labels (orientation 0) in
     * red onto a 900 by 450 image.
     */
    private static BufferedImage drawSpectrum(NMRSpectrum spectrum, Color spectrumColor, Color integralColor) {
        NMRDataSource source = new NMRDataSource(spectrum);
        Chart chart = new Chart();
        chart.add(new ChartEntry(source, true, spectrumColor));
        // The integral curve is added only when the spectrum has at least one multiplet.
        if (spectrum.getMultiplets().length > 0) {
            chart.add(new ChartEntry(SpectrumUtility.createIntegralDatasource(source), false, integralColor));
        }
        chart.add(new ChartEntry(SpectrumUtility.createShiftChart(spectrum, 0, false), false, Color.red));
        chart.setAxisXName(spectrum.getUnit().toString());
        ZoomableChartComponent component = new ZoomableChartComponent();
        // Reversed domain: larger shifts are drawn on the left.
        component.getTransformer().setReverseDomain(true);
        component.setConstantRange(new Interval<>(0.0, 0.08));
        // The size is set before the chart and the printing, so the component lays out at the same
        // 900 by 450 as the printed image.
        component.setSize(WIDTH, HEIGHT);
        component.setChart(chart);
        return ReportPictures.print(component, WIDTH, HEIGHT);
    }
}
