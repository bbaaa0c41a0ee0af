/*
 * Reads named configuration values from the tdcs_cfgparam entity and turns them into typed results
 * for callers. Every getter goes through getConfigParamByNumber, which looks up one row by its
 * number field and returns its value text or null. The enum overload only supplies that number. On
 * top of this, the flag getters map the text "1" to TRUE, the list getters split comma-separated
 * text, and getCardPropsConfigParam splits key=value pairs into a map. Nothing is cached, so each
 * call queries again through the shared helper.
 */
package kd.tdc.tdcs.bussiness.domain.cfgparam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.tdcs.enums.cfgparam.CommCfgParamEnum;

public class CommCfgParamDomainService {
    /**
     * This must stay declared above PARAM_HELPER: static fields are set in textual order, and the
     * helper below reads this name while the class initialises.
     */
    private static String TDCS_CFGPARAM = "tdcs_cfgparam";
    private static final HRBaseServiceHelper PARAM_HELPER =
            new HRBaseServiceHelper(CommCfgParamDomainService.TDCS_CFGPARAM);


    public String getConfigParamByNumber(String number) {
        QFilter qFilter=new QFilter("number","=",number);
        // Only the value field is selected; when no row has this number, the method returns null.
        DynamicObject paramDynamicObject = PARAM_HELPER.queryOriginalOne("value", new QFilter[]{qFilter});
        if(null!=paramDynamicObject){
            return paramDynamicObject.getString("value");
        }
        return null;
    }

    public String getConfigParamByNumber(CommCfgParamEnum cfgParamEnum) {
        return getConfigParamByNumber(cfgParamEnum.getNumber());
    }

    public List<String> getTalentDetailViewConfigParam(){
        String value=getConfigParamByNumber(CommCfgParamEnum.TALENTDETAILVIEW);
        // Null, empty or blank-only text gives null rather than an empty list, so callers must
        // check for null.
        if(null==value||value.trim().length()==0){
            return null;
        }
        // Items are not trimmed, and String.split drops trailing empty items, so "a, b," gives [a,
        // " b"].
        String[] values = value.split(",");
        return new ArrayList<>(Arrays.asList(values));
    }

    public Boolean getNeedReason() {
        String value = getConfigParamByNumber(CommCfgParamEnum.NEEDATTENTIONREASON);
        // Only the exact text "1" counts as enabled; null, "true" or " 1" all give FALSE. The
        // has... getters below follow the same rule.
        if("1".equals(value)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }


    public Map<String, String> getCardPropsConfigParam(){
        String value=getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_CARDPROPS);
        if(null==value||value.trim().length()==0){
            return null;
        }
        String[] values = value.split(",");
        List<String> list=new ArrayList<String>(Arrays.asList(values));
        Map<String, String>	map = new HashMap<>(list.size());
        list.forEach(o -> {
            // Each item must contain "=" and only the first two parts are kept, so "a=b=c" maps a
            // to b. An item with no "=" leaves keys[1] out of range, and a repeated key keeps its
            // last value. Example: "name=icon1,age=icon2" gives {name=icon1, age=icon2}.
            String[] keys =  o.split("=");
            map.put(keys[0],keys[1]);
        });
        return map;
    }
    public String getCardFieldDefaultIcon(){
        return getConfigParamByNumber(CommCfgParamEnum.SEARCH_DEFAULT_FIELD_ICON);
    }

    /**
     * The size is returned as raw text; parsing it is left to the caller.
     */
    public String getHisRecordDefaultSize(){
        return getConfigParamByNumber(CommCfgParamEnum.SEARCH_HIS_RECORD_SIZE);
    }

    public String getAssociationDefaultSize(){
        return getConfigParamByNumber(CommCfgParamEnum.SEARCH_ASSOCIATION_SIZE);
    }

    public List<String> getHyperlinkPropertiesConfigParam(){
        String value=getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_HYPERLINKPROPERTIES);
        if(null==value||value.trim().length()==0){
            return null;
        }
        String[] values = value.split(",");
        return new ArrayList<>(Arrays.asList(values));
    }

    public Boolean hasTalentpool() {
        String value = getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_ENABLE_TALENTPOOL);
        if("1".equals(value)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public Boolean hasTalentrecommend() {
        String value = getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_ENABLE_TALENTRECOMMEND);
        if("1".equals(value)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public Boolean hasAttention() {
        String value = getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_ENABLE_ATTENTION);
        if("1".equals(value)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public Boolean hasHome() {
        String value = getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_HOME_TYPE);
        if("1".equals(value)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public String getSearchLineSeq() {
        return getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_SEARCHLINE_SEQ);
    }

    public String showSearchLine() {
        return getConfigParamByNumber(CommCfgParamEnum.TALENTSEARCH_SHOW_SEARCHLINE);
    }
}
