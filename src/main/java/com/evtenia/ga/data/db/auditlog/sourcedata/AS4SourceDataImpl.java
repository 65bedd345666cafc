/*
 * Maps one AS4 audit log record into the global index fields, in the same way as the AS2 mapping
 * but with AS4 commands and no header values. The command code picks the event, the event type
 * code picks the transfer type through IndexTransferTypeFactory, and the severity flags pick
 * SUCCESS, WARNING, FAILED or UNKNOWN. The attached file list drives getContent and the
 * destination path, size and multiple-files flag. Source, module, protocol and user type are
 * fixed.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogVO;

public class AS4SourceDataImpl extends ProtocolSourceDataAdapter {

	/**
	 * Every record-dependent getter reads this record; a null record makes them throw
	 * NullPointerException.
	 */
	private AS4AuditLogVO vo = null;
	
	public AS4SourceDataImpl(AS4AuditLogVO vo) {
		this.vo = vo;
	}

	@Override
	public GlobalIndexSource getSource() {
		return GlobalIndexSource.AS4;
	}
	
	@Override
	public GlobalIndexModule getModule() {
		return GlobalIndexModule.AS4;
	}

	@Override
	public GlobalIndexProtocol getProtocol() {
		return GlobalIndexProtocol.AS4;
	}
	
	/**
	 * Tests the raw command code against PUSH, PULL, RECEIPT_RECEIVED, LOGIN and ERROR_RECEIVED in
	 * turn; an unmatched code gives UNKNOWN.
	 */
	@Override
	public GlobalIndexEvent getEvent() {
		if (vo.getCommand() == Command.PUSH.getCode())
			return GlobalIndexEvent.PUSH;
		if (vo.getCommand() == Command.PULL.getCode())
			return GlobalIndexEvent.PULL;
		if (vo.getCommand() == Command.RECEIPT_RECEIVED.getCode())
			return GlobalIndexEvent.RECEIPT_RECEIVED;
		if (vo.getCommand() == Command.LOGIN.getCode())
			return GlobalIndexEvent.LOGIN;
		if (vo.getCommand() == Command.ERROR_RECEIVED.getCode())
			return GlobalIndexEvent.ERROR_RECEIVED;
		return GlobalIndexEvent.UNKNOWN;
	}

	/**
	 * Labels come first, then only the optional fields that StringUtilities.isEmpty rejects, then
	 * each file path, with one space after each piece. For example, labels "Push" and "Success",
	 * remark "ok" and files "/a" and "/b" give "Push Success ok /a /b ".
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
		
		//files
		if(vo.getFiles() != null){
			// File paths are appended unchecked; a null path becomes the text "null".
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

	@Override
	public long getStartTime() {
		return vo.getStartTime().getTime ();
	}

	/**
	 * The first flag set wins, in the order info, warning, error; a record with no flag set
	 * reports UNKNOWN.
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

	/**
	 * Defined only for exactly one file. A null or empty list gives null, and two or more files
	 * also give null, because isMultipleFiles covers that case.
	 */
	@Override
	public String getDestinationPath() {
		if(vo.getFiles() != null && vo.getFiles().size() > 0 && vo.getFiles().size() == 1){
			return vo.getFiles().get(0).getPath();
		} else {
			return null;
		}
	}

	/**
	 * Size of the single file; with zero, two or more files the size is 0.
	 */
	@Override
	public long getDestFileSize() {
		if(vo.getFiles() != null && vo.getFiles().size() > 0 && vo.getFiles().size() == 1){
			return vo.getFiles().get(0).getSize();
		} else {
			return 0L;
		}
	}

	/**
	 * True only for two or more files; a null or empty list gives false.
	 */
	@Override
	public Boolean isMultipleFiles() {
		return vo.getFiles() != null && vo.getFiles().size() > 1;
	}

	/**
	 * A null domain on the record throws NullPointerException.
	 */
	@Override
	public int getDomainId() {
		return vo.getDomain().getId();
	}
	
}
