/*
 * Audit event recorded with INFO severity for a successful AS4 pull. It keeps the pulled
 * attachments, body XML and pull processing mode for later readers, while the superclass records
 * the pull request details.
 */
package com.evtenia.ga.core.auditlog.as4.event;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.data.db.as4.messagechannel.PullProcessingModeVO;

import java.util.List;

public class AS4PullSuccessfulEvent extends AfterAS4PullEvent {


	private static final long serialVersionUID = 286268602909553669L;

	/**
	 * This is the list object supplied by the caller and may be null; it is not copied.
	 */
	private List<BaseFile> attachments = null;
	
	private BaseFile bodyXml = null;
	
	private PullProcessingModeVO pmode = null;

	public AS4PullSuccessfulEvent(Object source, WebUserSession session, AS4InMessage message, String messageChannel, String subchannel,
			List<BaseFile> attachments, BaseFile bodyXml, PullProcessingModeVO pmode, long time, String remarks) {		
		// A null remarks argument is replaced by the default text, so a successful pull always
		// carries a remark.
		super(source, session, message, messageChannel, subchannel, Message.Severity.INFO.getCode(), time, remarks==null?AS4PullSuccessfulEvent.getDefaultRemarks():remarks);	
		this.attachments = attachments;
		this.pmode = pmode;
		this.bodyXml = bodyXml;
	}

	@Override
	public int getTypeCode() {
		return EventType.AS4_PULL_SUCCESSFUL.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.PULL.getCode();	
	}
	
	/**
	 * Static so that it can be called inside the super(...) argument list before the instance
	 * exists.
	 */
	private static String getDefaultRemarks() {
		return "AS4 Pull received successfully";
	}

	public PullProcessingModeVO getPmode() {
		return pmode;
	}

	public List<BaseFile> getAttachments() {
		return attachments;
	}

	public BaseFile getBodyXml() {
		return bodyXml;
	}
}
