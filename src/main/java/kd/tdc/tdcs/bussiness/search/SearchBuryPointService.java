/*
 * Bridges the talent-search page to whatever ITalentSearchExtendService plugin is present. search
 * gathers the current user, keyword, page number, time, client and result count into a map, hands
 * it to the plugin and keeps a fresh search id in the view's page cache. viewDetail later reads
 * that id from the same cache and passes it, together with the employee id, to the plugin. search
 * must therefore run on the view before viewDetail for an id to be present.
 */
package kd.tdc.tdcs.bussiness.search;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.tdc.tdcs.search.ITalentSearchExtendService;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;

/**
 * @Description: 人才大搜埋点：查询后将查询信息交给扩展插件，查看详情时将搜索标识和人员交给扩展插件
 */
public class SearchBuryPointService {

    private static final Log logger = LogFactory.getLog(SearchBuryPointService.class);
    //用户Id信息
    public static final String ID_2 = "id";
    //用户名字
    public static final String NAME = "name";
    //搜索关键字
    public static final String KEY_WORD = "keyword";
    //页码
    public static final String PAGE_NUM = "pagenum";
    //时间戳
    public static final String DATE_TIME = "datetime";
    //客户端访问标识码
    public static final String CLIENT = "client";
    //查询结果的数量
    public static final String RESULT_COUNT = "resultcount";
    //搜索标识
    public static final String SEARCH_ID = "searchid";


    /**
     * @param page
     * @param view
     * @Description: 人才大搜埋点日志-保存搜索字符串
     */
    public static void search(SearchPage<SearchResultVO> page, IFormView view) {
        HRPluginProxy<ITalentSearchExtendService> pluginProxy = HRPlugInProxyFactory.create(null, ITalentSearchExtendService.class, ITalentSearchExtendService.class.getName(), null);
        IPageCache pageCache = view.getPageCache();

        // The id is generated on every call but reaches the page cache only when a plugin is
        // present.
        final String searchId = ID.genStringId();
        pluginProxy.callReplaceIfPresent(plugin -> {
            if (plugin != null) {
                // An initial capacity of 16 holds the seven entries without resizing.
                Map<String, Object> map = new HashMap<>(16);
                RequestContext requestContext = RequestContext.getOrCreate();
                map.put(ID_2, requestContext.getCurrUserId());
                map.put(NAME, requestContext.getUserName());
                map.put(KEY_WORD, page.getSearchParam().getSearchContent());
                map.put(PAGE_NUM, page.getPageindex());
                map.put(DATE_TIME, new Date());
                map.put(CLIENT, requestContext.getClient());
                map.put(RESULT_COUNT, page.getDatacount());

                plugin.search(map);
                // Put after plugin.search, so the cached id stays unchanged if that call throws.
                pageCache.put(SEARCH_ID, searchId);

                logger.info("SearchBuryPointInterface->search,map:{},searchId:{}", map, searchId);
            }
            // The callback's return value is not used by this method, so it returns null.
            return null;
        });


    }

    /**
     * @Description: 人才大搜埋点日志-保存查詢人员详情
     * @param: empId
     * @param: view
     */
    public static void viewDetail(long empId, IFormView view) {

        HRPluginProxy<ITalentSearchExtendService> pluginProxy = HRPlugInProxyFactory.create(null, ITalentSearchExtendService.class, ITalentSearchExtendService.class.getName(), null);
        IPageCache pageCache = view.getPageCache();

        // Read outside the callback; null when no earlier search on this view cached an id.
        final String searchIdStr = pageCache.get(SEARCH_ID);
        pluginProxy.callReplaceIfPresent(plugin -> {
            if (plugin != null) {

                plugin.viewDetail(searchIdStr, empId);

                logger.info("SearchBuryPointInterface->viewDetail,searchIdStr:{},empId:{}", searchIdStr, empId);
            }
            return null;
        });
    }
}
