/*
 * Carries the filter values for a device search, on top of what SearchRequest provides. The
 * filters are statuses, a lost/stolen flag, system name, OS and user name text, a client type, an
 * activation date range, user ids, domains and an optional GoDrive flag. It only stores these
 * values through plain getters and setters and does no checking or combining of its own.
 */
package com.evtenia.ga.data.db.godrive.device;

import com.evtenia.ga.core.common.SearchRequest;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.Date;
import java.util.List;

public class DeviceSearchRequest extends SearchRequest {

	/**
	 * Each reference filter starts as null and stays null until its setter is called, so whatever
	 * reads the request must test for null to tell an unset filter from a set one.
	 */
	private List<DeviceClientStatus> statuses = null;
	/**
	 * A primitive, so unlike the other filters it has no unset state: it reads false unless set to
	 * true.
	 */
	private boolean lostStolen = false;
	private String clientSystemName = null;
	private String operatingSystem = null;
	private String username = null;
	private DeviceClientType clientType = null;
	/**
	 * The start and end of the activation range have separate setters, so either one can be null
	 * while the other is set.
	 */
	private Date activatedOnStart = null;
	private Date activatedOnEnd = null;
	private List<Integer> userIds = null;
	private List<DomainVO> domains = null;
	/**
	 * A boxed Boolean, so it has three states: null when unset, or true or false once set.
	 */
	private Boolean goDriveEnabled = null;

	public DeviceSearchRequest() {

		super();
	}

	public List<DeviceClientStatus> getStatuses() {
		return statuses;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list show through this
	 * request; the same holds for the user id and domain lists.
	 */
	public void setStatuses(List<DeviceClientStatus> statuses) {
		this.statuses = statuses;
	}

	public boolean isLostStolen() {
		return lostStolen;
	}

	public void setLostStolen(boolean lostStolen) {
		this.lostStolen = lostStolen;
	}

	public String getClientSystemName() {
		return clientSystemName;
	}

	public void setClientSystemName(String clientSystemName) {
		this.clientSystemName = clientSystemName;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public DeviceClientType getClientType() {
		return clientType;
	}

	public void setClientType(DeviceClientType clientType) {
		this.clientType = clientType;
	}

	public Date getActivatedOnStart() {
		return activatedOnStart;
	}

	public void setActivatedOnStart(Date activatedOnStart) {
		this.activatedOnStart = activatedOnStart;
	}

	public Date getActivatedOnEnd() {
		return activatedOnEnd;
	}

	public void setActivatedOnEnd(Date activatedOnEnd) {
		this.activatedOnEnd = activatedOnEnd;
	}

	public List<Integer> getUserIds() {
		return userIds;
	}

	public void setUserIds(List<Integer> userIds) {
		this.userIds = userIds;
	}

	public List<DomainVO> getDomains() {
		return domains;
	}

	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}

	public Boolean getGoDriveEnabled() {
		return goDriveEnabled;
	}

	public void setGoDriveEnabled(Boolean goDriveEnabled) {
		this.goDriveEnabled = goDriveEnabled;
	}

}
