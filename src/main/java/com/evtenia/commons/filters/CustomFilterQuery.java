package com.evtenia.commons.filters;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The SQL condition of a filter that a plain column comparison cannot express. If
 * {@link #overrideParameters} is set, the query also binds the parameters of its condition;
 * otherwise the filter binds them as for its default condition.
 */
public abstract class CustomFilterQuery implements Serializable {

	private static final long serialVersionUID = 1L;

	/** True if {@link #setParameters(int, PreparedStatement, Object)} binds the parameters. */
	protected boolean overrideParameters = false;

	/**
	 * Returns the SQL condition for the filter's selected value.
	 */
	public abstract String getQuery(Connection con, Object value);

	/**
	 * Binds the parameters of the condition after the given index.
	 *
	 * @return the index of the last parameter bound; this one binds none
	 */
	public int setParameters(int index, PreparedStatement ps, Object value) throws SQLException {
		return index;
	}

	public boolean isOverrideParameters() {
		return overrideParameters;
	}
}
