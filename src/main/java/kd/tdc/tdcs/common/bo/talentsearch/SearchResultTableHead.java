/*
 * Describes one column of the talent search result table: the row key it shows, its caption,
 * whether it renders as a link, whether it is locked and its width.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

/** One column of the talent search table. */
public class SearchResultTableHead {
    private String code;
    private String name;
    private boolean hyperlink;
    private boolean lock;
    /**
     * Zero until set; TableSizeEnum holds the widths of the locked name and number columns.
     */
    private int width;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
