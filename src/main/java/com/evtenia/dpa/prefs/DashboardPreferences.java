/*
 * Remembers the last visited dashboard as an int. It defaults to 0 both in the field initializer
 * and in loadDefaults, which the constructor calls.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

public class DashboardPreferences extends AbstractXMLBean {

	public static final String TAG_NAME="dashboardPreferences";

	private int lastVisitedDashboard=0;
	
	@Override
	public String getTagName(){
		return TAG_NAME;
	}
	
	public DashboardPreferences() {
		this.loadDefaults();
	}
	
	public int getLastVisitedDashboardElement(){
		return this.lastVisitedDashboard;
	}
	
	public void setLastVisitedDashboardElement(int lastVisitedDashboard){
		this.lastVisitedDashboard = lastVisitedDashboard;
	}
	
	/**
	 * Private, so subclasses cannot reset it; only the constructor calls it.
	 */
	private void loadDefaults(){
		this.lastVisitedDashboard = 0;
	}
}
