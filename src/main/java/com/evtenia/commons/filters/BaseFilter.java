package com.evtenia.commons.filters;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * A filter of a search bar: its label, the column (or custom query) it restricts, and the
 * condition and parameters it adds to the search's SQL when it is used.
 * <p>
 * A default filter is shown from the start; a required filter always applies; a restricted
 * filter, when used, replaces the other selected filters (such as an id that finds one row).
 */
public abstract class BaseFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The label shown for the filter. */
	protected String name = null;

	/** The column the filter's condition compares. */
	protected String columnName = null;

	/** The query that builds the condition instead of the column, or null. */
	protected CustomFilterQuery customQuery = null;

	/** The last condition built. */
	protected String query = null;

	/** True if the filter is shown from the start. */
	protected boolean defaultFilter = false;

	private String filterName = null;
	private boolean required = false;
	private boolean restricted = false;

	public BaseFilter(String name, String columnName) {
		this.name = name;
		this.columnName = columnName;
	}

	/**
	 * @param filterName
	 *            the name that saved filters know the filter by
	 */
	public BaseFilter(String name, String columnName, String filterName) {
		this(name, columnName);
		this.filterName = filterName;
	}

	public BaseFilter(String name, CustomFilterQuery customQuery, String filterName) {
		this.name = name;
		this.customQuery = customQuery;
		this.filterName = filterName;
	}

	public BaseFilter(String name, String columnName, boolean defaultFilter, boolean restricted, String filterName) {
		this(name, columnName, filterName);
		this.defaultFilter = defaultFilter;
		this.restricted = restricted;
	}

	/**
	 * Returns the condition on the column for the selected value.
	 */
	protected abstract String getDefaultQuery();

	/**
	 * Returns the kind of filter, which picks how it is shown.
	 */
	public abstract String getTag();

	/**
	 * Binds the parameters of the condition after the given index.
	 *
	 * @return the index of the last parameter bound
	 */
	public abstract int setParameters(int startingPos, PreparedStatement ps) throws SQLException;

	/**
	 * Returns true if a value is selected, so that the filter adds a condition.
	 */
	public abstract boolean isFilterUsed();

	/**
	 * Returns the selected value as shown in the search bar.
	 */
	public abstract String getText();

	/**
	 * Returns the selected value as the custom query takes it.
	 */
	protected abstract Object getSelectedValue();

	/**
	 * Forgets the selected value.
	 */
	public abstract void clear();

	/**
	 * Returns the selected value in the form saved filters store.
	 */
	public abstract List<Object> getFilterDefinitions();

	/**
	 * Restores a selected value saved by {@link #getFilterDefinitions()}.
	 */
	public abstract void setFilterDefinitions(List<Object> data);

	/**
	 * Returns the condition: the custom query's if there is one, else the default one.
	 */
	public String getQuery(Connection con) {
		query = customQuery != null ? customQuery.getQuery(con, getSelectedValue()) : getDefaultQuery();
		return query;
	}

	public String getName() {
		return name;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setCustomQuery(CustomFilterQuery customQuery) {
		this.customQuery = customQuery;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	/**
	 * Returns true if the search's SQL needs the filter's join clause; a filter on a joined
	 * table overrides this and {@link #getJoinClause()}.
	 */
	public boolean isJoinRequired() {
		return false;
	}

	/**
	 * Returns the join clause that the filter's condition needs.
	 */
	public String getJoinClause() {
		return "";
	}

	public boolean isDefaultFilter() {
		return defaultFilter;
	}

	public void setDefaultFilter(boolean defaultFilter) {
		this.defaultFilter = defaultFilter;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isRestricted() {
		return restricted;
	}

	public void setRestricted(boolean restricted) {
		this.restricted = restricted;
	}
}
