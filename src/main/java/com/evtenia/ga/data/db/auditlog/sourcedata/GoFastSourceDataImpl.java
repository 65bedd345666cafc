/*
 * Adapts one GoFast audit-log record to the global-index view. Source, module and protocol are
 * fixed to GOFAST and the user type to web user. The stored command and event-type codes are
 * parsed through Command.parse and EventType.parse before being handed to the index factories.
 * getContent joins the two labels with the non-empty text fields into one space-separated string.
 * No source path or size is tracked, so only destination values are reported.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.gofast.GoFastAuditLogVO;

public class GoFastSourceDataImpl extends ProtocolSourceDataAdapter {
	private GoFastAuditLogVO vo = null;

	public GoFastSourceDataImpl(GoFastAuditLogVO vo) {
		this.vo = vo;
	}
	
	@Override
	public GlobalIndexSource getSource() {		
		return GlobalIndexSource.GOFAST;
	}

	@Override
	public GlobalIndexModule getModule() {
		return GlobalIndexModule.GOFAST;
	}
	
	@Override
	public GlobalIndexProtocol getProtocol() {
		return GlobalIndexProtocol.GOFAST;
	}

	@Override
	public GlobalIndexEvent getEvent() {
		// The command code is parsed into a Command before the factory maps it to an index event.
		return GlobalIndexEventFactory.getGlobalIndexEvent(Command.parse(vo.getCommand()));
	}

	@Override
	public String getContent() {
		StringBuffer buffer = new StringBuffer();
		
		// Both labels are appended unconditionally, unlike the fields below, which are skipped
		// when empty.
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
		
		if(!StringUtilities.isEmpty(vo.getVirtualPath()))
		{
			// Virtual path is the only field appended without a trailing space. Labels "A" and "B"
			// with path "/x" give "A B /x", while the same record without a path gives "A B ".
			buffer.append(vo.getVirtualPath());
		}
		
		return buffer.toString();
	}

	@Override
	public AuditRecordID getEntryId() {
		// The id is built from the event id alone, with no entry index.
		return new AuditRecordID(vo.getEventId());
	}

	@Override
	public long getStartTime() {
		// The record's start time object is converted to a long through getTime().
		return vo.getStartTime().getTime();
	}

	@Override
	public GlobalIndexSeverity getSeverity() {
		// Flags are checked in the order info, warning, error; the first true flag wins, and a
		// record with none set is UNKNOWN.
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
		// GoFast records have no target.
		return null;
	}

	@Override
	public GlobalIndexUserType getUserType() {
		return GlobalIndexUserType.WEBUSER;
	}

	@Override
	public long getTimeTaken() {
		return vo.getTimeTaken();
	}

	@Override
	public GlobalIndexTransferType getTransferType() {
		// The event-type code is parsed into an EventType before the transfer type is looked up.
		return IndexTransferTypeFactory.getTransferType(EventType.parse(vo.getEventType()));
	}

	@Override
	public String getSourcePath() {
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

	@Override
	public int getDomainId() {
		// The domain id is read through the record's domain object.
		return vo.getDomain().getId();
	}
}
