/*
 * Names each configuration parameter the talent search reads, so callers look up its row by
 * getNumber instead of repeating the literal.
 */
package kd.tdc.tdcs.enums.cfgparam;

/** Configuration parameters: each number is the number of a tdcs_cfgparam row. */
public enum CommCfgParamEnum {
    TALENTDETAILVIEW("talentdetailview"),
    NEEDATTENTIONREASON("needattentionreason"),
    TALENTSEARCH_CARDPROPS("talentsearchcardprops"),
    SEARCH_DEFAULT_FIELD_ICON("searchdefaultfieldicon"),
    SEARCH_HIS_RECORD_SIZE("searchhisrecordsize"),
    SEARCH_ASSOCIATION_SIZE("searchassociationsize"),
    TALENTSEARCH_HYPERLINKPROPERTIES("talentsearchhyperlinkproperties"),
    TALENTSEARCH_ENABLE_TALENTPOOL("talentsearchenabletalentpool"),
    TALENTSEARCH_ENABLE_TALENTRECOMMEND("talentsearchenabletalentrecommend"),
    TALENTSEARCH_ENABLE_ATTENTION("talentsearchenableattention"),
    TALENTSEARCH_HOME_TYPE("talentsearchhometype"),
    TALENTSEARCH_SEARCHLINE_SEQ("talentsearchsearchlineseq"),
    /**
     * Its row number doesn't follow the constant name, so only getNumber gives the right key.
     */
    TALENTSEARCH_SHOW_SEARCHLINE("isshowsearchmatch");

    private final String number;

    CommCfgParamEnum(String number) {
        this.number = number;
    }

    /**
     * The test helper saves parameter rows with this value as their number field.
     */
    public String getNumber() {
        return number;
    }
}
