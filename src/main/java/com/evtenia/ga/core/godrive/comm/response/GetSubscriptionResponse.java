/*
 * Carries a list of subscription strings with the inherited response fields.
 */
package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;

import java.util.List;

public class GetSubscriptionResponse extends GoDriveAPIResponse {
	
	/**
	 * Null, not empty, until setSubscriptionList is called.
	 */
	private List<String> subscriptionList = null;
	
	public void setSubscriptionList(List<String> subscriptionList) { this.subscriptionList = subscriptionList; }
	
	public List<String> getSubscriptionList() { return subscriptionList; }

}
