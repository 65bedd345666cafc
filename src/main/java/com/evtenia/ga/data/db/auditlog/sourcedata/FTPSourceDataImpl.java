/*
 * Adapts one FTP audit log record, passed to the constructor, into the global index source data
 * shape defined by ProtocolSourceDataAdapter. Source, module and protocol are fixed to FTP and the
 * user type to WEBUSER. The other getters read the record, some converting raw values through
 * Command.parse, EventType.parse and the factories in this package. The record is the only state
 * and is not reassigned after construction, so the getters can be called in any order.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.GFTPAuditLogVO;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.EventType;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;

/**
 * Maps data from GFTPAuditLogs to global index source data.
 */
public class FTPSourceDataImpl extends ProtocolSourceDataAdapter
{
	/**
	 * Assigned only in the constructor and read by every data getter, so a null record makes those
	 * getters throw NullPointerException while the fixed-value ones still work.
	 */
	private GFTPAuditLogVO	vo	= null;

	/**
	 * Constructor.
	 * 
	 * @param vo
	 */
	public FTPSourceDataImpl(GFTPAuditLogVO vo)
	{
		super();
		this.vo = vo;
	}

	@Override
	public GlobalIndexSource getSource()
	{
		return GlobalIndexSource.FTP;
	}

	@Override
	public GlobalIndexModule getModule()
	{
		return GlobalIndexModule.FTP;
	}

	@Override
	public GlobalIndexProtocol getProtocol()
	{
		return GlobalIndexProtocol.FTP;
	}

	@Override
	public GlobalIndexEvent getEvent()
	{
		// Two-step mapping: the raw command is parsed into a Command, then the factory turns it
		// into a global event, giving UNKNOWN for commands it has no case for.
		return GlobalIndexEventFactory.getGlobalIndexEvent(Command
				.parse(vo.getCommand()));
	}

	@Override
	public String getContent()
	{
		// Builds one space-separated string. Both labels are always written, and each optional
		// field is written only when not empty. Every written field except the virtual path is
		// followed by a space. Example: labels "Download" and "Info", file name "a.txt" and user
		// "user1", with the rest empty, give "Download Info a.txt user1 " with the trailing space
		// kept.
		StringBuffer buffer = new StringBuffer();
		buffer.append(vo.getCommandLabel());
		buffer.append(" ");
		buffer.append(vo.getEventTypeLabel());
		buffer.append(" ");
		if (!StringUtilities.isEmpty(vo.getFileName()))
		{
			buffer.append(vo.getFileName());
			buffer.append(" ");
		}
		if (!StringUtilities.isEmpty(vo.getFilePath()))
		{
			buffer.append(vo.getFilePath());
			buffer.append(" ");
		}

		if (!StringUtilities.isEmpty(vo.getLocalIPAddress()))
		{
			buffer.append(vo.getLocalIPAddress());
			buffer.append(" ");
		}

		if (!StringUtilities.isEmpty(vo.getRemoteIPAddress()))
		{
			buffer.append(vo.getRemoteIPAddress());
			buffer.append(" ");
		}
		if (!StringUtilities.isEmpty(vo.getRemarks()))
		{
			buffer.append(vo.getRemarks());
			buffer.append(" ");
		}
		if (!StringUtilities.isEmpty(vo.getTrackingId()))
		{
			buffer.append(vo.getTrackingId());
			buffer.append(" ");
		}
		if (!StringUtilities.isEmpty(vo.getSystemName()))
		{
			buffer.append(vo.getSystemName());
			buffer.append(" ");
		}
		if (!StringUtilities.isEmpty(vo.getUser()))
		{
			buffer.append(vo.getUser());
			buffer.append(" ");
		}
		if (!StringUtilities.isEmpty(vo.getVirtualPath()))
			buffer.append(vo.getVirtualPath());

		return buffer.toString();
	}

	@Override
	public AuditRecordID getEntryId()
	{
		return new AuditRecordID(vo.getEventId());
	}

	@Override
	public long getStartTime()
	{
		return vo.getStartTime().getTime();
	}

	@Override
	public GlobalIndexSeverity getSeverity()
	{
		// The flags are tested in the order info, warning, error, so the first true one wins; a
		// record with none set maps to UNKNOWN.
		if (vo.isSeverityInfo())
			return GlobalIndexSeverity.SUCCESS;
		else if (vo.isSeverityWarning())
			return GlobalIndexSeverity.WARNING;
		else if (vo.isSeverityError())
			return GlobalIndexSeverity.FAILED;
		return GlobalIndexSeverity.UNKNOWN;
	}

	@Override
	public String getRemoteIPAddress()
	{
		return vo.getRemoteIPAddress();
	}

	@Override
	public String getUserName()
	{
		return vo.getUser();
	}

	@Override
	public int getUserId()
	{
		return vo.getUserID();
	}

	@Override
	public String getTarget()
	{
		return null;
	}

	@Override
	public GlobalIndexUserType getUserType()
	{
		return GlobalIndexUserType.WEBUSER;
	}
	
	@Override
	public long getTimeTaken() 
	{
		return vo.getTimeTaken();
	}
	
	@Override
	public GlobalIndexTransferType getTransferType() 
	{
		return IndexTransferTypeFactory.getTransferType(EventType.parse(vo.getEventType()));
	}
	
	@Override
	public String getSourcePath() 
	{
		return null;
	}
	
	@Override
	public long getSourceFileSize() 
	{
		return 0;
	}
	
	@Override
	public String getDestinationPath() 
	{
		// The record's file path and size fill the destination side only; the source side stays
		// null path and size 0.
		return vo.getFilePath();
	}
	
	@Override
	public long getDestFileSize() 
	{
		return vo.getFileSize();
	}
	
	@Override
	public int getDomainId()
	{
		// The record must carry a domain object, since the id is read from it.
		return vo.getDomain().getId();
	}
}
