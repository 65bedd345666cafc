/*
 * Copies the transfer details of a PeSIT send or receive out of a transfer context at construction
 * time. The details are the server and requester ids, the file label and the user message, plus
 * the preconnect id, an optional file, and an optional error code and phase. The two shorter
 * constructors delegate to the full one with nulls. The setters let callers change any value
 * afterwards without touching the context.
 */
package com.evtenia.ga.core.auditlog.pesit.event;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.ga.core.pesit.impl.TransferContextImpl;

/**
 * <!-- PesitTrigger -->
 * Holds the transfer details of a Pesit send or receive event,
 * taken from the transfer context
 */
public class PesitTrigger {

	private String serverId = null;
	private String preconnectId = null;
	private String requesterId = null;
	private String fileLabel = null;
	private String freeText = null;
	
	private BaseFile file = null;
	
	/**
	 * Boxed so that null can mean that no error was recorded.
	 */
	private Integer errorCode = null;
	private String phase = null;
	
	public PesitTrigger(TransferContextImpl transferContext, 
			String preconnectId){
		this(transferContext, preconnectId, null, null, null);
	}

	/**
	 * The int error code is autoboxed into the Integer field, so a trigger built here always has a
	 * non-null error code.
	 */
	public PesitTrigger(TransferContextImpl transferContext, 
			String preconnectId, int errorCode, String phase){
		this(transferContext, preconnectId, null, errorCode, phase);
	}
	
	/**
	 * The transfer context must be non-null, since it is read immediately. The values are captured
	 * now, so later changes to the context do not appear in the trigger.
	 */
	public PesitTrigger(TransferContextImpl transferContext, 
			String preconnectId, BaseFile file, Integer errorCode, String phase) {
		super();
		
		this.preconnectId = preconnectId;

		this.serverId = transferContext.getServerId();
		this.requesterId = transferContext.getRequesterId();
		this.fileLabel = transferContext.getInternalFileLabel();
		this.freeText = transferContext.getInternalUserMessage();
		this.file = file;
		this.errorCode = errorCode;
		this.phase = phase;
	}
	
	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getPreconnectId() {
		return preconnectId;
	}

	public void setPreconnectId(String preconnectId) {
		this.preconnectId = preconnectId;
	}
	
	public String getRequesterId() {
		return requesterId;
	}

	public void setRequesterId(String requesterId) {
		this.requesterId = requesterId;
	}

	public String getFileLabel() {
		return fileLabel;
	}

	public void setFileLabel(String fileLabel) {
		this.fileLabel = fileLabel;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public BaseFile getFile() {
		return file;
	}

	public void setFile(BaseFile file) {
		this.file = file;
	}
	
	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public String getPhase() {
		return phase;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}
}
