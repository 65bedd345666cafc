/*
 * Singleton event listener that turns successful file, folder, sharing and device-status events
 * into device notifications off the caller's thread. After start creates a fixed-size daemon pool,
 * handleEvent submits a DeviceNotificationBuilder for each event of a listed type. Events arriving
 * before start, unsuccessful events and events of other types are ignored. shutdown interrupts
 * running work and clears started, and a later start builds a new pool.
 */
package com.evtenia.ga.core.godrive.device.notification;

import com.evtenia.commons.thread.DaemonThreadFactory;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.event.GoDriveEvent;
import com.evtenia.ga.core.godrive.event.GoDriveEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceNotificationListener implements GoDriveEventListener {
	private static String THREAD_POOL_NAME="DeviceSync";
	private ExecutorService executorService=null;
	private boolean started=false;
	
	public static DeviceNotificationListener getInstance() {
		return DeviceNotificationListenerHolder.INSTANCE;
	}
	
	private DeviceNotificationListener() {}
	
	private static class DeviceNotificationListenerHolder {
	  public static DeviceNotificationListener INSTANCE = new DeviceNotificationListener();
	}
	
	/**
	 * Repeated calls are no-ops while started, so only one pool exists at a time.
	 */
	public synchronized void start() {
		if(started) {
			return;
		}
		
		initializeExecutorService();
		started=true;
	}
	
	public synchronized void shutdown() {
		executorService.shutdownNow();
		started=false;
	}
	
	public synchronized boolean isStarted() {
		return started;
	}
	
	private synchronized void initializeExecutorService() {
		// Pool size comes from settings; daemon threads do not keep the JVM alive on their own.
		executorService=Executors.newFixedThreadPool(GoDriveSettings.getInstance().getDeviceSyncThreadSize(), new DaemonThreadFactory(THREAD_POOL_NAME));
	}
	
	@Override
	public void handleEvent(GoDriveEvent e) {
		if((started==false) || (e.isSuccessful()==false)) {
			return;
		}
		
		switch(e.getEventType()) {
			case FILEUPLOADED:
			case FILEMOVED:
			case FILERENAMED:
			case FILERESTORED:
			case FILEREVISIONRESTORED:
			case FILETRASHED:
			case FILELOCKED:
			case FILEUNLOCKED:
			case FILESHAREINVITE:
			case FILESHAREINVITEREVOKED:
			case FILESHAREREVOKED:
			case FILESHAREACCEPTED:
			case FILESHAREDENIED:
			case FOLDERTRASHED:
			case FOLDERCREATED:
			case FOLDERRESTORED:
			case FOLDERRENAMED:
			case FOLDERMOVED:
			case FOLDERSHAREINVITE:
			case FOLDERSHAREINVITEREVOKED:
			case FOLDERSHAREREVOKED:
			case FOLDERSHAREACCEPTED:
			case FOLDERSHAREDENIED:
			case DEVICESTATUSCHANGED:
			case FOLDERUPDATED:
			case FILEUPDATED:
			case FILESTRANSFERED:
			case FILEEXPIRED:
				// Each event becomes its own task, so tasks are not guaranteed to run in event
				// order when the pool has more than one thread.
				executorService.execute(new DeviceNotificationBuilder(e));
				break;
			default:
		}
	}
}
