/* Stand-in for the host platform (tlmg ITLMGPortraitService): the form of a talent file from the store. */
package kd.bos.stub.app;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public class TLMGPortraitService {

    /** The talent file form of params' talentfile; fails when there is no such file. */
    public HRMServiceResult showTalentForm(Map<String, Object> params) {
        Object fileId = params.get("talentfile");
        if (fileId == null || !new HRBaseServiceHelper("tlmg_talentfile").isExists(fileId)) {
            return HRMServiceResult.fail("No talent file " + fileId);
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("tlmg_talentfile");
        parameter.setCustomParams(params);
        return HRMServiceResult.success(parameter);
    }
}
