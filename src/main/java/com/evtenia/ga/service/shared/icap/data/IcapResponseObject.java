/*
 * Names the two parts of a response, header and code, with ids 100 and 101 and display labels;
 * parse throws IllegalArgumentException for any other id.
 */
package com.evtenia.ga.service.shared.icap.data;

public enum IcapResponseObject {

	RESPONSE_HEADER(100, "Response Header"),
	RESPONSE_CODE(101, "Response Code");
	
	private int id = 0;
	private String name = null;
	
	private IcapResponseObject(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public static IcapResponseObject parse(int id) {
		for (IcapResponseObject e : values())
			if (e.getId() == id) return e;
		throw new IllegalArgumentException("Invalid response object id: " + id);
	}
	
}
