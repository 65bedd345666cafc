/*
 * Holds the deprecated key manager view settings: a column list that can be read and written
 * either as CSV for the xml element or as a list.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.CollectionsUtilities;

import java.util.List;

/**
 * Preferences Class relative to the Key Manager
 * @deprecated
 */
@Deprecated
public class ManageKeysPreferences extends AbstractSearchPagePreferences
{
	/**
	 * Tag name for the xml element
	 * <i>manageKeysPreferences</i>
	 */
	public static final String TAG_NAME = "manageKeysPreferences";	
	
	/**
	 * This class sets no default for the field, so it stays null until one of the two setters
	 * runs.
	 */
	private List<String> columnsElement=null;

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getColumnsElement()
	{
		return CollectionsUtilities.listToCSV(columnsElement);
	}

	public void setColumnsElement( String value )
	{
		this.columnsElement = CollectionsUtilities.csvToList(value,true);
	}


	public List<String> getColumnsElementAsList()
	{
		return columnsElement;
	}

	public void setColumnsElementFromList( List<String> columnsElement )
	{
		this.columnsElement = columnsElement;
	}
}
