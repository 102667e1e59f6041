/*
 * Shows an NMR spectrum in two linked Swing charts stacked in a vertical split pane: a small
 * preview on top and a zoomable main display below. reload() builds one Chart model for each view
 * from the predicted spectrum, the optional measured reference spectrum and the shared
 * NMRPredictionSettings, which decide render mode, colors, annotations and integrals. A listener
 * on the settings sends each changed property either to a color or legend update or to a full
 * reload. Selection and highlight are held as Multiplet fields. Area lists reported by either
 * chart are mapped back to a multiplet, and select/highlight push the matching areas into both
 * charts and fire property change events. Domain and range changes in one chart are copied into
 * the other so both views stay in step.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.Drawable;
import beldetia.calculations.ui.nmr.NMRPredictionSettings;
import beldetia.calculations.ui.nmr.spectrum.MultipletDataSource;
import beldetia.calculations.ui.nmr.spectrum.NMRDataSource;
import beldetia.calculations.ui.nmr.spectrum.SpectrumSelectionModel;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;

import com.beldetia.chart.dataset.Area;
import com.beldetia.chart.dataset.DataSet;
import com.beldetia.chart.dataset.DataSource;
import com.beldetia.chart.dataset.DataSourceFactory;
import com.beldetia.chart.dataset.DiscreteDataSource;
import com.beldetia.chart.dataset.Interval;
import com.beldetia.chart.gui.GuidelineChartComponent;
import com.beldetia.chart.gui.ZoomableChartComponent;
import com.beldetia.chart.model.Chart;
import com.beldetia.chart.model.ChartEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;

/**
 * Responsible for creating image of {@link NMRSpectrum} with or without the predicted integrals on the top.
 */
public class NMRChartComponent extends JPanel {

    /**
     * Property Key for receiving the cursor position. The {@link PropertyChangeEvent#newValue} will be {@link Point2D.Double} instance.
     */
    public static final String PROPERTY_KEY_MOUSE_LOCATION = "mouseLocation";

    /**
     * Property Key for receiving the current selection. The {@link PropertyChangeEvent#newValue}
     * will be {@link Multiplet} reference or {@code null} if no selection active.
     */
    public static final String PROPERTY_KEY_SELECTION = "selection";

    /**
     * Property Key for receiving the current highlight. The {@link PropertyChangeEvent#newValue} will be {@link Multiplet} reference
     * or {@code null} if no highlight active.
     */
    public static final String PROPERTY_KEY_HIGHLIGHT = "highlight";

    /**
     * All three are built lazily by their getters. The constructor calls getChartPane, which
     * creates all of them, so the fields are set before any public method can run.
     */
    private JSplitPane chartPane;
    private GuidelineChartComponent chartPreview;
    private ZoomableChartComponent chartDisplay;
    
    /**
     * Used twice: as the split pane resize weight, so the preview gets 10% of any extra height,
     * and as the smallest fraction of the preview's domain that a zoom-follows selection may show.
     */
    private static final double SELECTION_FOLLOWING_SIZE = 0.1;

    /**
     * Wraps the predicted spectrum; it is null until setSource is called, and reload then shows
     * only the reference spectrum.
     */
    private NMRDataSource source;
    private MeasuredNMRSpectrum referenceSpectrum;
    /**
     * Clicked chart areas are mapped back to one of these by SpectrumUtility.getMultipletAt;
     * selected and highlighted hold references into this array or null.
     */
    private Multiplet[] multiplets;
    private Multiplet selected;
    private Multiplet highlighted;
    
    /**
     * Given to both charts in setZoomType.
     */
    public static final GuidelineChartComponent.ZoomType NMR_2D = new GuidelineChartComponent.ZoomType(13);

    /**
     * Passed to the atom index and shift annotation builders in reload.
     */
    private boolean solventNamesDisplayed = true;
    
    private final NMRPredictionSettings settings;
    
    /**
     * reload switches on settings.getInfoType() for ATOM_NUMBER and SHIFT and on
     * getReferenceInfoType() for REFERENCE_MAXIMUMS; any other value adds no annotation layer.
     */
    public enum InformationType {
        SHIFT, ATOM_NUMBER, REFERENCE_MAXIMUMS, NONE
    }
    
