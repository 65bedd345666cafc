/*
 * Maps one FTPS audit log record into the global index fields. The command code is parsed and
 * passed to GlobalIndexEventFactory to get the event, and the event type code is passed to
 * IndexTransferTypeFactory to get the transfer type. The severity flags map to SUCCESS, WARNING,
 * FAILED or UNKNOWN. The record is treated as holding a single file, so the destination path and
 * size come straight from its file fields.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.GFTPSAuditLogVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;

public class FTPSSourceDataImpl extends ProtocolSourceDataAdapter {

	/**
	 * Every record-dependent getter reads this record; a null record makes them throw
	 * NullPointerException.
	 */
	private GFTPSAuditLogVO vo = null;
	
	public FTPSSourceDataImpl(GFTPSAuditLogVO vo) {
		this.vo = vo;
	}

	@Override
	public GlobalIndexSource getSource() {
		return GlobalIndexSource.FTPS;
	}
	
	@Override
	public GlobalIndexModule getModule() {
		return GlobalIndexModule.FTPS;
	}

	@Override
	public GlobalIndexProtocol getProtocol() {
		return GlobalIndexProtocol.FTPS;
	}

	@Override
	public GlobalIndexEvent getEvent() {
		// Command.parse turns the stored code into a Command before the factory chooses the index
		// event.
		return GlobalIndexEventFactory.getGlobalIndexEvent(Command.parse(vo.getCommand()));
	}

	/**
	 * Labels come first, then each optional field that StringUtilities.isEmpty rejects, each
	 * followed by a space. The virtual path comes last with no space after it, so the result ends
	 * in a space only when that path is empty. For example, labels "Get" and "Success" plus
	 * virtual path "/home" give "Get Success /home".
	 */
	@Override
	public String getContent() {
		StringBuffer sb = new StringBuffer();
		sb.append(vo.getCommandLabel());
		sb.append(" ");
		sb.append(vo.getEventTypeLabel());
		sb.append(" ");
		
		if(!StringUtilities.isEmpty(vo.getFileName())) {
			sb.append(vo.getFileName());
			sb.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getFilePath())) {
			sb.append(vo.getFilePath());
			sb.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getLocalIPAddress())) {
			sb.append(vo.getLocalIPAddress());
			sb.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getRemoteIPAddress())) {
			sb.append(vo.getRemoteIPAddress());
			sb.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getRemarks())) {
			sb.append(vo.getRemarks());
			sb.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getTrackingId())) {
			sb.append(vo.getTrackingId());
			sb.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getSystemName())) {
			sb.append(vo.getSystemName());
			sb.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getUser())) {
			sb.append(vo.getUser());
			sb.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getVirtualPath())) {
			sb.append(vo.getVirtualPath());
		}

		return sb.toString();
	}

	@Override
	public AuditRecordID getEntryId() {
		return new AuditRecordID(vo.getEventId());
	}

	@Override
	public long getStartTime() {
		return vo.getStartTime().getTime ();
	}

	/**
	 * The first flag set wins, in the order info, warning, error; no flag set gives UNKNOWN.
	 */
	@Override
	public GlobalIndexSeverity getSeverity() {
		if (vo.isSeverityInfo())
			return GlobalIndexSeverity.SUCCESS;
		if (vo.isSeverityWarning())
			return GlobalIndexSeverity.WARNING;
		if (vo.isSeverityError())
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
		// Returns the record's file path as stored, with no emptiness check.
		return vo.getFilePath();
	}

	@Override
	public long getDestFileSize() {
		// Returns the record's file size as stored.
		return vo.getFileSize();
	}

	@Override
	public int getDomainId() {
		// A null domain on the record throws NullPointerException.
		return vo.getDomain().getId();
	}
}
