/*
 * Stand-in for the host platform's SQL parameter: a value and its java.sql.Types code. Parameters
 * are bound by position, so the name only documents the placeholder.
 */
package kd.bos.dataentity;

public class SqlParameter {
	private final int sqlType;
	private final Object value;

	public SqlParameter(String name, int sqlType, Object value) {
		this.sqlType = sqlType;
		this.value = value;
	}

	public int getSqlType() {
		return sqlType;
	}

	public Object getValue() {
		return value;
	}
}
