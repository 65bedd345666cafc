package com.evtenia.dpa.prefs;

/**
 * Preferences Class relative to the Global Search Dashboard
 * 
 * 
 */
public class GlobalSearchPreferences extends AbstractSearchPagePreferences
{
	/**
	 * Tag name for the xml element
	 * <i>globalSearchPreferences</i>
	 */
	public static final String TAG_NAME = "globalSearchPreferences";

	/**
	 * Number of rows
	 */
	private String rowsElement = null;

	/**
	 * Constructor
	 */
	public GlobalSearchPreferences()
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

	/**
	 * Get the number of records per page
	 * 
	 * @return number of records per page, as String
	 */
	public String getRowsElement()
	{
		return rowsElement;
	}

	/**
	 * Fills the number of records per page as String
	 * 
	 * @param rowsElement
	 *            number of records per page as String
	 */
	public void setRowsElement(String rowsElement)
	{
		// Stored as text and not checked, so any string is kept as given.
		this.rowsElement = rowsElement;
	}

	protected void loadDefaults()
	{
		super.loadDefaults();
		// Twenty rows per page by default, set after the base defaults so it overrides them.
		this.rowsElement = "20";
	}
}
