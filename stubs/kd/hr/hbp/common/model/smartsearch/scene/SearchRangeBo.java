/* Stand-in for the host platform (kd.hr.hbp): a search range of a scene and its fields. */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.util.List;

import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;

public class SearchRangeBo {
    private Long primaryKey;
    private String displayName;
    private SearchTargetTypeEnum searchTargetType;
    private String defSearchPrompt;
    private List<SearchRangFieldBo> searchRangFieldList;

    public Long getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(Long primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public SearchTargetTypeEnum getSearchTargetType() {
        return searchTargetType;
    }

    public void setSearchTargetType(SearchTargetTypeEnum searchTargetType) {
        this.searchTargetType = searchTargetType;
    }

    public String getDefSearchPrompt() {
        return defSearchPrompt;
    }

    public void setDefSearchPrompt(String defSearchPrompt) {
        this.defSearchPrompt = defSearchPrompt;
    }

    public List<SearchRangFieldBo> getSearchRangFieldList() {
        return searchRangFieldList;
    }

    public void setSearchRangFieldList(List<SearchRangFieldBo> searchRangFieldList) {
        this.searchRangFieldList = searchRangFieldList;
    }
}
