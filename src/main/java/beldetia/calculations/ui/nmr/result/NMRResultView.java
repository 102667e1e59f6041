/*
 * Assembles the NMR result screen: a tautomer molecule viewer above an info pane on the left, the
 * spectrum chart on the right and a status bar below. The view owns a composite spectrum made of
 * the base spectrum plus weighted solvent and tautomer spectra. It acts as mediator: each child
 * reports selection and highlight changes as property events, and setSelection and setHighlight
 * push a multiplet to all three children only when it differs from the stored one. Listeners on
 * the settings and the target rebuild or rescale the display; they and the shortcuts read fields
 * that setSpectrum fills.
 */
package beldetia.calculations.ui.nmr.result;

import beldetia.calculations.nmr.MeasuredNMRSpectrum;
import beldetia.calculations.nmr.MultiNMRSpectrum;
import beldetia.calculations.nmr.Multiplet;
import beldetia.calculations.nmr.NMRSpectrum;
import beldetia.calculations.ui.TextStatusBar;
import beldetia.calculations.ui.nmr.NMRPredictionSettings;
import beldetia.calculations.ui.nmr.NMRPredictionTarget;
import beldetia.calculations.ui.nmr.report.PDFReporter;
import beldetia.calculations.ui.nmr.solvents.NMRSolventDictionary;
import beldetia.calculations.ui.nmr.spectrum.SpectrumUtility;
import beldetia.calculations.ui.nmr.tautomers.TautomerInfo;
import beldetia.calculations.ui.nmr.tautomers.TautomerViewer;
import beldetia.marvin.modules.datatransfer.ClipboardHandler;
import beldetia.struc.Molecule;

import com.lowagie.text.Rectangle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

public class NMRResultView extends JPanel {

	/**
	 * Fired by setSpectrum with the previous and the new molecule.
	 */
	public static final String PROPERTY_KEY_MOLECULE = "molecule";
	/**
	 * Forwarded from the molecule viewer with false and true as old and new values, which always
	 * differ, so the event is never dropped as a no-op.
	 */
	public static final String PROPERTY_KEY_MOLECULE_UPDATE = "moleculeUpdatePropertyKey";
	public static final String PROPERTY_KEY_TAUTOMER_CHANGE = "tautomerUpdatePropertyKey";

	/**
	 * Chooses what copyToClipBoard copies: the atom, coupling and multiplet tables through the
	 * info pane, the others as images of the molecule viewer, the chart preview or the chart
	 * display.
	 */
	public enum ComponentType {
		SPECTRUM,
		MOLECULE,
		COUPLINGINFO,
		ATOMINFO,
		MULTIPLET,
		GUIDE
	}

	private TautomerViewer moleculeViewer;
	private JSplitPane mainSplitPane;
	private JSplitPane moleculePane;
	private NMRChartComponent chart;
	private NMRInfoPane infoArea;
	private TextStatusBar statusBar;
	/**
	 * Composite spectrum; setSpectrum creates it from the base spectrum and updateSpectrum refills
	 * its solvent and tautomer parts.
	 */
	private MultiNMRSpectrum spectrum;
	/**
	 * Taken from the composite in setSpectrum; the keyboard navigation searches this array by
	 * shift.
	 */
	private Multiplet[] multiplets;

	/**
	 * the multiplet that has been chosen
	 */
	private Multiplet selected;

	/**
	 * the multiplet that the mouse is over right now
	 */
	private Multiplet highlighted;

	/**
	 * Shared settings whose property events drive setCoupling, setFrequency, setImplicitHMode and
	 * setMeasurementUnit.
	 */
	private final NMRPredictionSettings settings;
	/**
	 * Supplies the solvents and tautomers used by updateSpectrum and fires solventsChanged.
	 */
	private final NMRPredictionTarget target;

	public NMRResultView(NMRPredictionSettings settings, NMRPredictionTarget target) {
		this.settings = settings;
		this.target = target;
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(400, 300));
		add(getMainSplitPane(), BorderLayout.CENTER);
		add(getStatusBar(), BorderLayout.SOUTH);
		setKeyShortcuts();

