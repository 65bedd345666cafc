package com.evtenia.gofast.server;

import com.evtenia.gofast.common.monitor.GoFastMonitorFactory;
import com.evtenia.gofast.server.transfer.DataConnectionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a GoFast server: its listeners, limits, UDP data port range and the objects of the hosting application it calls.
 */
public class GoFastServerConfiguration {
	/**
	 * The list is kept and returned as the same object, not a copy. A list passed to setListeners
	 * or read from getListeners changes this configuration when it is edited later.
	 */
	private List<GoFastServerListenerConfiguration> listeners = new ArrayList<GoFastServerListenerConfiguration>();
	private int maxLogins = 0;
	private int maxTransferThreads = 10;
	private int maxLoginFailures = 3;
	private int loginFailureDelay = 5000;
	private int sessionTimeout = 300;
	/**
	 * Both bounds default to 0. UDPDataPortAllocator reads a range of 0 to 0 as letting the system
	 * pick a free port; for any other range it takes both bounds as inclusive.
	 */
	private int udpDataPortRangeFrom = 0;
	private int udpDataPortRangeTo = 0;
	/**
	 * The hosting application's objects stay null until they are set, and no setter here checks
	 * for null.
	 */
	private FileIdFactory fileIdFactory;
	private DataConnectionFactory dataConnectionFactory;
	private EventListener eventListener;
	private GoFastMonitorFactory monitorFactory;

	public List<GoFastServerListenerConfiguration> getListeners() {
		return listeners;
	}

	public void setListeners(List<GoFastServerListenerConfiguration> listeners) {
		this.listeners = listeners;
	}

	public int getMaxLogins() {
		return maxLogins;
	}

	public void setMaxLogins(int maxLogins) {
		this.maxLogins = maxLogins;
	}

	public int getMaxTransferThreads() {
		return maxTransferThreads;
	}

	public void setMaxTransferThreads(int maxTransferThreads) {
		this.maxTransferThreads = maxTransferThreads;
	}

	public int getMaxLoginFailures() {
		return maxLoginFailures;
	}

	public void setMaxLoginFailures(int maxLoginFailures) {
		this.maxLoginFailures = maxLoginFailures;
	}

	public int getLoginFailureDelay() {
		return loginFailureDelay;
	}

	public void setLoginFailureDelay(int loginFailureDelay) {
		this.loginFailureDelay = loginFailureDelay;
	}

	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public int getUdpDataPortRangeFrom() {
		return udpDataPortRangeFrom;
	}

	public void setUdpDataPortRangeFrom(int udpDataPortRangeFrom) {
		this.udpDataPortRangeFrom = udpDataPortRangeFrom;
	}

	public int getUdpDataPortRangeTo() {
		return udpDataPortRangeTo;
	}

	public void setUdpDataPortRangeTo(int udpDataPortRangeTo) {
		this.udpDataPortRangeTo = udpDataPortRangeTo;
	}

	public FileIdFactory getFileIdFactory() {
		return fileIdFactory;
	}

	public void setFileIdFactory(FileIdFactory fileIdFactory) {
		this.fileIdFactory = fileIdFactory;
	}

	public DataConnectionFactory getDataConnectionFactory() {
		return dataConnectionFactory;
	}

	public void setDataConnectionFactory(DataConnectionFactory dataConnectionFactory) {
		this.dataConnectionFactory = dataConnectionFactory;
	}

	public EventListener getEventListener() {
		return eventListener;
	}

	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setMonitorFactory(GoFastMonitorFactory monitorFactory) {
		this.monitorFactory = monitorFactory;
	}
}
