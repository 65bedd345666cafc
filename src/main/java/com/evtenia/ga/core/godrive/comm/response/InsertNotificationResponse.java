/*
 * Returns the email notification records from a notification insert, alongside the inherited
 * response fields.
 */
package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;
import com.evtenia.ga.data.db.godrive.GoDriveEmailNotificationVO;

import java.util.List;

public class InsertNotificationResponse extends GoDriveAPIResponse {
	/**
	 * Null until setNotifications is called; the setter keeps the caller's list reference.
	 */
	private List<GoDriveEmailNotificationVO> notifications = null;
	
	public List<GoDriveEmailNotificationVO> getNotifications() { return notifications; }
	public void setNotifications(List<GoDriveEmailNotificationVO> notifications) { this.notifications = notifications; }
	
	
}
