/*
 * Records a file successfully removed from a package, with info severity. It shares the
 * delete-attachment command code with the failure event and is told apart by the
 * attachment-delete-successful type code.
 */
package com.evtenia.dpa.services.events.packages;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public class AttachmentDeleteSuccessfulEvent extends AfterAttachmentDeleteEvent {

	private static final long serialVersionUID = -2799064142000870724L;

	/**
	 * The source parameter is typed as GHTTPSService rather than Object, so only code holding that
	 * service can build this event. Null remarks are replaced with the default text.
	 */
	public AttachmentDeleteSuccessfulEvent(GHTTPSService service,
			WebUserSession session,int domainId,
			long remoteIPAddress,ServiceFile file,PackageVO packageVO,String remarks) {
		super(service,session,domainId,Message.Severity.INFO.getCode(),remoteIPAddress,
				packageVO,remarks==null?getDefaultRemarks():remarks,file);
	}

	@Override
	public int getTypeCode() {
		return EventType.PACKAGE_ATTACHMENT_DELETE_SUCCESSFUL.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.DELETE_ATTACHMENT.getCode();
	}

	private static String getDefaultRemarks() {
		return "Attachment deleted successfully";
	}

}
