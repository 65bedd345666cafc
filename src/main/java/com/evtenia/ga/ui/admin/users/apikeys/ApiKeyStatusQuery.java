package com.evtenia.ga.ui.admin.users.apikeys;

import com.evtenia.commons.filters.CustomFilterQuery;
import com.evtenia.commons.filters.FilterOption;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * <p>
 * Custom filter used to search for API Keys based on their expiration status.
 * For more details about the expiration statuses, see {@link com.evtenia.ga.ui.admin.users.apikeys.ApiKeyStatus}.
 * </p>
 */
public class ApiKeyStatusQuery extends CustomFilterQuery {

	private String columnName = null;
	
	public ApiKeyStatusQuery(String columnName) {
		this.columnName = columnName;
		// The clause embeds no bind parameters, so setParameters consumes none.
		this.overrideParameters = true;
	}
	
	@SuppressWarnings("unchecked")
	public String getQuery(Connection connection, Object filterValues) {
		StringBuffer buffer = new StringBuffer("(");
		List<FilterOption> options = (List<FilterOption>) filterValues;
		boolean addedClause = false;
		
		/*
		 * We expect to receive the options that must be used to filter the key
		 * expiration field from the filter list. Their values are ApiKeyStatus
		 * codes. Build the joining clause using each one of the selected filter
		 * options. If three options have been selected, then no clause is needed.
		 */
		
		if (options.size() == 3) {
			// Three options are taken to mean the three real statuses together, which match every
			// row, so no clause is added.
			return "";
		}
		
		for (int i = 0; i < options.size(); i++) {
			ApiKeyStatus status = ApiKeyStatus.parse((String) options.get(i).getValue());
			
			switch (status) {
				case ACTIVE:
					// All keys are considered active if still have time left before they expire.
					if (addedClause) {
						buffer.append(" or ");
					}
					// The column name is placed into the SQL as given.
					buffer.append("(" + this.columnName + " >= current_timestamp)");
					addedClause = true;
					// Fall through the never expires case
				case NEVER_EXPIRES:
					// Keys that have a null expiration date will never expire
					if (addedClause) {
						buffer.append(" or ");
					}					
					buffer.append("(" + this.columnName + " is null)");
					addedClause = true;
					break;
				case EXPIRED:
					// Keys that have elapsed past their expiration date can be considered expired
					if (addedClause) {
						buffer.append(" or ");
					}					
					buffer.append("(" + this.columnName + " < current_timestamp)");
					addedClause = true;
					break;
				case ANY:
					// Any status is allowed so do not create any clause in the query.
					return "";
			}
		}
		
		if (!addedClause) {
			return "";
		}
		buffer.append(")");
		return buffer.toString();
	}

	@Override
	public int setParameters(int parameterIndex, PreparedStatement statement, Object filterValues) throws SQLException {
		// Returns the index unchanged because the clause has no placeholders.
		return parameterIndex;
	}

}
