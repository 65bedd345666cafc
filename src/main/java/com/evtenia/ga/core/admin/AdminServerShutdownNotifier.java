/*
 * Keeps one process-wide list of shutdown listeners and calls each listener in registration order
 * when shuttingDown runs. The holder class creates the single instance on the first getInstance
 * call. Registration and notification lock the same private object, so a registration from another
 * thread waits until notification finishes.
 */
package com.evtenia.ga.core.admin;

import java.util.ArrayList;
import java.util.List;

public class AdminServerShutdownNotifier {
	private Object lock;	
	private List<AdminServerShutdownListener> shutdownListeners = new ArrayList<AdminServerShutdownListener>();

	public static AdminServerShutdownNotifier getInstance() {
        return LifecycleNotifierHolder.INSTANCE;
    }

	private static class LifecycleNotifierHolder {
        protected static final AdminServerShutdownNotifier INSTANCE = new AdminServerShutdownNotifier();
    }
	
	private AdminServerShutdownNotifier() {
		lock=new Object();
	}
	

	public void registerListener(AdminServerShutdownListener listener) {
		synchronized(lock){
			shutdownListeners.add(listener);
		}
	}	

	public void shuttingDown() {
		synchronized(lock){
			for (AdminServerShutdownListener listener: shutdownListeners) {
				// An exception thrown by a listener propagates out of the loop, and any listeners
				// registered after it are not called.
				listener.shuttingDown();
			}
		}	
	}
}
