/* Stand-in for the host platform (talp ITALPService): the talent pool app's permissions, bill forms and bills from the store. */
package kd.bos.stub.app;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TALPService {
    static final String APP = "talp";
    static final String POOL_BILL = "talp_entryexitpoolbase";
    static final String RECOMMEND = "talp_talentrecommend";
    static final String NEW_PERM = "new";
    /** Status of a bill waiting for approval. */
    static final String PENDING = "B";

    public Boolean hasNewEntryPoolPerm() {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), APP, POOL_BILL, NEW_PERM);
    }

    public Boolean hasNewRecommendPerm() {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), APP, RECOMMEND, NEW_PERM);
    }

    public BillShowParameter buildEntryExitPoolFsp(String billType) {
        BillShowParameter parameter = newBill(POOL_BILL);
        parameter.setCustomParam("billtype", billType);
        return parameter;
    }

    public BillShowParameter getTalentRecommendForm(Map<String, Object> params) {
        BillShowParameter parameter = newBill(RECOMMEND);
        parameter.setCustomParams(params);
        return parameter;
    }

    /** Recommendation id -> the selected fields of that recommendation (refs as ids). */
    public Map<Long, Map<String, Object>> queryRecommendInfoByIds(String selectFields, List<Long> ids) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper(RECOMMEND).query(selectFields, new QFilter[]{new QFilter("id", "in", ids)})) {
            Map<String, Object> info = new HashMap<>();
            for (String field : selectFields.split(",")) {
                Object value = row.get(field.trim());
                info.put(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.put(row.getLong("id"), info);
        }
        return result;
    }

    /** Bill type -> number of entry/exit bills of the pools. */
    public Map<String, Object> countEntryExitPoolNumber(List<Long> poolIds) {
        Map<String, Object> result = new HashMap<>();
        for (DynamicObject bill : new HRBaseServiceHelper(POOL_BILL).query("billtype", new QFilter[]{new QFilter("talentpool", "in", poolIds)})) {
            result.merge(bill.getString("billtype"), 1, (a, b) -> (Integer) a + (Integer) b);
        }
        return result;
    }

    public int countPendingRecommends(List<Long> poolIds) {
        return new HRBaseServiceHelper(RECOMMEND).count(RECOMMEND, new QFilter[]{
                new QFilter("talentpool", "in", poolIds), new QFilter("billstatus", "=", PENDING)});
    }

    /** Records that the managers of the pools changed, for talp to refresh its pool permissions. */
    public void poolPermChange(List<Long> poolIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("talp_poolpermchange");
        Date now = new Date();
        for (Long poolId : poolIds) {
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("talentpool", poolId);
            row.set("changetime", now);
            helper.saveOne(row);
        }
    }

    private static BillShowParameter newBill(String formId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setBillStatus(BillOperationStatus.ADDNEW);
        return parameter;
    }
}
