package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

/**
 * Preferences Class relative to the message channel messages dashboard
 * 
 * 
 */
public class MessageChannelMessageManagerPreferences extends AbstractSearchPagePreferences
{
	/**
	 * Tag name for the xml element
	 * <i>messageChannelMessageManagerPreferences</i>
	 */
	public static final String TAG_NAME = "messageChannelMessageManagerPreferences";

	public MessageChannelMessageManagerPreferences()
	{
		super();
		loadDefaults();
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	protected void loadDefaults()
	{
		super.loadDefaults();
		this.sortColumnElement = "created_on";
		// Newest messages come first since the default sort column is the creation time.
		this.sortOrderElement = SortOrder.DESCENDING.getCode();
	}
}
