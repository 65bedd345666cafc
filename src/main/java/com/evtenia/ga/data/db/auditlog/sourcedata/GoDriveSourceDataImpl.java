/*
 * Adapts one GoDrive audit-log record to the global-index view. Source and module are fixed to
 * GODRIVE, the protocol to HTTPS and the user type to web user, and the other values are read from
 * the wrapped record on each call. getContent flattens the non-empty fields into one
 * space-separated string. In that string the event label is localized with the system-log locale,
 * and an associated user id is resolved to a name through WebUserProfileCache. isFolderEvent sorts
 * event types into folder and file events, which decides both isFolder and the name that
 * getDestinationPath reports.
 */
package com.evtenia.ga.data.db.auditlog.sourcedata;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.godrive.device.DeviceClientMessages;
import com.evtenia.ga.core.godrive.event.GoDriveSourceType;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogVO;

public class GoDriveSourceDataImpl extends ProtocolSourceDataAdapter {

	/**
	 * Set once in the constructor; every record-derived getter reads from it.
	 */
	private GoDriveAuditLogVO vo = null;
	
	public GoDriveSourceDataImpl(GoDriveAuditLogVO vo) {
		this.vo = vo;
	}
	
	@Override
	public GlobalIndexSource getSource() {		
		return GlobalIndexSource.GODRIVE;
	}

	@Override
	public GlobalIndexModule getModule() {
		return GlobalIndexModule.GODRIVE;
	}
	
	@Override
	public GlobalIndexProtocol getProtocol() {
		return GlobalIndexProtocol.HTTPS;
	}

	@Override
	public GlobalIndexEvent getEvent() {
		return GlobalIndexEventFactory.getGlobalIndexEvent(vo.getEventType());
	}

