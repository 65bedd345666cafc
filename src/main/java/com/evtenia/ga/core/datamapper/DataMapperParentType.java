package com.evtenia.ga.core.datamapper;

/**
 * Represent a type of parent, a conversion method is created for easy instance transfer between backend <br>
 * and the front end (static data refactor).
 */
public enum DataMapperParentType {

	/**
	 * The string values are the external forms accepted by parse.
	 */
	SEGMENT("segment"), 
	COMPOSITE("composite");
	
	private String value = null;

	/**
	 * Sets this value.
	 * @param value for this instance
	 */
	private DataMapperParentType(String value) {
		this.value = value;
	}
	
	/**
	 * Gets the value for this instance.
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * Convert an external value into the internal value of this instance.
	 * @param v value for the parent
	 * @return the enum value
	 */
	public static DataMapperParentType parse(String v) {
		// Matching is exact and case-sensitive, and a null v matches nothing.
		for (DataMapperParentType parentType : DataMapperParentType.values()) {
			if (parentType.getValue().equals(v)) {
				return parentType;
			}
		}
		// An unknown value is an error rather than null, so callers never receive null.
		throw new IllegalArgumentException("Invalid Parent Type Value: " + v);
	}

}
