/*
 * Builds talent-map statistics from a smart-search scene: it pages through the search in batches,
 * folds each row into an AnalysisResult, and turns the ranked results into localized summary
 * sentences. getTalentSearchStatistics sets up a SearchPage (scene parameters, returned fields,
 * filters), then calls searchAfter repeatedly, carrying each response's sort values forward as the
 * cursor for the next call. Each batch is converted row by row into AnalysisObj buckets (job
 * sequence, job level, service length, age, education, labels) and summed per dimension. After the
 * last batch the totals are computed and sorted, and ids are resolved to names through
 * ExternalService for the final text. Output is a map holding "dim" sentences, "label" entries and
 * the "total" hit count.
 */
package kd.tdc.tdcs.bussiness.application;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchData;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchResp;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchRowData;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.tdcs.bussiness.application.external.ExtSearchService;
import kd.tdc.tdcs.bussiness.application.external.ExternalService;
import kd.tdc.tdcs.common.bo.talentsearch.AnalysisObj;
import kd.tdc.tdcs.common.bo.talentsearch.AnalysisResult;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * <p> 计算人才地图智能搜索结果
 */

public class TalentSearchCalculatorApplication {

    /**
     * Used only for info-level tracing of filters, each search response and the final lists.
     */
    private static final Log logger = LogFactory.getLog(TalentSearchCalculatorApplication.class);

    /**
     * Supplies the permission app number, any extra returned fields, the user's filters and the
     * default filters; it is the only collaborator that shapes the query.
     */
    private TalentSearchApplicationService applicationService = new TalentSearchApplicationService();

    /**
     * Keys 52–57 name the dimensions summed in calculateTalentSearch, sorted in
     * sortAndTopTalentSearch and read back from getSortdata, so all three places must use the same
     * key.
     */
    private static final String JOBSEQID = "jobseqId";
    private static final String JOBLEVELID = "joblevelId";
    private static final String COMPANYAGE = "companyAge";
    private static final String AGE = "age";
    private static final String DIPLOMAID = "diplomaId";
    private static final String LABEL = "label";

    /**
     * en split
     */
    private static final char EN_SEPARATOR = ',';

    /**
     * cn split
     */
    private static final char CN_SEPARATOR = '，';

    /**
     * Runs the whole pipeline; the order matters because searchAfter needs the SearchParam,
     * fields, page size and filters that the preceding set-up calls place on the page.
     */
    public Map<String, Object> getTalentSearchStatistics(HrApiResponse<SearchSceneBo> response) {
        // Returned empty, without any search, when the user contributes no filter.
        Map<String, Object> returnData = new HashMap<>(16);

        // 批大小
        Long batchSize = 5000L;
        // 结果集
        AnalysisResult analysisResult = new AnalysisResult(batchSize.intValue());
        // The page object carries state between batches: page index, cursor sort values, last
        // response and hit count.
        SearchPage<SmartSearchResp> searchPage = new SearchPage<SmartSearchResp>();
        // Parameters are set only when the scene response code is "200".
        setSearchParam(searchPage, response);
        setSearchField(searchPage);
        // 分页大小
        searchPage.setPagerows(batchSize);
        // 设置查询条件
        boolean existAttention = setqFilters(searchPage);
        logger.info("getTalentSearchStatistics->existAttention={}", existAttention);
        // 数据校验
        if (!existAttention) {
            return returnData;
        }

        // The index is increased after each fetch, so the loop keeps going while the next index is
        // within the page count held by the page; the first batch is always fetched.
        do {
            // 滚动获取搜索列表
            searchAfter(searchPage);
            searchPage.setPageindex(searchPage.getPageindex() + 1);
            // A failed call leaves the response null, and the converter then yields an empty list,
            // so that batch adds nothing.
            List<AnalysisObj> data = convertAnalysisObjList(searchPage.getSmartSearchResp());
            calculateTalentSearch(analysisResult, data);
            logger.info("search after pageIndex = {} pageCount = {}", searchPage.getPageindex(), searchPage.getPageCount());
        } while (searchPage.getPageindex() <= searchPage.getPageCount());
        // Totals are computed once, after every batch, so they cover all rows seen.
        analysisResult.calacTotal();
        sortAndTopTalentSearch(analysisResult);
        logger.info("response:{}", JSON.toJSONString(analysisResult));
        // 获取维度国际化语言
        List<String> dimList = getDimStaticLocaleStr(analysisResult);
        List<Map<String, Object>> labelList = getHighFrequentLabelLocalStr(analysisResult);
        returnData.put("dim", dimList);
        returnData.put("label", labelList);
        // Taken from the last searchAfter call, which resets it to 0 before calling and sets it
        // only on a "200" reply.
        returnData.put("total", searchPage.getDatacount());
        return returnData;
    }

