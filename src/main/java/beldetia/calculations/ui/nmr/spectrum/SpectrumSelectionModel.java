/*
 * Turns a click on a peaks display into a selection of the whole multiplet.
 * SpectrumUtility.getMultipletAt finds the multiplet with a line nearest to the click. The
 * selected area spans that multiplet's domain horizontally, and vertically it runs from zero to
 * the top of the given label source's range.
 */
package beldetia.calculations.ui.nmr.spectrum;

import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;

import com.beldetia.chart.dataset.Area;
import com.beldetia.chart.dataset.DiscreteDataSource;
import com.beldetia.chart.dataset.Interval;
import com.beldetia.chart.model.SelectionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection on a peaks display: a click selects the whole multiplet at the clicked place.
 */
public class SpectrumSelectionModel<T> implements SelectionModel<T> {

    private final NMRSpectrum spectrum;
    private final DiscreteDataSource<String> source;

    public SpectrumSelectionModel(NMRSpectrum spectrum, DiscreteDataSource<String> source) {
        this.spectrum = spectrum;
        this.source = source;
    }

    @Override
    public List<Area<Double>> select(Interval<Double> clicked) {
        List<Area<Double>> result = new ArrayList<>();
        // A click that meets no multiplet domain gives null here, and the method returns an empty
        // list.
        Multiplet multiplet = SpectrumUtility.getMultipletAt(clicked, spectrum.getMultiplets());
        if (multiplet != null) {
            result.add(new Area<Double>(new Interval<Double>(multiplet.getDomainMin(), multiplet.getDomainMax()),
                    new Interval<Double>(0.0, source.getRange().getMax())));
        }
        return result;
    }
}
