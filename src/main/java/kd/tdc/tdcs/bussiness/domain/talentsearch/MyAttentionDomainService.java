/*
 * Builds the list of "my attention" records that tie one user to a set of employees, reusing
 * stored rows where they exist and generating new ones where they don't.
 * getAttentionDynamicObjects loads the user's existing rows through getAttention and keys them by
 * employee id. For each requested employee it then either refreshes the stored row from an
 * optional source object through assignSource or creates a new row from that source. The rows are
 * returned but not saved here. getAttentionByUserId reads a narrow id, employee and user
 * projection of all of a user's rows.
 */
package kd.tdc.tdcs.bussiness.domain.talentsearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class MyAttentionDomainService {
    /**
     * One shared helper bound to the tdcs_myattention entity serves every query and generates
     * every new row.
     */
    private static HRBaseServiceHelper attentionServiceHelper = new HRBaseServiceHelper("tdcs_myattention");

    public static List<DynamicObject> getAttentionDynamicObjects(DynamicObject sourceDynamicObject, Long currentUserId, List<Long> employeeIds) {
        // The result holds one row per entry of employeeIds, in input order. A repeated id adds
        // the same stored row twice, or two separate new rows.
        List<DynamicObject> attentions = new ArrayList<>(employeeIds.size());
        DynamicObject[] myattentions = getAttention(employeeIds, currentUserId);
        List<Long> myemployeeIds = Arrays.stream(myattentions).map((o) -> {
            return o.getLong("employeeid.id");
        }).collect(Collectors.toList());
        // Collectors.toMap throws IllegalStateException on a duplicate key, so this relies on
        // there being at most one stored row per user and employee.
        Map<Long, DynamicObject> myattentionMap = Arrays.stream(myattentions).collect(Collectors.toMap((obj) -> {
            return obj.getLong("employeeid.id");
        }, (obj) -> {
            return obj;
        }));
        for (Long employee : employeeIds) {
            DynamicObject row;
            if (!CollectionUtils.isEmpty(myemployeeIds) && myemployeeIds.contains(employee)) {
                row = myattentionMap.get(employee);
                if (Objects.nonNull(row)) {
                    assignSource(sourceDynamicObject, row);
                    // The audit fields are set after assignSource so that values copied from the
                    // source cannot overwrite them.
                    row.set("modifier", currentUserId);
                    row.set("modifytime", new Date());
                }
            } else {
                // New rows take every field but the id from the source first. Owner, creator and
                // employee are set afterwards so the copy cannot override them.
                row = attentionServiceHelper.generateEmptyDynamicObject();
                if (sourceDynamicObject != null) {
                    // generateEmptyDynamicObject has already assigned this row's own id; it is
                    // kept here and written back after the copy.
                    long id = row.getLong("id");
                    HRDynamicObjectUtils.copy(sourceDynamicObject, row);
                    row.set("id", id);
                }

                row.set("userid", currentUserId);
                row.set("creator", currentUserId);
                row.set("createtime", new Date());
                row.set("employeeid", employee);
            }

            attentions.add(row);
        }

        return attentions;
    }

    /**
     * With a source, copies every field onto the stored row and then restores the row's id, user
     * and employee references, so the row stays the same record for the same pair. Without a
     * source, sets every property not named in getCommonField to null. This clears the attention
     * details but keeps identity and audit values.
     */
    private static void assignSource(DynamicObject sourceDynamicObject, DynamicObject row) {
        if (sourceDynamicObject != null) {
            DynamicObject empDy = row.getDynamicObject("employeeid");
            DynamicObject userDy = row.getDynamicObject("userid");
            long id = row.getLong("id");
            HRDynamicObjectUtils.copy(sourceDynamicObject, row);
            row.set("id", id);
            row.set("userid", userDy);
            row.set("employeeid", empDy);
        } else {
            row.getDataEntityType().getProperties().forEach((property) -> {
                if (!getCommonField().contains(property.getName())) {
                    row.set(property.getName(), null);
                }

            });
        }

    }

    /**
     * Lists the property names that assignSource leaves untouched when clearing. Both the
     * reference name and its _id form appear for user, employee, creator and modifier. A new set
     * is built on each call.
     */
    private static Set<String> getCommonField() {
        Set<String> ignoreFields = new HashSet<>();
        ignoreFields.add("id");
        ignoreFields.add("userid");
        ignoreFields.add("userid_id");
        ignoreFields.add("employeeid");
        ignoreFields.add("employeeid_id");
        ignoreFields.add("creator");
        ignoreFields.add("creator_id");
        ignoreFields.add("createtime");
        ignoreFields.add("modifier");
        ignoreFields.add("modifier_id");
        ignoreFields.add("modifytime");
        return ignoreFields;
    }

    /**
     * Loads full objects for the current user, limited to the given employee ids by an "in"
     * filter. The two filters are combined.
     */
    public static DynamicObject[] getAttention(List<Long> employeeList, Long currentUserId) {
        QFilter employeeQFilter = new QFilter("employeeid", "in", employeeList);
        QFilter userIdQFilter = new QFilter("userid", "=", currentUserId);
        return attentionServiceHelper.loadDynamicObjectArray(new QFilter[]{userIdQFilter, employeeQFilter});
    }

    /**
     * Queries only id, employeeid and userid for all of the user's rows, which is cheaper than
     * loading full objects.
     */
    public static DynamicObject[] getAttentionByUserId(Long currentUserId) {
        QFilter userIdQFilter = new QFilter("userid", "=", currentUserId);
        return attentionServiceHelper.query("id,employeeid,userid", new QFilter[]{userIdQFilter});
    }
}