    /**
     * 设置人才地图搜索参数
     * @param page
     * @param searchSceneConfig
     */
    private void setSearchParam(SearchPage<SmartSearchResp> page, HrApiResponse<SearchSceneBo> searchSceneConfig)
    {
        // On any other code the page keeps no SearchParam; nothing else is done here.
        if (searchSceneConfig.getCode().equals("200")) {
            SearchSceneBo searchSceneBo = searchSceneConfig.getData();
            Long sceneId = searchSceneBo.getSceneId();
            Long searchObjId = searchSceneBo.getSearchObjId();
            SearchCategoryEnum category = searchSceneBo.getDefCategory();
            // Keywords are combined with OR, and the search content is empty, so rows are chosen
            // by the filters alone.
            SearchParam searchParam = new SearchParam(sceneId, searchObjId, category, SearchKeyLogicEnum.OR);
            searchParam.setPermCtlDymNum("tdcs_talentsearch");
            searchParam.setPermCtlAppNum(applicationService.getAppNumber());
            searchParam.setSearchContent("");
            page.setSearchParam(searchParam);
        }
    }

    /**
     * 返回字段列表
     *
     * @param page
     */
    private void setSearchField(SearchPage<SmartSearchResp> page) {
        // id,学历,是否最高，是否当前版本，学历状态，职位序列，状态，职位级别，年龄，司龄
        List<String> searchFieldList = new ArrayList<>();
        // The nested prefixes here match the nested-entity keys read by the getter methods below
        // (hrpi_pereduexp, hrpi_empjobrel, hrpi_pernontsprop), and the suffixes match the rowData
        // keys they look up.
        searchFieldList.add("id");
        searchFieldList.add("hrpi_pereduexp.education.id");
        searchFieldList.add("hrpi_pereduexp.ishighestdegree");
        searchFieldList.add("hrpi_pereduexp.iscurrentversion");
        searchFieldList.add("hrpi_pereduexp.education.status");
        searchFieldList.add("hrpi_empjobrel.jobseq.id");
        searchFieldList.add("hrpi_empjobrel.businessstatus");
        searchFieldList.add("hrpi_empjobrel.joblevel.id");
        searchFieldList.add("hrpi_pernontsprop.age");
        searchFieldList.add("hrpi_pernontsprop.entservicelen");
        // The application service may add fields to this same list before it is set on the page.
        applicationService.setSearchField(searchFieldList);
        page.setSearchField(searchFieldList);
    }

    /**
     * 设置过滤器
     *
     * @param page
     */
    private boolean setqFilters(SearchPage<SmartSearchResp> page) {
        // Any filters already on the page are handed in, and the user filters come back as an
        // array.
        QFilter[] qFilterArray = applicationService.setUserQfilter(page.getqFilters());
        // True only for a non-null, non-empty array of user filters.
        boolean existAttention = (qFilterArray != null) && (qFilterArray.length > 0);
        List<QFilter> qFilters = new ArrayList<>();
        if (HRArrayUtils.isNotEmpty(qFilterArray)) {
            qFilters = new ArrayList<>(Arrays.asList(qFilterArray));
        }
        // 添加默认过滤条件
        applicationService.setSearchQFilter(qFilters);
        page.setqFilters(qFilters.toArray(new QFilter[0]));
        return existAttention;
    }

