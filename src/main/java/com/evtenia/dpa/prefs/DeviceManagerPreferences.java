package com.evtenia.dpa.prefs;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.data.db.godrive.device.DeviceColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Preferences Class relative to the Device Manager
 * 
 * 
 */
public class DeviceManagerPreferences extends AbstractSearchPagePreferences
{
	/**
	 * Tag name for the xml element
	 * <i>deviceManagerPreferences</i>
	 */
	public static final String TAG_NAME = "deviceManagerPreferences";

	/**
	 * List containing the columns in the current selected view
	 */
	private List<String> columnsElement = null;

	/**
	 * Array containing the selected device statuses
	 */
	private DeviceClientStatus selectedStatusesElement[] = null;

	/**
	 * Constructor
	 */
	public DeviceManagerPreferences()
	{
		// The base constructor runs first, so loadDefaults here overwrites whatever the base set
		// with the device manager defaults.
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
	 * Get the columns selected in current view as CSV
	 * @return returns the columns selected in current view as CSV
	 */
	public String getColumnsElement()
	{
		return CollectionsUtilities.listToCSV(columnsElement);
	}

	/**
	 * Fills the columns for the current view as CSV
	 * 
	 * @param value list of columns as comma separated values
	 */
	public void setColumnsElement(String value)
	{
		// Replaces the whole column list with the parsed CSV; earlier columns are not merged in.
		columnsElement = CollectionsUtilities.csvToList(value, true);
	}

	/**
	 * Fills the statuses for the current view as CSV
	 * 
	 * @param value list of statuses as comma separated values
	 */
	public void setSelectedStatusesElement(String value)
	{
		List<String> list = CollectionsUtilities.csvToList(value, true);

		// When the CSV parses to null the previously selected statuses are kept unchanged.
		if (list != null)
		{
			// create an array of DeviceClientStatus
			selectedStatusesElement = new DeviceClientStatus[list.size()];

			for (int i = 0; i < list.size(); i++)
			{
				// Each code is parsed independently, so the array keeps the order and any repeats
				// of the stored CSV.
				selectedStatusesElement[i] = DeviceClientStatus
						.parse(list.get(i));
			}
		}
	}

	/**
	 * Returns the selected statuses in the current view as CSV
	 */
	public String getSelectedStatusesElement()
	{
		// collect the codes of the selected statuses

		List<String> list = new ArrayList<String>(
				selectedStatusesElement.length);

		// The array must be non-null here; loadDefaults fills it with every status so a fresh
		// instance can be written out.
		for (DeviceClientStatus stat : selectedStatusesElement)
		{
			list.add(stat.getCode());
		}

		return CollectionsUtilities.listToCSV(list);
	}

	/**
	 * Get the list of columns for the current view
	 * @return columns as list
	 */
	public List<String> getColumnsElementAsList()
	{
		return columnsElement;
	}

	/**
	 * Fill the columns in the current view using a list of String containing the internal name of the columns
	 * @param columnsElement internal name of the columns
	 */
	public void setColumnsElementFromList(List<String> columnsElement)
	{
		this.columnsElement = columnsElement;
	}

	/**
	 * Get the statuses in the current view as DeviceClientStatus
	 * @return statuses as DeviceClientStatus
	 */
	public DeviceClientStatus[] getSelectedStatusesElementAsList()
	{
		return selectedStatusesElement;
	}

	/**
	 * Fill the statuses in the current view reading them as DeviceClientStatus[]
	 * @param selectedStatusesElement 
	 */
	public void setSelectedStatusesElementFromList(
			DeviceClientStatus[] selectedStatusesElement)
	{
		this.selectedStatusesElement = selectedStatusesElement;
	}

	public void setColumnsAsDefault()
	{
		this.columnsElement = DeviceColumns.getDefaultDeviceColumns();
	}

	protected void loadDefaults()
	{
		super.loadDefaults();
		this.setColumnsAsDefault();
		// Overrides any sort column the base set, so this must follow super.loadDefaults.
		sortColumnElement = "last_connected_on";

		selectedStatusesElement = new DeviceClientStatus[DeviceClientStatus
				.values().length];
		// By default every status is selected; this array replaces the one allocated just above.
		selectedStatusesElement = DeviceClientStatus.values();

	}
}
