/* Stand-in for the host platform (kd.hr.hbp): versions of history-model rows. */
package kd.hr.hbp.business.application.newhismodel;

import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;

public interface IHisModelController {

    void batchHisVersionChange(HisVersionParamListBo paramList);
}
