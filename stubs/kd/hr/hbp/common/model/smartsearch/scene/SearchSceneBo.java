/* Stand-in for the host platform (kd.hr.hbp): a smart-search scene: its fields, filters, ranges and defaults. */
package kd.hr.hbp.common.model.smartsearch.scene;

import java.util.List;

import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;

public class SearchSceneBo {
    private Long sceneId;
    private String sceneName;
    private Long searchObjId;
    private Long sceneVersion;
    private String defSearchPrompt;
    private SearchCategoryEnum defCategory;
    private SearchKeyLogicEnum defSearchKeyLogic;
    private List<SearchFieldBo> searchFieldList;
    private List<SearchFilterBo> searchFilterList;
    private List<SearchRangeBo> searchRangeList;

    public Long getSceneId() {
        return sceneId;
    }

    public void setSceneId(Long sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public Long getSearchObjId() {
        return searchObjId;
    }

    public void setSearchObjId(Long searchObjId) {
        this.searchObjId = searchObjId;
    }

    public Long getSceneVersion() {
        return sceneVersion;
    }

    public void setSceneVersion(Long sceneVersion) {
        this.sceneVersion = sceneVersion;
    }

    public String getDefSearchPrompt() {
        return defSearchPrompt;
    }

    public void setDefSearchPrompt(String defSearchPrompt) {
        this.defSearchPrompt = defSearchPrompt;
    }

    public SearchCategoryEnum getDefCategory() {
        return defCategory;
    }

    public void setDefCategory(SearchCategoryEnum defCategory) {
        this.defCategory = defCategory;
    }

    public SearchKeyLogicEnum getDefSearchKeyLogic() {
        return defSearchKeyLogic;
    }

    public void setDefSearchKeyLogic(SearchKeyLogicEnum defSearchKeyLogic) {
        this.defSearchKeyLogic = defSearchKeyLogic;
    }

    public List<SearchFieldBo> getSearchFieldList() {
        return searchFieldList;
    }

    public void setSearchFieldList(List<SearchFieldBo> searchFieldList) {
        this.searchFieldList = searchFieldList;
    }

    public List<SearchFilterBo> getSearchFilterList() {
        return searchFilterList;
    }

    public void setSearchFilterList(List<SearchFilterBo> searchFilterList) {
        this.searchFilterList = searchFilterList;
    }

    public List<SearchRangeBo> getSearchRangeList() {
        return searchRangeList;
    }

    public void setSearchRangeList(List<SearchRangeBo> searchRangeList) {
        this.searchRangeList = searchRangeList;
    }
}
