package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

import java.util.ArrayList;

/**
 * Preference class relative to the certificate keys dashboard. It saves the selected columns and sort order to be used later on. It retrieves the default values as well
 *
 */
public class KMSCertificatePreferences extends AbstractSearchColumnsPreferences
{
	/**
	 * Tag name for the xml element
	 * <i>kmsCertificatePreferences</i>
	 */
	private static final String TAG_NAME = "kmsCertificatePreferences";


	/**
	 * Constructor
	 */
	public KMSCertificatePreferences()
	{
		super();
		// The constructor reapplies the defaults after the base constructor so this view starts
		// from them.
		loadDefaults();
	}	

	public String getTagName()
	{
		return TAG_NAME;
	}

	
	/**
	 * Load the default columns, sort column and sort order
	 */
	protected void loadDefaults()
	{
		super.loadDefaults();
		// Columns are set before the sort settings; the sort column is key_name_lc while the shown
		// column is key_name.
		this.setColumnsAsDefault();
		this.sortOrderElement=SortOrder.ASCENDING.getCode();
		this.sortColumnElement = "key_name_lc";
	}
	
	/**
	 * Public and mutable, so code elsewhere can reassign the column id that setColumnsAsDefault
	 * adds.
	 */
	public static String COLUMN_PASSWORD_STORED="pass_stored";
	
	public void setColumnsAsDefault()
	{
		// Builds a fresh list each call; nine columns are added beyond the initial capacity.
		this.columnsElement = new ArrayList<String>(4);		
		this.columnsElement.add("key_name");
		this.columnsElement.add("description");
		this.columnsElement.add("subject");
		this.columnsElement.add("issuer");
		this.columnsElement.add(COLUMN_PASSWORD_STORED);
		this.columnsElement.add("key_type");
		this.columnsElement.add("expires_on");
		this.columnsElement.add("created_by");		
		this.columnsElement.add("created_on");
	}
}
