/*
 * Names of Lucene directory implementations, as accepted in the system property read by
 * IndexDirectoryFactory.
 */
package com.evtenia.ga.data.db;

public enum IndexDirectoryType {
	AUTO("auto"), SIMPLE("simple"), NIO("nio"), MMAP("mmap");
	
	private String name = null;
	
	IndexDirectoryType(String fsName) {
		this.name = fsName;
	}
	
	public String getName() {
		return this.name;
	}
	
	public static IndexDirectoryType parse(String name) {
		for (IndexDirectoryType type : IndexDirectoryType.values()) {
			// A null name matches nothing, so it ends in IllegalArgumentException.
			if (name != null && type.getName().equalsIgnoreCase(name)) {
				return type;
			}
		}
		
		throw new IllegalArgumentException("Unknown index directory type '" +
				name + "'");
	}
	
}
