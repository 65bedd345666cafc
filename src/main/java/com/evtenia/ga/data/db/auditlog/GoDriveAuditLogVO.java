package com.evtenia.ga.data.db.auditlog;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.event.GoDriveEventType;
import com.evtenia.ga.core.godrive.event.GoDriveSourceType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * One GoDrive audit log entry: an event for one recipient (entry index), as kept in the event
 * log file and the audit index. The checksum is taken over the values the index keeps, so an
 * entry read back from the index can be checked against it.
 */
public class GoDriveAuditLogVO {

	private long eventId = 0;
	/**
	 * Tells apart the entries of one event, one per recipient. It is not part of the checksum, so
	 * it can change without invalidating the entry.
	 */
	private int entryIndex = 0;
	private int domainId = 0;
	private GoDriveEventType eventType = null;
	private boolean successful = false;
	private long startTime = 0;
	private long endTime = 0;
	private String systemName = null;
	private String fileName = null;
	private long fileSize = 0;
	private String folderName = null;
	private String originFolderName = null;
	private String destinationFolderName = null;
	private String previousName = null;
	private String newName = null;
	private String userName = null;
	private int userId = 0;
	private String deviceId = null;
	private String trackingId = null;
	private String localIp = null;
	private int localPort = 0;
	private String remoteIp = null;
	private int remotePort = 0;
	private long lastModified = 0;
	private String comment = null;
	/** -1 when the event concerns no other user. */
	private int associatedUserId = -1;
	private String associatedEmail = null;
	/** -1 when the event restored no revision. */
	private int restoredFromRevision = -1;
	private String errorMessage = null;
	private DeviceClientStatus deviceStatus = null;
	private GoDriveSourceType sourceType = null;
	private String sourceName = null;
	/**
	 * Not part of the checksum, so changing it never invalidates an entry.
	 */
	private boolean contentScanAssociated = false;
	/**
	 * Has the form "version:Base64 digest", as built by generateChecksum.
	 */
	private String checksum = null;

	public GoDriveAuditLogVO() {
	}

	/**
	 * associatedUserId stays -1 and associatedEmail stays null.
	 */
	public GoDriveAuditLogVO(int entryIndex) {
		this.entryIndex = entryIndex;
	}

	/**
	 * For an event that concerns another user; each recipient gets its own entry index.
	 */
	public GoDriveAuditLogVO(int entryIndex, String associatedEmail, int associatedUserId) {
		this.entryIndex = entryIndex;
		this.associatedEmail = associatedEmail;
		this.associatedUserId = associatedUserId;
	}

