/*
 * Maps each audit log format to the short code written as the first field of a serialized entry.
 */
package com.evtenia.ga.core.auditlog.godrive;

public enum AuditLogType
{
	GODRIVE_V1("GD1"), GODRIVE_V2("GD2"), GODRIVE_V3("GD3");

	private String code = null;

	/*******************************
	 * Constructor
	 ******************************/
	
	private AuditLogType(String code)
	{
		this.code = code;
	}

	/*******************************
	 * Public Methods
	 ******************************/
	
	public String getCode()
	{
		return this.code;
	}

	/**
	 * Compares codes without regard to case, so "gd3" gives GODRIVE_V3. A null or unmatched code
	 * makes every comparison fail and throws IllegalArgumentException.
	 */
	public static AuditLogType parse(String auditLogTypeCode)
	{
		AuditLogType[] types = AuditLogType.values();

		for(AuditLogType type : types)
		{
			if(type.getCode().equalsIgnoreCase(auditLogTypeCode))
				return type;
		}

		throw new IllegalArgumentException("Invalid audit log type: " + auditLogTypeCode);
	}
}
