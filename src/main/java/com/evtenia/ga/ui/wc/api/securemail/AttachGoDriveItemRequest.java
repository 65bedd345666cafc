/*
 * Carries the state of one request to attach drive items to a package: the acting user session,
 * the target package, whether each successful attach should add an info message, and a running
 * count of attached files.
 */
package com.evtenia.ga.ui.wc.api.securemail;

import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;

public class AttachGoDriveItemRequest extends SecureMailWCRequest {
	private WebUserSession user = null;
	private PackageVO packageVO = null;
	private boolean logSuccessMessages = false;
	private int attachedFileCount = 0;

	public WebUserSession getUser() {
		return user;
	}

	public void setUser(WebUserSession user) {
		this.user = user;
	}

	public PackageVO getPackageVO() {
		return packageVO;
	}

	public void setPackageVO(PackageVO packageVO) {
		this.packageVO = packageVO;
	}

	public boolean isLogSuccessMessages() {
		return logSuccessMessages;
	}

	public void setLogSuccessMessages(boolean logSuccessMessages) {
		this.logSuccessMessages = logSuccessMessages;
	}

	public int getAttachedFileCount() {
		return attachedFileCount;
	}

	public void setAttachedFileCount(int attachedFileCount) {
		this.attachedFileCount = attachedFileCount;
	}

	/**
	 * Called once per file after it has been copied, recorded and audited, so the count reflects
	 * completed attachments only.
	 */
	public void incrementFileCount() {
		this.attachedFileCount++;
	}
}
