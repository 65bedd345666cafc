/*
 * Abstract base for attachment-add outcomes on a package. It adds no state and forwards every
 * argument, including a possibly null file, to AfterPackageFileEvent, which copies the file's
 * path, name and size.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;

public abstract class AfterAttachmentAddEvent extends AfterPackageFileEvent {
	private static final long serialVersionUID = 4829831160152492537L;

	public AfterAttachmentAddEvent(Object source,
			WebUserSession session,int domainId,char severity,
			long remoteIPAddress,
			PackageVO packageVO,String remarks,BaseFile file) {
		super(source,session,domainId,severity,remoteIPAddress,packageVO,remarks,file);
	}
}
