/*
 * Supplies pages of device rows to a PrimeFaces lazy table. Each load call saves the requested
 * sort and page size to the user's device manager preferences, copies sort, offset and page size
 * into the shared search request, runs the device search and wraps each result as a UI row. The
 * row count it sets lets the table work out its pages; if the search fails, the page is empty and
 * the count is zero.
 */
package com.evtenia.ga.ui.admin.godrive.device;

import com.evtenia.dpa.prefs.DeviceManagerPreferences;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.data.db.godrive.device.DeviceSearchRequest;
import com.evtenia.ga.data.db.godrive.device.DeviceSearchResults;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceDataModel extends LazyDataModel<DeviceUIVO> {
	private static final long serialVersionUID = 863321281703333750L;
	private static final Logger LOGGER = LoggerFactory.getLogger(DeviceDataModel.class);
	/**
	 * Supplied by the caller and changed in place by load, so the sort and paging values stay on
	 * the request between calls.
	 */
	private DeviceSearchRequest searchRequest = null;
	
	public DeviceDataModel(DeviceSearchRequest deviceSearchRequest)	{	
		searchRequest = deviceSearchRequest;
	}
	
	/**
	 * Searches only the rows of the page loaded last, matching ids without regard to case; returns
	 * null for a key not on that page.
	 */
	public DeviceUIVO getRowData(String rowKey) { 
    	for(DeviceUIVO device : getWrappedData()) {
            if(device.getId().equalsIgnoreCase(rowKey))
                return device;
        }
        return null;
    } 
    
	public Object getRowKey(DeviceUIVO deviceVO) {
        return deviceVO.getId();
    }
	
	/**
	 * The table calls this once per page; first is the zero-based offset, so first 40 with
	 * pageSize 20 asks for rows 41 to 60.
	 */
	public List<DeviceUIVO> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters) {
		DeviceManagerPreferences preferences = AdminClientUIUtilities.getUserPreferences().getDeviceManagerPreferences();
		//The placeholder sort field means the saved sort column is used
		if(sortField.equals("sortColumn"))
			sortField = preferences.getSortColumnElement();
		// Saved even when it was taken from the placeholder, so the next visit starts with the
		// same column.
		preferences.setSortColumnElement(sortField);
		String sortO = null;
		// Anything other than DESCENDING, including an unsorted request, is treated as ascending.
		if(SortOrder.DESCENDING.equals(sortOrder))	{
			sortO = "desc";
			searchRequest.setSortOrder(com.evtenia.commons.SortOrder.DESCENDING);
		}
		else	{
			sortO = "asc";
			searchRequest.setSortOrder(com.evtenia.commons.SortOrder.ASCENDING);
		}
		preferences.setSortOrderElement(sortO);
		preferences.setPageSizeElement(pageSize);
		searchRequest.setSortColumn(sortField);
		searchRequest.setOffset(first);
		searchRequest.setItemsPerPage(pageSize);
		// Starts empty so a failed search still returns an empty page with a row count of zero.
		DeviceSearchResults results = new DeviceSearchResults();
		List<DeviceUIVO> devices = new ArrayList<DeviceUIVO>(5);
		int rowCount = 0;
		try	{
			results = DeviceAPI.search(searchRequest);
			for(GoDriveDeviceVO device : results.getDevices())
				devices.add(new DeviceUIVO(device));
			rowCount = results.getTotalRecords();
		}
		catch(Exception e)	{
			LOGGER.error(e.getMessage(), e);
		}
		 
		// Must be set on every load, because the table pages by this total and not by the size of
		// the returned list.
		setRowCount(rowCount);
		return devices;
	}
	

}
