package kd.tdc.tdcs.bussiness.application.external;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * bos业务日志服务类
 */
public class BosLogService {
    
    /**
     * 记录本地/国际化业务操作日志
     *
     * @param formId    单据标识
     * @param formView  单据视图
     * @param opKey     操作标识
     * @param opNameRes 操作名称
     * @param desc      日志描述
     * @param KeyWord            关键字
     * @param status             状态
     * @param args               日志描述占位参数

     */
    public static void recordLocalStringOpLogWithNoOp(IFormView formView, String formId, String opKey,
                                                      MultiLangEnumBridge opNameRes, MultiLangEnumBridge desc,
                                                      String KeyWord,
                                                      String status,String... args) {
        // Builds the log entry from a multi-language operation name. The shared recorder fills in
        // the app id, business object, keyword, status and description.
        OpLogAppInfo logAppInfo = new OpLogAppInfo();
        logAppInfo.setOpName(opKey, opNameRes);
        recordLocalStringOpLogOther( formView, formId, desc,KeyWord,status,logAppInfo,args);
    }

    /**
     * 记录本地/国际化业务操作日志
     * 用于非操作执行的地方记录操作日志，需要指定操作id、操作名称和opname对象
     *
     * @param formView  单据视图
     * @param opKey     操作标识
     * @param opNameRes 操作名称
     * @param desc      日志描述
     */
    public static void recordLocalStringOpLogWithNoOp(IFormView formView, String opKey, MultiLangEnumBridge opNameRes,
                                                      MultiLangEnumBridge desc) {
        // This resolves to the varargs overload with no form id, keyword, status or args. The
        // business object then falls back to the view's entity id.
        BosLogService.recordLocalStringOpLogWithNoOp(formView, null, opKey, opNameRes, desc,null,null);
    }

    /**
     * 记录本地/国际化业务操作日志
     * 用于非操作执行的地方记录操作日志，需要指定操作id、操作名称和opname对象
     *
     * @param formId    单据标识
     * @param formView  单据视图
     * @param opKey     操作标识
     * @param opNameRes 操作名称
     * @param desc      日志描述
     */
    public static void recordLocalStringOpLogWithNoOp(IFormView formView, String formId, String opKey,
                                                      MultiLangEnumBridge opNameRes, MultiLangEnumBridge desc) {
        // Same as above, but with an explicit form id. Keyword and status stay unset.
        BosLogService.recordLocalStringOpLogWithNoOp(formView, formId, opKey, opNameRes, desc,null,null);
    }


    /**
     * 记录本地/国际化业务操作日志
     * 用于非操作执行的地方记录操作日志，需要指定操作id、操作名称和opname对象
     *
     * @param formId    单据标识
     * @param formView  单据视图
     * @param opKey     操作标识
     * @param opNameRes 操作名称
     * @param desc      日志描述
     * @param KeyWord            关键字
     * @param status             状态
     * @param args               日志描述占位参数
     */
    public static void recordLocalStringOpLogWithOp(IFormView formView, String formId, String opKey,
                                                    String opNameRes, MultiLangEnumBridge desc, String KeyWord,
                                                    String status ,String... args){
        // Same flow as the multi-language overload, except the operation name is a plain string.
        OpLogAppInfo logAppInfo = new OpLogAppInfo();
        logAppInfo.setOpName(opKey, opNameRes);
        recordLocalStringOpLogOther( formView, formId, desc,KeyWord,status,logAppInfo,args);

    }

    // 封装公共日志记录方法
    private static void recordLocalStringOpLogOther(IFormView formView, String formId,
                                                    MultiLangEnumBridge desc,String KeyWord, String status,
                                                   OpLogAppInfo logAppInfo,String... args){
        // setBizAppID
        String appNumber = formView.getFormShowParameter().getAppId();
        // This is the fallback when the view has no app number or the cache knows no such app. In
        // that case the biz app id is recorded as a single space, not null.
        String appId = " ";
        if (StringUtils.isNotEmpty(appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (null != appInfo) {
                appId = appInfo.getId();
            }
        }
        // After the app id, the business object is set to formId, or to the view's entity id when
        // formId is null or empty.
        logAppInfo.setBizAppID(appId);
       
        // setFormId
        logAppInfo.setBizObjID(HRStringUtils.isNotEmpty(formId) ? formId : formView.getEntityId());
        // setKeyWord
        if (HRStringUtils.isNotEmpty(KeyWord)) {
            // Keyword and status are set only when non-empty. Otherwise OpLogAppInfo keeps its own
            // value for them.
            logAppInfo.setKeyWord(KeyWord);
        }
        // setStatus
        if (HRStringUtils.isNotEmpty(status)) {
            logAppInfo.setStatus(status);
        }
        // setOpDesc
        logAppInfo.setOpDesc(desc, args);
        // The description is already bound to args, which is an empty array for overloads that
        // pass none. The entry is written only after every field is set.
        LogServiceHelper.addLog(logAppInfo);

    }

    /**
     * 记录本地/国际化业务操作日志
     * 用于操作执行的地方记录操作日志，需要指定操作名称和opname对象和opkey
     *
     * @param formId        单据标识
     * @param formView      单据视图
     * @param formOperate   操作
     * @param desc          日志描述
     */
    public static void recordLocalStringOpLogWithOp(IFormView formView, String formId, AbstractOperate formOperate,
                                                    MultiLangEnumBridge desc) {
        // Only the zh_CN text of the operation's name is recorded, whatever the user's locale.
        // Keyword and status stay unset.
        BosLogService.recordLocalStringOpLogWithOp(formView, formId, formOperate.getOperateKey(),
                formOperate.getOperateName().getLocaleValue_zh_CN(), desc, null, null);
    }


    /**
     * 记录本地/国际化业务操作日志
     * 用于操作执行的地方记录操作日志，需要指定操作名称和opname对象和opkey
     *
     * @param formView      单据视图
     * @param formOperate   操作
     * @param desc          日志描述
     */
    public static void recordLocalStringOpLogWithOp(IFormView formView,  AbstractOperate formOperate,
                                                    MultiLangEnumBridge desc) {
        // Same as above without a form id, so the view's entity id becomes the business object.
        BosLogService.recordLocalStringOpLogWithOp(formView, null, formOperate.getOperateKey(),
                formOperate.getOperateName().getLocaleValue_zh_CN(), desc, null, null);
    }


}
