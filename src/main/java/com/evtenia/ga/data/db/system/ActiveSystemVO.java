package com.evtenia.ga.data.db.system;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A system of the cluster and its last heart beat; it is active while its heart beat is recent.
 */
public class ActiveSystemVO implements Serializable {

	private static final long serialVersionUID = 849532614140654455L;

	private String name = null;
	private String address = null;
	private int port = 0;
	private ActiveSystemRole role = null;
	private Timestamp updatedOn = null;
	/**
	 * A stored flag; nothing here derives it from updatedOn, so it is only as current as the code
	 * that set it.
	 */
	private boolean active = false;
	/**
	 * The active, master and job ready flags are independent here; nothing in this class keeps
	 * them consistent with each other.
	 */
	private boolean master = false;
	private boolean jobReadyStatus = false;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public ActiveSystemRole getRole() {
		return this.role;
	}

	public void setRole(ActiveSystemRole role) {
		this.role = role;
	}

	public Timestamp getUpdatedOn() {
		return this.updatedOn;
	}

	public void setUpdatedOn(Timestamp updatedOn) {
		this.updatedOn = updatedOn;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isMaster() {
		return this.master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public boolean isJobReadyStatus() {
		return this.jobReadyStatus;
	}

	public void setJobReadyStatus(boolean jobReadyStatus) {
		this.jobReadyStatus = jobReadyStatus;
	}
}
