package kd.tdc.tdcs.common.constants.talentsearch;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Field lists of the talent search result rows (keys are field aliases or row keys). */
public final class TalentSearchConstants {
    /** Row keys copied into a card as they are. */
    public static final List<String> SPECIFIC_FIELD_LIST = Collections.unmodifiableList(
            Arrays.asList("boid", "label", "isAttention", "customline"));

    /** Scene fields shown in the card head as plain text, not as icon details. */
    public static final List<String> NOT_ICON_FIELD_LIST = Collections.unmodifiableList(
            Arrays.asList("name", "number", "hrpi_pernontsprop.headsculpture"));

    /** Fields every search queries: the row id, the fields the nested-row selection and the preset extension read. */
    public static final List<String> QUERY_LIST = Collections.unmodifiableList(Arrays.asList(
            "id",
            "hrpi_empposorgrel.isprimary", "hrpi_empposorgrel.businessstatus", "hrpi_empposorgrel.islatestrecord",
            "hrpi_empjobrel.businessstatus",
            "tlmg_talentfile.datastatus", "tlmg_talentfile.brled",
            "tdcs_reviewresult.reviewposition", "tdcs_reservetalent.talentpool.name", "tdcs_performanceint.entryentity1.grade"));

    /** Keys whose list value is joined with "、" in a card. */
    public static final List<String> MORE_LIST = Collections.unmodifiableList(Arrays.asList("search"));

    private TalentSearchConstants() {
    }
}