    /**
     * 智能搜索滚动ById
     * @param page
     */
    public SearchPage<SmartSearchResp> searchAfter(SearchPage<SmartSearchResp> page) {
        // 重置数据结果集和数量
        page.setDatacount(0L);
        // Clearing these first means a failed call leaves no stale rows or count from the previous
        // batch.
        page.setSmartSearchResp(null);

        // Batch scrolling does not write a search log for each page.
        page.getSearchParam().setRecordSearchLog(false);
        // Passes the current cursor (objSortValues) and page size; the two span strings are the
        // highlight tags put around matches.
        HrApiResponse<SmartSearchResp> response = ExtSearchService
                .searchAfter(page.getSearchParam(), page.getSearchField(), page.getqFilters(), "<span class='highLight' style='color: red'>", "</span>", page.getObjSortValues(), page.getPagerows().intValue());
        if (response.getCode().equals("200")) {
            page.setSmartSearchResp(response.getData());
            page.setDatacount(response.getData().getTotalHits());
            // The new sort values become the cursor for the next call, which makes each batch
            // continue where the last ended.
            page.setObjSortValues(response.getData().getObjSortValues());
        }
        logger.info("response:{}", JSON.toJSONString(response));
        return page;
    }


    /**
     * 把查询到的存入对象集合
     *
     * @param smartSearchResp 查询到的数据
     * @return AnalysisObj list
     */
    public  List<AnalysisObj> convertAnalysisObjList(SmartSearchResp smartSearchResp) {
        // 获取搜索数据
        if (smartSearchResp != null && smartSearchResp.getRowDataList() != null
                && smartSearchResp.getRowDataList().size() > 0) {

            // 返回的数据
            List<SmartSearchRowData> rowDataList = smartSearchResp.getRowDataList();
            List<AnalysisObj> list = new ArrayList<>(rowDataList.size());
            for (SmartSearchRowData row : rowDataList) {
                AnalysisObj item = convertAnalysisObj(row);
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        }
        return Collections.emptyList();
    }

    /**
     * 智能搜索返回参数转换成排行榜统计对象
     *
     * @param row smartSearchRowData
     * @return AnalysisObj
     */
    public  AnalysisObj convertAnalysisObj(SmartSearchRowData row) {
        // Fields left unset when a row has no nested entities; that early return also skips
        // labels, even though labels are read from the top-level rowData.
        AnalysisObj analysisObj = new AnalysisObj();
        Map<String, List<SmartSearchRowData>> nestEntitys = row.getNestEntityData();
        if (nestEntitys == null || nestEntitys.size() <= 0) {
            return analysisObj;
        }
        // 任职经历：职位序列、职级
        Pair<Long,Long> pair = getJobSeq(nestEntitys);
        // A 0 from the getter means no value, and calculateTalentSearch skips it.
        analysisObj.setJobseqId(pair.getLeft());
        analysisObj.setJoblevelId(pair.getRight());
        // 人员基本信息：年龄、司龄
        Pair<String,String> person = getHrpiPernontsprop(nestEntitys);
        // Both values are already bucket strings; an empty string means no bucket and is skipped
        // later.
        analysisObj.setAge(person.getLeft());
        analysisObj.setCompanyAge(person.getRight());
        // 学历经历
        analysisObj.setDiplomaId(getHighHrpiPereduexp(nestEntitys));
        analysisObj.setLabel(getLabelList(row));
        return analysisObj;
    }

    /**
     * 获取最高学历
     * @param nestEntitys
     */
    public Long getHighHrpiPereduexp(Map<String, List<SmartSearchRowData>> nestEntitys) {
        // Starts at 0, which calculateTalentSearch treats as absent.
        Long educationId = 0L;
        // 学历经历
        List<SmartSearchRowData> pereduexpList = nestEntitys.get("hrpi_pereduexp");
        if (CollectionUtils.isNotEmpty(pereduexpList)) {
            // Each row with an education.id overwrites the result, and the loop stops at the first
            // row whose ishighestdegree is "1", iscurrentversion is true, status is "C" and id is
            // positive. If no row matches, the id from the last row that had one is returned; for
            // example, rows with ids 3 then 5 and no match give 5.
            for(SmartSearchRowData item : pereduexpList){
                Map<String, SmartSearchData> data = item.getRowData();
                SmartSearchData ishighestdegreeSSD = data.get("ishighestdegree");
                SmartSearchData iscurrentversionSSD = data.get("iscurrentversion");
                SmartSearchData educationIdSSD = data.get("education.id");
                SmartSearchData educationStatusSSD = data.get("education.status");
                String ishighestdegree = null;
                if (ishighestdegreeSSD != null) {
                    ishighestdegree = (String) ishighestdegreeSSD.getValue();
                }
                if (educationIdSSD != null) {
                    // The value is parsed through toString, so both numeric and string ids are
                    // accepted.
                    educationId = Long.valueOf(educationIdSSD.getValue().toString());
                }
                String educationStatus = null;
                if (educationStatusSSD != null) {
                    educationStatus = (String) educationStatusSSD.getValue();
                }
                // Defaults to false so that a missing flag cannot satisfy the break condition.
                Boolean iscurrentversion = false;
                if (iscurrentversionSSD != null){
                    iscurrentversion = (Boolean) iscurrentversionSSD.getValue();
                }
                if ("1".equals(ishighestdegree) && iscurrentversion && "C".equals(educationStatus) && (educationId != null && educationId > 0)){
                    break;
                }
            }
        }
        return educationId;
    }

    /**
     * 获取任职任免任职序列任职级别
     * @param nestEntitys
     */
    public Pair<Long,Long> getJobSeq(Map<String, List<SmartSearchRowData>> nestEntitys) {
        Long jobSeqId = 0L;
        Long jobLevelId = 0L;
        // 任职经历
        List<SmartSearchRowData> empjobrelList = nestEntitys.get("hrpi_empjobrel");
        if (CollectionUtils.isNotEmpty(empjobrelList)) {
            // Each row overwrites the sequence and level whenever it has them; the loop stops
            // after the first row with businessstatus "1". Without such a row, the last row's
            // values remain, and a value missing from that row keeps the one from an earlier row.
            for(SmartSearchRowData item : empjobrelList){
                Map<String, SmartSearchData> data = item.getRowData();
                SmartSearchData jobSeqIdSSD = data.get("jobseq.id");
                SmartSearchData jobLevelIdSSD = data.get("joblevel.id");
                SmartSearchData businessstatusSSD = data.get("businessstatus");
                String businessstatus = null;
                if (businessstatusSSD != null) {
                    businessstatus = (String) businessstatusSSD.getValue();
                }
                if (jobSeqIdSSD != null) {
                    // The casts require the search to deliver these ids as Long.
                    jobSeqId = (Long) jobSeqIdSSD.getValue();
                }
                if (jobLevelIdSSD != null) {
                    jobLevelId = (Long) jobLevelIdSSD.getValue();
                }
                if ("1".equals(businessstatus)){
                    break;
                }
            }
        }
        return Pair.of(jobSeqId, jobLevelId);
    }
    /**
     * 获取个人基本信息
     * @param nestEntitys
     */
    public Pair<String, String> getHrpiPernontsprop(Map<String, List<SmartSearchRowData>> nestEntitys) {
        Integer age = 0;
        BigDecimal entservicelen = new BigDecimal(0);
        // 人员基本信息
        List<SmartSearchRowData> pernontspropList = nestEntitys.get("hrpi_pernontsprop");
        if (CollectionUtils.isNotEmpty(pernontspropList)) {
            // There is no break; each row with a value overwrites the earlier one, so the last row
            // that has it wins.
            for(SmartSearchRowData item : pernontspropList){
                Map<String, SmartSearchData> data = item.getRowData();
                SmartSearchData ageSSD = data.get("age");
                SmartSearchData entservicelenSSD = data.get("entservicelen");
                if (ageSSD != null) {
                    age = (Integer) ageSSD.getValue();
                }
                if (entservicelenSSD != null) {
                    // The value must be a Double; it becomes a BigDecimal so the bucket
                    // comparisons below use compareTo.
                    entservicelen =  BigDecimal.valueOf((Double)entservicelenSSD.getValue());
                }
            }
        }
        // Raw numbers are turned into bucket labels here, so only the labels reach the statistics.
        return Pair.of(getFormatAge(age), getFormatCompanyAge(entservicelen));
    }

    /**
     * 年龄格式化为维度区间
     * @param age
     */
    private String getFormatAge(Integer age) {
        // Buckets have an inclusive lower and exclusive upper bound, checked from the top down: 37
        // fails 50, 45 and 40, passes 35 and gets the "35-40" text; exactly 50 gets the top
        // bucket. Zero or negative ages stay "", which the statistics skip.
        if (age != null) {
            String ageStr = "";
            if (age >= 50) {
                ageStr = ResManager.loadKDString("%s岁以上", "TalentSearchStatistics_21", "tdc-tdcs-business", 50);
            } else if (age >= 45) {
                ageStr = ResManager.loadKDString("%s岁", "TalentSearchStatistics_22", "tdc-tdcs-business", "45-50");
            } else if (age >= 40) {
                ageStr = ResManager.loadKDString("%s岁", "TalentSearchStatistics_22", "tdc-tdcs-business", "40-45");
            } else if (age >= 35) {
                ageStr = ResManager.loadKDString("%s岁", "TalentSearchStatistics_22", "tdc-tdcs-business", "35-40");
            } else if (age >= 30) {
                ageStr = ResManager.loadKDString("%s岁", "TalentSearchStatistics_22", "tdc-tdcs-business", "30-35");
            } else if (age >= 25) {
                ageStr = ResManager.loadKDString("%s岁",  "TalentSearchStatistics_22", "tdc-tdcs-business", "25-30");
            } else if(age > 0){
                ageStr = ResManager.loadKDString("%s岁以下", "TalentSearchStatistics_23","tdc-tdcs-business", "25");
            }
            return ageStr;
        }
        return "";
    }


    /**
     * 公司年龄格式化为维度区间
     * @param age
     */
    private String getFormatCompanyAge(BigDecimal age) {
        // Same scheme in years of service: 4.5 fails 10 and 5 and passes 3, giving "3-5"; 0.4
        // falls in "0-1", and exactly 0 or less stays "".
        if (age != null) {
            String ageStr = "";
            // compareTo is used rather than equals, so scale does not matter (10.0 counts as 10).
            if (age.compareTo(new BigDecimal(10)) >= 0) {
                ageStr = ResManager.loadKDString("%s年以上", "TalentSearchStatistics_11", "tdc-tdcs-business", 10);
            } else if (age.compareTo(new BigDecimal(5)) >= 0) {
                ageStr = ResManager.loadKDString("%s年",
                        "TalentSearchStatistics_12", "tdc-tdcs-business", "5-10");
            } else if (age.compareTo(new BigDecimal(3)) >= 0) {
                ageStr = ResManager.loadKDString("%s年", "TalentSearchStatistics_12", "tdc-tdcs-business", "3-5");
            } else if (age.compareTo(new BigDecimal(1)) >= 0) {
                ageStr = ResManager.loadKDString("%s年",  "TalentSearchStatistics_12", "tdc-tdcs-business", "1-3");
            } else if (age.compareTo(new BigDecimal(0)) > 0){
                ageStr = ResManager.loadKDString("%s年", "TalentSearchStatistics_12", "tdc-tdcs-business",  "0-1");
            }
            return ageStr;
        }
        return "";
    }

    /**
     * 获取标签
     *
     * @param smartSearchRowData 人才地图搜索返回结果
     * @return 标签集合
     */
    public List<String> getLabelList(SmartSearchRowData smartSearchRowData) {
        // Only entries flagged as labels are gathered; an array value adds all of its items, a
        // single value adds one string.
        List<String> labelList = new ArrayList<>(64);
        Map<String, SmartSearchData> smartSearchRowDataMap = smartSearchRowData.getRowData();
        for (SmartSearchData smartSearchData : smartSearchRowDataMap.values()) {
            if (!smartSearchData.isLabel()) {
                continue;
            }
            if (smartSearchData.isArray()) {
                List<String> list = (List<String>)smartSearchData.getValue();
                labelList.addAll(list);
            } else {
                labelList.add((String)smartSearchData.getValue());
            }
            // 过滤空字符串
            labelList = labelList.stream().filter(string -> !string.isEmpty()).collect(Collectors.toList());
        }
        return labelList;
    }

    /**
     * 计算搜索每个批次的数据
     *
     * @param result
     * @param data
     */
    public  void calculateTalentSearch(AnalysisResult result, List<AnalysisObj> data) {
        // Each row adds one count to each dimension it has a value for; 0 ids and blank bucket
        // strings are the defaults from the converters and mean no value.
        for(AnalysisObj analysisObj : data) {
            // 计算职位序列
            if (analysisObj.getJobseqId() != null && analysisObj.getJobseqId() > 0) {
                result.sumDim(JOBSEQID, analysisObj.getJobseqId());
            }
            if (analysisObj.getJoblevelId() != null && analysisObj.getJoblevelId() > 0) {
                result.sumDim(JOBLEVELID, analysisObj.getJoblevelId());
            }
            if (StringUtils.isNotBlank(analysisObj.getCompanyAge())) {
                result.sumDim(COMPANYAGE, analysisObj.getCompanyAge());
            }
            if (StringUtils.isNotBlank(analysisObj.getAge())) {
                result.sumDim(AGE, analysisObj.getAge());
            }
            if (analysisObj.getDiplomaId() != null && analysisObj.getDiplomaId() > 0) {
                result.sumDim(DIPLOMAID, analysisObj.getDiplomaId());
            }
            if (CollectionUtils.isNotEmpty(analysisObj.getLabel())){
                // The whole label list of a row is passed in one call.
                result.sumDim(LABEL, analysisObj.getLabel());
            }
            // Every row is counted, even one with no dimension values, so the row count can exceed
            // the count of any single dimension.
            result.plusRowCount();
        }
    }

    /**
     * 各维度排序并截取靠前的统计结果
     *
     * @param result
     */
    public  void sortAndTopTalentSearch(AnalysisResult result) {
        // The five main dimensions share one argument pair, and labels use a different one; the
        // results are read back through getSortdata.
        result.sortDim(JOBSEQID, 1, 1);
        result.sortDim(JOBLEVELID, 1, 1);
        result.sortDim(COMPANYAGE, 1, 1);
        result.sortDim(AGE, 1, 1);
        result.sortDim(DIPLOMAID, 1, 1);
        result.sortDim(LABEL, 2, 5);
    }

    /**
     * 获取静态多语言字符串维度
     *
     * @param analysisResult 结果集
     * @return DimStaticLocaleStr
     */
    public List<String> getDimStaticLocaleStr(AnalysisResult analysisResult) {
        // The pattern multiplies by 100 and drops decimals, so a share of 0.456 becomes "46%".
        DecimalFormat decimalFormat = new DecimalFormat("#0%");
        // Holds per-entry maps with id or name, description and percent; it is only logged and not
        // returned.
        List<Map<String, Object>> list = new ArrayList<>(16);
        List<String> dimList = new ArrayList<>(16);

        // 1.职位序列1, 职位序列2, 职位序列3
        String jobseqidRes = ResManager
                .loadKDString("%1s分布在%2s", "TalentSearchStatistics_1", "tdc-tdcs-business");
        // A missing or empty dimension adds no sentence, so dimList may hold fewer than five
        // entries.
        List<Pair<Object, BigDecimal>> jobseqidDimList = analysisResult.getSortdata().get(JOBSEQID);
        if (CollectionUtils.isNotEmpty(jobseqidDimList)) {
            StringBuilder localStr = new StringBuilder();
            List<Long> jobseqids = jobseqidDimList.stream().map(x -> (Long)x.getLeft()).collect(Collectors.toList());
            // Ids are resolved to names in one batch call for the whole ranked list.
            DynamicObject[] jobSeqDynamicObjects = ExternalService.getJobSeq(jobseqids);
            // toMap needs distinct ids among the records returned; an id with no record gets an
            // empty name below.
            Map<Long, String> map = Arrays.stream(jobSeqDynamicObjects).collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getString("name")));
            for (int i = 0; i < jobseqidDimList.size(); i++) {
                Pair<Object, BigDecimal> row = jobseqidDimList.get(i);
                Map<String, Object> item = new HashMap<>();
                item.put("id", row.getLeft());
                String name = map.get(row.getLeft());
                name = name == null ? "" : name;
                String percentStr = decimalFormat.format(row.getRight());
                String description = String.format(jobseqidRes, percentStr, name);
                localStr.append(description);
                // The separator goes between entries only, so two entries give "A，B" in Chinese
                // and "A,B" otherwise.
                if (i < jobseqidDimList.size() - 1) {
                    localStr.append(getSeparator());
                }
                item.put("description", description);
                item.put("percent", row.getRight());
                list.add(item);
            }
            // Every entry of a dimension is joined into one sentence, so each dimension adds at
            // most one string.
            dimList.add(localStr.toString());
        }

