/*
 * Adapts one HTTPS audit-log record to the global-index view, with source and protocol fixed to
 * HTTPS. Unlike the other adapters, the module depends on the record's command. getModule runs the
 * command through two private classifiers and sorts it into secure mail, secure forms or, by
 * default, secure folders. Content, severity, timing and paths follow the same rules as the GoFast
 * adapter. The recipient email is added both to the content and as the target, and the user type
 * depends on whether a user id is present.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.GHTTPSAuditLogVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;

public class HTTPSSourceDataImpl extends ProtocolSourceDataAdapter {
	
	private GHTTPSAuditLogVO vo = null;
	
	public HTTPSSourceDataImpl(GHTTPSAuditLogVO vo) {
		this.vo = vo;
	}
	
	@Override
	public GlobalIndexSource getSource() {		
		return GlobalIndexSource.HTTPS;
	}

	@Override
	public GlobalIndexModule getModule() {
		// Mail is tested before forms, and each test parses the command again. For example,
		// DOWNLOAD_ATTACHMENT gives SECUREMAIL, SUBMIT_FORM gives SECUREFORMS, and any command in
		// neither list gives SECUREFOLDERS.
		if(this.isSecureMailEvent(vo.getCommand()))
			return GlobalIndexModule.SECUREMAIL;
		
		if(this.isSecureFormEvent(vo.getCommand()))
			return GlobalIndexModule.SECUREFORMS;
		
		return GlobalIndexModule.SECUREFOLDERS;
	}
	
	@Override
	public GlobalIndexProtocol getProtocol() {
		return GlobalIndexProtocol.HTTPS;
	}

	@Override
	public GlobalIndexEvent getEvent() {
		return GlobalIndexEventFactory.getGlobalIndexEvent(Command.parse(vo.getCommand()));
	}

	@Override
	public String getContent() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(vo.getCommandLabel());
		buffer.append(" ");
		buffer.append(vo.getEventTypeLabel());
		buffer.append(" ");
		
		if(!StringUtilities.isEmpty(vo.getFileName()))
		{
			buffer.append(vo.getFileName());
			buffer.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getFilePath()))
		{
			buffer.append(vo.getFilePath());
			buffer.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getLocalIPAddress()))
		{
			buffer.append(vo.getLocalIPAddress());
			buffer.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getRemoteIPAddress()))
		{
			buffer.append(vo.getRemoteIPAddress());
			buffer.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getRemarks()))
		{
			buffer.append(vo.getRemarks());
			buffer.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getTrackingId()))
		{
			buffer.append(vo.getTrackingId());
			buffer.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getSystemName()))
		{
			buffer.append(vo.getSystemName());
			buffer.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getUser()))
		{
			buffer.append(vo.getUser());
			buffer.append(" ");
		}
		
		// The recipient email is the one content field this adapter adds beyond the GoFast
		// version, placed just before the virtual path.
		if(!StringUtilities.isEmpty(vo.getRecipientEmail()))
		{
			buffer.append(vo.getRecipientEmail());
			buffer.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getVirtualPath()))
		{
			buffer.append(vo.getVirtualPath());
		}
		
		return buffer.toString();
	}

	@Override
	public AuditRecordID getEntryId() {
		return new AuditRecordID(vo.getEventId());
	}

	@Override
	public long getStartTime() {
		return vo.getStartTime().getTime();
	}

	@Override
	public GlobalIndexSeverity getSeverity() {
		// Flags are checked in the order info, warning, error; the first true flag wins, and
		// UNKNOWN is returned when none is set.
		if(vo.isSeverityInfo())
			return GlobalIndexSeverity.SUCCESS;

		if(vo.isSeverityWarning())
			return GlobalIndexSeverity.WARNING;

		if(vo.isSeverityError())
			return GlobalIndexSeverity.FAILED;

		return GlobalIndexSeverity.UNKNOWN;
	}

	@Override
	public String getRemoteIPAddress() {
		return vo.getRemoteIPAddress();
	}

	@Override
	public String getUserName() {
		return vo.getUser();
	}

	@Override
	public int getUserId() {
		return vo.getUserID();
	}

	@Override
	public String getTarget() {
		// The recipient email is returned exactly as stored, so it may be empty or null.
		return vo.getRecipientEmail();
	}

	@Override
	public GlobalIndexUserType getUserType() {
		// A user id of exactly 0 means NO_USER; any other value, negative included, is treated as
		// a web user.
		return (vo.getUserID() == 0) ? GlobalIndexUserType.NO_USER : GlobalIndexUserType.WEBUSER;
	}

	@Override
	public long getTimeTaken() {
		return vo.getTimeTaken();
	}

	@Override
	public GlobalIndexTransferType getTransferType() {
		return IndexTransferTypeFactory.getTransferType(EventType.parse(vo.getEventType()));
	}

	@Override
	public String getSourcePath() {
		// HTTPS records track no source side, so the source path is null and the source size is 0.
		return null;
	}

	@Override
	public long getSourceFileSize() {
		return 0L;
	}

	@Override
	public String getDestinationPath() {
		return vo.getFilePath();
	}

	@Override
	public long getDestFileSize() {
		return vo.getFileSize();
	}

	/**
	 * Returns true for the ten package and attachment commands listed, and false for every other
	 * command.
	 */
	private boolean isSecureMailEvent(int commandId)
	{
		Command command = Command.parse(commandId);
		
		switch(command)
		{
			case ADD_ATTACHMENT:
			case CREATE_PACKAGE:
			case DELETE_ATTACHMENT:
			case DELETE_PACKAGE:
			case DOWNLOAD_ATTACHMENT:
			case INBOX_REMOVAL:
			case READ_PACKAGE:
			case RECIPIENT_EMAIL:
			case REVOKE_PACKAGE:
			case SUBMIT_PACKAGE:
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true for the six form commands listed; it is consulted only after isSecureMailEvent
	 * has returned false.
	 */
	private boolean isSecureFormEvent(int commandId) {
		Command command = Command.parse(commandId);
		
		switch(command) {
			case UPLOAD_FORM_FILE:
			case DOWNLOAD_FORM_FILE:
			case DELETE_FORM_FILE:
			case SUBMIT_FORM:
			case CREATE_FORM:
			case DELETE_FORM:
				return true;
		}
		
		return false;
	}

	@Override
	public int getDomainId() {
		// The domain id is read through the record's domain object.
		return vo.getDomain().getId();
	}
}
