/*
 * Upgrade task that creates a companion use-registration table, with the suffix USEREG, for each
 * original table a subclass names, then adds its indexes and switches itself off. execute derives
 * the table, primary-key and index names from each name and skips names without the T_ prefix and
 * tables that already exist. Only tables it has just created get indexes. Subclasses supply the
 * table list and the database route key; pkName and colsOfIndexes may be overridden to change
 * naming or indexes.
 */
package kd.tdc.tdcs.bussiness.task;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * @Description 升级时创建使用登记表
 */
public abstract class AbstractCreateUseRegUpgradeTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(AbstractCreateUseRegUpgradeTask.class);

    /**
     * 创建使用登记表的sql
     */
    private static final String CREATE_USE_REG_TABLE_SQL = "create table %s (" +
            "  FUseOrgID        bigint          not null," +
            "  FDataID          bigint          not null," +
            "  FCreateOrgID     bigint          null," +
            "  FAdminOrgID      bigint          null," +
            "  FCtrlStrategy    varchar(10)     null," +
            "  FIsAssign        char(1)         null," +
            "  FAssignOrgID     bigint          null," +
            "  FMASTERID          bigint          null," +

            "  constraint %s primary key (FDataID, FUseOrgID) " +
            ") ";

    /**
     * Existence check against KSQL_USERTABLES; any returned row counts as an existing table.
     */
    private static final String TABLE_IS_EXISTED_SQL = "SELECT * FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s' ";

    /**
     * The IF NOT EXISTS guard makes index creation a no-op when an index with that name already
     * exists.
     */
    private static final String CREATE_INDEX_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_INDEXES WHERE KSQL_INDNAME = '%s') CREATE INDEX %s ON %s (%s)"
            ;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        final String[] originalNames = originalTableNames();
        // With nothing to create, the task disables itself at once so its schedule does not fire
        // again.
        if (ArrayUtils.isEmpty(originalNames)) {
            this.disableTask();
            return;
        }

        for (String originalName : originalNames) {
            if (StringUtils.isBlank(originalName)) {
                continue;
            }

            // Example: "t_tdcs_pool" becomes "T_TDCS_POOLUSEREG", entityNameUp "TDCS_POOLUSEREG",
            // primary key "PK_TDCS_POOLUSEREG" and indexes "IDX_TDCS_POOLUSEREG_1" to "_3".
            final String tableName = originalName.toUpperCase(Locale.ROOT) + "USEREG";
            // The prefix test runs after upper-casing, so lower-case "t_" names pass; any other
            // name is skipped silently.
            if (!tableName.startsWith("T_")) {
                continue;
            }

            // 去掉"T_"前缀
            final String entityNameUp = tableName.substring(2);
            // An existing table is left alone, and no indexes are added to it.
            if (tableIsExisted(tableName)) {
                continue;
            }

            final String pkName = pkName(entityNameUp);
            // A failed create is already logged; the loop moves on to the next name without
            // creating indexes.
            if (!createTable(tableName, pkName)) {
                continue;
            }

            Map<String, List<String>> colsOfIndexes = this.colsOfIndexes(entityNameUp);
            if (CollectionUtils.isEmpty(colsOfIndexes)) {
                continue;
            }

            // Index
            for (Map.Entry<String, List<String>> entry : colsOfIndexes.entrySet()) {
                final String indexName = entry.getKey();
                final List<String> value = entry.getValue();

                final String columns = Joiner.on(',').join(value);

                // The boolean result is ignored, so a failed index does not stop later indexes or
                // tables.
                this.createIndex(indexName, tableName, columns);
            }

        }

        // Reached after every name is handled, so the task runs once and is disabled even if some
        // tables failed.
        this.disableTask();
    }

    /**
     * 判断该表是否已经存在
     * @param tableName 表名
     * @return 如果存在，返回true
     */
    private boolean tableIsExisted(String tableName) {
        // 表是否已经存在
        final String tableExistSql = String.format(TABLE_IS_EXISTED_SQL, tableName);
        // ResultSet::next returns true when the query yields at least one row.
        return DB.query(DBRoute.of(dbRouteKey()), tableExistSql, null, ResultSet::next);
    }

    /**
     * 创建表
     * @param tableName
     * @param pkName
     * @return 创建成功返回true
     */
    private boolean createTable(String tableName, String pkName) {
        // The first %s takes the table name, the second the primary-key constraint name.
        final String createTableSql = String.format(CREATE_USE_REG_TABLE_SQL, tableName, pkName);

        try {
            DB.execute(DBRoute.of(dbRouteKey()), createTableSql, null);
            return true;
        } catch (Exception ex) {
            LOGGER.error("Error when create table " + tableName, ex);
            return false;
        }
    }

    protected boolean createIndex(String indexName, String tableName, String columns) {

        // indexName fills both the existence check and the name in CREATE INDEX.
        final String createIndexSql = String.format(CREATE_INDEX_SQL, indexName, indexName, tableName, columns);

        try {
            return DB.execute(DBRoute.of(dbRouteKey()), createIndexSql, null);
        } catch (Exception ex) {
            LOGGER.error("Error when create table " + tableName, ex);
            return false;
        }
    }

    protected Map<String, List<String>> colsOfIndexes(String entityNameUp) {
        // Three single-column ascending indexes, on data id, create org and master id; an override
        // returning an empty map makes execute skip indexing.
        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(3);
        // 数据ID检索
        result.put("IDX_" + entityNameUp + "_1", Lists.newArrayList("FDataID ASC"));
        // 创建组织检索
        result.put("IDX_" + entityNameUp + "_2", Lists.newArrayList("FCREATEORGID ASC"));
        // MASTERID检索
        result.put("IDX_" + entityNameUp + "_3", Lists.newArrayList("FMASTERID ASC"));

        return result;
    }

    /**
     * 获取数据库表对应的主键名
     * @param entityNameUp 实体名的大写
     * @return 主键名
     */
    protected String pkName(String entityNameUp) {
        return "PK_" + entityNameUp;
    }

    /**
     * 原始表名，即不含USEREG后缀的表名
     * @return 原始表名数组
     */
    protected abstract String[] originalTableNames();

    /**
     * 主数据所在库的标识
     * @return 数据库路由标识
     */
    protected abstract String dbRouteKey();

    private void disableTask() {
        final ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        // taskId identifies the running task; both its job and its schedule are disabled.
        final TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }
}
