/* Stand-in for the host platform (kd.bos): app parameters per app, view type, org and account book, held in memory. */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.entity.param.ParamOperationResult;

public class SystemParamServiceHelper {

    private static final Map<String, Map<String, Object>> PARAMS = new HashMap<>();

    /** A copy of the parameters saved for the scope (empty when none). */
    public static synchronized Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        Map<String, Object> saved = PARAMS.get(key(appParam.getAppId(), appParam.getViewType(), appParam.getOrgId(),
                appParam.getActBookId()));
        return saved == null ? new HashMap<>() : new HashMap<>(saved);
    }

    public static Object loadAppParameterFromCache(AppParam appParam, String paramKey) {
        return loadAppParameterFromCache(appParam).get(paramKey);
    }

    /** Adds the given parameters to the scope's, replacing those of the same name. */
    public static synchronized ParamOperationResult saveAppParameter(String viewType, Long orgId, Long actBookId,
                                                                     String appId, Map<String, Object> params) {
        PARAMS.computeIfAbsent(key(appId, viewType, orgId, actBookId), k -> new HashMap<>()).putAll(params);
        ParamOperationResult result = new ParamOperationResult();
        result.setSuccess(true);
        return result;
    }

    public static synchronized void clear() {
        PARAMS.clear();
    }

    private static String key(String appId, String viewType, Long orgId, Long actBookId) {
        return appId + "|" + viewType + "|" + orgId + "|" + actBookId;
    }
}
