/*
 * The two EDI standards and their text labels. parse maps an exact, case-sensitive label back to
 * its constant and throws IllegalArgumentException for any other value, including null.
 */
package com.evtenia.ga.ui.core.datamap;

public enum EDIType
{
	X12("X12"),
	EDIFACT("EDIFACT");
	
	private String label = null;
	EDIType(String label)
	{
		this.label = label;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	public static EDIType parse(String value)
	{
		EDIType[] types = values();
		for (EDIType type : types)
			if (type.getLabel().equals(value))
				return type;			
		throw new IllegalArgumentException("Unsupported EDIType: " + value);
	}		
}
