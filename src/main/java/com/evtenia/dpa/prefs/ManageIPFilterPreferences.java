package com.evtenia.dpa.prefs;

/**
 * Preferences Class relative to the IP Filter List Dashboard
 * 
 * 
 */
public class ManageIPFilterPreferences extends AbstractSearchPagePreferences
{
	/**
	 * Tag name for the xml element
	 * <i>manageIPFilterPreferences</i>
	 */
	public static final String TAG_NAME = "manageIPFilterPreferences";	

	/**
	 * Constructor
	 */
	public ManageIPFilterPreferences()
	{
		super();
		// The constructor reapplies the defaults after the base constructor.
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
		// No view-specific defaults beyond those of the base class.
		super.loadDefaults();
	}

}
