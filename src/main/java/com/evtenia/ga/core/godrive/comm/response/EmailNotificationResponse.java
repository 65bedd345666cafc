package com.evtenia.ga.core.godrive.comm.response;

import com.evtenia.ga.core.godrive.comm.GoDriveAPIResponse;

/**
 * Outcome of sending one notification email; skipped when there was nothing to send.
 */
public class EmailNotificationResponse extends GoDriveAPIResponse {

	/**
	 * A skipped response is still successful unless an exception is also set.
	 */
	private boolean skipped = false;

	public boolean isSkipped() { return skipped; }

	public void setSkipped(boolean skipped) { this.skipped = skipped; }
}
