/* Stand-in for the host platform (kd.bos): reads a query's java.sql.ResultSet into a value. */
package kd.bos.db;

import java.sql.ResultSet;

@FunctionalInterface
public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}
