package com.evtenia.ga.core.filters.query;

import com.evtenia.commons.filters.CustomFilterQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Matches an integer column equal to the number typed into a text filter. Text that is not an
 * integer matches no row.
 */
public class NumericQuery extends CustomFilterQuery {

	private static final long serialVersionUID = -4779398062312451337L;

	/**
	 * How the typed text is read and bound.
	 */
	public enum NumericType {
		INT;
	}

	private final String columnName;

	public NumericQuery(String columnName, NumericType type) {
		this.columnName = columnName;
		this.overrideParameters = true;
	}

	@Override
	public String getQuery(Connection con, Object value) {
		// Text that is not an integer gives a condition no row meets. setParameters then binds
		// nothing, so the placeholder count matches the bound values.
		return parse(value) == null ? "1 = 0" : columnName + " = ?";
	}

	@Override
	public int setParameters(int index, PreparedStatement ps, Object value) throws SQLException {
		Integer number = parse(value);
		if (number != null) {
			ps.setInt(++index, number.intValue());
		}
		return index;
	}

	/**
	 * The typed number, or null when the text is empty or not an integer.
	 */
	Integer parse(Object value) {
		if (value == null) {
			return null;
		}
		try {
			// Trimmed first, so " 42 " matches 42. "2147483648" is beyond int and, like "4.0",
			// matches no row.
			return Integer.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
