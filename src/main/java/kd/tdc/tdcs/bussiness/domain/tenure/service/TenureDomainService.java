/*
 * Reads and writes records in three HR entity tables: tdcs_relational (tenure relations),
 * tdcs_dismissrelation (dismissal relations) and tdcs_appointrecord (appointment records). Each
 * query builds equality filters on person or employee, admin org, position, job or standard
 * position, position type and, in most methods, ispull "0". Many methods follow one pattern: an
 * ORM DataSet query collects only matching ids, the DataSet is closed in finally, and the matching
 * helper then loads full objects by those ids; an exception is logged and yields an empty result.
 * The two job and standard-position "4Message" relational queries add a second step that takes
 * each record's admin org from appointment records joined on appointid. The only shared state is
 * the static helpers, each bound to one fixed entity name.
 */
package kd.tdc.tdcs.bussiness.domain.tenure.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 任期逻辑处理类
 */
public class TenureDomainService {

    /**
     * Shared logger for every query; the 4Message variants log the collected id lists and the
     * appointid-to-org map through it.
     */
    private static final Log LOG = LogFactory.getLog(TenureDomainService.class);

    /**
     * Helper bound to tdcs_relational; every relational read, load, create, save and update in
     * this class goes through it.
     */
    private static final HRBaseServiceHelper RELATIONAL_HELPER = new HRBaseServiceHelper("tdcs_relational");

    /**
     * Helper bound to tdcs_dismissrelation; it mirrors RELATIONAL_HELPER for dismissal relation
     * records.
     */
    private static final HRBaseServiceHelper DISMISS_RELATION_HELPER = new HRBaseServiceHelper("tdcs_dismissrelation");

    /**
     * Helper bound to tdcs_appointrecord. Only the two relational 4Message methods for job and
     * standard position use it, to map appointid to admin org.
     */
    private static final HRBaseServiceHelper RECORD_HELPER = new HRBaseServiceHelper("tdcs_appointrecord");

    /**
     * 根据人员职位类型查档
     *
     * @param employee     employee
     * @param position     position
     * @param positionType positionType
     * @return RelationalDynamicObject
     */
    public DynamicObject[] queryByEmpAndPosition(Object employee, Object position, Object positionType) {
        // This query has no ispull filter, so records match whatever their ispull value is; the
        // three filters are combined as AND.
        QFilter empQFilter = new QFilter("employee", QCP.equals, employee);
        QFilter positionQFilter = new QFilter("position", QCP.equals, position);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        // Returns the helper's array as is, with the listed fields selected and no sort order
        // given.
        return RELATIONAL_HELPER
            .query("id,modifier,modifytime,empposrel,appointid,employee,position,"
                    + "job,standardposition,positiontype,ispull",
                new QFilter[]{empQFilter, positionQFilter, positionTypeFilter});
    }

    /**
     * 根据人员职位类型查档
     *
     * @param personId     personId
     * @param orgId        orgId
     * @param position     position
     * @param positionType positionType
     * @return RelationalDynamicObject
     */
    public DynamicObjectCollection queryByPersonAndOrgAndPosition4Message(Object personId, long orgId, Object position, Object positionType) {
        // The 4Message variants match the person through employee.person, and this one takes the
        // admin org from the position's adminorg rather than from empposrel.
        QFilter personQFilter = new QFilter("employee.person", QCP.equals, personId);
        QFilter adminOrgIdQFilter = new QFilter("position.adminorg", QCP.equals, orgId);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        QFilter positionFilter = new QFilter("position", QCP.equals, position);
        // ispull is compared with the string "0". Every ispull filter in this class uses this same
        // value, so only records with ispull "0" come back.
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        DataSet dataSet = null;
        DynamicObject[] dynamicObjectArray = new DynamicObject[0];
        try {
            QFilter[] qFilters = new QFilter[] {personQFilter, adminOrgIdQFilter, positionFilter, positionTypeFilter, isPullQFilter};
            String selectedPropertieList = "id,empposrel,employee,employee.person,"
                    + "position.adminorg,position,positiontype";
            // The first argument is the algo query key and the second the entity. The DataSet
            // supplies only ids here, so the other selected fields are not used for the result.
            dataSet = ORM.create().queryDataSet("tdcs_relational_algo"
                    , "tdcs_relational", selectedPropertieList, qFilters);
            List<Long> idList = new ArrayList<>();
            for (Row row : dataSet) {
                // Each row id is cast to Long; a failure in this loop is caught below and the
                // method then returns an empty collection.
                idList.add((Long) row.get("id"));
            }
            LOG.info("queryByPersonAndOrgAndPosition4Message idlist :{}", idList);
            // Loads the full relational objects for the collected ids. When nothing matched, the
            // array passed in is empty.
            dynamicObjectArray = RELATIONAL_HELPER
                    .loadDynamicObjectArray(idList.toArray());
        } catch (Exception exception) {
            LOG.error(exception);
            // Returns an empty collection. dynamicObjectArray is only reassigned once the load
            // finishes, so on any exception it is still the initial zero-length array.
            return Arrays.stream(dynamicObjectArray).collect(Collectors.toCollection(DynamicObjectCollection::new));
        }finally {
            // 使用后关闭
            if (dataSet != null) {
                // Runs on the normal path and after the return in the catch block, so the DataSet
                // is released either way.
                dataSet.close();
            }
        }
        // Wraps the loaded array in a DynamicObjectCollection, keeping the order that
        // loadDynamicObjectArray returned.
        return Arrays.stream(dynamicObjectArray).collect(Collectors.toCollection(DynamicObjectCollection::new));
    }

