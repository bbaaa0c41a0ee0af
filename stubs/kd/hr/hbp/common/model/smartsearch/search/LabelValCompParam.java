/* Stand-in for the host platform (kd.hr.hbp): the input of label value completion. */
package kd.hr.hbp.common.model.smartsearch.search;

public class LabelValCompParam {
    private Long sceneId;
    private String keyword;
    private int size;

    @Override
    public String toString() {
        return "LabelValCompParam{sceneId=" + sceneId + ", keyword=" + keyword + ", size=" + size + "}";
    }

    public Long getSceneId() {
        return sceneId;
    }

    public void setSceneId(Long sceneId) {
        this.sceneId = sceneId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
