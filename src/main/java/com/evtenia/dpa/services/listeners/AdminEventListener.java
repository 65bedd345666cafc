/*
 * Singleton that forwards admin login events to the admin log, passing the event's session, action
 * type and override message; a logging failure is printed to standard error and not passed to the
 * caller.
 */
package com.evtenia.dpa.services.listeners;

import com.evtenia.dpa.services.events.AdminLogEvent;
import com.evtenia.ga.core.adminlog.AdminLogAPI;
import com.evtenia.ga.core.adminlog.AdminLogException;

import java.util.EventListener;

public class AdminEventListener implements EventListener {
	
	private static class InstanceHolder {
		static AdminEventListener instance = new AdminEventListener();
	}

	private AdminEventListener() {}
	
	public static AdminEventListener getInstance() {
		return InstanceHolder.instance;
	}
	
	public void afterLogin(AdminLogEvent event) {
		try {
			AdminLogAPI.logLoginEvent(event.getSession(), event.getActionType(), event.getOverrideMessage());
		} catch (AdminLogException e) {
			e.printStackTrace();
		}
	}
	
}
