/*
 * Exposes configuration parameters to callers by forwarding each getter unchanged to a
 * CommCfgParamDomainService instance, adding no logic, conversion or caching of its own.
 */
package kd.tdc.tdcs.bussiness.application;

import java.util.List;
import java.util.Map;

import kd.tdc.tdcs.bussiness.ServiceFactory;
import kd.tdc.tdcs.bussiness.domain.cfgparam.CommCfgParamDomainService;

public class CommCfgParamApplicationService {

    /**
     * Initialised per instance through ServiceFactory, so each new application service gets its
     * own freshly built domain service, and a domain class that cannot be built makes construction
     * throw a RuntimeException. ServiceFactory also registers this class, so getService on it
     * builds both objects in turn.
     */
    private CommCfgParamDomainService commCfgParamDomainService = ServiceFactory.getService(CommCfgParamDomainService.class);

    public List<String> getTalentDetailViewConfigParam() {
        return commCfgParamDomainService.getTalentDetailViewConfigParam();
    }

    public Boolean getNeedReason() {
        return commCfgParamDomainService.getNeedReason();
    }

    public Map<String, String> getCardPropsConfigParam() {
        return commCfgParamDomainService.getCardPropsConfigParam();
    }

    public String getCardFieldDefaultIcon() {
        return commCfgParamDomainService.getCardFieldDefaultIcon();
    }

    /**
     * Sizes are returned as String exactly as the domain service supplies them; no parsing to a
     * number happens here.
     */
    public String getHisRecordDefaultSize() {
        return commCfgParamDomainService.getHisRecordDefaultSize();
    }

    public String getAssociationDefaultSize() {
        return commCfgParamDomainService.getAssociationDefaultSize();
    }

    public List<String> getHyperlinkPropertiesConfigParam() {
        return commCfgParamDomainService.getHyperlinkPropertiesConfigParam();
    }

    public Boolean hasTalentpool() {
        return commCfgParamDomainService.hasTalentpool();
    }

    public Boolean hasTalentrecommend() {
        return commCfgParamDomainService.hasTalentrecommend();
    }

    public Boolean hasAttention() {
        return commCfgParamDomainService.hasAttention();
    }

    public Boolean hasHome() {
        return commCfgParamDomainService.hasHome();
    }

    public String getSearchLineSeq() {
        return commCfgParamDomainService.getSearchLineSeq();
    }

    public String showSearchLine() {
        return commCfgParamDomainService.showSearchLine();
    }
}
