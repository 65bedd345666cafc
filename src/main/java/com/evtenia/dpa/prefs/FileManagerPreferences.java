package com.evtenia.dpa.prefs;

/**
 * FileManagerPreferences
 * 
 * 
 */
public class FileManagerPreferences extends AbstractFileManagerPreferences
{
	/**
	 * Tag name for the xml element
	 * <i>fileManagerPreferences</i>
	 */
	public static final String TAG_NAME = "fileManagerPreferences";

	/**
	 * Constructor
	 */
	public FileManagerPreferences()
	{
		super();
		// The constructor reapplies the defaults after the base constructor so this view starts
		// from them.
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

	/**
	 * Load some default values for the view
	 */
	protected void loadDefaults()
	{
		// No view-specific defaults beyond those of the base class.
		super.loadDefaults();
	}
}
