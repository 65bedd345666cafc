/*
 * Holds the one device shown on the device details page, wrapping a stored device record as a UI
 * row when it is set from that record.
 */
package com.evtenia.ga.ui.admin.godrive.device;

import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;

import java.io.Serializable;

public class DeviceDetailsForm implements Serializable {
	private static final long serialVersionUID = -5417207874661003189L;
	private DeviceUIVO uiDevice = null;
	
	public DeviceDetailsForm()	{		
	}
	
	public void setDeviceVO(GoDriveDeviceVO deviceVO)	{
		uiDevice = new DeviceUIVO(deviceVO);		
	}
	
	public DeviceUIVO getDevice() {
		return uiDevice;
	}

	public void setDevice(DeviceUIVO uiDevice) {
		this.uiDevice = uiDevice;
	}
}
