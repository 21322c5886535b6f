/*
 * Stand-in for the host platform's database access. A query runs over JDBC on the URL in the
 * system property db.url.<route key>, with the builder's parameters bound in order.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import kd.bos.dataentity.SqlParameter;

public class DB {
	public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
		String url = System.getProperty("db.url." + route.getRouteKey());
		try (Connection conn = DriverManager.getConnection(url);
				PreparedStatement stmt = conn.prepareStatement(sql.getSql())) {
			List<Object> params = sql.getParams();
			for (int i = 0; i < params.size(); i++) {
				Object param = params.get(i);
				if (param instanceof SqlParameter) {
					SqlParameter sqlParam = (SqlParameter) param;
					stmt.setObject(i + 1, sqlParam.getValue(), sqlParam.getSqlType());
				} else {
					stmt.setObject(i + 1, param);
				}
			}
			try (ResultSet rs = stmt.executeQuery()) {
				return handler.handle(rs);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Query failed: " + sql.getSql(), e);
		}
	}
}