    public NMRChartComponent(NMRPredictionSettings settings) {
        // settings must be assigned before getChartPane, because the chart getters read the
        // highlight color, selection color and legend flag from it.
        super(new BorderLayout());
        this.settings = settings;
        add(getChartPane(), BorderLayout.CENTER);

        // A null property name applies every setting and then reloads; each named property handled
        // here either updates options in place or rebuilds the charts while keeping zoom and
        // selection. Property names not listed here are ignored.
        settings.getPropertyChangeSupport().addPropertyChangeListener(evt -> {
            
            // A null property name means that all settings may have changed.
            if (evt.getPropertyName() == null) {
                setDisplayDifference(this.settings.isDisplayDifference());
                setDisplayLegend(this.settings.isDisplayLegend());
                setHighlightColor(this.settings.getHighlightColor());
                setSelectionColor(this.settings.getSelectionColor());
                setMultipletSelection(this.settings.isSelectIndividualMultiplets());
                reload(true, true);
            } else if (evt.getPropertyName().equals("displayDifference")) {
                setDisplayDifference((Boolean) evt.getNewValue());
            } else if (evt.getPropertyName().equals("legendDisplay")) {
                setDisplayLegend((Boolean) evt.getNewValue());
            } else if (evt.getPropertyName().equals("highlightColor")) {
                setHighlightColor((Color) evt.getNewValue());
            } else if (evt.getPropertyName().equals("multipletSelection")) {
                setMultipletSelection((Boolean) evt.getNewValue());
            } else if (evt.getPropertyName().equals("selectionColor")) {
                setSelectionColor((Color) evt.getNewValue());
            } else if (
                    evt.getPropertyName().equals("integral13C") || 
                    evt.getPropertyName().equals("integral1H") ||
                    evt.getPropertyName().equals("infoType") ||
                    evt.getPropertyName().equals("integralColor") ||
                    evt.getPropertyName().equals("referenceColor") ||
                    evt.getPropertyName().equals("referenceInfoType") ||
                    evt.getPropertyName().equals("renderMode") ||
                    evt.getPropertyName().equals("spectrumColor") ||
                    evt.getPropertyName().equals("verticalText")) {
                reload(true, true);
            }
        });
        
    }

    /**
     * Returns the main {@link JSplitPane} which contains the chart preview and chart display.
     * @return the main {@link JSplitPane} which contains the chart preview and chart display
     */
    private JSplitPane getChartPane() {
        if (chartPane == null) {

            // Creating the pane calls both chart getters, so the preview and the display exist
            // before setZoomType configures them.
            chartPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, getChartPreview(), getChartDisplay());
            setZoomType();
            chartPane.setResizeWeight(SELECTION_FOLLOWING_SIZE); 
            chartPane.setDoubleBuffered(true);
            chartPane.setContinuousLayout(true);
        }

