/*
 * Keeps the settings for the web users list: the visible columns, two status filters and the sort
 * settings. The columns can be read and written either as a CSV string for the xml element or as a
 * list. Construction loads the defaults, which sort by user name in ascending order and set both
 * statuses to ANY. The two status properties are reached only through deprecated accessors, which
 * convert between a stored code and a parsed value.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.SortOrder;
import com.evtenia.dpa.dao.defs.WebUserDataDefinition;
import com.evtenia.ga.ui.admin.webusers.LicenseStatus;
import com.evtenia.ga.ui.admin.webusers.ListWebUserForm;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to save the preferences for the web users list
 * 
 * 
 */
public class ListWebUsersPreferences extends AbstractSearchPagePreferences
{
	/**
	 * Tag name for the xml element
	 * <i>listWebUsersPreferences</i>
	 */
	public static final String TAG_NAME = "listWebUsersPreferences";

	/**
	 * columns
	 */
	private List<String> columnsElement = null;

	/**
	 * status
	 */
	private ListWebUserForm.SearchStatus searchStatus = null;
	
	private LicenseStatus goDriveStatus = null;

	/**
	 * Constructor
	 */
	public ListWebUsersPreferences()
	{
		super();
		loadDefaults();
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getColumnsElement()
	{
		return CollectionsUtilities.listToCSV(columnsElement);
	}

	public void setColumnsElement(String value)
	{
		// The CSV setter replaces the whole column list, and getColumnsElement turns the list back
		// into CSV, so together they form a round trip for the xml element.
		this.columnsElement = CollectionsUtilities.csvToList(value, true);
	}

	@Deprecated
	public String getSearchStatusElement()
	{
		// loadDefaults sets searchStatus to ANY, so after construction this returns that status's
		// code unless a setter has replaced it.
		return searchStatus.getCode();
	}

	@Deprecated
	public void setSearchStatusElement(String value)
	{
		searchStatus = ListWebUserForm.SearchStatus.parse(value);
	}

	@Deprecated
	public String getGoDriveStatusElement()
	{
		return goDriveStatus.getCode();
	}

	@Deprecated
	public void setGoDriveStatusElement(String value)
	{
		goDriveStatus = LicenseStatus.parse(value);
	}

	public List<String> getColumnsElementAsList()
	{
		return columnsElement;
	}

	public void setColumnsElementFromList(List<String> columnsElement)
	{
		this.columnsElement = columnsElement;
	}

	public void setColumnsAsDefault()
	{
		this.columnsElement = new ArrayList<String>(7);
		this.columnsElement.add(WebUserDataDefinition.getInstance().COLUMN_USER_NAME.getColumnName());
		this.columnsElement.add(WebUserDataDefinition.getInstance().COLUMN_FIRST_NAME.getColumnName());
		this.columnsElement.add(WebUserDataDefinition.getInstance().COLUMN_LAST_NAME.getColumnName());
		this.columnsElement.add(WebUserDataDefinition.getInstance().COLUMN_ORGANIZATION.getColumnName());
		this.columnsElement.add(WebUserDataDefinition.getInstance().COLUMN_EMAIL.getColumnName());
		this.columnsElement.add(WebUserDataDefinition.getInstance().COLUMN_PHONE.getColumnName());
		this.columnsElement.add(WebUserDataDefinition.getInstance().CUSTOM_COLUMN_ACCOUNT_STATUS.getColumnName());

		// Resetting the columns also resets the sort column to the user name, but it leaves the
		// sort order untouched.
		this.sortColumnElement = WebUserDataDefinition.getInstance().COLUMN_USER_NAME.getColumnName();
	}

	protected void loadDefaults()
	{
		super.loadDefaults();
		this.setColumnsAsDefault();
		this.sortOrderElement = SortOrder.ASCENDING.getCode();

		searchStatus = ListWebUserForm.SearchStatus.ANY;
		goDriveStatus = LicenseStatus.ANY;
	}
}
