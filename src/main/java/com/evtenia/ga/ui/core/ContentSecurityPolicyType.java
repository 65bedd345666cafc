/*
 * Lists the three content security policy choices, each with a stored value and a label message
 * key. parse() maps a stored value back to its constant.
 */
package com.evtenia.ga.ui.core;

public enum ContentSecurityPolicyType
{
	DEFAULT("default", "label.policy.default"),
	CUSTOM("custom", "label.policy.custom"),
	NONE("none", "label.policy.none");
	
	String value = null;
	String label = null;
	
	ContentSecurityPolicyType(String value, String label)
	{
		this.value = value;
		this.label = label;
	}
	
	public String getValue()
	{
		return this.value;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	public static ContentSecurityPolicyType parse(String value)
	{
		for (ContentSecurityPolicyType cspt : values()) {
			// The match is exact and case-sensitive. A null or unknown value matches nothing and
			// ends in IllegalArgumentException.
			if (cspt.getValue().equals(value))
				return cspt;
		}
		
		throw new IllegalArgumentException("Invalid ContentSecurityPolicyType value specified");
	}
}
