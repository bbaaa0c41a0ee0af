/*
 * Stand-in for the host platform: the in-memory database of the stand-in. One store per JVM: entity name -> rows by
 * id. Entity types come from metadata/<entity>.json on the class path. Reads hand out copies; rows change only by
 * put/remove. Writes made while a transaction (kd.bos.db.tx.TX) is open on the thread are journalled for rollback.
 */
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * Holds tables made on first use from cached metadata and preset rows; find and select hand out
 * deep copies, so edits reach the store only through put, which gives counter ids to a row or
 * entry row whose id is null or 0. Ids are normalized, so 42, 42L and "42" reach one row. In
 * select, any plain filter on an entry field trims the copied entry rows, and two or more on one
 * entry must be met by a single entry row. After journalMark, put and remove record prior rows
 * until closeJournal, and rollbackTo restores them newest first down to the mark.
 */
public final class MemoryStore {
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1000000L);
    /** Undo entries {entity, id, previous row or null} of the thread's open transaction, or null. */
    private static final ThreadLocal<List<Object[]>> JOURNAL = new ThreadLocal<>();

    private MemoryStore() {
    }

    public static synchronized DynamicObjectType type(String entity) {
        DynamicObjectType type = TYPES.get(entity);
        if (type == null) {
            String path = "metadata/" + entity + ".json";
            try (InputStream in = MemoryStore.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) {
                    throw new IllegalArgumentException("No metadata for entity " + entity + " (" + path + ")");
                }
                String text = new String(readAll(in), StandardCharsets.UTF_8);
                type = new DynamicObjectType(entity, JSON.parseObject(text, Feature.OrderedField), false);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            TYPES.put(entity, type);
        }
        return type;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Ids are kept as Long where they are numbers. */
    public static Object normalizeId(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String && ((String) id).matches("-?\\d{1,18}")) {
            return Long.valueOf((String) id);
        }
        return id;
    }

    /** A table starts with the preset rows of data/<entity>.json on the class path, if there is one. */
    private static Map<Object, DynamicObject> table(String entity) {
        Map<Object, DynamicObject> table = TABLES.get(entity);
        if (table == null) {
            DynamicObjectType type = type(entity);
            table = new LinkedHashMap<>();
            TABLES.put(entity, table);
            try (InputStream in = MemoryStore.class.getClassLoader().getResourceAsStream("data/" + entity + ".json")) {
                if (in != null) {
                    for (Object preset : JSON.parseArray(new String(readAll(in), StandardCharsets.UTF_8))) {
                        DynamicObject row = new DynamicObject(type);
                        ((JSONObject) preset).forEach(row::set);
                        table.put(normalizeId(row.getPkValue()), row);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return table;
    }

    /** Deep copy; references are kept as ids only. */
    public static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        copyInto(row, copy);
        return copy;
    }

    private static void copyInto(DynamicObject from, DynamicObject to) {
        for (IDataEntityProperty property : from.getDataEntityType().getProperties()) {
            int ordinal = property.getOrdinal();
            if (property instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = (DynamicObjectCollection) to.getRaw(ordinal);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) from.getRaw(ordinal)) {
                    DynamicObject rowCopy = new DynamicObject(rows.getDynamicObjectType());
                    copyInto(row, rowCopy);
                    rows.add(rowCopy);
                }
            } else if (!(property instanceof BasedataProp)) {
                to.setRaw(ordinal, from.getRaw(ordinal));
            }
        }
    }

    /** The referenced row, or a row holding only its id when the store has none. */
    public static DynamicObject loadRef(String entity, Object id) {
        DynamicObject row = find(entity, id);
        if (row == null) {
            row = new DynamicObject(type(entity));
            row.set("id", normalizeId(id));
            row.getDataEntityState().setBizChanged(false);
        }
        return row;
    }

    public static synchronized DynamicObject find(String entity, Object id) {
        DynamicObject row = table(entity).get(normalizeId(id));
        return row == null ? null : copy(row);
    }

    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        Map<String, List<QFilter>> onEntries = entryFilters(type(entity), filters);
        for (DynamicObject row : table(entity).values()) {
            if (matches(row, filters, onEntries)) {
                result.add(keepMatchingEntryRows(copy(row), onEntries));
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            result.sort(order(orderBy));
        }
        return result;
    }

    /** The plain filters on entry fields, by entry, each as a filter on the entry's rows. */
    private static Map<String, List<QFilter>> entryFilters(DynamicObjectType type, QFilter[] filters) {
        Map<String, List<QFilter>> result = new LinkedHashMap<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            int dot = filter == null || filter.hasNests() ? -1 : filter.getProperty().indexOf('.');
            if (dot > 0 && type.getProperty(filter.getProperty().substring(0, dot)) instanceof EntryProp) {
                result.computeIfAbsent(filter.getProperty().substring(0, dot), k -> new ArrayList<>())
                        .add(new QFilter(filter.getProperty().substring(dot + 1), filter.getCP(), filter.getValue()));
            }
        }
        return result;
    }

    private static boolean allMatch(List<QFilter> filters, DynamicObject row) {
        return filters.stream().allMatch(f -> f.test(row));
    }

    /** A plain filter on an entry field also limits the entry rows handed out to those it matches. */
    private static DynamicObject keepMatchingEntryRows(DynamicObject row, Map<String, List<QFilter>> onEntries) {
        onEntries.forEach((entry, onEntry) -> row.getDynamicObjectCollection(entry).removeIf(r -> !allMatch(onEntry, r)));
        return row;
    }

    /** Several plain filters on one entry are met by one entry row, as the host joins the entry once. */
    private static boolean matches(DynamicObject row, QFilter[] filters, Map<String, List<QFilter>> onEntries) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return onEntries.entrySet().stream().allMatch(e -> e.getValue().size() < 2
                || row.getDynamicObjectCollection(e.getKey()).stream().anyMatch(r -> allMatch(e.getValue(), r)));
    }

    /** "a desc, b" ordering; nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> result = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            Comparator<DynamicObject> one = (a, b) -> {
                Object x = a.get(field);
                Object y = b.get(field);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                if (x instanceof Number && y instanceof Number) {
                    return new java.math.BigDecimal(x.toString()).compareTo(new java.math.BigDecimal(y.toString()));
                }
                return x instanceof Comparable && x.getClass() == y.getClass()
                        ? ((Comparable) x).compareTo(y) : x.toString().compareTo(y.toString());
            };
            result = result.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        return result;
    }

    /** Stores a copy of the row; a row or entry row without id gets a new one, set on the given row too. */
    public static synchronized DynamicObject put(DynamicObject row) {
        assignIds(row);
        String entity = row.getDataEntityType().getName();
        Object id = normalizeId(row.getPkValue());
        DynamicObject previous = table(entity).put(id, copy(row));
        List<Object[]> journal = JOURNAL.get();
        if (journal != null) {
            journal.add(new Object[]{entity, id, previous});
        }
        return row;
    }

    private static void assignIds(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || Long.valueOf(0L).equals(normalizeId(id))) {
            row.set("id", newId());
        }
        for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicObject entryRow : (DynamicObjectCollection) row.getRaw(property.getOrdinal())) {
                    assignIds(entryRow);
                }
            }
        }
    }

    public static synchronized boolean remove(String entity, Object id) {
        Object key = normalizeId(id);
        DynamicObject previous = table(entity).remove(key);
        List<Object[]> journal = JOURNAL.get();
        if (journal != null && previous != null) {
            journal.add(new Object[]{entity, key, previous});
        }
        return previous != null;
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    /** Transaction support for kd.bos.db.tx: the journal position, opening the journal when needed. */
    public static int journalMark() {
        if (JOURNAL.get() == null) {
            JOURNAL.set(new ArrayList<>());
        }
        return JOURNAL.get().size();
    }

    /** Undoes the writes journalled after mark. */
    public static synchronized void rollbackTo(int mark) {
        List<Object[]> journal = JOURNAL.get();
        while (journal != null && journal.size() > mark) {
            Object[] undo = journal.remove(journal.size() - 1);
            Map<Object, DynamicObject> table = table((String) undo[0]);
            if (undo[2] == null) {
                table.remove(undo[1]);
            } else {
                table.put(undo[1], (DynamicObject) undo[2]);
            }
        }
    }

    public static void closeJournal() {
        JOURNAL.remove();
    }

    /**
     * The values a filter path reaches in a row: through references (loading them) and every row of entries and
     * multi basedata; a reference or multi basedata at the end of the path gives ids.
     */
    public static List<Object> values(DynamicObject row, String path) {
        List<Object> out = new ArrayList<>();
        collect(row, path, out);
        return out;
    }

    private static void collect(DynamicObject row, String path, List<Object> out) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        IDataEntityProperty property = row.getDataEntityType().getProperty(head);
        if (property == null) {
            throw new IllegalArgumentException("No property " + path + " in " + row.getDataEntityType().getName());
        }
        if (property instanceof DynamicCollectionProperty) {
            for (DynamicObject entryRow : row.getDynamicObjectCollection(head)) {
                if (rest != null) {
                    collect(entryRow, rest, out);
                } else {
                    out.add(property instanceof MulBasedataProp ? entryRow.get("fbasedataid_id") : entryRow.getPkValue());
                }
            }
        } else if (property instanceof BasedataProp) {
            if (rest == null || "id".equals(rest)) {
                Object id = row.get(head + "_id");
                out.add(Long.valueOf(0L).equals(id) ? null : id);
            } else {
                DynamicObject ref = row.getDynamicObject(head);
                if (ref == null) {
                    out.add(null);
                } else {
                    collect(ref, rest, out);
                }
            }
        } else if (rest != null) {
            throw new IllegalArgumentException("No property " + path + " in " + row.getDataEntityType().getName());
        } else {
            out.add(row.get(head));
        }
    }

}
