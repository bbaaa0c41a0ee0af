/*
 * Tests TalentSearchCalculatorApplication, which summarises the current user's followed talents in
 * a search scene. The summary gives the leading job sequence, job level, service-year bucket, age
 * bucket and highest degree as percentage sentences, plus the top labels and the total. Two tests
 * seed rows through SearchFixture and run getTalentSearchStatistics end to end. The others feed
 * hand-built SmartSearch rows or AnalysisObj lists to the bucket, degree and ranking steps one at
 * a time. setUp resets the fixture and seeds the scene before each test.
 */
package kd.tdc.tdcs.bussiness.application;

import static kd.tdc.tdcs.bussiness.application.SearchFixture.nested;
import static kd.tdc.tdcs.bussiness.application.SearchFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.hr.hbp.business.service.smartsearch.SearchSceneService;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchData;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchRowData;
import kd.tdc.tdcs.common.bo.talentsearch.AnalysisObj;
import kd.tdc.tdcs.common.bo.talentsearch.AnalysisResult;

import org.apache.commons.lang3.tuple.Pair;

public class TalentSearchCalculatorApplicationTest {
    private final TalentSearchCalculatorApplication calc = new TalentSearchCalculatorApplication();

    @Before
    public void setUp() {
        SearchFixture.reset();
        SearchFixture.seedScene();
    }

    /**
     * Loads the fixture's scene for its app and computes the statistics for whoever is the current
     * user.
     */
    private Map<String, Object> statistics() {
        return calc.getTalentSearchStatistics(SearchSceneService.querySearchScene(SearchFixture.SCENE, SearchFixture.APP));
    }

    /** An employee with a job relation (seq, level), age and service years; followed by USER when asked. */
    private static long employee(long seq, long level, int age, String serviceYears, String label, boolean followed) {
        // A missing label is stored as 0 rather than a label value id.
        long emp = row("hrpi_employee", "talentlabel", label == null ? 0L : SearchFixture.labelValue(label));
        // Job relation and personal property rows hang off the employee id returned by the first
        // row.
        nested("hrpi_empjobrel", emp, "jobseq", seq, "joblevel", level, "businessstatus", "1");
        nested("hrpi_pernontsprop", emp, "age", age, "entservicelen", new BigDecimal(serviceYears));
        if (followed) {
            // Only a tdcs_myattention row for SearchFixture.USER brings the employee into the
            // statistics.
            row("tdcs_myattention", "userid", SearchFixture.USER, "employeeid", emp);
        }
        return emp;
    }

    private static void education(long emp, long diploma, String highest) {
        nested("hrpi_pereduexp", emp, "education", diploma, "ishighestdegree", highest, "iscurrentversion", true);
    }

    @Test
    public void statisticsOfTheFollowedTalents() {
        long rd = row("hbjm_jobseqhr", "name", "研发序列");
        long mg = row("hbjm_jobseqhr", "name", "管理序列");
        long p5 = row("hbjm_joblevelhr", "name", "P5");
        long p6 = row("hbjm_joblevelhr", "name", "P6");
        long bachelor = row("hbss_diploma", "name", "本科", "status", "C");
        long master = row("hbss_diploma", "name", "硕士", "status", "C");
        // Followed talents are rd/P5/30/3.5 years, rd/P6/32/4 years and mg/P6/45/12 years; the
        // first holds both degrees, but only master is flagged highest.
        long a = employee(rd, p5, 30, "3.5", "领导力", true);
        education(a, master, "1");
        education(a, bachelor, "0");
        education(employee(rd, p6, 32, "4", "领导力", true), master, "1");
        education(employee(mg, p6, 45, "12", "专家", true), bachelor, "1");
        // Not followed: left out, though they would make 管理序列 the top sequence.
        employee(mg, p6, 45, "12", "专家", false);
        employee(mg, p6, 45, "12", "专家", false);

        Map<String, Object> result = statistics();
        // Each share is 2 of 3 followed talents, shown as 67%: two in 研发序列, two at P6, 3.5 and 4
        // years in 3-5, ages 30 and 32 in 30-35, and two masters as highest degree.
        assertEquals(Arrays.asList("67%分布在研发序列", "67%职级为P6", "67%司龄为3-5年", "67%年龄为30-35岁", "67%学历为硕士"),
                result.get("dim"));
        // Labels come in count order: 领导力 twice, 专家 once.
        assertEquals("[{description=领导力}, {description=专家}]", result.get("label").toString());
        assertEquals(3L, result.get("total"));

        RequestContext.get().setCurrUserId(8L);
        // User 8 follows nobody, so the map is empty rather than holding zero counts.
        assertTrue(statistics().isEmpty());
    }

    @Test
    public void everyBatchIsCounted() {
        long rd = row("hbjm_jobseqhr", "name", "研发序列");
        long mg = row("hbjm_jobseqhr", "name", "管理序列");
        // 2500 + 2501 rows: 管理序列 leads only when the rows after the first batch of 5000 count.
        for (int i = 0; i < 5001; i++) {
            long emp = row("hrpi_employee", "number", "E" + i);
            // Rows 0 to 2499 go to rd, and rows 2500 to 5000 (2501 rows) go to mg.
            nested("hrpi_empjobrel", emp, "jobseq", i < 2500 ? rd : mg);
            row("tdcs_myattention", "userid", SearchFixture.USER, "employeeid", emp);
        }
        Map<String, Object> result = statistics();
        // 2501 of 5001 is 50.01%, shown as 50%; only the sequence line appears, as no level, age,
        // service or education rows were seeded.
        assertEquals(Collections.singletonList("50%分布在管理序列"), result.get("dim"));
        assertEquals(5001L, result.get("total"));
    }

