/* Stand-in for the host platform (kd.hr.hbp): the parameters of a smart search. */
package kd.hr.hbp.common.model.smartsearch.search;

import java.util.List;

import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchTargetTypeEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchRangFieldBo;

public class SearchParam {
    private Long sceneId;
    private Long searchObjId;
    private Long sceneVersion;
    private String pageId;
    private String searchContent;
    private SearchCategoryEnum category;
    private SearchKeyLogicEnum searchKeyLogic;
    private SearchTargetTypeEnum searchTargetType;
    private List<SearchRangFieldBo> searchRangFieldList;
    private List<LabelValCompResp> labelValCompSelList;
    private String permCtlDymNum;
    private String permCtlAppNum;
    private boolean recordSearchLog;

    public SearchParam() {
    }

    public SearchParam(Long sceneId, Long searchObjId, SearchCategoryEnum category, SearchKeyLogicEnum searchKeyLogic) {
        this.sceneId = sceneId;
        this.searchObjId = searchObjId;
        this.category = category;
        this.searchKeyLogic = searchKeyLogic;
    }

    public Long getSceneId() {
        return sceneId;
    }

    public void setSceneId(Long sceneId) {
        this.sceneId = sceneId;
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

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public SearchCategoryEnum getCategory() {
        return category;
    }

    public void setCategory(SearchCategoryEnum category) {
        this.category = category;
    }

    public SearchKeyLogicEnum getSearchKeyLogic() {
        return searchKeyLogic;
    }

    public void setSearchKeyLogic(SearchKeyLogicEnum searchKeyLogic) {
        this.searchKeyLogic = searchKeyLogic;
    }

    public SearchTargetTypeEnum getSearchTargetType() {
        return searchTargetType;
    }

    public void setSearchTargetType(SearchTargetTypeEnum searchTargetType) {
        this.searchTargetType = searchTargetType;
    }

    public List<SearchRangFieldBo> getSearchRangFieldList() {
        return searchRangFieldList;
    }

    public void setSearchRangFieldList(List<SearchRangFieldBo> searchRangFieldList) {
        this.searchRangFieldList = searchRangFieldList;
    }

    public List<LabelValCompResp> getLabelValCompSelList() {
        return labelValCompSelList;
    }

    public void setLabelValCompSelList(List<LabelValCompResp> labelValCompSelList) {
        this.labelValCompSelList = labelValCompSelList;
    }

    public String getPermCtlDymNum() {
        return permCtlDymNum;
    }

    public void setPermCtlDymNum(String permCtlDymNum) {
        this.permCtlDymNum = permCtlDymNum;
    }

    public String getPermCtlAppNum() {
        return permCtlAppNum;
    }

    public void setPermCtlAppNum(String permCtlAppNum) {
        this.permCtlAppNum = permCtlAppNum;
    }

    public boolean isRecordSearchLog() {
        return recordSearchLog;
    }

    public void setRecordSearchLog(boolean recordSearchLog) {
        this.recordSearchLog = recordSearchLog;
    }
}
