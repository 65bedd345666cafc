package com.evtenia.dpa.prefs;

/**
 * Preference class for the file chooser. It saves the selected columns and sort order to be used later on 
 * 
 */
public class FileChooserPreferences extends AbstractFileManagerPreferences
{
	/**
	 * Tag name for the xml element
	 * <i>fileChooserPreferences</i>
	 */
	public static final String TAG_NAME = "fileChooserPreferences";

	public String getTagName()
	{
		return TAG_NAME;
	}

	/**
	 * Constructor
	 */
	public FileChooserPreferences()
	{
		super();
		// The constructor reapplies the defaults after the base constructor so this view starts
		// from them.
		loadDefaults();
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