    /**
     * 查询需要发消息的档案
     * @param personId personId
     * @param orgId orgId
     * @param position position
     * @param positionType positionType
     * @return DynamicObject
     */
    public DynamicObject[] queryDismissByPersonAndOrgAndPosition4Message(Object personId, Object orgId, Object position, Object positionType) {
        // Same filters as the relational position query above, applied to dismissal relations; the
        // result is an array rather than a collection.
        QFilter personQFilter = new QFilter("employee.person", QCP.equals, personId);
        QFilter adminOrgIdQFilter = new QFilter("position.adminorg", QCP.equals, orgId);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        QFilter positionFilter = new QFilter("position", QCP.equals, position);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        DataSet dataSet = null;
        DynamicObject[] dynamicObjectArray = new DynamicObject[0];
        try {
            QFilter[] qFilters = new QFilter[] {personQFilter, adminOrgIdQFilter, positionFilter, positionTypeFilter, isPullQFilter};
            String selectedPropertieList = "id,empposrel,employee,employee.person,"
                    + "position.adminorg,position,positiontype";
            // Every dismissal-relation DataSet query in this class uses the key
            // tdcs_dismissrelation_algo.
            dataSet = ORM.create().queryDataSet("tdcs_dismissrelation_algo"
                    , "tdcs_dismissrelation", selectedPropertieList, qFilters);
            List<Long> idList = new ArrayList<>();
            for (Row row : dataSet) {
                idList.add((Long) row.get("id"));
            }
            LOG.info("queryDismissByPersonAndOrgAndPosition4Message idlist :{}", idList);
            // Loads the full dismissal relation objects for the ids the DataSet found.
            dynamicObjectArray = DISMISS_RELATION_HELPER.loadDynamicObjectArray(idList.toArray());
        } catch (Exception exception) {
            LOG.error(exception);
            // On failure the caller gets the empty initial array, not null.
            return dynamicObjectArray;
        }finally {
            // 使用后关闭
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return dynamicObjectArray;
    }

    /**
     * 查询需要发消息的档案
     * @param personId personId
     * @param adminOrgId adminOrgId
     * @param job job
     * @param positionType positionType
     * @return DynamicObject[]
     */
    public DynamicObject[] queryDismissByPersonAndOrgAndJob4Message(Object personId, Object adminOrgId, Object job, Object positionType) {
        // Person, admin org, positiontype, job and ispull narrow this query. The result is an
        // empty array on failure or when nothing matches.
        QFilter personQFilter = new QFilter("employee.person", QCP.equals, personId);
        // Unlike the position-based 4Message queries, the admin org here is matched through
        // empposrel.adminorg.
        QFilter adminOrgIdQFilter = new QFilter("empposrel.adminorg", QCP.equals, adminOrgId);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        // Despite its name, this filter restricts on job.
        QFilter positionFilter = new QFilter("job", QCP.equals, job);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        DataSet dataSet = null;
        DynamicObject[] dynamicObjectArray = new DynamicObject[0];
        try {
            QFilter[] qFilters = new QFilter[] {personQFilter, adminOrgIdQFilter, positionTypeFilter, positionFilter, isPullQFilter};
            // dismissbillid and the other fields are selected, but only id is read from each row.
            String selectedPropertieList = "id,empposrel,employee.person,"
                    + "empposrel.adminorg,job,positiontype,dismissbillid";
            dataSet = ORM.create().queryDataSet("tdcs_dismissrelation_algo"
                    , "tdcs_dismissrelation", selectedPropertieList, qFilters);
            List<Long> idList = new ArrayList<>();
            for (Row row : dataSet) {
                idList.add((Long) row.get("id"));
            }
            LOG.info("queryDismissByPersonAndOrgAndJob4Message idlist :{}", idList);
            dynamicObjectArray = DISMISS_RELATION_HELPER.loadDynamicObjectArray(idList.toArray());
        } catch (Exception exception) {
            LOG.error(exception);
            return dynamicObjectArray;
        }finally {
            // 使用后关闭
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return dynamicObjectArray;
    }

    /**
     * 查询解任职关系档
     * @param personId personId
     * @param adminOrgId adminOrgId
     * @param stdposition stdposition
     * @param positionType positionType
     * @return DynamicObject[]
     */
    public DynamicObject[]  queryDismissByPersonAndOrgAndStdPosition4Message(Object personId, Object adminOrgId, Object stdposition, Object positionType) {
        // Person, admin org, standardposition, positiontype and ispull narrow this query. The
        // result is an empty array on failure or when nothing matches.
        QFilter personQFilter = new QFilter("employee.person", QCP.equals, personId);
        // The admin org comes from empposrel, as in the job variant.
        QFilter adminOrgIdQFilter = new QFilter("empposrel.adminorg", QCP.equals, adminOrgId);
        // This filter restricts on standardposition even though the variable is named
        // positionFilter.
        QFilter positionFilter = new QFilter("standardposition", QCP.equals, stdposition);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        DataSet dataSet = null;
        DynamicObject[] dynamicObjectArray = new DynamicObject[0];
        try {
            // The filters are listed in a different order from their declarations. All are
            // combined as AND, so the order does not change which rows match.
            QFilter[] qFilters = new QFilter[] {personQFilter, adminOrgIdQFilter, positionTypeFilter, positionFilter, isPullQFilter};
            String selectedPropertieList = "id,empposrel,employee.person,"
                    + "empposrel.adminorg,job,positiontype,dismissbillid";
            dataSet = ORM.create().queryDataSet("tdcs_dismissrelation_algo"
                    , "tdcs_dismissrelation", selectedPropertieList, qFilters);
            List<Long> idList = new ArrayList<>();
            for (Row row : dataSet) {
                idList.add((Long) row.get("id"));
            }
            LOG.info("queryDismissByPersonAndOrgAndStdPosition4Message idlist :{}", idList);
            dynamicObjectArray = DISMISS_RELATION_HELPER.loadDynamicObjectArray(idList.toArray());
        } catch (Exception exception) {
            LOG.error(exception);
            return dynamicObjectArray;
        }finally {
            // 使用后关闭
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return dynamicObjectArray;
    }

    /**
     * 查询任职关系档
     * @param personId personId
     * @param orgId orgId
     * @param position position
     * @param positionType positionType
     * @return DynamicObject[]
     */
    public DynamicObject[] queryByPersonAndOrgAndPosition(Object personId, long orgId, Object position, Object positionType) {
        // The variants without 4Message match the person through empposrel.person instead of
        // employee.person. orgId is a primitive long, so a null org cannot be passed.
        QFilter personQFilter = new QFilter("empposrel.person", QCP.equals, personId);
        QFilter adminOrgIdQFilter = new QFilter("empposrel.adminorg", QCP.equals, orgId);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        QFilter positionFilter = new QFilter("position", QCP.equals, position);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        DataSet dataSet = null;
        DynamicObject[] dynamicObjectArray = new DynamicObject[0];
        try {
            QFilter[] qFilters = new QFilter[] {personQFilter, adminOrgIdQFilter, positionTypeFilter, positionFilter, isPullQFilter};
            // Only id is taken from the DataSet; position and the other selected fields come back
            // through the full load.
            String selectedPropertieList = "id,empposrel,empposrel.person,"
                    + "empposrel.adminorg,position,positiontype";
            dataSet = ORM.create().queryDataSet("tdcs_relational_algo"
                    , "tdcs_relational", selectedPropertieList, qFilters);
            List<Long> idList = new ArrayList<>();
            for (Row row : dataSet) {
                idList.add((Long) row.get("id"));
            }
            // Unlike the 4Message variants, this path writes no info log of the id list.
            dynamicObjectArray = RELATIONAL_HELPER.loadDynamicObjectArray(idList.toArray());
        } catch (Exception exception) {
            LOG.error(exception);
            // Returns the empty initial array after logging the exception.
            return dynamicObjectArray;
        }finally {
            // 使用后关闭
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return dynamicObjectArray;
    }

    /**
     * 查询解任职关系档
     * @param personId personId
     * @param orgId orgId
     * @param position position
     * @param positionType positionType
     * @return DynamicObject[]
     */
    public DynamicObject[] queryDismissByPersonAndOrgAndPosition(Object personId, long orgId, Object position, Object positionType) {
        // Same person, org, position and position-type filters as queryByPersonAndOrgAndPosition,
        // applied to the dismissal relation entity.
        QFilter personQFilter = new QFilter("empposrel.person", QCP.equals, personId);
        QFilter adminOrgIdQFilter = new QFilter("empposrel.adminorg", QCP.equals, orgId);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        QFilter positionFilter = new QFilter("position", QCP.equals, position);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        DataSet dataSet = null;
        DynamicObject[] dynamicObjectArray = new DynamicObject[0];
        try {
            QFilter[] qFilters = new QFilter[] {personQFilter, adminOrgIdQFilter, positionTypeFilter, positionFilter, isPullQFilter};
            // Selected fields only shape the DataSet; each returned object is loaded in full by
            // id.
            String selectedPropertieList = "id,empposrel,empposrel.person,"
                    + "empposrel.adminorg,position,positiontype";
            dataSet = ORM.create().queryDataSet("tdcs_dismissrelation_algo"
                    , "tdcs_dismissrelation", selectedPropertieList, qFilters);
            List<Long> idList = new ArrayList<>();
            for (Row row : dataSet) {
                idList.add((Long) row.get("id"));
            }
            // An empty id list passes through to the load when nothing matched.
            dynamicObjectArray = DISMISS_RELATION_HELPER.loadDynamicObjectArray(idList.toArray());
        } catch (Exception exception) {
            LOG.error(exception);
            return dynamicObjectArray;
        }finally {
            // 使用后关闭
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return dynamicObjectArray;
    }

    /**
     * 查询解任职关系档
     * @param personId personId
     * @param adminOrgId adminOrgId
     * @param job job
     * @param positionType positionType
     * @return DynamicObject[]
     */
    public DynamicObject[] queryDismissByPersonAndOrgAndJob(Object personId, long adminOrgId, Object job, Object positionType) {
        // Filters dismissal relations by the person and admin org of empposrel plus job and
        // position type.
        QFilter personQFilter = new QFilter("empposrel.person", QCP.equals, personId);
        QFilter adminOrgIdQFilter = new QFilter("empposrel.adminorg", QCP.equals, adminOrgId);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        // Filters on job even though the variable is named positionFilter.
        QFilter positionFilter = new QFilter("job", QCP.equals, job);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        DataSet dataSet = null;
        DynamicObject[] dynamicObjectArray = new DynamicObject[0];
        try {
            QFilter[] qFilters = new QFilter[] {personQFilter, adminOrgIdQFilter, positionTypeFilter, positionFilter, isPullQFilter};
            // The selected list names position rather than job, but only id is read, so the filter
            // still applies in the query itself.
            String selectedPropertieList = "id,empposrel,empposrel.person,"
                    + "empposrel.adminorg,position,positiontype";
            dataSet = ORM.create().queryDataSet("tdcs_dismissrelation_algo"
                    , "tdcs_dismissrelation", selectedPropertieList, qFilters);
            List<Long> idList = new ArrayList<>();
            for (Row row : dataSet) {
                idList.add((Long) row.get("id"));
            }
            // Full dismissal relation objects are loaded by the collected ids.
            dynamicObjectArray = DISMISS_RELATION_HELPER.loadDynamicObjectArray(idList.toArray());
        } catch (Exception exception) {
            LOG.error(exception);
            return dynamicObjectArray;
        }finally {
            // 使用后关闭
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return dynamicObjectArray;
    }

    /**
     * 查询解任职关系档
     * @param personId personId
     * @param adminOrgId adminOrgId
     * @param stdposition stdposition
     * @param positionType positionType
     * @return DynamicObject[]
     */
    public DynamicObject[]  queryDismissByPersonAndOrgAndStdPosition(Object personId, long adminOrgId, Object stdposition, Object positionType) {
        // Standard-position variant of the dismissal queries without 4Message, matching person and
        // org through empposrel.
        QFilter personQFilter = new QFilter("empposrel.person", QCP.equals, personId);
        QFilter adminOrgIdQFilter = new QFilter("empposrel.adminorg", QCP.equals, adminOrgId);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        // Restricts on standardposition.
        QFilter positionFilter = new QFilter("standardposition", QCP.equals, stdposition);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        DataSet dataSet = null;
        DynamicObject[] dynamicObjectArray = new DynamicObject[0];
        try {
            QFilter[] qFilters = new QFilter[] {personQFilter, adminOrgIdQFilter, positionTypeFilter, positionFilter, isPullQFilter};
            String selectedPropertieList = "id,empposrel,empposrel.person,"
                    + "empposrel.adminorg,position,positiontype";
            dataSet = ORM.create().queryDataSet("tdcs_dismissrelation_algo"
                    , "tdcs_dismissrelation", selectedPropertieList, qFilters);
            List<Long> idList = new ArrayList<>();
            for (Row row : dataSet) {
                idList.add((Long) row.get("id"));
            }
            // The loaded objects are returned in the order loadDynamicObjectArray gives.
            dynamicObjectArray = DISMISS_RELATION_HELPER.loadDynamicObjectArray(idList.toArray());
        } catch (Exception exception) {
            LOG.error(exception);
            return dynamicObjectArray;
        }finally {
            // 使用后关闭
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return dynamicObjectArray;
    }

    /**
     * 根据人员、行政组织、岗位类型、岗位 查询关系档
     * empPosRelId 人员任职岗位经历Id
     * @return DynamicObjectCollection
     */
    public DynamicObjectCollection queryByPersonAndOrgAndJob4Message(Object personId, long adminOrgId, Object job,
                                                                     Object positionType, Object empPosRelId){
        // The first query has no admin org filter. The org check is done later through appointment
        // records, so the DataSet only narrows by person, position type, job and ispull.
        QFilter personQFilter = new QFilter("employee.person", QCP.equals, personId);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        QFilter positionFilter = new QFilter("job", QCP.equals, job);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        DataSet dataSet = null;
        DynamicObject[] dynamicObjectArray = new DynamicObject[0];
        try {
            // Four filters here, against five in most other queries; the missing one is admin org.
            QFilter[] qFilters = new QFilter[] {personQFilter, positionTypeFilter, positionFilter, isPullQFilter};
            String selectedPropertieList = "id,empposrel,employee.person,"
                    + "empposrel.adminorg,job,positiontype,appointid";
            dataSet = ORM.create().queryDataSet("tdcs_relational_algo"
                    , "tdcs_relational", selectedPropertieList, qFilters);
            List<Long> idList = new ArrayList<>();
            for (Row row : dataSet) {
                idList.add((Long) row.get("id"));
            }
            LOG.info("queryByPersonAndOrgAndJob4Message idlist :{}", idList);
            // Loads full relational objects, which must expose appointid for the steps below.
            dynamicObjectArray = RELATIONAL_HELPER.loadDynamicObjectArray(idList.toArray());
        } catch (Exception exception) {
            // There is no return here. After a failure, execution continues with the empty array
            // and reaches the appointment lookup with an empty appointid list.
            LOG.error(exception);
        }finally {
            // 使用后关闭
            if (dataSet != null) {
                dataSet.close();
            }
        }
        // Collects appointid values, skipping 0. Example: loaded records with appointid 11, 0 and
        // 12 give [11, 12].
        List<Long> appointList = Arrays.stream(dynamicObjectArray)
                .filter(dynamicObject -> dynamicObject.getLong("appointid") != 0)
                .map(dynamicObject -> dynamicObject.getLong("appointid")).collect(Collectors.toList());
        // Matches appointment records whose appointid is in the collected list.
        QFilter qFilter = new QFilter("appointid", QCP.in, appointList);
        // The appointment record query selects both empposrel and adminorg, so either source of
        // the admin org is available below.
        DynamicObject[] recordDyArray = RECORD_HELPER.query("fid,empposrel,adminorg,appointid", new QFilter[] {qFilter});
        // When no appointment record is found, the result is an empty collection, even if relation
        // records were loaded.
        if(recordDyArray == null || recordDyArray.length == 0){
            LOG.error("queryByPersonAndOrgAndJob4Message cannot find record by appoint,appointList:{}", appointList);
            return new DynamicObjectCollection();
        }
        // Maps appointid to the admin org id taken from its appointment record.
        Map<Long, Long> appointAdminMap = new HashMap<>(16);
        Arrays.stream(recordDyArray).forEach(dynamicObject -> {
            // When the appointment record has an empposrel, the org id comes from
            // empposrel.adminorg.id; otherwise from adminorg.boid.
            if(dynamicObject.get("empposrel") != null){
                // putIfAbsent keeps the first record seen for each appointid. Example: records
                // (11, org 100) then (11, org 200) leave 11→100.
                appointAdminMap.putIfAbsent(dynamicObject.getLong("appointid"), dynamicObject.getLong("empposrel.adminorg.id"));
            }else{
                appointAdminMap.putIfAbsent(dynamicObject.getLong("appointid"), dynamicObject.getLong("adminorg.boid"));
            }
        });
        // The map is logged at error level, so it appears wherever error logs are kept.
        LOG.error("queryByPersonAndOrgAndJob4Message appointAdminMap:{}",appointAdminMap);
        // Keeps relation records with a nonzero appointid whose mapped org equals adminOrgId.
        // Example: adminOrgId 100 with map {11→100, 12→200} keeps the record with appointid 11 and
        // drops 12. An appointid missing from the map gives null, which never equals the boxed
        // long, so that record is dropped.
        return Arrays.stream(dynamicObjectArray).filter(dynamicObject -> {
                    return dynamicObject.getLong("appointid") != 0;
                }).filter(dy -> Long.valueOf(adminOrgId).equals(appointAdminMap.get(dy.getLong("appointid"))))
                .collect(Collectors.toCollection(DynamicObjectCollection::new));
    }

    /**
     * 根据人员、行政组织、岗位类型、岗位 查询关系档
     * @return DynamicObject
     */
    public DynamicObject[] queryByPersonAndOrgAndJob(Object personId, long orgId, Object job, Object positionType) {
        // Job variant of the relational queries without 4Message: person and org come from
        // empposrel, and the org is filtered directly in the query.
        QFilter personQFilter = new QFilter("empposrel.person", QCP.equals, personId);
        QFilter adminOrgIdQFilter = new QFilter("empposrel.adminorg", QCP.equals, orgId);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        QFilter positionFilter = new QFilter("job", QCP.equals, job);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        DataSet dataSet = null;
        DynamicObject[] dynamicObjectArray = new DynamicObject[0];
        try {
            QFilter[] qFilters = new QFilter[] {personQFilter, adminOrgIdQFilter, positionTypeFilter, positionFilter, isPullQFilter};
            // Only id is read; the full objects come from the load below.
            String selectedPropertieList = "id,empposrel,empposrel.person,"
                    + "empposrel.adminorg,job,positiontype";
            dataSet = ORM.create().queryDataSet("tdcs_relational_algo"
                    , "tdcs_relational", selectedPropertieList, qFilters);
            List<Long> idList = new ArrayList<>();
            for (Row row : dataSet) {
                idList.add((Long) row.get("id"));
            }
            // Full relational objects for the matching ids; an empty array when none matched.
            dynamicObjectArray = RELATIONAL_HELPER.loadDynamicObjectArray(idList.toArray());
        } catch (Exception exception) {
            LOG.error(exception);
            return dynamicObjectArray;
        }finally {
            // 使用后关闭
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return dynamicObjectArray;
    }

    /**
     * 根据人员、行政组织、岗位类型、岗位 查询关系档
     * empPosRelId 人员任职岗位经历Id
     * @return DynamicObjectCollection
     */
    public DynamicObjectCollection queryByPersonAndOrgAndStdPosition4Message(Object personId, long adminOrgId, Object stdposition,
                                                                             Object positionType, Object empPosRelId) {
        // Standard-position counterpart of queryByPersonAndOrgAndJob4Message. There is no admin
        // org filter here either, because the org is checked through appointment records
        // afterwards.
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        QFilter positionFilter = new QFilter("standardposition", QCP.equals, stdposition);
        QFilter personQFilter = new QFilter("employee.person", QCP.equals, personId);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        DataSet dataSet = null;
        DynamicObject[] dynamicObjectArray = new DynamicObject[0];
        try {
            // Person, position type, standard position and ispull are the only query-level
            // conditions.
            QFilter[] qFilters = new QFilter[] {personQFilter, positionTypeFilter, positionFilter, isPullQFilter};
            String selectedPropertieList = "id,empposrel,employee.person,"
                    + "empposrel.adminorg,job,positiontype,appointid";
            dataSet = ORM.create().queryDataSet("tdcs_relational_algo"
                    , "tdcs_relational", selectedPropertieList, qFilters);
            List<Long> idList = new ArrayList<>();
            for (Row row : dataSet) {
                idList.add((Long) row.get("id"));
            }
            LOG.info("queryByPersonAndOrgAndStdPosition4Message idlist :{}", idList);
            dynamicObjectArray = RELATIONAL_HELPER.loadDynamicObjectArray(idList.toArray());
        } catch (Exception exception) {
            // As in the job variant, a failure falls through with the empty initial array instead
            // of returning.
            LOG.error(exception);
        }finally {
            // 使用后关闭
            if (dataSet != null) {
                dataSet.close();
            }
        }
        // Unlike the job variant, an empty result returns an empty collection here, before the
        // appointment query is built.
        if(dynamicObjectArray == null || dynamicObjectArray.length == 0){
            LOG.info("queryByPersonAndOrgAndStdPosition4Message is null");
            return new DynamicObjectCollection();
        }
        // Only nonzero appointid values are used for the lookup. Example: appointids 21, 0 and 21
        // give [21, 21], which the in-filter treats as one value.
        List<Long> appointList = Arrays.stream(dynamicObjectArray)
                .filter(dynamicObject -> dynamicObject.getLong("appointid") != 0)
                .map(dynamicObject -> dynamicObject.getLong("appointid")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("appointid", QCP.in, appointList);
        // Fetches the appointment records that supply each relation's admin org.
        DynamicObject[] recordDyArray = RECORD_HELPER.query("fid,adminorg,appointid,empposrel", new QFilter[] {qFilter});
        // An empty collection comes back when none of the appointids has a record.
        if(recordDyArray == null || recordDyArray.length == 0){
            LOG.error("queryByPersonAndOrgAndStdPosition4Message cannot find record by appoint,appointList:{}", appointList);
            return new DynamicObjectCollection();
        }
        // appointid → admin org id, built the same way as in queryByPersonAndOrgAndJob4Message.
        Map<Long, Long> appointAdminMap = new HashMap<>(16);
        Arrays.stream(recordDyArray).forEach(dynamicObject -> {
            // empposrel's org takes precedence; adminorg.boid is used only when the record has no
            // empposrel.
            if(dynamicObject.get("empposrel") != null){
                // The first record per appointid wins; later duplicates leave the map unchanged.
                appointAdminMap.putIfAbsent(dynamicObject.getLong("appointid"), dynamicObject.getLong("empposrel.adminorg.id"));
            }else{
                appointAdminMap.putIfAbsent(dynamicObject.getLong("appointid"), dynamicObject.getLong("adminorg.boid"));
            }
        });
        // Logged at error level like the job variant.
        LOG.error("queryByPersonAndOrgAndStdPosition4Message appointAdminMap:{}",appointAdminMap);
        // Example: adminOrgId 300 with map {21→300}: a relation with appointid 21 is kept, one
        // with appointid 0 is dropped by the first filter, and one with an unmapped appointid is
        // dropped by the second.
        return Arrays.stream(dynamicObjectArray).filter(dynamicObject -> {
                    return dynamicObject.getLong("appointid") != 0;
                }).filter(dy -> Long.valueOf(adminOrgId).equals(appointAdminMap.get(dy.getLong("appointid"))))
                .collect(Collectors.toCollection(DynamicObjectCollection::new));
    }

    /**
     * 根据人员、行政组织、岗位类型、岗位 查询关系档
     * @return DynamicObject
     */
    public DynamicObject[] queryByPersonAndOrgAndStdPosition(Object personId, long orgId, Object stdposition,
                                                             Object positionType) {
        // Standard-position variant without 4Message, filtering person and org through empposrel
        // directly in the query.
        QFilter personQFilter = new QFilter("empposrel.person", QCP.equals, personId);
        QFilter adminOrgIdQFilter = new QFilter("empposrel.adminorg", QCP.equals, orgId);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        QFilter positionFilter = new QFilter("standardposition", QCP.equals, stdposition);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        DataSet dataSet = null;
        DynamicObject[] dynamicObjectArray = new DynamicObject[0];
        try {
            QFilter[] qFilters = new QFilter[] {personQFilter, adminOrgIdQFilter, positionTypeFilter, positionFilter, isPullQFilter};
            // The selected list is wider than in the sibling queries, but only id is read; the
            // full objects come from the load.
            String selectedPropertieList = "id,empposrel,standardposition,position,"
                    + "job,positiontype,appointid,employee,modifytime,modifier,creator,createtime";
            dataSet = ORM.create().queryDataSet("tdcs_relational_algo"
                    , "tdcs_relational", selectedPropertieList, qFilters);
            List<Long> idList = new ArrayList<>();
            for (Row row : dataSet) {
                idList.add((Long) row.get("id"));
            }
            // Loads complete relational objects by id.
            dynamicObjectArray = RELATIONAL_HELPER.loadDynamicObjectArray(idList.toArray());
        } catch (Exception exception) {
            LOG.error(exception);
            return dynamicObjectArray;
        }finally {
            // 使用后关闭
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return dynamicObjectArray;
    }

    /**
     * 根据人员职位经历查档
     *
     * @param empposrelId empposrelId
     * @return RelationalDynamicObject
     */
    public DynamicObject[] queryByEmpposrelId(long empposrelId) {
        // Matches relations of one empposrel id with ispull "0".
        QFilter empposrelQFilter = new QFilter("empposrel", QCP.equals, empposrelId);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        // Sorted by modifytime descending, so the most recently modified record is at index 0.
        return RELATIONAL_HELPER
            .query("id,modifier,modifytime,empposrel,appointid,employee,position,"
                    + "job,standardposition,positiontype,ispull",
                new QFilter[]{empposrelQFilter, isPullQFilter}, "modifytime desc");
    }

    /**
     * 根据人员岗位类型查档
     *
     * @param employee     employee
     * @param job          job
     * @param positionType positionType
     * @return RelationalDynamicObject
     */
    public DynamicObject[] queryByEmpAndJob(Object employee, Object job, Object positionType) {
        // Job counterpart of queryByEmpAndPosition; it also has no ispull filter.
        QFilter empQFilter = new QFilter("employee", QCP.equals, employee);
        QFilter positionQFilter = new QFilter("job", QCP.equals, job);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        // Returns every field commonly read by callers, including ispull, since pulled records are
        // not filtered out.
        return RELATIONAL_HELPER
            .query("id,modifier,modifytime,empposrel,appointid,employee,position,"
                    + "job,standardposition,positiontype,ispull",
                new QFilter[]{empQFilter, positionQFilter, positionTypeFilter});
    }

    /**
     * 根据人员标准岗位类型查档
     *
     * @param employee         employee
     * @param standardPosition standardPosition
     * @param positionType     positionType
     * @return RelationalDynamicObject
     */
    public DynamicObject[] queryByEmpAndStandardPosition(Object employee, Object standardPosition, Object positionType) {
        // Standard-position counterpart, also without an ispull filter.
        QFilter empQFilter = new QFilter("employee", QCP.equals, employee);
        QFilter positionQFilter = new QFilter("standardposition", QCP.equals, standardPosition);
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        // Returns the helper's array for the three ANDed conditions.
        return RELATIONAL_HELPER
            .query("id,modifier,modifytime,empposrel,appointid,employee,position,"
                    + "job,standardposition,positiontype,ispull",
                new QFilter[]{empQFilter, positionQFilter, positionTypeFilter});
    }

    /**
     * 获取一个空的RelationalDynamicObject
     *
     * @return RelationalDynamicObject
     */
    public DynamicObject getRelationalEmptyDy() {
        // Produces a blank tdcs_relational object that callers fill in before passing it to
        // saveRelational.
        return RELATIONAL_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 保存一个RelationalDynamicObject
     *
     * @param dy dy
     */
    public void saveRelational(DynamicObject dy) {
        // Persists a single relational object through the helper.
        RELATIONAL_HELPER.saveOne(dy);
    }

    /**
     * 修改一个RelationalDynamicObject
     *
     * @param tenure tenure
     */
    public void updateRelational(DynamicObject tenure) {
        // Writes changes of an existing relational object through the helper's single-record
        // update.
        RELATIONAL_HELPER.updateDataOne(tenure);
    }

    /**
     * 基于解任职关系档查档
     *
     * @param employee          employee
     * @param position          position
     * @param positionType      positionType
     * @return DismissRelationDynamicObject
     */
    public DynamicObject queryDismissRelationByEmpAndPosition(Object employee, Object position, Object positionType) {
        // Dismissal relation lookups by employee use ispull "0" along with the other conditions.
        QFilter empQFilter = new QFilter("employee", QCP.equals, employee);
        QFilter positionQFilter = new QFilter("position", QCP.equals, position);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        // Returns one object via queryOne rather than an array. The selected fields add
        // dismissbillid and variationtypeid, which the relational queries do not select.
        return DISMISS_RELATION_HELPER
                .queryOne("id,modifier,modifytime,empposrel,dismissbillid,"
                                + "employee,position,job,standardposition,variationtypeid,positiontype",
                        new QFilter[]{empQFilter, positionQFilter, isPullQFilter, positionTypeFilter});
    }

    /**
     * 基于解任职关系档查档
     *
     * @param employee          employee
     * @param job          job
     * @param positionType      positionType
     * @return DismissRelationDynamicObject
     */
    public DynamicObject queryDismissRelationByEmpAndJob(Object employee, Object job, Object positionType) {
        // Job counterpart of queryDismissRelationByEmpAndPosition with the same ispull
        // restriction.
        QFilter empQFilter = new QFilter("employee", QCP.equals, employee);
        QFilter jobQFilter = new QFilter("job", QCP.equals, job);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        // Selects the same field list as the position variant, so callers get identical shapes.
        return DISMISS_RELATION_HELPER
                .queryOne("id,modifier,modifytime,empposrel,dismissbillid,"
                                + "employee,position,job,standardposition,variationtypeid,positiontype",
                        new QFilter[]{empQFilter, jobQFilter, isPullQFilter, positionTypeFilter});
    }

    /**
     * 根据人员任职岗位经历Id 查询 解任职关系档
     * @param empPosOrgRelId empPosOrgRelId
     * @return DynamicObject
     */
    public DynamicObject queryDismissRelationByEmpPosOrgRel(long empPosOrgRelId) {
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        // Together with ispull, empposrel is the only condition.
        QFilter empPosOrgRelFilter = new QFilter("empposrel", QCP.equals, empPosOrgRelId);
        // Returns a single dismissal relation with the standard dismissal field list.
        return DISMISS_RELATION_HELPER
                .queryOne("id,modifier,modifytime,empposrel,dismissbillid,"
                                + "employee,position,job,standardposition,variationtypeid,positiontype",
                        new QFilter[]{isPullQFilter, empPosOrgRelFilter});
    }

    /**
     * 基于解任职关系档查档
     *
     * @param employee          employee
     * @param standardPosition          standardPosition
     * @param positionType      positionType
     * @return DismissRelationDynamicObject
     */
    public DynamicObject queryDismissRelationByEmpAndStandardPosition(Object employee, Object standardPosition, Object positionType) {
        // Standard-position counterpart of the employee-based dismissal lookups.
        QFilter empQFilter = new QFilter("employee", QCP.equals, employee);
        QFilter standardPositionQFilter = new QFilter("standardposition", QCP.equals, standardPosition);
        QFilter isPullQFilter = new QFilter("ispull", QCP.equals, "0");
        QFilter positionTypeFilter = new QFilter("positiontype", QCP.equals, positionType);
        // queryOne with four ANDed filters; the field list matches the position and job variants.
        return DISMISS_RELATION_HELPER.queryOne("id,modifier,modifytime,empposrel,"
                            + "dismissbillid,employee,position,job,standardposition,variationtypeid,positiontype",
                new QFilter[]{empQFilter, standardPositionQFilter, isPullQFilter, positionTypeFilter});
    }

    /**
     * 获取一个空的DismissRelationDynamicObject
     *
     * @return DismissRelationDynamicObject
     */
    public DynamicObject getDismissRelationEmptyDy() {
        // Blank tdcs_dismissrelation object to fill in before saveDismissRelation.
        return DISMISS_RELATION_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 保存一个DismissRelationDynamicObject
     *
     * @param dy dy
     */
    public void saveDismissRelation(DynamicObject dy) {
        // Persists a single dismissal relation object.
        DISMISS_RELATION_HELPER.saveOne(dy);
    }

    /**
     * 修改一个DismissRelationDynamicObject
     *
     * @param tenure tenure
     */
    public void updateDismissRelation(DynamicObject tenure) {
        // Updates an existing dismissal relation object.
        DISMISS_RELATION_HELPER.updateDataOne(tenure);
    }

    /**
     * 基于任免记录id查询关系档
     *
     * @param selectedProperties selectedProperties
     * @param appointId          appointId
     * @return DynamicObject
     */
    public DynamicObject queryRelationByAppointId(String selectedProperties, long appointId) {
        // The caller chooses the selected fields. There is no ispull filter, so the match is on
        // appointid alone.
        QFilter appointIdQFilter = new QFilter("appointid", QCP.equals, appointId);
        // queryOne yields one relation object for the given appointid.
        DynamicObject relation = RELATIONAL_HELPER.queryOne(selectedProperties, new QFilter[]{appointIdQFilter});
        return relation;
    }

    /**
     * 基于解任单据id查询解任职关系档
     *
     * @param selectedProperties selectedProperties
     * @param dismissBillId      dismissBillId
     * @return DynamicObject
     */
    public DynamicObject queryDismissRelationByDismissId(String selectedProperties, long dismissBillId) {
        // The caller chooses the fields, and the only condition is dismissbillid; there is no
        // ispull filter here.
        QFilter dismissBillIdQFilter = new QFilter("dismissbillid", QCP.equals, dismissBillId);
        // Single-object lookup on the dismissal relation entity.
        DynamicObject dismissRelation = DISMISS_RELATION_HELPER.
                queryOne(selectedProperties, new QFilter[]{dismissBillIdQFilter});
        return dismissRelation;
    }

    /**
     * 根据人员任职岗位经历Id查询多个TenureDynamicObject
     *
     * @param empPosRelIdList empPosRelIdList
     * @return TenureDynamicObject
     */
    public DynamicObject[] queryRelationalByEmpPosRelId(List<Long> empPosRelIdList) {
        // An in-filter over the given empposrel ids, without an ispull filter, so pulled and
        // non-pulled records are both returned.
        QFilter empQFilter = new QFilter("empposrel", QCP.in, empPosRelIdList);
        // The field list matches the other relational array queries, including ispull, so callers
        // can tell pulled records apart.
        return RELATIONAL_HELPER
                .query("id,modifier,modifytime,empposrel,appointid,employee,position,"
                                + "job,standardposition,positiontype,ispull",
                        new QFilter[]{empQFilter});
    }
}
