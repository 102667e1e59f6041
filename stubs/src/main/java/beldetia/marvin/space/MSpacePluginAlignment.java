/* Stand-in for the framework's MSpacePluginAlignment: a plain 3D alignment viewer: a dialog with the aligned structure seen along the z axis and its volume Tanimoto. */
package beldetia.marvin.space;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class MSpacePluginAlignment {

    private double volumeTanimoto = Double.NaN;
    private Molecule molecule;
    private MolPanel parent;

    public void setVolumeTanimoto(double t) {
        volumeTanimoto = t;
    }

    public void setMolecule(Molecule mol) {
        molecule = mol;
    }

    public void setParent(MolPanel parent) {
        this.parent = parent;
    }

    /**
     * @return a non-modal dialog showing the molecule seen along the z axis and the volume
     * Tanimoto
     */
    public Component getMSpaceDialog() throws Exception {
        ViewPanel vp = new ViewPanel(parent, 3, null);
        Properties p = new Properties();
        p.setProperty("param", ":M:420:420");
        p.setProperty("molbg", "#000000");
        vp.setProperties(p);
        vp.setMolbg(Color.black);
        vp.setM(0, new Molecule[] {molecule});
        JDialog d = new JDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent), "3D Alignment", false);
        d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        d.getContentPane().add(vp, BorderLayout.CENTER);
        d.getContentPane().add(new JLabel(String.format(Locale.ENGLISH, "  Volume Tanimoto: %.3f", volumeTanimoto)),
                BorderLayout.SOUTH);
        d.pack();
        d.setLocationRelativeTo(parent);
        return d;
    }
}
