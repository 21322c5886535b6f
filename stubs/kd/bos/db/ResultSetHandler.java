/*
 * Stand-in for the host platform's result handler: turns a query's rows into a value.
 */
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {
	T handle(ResultSet rs) throws Exception;
}
