package com.evtenia.ga.core.filters.query;

import com.evtenia.commons.filters.CustomFilterQuery;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Matches a numeric column equal to the number typed into a text filter. Text that is not a
 * number of the column's type matches no row.
 */
public class NumericQuery extends CustomFilterQuery {

	private static final long serialVersionUID = -4779398062312451337L;

	/**
	 * How the typed text is read and bound.
	 */
	public enum NumericType {
		INT, LONG, DECIMAL;
	}

	private final String columnName;

	private final NumericType type;

	public NumericQuery(String columnName, NumericType type) {
		this.columnName = columnName;
		this.type = type;
		this.overrideParameters = true;
	}

	@Override
	public String getQuery(Connection con, Object value) {
		return parse(value) == null ? "1 = 0" : columnName + " = ?";
	}

	@Override
	public int setParameters(int index, PreparedStatement ps, Object value) throws SQLException {
		Number number = parse(value);
		if (number == null) {
			return index;
		}
		switch (type) {
		case INT:
			ps.setInt(++index, number.intValue());
			break;
		case LONG:
			ps.setLong(++index, number.longValue());
			break;
		default:
			ps.setBigDecimal(++index, (BigDecimal) number);
			break;
		}
		return index;
	}

	/**
	 * The typed number, or null when the text is empty or not a number of the type.
	 */
	Number parse(Object value) {
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		try {
			switch (type) {
			case INT:
				return Integer.valueOf(text);
			case LONG:
				return Long.valueOf(text);
			default:
				return new BigDecimal(text);
			}
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
