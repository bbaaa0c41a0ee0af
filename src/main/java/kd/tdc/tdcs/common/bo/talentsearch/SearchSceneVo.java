/*
 * Holds a search scene in the shape the talent search page consumes: its identity and display
 * name, the search object, the fields it searches, its defaults for prompt, category and key
 * logic, and the filters and ranges the page offers. The filters are FilterConditionVo objects
 * with their FilterOptionVo options, and the ranges are SearchRangeVo objects with their field
 * lists, so one instance carries the whole configuration tree for the page. All properties are
 * plain mutable values, null until set.
 */
package kd.tdc.tdcs.common.bo.talentsearch;

import java.util.List;

import kd.hr.hbp.common.model.smartsearch.scene.SearchFieldBo;

/** The search scene as the talent search page shows it. */
public class SearchSceneVo {
    private String displayname;
    private String sceneId;
    private String sceneName;
    private String searchObjId;
    /**
     * Uses the platform's SearchFieldBo directly rather than a view type of this package.
     */
    private List<SearchFieldBo> searchFieldList;
    private String defSearchPrompt;
    private String sceneVersion;
    private String defCategory;
    private String defSearchKeyLogic;
    /**
     * Each entry carries its own option list and its common and custom flags.
     */
    private List<FilterConditionVo> filterCondition;
    /**
     * Each range lists its own searched fields with their search modes.
     */
    private List<SearchRangeVo> searchRange;

    public String getDisplayname() {
        return displayname;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getSearchObjId() {
        return searchObjId;
    }

    public void setSearchObjId(String searchObjId) {
        this.searchObjId = searchObjId;
    }

    public List<SearchFieldBo> getSearchFieldList() {
        return searchFieldList;
    }

    public void setSearchFieldList(List<SearchFieldBo> searchFieldList) {
        this.searchFieldList = searchFieldList;
    }

    public String getDefSearchPrompt() {
        return defSearchPrompt;
    }

    public void setDefSearchPrompt(String defSearchPrompt) {
        this.defSearchPrompt = defSearchPrompt;
    }

    public String getSceneVersion() {
        return sceneVersion;
    }

    public void setSceneVersion(String sceneVersion) {
        this.sceneVersion = sceneVersion;
    }

    public String getDefCategory() {
        return defCategory;
    }

    public void setDefCategory(String defCategory) {
        this.defCategory = defCategory;
    }

    public String getDefSearchKeyLogic() {
        return defSearchKeyLogic;
    }

    public void setDefSearchKeyLogic(String defSearchKeyLogic) {
        this.defSearchKeyLogic = defSearchKeyLogic;
    }

    public List<FilterConditionVo> getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(List<FilterConditionVo> filterCondition) {
        this.filterCondition = filterCondition;
    }

    public List<SearchRangeVo> getSearchRange() {
        return searchRange;
    }

    public void setSearchRange(List<SearchRangeVo> searchRange) {
        this.searchRange = searchRange;
    }
}
