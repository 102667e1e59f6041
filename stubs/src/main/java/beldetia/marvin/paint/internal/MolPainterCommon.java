/* Stand-in for the framework's MolPainterCommon: the display options a MolPainter shares (atom numbers, atom property labels). */
package beldetia.marvin.paint.internal;

public class MolPainterCommon {

    private boolean atomPropertiesVisible;
    private int atomNumberingType;

    /** Whether the atoms' properties are written beside them. */
    public void setAtomPropertiesVisible(boolean visible) {
        atomPropertiesVisible = visible;
    }

    public boolean isAtomPropertiesVisible() {
        return atomPropertiesVisible;
    }

    /** 0: no atom numbers; otherwise atoms are numbered from 1. */
    public void setAtomNumberingType(int type) {
        atomNumberingType = type;
    }

    public int getAtomNumberingType() {
        return atomNumberingType;
    }
}
