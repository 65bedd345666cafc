/*
 * Serializable value object describing one service on a cluster system: its system name, label,
 * numeric service code, autostart flag, start time, status, stopped flag and active session count.
 * The cluster address is the only value not held as given. setAddress turns the Address into bytes
 * with ClusterUtil, and getAddress rebuilds an Address from those bytes on each call, so the
 * serialized state carries a byte array.
 */
package com.evtenia.ga.ui.admin.services.config;

import com.evtenia.dpa.jgroups.ClusterUtil;
import com.evtenia.dpa.services.ServiceStatus;

import java.io.Serializable;

import org.jgroups.Address;

public class SystemService implements Serializable {

	private static final long serialVersionUID = -8067164996081676403L;
	
	private String systemName = null;
	/**
	 * Holds the address in ClusterUtil's byte form; read and write it only through getAddress and
	 * setAddress.
	 */
	private byte[] address = null;
	private String label = null;
	private int serviceCode = 0;

	private boolean autoStartup = false;
	private long startTime = 0;
	private ServiceStatus status = null;
	/**
	 * Kept apart from status; nothing here ties the two together, so callers set each one
	 * themselves.
	 */
	private boolean stopped = false;
	private int activeSessionCount = 0;
	
	
	public String getSystemName() {
		return systemName;
	}
	
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
	
	public Address getAddress() {
		return ClusterUtil.bytesToAddress(address);
	}

	public void setAddress(Address address) {
		this.address = ClusterUtil.addressToBytes(address);
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public int getServiceCode() {
		return serviceCode;
	}
	
	public void setServiceCode(int serviceCode) {
		this.serviceCode = serviceCode;
	}
	
	public boolean isAutoStartup() {
		return autoStartup;
	}
	
	public void setAutoStartup(boolean autoStartup) {
		this.autoStartup = autoStartup;
	}
	
	/**
	 * system time when the service was started
	 */
	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * system time when the service was started
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public ServiceStatus getStatus() {
		return status;
	}
	
	public void setStatus(ServiceStatus status) {
		this.status = status;
	}
	
	public boolean isStopped() {
		return stopped;
	}
	
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public int getActiveSessionCount() {
		return activeSessionCount;
	}

	public void setActiveSessionCount(int activeSessionCount) {
		this.activeSessionCount = activeSessionCount;
	}
}
