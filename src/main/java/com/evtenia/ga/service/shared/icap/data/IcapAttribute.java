/*
 * Enumerates event attributes, each binding a numeric id to a dotted event property path and an
 * IcapDataType. The ids run consecutively from 100 to 113, and parse maps a stored id back to its
 * constant.
 */
package com.evtenia.ga.service.shared.icap.data;

public enum IcapAttribute {

	WEB_USER_NAME(100, "event.userName", IcapDataType.USER),
	WEB_USER_FIRST_NAME(101, "event.user.firstName", IcapDataType.STRING),
	WEB_USER_LAST_NAME(102, "event.user.lastName", IcapDataType.STRING),
	WEB_USER_EMAIL(103, "event.user.email", IcapDataType.STRING),
	WEB_USER_PHONE(104, "event.user.phone", IcapDataType.STRING),
	WEB_USER_DESCRIPTION(105, "event.user.description", IcapDataType.STRING),
	WEB_USER_ORGANIZATION(106, "event.user.organization", IcapDataType.STRING),
	FILE_NAME(107, "event.fileName", IcapDataType.STRING),
	FILE_EXTENSION(108, "event.fileExtension", IcapDataType.STRING),
	REMOTE_ADDRESS(109, "event.remoteAddress", IcapDataType.STRING),
	REMOTE_PORT(110, "event.remotePort", IcapDataType.INT),
	LOCAL_ADDRESS(111, "event.localAddress", IcapDataType.STRING),
	LOCAL_PORT(112, "event.localPort", IcapDataType.INT),
	SYSTEM_NAME(113, "event.systemName", IcapDataType.STRING);
	
	private int id = 0;
	private String name = null;
	private IcapDataType dataType = null;
	
	private IcapAttribute(int id, String name, IcapDataType type) {
		this.id = id;
		this.name = name;
		this.dataType = type;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public IcapDataType getDataType() {
		return dataType;
	}
	
	/**
	 * Scans values() in order and returns the constant whose id matches. An id outside 100 to 113,
	 * such as 99, throws IllegalArgumentException instead of returning null.
	 */
	public static IcapAttribute parse(int id) {
		for (IcapAttribute e : values())
			if (e.getId() == id) return e;
		throw new IllegalArgumentException("Invalid attribute id: " + id);
	}
	
}
