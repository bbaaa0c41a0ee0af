/*
 * Resolves service objects from a fixed registry that maps a lookup name, normally a class's
 * simple name, to a fully qualified implementation class, and builds a new instance by reflection
 * on every request. The registry is filled once by the static initializer and only read
 * afterwards. getService(Class) derives the key from the requested type and delegates to
 * getService(String), which does the lookup and instantiation. getServiceNoNeedRegister skips the
 * registry entirely. Nothing is cached, and every failure surfaces as an unchecked
 * RuntimeException.
 */
package kd.tdc.tdcs.bussiness;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    /**
     * Keys are simple class names without a package, so two services sharing a simple name cannot
     * both be registered: a later put with the same key replaces the earlier entry. Values must
     * name concrete classes with an accessible no-argument constructor, because getService(String)
     * instantiates them with newInstance.
     */
    private static final Map<String,String> SERVICE_MAP = new HashMap<>(16);
    static {
        SERVICE_MAP.put("BosLogService","kd.tdc.tdcs.bussiness.application.external.BosLogService");
        SERVICE_MAP.put("ExternalService","kd.tdc.tdcs.bussiness.application.external.ExternalService");
        //应用层服务
        SERVICE_MAP.put("CommOrgApplicationService","kd.tdc.tdcs.bussiness.application.CommOrgApplicationService");
        SERVICE_MAP.put("HbjmJobApplicationService","kd.tdc.tdcs.bussiness.application.external.HbjmJobApplicationService");
        SERVICE_MAP.put("CommOrgFrameApplicationService","kd.tdc.tdcs.bussiness.application.CommOrgFrameApplicationService");
        SERVICE_MAP.put("TenureApplicationService","kd.tdc.tdcs.bussiness.application.TenureApplicationService");
        SERVICE_MAP.put("CertGroupApplicationService","kd.tdc.tdcs.bussiness.application.CertGroupApplicationService");
        SERVICE_MAP.put("CerProcessRecordApplicationService","kd.tdc.tdcs.bussiness.application.CerProcessRecordApplicationService");
        SERVICE_MAP.put("CommUserApplicationService","kd.tdc.tdcs.bussiness.application.CommUserApplicationService");
        SERVICE_MAP.put("CommFrameApplicationService","kd.tdc.tdcs.bussiness.application.CommFrameApplicationService");
        SERVICE_MAP.put("TalentFileApplicationService","kd.tdc.tdcs.bussiness.application.TalentFileApplicationService");
        SERVICE_MAP.put("JobGradeAssessApplicationService","kd.tdc.tdcs.bussiness.application.JobGradeAssessApplicationService");
        SERVICE_MAP.put("TalentPoolApplicationService","kd.tdc.tdcs.bussiness.application.TalentPoolApplicationService");
        SERVICE_MAP.put("ReviewResultApplicationService","kd.tdc.tdcs.bussiness.application.ReviewResultApplicationService");
        SERVICE_MAP.put("BizObjApplycationService","kd.tdc.tdcs.bussiness.application.BizObjApplycationService");
        SERVICE_MAP.put("CommCfgParamApplicationService","kd.tdc.tdcs.bussiness.application.CommCfgParamApplicationService");
        SERVICE_MAP.put("PerformanceApplicationService","kd.tdc.tdcs.bussiness.application.PerformanceApplicationService");
        SERVICE_MAP.put("SucpTypeApplicationService","kd.tdc.tdcs.bussiness.application.SucpTypeApplicationService");
        //领域层服务
        SERVICE_MAP.put("ICommOrgUserService", "kd.tdc.tdcs.bussiness.service.domain.service.impl.CommOrgUserServiceImpl");
        SERVICE_MAP.put("CommOrgDomainService","kd.tdc.tdcs.bussiness.domain.commorg.service.CommOrgDomainService");
        SERVICE_MAP.put("CommOrgUserDomainService","kd.tdc.tdcs.bussiness.domain.commorguser.service.CommOrgUserDomainService");
        SERVICE_MAP.put("CertGroupDomainService","kd.tdc.tdcs.bussiness.domain.certgroup.service.CertGroupDomainService");
        SERVICE_MAP.put("CommOrgJobService","kd.tdc.tdcs.bussiness.domain.commorg.entityservice.CommOrgJobService");
        SERVICE_MAP.put("TenureDomainService","kd.tdc.tdcs.bussiness.domain.tenure.service.TenureDomainService");
        SERVICE_MAP.put("OutRepRecordDomainService","kd.tdc.tdcs.bussiness.domain.tenure.service.OutRepRecordDomainService");
        SERVICE_MAP.put("CerProcessRecordDomainService","kd.tdc.tdcs.bussiness.domain.cerprocess.CerProcessRecordDomainService");
        SERVICE_MAP.put("CoordinationMsgDomainService","kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationMsgDomainService");
        SERVICE_MAP.put("CoordinationTaskDomainService","kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationTaskDomainService");
        SERVICE_MAP.put("CoordSubscriberDomainService","kd.tdc.tdcs.bussiness.domain.coordination.service.CoordSubscriberDomainService");
        SERVICE_MAP.put("CoordTaskLogDomainService","kd.tdc.tdcs.bussiness.domain.coordination.service.CoordTaskLogDomainService");
        SERVICE_MAP.put("CoordinationValidatorDomainService","kd.tdc.tdcs.bussiness.domain.coordination.service.CoordinationValidatorDomainService");
        SERVICE_MAP.put("CoordPublisherDomainService","kd.tdc.tdcs.bussiness.domain.coordination.service.CoordPublisherDomainService");
        SERVICE_MAP.put("CoordinationApplicationService","kd.tdc.tdcs.bussiness.application.CoordinationApplicationService");
        SERVICE_MAP.put("TalentFileDomainService","kd.tdc.tdcs.bussiness.domain.talentfile.TalentFileDomainService");
        SERVICE_MAP.put("ReviewResultDomainService","kd.tdc.tdcs.bussiness.domain.reviewresult.ReviewResultDomainService");
        SERVICE_MAP.put("HrpiService","kd.tdc.tdcs.bussiness.application.external.HrpiService");
        SERVICE_MAP.put("HaosService","kd.tdc.tdcs.bussiness.application.external.HaosService");
        SERVICE_MAP.put("ReserveTalentDomainService","kd.tdc.tdcs.bussiness.domain.talentpool.reservetalent.ReserveTalentDomainService");
        SERVICE_MAP.put("TalentPoolDomainService","kd.tdc.tdcs.bussiness.domain.talentpool.pool.TalentPoolDomainService");
        SERVICE_MAP.put("JobGradeDomainService","kd.tdc.tdcs.bussiness.domain.jobgrade.JobGradeDomainService");
        SERVICE_MAP.put("CommCfgParamDomainService","kd.tdc.tdcs.bussiness.domain.cfgparam.CommCfgParamDomainService");
        SERVICE_MAP.put("PerformanceDomainService","kd.tdc.tdcs.bussiness.domain.performance.PerformanceDomainService");
        SERVICE_MAP.put("SucpTypeDomainService","kd.tdc.tdcs.bussiness.domain.sucp.SucpTypeDomainService");
        SERVICE_MAP.put("CommOrgFrameService","kd.tdc.tdcs.bussiness.domain.commorg.entityservice.CommOrgFrameService");
        SERVICE_MAP.put("BizObjDomainService","kd.tdc.tdcs.bussiness.domain.meta.BizObjDomainService");
        // Only the class name string is stored, so kd.bos.log.service.LogServiceImpl is loaded by
        // Class.forName when getService("ILogService") runs, not during registration; if it is not
        // visible to this class's loader, the failure appears only at that call.
        SERVICE_MAP.put("ILogService","kd.bos.log.service.LogServiceImpl");
        SERVICE_MAP.put("FormCommonService","kd.tdc.tdcs.bussiness.formservice.FormCommonService");
        SERVICE_MAP.put("CommOrgService","kd.tdc.tdcs.bussiness.formservice.comm.CommOrgService");
    }

    /**
     * Uses only getSimpleName(), so the package of clazz is ignored: for
     * CommCfgParamDomainService.class the key is "CommCfgParamDomainService", which resolves to
     * kd.tdc.tdcs.bussiness.domain.cfgparam.CommCfgParamDomainService. The cast is unchecked
     * because T is erased, so a registered class that does not match T fails with
     * ClassCastException where the caller assigns the result.
     */
    public static  <T> T getService(Class<T> clazz) {
        return (T) getService(clazz.getSimpleName());
    }

    /**
     * Needs no registry entry, but clazz itself must be a concrete class with an accessible
     * no-argument constructor; an interface or abstract type makes newInstance throw, which is
     * rethrown as a RuntimeException keeping the original message and cause.
     */
    public static  <T> T getServiceNoNeedRegister(Class<T> clazz) {
        String className = clazz.getName();
        try {
            Class clz = Class.forName(className);
            return (T) clz.newInstance();
        } catch (Exception exp){
            throw new RuntimeException(exp.getMessage(),exp);
        }
    }

    /**
     * A name absent from the registry, including null since HashMap accepts a null key, yields a
     * null class name and is reported before any reflection is attempted. Each successful call
     * returns a distinct new object, so no state is shared between callers.
     */
    public static Object getService(String serviceName) {
        String className =  SERVICE_MAP.get(serviceName);
        if (className == null){
            // The text is loaded through ResManager under resource key ServiceFactory_0 and
            // formatted with Locale.ROOT, so the %s substitution does not depend on the default
            // locale.
            throw new RuntimeException(String.format(Locale.ROOT,ResManager.loadKDString("未找到%s对应的服务实现。","ServiceFactory_0","tdc-tdcs-business"),serviceName));
        }
        try {
            Class clz = Class.forName(className);
            return clz.newInstance();
        } catch (Exception exp){
            throw new RuntimeException(String.format(Locale.ROOT,ResManager.loadKDString("未找到%s对应的服务实现。","ServiceFactory_0","tdc-tdcs-business"),serviceName),exp);
        }
    }

}