	@Override
	public String getContent() {
		// Each field that is present is followed by one space. For example, a record with only
		// system name "sys1" and file name "a.txt" gives "sys1 a.txt ", and an empty record gives
		// "".
		StringBuffer buffer = new StringBuffer();
			
		if(vo.getEventType() != null)
		{
			// The label uses the system-log locale from the current settings, not a viewer's
			// locale.
			buffer.append(vo.getEventType().getLabel(DPASettings.getCurrentSettings().getSystemLogLocale()));
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getSystemName()))
		{
			buffer.append(vo.getSystemName());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getFileName()))
		{
			buffer.append(vo.getFileName());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getFolderName()))
		{
			buffer.append(vo.getFolderName());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getOriginFolderName()))
		{
			buffer.append(vo.getOriginFolderName());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getDestinationFolderName()))
		{
			buffer.append(vo.getDestinationFolderName());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getPreviousName()))
		{
			buffer.append(vo.getPreviousName());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getNewName()))
		{
			buffer.append(vo.getNewName());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getTrackingId()))
		{
			buffer.append(vo.getTrackingId());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getDeviceId()))
		{
			buffer.append(vo.getDeviceId());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getUserName()))
		{
			buffer.append(vo.getUserName());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getLocalIp()))
		{
			buffer.append(vo.getLocalIp());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getRemoteIp()))
		{
			buffer.append(vo.getRemoteIp());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getComment()))
		{
			buffer.append(vo.getComment());
			buffer.append(" ");
		}
		if(!StringUtilities.isEmpty(vo.getAssociatedEmail()))
		{
			buffer.append(vo.getAssociatedEmail());
			buffer.append(" ");
		}
		// An id of zero or below means there is no associated user. A positive id is looked up in
		// the profile cache and its user name is appended.
		if(vo.getAssociatedUserId() > 0)
		{
			buffer.append(WebUserProfileCache.getInstance().getProfile(vo.getAssociatedUserId()).getUserName());
			buffer.append(" ");
		}
		
		if(vo.getDeviceStatus() != null) {
			buffer.append(DeviceClientMessages.getDeviceStatusLabel(DPASettings.getCurrentSettings().getSystemLogLocale(), vo.getDeviceStatus()));
			buffer.append(" ");
		}
		
		if(!StringUtilities.isEmpty(vo.getSourceName())) {
			buffer.append(vo.getSourceName());
			buffer.append(" ");
		}
		
		return buffer.toString();
	}

	@Override
	public AuditRecordID getEntryId() {
		// The entry index is part of the id here, whereas the GoFast and HTTPS adapters build the
		// id from the event id alone.
		return new AuditRecordID(vo.getEventId(), vo.getEntryIndex());
	}

	@Override
	public long getStartTime() {
		return vo.getStartTime();
	}

	@Override
	public GlobalIndexSeverity getSeverity() {
		// Only two outcomes are possible; this adapter never reports WARNING or UNKNOWN.
		return (vo.isSuccessful())? GlobalIndexSeverity.SUCCESS : GlobalIndexSeverity.FAILED;
	}

	@Override
	public String getRemoteIPAddress() {
		return vo.getRemoteIp();
	}

	@Override
	public String getUserName() {
		return vo.getUserName();
	}
	
	@Override
	public int getUserId() {
		return vo.getUserId();
	}

	@Override
	public String getTarget() {
		// The email takes priority over the associated user. With an email set and user id 7, the
		// email is returned. With an empty email and id 7, profile 7's user name is returned. With
		// neither, the result is null.
		if(!StringUtilities.isEmpty(vo.getAssociatedEmail()))
			return vo.getAssociatedEmail();
		
		if(vo.getAssociatedUserId() > 0)
			return WebUserProfileCache.getInstance().getProfile(vo.getAssociatedUserId()).getUserName();
		
		return null;
	}

	@Override
	public GlobalIndexUserType getUserType() {
		return GlobalIndexUserType.WEBUSER;
	}

	@Override
	public long getTimeTaken() {
		// The value is the plain difference of end and start: a start of 1000 and an end of 3500
		// give 2500, in whatever unit the record stores.
		return (vo.getEndTime() - vo.getStartTime());
	}

	@Override
	public GlobalIndexTransferType getTransferType() {
		return IndexTransferTypeFactory.getTransferType(vo.getEventType());
	}

	@Override
	public String getSourcePath() {
		// The previous name serves as the source path. An empty name is reported as null rather
		// than as an empty string.
		if(!StringUtilities.isEmpty(vo.getPreviousName()))
			return vo.getPreviousName();
		
		return null;
	}

	@Override
	public long getSourceFileSize() {
		// No source size is recorded for GoDrive, so this is always 0.
		return 0L;
	}

	@Override
	public String getDestinationPath() {
		// Folder events report the folder name; all other events report the file name.
		if(this.isFolderEvent())
			return vo.getFolderName();
		
		return vo.getFileName();
	}

	@Override
	public long getDestFileSize() {
		return  vo.getFileSize();
	}
	
	@Override
	public Boolean isFolder() {
		return isFolderEvent();
	}
	
	/**
	 * Returns true only for the folder event types listed. The event type must be non-null here,
	 * because switching on a null enum throws NullPointerException; getContent checks for null,
	 * but this method does not.
	 */
	private boolean isFolderEvent()
	{
		switch(vo.getEventType())
		{
			case FOLDERCOMMENTADDED:
			case FOLDERCOMMENTDELETED:
			case FOLDERDELETED:
			case FOLDERMOVED:
			case FOLDERRENAMED:
			case FOLDERRESTORED:
			case FOLDERSHAREACCEPTED:
			case FOLDERSHAREDENIED:
			case FOLDERSHAREINVITE:
			case FOLDERSHAREINVITEREVOKED:
			case FOLDERSHAREREVOKED:
			case FOLDERTRASHED:
			case FOLDERUPDATED:
			case FOLDERCREATED:
			case FOLDERLINKADDED:
			case FOLDERLINKREMOVED:
				return true;
		}
		
		return false;
	}

	@Override
	public int getDomainId() {
		return vo.getDomainId();
	}

	@Override
	public GlobalCreationSource getCreationSource() {
		// Only JOB maps to a job creation source; any other source type, null included, counts as
		// a user action.
		if(vo.getSourceType() == GoDriveSourceType.JOB)
			return GlobalCreationSource.JOB;
		else
			return GlobalCreationSource.USER;
	}

	@Override
	public String getCreationSourceName() {
		return vo.getSourceName();
	}
}
