/*
 * Stand-in for the host platform (kd.bos): a query condition "property cp value" with and/or chains, evaluated on
 * the stand-in's rows. A path reaches through references and entries; a row matches when any reached value matches.
 */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.MemoryStore;

/**
 * A filter and its nests fold strictly left to right with no precedence, so a.and(b).or(c)
 * evaluates as (a and b) or c.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** Each nest: {"and"|"or", QFilter}, applied left to right. */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public boolean hasNests() {
        return !nests.isEmpty();
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        return test(path -> MemoryStore.values(row, path));
    }

    /** Evaluates with the values a resolver gives for each property path. */
    public boolean test(Function<String, List<Object>> valuesOf) {
        boolean result = matchAny(valuesOf.apply(property));
        for (Object[] nest : nests) {
            QFilter other = (QFilter) nest[1];
            if (other == null) {
                continue;
            }
            result = "and".equals(nest[0]) ? result && other.test(valuesOf) : result || other.test(valuesOf);
        }
        return result;
    }

    private boolean matchAny(List<Object> found) {
        switch (cp) {
            case "is null":
                return found.isEmpty() || found.stream().anyMatch(QFilter::isNull);
            case "is not null":
                return found.stream().anyMatch(v -> !isNull(v));
            // Negated operators hold only when no reached value matches the positive form, so a
            // row whose path reaches no values passes both != and not in.
            case "not in":
            case "!=":
            case "<>":
                return found.stream().noneMatch(v -> matchOne(v, "!=".equals(cp) || "<>".equals(cp) ? "=" : "in"));
            default:
                return found.stream().anyMatch(v -> matchOne(v, cp));
        }
    }

    /**
     * An empty string and Long zero also count as null, so "is null" matches a reference id stored
     * as 0L, while an Integer 0 does not.
     */
    private static boolean isNull(Object v) {
        return v == null || "".equals(v) || Long.valueOf(0L).equals(v);
    }

    private boolean matchOne(Object found, String op) {
        switch (op) {
            case "=":
                return compare(found, value) == 0;
            case ">":
                return compare(found, value) > 0;
            case ">=":
                return compare(found, value) >= 0;
            case "<":
                return compare(found, value) < 0;
            case "<=":
                return compare(found, value) <= 0;
            case "in":
                return asList(value).stream().anyMatch(v -> compare(found, v) == 0);
            case "like":
                return found != null && likePattern(String.valueOf(value)).matcher(found.toString()).matches();
            case "not like":
                return found == null || !likePattern(String.valueOf(value)).matcher(found.toString()).matches();
            default:
                throw new IllegalArgumentException("Unsupported compare operator " + cp);
        }
    }

    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (char c : like.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private static List<Object> asList(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    /** Numbers by value (two strings as text), dates by time, booleans against "1"/"0", the rest as text; null is below everything. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(truth(a), truth(b));
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        // Two numeric strings compare as text, so "10" sorts below "9", while a number against "9"
        // compares by value.
        if (x != null && y != null && !(a instanceof String && b instanceof String)) {
            return x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean truth(Object v) {
        return "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) v);
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
