/*
 * Lists the value types an IcapAttribute can carry, each with an id and a lowercase name.
 */
package com.evtenia.ga.service.shared.icap.data;

public enum IcapDataType {

	USER(100, "user"),
	STRING(101, "string"),
	INT(102, "int");
	
	private int id = 0;
	private String name = null;
	
	private IcapDataType(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Matches on the name, case-sensitively, so "String" or null throws IllegalArgumentException.
	 */
	public static IcapDataType parse(String name) {
		for (IcapDataType e : values())
			if (e.getName().equals(name)) return e;
		throw new IllegalArgumentException("Invalid data type name: " + name);
	}
	
}
