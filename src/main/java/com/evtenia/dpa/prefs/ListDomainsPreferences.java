package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;
import com.evtenia.ga.data.db.domain.DomainDAO;

/**
 * Preference class relative to the Domain Dashboard in the Admin Console It
 * saves the selected columns, sort column and sort order
 * 
 * 
 */
public class ListDomainsPreferences extends AbstractSearchColumnsPreferences
{
	/**
	 * Tag name for the xml element
	 * <i>listDomainsPreferences</i>
	 */
	public static final String TAG_NAME = "listDomainsPreferences";
	
	/**
	 * Constructor
	 */
	public ListDomainsPreferences()
	{
		super();
		loadDefaults();
	}
	
	public String getTagName()
	{
		return TAG_NAME;
	}

	public void setColumnsAsDefault()
	{
		// The default columns come from DomainDAO.
		this.columnsElement = DomainDAO.getDefaultColumns();
	}

	protected void loadDefaults()
	{
		super.loadDefaults();
		this.setColumnsAsDefault();
		// Overrides the base sort column, so it must follow super.loadDefaults.
		this.sortColumnElement = "domain_name";
		this.sortOrderElement = SortOrder.ASCENDING.getCode();
	}
}
