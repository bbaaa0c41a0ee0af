/*
 * Describes one search range offered on the talent search page: its label, search target type,
 * primary key, default search prompt and the fields searched within it. Each of those fields is a
 * SearchRangeFiledVo pairing a range number with a search mode; all properties are plain mutable
 * values with no defaults.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.List;

/** A search range of the scene. */
public class SearchRangeVo {
    private String displayName;
    private String searchTargetType;
    private String primaryKey;
    private String defSearchPrompt;
    /**
     * Null until set, and the list is held as given rather than copied.
     */
    private List<SearchRangeFiledVo> searchRangFieldList;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSearchTargetType() {
        return searchTargetType;
    }

    public void setSearchTargetType(String searchTargetType) {
        this.searchTargetType = searchTargetType;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getDefSearchPrompt() {
        return defSearchPrompt;
    }

    public void setDefSearchPrompt(String defSearchPrompt) {
        this.defSearchPrompt = defSearchPrompt;
    }

    public List<SearchRangeFiledVo> getSearchRangFieldList() {
        return searchRangFieldList;
    }

    public void setSearchRangFieldList(List<SearchRangeFiledVo> searchRangFieldList) {
        this.searchRangFieldList = searchRangFieldList;
    }
}
