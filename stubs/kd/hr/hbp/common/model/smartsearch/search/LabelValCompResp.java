/* Stand-in for the host platform (kd.hr.hbp): a completed label value and the field it filters. */
package kd.hr.hbp.common.model.smartsearch.search;

public class LabelValCompResp {
    private String displayName;
    private Long labelValKey;
    private String fieldAlias;
    private String labelFilterProp;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getLabelValKey() {
        return labelValKey;
    }

    public void setLabelValKey(Long labelValKey) {
        this.labelValKey = labelValKey;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getLabelFilterProp() {
        return labelFilterProp;
    }

    public void setLabelFilterProp(String labelFilterProp) {
        this.labelFilterProp = labelFilterProp;
    }
}
