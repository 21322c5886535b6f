/*
 * Stand-in for the host platform's SQL builder: collects SQL text and its positional parameters.
 */
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> params = new ArrayList<>();

	public SqlBuilder append(String text, Object... parameters) {
		sql.append(text);
		params.addAll(Arrays.asList(parameters));
		return this;
	}

	/**
	 * Writes {@code column IN (?, ?, ...)} with one placeholder a value and adds the values as
	 * parameters.
	 */
	public SqlBuilder appendIn(String column, Object[] values) {
		sql.append(column).append(" IN (").append(String.join(", ", Collections.nCopies(values.length, "?")))
				.append(")");
		params.addAll(Arrays.asList(values));
		return this;
	}

	String getSql() {
		return sql.toString();
	}

	List<Object> getParams() {
		return params;
	}
}
