package kd.tdc.tdcs.bussiness.application;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 权限应用服务
 */
public class PermissionApplicationService {

    /**
     * 获取当前用户在指定应用、实体、权限项下的数据规则
     *
     * @param appId        应用编码
     * @param entityNumber 实体编码
     * @param permItemId   权限项id
     * @return 数据规则过滤条件，无规则时为 null
     */
    public static QFilter getDataRule(String appId, String entityNumber, String permItemId) {
        // Same hrcs call as ExternalService.buildDataPermFilters, with the given permission item.
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRule", new Object[]{RequestContext.get().getCurrUserId(),
                        AppMetadataCache.getAppInfo(appId).getId(), entityNumber, permItemId, null});
    }
}
