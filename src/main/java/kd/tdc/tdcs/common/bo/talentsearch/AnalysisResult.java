package kd.tdc.tdcs.common.bo.talentsearch;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Counts of the talent statistics, fed batch by batch: per dimension, how many talents have each
 * key, and how many talents were read. After calacTotal, sortDim keeps the top keys of a dimension
 * with their share.
 */
public class AnalysisResult {
    /** Share of a single-valued dimension: count over the talents that have a key in it. */
    private static final int KIND_OF_DIM = 1;

    private long rowCount;
    private final Map<String, Map<Object, Long>> dimCounts = new LinkedHashMap<>();
    private final Map<String, Long> dimTotals = new HashMap<>();
    private final Map<String, List<Pair<Object, BigDecimal>>> sortdata = new LinkedHashMap<>();

    /** @param batchSize rows read per batch; the counts do not depend on it */
    public AnalysisResult(int batchSize) {
    }

    public void sumDim(String dim, Object key) {
        dimCounts.computeIfAbsent(dim, k -> new LinkedHashMap<>()).merge(key, 1L, Long::sum);
    }

    /** Each key of a multi-valued dimension (e.g. the labels of one talent) counts once. */
    public void sumDim(String dim, Collection<?> keys) {
        for (Object key : new LinkedHashSet<>(keys)) {
            sumDim(dim, key);
        }
    }

    public void plusRowCount() {
        rowCount++;
    }

    /** Sums each dimension's counts; call once every batch has been added. */
    public void calacTotal() {
        dimTotals.clear();
        dimCounts.forEach((dim, counts) -> dimTotals.put(dim,
                counts.values().stream().mapToLong(Long::longValue).sum()));
    }

    /**
     * Keeps the top keys of a dimension by count (ties keep the order first seen), each with its
     * share: kind 1 divides by the dimension total (single-valued dimension), any other kind by
     * the talents read (multi-valued dimension, e.g. labels).
     */
    public void sortDim(String dim, int kind, int top) {
        Map<Object, Long> counts = dimCounts.get(dim);
        long base = kind == KIND_OF_DIM ? dimTotals.getOrDefault(dim, 0L) : rowCount;
        if (counts == null || counts.isEmpty() || base <= 0) {
            return;
        }
        List<Map.Entry<Object, Long>> entries = new ArrayList<>(counts.entrySet());
        entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Pair<Object, BigDecimal>> list = new ArrayList<>();
        for (Map.Entry<Object, Long> e : entries.subList(0, Math.min(top, entries.size()))) {
            list.add(Pair.of(e.getKey(), BigDecimal.valueOf(e.getValue()).divide(BigDecimal.valueOf(base), 4, RoundingMode.HALF_UP)));
        }
        sortdata.put(dim, list);
    }

    public Map<String, List<Pair<Object, BigDecimal>>> getSortdata() {
        return sortdata;
    }
}