    /**
     * Builds one entity's SmartSearch rows from arrays of alternating keys and values; an
     * odd-length array would fail on kv[i + 1].
     */
    private static Map<String, List<SmartSearchRowData>> nest(String entity, Object[]... rows) {
        List<SmartSearchRowData> list = new ArrayList<>();
        for (Object[] kv : rows) {
            Map<String, SmartSearchData> data = new LinkedHashMap<>();
            for (int i = 0; i < kv.length; i += 2) {
                SmartSearchData value = new SmartSearchData();
                value.setValue(kv[i + 1]);
                data.put((String) kv[i], value);
            }
            SmartSearchRowData row = new SmartSearchRowData();
            row.setRowData(data);
            list.add(row);
        }
        return Collections.singletonMap(entity, list);
    }

    private Pair<String, String> buckets(int age, double serviceYears) {
        return calc.getHrpiPernontsprop(nest("hrpi_pernontsprop", new Object[]{"age", age, "entservicelen", serviceYears}));
    }

    @Test
    public void ageAndServiceYearBuckets() {
        // Lower bounds belong to the upper bucket: age 25 is 25-30 and 50 is over 50; 1.0 year is
        // 1-3, 5.0 is 5-10 and 10.0 is over 10, while 24 and 0.5 fall below.
        assertEquals(Pair.of("25岁以下", "0-1年"), buckets(24, 0.5));
        assertEquals(Pair.of("25-30岁", "1-3年"), buckets(25, 1.0));
        assertEquals(Pair.of("45-50岁", "3-5年"), buckets(49, 4.99));
        assertEquals(Pair.of("50岁以上", "5-10年"), buckets(50, 5.0));
        // An age of 0 gives no age bucket, and 0.0 service years give none either, though 0.5
        // gives 0-1.
        assertEquals(Pair.of("", "10年以上"), buckets(0, 10.0));
        assertEquals(Pair.of("35-40岁", ""), buckets(35, 0.0));
    }

    /**
     * Keys match the paths the degree choice reads: education id, highest flag, current-version
     * flag and education status.
     */
    private static Object[] edu(long id, String highest, boolean current, String status) {
        return new Object[]{"education.id", id, "ishighestdegree", highest, "iscurrentversion", current, "education.status", status};
    }

    @Test
    public void highestDegreeChoice() {
        // The first highest, current, approved degree wins; otherwise the last row's education.
        assertEquals(Long.valueOf(1L), calc.getHighHrpiPereduexp(nest("hrpi_pereduexp",
                edu(1L, "1", true, "C"), edu(2L, "1", true, "C"))));
        // Row 1 is not current and row 2 has status B, so no row qualifies and the last row's id 3
        // is returned even though it is not flagged highest.
        assertEquals(Long.valueOf(3L), calc.getHighHrpiPereduexp(nest("hrpi_pereduexp",
                edu(1L, "1", false, "C"), edu(2L, "1", true, "B"), edu(3L, "0", true, "C"))));
        // Rows under any other entity key give 0.
        assertEquals(Long.valueOf(0L), calc.getHighHrpiPereduexp(nest("hrpi_other")));
    }

    private static AnalysisObj talent(Long seq, String... labels) {
        AnalysisObj obj = new AnalysisObj();
        obj.setJobseqId(seq);
        obj.setLabel(Arrays.asList(labels));
        return obj;
    }

    @Test
    public void sharesAndTops() {
        // Results start empty; the test counts, totals and then ranks, and the shares below rest
        // on all three steps.
        AnalysisResult result = new AnalysisResult(5000);
        // The null-sequence talent counts as a talent read but not toward sequence shares; the
        // repeated b in the first talent counts once.
        calc.calculateTalentSearch(result, Arrays.asList(talent(5L, "a", "b", "b"), talent(5L, "b", "c"),
                talent(6L, "c", "d", "e", "f"), talent(null)));
        result.calacTotal();
        calc.sortAndTopTalentSearch(result);
        // A sequence's share is over the talents having one (2 of 3); a label's over every talent read (b: 2 of 4,
        // a label counted once per talent); the top 1 sequence and the top 5 labels, ties in the order first seen.
        assertEquals(Collections.singletonList(Pair.of(5L, new BigDecimal("0.6667"))), result.getSortdata().get("jobseqId"));
        List<Pair<Object, BigDecimal>> labels = result.getSortdata().get("label");
        // Label counts are b 2, c 2, a 1, d 1, e 1 and f 1; b precedes c as the one seen first,
        // and f is cut as sixth.
        assertEquals(Arrays.asList("b", "c", "a", "d", "e"), Arrays.asList(labels.stream().map(Pair::getLeft).toArray()));
        // b appears for 2 of 4 talents, giving 0.5000 at four decimal places, like the 2/3 share
        // of 0.6667.
        assertEquals(new BigDecimal("0.5000"), labels.get(0).getRight());
        // One display string per top label.
        assertEquals(5, calc.getHighFrequentLabelLocalStr(result).size());
    }
}