	public long getEventId() {
		return this.eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public int getEntryIndex() {
		return this.entryIndex;
	}

	public void setEntryIndex(int entryIndex) {
		this.entryIndex = entryIndex;
	}

	public int getDomainId() {
		return this.domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public GoDriveEventType getEventType() {
		return this.eventType;
	}

	public void setEventType(GoDriveEventType eventType) {
		this.eventType = eventType;
	}

	public boolean isSuccessful() {
		return this.successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return this.endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getSystemName() {
		return this.systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return this.fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFolderName() {
		return this.folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getOriginFolderName() {
		return this.originFolderName;
	}

	public void setOriginFolderName(String originFolderName) {
		this.originFolderName = originFolderName;
	}

	public String getDestinationFolderName() {
		return this.destinationFolderName;
	}

	public void setDestinationFolderName(String destinationFolderName) {
		this.destinationFolderName = destinationFolderName;
	}

	public String getPreviousName() {
		return this.previousName;
	}

	public void setPreviousName(String previousName) {
		this.previousName = previousName;
	}

	public String getNewName() {
		return this.newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getTrackingId() {
		return this.trackingId;
	}

	public void setTrackingId(String trackingId) {
		this.trackingId = trackingId;
	}

	public String getLocalIp() {
		return this.localIp;
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	public int getLocalPort() {
		return this.localPort;
	}

	public void setLocalPort(int localPort) {
		this.localPort = localPort;
	}

	public String getRemoteIp() {
		return this.remoteIp;
	}

	public void setRemoteIp(String remoteIp) {
		this.remoteIp = remoteIp;
	}

	public int getRemotePort() {
		return this.remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public long getLastModified() {
		return this.lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getAssociatedUserId() {
		return this.associatedUserId;
	}

	public void setAssociatedUserId(int associatedUserId) {
		this.associatedUserId = associatedUserId;
	}

	public String getAssociatedEmail() {
		return this.associatedEmail;
	}

	public void setAssociatedEmail(String associatedEmail) {
		this.associatedEmail = associatedEmail;
	}

	public int getRestoredFromRevision() {
		return this.restoredFromRevision;
	}

	public void setRestoredFromRevision(int restoredFromRevision) {
		this.restoredFromRevision = restoredFromRevision;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public DeviceClientStatus getDeviceStatus() {
		return this.deviceStatus;
	}

	public void setDeviceStatus(DeviceClientStatus deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public GoDriveSourceType getSourceType() {
		return this.sourceType;
	}

	public void setSourceType(GoDriveSourceType sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceName() {
		return this.sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public boolean isContentScanAssociated() {
		return this.contentScanAssociated;
	}

	public void setContentScanAssociated(boolean contentScanAssociated) {
		this.contentScanAssociated = contentScanAssociated;
	}

	public String getChecksum() {
		return this.checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	/**
	 * Any text other than "true", ignoring case and including null, gives false.
	 */
	public void setSuccessful(String successful) {
		this.successful = Boolean.parseBoolean(successful);
	}

	/**
	 * A null type gives null, which the checksum treats the same as empty.
	 */
	public String getEventTypeCode() {
		return eventType == null ? null : eventType.getCode();
	}

	public void setEventTypeCode(String code) {
		this.eventType = GoDriveEventType.parse(code);
	}

	/**
	 * A null status gives null, which the checksum treats the same as empty.
	 */
	public String getDeviceStatusCode() {
		return deviceStatus == null ? null : deviceStatus.getCode();
	}

	public void setDeviceStatusCode(String code) {
		this.deviceStatus = DeviceClientStatus.parse(code);
	}

	/**
	 * Whether the stored checksum matches the entry; an entry without a checksum is not valid.
	 */
	public boolean isValid() {
		// Without a colon there is no version to regenerate with, so the entry is invalid.
		if (StringUtilities.isEmpty(checksum) || checksum.indexOf(':') < 0)
			return false;
		try {
			// Regenerates with the version written in the checksum itself, so entries stay
			// checkable after another version is added. A version other than 1 yields "", which
			// never matches a stored value. For example, "1:..." checks against version 1.
			return checksum.equals(generateChecksum(Integer.parseInt(checksum.substring(0, checksum.indexOf(':')))));
		} catch (NumberFormatException e) {
			// A prefix that is not a number, such as "x:..." or " 1:...", makes the entry invalid
			// instead of throwing.
			return false;
		}
	}

	/**
	 * Version 1 is the only version generateChecksum(int) builds; new entries use it.
	 */
	public String generateChecksum() {
		return generateChecksum(1);
	}

	/**
	 * Builds "version:Base64 SHA-512" over the entry's values in a fixed order. Empty texts count
	 * the same as missing ones, since the index does not keep empty values. Unknown versions give "".
	 */
	public String generateChecksum(int version) {
		// An unknown version yields "", and isValid treats that as a mismatch.
		if (version != 1)
			return "";
		StringBuilder sb = new StringBuilder();
		// The order and contents of this array are part of every version 1 checksum. Reordering,
		// adding or dropping a value makes existing entries fail isValid, so such a change needs a
		// new version number. entryIndex and contentScanAssociated are deliberately absent.
		Object[] values = { eventId, domainId, getEventTypeCode(), successful, startTime, endTime, systemName,
				fileName, fileSize, folderName, originFolderName, destinationFolderName, previousName, newName,
				userName, userId, deviceId, trackingId, localIp, localPort, remoteIp, remotePort, lastModified,
				comment, associatedUserId, associatedEmail, restoredFromRevision, errorMessage, getDeviceStatusCode(),
				sourceType == null ? null : sourceType.getCode(), sourceName };
		for (Object value : values) {
			// Null and "" both append nothing, so they hash alike. Zeros and false are still
			// appended as text. Every value adds its '|' even when missing, so no value can shift
			// into its neighbour. For example, eventId 5, domainId 0 and no event type start
			// "5|0||".
			if (value != null && !"".equals(value))
				sb.append(value);
			sb.append('|');
		}
		try {
			// Encoding as UTF-8 keeps the hash independent of the platform charset.
			byte[] hash = MessageDigest.getInstance("SHA-512").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			// A SHA-512 digest is 64 bytes, which is 88 Base64 characters, so a version 1 checksum
			// is 90 characters including "1:".
			return version + ":" + Base64.getEncoder().encodeToString(hash);
		} catch (NoSuchAlgorithmException e) {
			// An empty result never equals a stored "1:" checksum, so isValid reports such an
			// entry as invalid.
			return "";
		}
	}
}
