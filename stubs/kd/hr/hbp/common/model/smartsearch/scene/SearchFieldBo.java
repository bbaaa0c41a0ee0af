/* Stand-in for the host platform (kd.hr.hbp): a result field of a scene, by its alias. */
package kd.hr.hbp.common.model.smartsearch.scene;

public class SearchFieldBo {
    private String fieldAlias;
    private String displayName;
    private boolean labelField;
    private boolean displayView;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isLabelField() {
        return labelField;
    }

    public void setLabelField(boolean labelField) {
        this.labelField = labelField;
    }

    public boolean isDisplayView() {
        return displayView;
    }

    public void setDisplayView(boolean displayView) {
        this.displayView = displayView;
    }
}
