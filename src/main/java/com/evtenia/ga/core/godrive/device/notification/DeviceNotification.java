/*
 * Mutable serializable value object describing one change to report to a device: which item it
 * concerns (id, parent, revision, name, size), who and what kind of change, lock and sharing
 * state, and the device's status. Instances are built elsewhere, queued per device by the hub, and
 * read back by whoever drains that queue. clone produces a separate instance, so a notification
 * can be varied or reused without altering the original.
 */
package com.evtenia.ga.core.godrive.device.notification;

import com.evtenia.ga.core.godrive.device.DeviceClientStatus;

import java.io.Serializable;

public class DeviceNotification implements Serializable, Cloneable {
	
	/**
	 * Fixed serialization id; changing it breaks deserializing instances that were serialized with
	 * the current value.
	 */
	private static final long serialVersionUID = 8968916497883114534L;

	private String deviceId=null;
	private int userId=0;
	private DeviceNotificationType notificationType=null;
	/**
	 * Item identifiers are boxed so null can mean "not set", unlike userId, roleId and
	 * sharedItemId, whose unset value is 0.
	 */
	private Integer id=null;
	private Integer parentId=null;
	private Integer revisionId=null;
	private Long fileSize=null;
	private String name=null;
	/**
	 * Millisecond timestamp; 0 when never set.
	 */
	private long lastModifiedInMillies=0;
	private boolean locked=false;
	private boolean readLock=false;
	/**
	 * Boxed so null distinguishes "no lock holder" from a real id.
	 */
	private Integer lockedBy=null;
	private String sharedByName=null;
	private long sharedOnInMillis=0;
	private DeviceClientStatus deviceStatus=null;
	private int roleId=0;
	private boolean shared=false;
	private int sharedItemId=0;
	
	public DeviceNotification() {}

	public String getDeviceId() {
	
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
	
		this.deviceId = deviceId;
	}

	public DeviceNotificationType getNotificationType() {
	
		return notificationType;
	}

	public void setNotificationType(DeviceNotificationType notificationType) {
	
		this.notificationType = notificationType;
	}

	public Integer getId() {
	
		return id;
	}

	public void setId(Integer id) {
	
		this.id = id;
	}

	public Integer getParentId() {
	
		return parentId;
	}

	public void setParentId(Integer parentId) {
	
		this.parentId = parentId;
	}

	public Integer getRevisionId() {
	
		return revisionId;
	}

	public void setRevisionId(Integer revisionId) {
	
		this.revisionId = revisionId;
	}

	public Long getFileSize() {
	
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
	
		this.fileSize = fileSize;
	}

	public String getName() {
	
		return name;
	}

	public void setName(String name) {
	
		this.name = name;
	}

	public long getLastModifiedInMillies() {
	
		return lastModifiedInMillies;
	}

	public void setLastModifiedInMillies(long lastModifiedInMillies) {
	
		this.lastModifiedInMillies = lastModifiedInMillies;
	}

	public DeviceClientStatus getDeviceStatus() {
	
		return deviceStatus;
	}

	public void setDeviceStatus(DeviceClientStatus deviceStatus) {
	
		this.deviceStatus = deviceStatus;
	}

	public boolean isLocked() {
	
		return locked;
	}

	public void setLocked(boolean locked) {
	
		this.locked = locked;
	}

	public boolean isReadLock() {
	
		return readLock;
	}

	public void setReadLock(boolean readLock) {
	
		this.readLock = readLock;
	}

	public int getUserId() {
	
		return userId;
	}

	public void setUserId(int userId) {
	
		this.userId = userId;
	}

	public Integer getLockedBy() {
	
		return lockedBy;
	}

	public void setLockedBy(Integer lockedBy) {
	
		this.lockedBy = lockedBy;
	}

	public String getSharedByName() {
	
		return sharedByName;
	}

	public void setSharedByName(String sharedByName) {
	
		this.sharedByName = sharedByName;
	}

	public long getSharedOnInMillis() {
	
		return sharedOnInMillis;
	}

	public void setSharedOnInMillis(long sharedOnInMillis) {
	
		this.sharedOnInMillis = sharedOnInMillis;
	}
	
	public int getRoleId() {
	
		return roleId;
	}

	public void setRoleId(int roleId) {
	
		this.roleId = roleId;
	}

	public boolean isShared() {
	
		return shared;
	}

	public void setShared(boolean shared) {
	
		this.shared = shared;
	}

	public int getSharedItemId() {
	
		return sharedItemId;
	}

	public void setSharedItemId(int sharedItemId) {
	
		this.sharedItemId = sharedItemId;
	}

	/**
	 * Builds a fresh instance through the setters rather than calling super.clone, so this method
	 * never throws CloneNotSupportedException. Every field is copied, but object references such
	 * as deviceStatus, name and the boxed ids are shared with the original. Only the primitive
	 * values and the reference slots themselves are independent.
	 */
	protected Object clone() throws CloneNotSupportedException {
		DeviceNotification notification=new DeviceNotification();
		notification.setDeviceId(deviceId);
		notification.setUserId(userId);
		notification.setId(id);
		notification.setFileSize(fileSize);
		notification.setName(name);
		notification.setNotificationType(notificationType);
		notification.setParentId(parentId);
		notification.setRevisionId(revisionId);
		notification.setRoleId(roleId);
		notification.setShared(shared);
		notification.setSharedItemId(sharedItemId);
		notification.setLastModifiedInMillies(lastModifiedInMillies);
		notification.setDeviceStatus(deviceStatus);
		notification.setLocked(locked);
		notification.setReadLock(readLock);
		notification.setLockedBy(lockedBy);
		notification.setSharedByName(sharedByName);
		notification.setSharedOnInMillis(sharedOnInMillis);
		return notification;
	}
	
	/**
	 * Summarises only the type, device, name, item id, parent id and user id, and unset reference
	 * fields print as "null". For example, a notification with only deviceId d1 set gives "Type:
	 * [null] Device: [d1] Name: [null] Item ID: [null] Parent ID: [null] User ID: [0]".
	 */
	public String toString() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("Type: ["+notificationType+"]");
		
		buffer.append(" Device: ["+deviceId+"]");
		buffer.append(" Name: ["+name+"]");
		buffer.append(" Item ID: ["+id+"]");
		buffer.append(" Parent ID: ["+parentId+"]");
		buffer.append(" User ID: ["+userId+"]");
	
		return buffer.toString();
	}
}
