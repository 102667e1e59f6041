package beldetia.calculations.ui.solubility;

import beldetia.calculations.ui.solubility.result.SolubilityResult;

import com.beldetia.chart.dataset.DataSet;
import com.beldetia.chart.dataset.DataSource;
import com.beldetia.chart.dataset.DataSourceFactory;

/**
 * Helpers of the solubility screens.
 */
public final class SolubilityUtility {

    private SolubilityUtility() {
    }

    /**
     * The pH curve of a result as a line: pH on the domain, solubility on the range.
     */
    public static DataSource<String> createSource(SolubilityResult result) {
        double[][] rows = result.getSolubilities();
        double[] pH = new double[rows.length];
        double[] values = new double[rows.length];
        for (int i = 0; i < rows.length; i++) {
            pH[i] = rows[i][0];
            values[i] = rows[i][1];
        }
        return DataSourceFactory.createSource(pH, values, DataSet.ValueType.LINE);
    }
}
