package com.evtenia.ga.core.filters.query;

import com.evtenia.commons.filters.CustomFilterQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Matches a path column against the text typed into a text filter, ignoring case and whether the
 * path uses "/" or "\" between names. "*" in the text stands for any characters and "?" for one;
 * text without them matches anywhere in the path. "%" and "_" are taken literally.
 */
public class PathQuery extends CustomFilterQuery {

	private static final long serialVersionUID = 7015183304651904281L;

	private final String columnName;

	public PathQuery(String columnName) {
		this.columnName = columnName;
		this.overrideParameters = true;
	}

	@Override
	public String getQuery(Connection con, Object value) {
		// Lowering both the column and the pattern makes the match ignore case.
		String column = "lower(" + columnName + ")";
		// An explicit escape character keeps "\\" literal on every database.
		return "(" + column + " like ? escape '!' or " + column + " like ? escape '!')";
	}

	@Override
	public int setParameters(int index, PreparedStatement ps, Object value) throws SQLException {
		String pattern = toPattern(value == null ? "" : value.toString());
		// One pattern with every separator as "/" and one with "\", so "dir/a*.txt" also matches a
		// stored "Dir\a.txt".
		ps.setString(++index, pattern.replace('\\', '/'));
		ps.setString(++index, pattern.replace('/', '\\'));
		return index;
	}

	/**
	 * The LIKE pattern for the typed text, in lower case.
	 */
	static String toPattern(String text) {
		String t = text.trim().toLowerCase();
		// Text with * or ? must match the whole path; otherwise % at both ends matches anywhere.
		// Empty text gives "%%", which matches every non-null path.
		boolean wildcards = t.indexOf('*') >= 0 || t.indexOf('?') >= 0;
		StringBuilder b = new StringBuilder(t.length() + 2);
		if (!wildcards) {
			b.append('%');
		}
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			switch (c) {
			case '!':
			case '%':
			case '_':
				// "!" is the escape character named in the query, so it is escaped too: "report_1"
				// becomes "%report!_1%".
				b.append('!').append(c);
				break;
			case '*':
				b.append('%');
				break;
			case '?':
				b.append('_');
				break;
			default:
				b.append(c);
				break;
			}
		}
		if (!wildcards) {
			b.append('%');
		}
		return b.toString();
	}
}
