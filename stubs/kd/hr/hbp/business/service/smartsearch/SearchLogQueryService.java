/* Stand-in for the host platform (kd.hr.hbp): the keywords each user searched per scene, kept in hbss_searchlog. */
package kd.hr.hbp.business.service.smartsearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;

public class SearchLogQueryService {
    private static final String LOG_ENTITY = "hbss_searchlog";
    private static final int TOP = 10;

    /** The user's most searched keywords of the scene, most often first, then most recent. */
    public static HrApiResponse<List<String>> queryUserTopKeywords(long sceneId, String searchEntityNumber, long userId) {
        DynamicObject[] rows = helper().query("keyword,searchcount,lasttime", filters(sceneId, searchEntityNumber, userId),
                "searchcount desc,lasttime desc");
        List<String> keywords = new ArrayList<>();
        for (int i = 0; i < rows.length && i < TOP; i++) {
            keywords.add(rows[i].getString("keyword"));
        }
        return HrApiResponse.success(keywords);
    }

    public static void removeUserKeywords(long sceneId, String searchEntityNumber, long userId, String keyword) {
        List<QFilter> filters = new ArrayList<>(Arrays.asList(filters(sceneId, searchEntityNumber, userId)));
        filters.add(new QFilter("keyword", "=", keyword));
        delete(filters.toArray(new QFilter[0]));
    }

    public static void removeUserKeywords(long sceneId, String searchEntityNumber, long userId) {
        delete(filters(sceneId, searchEntityNumber, userId));
    }

    /** Counts one more search of the keyword (HRSmartSearchService calls it for searches with recordSearchLog). */
    static void record(long sceneId, String searchEntityNumber, long userId, String keyword) {
        List<QFilter> filters = new ArrayList<>(Arrays.asList(filters(sceneId, searchEntityNumber, userId)));
        filters.add(new QFilter("keyword", "=", keyword));
        DynamicObject[] rows = helper().loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        DynamicObject row = rows.length > 0 ? rows[0] : helper().generateEmptyDynamicObject();
        if (rows.length == 0) {
            row.set("sceneid", sceneId);
            row.set("entitynumber", searchEntityNumber);
            row.set("userid", userId);
            row.set("keyword", keyword);
        }
        row.set("searchcount", row.getInt("searchcount") + 1);
        row.set("lasttime", new Date());
        helper().saveOne(row);
    }

    private static QFilter[] filters(long sceneId, String searchEntityNumber, long userId) {
        return new QFilter[]{new QFilter("sceneid", "=", sceneId), new QFilter("entitynumber", "=", searchEntityNumber),
                new QFilter("userid", "=", userId)};
    }

    private static void delete(QFilter[] filters) {
        DynamicObject[] rows = helper().query("id", filters);
        helper().delete(Arrays.stream(rows).map(DynamicObject::getPkValue).toArray());
    }

    private static HRBaseServiceHelper helper() {
        return new HRBaseServiceHelper(LOG_ENTITY);
    }
}
