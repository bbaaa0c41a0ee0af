/* Stand-in for the host platform (kd.hr.hbp): saves changed history-model rows as their new current version. */
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.hr.hbp.business.application.newhismodel.IHisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class HisModelController implements IHisModelController {
    private static final String EFFECTIVE = "1";
    private static final String EXPIRED = "2";

    /**
     * Each given row becomes the current version (effective at once when effImmediately); the stored row it
     * replaces is kept as a history version under a new id. With atomicTrans a failure undoes every write.
     */
    @Override
    public void batchHisVersionChange(HisVersionParamListBo paramList) {
        try (TXHandle tx = TX.required()) {
            try {
                for (HisVersionParamBo param : paramList.getListHisVersionParamBo()) {
                    String entity = param.getEntityNumber() != null ? param.getEntityNumber()
                            : paramList.getMainEntityNumber();
                    HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
                    for (DynamicObject row : param.getHisDyns()) {
                        DynamicObject previous = helper.queryOne(row.getPkValue());
                        if (previous != null) {
                            DynamicObject history = helper.generateEmptyDynamicObject();
                            HRDynamicObjectUtils.copy(previous, history);
                            history.set("id", 0L);
                            history.set("iscurrentversion", flag(history, "iscurrentversion", false));
                            history.set("datastatus", EXPIRED);
                            helper.saveOne(history);
                        }
                        row.set("iscurrentversion", flag(row, "iscurrentversion", true));
                        if (paramList.isEffImmediately()) {
                            row.set("datastatus", EFFECTIVE);
                        }
                        helper.saveOne(row);
                    }
                }
            } catch (RuntimeException e) {
                if (paramList.isAtomicTrans()) {
                    tx.markRollback();
                }
                throw e;
            }
        }
    }

    /** A boolean property takes true/false, a text one "1"/"0". */
    private static Object flag(DynamicObject row, String name, boolean on) {
        IDataEntityProperty property = row.getDataEntityType().getProperty(name);
        if (property instanceof DynamicProperty && "boolean".equals(((DynamicProperty) property).getKind())) {
            return on;
        }
        return on ? "1" : "0";
    }
}
