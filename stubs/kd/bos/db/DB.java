/* Stand-in for the host platform (kd.bos): runs platform SQL on an in-memory H2 database per route key. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.exception.KDException;

public class DB {

    /** "IF NOT EXISTS (guard query) statement": the statement runs only when the guard finds no row. */
    private static final Pattern IF_NOT_EXISTS = Pattern.compile(
            "^\\s*IF\\s+NOT\\s+EXISTS\\s*\\((.*)\\)\\s*(CREATE\\s.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** The platform's catalog views, given as H2 derived tables under the same names. */
    private static final Pattern USER_TABLES = Pattern.compile("\\bKSQL_USERTABLES\\b", Pattern.CASE_INSENSITIVE);
    private static final Pattern INDEXES = Pattern.compile("\\bKSQL_INDEXES\\b", Pattern.CASE_INSENSITIVE);
    private static final String H2_USER_TABLES = "(SELECT TABLE_NAME AS KSQL_TABNAME FROM INFORMATION_SCHEMA.TABLES"
            + " WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE = 'BASE TABLE') KSQL_USERTABLES";
    private static final String H2_INDEXES = "(SELECT INDEX_NAME AS KSQL_INDNAME FROM INFORMATION_SCHEMA.INDEXES"
            + " WHERE INDEX_SCHEMA = 'PUBLIC') KSQL_INDEXES";

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection conn = connect(route);
             PreparedStatement ps = prepare(conn, translate(sql), params);
             ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new KDException("SQL failed: " + sql + " : " + e.getMessage(), e);
        }
    }

    /** True when the statement ran; false when an IF NOT EXISTS guard found a row and skipped it. */
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection conn = connect(route)) {
            Matcher m = IF_NOT_EXISTS.matcher(sql);
            String statement = sql;
            if (m.matches()) {
                try (PreparedStatement guard = conn.prepareStatement(translate(m.group(1)));
                     ResultSet rs = guard.executeQuery()) {
                    if (rs.next()) {
                        return false;
                    }
                }
                statement = m.group(2);
            }
            try (PreparedStatement ps = prepare(conn, translate(statement), params)) {
                ps.execute();
            }
            return true;
        } catch (SQLException e) {
            throw new KDException("SQL failed: " + sql + " : " + e.getMessage(), e);
        }
    }

    private static Connection connect(DBRoute route) throws SQLException {
        return DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1");
    }

    private static String translate(String sql) {
        String s = USER_TABLES.matcher(sql).replaceAll(Matcher.quoteReplacement(H2_USER_TABLES));
        return INDEXES.matcher(s).replaceAll(Matcher.quoteReplacement(H2_INDEXES));
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }
}