        return chartPane;
    }

    /**
     * Creates the preview {@link GuidelineChartComponent} by setting up data source, mouse listeners, etc.
     * @return the preview {@link GuidelineChartComponent}
     */
    private GuidelineChartComponent getChartPreview() {
        if (chartPreview == null) {
            chartPreview = new GuidelineChartComponent();
            chartPreview.setDoubleBuffered(true);
            // Reversing the domain draws values from high to low along the x axis, as on NMR
            // chemical shift axes; the display sets the same flag so both views agree.
            chartPreview.getTransformer().setReverseDomain(true);
            chartPreview.setMinimumDomain(0.01);
            chartPreview.setMinimumRange(0.01);
            chartPreview.setConstantRange(new Interval<>(0.0, 0.05));
            chartPreview.getOptions().setHighlightColor(settings.getHighlightColor());
            chartPreview.getOptions().setSelectionColor(settings.getSelectionColor());
            chartPreview.setHighlightEnabled(true);

            // A right click opens a fresh popup menu whose only item copies this chart's image to
            // the clipboard.
            chartPreview.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent evt) {   // right-mouse button
                    if (evt.getButton() == MouseEvent.BUTTON3) {
                        getPopUpMenu(chartPreview).show(evt.getComponent(), evt.getX(), evt.getY());
                    }
                }
            });

            // Selection and highlight events are acted on only when the reported areas do not
            // already match the multiplet held; a matching event falls through to the last branch.
            // Every other property, such as a moved guideline, copies the preview's domain and
            // range into the display's visible area.
            chartPreview.getPropertyChangeSupport().addPropertyChangeListener(evt -> {
                    if (evt.getPropertyName().equals(PROPERTY_KEY_SELECTION) && !matches((List<Area<Double>>) evt.getNewValue(), selected)) {
                        selectAreas((List<Area<Double>>)evt.getNewValue());
                    } else if (evt.getPropertyName().equals(PROPERTY_KEY_HIGHLIGHT) && !matches((List<Area<Double>>) evt.getNewValue(), highlighted)) {
                        highlightAreas((List<Area<Double>>)evt.getNewValue());
                    } else {
                        getChartDisplay().setVisibleArea(getChartPreview().getDomain(), getChartPreview().getRange());
                    }
            });
        }

        return chartPreview;
    }

    /**
     * Returns true when both are null and false when exactly one is null. Otherwise it returns
     * true if any area's domain equals the multiplet's [domainMin, domainMax] interval. Example: a
     * multiplet from 7.20 to 7.35 matches an area with domain 7.20 to 7.35 but not one with 7.20
     * to 7.40. An empty list with a non-null target returns false.
     */
    private boolean matches(List<Area<Double>> newValue, Multiplet target) {
        if (newValue == null && target == null) {
            return true;
        }
        
        if ((newValue == null) != (target == null)) {
            return false;
        }
        
        for (Area<Double> area : newValue) {
            if (area.getDomain().equals(new Interval<Double>(target.getDomainMin(), target.getDomainMax()))) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Creates the display {@link ZoomableChartComponent} by setting up data source, mouse listeners, etc.
     * @return the display {@link ZoomableChartComponent}
     */
    private ZoomableChartComponent getChartDisplay() {
        if (chartDisplay == null) {
            chartDisplay = new ZoomableChartComponent();
            chartDisplay.setDoubleBuffered(true);
            // JSplitPane honours minimum sizes, so this stops the divider from shrinking the
            // display below 200 by 200 pixels.
            chartDisplay.setMinimumSize(new Dimension(200, 200));
            chartDisplay.setConstantRange(new Interval<>(0.0, 0.05));
            chartDisplay.getOptions().setHighlightColor(settings.getHighlightColor());
            chartDisplay.getOptions().setSelectionColor(settings.getSelectionColor());
            // The built-in zoom policy is switched off; mouse zooming is left to
            // NMRZoomEventPolicy.
            chartDisplay.setZoomPolicyType(ZoomableChartComponent.ZoomPolicyType.NONE);
            chartDisplay.setMousePolicy(new NMRZoomEventPolicy(chartDisplay));
            chartDisplay.setMinimumDomain(0.01);
            chartDisplay.setMinimumRange(0.01);
            chartDisplay.getTransformer().setReverseDomain(true);
            chartDisplay.getOptions().setGridlineColor(new Color(220, 220, 220));
            chartDisplay.setHighlightEnabled(true);
            chartDisplay.getOptions().setDisplayLegend(settings.isDisplayLegend());
            chartDisplay.addMouseMotionListener(new MouseMotionAdapter() {

                @Override
                public void mouseMoved(MouseEvent event) {
                    // Pixel coordinates are turned into data coordinates by the display's
                    // transformer. The old value is null, so PropertyChangeSupport fires for every
                    // move, not only when the point changes.
                    if(chartDisplay.getOptions().isValid()) {

                        firePropertyChange(PROPERTY_KEY_MOUSE_LOCATION, null, new Point2D.Double(
                                getChartDisplay().getTransformer().getDomainElement(event.getPoint().x), getChartDisplay().getTransformer().getRangeElement(event.getPoint().y)));
                    }
                    
                }

            });
            // When the display's domain or range changes, the preview's marked area is set to the
            // display's visible area. Selection and highlight are handled as in the preview
            // listener.
            chartDisplay.getPropertyChangeSupport().addPropertyChangeListener(evt -> {
                    if (evt.getPropertyName().equals("domain")
                            || evt.getPropertyName().equals("range")) {
                        getChartPreview().setArea(getChartDisplay().getVisibleDomain(), getChartDisplay().getVisibleRange());
                    } else if (evt.getPropertyName().equals(PROPERTY_KEY_SELECTION) && !matches((List<Area<Double>>) evt.getNewValue(), selected)) {
                        selectAreas((List<Area<Double>>)evt.getNewValue());
                    } else if (evt.getPropertyName().equals(PROPERTY_KEY_HIGHLIGHT) && !matches((List<Area<Double>>) evt.getNewValue(), highlighted)) {
                        highlightAreas((List<Area<Double>>)evt.getNewValue());
                    } 
            });

            chartDisplay.addMouseListener(new MouseAdapter() {

                public void mousePressed(MouseEvent evt) {   // right-mouse button
                    if (evt.getButton() == MouseEvent.BUTTON3) {
                        getPopUpMenu(chartDisplay).show(evt.getComponent(), evt.getX(), evt.getY());
                    }
                }
            });
        }
        return chartDisplay;
    }
    
    /**
     * Needs source to be set. In LINEPEAKS mode a new discrete source is built at the spectrum's
     * local maximum places, with its own SpectrumSelectionModel, on every call. Every other render
     * mode returns the shared source itself.
     */
    private DataSource<?> getCurrentDatasource() {
        DataSource<?> result = null;
        if (DataSet.ValueType.LINEPEAKS == settings.getRenderMode()) {
            DiscreteDataSource<String> linePeakSource = (DiscreteDataSource<String>) DataSourceFactory.createSource(source, source.getSpectrum().getLocalMaximumPlaces(), DataSet.ValueType.LINEPEAKS);
            linePeakSource.setSelectionModel(new SpectrumSelectionModel<>(source.getSpectrum(), linePeakSource));
            result = linePeakSource;
        } else {
            result = source;
        }

        return result;
    }

    /**
     * Returns the datasource for the reference spectrum. The range is extended by 5 percent on both sides so it's not on the 'roof' of the main chart.
     * @return the datasource for the reference spectrum
     */
    private DataSource<String> getReferenceDatasource() {
        // The range is widened by 5% of its span on each side. Example: a range of 0 to 100 gives
        // size 5 and a new range of -5 to 105. A new data source is built on each call, so changes
        // from scaleYValues are picked up.
        if (referenceSpectrum == null) {
            return null;
        } else {
            DataSource<String> result = DataSourceFactory.createSource(referenceSpectrum.getXValues(), referenceSpectrum.getYValues(), settings.getRenderMode());
            
            double size = (result.getRange().getMax() - result.getRange().getMin()) * 0.05;
            result.setRange(new Interval<Double>(result.getRange().getMin() - size, result.getRange().getMax() + size));
            
            return result;
        }      
    }

    /**
     *
     * @param spectrum the predicted {@link NMRSpectrum}
     * @param multiplets the array of predicted multiplets
     * @param keepSettings if {@code true} the current zoom is kept
     */
    public void setSource(NMRSpectrum spectrum, Multiplet[] multiplets, boolean keepSettings) {
        // The new charts are shown without reapplying selection or highlight; the selected and
        // highlighted fields are left as they are.
        source = new NMRDataSource(spectrum);
        this.multiplets = multiplets;
        reload(keepSettings, false);
    }
    
    /**
     *
     * @param spectrum the predicted {@link NMRSpectrum}
     * @param multiplets the array of predicted multiplets
     */
    public void setSource(NMRSpectrum spectrum, Multiplet[] multiplets) {
        // Keeps the current zoom, clamped to the new chart's bounds by reload.
        setSource(spectrum, multiplets, true);    }
    
    /**
     * Sets the reference spectrum for comparison.
     * @param spectrum the reference spectrum
     */
    public void setReferenceSpectrum(MeasuredNMRSpectrum spectrum) {
        referenceSpectrum = spectrum;
        // Rebuilds both charts so the reference entry and its annotations appear, keeping the zoom
        // and selection.
        reload(true, true);
    }    
    
    /**
     * Does nothing when given the multiplet already selected, compared by reference. With
     * individual multiplet selection the drawn data comes from a MultipletDataSource scaled to the
     * predicted spectrum's maximum; in LINE mode it is used as is, and otherwise it is turned into
     * line peaks at the multiplet's local maxima. Without it, the whole current data source is
     * drawn inside the area. The area spans the multiplet's domain and 0 up to that maximum.
     * Reload and setMultipletSelection pass ignoreZoomModifiers as true so the view does not jump.
     */
    private void select(Multiplet multiplet, boolean ignoreZoomModifiers) {
    
        if (selected != multiplet && (selected != null || multiplet != null)) {
            Multiplet oldValue = selected;
            selected = multiplet;
            if (multiplet != null) {
                
                DataSource<?> selectionSource = null;
                if (settings.isSelectIndividualMultiplets()) {
                    MultipletDataSource multipletSource = new MultipletDataSource(multiplet, source.getRange().getMax());
                    if (settings.getRenderMode() == DataSet.ValueType.LINE) {
                        selectionSource = multipletSource;
                    } else {
                        selectionSource = DataSourceFactory.createSource(multipletSource, multiplet.getLocalMaximumPlaces(), DataSet.ValueType.LINEPEAKS);
                    }
                } else {
                    selectionSource = getCurrentDatasource();
                }
                
                List<Area<Double>> areas = new ArrayList<>();
                areas.add(new Area<Double>(new Interval<Double>(multiplet.getDomainMin(), multiplet.getDomainMax()), new Interval<Double>(0.0, source.getRange().getMax())));
                List<DataSource<?>> sources = new ArrayList<>();
                sources.add(selectionSource);
                
                // Both charts get the same source list and area list, so they mark the same
                // region.
                getChartDisplay().setSelection(sources, areas);
                getChartPreview().setSelection(sources, areas);

                // The start is the display's current visible domain. Unless the preview's zoom
                // type is RANGE, it is replaced by the multiplet's own domain. A result narrower
                // than 10% of the preview's full domain is widened around its center. Example:
                // preview domain 0 to 10 and multiplet 7.20 to 7.30 give a width of 0.1, which is
                // below 1.0, so the center 7.25 yields 6.75 to 7.75. The vertical range is kept as
                // it is.
                if (!ignoreZoomModifiers && settings.isZoomFollows()) {
                    
                    Interval<Double> domain = getChartDisplay().getVisibleDomain();
                    
                    double domainSize = getChartPreview().getOptions().getDomain().getMax() - getChartPreview().getOptions().getDomain().getMin();
                    if (getChartPreview().getType() != GuidelineChartComponent.ZoomType.RANGE) {
                        domain = new Interval<Double>(multiplet.getDomainMin(), multiplet.getDomainMax());
                    }

                    // Widen too narrow domains around their center.
                    if (domain.getMax() - domain.getMin() < SELECTION_FOLLOWING_SIZE * domainSize) {
                        
                        double center = (domain.getMax() + domain.getMin()) / 2;
                        domain.setMax(center + SELECTION_FOLLOWING_SIZE / 2 * domainSize);
                        domain.setMin(center - SELECTION_FOLLOWING_SIZE / 2 * domainSize);
                    }                
                    getChartDisplay().setVisibleArea(domain, getChartDisplay().getVisibleRange());
                }
            } else {

                getChartDisplay().setSelection(null, null);
                getChartPreview().setSelection(null, null);
            }
            
            // Fired only after both charts have been updated, with the previous multiplet as the
            // old value.
            firePropertyChange(PROPERTY_KEY_SELECTION, oldValue, multiplet);
        }
    }
        
    public void select(Multiplet multiplet) {
        // Zoom following applies here when settings.isZoomFollows() is set.
        select(multiplet, false);
    }
    
    /**
     * Builds the drawn data and the area in the same way as select, but passes a single source and
     * never changes the zoom. It does nothing when given the multiplet already highlighted.
     */
    public void highlight(Multiplet multiplet) {
        
        if (highlighted != multiplet && (highlighted != null || multiplet != null)) {
            Multiplet oldValue = highlighted;
            highlighted = multiplet;
            
            if (multiplet != null) {
            
                DataSource<?> highlightSource = null;
                if (settings.isSelectIndividualMultiplets()) {
                    MultipletDataSource multipletSource = new MultipletDataSource(multiplet, source.getRange().getMax());
                    if (settings.getRenderMode() == DataSet.ValueType.LINE) {
                        highlightSource = multipletSource;
                    } else {
                        highlightSource = DataSourceFactory.createSource(multipletSource, multiplet.getLocalMaximumPlaces(), DataSet.ValueType.LINEPEAKS);
                    }
                } else {
                    highlightSource = getCurrentDatasource();
                }

                List<Area<Double>> areas = new ArrayList<>();
                areas.add(new Area<Double>(new Interval<Double>(multiplet.getDomainMin(), multiplet.getDomainMax()), new Interval<Double>(0.0, source.getRange().getMax())));
                getChartDisplay().setHighlight(highlightSource, areas);
                getChartPreview().setHighlight(highlightSource, areas);
            } else {
                getChartDisplay().setHighlight(null, null);
                getChartPreview().setHighlight(null, null);
            }
            
            firePropertyChange(PROPERTY_KEY_HIGHLIGHT, oldValue, highlighted);
        }
        
    }
    
    /**
     * Only the first area's domain is used to look up a multiplet. If none is found there, or it
     * is already selected, the selection stays unchanged. A null or empty list clears it.
     */
    private void selectAreas(List<Area<Double>> target) {
        if (target != null && !target.isEmpty()) {
            Interval<Double> interval = target.get(0).getDomain();
            Multiplet multiplet = SpectrumUtility.getMultipletAt(interval, multiplets);
            
            if (multiplet != null && multiplet != selected) {
                select(multiplet);
            }
        } else {
            select(null);
        }
    }
    
    /**
     * Works like selectAreas: the first area chooses the multiplet, a missed lookup keeps the
     * current highlight, and a null or empty list clears it.
     */
    private void highlightAreas(List<Area<Double>> target) {
        if (target != null && !target.isEmpty()) {
            Interval<Double> interval = target.get(0).getDomain();
            Multiplet multiplet = SpectrumUtility.getMultipletAt(interval, multiplets);
            
            if (multiplet != null && multiplet != highlighted) {
                highlight(multiplet);
            }
        } else {
            highlight(null);
        }
    }
    
    
    /**
     * Creates the two {@link Chart} objects to be rendered on the {@link ZoomableChartComponent} (display) and
     * {@link GuidelineChartComponent} (preview).
     */
    public void reload() {
        // With neither spectrum set, the charts keep whatever they last showed.
        if (source == null && referenceSpectrum == null) {
            return;
        }
        
        Chart full = new Chart();
        Chart guide = new Chart();
        
        if (source != null) {
            
            // The same data source object goes into both charts, but only the display's entry is
            // named, so the legend lists it.
            DataSource<?> result = getCurrentDatasource();
            ChartEntry predictedEntry = new ChartEntry(result, true, settings.getSpectrumColor());
            predictedEntry.setName("Predicted spectrum");
            full.add(predictedEntry);
            guide.add(new ChartEntry(result, true, settings.getSpectrumColor()));
            full.setAxisXName(createXAxisLabel(source.getSpectrum().getUnit().toString()));
            
            switch (settings.getInfoType()) {
                case ATOM_NUMBER:
                    full.add(new ChartEntry(SpectrumUtility.createAtomIndexChart(source.getSpectrum(), getTextOrientation(), solventNamesDisplayed), false, Color.red));
                    break;
                case SHIFT:
                    full.add(new ChartEntry(SpectrumUtility.createShiftChart(source.getSpectrum(), getTextOrientation(), solventNamesDisplayed), false, Color.red));
                    break;
                default:
                    break;
            }
    
            // Integral layers are added only when the flag for the current nucleus is on; a
            // nucleus other than H1 or C13 never gets them.
            if (
                    (settings.isDisplay1HIntegral() && settings.getNucleus() == NMRSpectrum.Nucleus.H1) ||
                    (settings.isDisplay13CIntegral() && settings.getNucleus() == NMRSpectrum.Nucleus.C13)) {
                ChartEntry integralEntry = new com.beldetia.chart.model.ChartEntry(SpectrumUtility.createIntegralDatasource(source), false, settings.getIntegralColor());
                integralEntry.setName("Integral function");
                full.add(integralEntry);
                full.add(new ChartEntry(SpectrumUtility.createIntegralInfoSource(source, settings.getIntegralColor(), getTextOrientation()), false, settings.getIntegralColor()));
            }
        } else {
            // Without a predicted spectrum the axis unit is taken from the reference.
            full.setAxisXName(createXAxisLabel(referenceSpectrum.getUnit().toString()));
        }
        
        if (referenceSpectrum != null) {
            
            // One ChartEntry object is shared by both charts, unlike the predicted spectrum, which
            // gets a separate entry in the preview.
            ChartEntry referenceEntry = new ChartEntry(getReferenceDatasource(), false, settings.getReferenceColor());
            referenceEntry.setName("Reference spectrum");
            guide.add(referenceEntry);
            full.add(referenceEntry);
            
            switch (settings.getReferenceInfoType()) {
                case REFERENCE_MAXIMUMS:
                    if (referenceSpectrum != null && referenceSpectrum.getLocalMaximumPlaces() != null && referenceSpectrum.getLocalMaximumPlaces().length > 0) {
                        full.add(SpectrumUtility.createLocalMaxChart(referenceSpectrum, getTextOrientation()));
                    }
                    break;
                default:
                    break;
            }

        }
        
        // The visible area is not restored here; the reload overloads save it before this call and
        // set it again afterwards.
        getChartPreview().setChart(guide);
        getChartDisplay().setChart(full);
        revalidate();
        repaint();
    }

    private String createXAxisLabel(String unit) {
        // Builds an HTML label of an italic Greek delta, a slash and the unit; for a unit string
        // "ppm" it reads δ / ppm.
        return "<html><i>\u03b4</i> / " + unit + "</html>";
    }
    
    /**
     *
     * @param keepZoom if {@code true} the previous zoom settings are kept, otherwise the charts are displayed with complete ranges
     * @param keepSelection if {@code true} the last user selection is kept
     */
    public void reload(boolean keepZoom, boolean keepSelection) {
        // The visible area is read before reload() installs the new charts, then intersected with
        // the new chart's bounds. Example: a previous domain of 2 to 12 and a new chart domain of
        // 0 to 10 give 2 to 10. The range is clamped the same way.
        Interval<Double> domain = null;
        Interval<Double> range = null;
        if (keepZoom) {
            domain = getChartDisplay().getVisibleDomain();
            range = getChartDisplay().getVisibleRange();
        }
        
        reload();
        
        if (keepZoom && domain != null && range != null) {
            // Intersect the previous visible area with the bounds of the new chart.
            domain = new Interval<Double>(
                    Math.max(domain.getMin(), getChartDisplay().getChart().getDomain().getMin()),
                    Math.min(domain.getMax(), getChartDisplay().getChart().getDomain().getMax()));
            range = new Interval<Double>(
                    Math.max(range.getMin(), getChartDisplay().getChart().getRange().getMin()),
                    Math.min(range.getMax(), getChartDisplay().getChart().getRange().getMax()));
            getChartDisplay().setVisibleArea(domain, range);
        }

        // Selection and highlight are passed back with ignoreZoomModifiers set, so a reload never
        // moves the view to the selected multiplet.
        if (keepSelection) {
            select(selected, true);
            highlight(highlighted);
        }
    }

    /**
     * A multiplier of 0 means the zoom is not kept. Otherwise both ends of the previous domain are
     * multiplied and then clamped to the new chart, while the range is only clamped. Example: a
     * domain of 1 to 2 with multiplier 400 becomes 400 to 800 before clamping.
     */
    public void reload(double multiplier, boolean keepSelection) {
        Interval<Double> domain = null;
        Interval<Double> range = null;
        if (multiplier != 0) {
            domain = getChartDisplay().getVisibleDomain();
            range = getChartDisplay().getVisibleRange();
        }
        reload();
        if (multiplier != 0 && domain != null && range != null) {
            domain = new Interval<Double>(domain.getMin()*multiplier, domain.getMax()*multiplier);
            domain = new Interval<Double>(
                    Math.max(domain.getMin(), getChartDisplay().getChart().getDomain().getMin()),
                    Math.min(domain.getMax(), getChartDisplay().getChart().getDomain().getMax()));
            range = new Interval<Double>(
                    Math.max(range.getMin(), getChartDisplay().getChart().getRange().getMin()),
                    Math.min(range.getMax(), getChartDisplay().getChart().getRange().getMax()));
            getChartDisplay().setVisibleArea(domain, range);
        }

        if (keepSelection) {
            select(selected, true);
            highlight(highlighted);
        }
    }
    
    private void setDisplayDifference(boolean visible) {
        reload(true, true);
    }
    
    private void setDisplayLegend(boolean display) {
        // Reads the field directly; it was set during construction, before the settings listener
        // can call this.
        chartDisplay.getOptions().setDisplayLegend(display);
        reload(true, true);
    }
    
    /**
     * Clearing and then reselecting the same multiplet forces select to rebuild the selection data
     * under the current isSelectIndividualMultiplets mode, since select ignores a multiplet that
     * is already selected. Two selection events are fired, and the highlight is not rebuilt.
     */
    private void setMultipletSelection(boolean multipletBased) {
        Multiplet tempSelected = selected;
        select(null, true);
        select(tempSelected, true);
    }

    private void setHighlightColor(Color color) {
        // Colors live in the chart options, so a repaint is enough and the charts are not rebuilt.
        getChartDisplay().getOptions().setHighlightColor(color);
        getChartPreview().getOptions().setHighlightColor(color);
        getChartDisplay().repaint();
        getChartPreview().repaint();
    }

    private void setSelectionColor(Color color) {
        getChartPreview().getOptions().setSelectionColor(color);
        getChartDisplay().getOptions().setSelectionColor(color);
        getChartDisplay().repaint();
        getChartPreview().repaint();
    }

    /**
     * Sets the decimal count for the x and y axis of the display graph.
     * @param count the decimal count
     */
    public void setDecimalCount(int count) {
        // Applies the same count to both axes of the display only; the preview keeps its own
        // formatting.
        getChartDisplay().setDecimalCount(count, count);
    }    
    
    @Override
    public void print(Graphics graphics) {
        // Draws on a copy of the graphics context, so the translation does not leak to the caller.
        // The display is drawn below the preview, shifted down by the preview's height plus a 10
        // pixel gap.
        Graphics2D g2d = (Graphics2D)graphics.create();
        chartPreview.print(g2d);
        g2d.translate(0, 10 + chartPreview.getHeight());
        chartDisplay.print(g2d);
        g2d.dispose();
    }

    public Drawable getDisplay() {
        // The image is rendered when the Drawable is used, so it shows the chart at that moment
        // rather than when getDisplay was called.
        return () -> {
            return getImage(chartDisplay);
        };
    }
    
    public Drawable getPreview() {
        // Like getDisplay, this renders the preview only when the Drawable is used.
        return () -> {
            return getImage(chartPreview);
        };
    }

    public GuidelineChartComponent getPreviewComponent() {
        return this.chartPreview;
    }

    public ZoomableChartComponent getDisplayComponent() {
        return this.chartDisplay;
    }
    
    private BufferedImage getImage(JComponent component) {
        // The component must have a nonzero width and height, because BufferedImage rejects a zero
        // size. The RGB type has no alpha channel.
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        component.paint(image.getGraphics());
        return image;
    }
    
    private JPopupMenu getPopUpMenu(final JComponent target) {
        // A new menu is built for each right click. The copy action captures the target and
        // renders it only when the item is chosen.
        JPopupMenu menu = new JPopupMenu("Menu");
        Action copyAction = new AbstractAction() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                ClipboardHandler.putImageToClipboard(getImage(target));
            }
        };
        copyAction.putValue(Action.NAME, "Copy to clipboard");
        menu.add(new JMenuItem(copyAction)); 
        
        return menu;
    }

    /**
     * Scales down the reference spectrum by 5 percent.
     */
    public void scaleDownReference() {
        // Changes the held reference spectrum's y values and then rebuilds the charts from them.
        // Steps compound: two calls scale by 0.9025, and one step up followed by one step down
        // scales by 0.9975 rather than returning to 1.
        if (referenceSpectrum != null) {
            referenceSpectrum.scaleYValues(0.95);
            reload(true, true);
        }
    }
    
    /**
     * Scales up the reference spectrum by 5 percent.
     */
    public void scaleUpReference() {
        // Uses the same compounding steps as scaleDownReference, here by a factor of 1.05 per
        // call, and reloads so the reference entry is rebuilt from the new values.
        if (referenceSpectrum != null) {
            referenceSpectrum.scaleYValues(1.05);
            reload(true, true);
        }
    }
    
    public void setSolventNamesDisplayed(boolean visible) {
        solventNamesDisplayed = visible;
        // The flag only matters for the atom number and shift annotation layers, which are rebuilt
        // by the reload.
        reload(true, true);
    }
    
    private int getTextOrientation() {
        // Text builders in SpectrumUtility receive 1 for vertical text and 0 otherwise.
        return settings.isVerticalText() ? 1 : 0;
    }
    
    private void setZoomType() {
        // Both charts share the NMR_2D type; the preview also maps the selection mode keys 0 and
        // 128 to a zoom type each.
        getChartDisplay().setType(NMR_2D);
        getChartPreview().setType(NMR_2D);
        getChartPreview().setSelectionMode(0, GuidelineChartComponent.ZoomType.HORIZONTAL);
        getChartPreview().setSelectionMode(128, NMR_2D);
    }
    
    /**
     * Zooms out horizontally the result.
     */
    public void horizontalZoomOut() {
        // Only the display is zoomed directly; the preview follows through the display's domain
        // and range listener when the display reports the change.
        getChartDisplay().zoomOut(GuidelineChartComponent.ZoomType.HORIZONTAL);
    }
    
    /**
     * Zooms in horizontally the result.
     */
    public void horizontalZoomIn() {
        getChartDisplay().zoomIn(GuidelineChartComponent.ZoomType.HORIZONTAL);
    }
    
    /**
     * Zooms out vertically the result.
     */
    public void verticalZoomOut() {
        getChartDisplay().zoomOut(GuidelineChartComponent.ZoomType.VERTICAL);
    }
    
    /**
     * Zooms in vertically the result.
     */
    public void verticalZoomIn() {
        getChartDisplay().zoomIn(GuidelineChartComponent.ZoomType.VERTICAL);
    }

    /**
     * Resets the zoom of the result.
     */
    public void resetZoom() {
        // Sets the visible area back to the full domain and range of the chart last built by
        // reload.
        Chart chart = getChartDisplay().getChart();        
        getChartDisplay().setVisibleArea(chart.getDomain(), chart.getRange());
    }
    
    public MeasuredNMRSpectrum getReferenceSpectrum() {
        return referenceSpectrum;
    }
}
