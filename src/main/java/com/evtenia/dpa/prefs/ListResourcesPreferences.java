package com.evtenia.dpa.prefs;

/**
 * Preference class relative to the Resources Dashboard in the Admin Console
 * 
 * 
 */
public class ListResourcesPreferences extends AbstractSearchPagePreferences
{
	/**
	 * Tag name for the xml element
	 * <i>listResourcesPreferences</i>
	 */
	public static final String TAG_NAME = "listResourcesPreferences";

	/**
	 * Constructor
	 */
	public ListResourcesPreferences()
	{
		super();
		// The constructor reapplies the defaults after the base constructor.
		loadDefaults();
	}

	/**
	 * Get the tag name of the <code>ListResourcesPreferences</code> to be used in the preference xml file
	 */
	public String getTagName()
	{
		return TAG_NAME;
	}

	/**
	 * Load the default values
	 */
	protected void loadDefaults()
	{
		// No view-specific defaults beyond those of the base class.
		super.loadDefaults();
	}
}
