package com.evtenia.ga.core.godrive.event;

import com.evtenia.dpa.services.listeners.AntivirusAuditLogger;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogger;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotificationListener;
import com.evtenia.ga.core.godrive.email.EmailNotificationListener;

import javax.swing.event.EventListenerList;

/**
 * Processor that dispatches GoDrive events to the registered event listeners,
 * which provide additional handling based on the type of event that occurred.
 */
public class GoDriveEventProcessor {

	/**
	 * Shared by every caller through the single instance; EventListenerList copies its array on
	 * each change, so firing while listeners are added or removed uses a consistent snapshot.
	 */
	protected EventListenerList listenerList = null;
	
	/**
	 * Singleton class
	 */
	public static GoDriveEventProcessor getInstance() {
		// The holder class is loaded on first access, so the instance and its built-in listeners
		// are created lazily and thread-safely by class initialisation.
		return GoDriveEventProcessorHolder.INSTANCE;
	}
	
	/*
	 * Combined lazy and holder class approach
	 */
	private static class GoDriveEventProcessorHolder {
		
		public static GoDriveEventProcessor INSTANCE = new GoDriveEventProcessor(); 
	}
	
	private GoDriveEventProcessor() {
		// Must be created before the built-in listeners are registered below.
		listenerList = new EventListenerList();
		
		// Register the built-in listeners
		
		// Audit logging
		addGoDriveEventListener(GoDriveAuditLogger.getInstance());
		
		// Device notifications
		addGoDriveEventListener(DeviceNotificationListener.getInstance());
		
		// Email notifications
		addGoDriveEventListener(new EmailNotificationListener());
		
		// Antivirus audit logging
		addGoDriveEventListener(AntivirusAuditLogger.getInstance());
	}
	
	public void addGoDriveEventListener(GoDriveEventListener listener) {
		// Registering the same listener twice adds it twice, so it will receive each event twice.
		listenerList.add(GoDriveEventListener.class, listener);
	}
	
	public void removeGoDriveEventListener(GoDriveEventListener listener) {
		listenerList.remove(GoDriveEventListener.class, listener);
	}
	
	public void fireEvent(GoDriveEvent event) {
		
		// Notify the listeners one at a time, last registered first
		Object[] list = listenerList.getListenerList();
		// The listener array alternates class and instance, so the loop steps by two; walking from
		// the end gives the most recently added listener first. An exception from one listener
		// stops the ones after it.
		for(int i=list.length-2; i>=0; i-=2) {
			if(list[i]==GoDriveEventListener.class) {
				((GoDriveEventListener) list[i+1]).handleEvent(event);
			}
		}
		
	}
}
