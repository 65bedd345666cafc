package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

import java.util.ArrayList;

/**
 * Preference class relative to the PGP keys dashboard. It saves the selected columns and sort order to be used later on. It retrieves the default values as well
 *
 */
public class KMSPGPKeysPreferences extends AbstractSearchColumnsPreferences
{
	/**
	 * Tag name for the xml element
	 * <i>kMSPGPKeysPreferences</i>
	 */
	public static final String TAG_NAME = "kMSPGPKeysPreferences";


	/**
	 * Constructor
	 */
	public KMSPGPKeysPreferences()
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
		// Builds a fresh list each call; eleven columns are added and the list grows as needed.
		this.columnsElement = new ArrayList<String>(8);
		this.columnsElement.add("key_name_lc");
		this.columnsElement.add("description");
		this.columnsElement.add("pgp_key");
		this.columnsElement.add("pgp_user");
		this.columnsElement.add("passphrase_stored");
		this.columnsElement.add("key_type");
		this.columnsElement.add("algorithm");
		this.columnsElement.add("key_size");
		this.columnsElement.add("expires_on");
		this.columnsElement.add("created_by");		
		this.columnsElement.add("created_on");
		
	}

	/**
	 * Load the default columns, sort column and sort order
	 */
	protected void loadDefaults()
	{
		super.loadDefaults();
		this.setColumnsAsDefault();
		// The sort column is also the first default column.
		this.sortColumnElement = "key_name_lc";
		this.sortOrderElement = SortOrder.ASCENDING.getCode();
	}
}