        // 2.职级1, 职级2, 职级3
        String joblevelidRes = ResManager
                .loadKDString("%1s职级为%2s", "TalentSearchStatistics_2", "tdc-tdcs-business");
        List<Pair<Object, BigDecimal>> joblevelidDimList = analysisResult.getSortdata().get(JOBLEVELID);
        if (CollectionUtils.isNotEmpty(joblevelidDimList)) {
            StringBuilder localStr = new StringBuilder();
            // Same flow as job sequence, with names looked up through the job-level query.
            List<Long> jobLevelids = joblevelidDimList.stream().map(x -> (Long)x.getLeft()).collect(Collectors.toList());
            DynamicObject[] jobLevelDynamicObject = ExternalService.getJobLevel(jobLevelids);
            Map<Long, String> jobLevelMap = Arrays.stream(jobLevelDynamicObject).collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getString("name")));
            for (int i = 0; i < joblevelidDimList.size(); i++) {
                Pair<Object, BigDecimal> row = joblevelidDimList.get(i);
                Map<String, Object> item = new HashMap<>();
                item.put("id", row.getLeft());
                String name = jobLevelMap.get(row.getLeft());
                name = name == null ? "" : name;
                String percentStr = decimalFormat.format(row.getRight());
                String description = String.format(joblevelidRes, percentStr, name);
                localStr.append(description);
                if (i < joblevelidDimList.size() - 1) {
                    localStr.append(getSeparator());
                }
                item.put("description", description);
                item.put("percent", row.getRight());
                list.add(item);
            }
            dimList.add(localStr.toString());
        }

        // 3.公司年龄1, 公司年龄2, 公司年龄3
        String companyageRes = ResManager
                .loadKDString("%1s司龄为%2s", "TalentSearchStatistics_3", "tdc-tdcs-business");
        // Service length and age keys are already localized bucket texts, so they go into the
        // sentence directly with no lookup.
        List<Pair<Object, BigDecimal>> companyAgeDimList = analysisResult.getSortdata().get(COMPANYAGE);
        if (CollectionUtils.isNotEmpty(companyAgeDimList)) {
            StringBuilder localStr = new StringBuilder();
            for (int i = 0; i < companyAgeDimList.size(); i++) {
                Pair<Object, BigDecimal> row = companyAgeDimList.get(i);
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("name", row.getLeft());
                String percentStr = decimalFormat.format(row.getRight());
                String description = String.format(companyageRes, percentStr, row.getLeft());
                localStr.append(description);
                if (i < companyAgeDimList.size() - 1) {
                    localStr.append(getSeparator());
                }
                item.put("description", description);
                item.put("percent", row.getRight());
                list.add(item);
            }
            dimList.add(localStr.toString());
        }
        // 4.年龄1, 年龄2, 年龄3
        String ageRes = ResManager
                .loadKDString("%1s年龄为%2s", "TalentSearchStatistics_4", "tdc-tdcs-business");
        List<Pair<Object, BigDecimal>> ageDimList = analysisResult.getSortdata().get(AGE);
        if (CollectionUtils.isNotEmpty(ageDimList)) {
            StringBuilder localStr = new StringBuilder();
            for (int i = 0; i < ageDimList.size(); i++) {
                Pair<Object, BigDecimal> row = ageDimList.get(i);
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("name", row.getLeft());
                String percentStr = decimalFormat.format(row.getRight());
                String description = String.format(ageRes, percentStr, row.getLeft());
                localStr.append(description);
                if (i < ageDimList.size() - 1) {
                    localStr.append(getSeparator());
                }
                item.put("description", description);
                item.put("percent", row.getRight());
                list.add(item);
            }
            dimList.add(localStr.toString());
        }
        // 5.学历1, 学历2, 学历3
        String diplomaidStr = ResManager
                .loadKDString("%1s学历为%2s", "TalentSearchStatistics_5", "tdc-tdcs-business");
        List<Pair<Object, BigDecimal>> diplomaidDimList = analysisResult.getSortdata().get(DIPLOMAID);
        if (CollectionUtils.isNotEmpty(diplomaidDimList)) {
            StringBuilder localStr = new StringBuilder();
            // Education ids from getHighHrpiPereduexp are resolved to names the same way as job
            // sequence.
            List<Long> diplomaids = diplomaidDimList.stream().map(x -> (Long)x.getLeft()).collect(Collectors.toList());
            DynamicObject[] diplomaDynamicObjects = ExternalService.getDiploma(diplomaids);
            Map<Long,String> diplomaMap = Arrays.stream(diplomaDynamicObjects).collect(Collectors.toMap(k -> k.getLong("id"), v -> v.getString("name")));
            for (int i = 0; i < diplomaidDimList.size(); i++) {
                Pair<Object, BigDecimal> row = diplomaidDimList.get(i);
                Map<String, Object> item = new HashMap<>();
                item.put("id", row.getLeft());
                String name = diplomaMap.get(row.getLeft());
                name = name == null ? "" : name;
                String percentStr = decimalFormat.format(row.getRight());
                String description = String.format(diplomaidStr, percentStr, name);
                localStr.append(description);
                if (i < diplomaidDimList.size() - 1) {
                    localStr.append(getSeparator());
                }
                item.put("description", description);
                item.put("percent", row.getRight());
                list.add(item);
            }
            dimList.add(localStr.toString());
        }
        logger.info("getStaticLocaleString-> list= {}", JSON.toJSONString(list));
        logger.info("getStaticLocaleString-> dimList= {}", JSON.toJSONString(dimList));
        return dimList;
    }


    /**
     * 获取高频标签
     *
     * @param analysisResult 结果集
     * @return LocaleStr
     */
    public List<Map<String, Object>> getHighFrequentLabelLocalStr(AnalysisResult analysisResult) {
        List<Map<String, Object>> list = new ArrayList<>(16);
        // Only the label text is returned; the share held on the right of each pair is not
        // included.
        List<Pair<Object, BigDecimal>> labels = analysisResult.getSortdata().get(LABEL);
        if (CollectionUtils.isEmpty(labels)) {
            return list;
        }
        for (Pair<Object, BigDecimal> row : labels) {
            Map<String, Object> item = new HashMap<>();
            item.put("description", row.getLeft());
            list.add(item);
        }
        return list;
    }

    /**
     * get separator
     *
     * @return separator
     */
    public char getSeparator() {
        // Decided per call from the current request language.
        Lang lang = RequestContext.get().getLang();
        // Both Chinese locales use the full-width comma; every other language gets the ASCII
        // comma.
        if (lang == Lang.zh_CN || lang == Lang.zh_TW) {
            return CN_SEPARATOR;
        }
        return EN_SEPARATOR;
    }
}
