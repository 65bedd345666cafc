/*
 * Abstract base for attachment-delete outcomes. It forwards everything unchanged to
 * AfterPackageFileEvent, but its file parameter is narrowed to ServiceFile, where the add and
 * download bases accept any BaseFile.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public abstract class AfterAttachmentDeleteEvent extends AfterPackageFileEvent {

	private static final long serialVersionUID = 2511704478659830131L;

	public  AfterAttachmentDeleteEvent(Object source,
			WebUserSession session,int domainId,char severity,
			long remoteIPAddress,PackageVO packageVO,String remarks,
			ServiceFile file) {
		super(source,session,domainId,severity,remoteIPAddress,packageVO,remarks,file);
	}
}