		//@formatter:off
		settings.getPropertyChangeSupport().addPropertyChangeListener(evt -> {
			// A null property name means the settings changed as a whole, so all four aspects are
			// reapplied; a named event updates just one.
			if (evt.getPropertyName() == null) {
				setCoupling(this.settings.isCouplingNeeded());
				setFrequency(this.settings.getFrequency());
				setImplicitHMode(this.settings.isImplicitHMode());
				setMeasurementUnit(this.settings.getUnit());
			} else if (evt.getPropertyName().equals("coupling")) {
				setCoupling((Boolean) evt.getNewValue());
			} else if (evt.getPropertyName().equals("frequency")) {
				setFrequency((Double) evt.getNewValue());
			} else if (evt.getPropertyName().equals("implicitHmode")) {
				setImplicitHMode((Boolean) evt.getNewValue());
			} else if (evt.getPropertyName().equals("measurementUnit")) {
				setMeasurementUnit((NMRSpectrum.Unit) evt.getNewValue());
			}
		});
		
		// A solvent change only refills the composite spectrum and reloads the chart; the children
		// keep their sources.
		target.getSupport().addPropertyChangeListener(evt -> {
			if("solventsChanged".equals(evt.getPropertyName())) {
				updateSpectrum();
			}
		});
		//@formatter:on
	}

	/**
	 * Binds Shift with the arrow keys, Home and End in the focused window to navigation by shift.
	 * Shift+End runs selectFirstMultiplet (largest shift) and Shift+Home runs selectLastMultiplet
	 * (smallest shift); Shift+Right steps to the next lower shift and Shift+Left to the next
	 * higher one. Putting the same keys again replaces the entries, so the repeated call from
	 * setSpectrum only rebinds them.
	 */
	private void setKeyShortcuts() {
		KeyStroke left = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
		KeyStroke right = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK);
		KeyStroke home = KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.SHIFT_DOWN_MASK);
		KeyStroke end = KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.SHIFT_DOWN_MASK);

		Action prev = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				selectPreviousMultiplet();
			}
		};

		Action next = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				selectNextMultiplet();
			}
		};

		Action first = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				selectFirstMultiplet();
			}
		};

		Action last = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				selectLastMultiplet();
			}
		};

		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(end, "selectFirst");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(home, "selectLast");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(left, "selectPrev");
		getInputMap(WHEN_IN_FOCUSED_WINDOW).put(right, "selectNext");
		getActionMap().put("selectFirst", first);
		getActionMap().put("selectLast", last);
		getActionMap().put("selectNext", next);
		getActionMap().put("selectPrev", prev);
	}

	private TextStatusBar getStatusBar() {
		if (statusBar == null) {
			// Slots written in this class: 0 nucleus, 1 unit, 2 frequency, 5 mouse position.
			statusBar = new TextStatusBar(new int[] { 10, 20, 20, 20, 5, -1, 10 });
		}
		return statusBar;
	}

	private TautomerViewer getMoleculeViewer() {
		if (moleculeViewer == null) {
			moleculeViewer = new TautomerViewer(this.settings, this.target);
			moleculeViewer.addPropertyChangeListener(evt -> {
				if (evt.getPropertyName().equals(PROPERTY_KEY_MOLECULE_UPDATE)) {
					firePropertyChange(PROPERTY_KEY_MOLECULE_UPDATE, false, true);
				} else if (evt.getPropertyName().equals("highlightIsModified")) {
					if (evt.getNewValue() == null) {
						setHighlight(null);
					} else {
						setHighlight((Multiplet)evt.getNewValue());
					}
				} else if (evt.getPropertyName().equals("selectionIsModified")) {
					setSelection((Multiplet)evt.getNewValue());
				}
				// Runs after every viewer event, whatever its name; any nucleus other than H1 is
				// labelled 13C.
				getStatusBar().setComponentAt(0,
						"Nucleus: " + (settings.getNucleus() == NMRSpectrum.Nucleus.H1 ? "1H" : "13C"));
			});
		}
		return moleculeViewer;
	}

	private JSplitPane getMainSplitPane() {
		if (mainSplitPane == null) {
			getChart().setPreferredSize(new Dimension(700, 300));

			mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, this.getMoleculePane(), this.getChart());
			// The left column gets 30 percent of any extra width, the chart the rest.
			mainSplitPane.setResizeWeight(0.3);
			mainSplitPane.setDoubleBuffered(true);
			mainSplitPane.setContinuousLayout(true);
		}
		return mainSplitPane;
	}

	private NMRChartComponent getChart() {
		if (chart == null) {
			chart = new NMRChartComponent(this.settings);

			//@formatter:off
			chart.addPropertyChangeListener(evt -> {
				if ("mouseLocation".equals(evt.getPropertyName())) {
					// The chart reports data coordinates; X is labelled with the current
					// spectrum's unit, and both values use the shared formatter set by
					// setDecimalCount.
					Point2D.Double point = (Point2D.Double) evt.getNewValue();

					StringBuilder builder = new StringBuilder();
					builder.append("X = ");
					builder.append(SpectrumUtility.formatter.format(point.getX()));
					builder.append(" ");
					builder.append(spectrum.getUnit().toString());
					builder.append("; Y = ");
					builder.append(SpectrumUtility.formatter.format(point.getY()));

					getStatusBar().setComponentAt(5, builder.toString());
				} else if ("selection".equals(evt.getPropertyName())) {
						setSelection((Multiplet) evt.getNewValue());
				} else if ("highlight".equals(evt.getPropertyName())) {
					setHighlight((Multiplet) evt.getNewValue());
				}
			});
			//@formatter:on
		}
		return chart;
	}

	private JSplitPane getMoleculePane() {
		if (moleculePane == null) {
			getMoleculeViewer().setPreferredSize(new Dimension(300, 300));

			moleculePane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, getMoleculeViewer(), getInfoArea());
			// Viewer and info pane share extra height evenly.
			moleculePane.setResizeWeight(0.5);
			moleculePane.setDoubleBuffered(true);
			moleculePane.setContinuousLayout(true);
		}
		return moleculePane;
	}

	private NMRInfoPane getInfoArea() {
		if (infoArea == null) {
			infoArea = new NMRInfoPane();

			//@formatter:off
			infoArea.addPropertyChangeListener(evt -> {
				if ("selection".equals(evt.getPropertyName())) {
					setSelection((Multiplet) evt.getNewValue());
				} else if ("atomSelection".equals(evt.getPropertyName())) {
					// Choosing an atom pair first drops any multiplet selection and highlight in
					// all children, then the viewer marks the two atoms; the event value needs at
					// least two indices.
					setSelection(null);
					setHighlight(null);
					selectAtomPair((int[])evt.getNewValue());
				}
			});
			//@formatter:on
		}
		return infoArea;
	}

	public void setSpectrum(NMRSpectrum base, boolean keepSettings) {

		// The settings take their values from the new base spectrum before anything is rebuilt.
		this.settings.applySettings(base);

		// The old molecule is kept only as the old value of the molecule property event.
		Molecule last = spectrum == null ? null : spectrum.getMolecule();
		// Hz values are shown without decimals, other units with two; the formatter is shared
		// through SpectrumUtility, so every display that uses it changes.
		setDecimalCount(base.getUnit() == NMRSpectrum.Unit.Hz ? 0 : 2);

		spectrum = new MultiNMRSpectrum(base);
		
		// Solvent and tautomer spectra are added before the multiplets are read and before the
		// children receive the spectrum.
		updateSpectrum();

		multiplets = spectrum.getMultiplets();

		getChart().setSource(spectrum, multiplets, keepSettings);
		getInfoArea().setSpectrum(spectrum, multiplets, isCouplingConstantsAvailable());

		getMoleculeViewer().setMolecule(spectrum.getMolecule(), multiplets, false);
		firePropertyChange(PROPERTY_KEY_MOLECULE, last, spectrum.getMolecule());

		getStatusBar().setComponentAt(1, "Unit: " + spectrum.getUnit().toString());
		getStatusBar().setComponentAt(2, "Frequency: " + spectrum.getFrequency() + " MHz");

		setKeyShortcuts();
	}
	
	private void updateSpectrum() {
		// Clearing first keeps repeated calls, e.g. one per solvent change, from stacking
		// contributions.
		spectrum.clear();
		
		if (target.getSolvents() != null && !target.getSolvents().isEmpty()) {
			for (String name : target.getSolvents()) {
				NMRSpectrum solvent = NMRSolventDictionary.getSolventSpectrum(name, spectrum.getNucleusType());
				// Each solvent enters at full weight 1.0.
				spectrum.addSpectrum(solvent, 1.0);
			}
		}

		
		if (target.getTautomers() != null && !target.getTautomers().isEmpty()) {
			// Weights are relative to the selected tautomer, which is itself skipped: with the
			// selected multiplier 2.0 and another needed tautomer at 0.5, that tautomer is added
			// at 0.25. Tautomers not marked as needed are left out.
			TautomerInfo base = target.getTautomers().get(target.getSelectedIndex());
			for (int i = 0; i < target.getTautomers().size(); i++) {
				if (i != target.getSelectedIndex()) {
					TautomerInfo tautomer = target.getTautomers().get(i);

					if (tautomer.isNeeded()) {
						NMRSpectrum tautomerSpectrum = TautomerInfo.getSpectrum(tautomer, spectrum.getNucleusType());
						spectrum.addSpectrum(tautomerSpectrum, tautomer.getMultiplier() / base.getMultiplier());
					}
				}
			}
		}

		getChart().reload(true, true);
		// The stored multiplet is passed to the chart again after the reload so it stays marked.
		getChart().select(selected);
	}

	private void setSelection(Multiplet multiplet) {
		// The three terms add up to a null-safe inequality test, so the children are updated only
		// on a real change; this stops the loop in which a child echoes the selection back as a
		// new event.
		boolean modifyNeeded = false;
		modifyNeeded |= (this.selected == null && multiplet != null);
		modifyNeeded |= (this.selected != null && multiplet == null);
		modifyNeeded |= (this.selected != null && multiplet != null && !this.selected.equals(multiplet));

		if (modifyNeeded) {
			this.selected = multiplet;
			getInfoArea().select(multiplet);
			getMoleculeViewer().select(multiplet);
			// The chart field is read directly; the constructor has already created it through
			// getChart.
			this.chart.select(multiplet);
		}
	}

	private void setHighlight(Multiplet multiplet) {
		boolean modifyNeeded = false;
		modifyNeeded |= (this.highlighted == null && multiplet != null);
		modifyNeeded |= (this.highlighted != null && multiplet == null);
		modifyNeeded |= (this.highlighted != null && multiplet != null && !this.highlighted.equals(multiplet));

		if (modifyNeeded) {
			this.highlighted = multiplet;
			getMoleculeViewer().highlight(multiplet);
			getChart().highlight(multiplet);
			getInfoArea().highlight(multiplet);
		}
	}

	private void selectAtomPair(int indexes[] ) {
		getMoleculeViewer().selectAtomPair(indexes[0], indexes[1]);
	}

	public void setCoupling(boolean coupling) {
		this.spectrum.setCouplingNeeded(coupling);
		getMoleculeViewer().updateAtomLabels();
		getChart().reload(true, true);
		// The info pane gets the new flag directly instead of isCouplingConstantsAvailable, which
		// reads the settings.
		getInfoArea().setSpectrum(spectrum, multiplets, coupling);
	}

	public void setMeasurementUnit(NMRSpectrum.Unit type) {
		// Scale factor for the chart: the domain maximum before the unit change divided by the one
		// after. If the maximum goes from 10 to 4000, the factor is 0.0025 and the chart is
		// reloaded with its inverse, 400.
		double multiplier = this.spectrum.getDomainMax();
		if (type == NMRSpectrum.Unit.Hz) {
			setDecimalCount(0);
		} else {
			setDecimalCount(2);
		}
		this.spectrum.setUnit(type);

		multiplier /= this.spectrum.getDomainMax();

		// A loaded reference spectrum is converted too, so it stays on the same axis.
		if (getReferenceSpectrum() != null) {
			getReferenceSpectrum().setUnit(type);
		}

		getInfoArea().update();
		getChart().reload(1 / multiplier, true);
		getMoleculeViewer().updateAtomLabels();
		getStatusBar().setComponentAt(1, "Unit: " + spectrum.getUnit().toString());
	}

	private boolean isCouplingConstantsAvailable() {
		if (settings.isCouplingNeeded()) {
			return true;
		}
		return false;
	}

	public void setImplicitHMode(boolean mode) {
		spectrum.setImplicitHydrogenMode(mode);
		getChart().reload(true, true);
		getInfoArea().update();
		getMoleculeViewer().setMolecule(spectrum.getMolecule(), multiplets, true);
	}

	public void setFrequency(double frequency) {
		// The ratio is built as in setMeasurementUnit, but the chart is rescaled only when the
		// unit is Hz; in any other unit it is reloaded plainly.
		double multiplier = this.spectrum.getDomainMax();
		this.spectrum.setFrequency(frequency);
		
		multiplier /= this.spectrum.getDomainMax();

		if (this.spectrum.getUnit() == NMRSpectrum.Unit.Hz) {
			getChart().reload(1 / multiplier, true);
		} else {
			getChart().reload(true, true);
		}

		getInfoArea().update();
		setHighlight(highlighted);
		setSelection(selected);

		getStatusBar().setComponentAt(2, "Frequency: " + frequency + " MHz");
		getMoleculeViewer().updateAtomLabels();
	}

	public void exportJCAMP(String path) {
		try {
			SpectrumUtility.exportJCAMP(spectrum, path);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "The selected file could not be exported!", "Export error",
					JOptionPane.ERROR_MESSAGE);
		}

	}

	public boolean importJCAMP(String path) {
		try {
			// The import receives the current range maximum, and its result is converted to the
			// current unit before the chart shows it; false tells the caller that reading failed.
			MeasuredNMRSpectrum reference = SpectrumUtility.importJCAMP(path, this.spectrum.getRangeMax());
			if (this.spectrum.getUnit() != reference.getUnit()) {
				reference.setUnit(this.spectrum.getUnit());
			}
			getChart().setReferenceSpectrum(reference);
			return true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "The selected file could not be imported!", "Import error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public void export(String path, String format, String propertyName) {
		try {
			SpectrumUtility.export(this.spectrum, path, format, propertyName);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "The selected file could not be exported!", "Export error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void removeReferenceSpectrum() {
		getChart().setReferenceSpectrum(null);
	}

	public void verticalZoomIn() {
		getChart().verticalZoomIn();
	}

	public void verticalZoomOut() {
		getChart().verticalZoomOut();
	}

	public void horizontalZoomIn() {
		getChart().horizontalZoomIn();
	}

	public void horizontalZoomOut() {
		getChart().horizontalZoomOut();
	}

	public void resetZoom() {
		getChart().resetZoom();
	}

	public MeasuredNMRSpectrum getReferenceSpectrum() {
		return chart.getReferenceSpectrum();
	}

	public NMRSpectrum.Nucleus getNucleusType() {
		return settings.getNucleus();
	}

	public void setDecimalCount(int count) {
		SpectrumUtility.setFormatter(count);
	}

	public void exportPDF(String path, Rectangle pageSize, boolean keepViewSettings) {
		try {
			PDFReporter reporter;

			// With kept view settings the report reuses the live viewer and chart components;
			// otherwise it draws from the spectrum with the colours from the settings.
			if (keepViewSettings) {
				reporter = new PDFReporter(moleculeViewer, chart.getPreview(), chart.getDisplay(), spectrum, pageSize);
			} else {
				reporter = new PDFReporter(spectrum, pageSize, settings.getSpectrumColor(), settings.getIntegralColor());
			}

			reporter.report(path, true);

		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "The selected file could not be exported!", "Export error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void copyToClipBoard(ComponentType componentType) {
		switch (componentType) {
		case ATOMINFO:
			getInfoArea().copyAtomInfoToClipBoard();
			break;
		case COUPLINGINFO:
			getInfoArea().copyCouplingInfoToClipBoard();
			break;
		case MULTIPLET:
			getInfoArea().copyMultipletInfoToClipBoard();
			break;
		case MOLECULE:
			ClipboardHandler.putImageToClipboard(getMoleculeViewer().getImage());
			break;
		case GUIDE:
			ClipboardHandler.putImageToClipboard(getChart().getPreview().getImage());
			break;
		case SPECTRUM:
			ClipboardHandler.putImageToClipboard(getChart().getDisplay().getImage());
		}
	}

	private void selectFirstMultiplet() {
		Multiplet toBeSelected = null;
		// Keeps the multiplet with the largest shift; with no multiplets the result is null and
		// setSelection clears the selection.
		for (Multiplet multiplet : multiplets) {
			if (toBeSelected == null) {
				toBeSelected = multiplet;
			} else {
				if (toBeSelected.getShift() < multiplet.getShift()) {
					toBeSelected = multiplet;
				}
			}
		}
		setSelection(toBeSelected);
	}

	private void selectNextMultiplet() {
		// Without a selection, a step in either direction starts at the multiplet with the largest
		// shift.
		if (this.selected == null) {
			selectFirstMultiplet();
			return;
		}

		Multiplet toBeSelected = null;
		// Keeps the largest shift strictly below the selected one: with shifts 7.2, 3.5 and 1.1
		// and 3.5 selected, the result is 1.1. At the lowest shift nothing is found and the
		// selection stays, and multiplets with the same shift as the selected one are never
		// reached.
		for (Multiplet multiplet : multiplets) {
			if (multiplet.getShift() < this.selected.getShift()) {
				if (toBeSelected == null) {
					toBeSelected = multiplet;
				}
				if (toBeSelected.getShift() < multiplet.getShift()) {
					toBeSelected = multiplet;
				}
			}
		}
		if (toBeSelected != null) {
			setSelection(toBeSelected);
		}
	}

	private void selectPreviousMultiplet() {
		if (this.selected == null) {
			selectFirstMultiplet();
			return;
		}

		Multiplet toBeSelected = null;
		// Mirror of selectNextMultiplet: the smallest shift strictly above the selected one, so in
		// the same example it moves from 3.5 to 7.2.
		for (Multiplet multiplet : multiplets) {
			if (multiplet.getShift() > this.selected.getShift()) {
				if (toBeSelected == null) {
					toBeSelected = multiplet;
				}
				if (toBeSelected.getShift() > multiplet.getShift()) {
					toBeSelected = multiplet;
				}
			}
		}
		if (toBeSelected != null) {
			setSelection(toBeSelected);
		}
	}

	private void selectLastMultiplet() {
		Multiplet toBeSelected = null;
		// Keeps the multiplet with the smallest shift, the end reached by repeated next steps.
		for (Multiplet multiplet : multiplets) {
			if (toBeSelected == null) {
				toBeSelected = multiplet;
			}
			if (toBeSelected.getShift() > multiplet.getShift()) {
				toBeSelected = multiplet;
			}
		}

		setSelection(toBeSelected);
	}

	public void scaleDownReference() {
		getChart().scaleDownReference();
	}

	public void scaleUpReference() {
		getChart().scaleUpReference();
	}
	
	public NMRPredictionSettings getSettings() {
		return settings;
	}

}
