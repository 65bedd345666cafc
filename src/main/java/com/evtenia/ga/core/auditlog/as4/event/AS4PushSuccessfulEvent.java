/*
 * Audit event recorded with INFO severity for a successfully received AS4 push. The superclass
 * copies the user message details, files, body XML and the receipt and compression flags into the
 * push trigger. This class also keeps the files, body, processing mode and compression flag for
 * direct access through its own getters.
 */
package com.evtenia.ga.core.auditlog.as4.event;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.data.db.as4.messagechannel.PushProcessingModeVO;

import java.util.List;

public class AS4PushSuccessfulEvent extends AfterAS4PushEvent {
	
	private static final long serialVersionUID = 2275311633862257897L;
	
	private List<BaseFile> receivedFiles = null;
	
	private PushProcessingModeVO pmode = null;
	
	private BaseFile bodyXml = null;
	
	/**
	 * Duplicates the value already stored as text on the push trigger, so callers can read it as a
	 * boolean.
	 */
	private boolean compressed = false;

	public AS4PushSuccessfulEvent(Object source, WebUserSession session, AS4InMessage message,  boolean receiptSent, List<BaseFile> receivedFiles,
			BaseFile bodyXml, PushProcessingModeVO pmode, long time, boolean compressed, String remarks) {		
		// A null remarks argument becomes "AS4 Push received successfully"; any other value,
		// including an empty string, is kept as given.
		super(source, session, message, receiptSent, receivedFiles, bodyXml, Message.Severity.INFO.getCode(), time, compressed, remarks==null?AS4PushSuccessfulEvent.getDefaultRemarks():remarks);	
		// These are the same references handed to the superclass, so the getters below return
		// exactly what the caller supplied, including null.
		this.receivedFiles = receivedFiles;
		this.pmode = pmode;
		this.bodyXml = bodyXml;
		this.compressed = compressed;
	}

	@Override
	public int getTypeCode() {
		return EventType.AS4_PUSH_SUCCESSFUL.getCode();
	}

	@Override
	public int getCommandCode() {
		return Command.PUSH.getCode();	
	}
	
	private static String getDefaultRemarks() {
		return "AS4 Push received successfully";
	}

	public List<BaseFile> getReceivedFiles() {
		return receivedFiles;
	}

	public PushProcessingModeVO getPmode() {
		return pmode;
	}

	public BaseFile getBodyXml() {
		return bodyXml;
	}

	public boolean isCompressed() {
		return compressed;
	}
}
