/* Stand-in for the host platform (kd.hr.hbp): one field value of a hit with its type and label flags. */
package kd.hr.hbp.common.model.smartsearch.search;

public class SmartSearchData {
    private String fieldAlias;
    private Object value;
    private String valueType;
    private String dbStoreValue;
    private boolean label;
    private boolean array;

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getDbStoreValue() {
        return dbStoreValue;
    }

    public void setDbStoreValue(String dbStoreValue) {
        this.dbStoreValue = dbStoreValue;
    }

    public boolean isLabel() {
        return label;
    }

    public void setLabel(boolean label) {
        this.label = label;
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }
}
