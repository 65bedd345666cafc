/*
 * Maps one AS2 audit log record into the global index fields. Each record-dependent getter reads
 * the wrapped AS2AuditLogVO and turns its command code, severity flags and file list into
 * GlobalIndex enum values; source, module, protocol and user type are fixed. getContent joins the
 * record's text fields, header values and file paths into one space-separated search string. The
 * file list sets the destination fields: exactly one file gives its path and size, and any other
 * count leaves them empty.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.AS2AuditLogVO;
import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.dpa.ghttps.as.ASHeader;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;

public class AS2SourceDataImpl extends ProtocolSourceDataAdapter {

	/**
	 * Set once by the constructor and read by every record-dependent getter; a null record makes
	 * those getters throw NullPointerException.
	 */
	private AS2AuditLogVO vo = null;
	
	public AS2SourceDataImpl(AS2AuditLogVO vo) {
		this.vo = vo;
	}

	@Override
	public GlobalIndexSource getSource() {
		return GlobalIndexSource.AS2;
	}
	
	@Override
	public GlobalIndexModule getModule() {
		return GlobalIndexModule.AS2;
	}

	/**
	 * Compares the raw command code with LOGIN, UPLOAD and MDN_RECEIVED in that order; any other
	 * code maps to UNKNOWN.
	 */
	@Override
	public GlobalIndexEvent getEvent() {
		if (vo.getCommand() == Command.LOGIN.getCode())
			return GlobalIndexEvent.LOGIN;
		if (vo.getCommand() == Command.UPLOAD.getCode())
			return GlobalIndexEvent.UPLOAD;
		if (vo.getCommand() == Command.MDN_RECEIVED.getCode())
			return GlobalIndexEvent.MDNRECEIVED;
		return GlobalIndexEvent.UNKNOWN;
	}

	/**
	 * Always starts with the command and event type labels, then adds each optional field only
	 * when StringUtilities.isEmpty rejects it, then every header value and file path. A single
	 * space follows each piece, so the result ends in a space. For example, labels "Upload" and
	 * "Success", file name "a.txt", no other fields and one file "/in/a.txt" give "Upload Success
	 * a.txt /in/a.txt ".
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
			sb.append(" ");
		}
		
		//headers
		if(vo.getHeaders() != null){
			// Header values are appended without an emptiness check; StringBuffer writes a null
			// value as the text "null".
			for (ASHeader header : vo.getHeaders()) {
				sb.append(header.getValue());
				sb.append(" ");
			}
		}
		
		//files
		if(vo.getFiles() != null){
			for (ASFile file : vo.getFiles()) {
				sb.append(file.getPath());
				sb.append(" ");
			}
		}

		return sb.toString();
	}

	@Override
	public AuditRecordID getEntryId() {
		return new AuditRecordID(vo.getEventId());
	}

	/**
	 * Epoch milliseconds of the record's start time; a null start time throws
	 * NullPointerException.
	 */
	@Override
	public long getStartTime() {
		return vo.getStartTime().getTime ();
	}

	/**
	 * The flags are tried in the order info, warning, error, so the first one set wins; a record
	 * with none set still reports FAILED.
	 */
	@Override
	public GlobalIndexSeverity getSeverity() {
		if (vo.isSeverityInfo())
			return GlobalIndexSeverity.SUCCESS;
		if (vo.isSeverityWarning())
			return GlobalIndexSeverity.WARNING;
		if (vo.isSeverityError())
			return GlobalIndexSeverity.FAILED;
		return GlobalIndexSeverity.FAILED;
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
	public GlobalIndexProtocol getProtocol() {
		return GlobalIndexProtocol.AS2;
	}

	@Override
	public String getSourcePath() {
		return null;
	}

	@Override
	public long getSourceFileSize() {
		return 0L;
	}

	/**
	 * Only a record with exactly one file has a destination. A null or empty list gives null, and
	 * so do two or more files; isMultipleFiles reports true in that case.
	 */
	@Override
	public String getDestinationPath() {
		if(vo.getFiles() != null && vo.getFiles().size() > 0 && vo.getFiles().size() == 1){
			return vo.getFiles().get(0).getPath();
		} else {
			return null;
		}
	}

	@Override
	public long getDestFileSize() {
		if(vo.getFiles() != null && vo.getFiles().size() > 0 && vo.getFiles().size() == 1){
			return vo.getFiles().get(0).getSize();
		} else {
			return 0L;
		}
	}

	/**
	 * True for two or more files; a null or empty list gives false, never null.
	 */
	@Override
	public Boolean isMultipleFiles() {
		return vo.getFiles() != null && vo.getFiles().size() > 1;
	}

	@Override
	public int getDomainId() {
		return vo.getDomain().getId();
	}
	
}
