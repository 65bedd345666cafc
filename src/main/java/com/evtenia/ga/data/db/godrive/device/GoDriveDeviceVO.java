/*
 * Holds one device record as plain fields with getters and setters, and implements Serializable so
 * instances can go through Java serialization. The user is kept both as a numeric id and as a
 * name, and the domain as a full DomainVO. Nothing in the class links related fields, so each one
 * changes only through its own setter.
 */
package com.evtenia.ga.data.db.godrive.device;

import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.godrive.device.DeviceDeactivationSource;
import com.evtenia.ga.core.godrive.device.DevicePinEmailStatus;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.sql.Timestamp;

public class GoDriveDeviceVO implements Serializable {

	/**
	 * Fixed version number for Java serialization. Changing it makes previously serialized
	 * instances fail to deserialize.
	 */
	private static final long serialVersionUID = 6675909541049596982L;
	
	/**
	 * Null marks a device that has not been saved. GoDriveDeviceDAO.saveDevice inserts the device
	 * when the id is null and updates it otherwise.
	 */
	private String id = null;
	/**
	 * Starts as 0, and because it is a primitive int it cannot show "unset" apart from a real 0.
	 */
	private int userId = 0;
	private String username = null;
	private String operatingSystem = null;
	/**
	 * The client type and status enums start as null, so readers must allow for a device where
	 * neither has been set.
	 */
	private DeviceClientType clientType = null;
	private DeviceClientStatus status = null;
	private String clientSystemName = null;
	private String folder = null;
	/**
	 * The deactivation source and time are set by separate calls, and nothing here checks that
	 * they are set together.
	 */
	private DeviceDeactivationSource deactivationSource = null;
	private Timestamp deactivatedOn = null;
	private Timestamp activatedOn = null;
	private String verificationPin = null;
	/**
	 * Starts as NOTAPPLICABLE instead of null, so it holds a value unless a caller explicitly sets
	 * null.
	 */
	private DevicePinEmailStatus pinEmailStatus = DevicePinEmailStatus.NOTAPPLICABLE;
	private Timestamp approvedOn = null;
	private String approvedBy = null;
	/**
	 * The lostStolen flag and lostStolenOn have separate setters, and nothing keeps the timestamp
	 * in step with the flag.
	 */
	private boolean lostStolen = false;
	private Timestamp lostStolenOn = null;
	/**
	 * Defaults to the code "en", and setLocaleLangCode stores any string unchecked.
	 */
	private String localeLangCode = "en";
	/**
	 * The setters store Timestamp objects by reference, so changing a passed-in Timestamp later
	 * also changes this object.
	 */
	private Timestamp modifiedOn = null;
	private Timestamp createdOn = null;
	private Timestamp lastConnectedOn = null;
	/**
	 * Serializing this object also serializes the DomainVO it holds. A non-null domain whose class
	 * is not Serializable makes serialization throw NotSerializableException.
	 */
	private DomainVO domain = null;
	
	public GoDriveDeviceVO() {
		
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public DeviceClientType getClientType() {
		return clientType;
	}

	public void setClientType(DeviceClientType clientType) {
		this.clientType = clientType;
	}

	public DeviceClientStatus getStatus() {
		return status;
	}

	public void setStatus(DeviceClientStatus status) {
		this.status = status;
	}

	public String getClientSystemName() {
		return clientSystemName;
	}

	public void setClientSystemName(String clientSystemName) {
		this.clientSystemName = clientSystemName;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public DeviceDeactivationSource getDeactivationSource() {
		return deactivationSource;
	}

	public void setDeactivationSource(DeviceDeactivationSource deactivationSource) {
		this.deactivationSource = deactivationSource;
	}

	public Timestamp getDeactivatedOn() {
		return deactivatedOn;
	}

	public void setDeactivatedOn(Timestamp deactivatedOn) {
		this.deactivatedOn = deactivatedOn;
	}

	public Timestamp getActivatedOn() {
		return activatedOn;
	}

	public void setActivatedOn(Timestamp activatedOn) {
		this.activatedOn = activatedOn;
	}

	public String getVerificationPin() {
		return verificationPin;
	}

	public void setVerificationPin(String verificationPin) {
		this.verificationPin = verificationPin;
	}

	public DevicePinEmailStatus getPinEmailStatus() {
		return pinEmailStatus;
	}

	public void setPinEmailStatus(DevicePinEmailStatus pinEmailStatus) {
		this.pinEmailStatus = pinEmailStatus;
	}

	public Timestamp getApprovedOn() {
		return approvedOn;
	}

	public void setApprovedOn(Timestamp approvedOn) {
		this.approvedOn = approvedOn;
	}

	public String getApprovedBy() {
		return approvedBy;
	}

	public void setApprovedBy(String approvedBy) {
		this.approvedBy = approvedBy;
	}

	public boolean isLostStolen() {
		return lostStolen;
	}

	public void setLostStolen(boolean lostStolen) {
		this.lostStolen = lostStolen;
	}

	public Timestamp getLostStolenOn() {
		return lostStolenOn;
	}

	public void setLostStolenOn(Timestamp lostStolenOn) {
		this.lostStolenOn = lostStolenOn;
	}

	public String getLocaleLangCode() {
		return localeLangCode;
	}

	public void setLocaleLangCode(String localeLangCode) {
		this.localeLangCode = localeLangCode;
	}

	public Timestamp getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public Timestamp getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public Timestamp getLastConnectedOn() {
		return lastConnectedOn;
	}

	public void setLastConnectedOn(Timestamp lastConnectedOn) {
		this.lastConnectedOn = lastConnectedOn;
	}

	public DomainVO getDomain() {
		return domain;
	}

	public void setDomain(DomainVO domain) {
		this.domain = domain;
	}
}
