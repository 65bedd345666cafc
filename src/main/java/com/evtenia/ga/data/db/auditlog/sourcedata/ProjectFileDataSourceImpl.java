/*
 * Turns one project file event record into SourceData for the global index under the
 * PROJECT_FILE_LOG source. Unlike the adapter defaults, it reports the record's event, both source
 * and destination paths and sizes, a transfer direction read from a one-letter flag, and the job
 * id. The indexed text lists the admin user and job id, then the destination details, then the
 * source details.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.event.JobEventStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.JobFileEventVO;

public class ProjectFileDataSourceImpl extends ProjectSourceDataAdapter { 
	/**
	 * Read by each data getter. A null record makes those getters throw NullPointerException.
	 */
	private JobFileEventVO vo = null;
	
	public ProjectFileDataSourceImpl(JobFileEventVO vo) {
		super();
		
		this.vo = vo;
	}
	
	@Override
	public GlobalIndexSource getSource() {
		return GlobalIndexSource.PROJECT_FILE_LOG;
	}
	
	@Override
	public GlobalIndexEvent getEvent() {
		// Replaces the adapter's UNKNOWN with an event mapped from the record's own event type.
		return GlobalIndexEventFactory.getGlobalIndexEvent(vo.getEventType());
	}
	
	@Override
	public String getContent() {
		// The admin user and job id are always appended. After them come the non-empty destination
		// fields and then the same set of source fields, each followed by a space. For example,
		// job 42 with only the source file "in.csv" gives "<admin> 42 in.csv ".
		StringBuffer buffer = new StringBuffer();
		buffer.append(vo.getAdminUser());
		buffer.append(" ");
		buffer.append(vo.getJobId());
		buffer.append(" ");
		
		if (!StringUtilities.isEmpty(vo.getDestinationFileName())) {
			buffer.append(vo.getDestinationFileName());
			buffer.append(" ");
		}
		
		if (!StringUtilities.isEmpty(vo.getDestinationFilePath())) {
			buffer.append(vo.getDestinationFilePath());
			buffer.append(" ");
		}
			
		if (!StringUtilities.isEmpty(vo.getDestinationResourceName())) {
			buffer.append(vo.getDestinationResourceName());
			buffer.append(" ");
		}
		
		if (!StringUtilities.isEmpty(vo.getDestinationServerHost())) {
			buffer.append(vo.getDestinationServerHost());
			buffer.append(" ");
		}
		
		if (!StringUtilities.isEmpty(vo.getDestinationServerUser())) {
			buffer.append(vo.getDestinationServerUser());
			buffer.append(" ");	
		}
		
		// Protocols are objects rather than strings, so they are checked for null and written by
		// their label.
		if (vo.getDestinationProtocol() != null) {
			buffer.append(vo.getDestinationProtocol().getLabel());
			buffer.append(" ");
		}
		
		if (!StringUtilities.isEmpty(vo.getSourceFileName())) {
			buffer.append(vo.getSourceFileName());
			buffer.append(" ");
		}
		
		if (!StringUtilities.isEmpty(vo.getSourceFilePath())) {
			buffer.append(vo.getSourceFilePath());
			buffer.append(" ");
		}
		
		if (!StringUtilities.isEmpty(vo.getSourceResourceName())) {
			buffer.append(vo.getSourceResourceName());
			buffer.append(" ");
		}
			
		if (!StringUtilities.isEmpty(vo.getSourceServerHost())) {
			buffer.append(vo.getSourceServerHost());
			buffer.append(" ");
		}
			
		if (!StringUtilities.isEmpty(vo.getSourceServerUser())) {
			buffer.append(vo.getSourceServerUser());
			buffer.append(" ");	
		}
		
		if (vo.getSourceProtocol() != null) {
			buffer.append(vo.getSourceProtocol().getLabel());
			buffer.append(" ");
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
		// Parsed through JobEventStatus. Any parsed value other than FAILED or SUCCESS is also
		// reported as FAILED, never UNKNOWN. If parseValue returns null, the switch throws
		// NullPointerException.
		JobEventStatus status = JobEventStatus.parseValue(vo.getStatus());
		
		switch(status) {
		case FAILED:
			return GlobalIndexSeverity.FAILED;
			
		case SUCCESS:
			return GlobalIndexSeverity.SUCCESS;
			
		default:
			return GlobalIndexSeverity.FAILED;
		}
	}
	
	@Override
	public String getUserName() {
		return vo.getAdminUser();
	}

	@Override
	public long getTimeTaken() {
		return vo.getTimeTaken();
	}

	@Override
	public GlobalIndexTransferType getTransferType() {
		// The empty check comes first, so a null flag never reaches equalsIgnoreCase. The match
		// ignores case: "d" or "D" gives DOWNLOAD, "u" or "U" gives UPLOAD, and any other value,
		// such as "X", gives NO_TRANSFER.
		String transferDirection = vo.getTransferDirection();
		
		if (StringUtilities.isEmpty(transferDirection))
			return GlobalIndexTransferType.NO_TRANSFER;
		
		if (transferDirection.equalsIgnoreCase("D"))
			return GlobalIndexTransferType.DOWNLOAD;
		
		if (transferDirection.equalsIgnoreCase("U"))
			return GlobalIndexTransferType.UPLOAD;
		
		return GlobalIndexTransferType.NO_TRANSFER;
	}
	
	/**
	 * Overrides the adapter's null and 0 defaults, because this record holds both ends of the
	 * copy.
	 */
	@Override
	public String getSourcePath() {
		return vo.getSourceFilePath();
	}

	@Override
	public long getSourceFileSize() {
		return vo.getSourceFileSize();
	}
	
	@Override
	public String getDestinationPath() {
		return vo.getDestinationFilePath();
	}

	@Override
	public long getDestFileSize() {
		return vo.getDestinationFileSize();
	}
	
	@Override
	public int getDomainId() {
		return vo.getDomain().getId();
	}

	/**
	 * Overrides the adapter's default of 0 with the record's job id.
	 */
	@Override
	public long getJobId() {
		return vo.getJobId();
	}
}
