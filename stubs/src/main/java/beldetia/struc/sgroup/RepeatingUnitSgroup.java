/* Stand-in for the framework's RepeatingUnitSgroup: a structural repeating unit (SRU) with its subscript. */
package beldetia.struc.sgroup;

import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

public class RepeatingUnitSgroup extends Sgroup {

    private String connectivity = "ht";

    public RepeatingUnitSgroup() {
        super(SgroupType.SRU);
    }

    public String getConnectivity() {
        return connectivity;
    }

    public void setConnectivity(String connectivity) {
        this.connectivity = connectivity;
    }

    @Override
    protected Sgroup newInstance() {
        RepeatingUnitSgroup s = new RepeatingUnitSgroup();
        s.connectivity = connectivity;
        return s;
    }
}
