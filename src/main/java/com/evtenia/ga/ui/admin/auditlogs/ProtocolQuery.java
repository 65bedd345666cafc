package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.filters.CustomFilterQuery;
import com.evtenia.commons.filters.FilterOption;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Protocol filter of the job file audit log: a file event matches when the protocol of its source
 * or of its destination is one of the selected protocol codes.
 */
public class ProtocolQuery extends CustomFilterQuery
{
	private static final long serialVersionUID = 2290376745318617262L;

	public ProtocolQuery()
	{
		super();
		// The selected option list is bound here by setParameters and not as a single value.
		overrideParameters = true;
	}

	/**
	 * The value is the list of selected options; one placeholder per option in each list.
	 */
	public String getQuery(Connection con, Object value)
	{
		String placeholders = getPlaceholders(value);
		// With two options this gives "(source_protocol in (?, ?) or destination_protocol in (?,
		// ?))".
		return "(source_protocol in (" + placeholders + ") or destination_protocol in (" + placeholders + "))";
	}

	/**
	 * Binds the selected codes twice, for the source list and then the destination list.
	 */
	public int setParameters(int index, PreparedStatement pstmt, Object value) throws SQLException
	{
		List<?> options = (List<?>) value;
		for (int pass = 0; pass < 2; pass++)
		{
			for (Object option : options)
			{
				// Each option's value must be a Number. With codes 1 and 4 and a starting index of
				// 3, indexes 4 and 5 get 1 and 4, indexes 6 and 7 get 1 and 4 again, and 7 is
				// returned.
				pstmt.setInt(++index, ((Number) ((FilterOption) option).getValue()).intValue());
			}
		}
		// The last index used is returned so the next condition binds after it.
		return index;
	}

	private static String getPlaceholders(Object value)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ((List<?>) value).size(); i++)
		{
			if (i > 0)
				sb.append(", ");
			sb.append('?');
		}
		return sb.toString();
	}
}
