/* Stand-in for the framework's DataSgroup: an S-group carrying a named data field. */
package beldetia.struc.sgroup;

import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

public class DataSgroup extends Sgroup {

    private String fieldName;
    private String data;

    public DataSgroup() {
        super(SgroupType.DATA);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    protected Sgroup newInstance() {
        DataSgroup s = new DataSgroup();
        s.fieldName = fieldName;
        s.data = data;
        return s;
    }
}
