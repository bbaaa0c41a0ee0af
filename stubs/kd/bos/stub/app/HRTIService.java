/* Stand-in for the host platform (hrti IHRTIService): the talent portrait form of a person in a portrait scene. */
package kd.bos.stub.app;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;

public class HRTIService {

    /** The portrait form of params' person in params' scene; fails for an unknown person or no scene. */
    public HRMServiceResult showTalentPortrait(Map<String, Object> params) {
        Object person = params.get("person");
        if (person == null || !new HRBaseServiceHelper("hrpi_person").isExists(person)) {
            return HRMServiceResult.fail("No person " + person);
        }
        if (params.get("sceneNumber") == null) {
            return HRMServiceResult.fail("No portrait scene");
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrti_portrait");
        parameter.setCustomParams(params);
        return HRMServiceResult.success(parameter);
    }
}
