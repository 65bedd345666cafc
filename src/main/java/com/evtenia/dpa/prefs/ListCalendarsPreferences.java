package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

/**
 * Preferences Class relative to the calendars list
 * 
 * 
 */
public class ListCalendarsPreferences extends AbstractSearchPagePreferences
{
	/**
	 * Tag name for the xml element
	 * <i>listCalendarsPreferences</i>
	 */
	public static final String TAG_NAME = "listCalendarsPreferences";	

	/**
	 * Constructor
	 */
	public ListCalendarsPreferences()
	{
		super();
		loadDefaults();
	}

	/**
	 * Return the tag name of the element. This is used to create the xml file.
	 * 
	 * @return the tag name
	 */
	public String getTagName()
	{
		return TAG_NAME;
	}

	protected void loadDefaults()
	{
		super.loadDefaults();
		// Calendars are listed by lower-case name in ascending order.
		this.sortOrderElement=SortOrder.ASCENDING.getCode();
		this.sortColumnElement="calendar_name_lc";
	}

}
