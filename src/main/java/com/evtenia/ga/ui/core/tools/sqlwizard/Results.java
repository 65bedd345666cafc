package com.evtenia.ga.ui.core.tools.sqlwizard;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the results from a SQL statement.
 *
 */
public class Results
{
	/** The results. */
	private List<Result> results = null;

	/**
	 * Constructor.
	 * 
	 * @param results
	 *            The result list.
	 */
	public Results(List<Result> results)
	{
		this.results = results;
	}

	/**
	 * Returns a value based on the passed column number.
	 * 
	 * @param column
	 *            The column index.
	 * @return The value in that column.
	 */
	public String getResultValue(int column)
	{
		return results.get(column).getValue();
	}

	/**
	 * Returns the list of column names.
	 * 
	 * @return The list of column names.
	 */
	public List<String> getColumnNames()
	{
		List<String> names = new ArrayList<String>(results.size());

		for (Result result : results)
		{
			names.add(result.getName());
		}

		return names;
	}
}
