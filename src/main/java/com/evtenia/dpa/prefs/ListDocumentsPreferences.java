package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;
import com.evtenia.ga.data.db.edi.document.DocumentDAO;

public class ListDocumentsPreferences extends AbstractSearchColumnsPreferences
{

	/**
	 * Tag name for the xml element
	 * <i>listDocumentsPreferences</i>
	 */
	public static final String TAG_NAME = "listDocumentsPreferences";

	/**
	 * Constructor
	 */
	public ListDocumentsPreferences()
	{
		super();
		loadDefaults();
	}

	/**
	 * Gets the tag name of the <code>ListDocumentsPreferences</code> to be used in the preference xml file
	 */
	public String getTagName()
	{
		return TAG_NAME;
	}

	/**
	 * Set the columns as default values
	 */
	public void setColumnsAsDefault()
	{
		// The column list comes from DocumentDAO, so the default set follows that class.
		this.columnsElement = DocumentDAO.getDefaultColumns();
	}

	/**
	 * Load the default
	 */
	protected void loadDefaults()
	{
		super.loadDefaults();
		this.setColumnsAsDefault();
		this.sortOrderElement = SortOrder.ASCENDING.getCode();
		// The sort column constant also comes from DocumentDAO, keeping it in step with the column
		// ids.
		this.sortColumnElement = DocumentDAO.DOCUMENT_NAME;
	}

}
