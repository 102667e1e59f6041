package beldetia.calculations.ui.solubility;

import beldetia.calculations.ui.Drawable;
import beldetia.calculations.ui.ReportPictures;
import beldetia.calculations.ui.solubility.result.SolubilityChartComponent;
import beldetia.calculations.ui.solubility.result.SolubilityMoleculeViewer;
import beldetia.calculations.ui.solubility.result.SolubilityResult;
import beldetia.calculations.ui.solubility.result.SolubilityResultView;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>Writes a solubility prediction into a PDF file: the molecule, the pH chart, the intrinsic
 * solubility with its category and, on request, the table of values at whole pH units.</p>
 */
public class SolubilityReporter {

    /**
     * Size in pixels of the chart drawn for the report. The drawn molecule uses half of each, 400
     * by 250.
     */
    private static final int IMAGE_WIDTH = 800;
    private static final int IMAGE_HEIGHT = 500;

    private final Drawable molecule;
    private final Drawable chart;
    private final SolubilityResult result;
    private final Rectangle pageSize;
    private final SolubilityPredictionSettings settings;

    /**
     * A report drawn afresh at a fixed size.
     */
    public SolubilityReporter(SolubilityResult result, Rectangle pageSize, SolubilityPredictionSettings settings) {
        // With no on-screen pictures, both pictures are drawn at the fixed sizes above.
        this(null, null, result, pageSize, settings);
    }

    /**
     * A report of the pictures as shown on the screen.
     */
    public SolubilityReporter(SolubilityMoleculeViewer molecule, Drawable chart, SolubilityResult result, Rectangle pageSize, SolubilityPredictionSettings settings) {
        // The lambdas run only when report calls getImage, so nothing is drawn until a report is
        // written.
        this.molecule = molecule != null ? molecule : () -> ReportPictures.drawMolecule(result.getMolecule(), IMAGE_WIDTH / 2, IMAGE_HEIGHT / 2, 0);
        this.chart = chart != null ? chart : () -> drawChart(result, settings);
        this.result = result;
        this.pageSize = pageSize;
        this.settings = settings;
    }

    /**
     * Writes the report.
     * @param path The PDF file.
     * @param withTable Whether the table of the solubilities at whole pH units is added.
     * @throws IOException If the file cannot be written.
     */
    public void report(String path, boolean withTable) throws IOException {
        Document document = new Document(pageSize);
        // document.close runs inside the try block, so the PDF is finished before the stream is
        // closed.
        try (OutputStream out = new FileOutputStream(path)) {
            PdfWriter.getInstance(document, out);
            document.open();
            Font title = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16);
            document.add(new Paragraph("Aqueous Solubility Prediction", title));
            // This is the usable width between the margins. For example, a 595-point page with
            // 36-point margins gives 595 - 36 - 36 = 523 points. The molecule gets half of it and
            // the chart all of it.
            float width = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
            document.add(ReportPictures.image(molecule.getImage(), width * 0.5f));
            StringBuilder text = new StringBuilder("Intrinsic solubility: ");
            // The formatter is shared with the screen views, so the report and the screen show the
            // same digits.
            text.append(SolubilityResultView.formatter.format(result.getIntrinsicSolubility())).append(' ').append(settings.getUnit());
            if (result.getCategory() != null) {
                text.append("\nCategory: ").append(result.getCategory().shortName()).append(" (").append(result.getCategory().description()).append(')');
            }
            document.add(new Paragraph(text.toString()));
            document.add(ReportPictures.image(chart.getImage(), width));
            if (withTable) {
                PdfPTable table = new PdfPTable(2);
                table.addCell("pH");
                table.addCell("Solubility (" + settings.getUnit() + ")");
                for (double[] row : result.getSolubilities()) {
                    // whole pH units only; the rows come in 0.1 steps with rounding drift
                    if (Math.abs(row[0] - Math.rint(row[0])) < 1e-6) {
                        table.addCell(String.valueOf((int) Math.rint(row[0])));
                        table.addCell(SolubilityResultView.formatter.format(row[1]));
                    }
                }
                table.setSpacingBefore(10);
                document.add(table);
            }
            document.close();
        } catch (DocumentException e) {
            // The exception is wrapped so callers handle only IOException.
            throw new IOException(e);
        }
    }

    private static BufferedImage drawChart(SolubilityResult result, SolubilityPredictionSettings settings) {
        // The component is sized and laid out before the data is set, and it is never shown in a
        // window.
        SolubilityChartComponent component = new SolubilityChartComponent(settings);
        component.setSize(IMAGE_WIDTH, IMAGE_HEIGHT);
        component.doLayout();
        component.setSolubility(result);
        // printed, not painted: the component is in no window, so it must not be double buffered
        return ReportPictures.print(component, IMAGE_WIDTH, IMAGE_HEIGHT);
    }
}
