/* Stand-in for the host platform (kd.hr.hbp): completes a keyword to label values (hrcs_label) of a scene's label fields. */
package kd.hr.hbp.business.service.smartsearch;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompParam;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompResp;

public class LabelValCompletionService {

    /** Label values containing the keyword (ignoring case), at most size of them when size is positive. */
    public static HrApiResponse<List<LabelValCompResp>> completion(LabelValCompParam param) {
        DynamicObject scene = param.getSceneId() == null ? null : SearchSceneService.loadScene(param.getSceneId());
        if (scene == null || scene.getDynamicObject("searchobj") == null) {
            return HrApiResponse.fail("No search scene " + param.getSceneId());
        }
        List<LabelValCompResp> result = new ArrayList<>();
        String keyword = param.getKeyword() == null ? "" : param.getKeyword().trim().toLowerCase();
        if (keyword.isEmpty()) {
            return HrApiResponse.success(result);
        }
        for (DynamicObject field : SearchSceneService.labelFields(scene.getDynamicObject("searchobj")).values()) {
            DynamicObject label = field.getDynamicObject("label");
            if (label == null) {
                continue;
            }
            for (DynamicObject value : label.getDynamicObjectCollection("entryentitylabelvalue")) {
                String text = value.getString("labelvalue");
                if (text == null || !text.toLowerCase().contains(keyword)) {
                    continue;
                }
                if (param.getSize() > 0 && result.size() >= param.getSize()) {
                    return HrApiResponse.success(result);
                }
                LabelValCompResp resp = new LabelValCompResp();
                resp.setDisplayName(text);
                resp.setLabelValKey(value.getLong("id"));
                resp.setFieldAlias(field.getString("fieldalias"));
                resp.setLabelFilterProp(field.getString("fieldalias"));
                result.add(resp);
            }
        }
        return HrApiResponse.success(result);
    }
}
