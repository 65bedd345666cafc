package com.evtenia.ga.core.godrive.email;

import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.event.GoDriveEvent;
import com.evtenia.ga.core.godrive.event.GoDriveEventListener;

/**
 * Queues email notifications for the subscribers of shared items when a file is uploaded,
 * downloaded or trashed, or a comment is added; the EmailNotificationEngine sends them.
 */
public class EmailNotificationListener implements GoDriveEventListener {

	@Override
	public void handleEvent(GoDriveEvent event) {
		// Failed events and events without a type never queue a notification.
		if (event == null || !event.isSuccessful() || event.getEventType() == null) {
			return;
		}
		switch (event.getEventType()) {
		case FILEUPLOADED:
		case FILEDOWNLOADED:
		case FILETRASHED:
		case FILECOMMENTADDED:
		case FOLDERCOMMENTADDED:
			// Read on every event, so turning notifications off stops new queuing at once, without
			// a restart.
			if (GoDriveSettings.getInstance().isEmailNotificationsEnabled()) {
				EmailNotificationBuilder.build(event);
			}
			break;
		default:
			break;
		}
	}
}
