/*
 * Pairs the device list of one search with the counters inherited from SearchResults.
 * GoDriveDeviceDAO.findDevices fills both the list and the total record count.
 */
package com.evtenia.ga.data.db.godrive.device;

import com.evtenia.ga.core.common.SearchResults;

import java.util.List;

public class DeviceSearchResults extends SearchResults {
	
	private List<GoDriveDeviceVO> devices = null;

	public DeviceSearchResults() {

		super();
	}

	public List<GoDriveDeviceVO> getDevices() {
		return devices;
	}

	public void setDevices(List<GoDriveDeviceVO> devices) {
		this.devices = devices;
	}

	
}
