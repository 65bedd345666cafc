/*
 * Admin authentication modes, each stored as a one-letter code; CERTIFICATE and EITHER require a
 * certificate.
 */
package com.evtenia.ga.core.auth;

public enum AdminUserAuthType 
{
	
	PASSWORD("P"),
	CERTIFICATE("C"),
	EITHER("E");
	
	private String code = null;
	
	private AdminUserAuthType(String code) 
	{
		this.code = code;
	}
	
	public String getCode() 
	{
		return this.code;
	}

	public boolean isCertificateRequired()
	{
		return this == CERTIFICATE || this == EITHER;
	}
	
	/**
	 * Matching ignores case, so c gives CERTIFICATE; a null or unknown code throws
	 * IllegalArgumentException.
	 */
	public static AdminUserAuthType parse(String code) 
	{
		AdminUserAuthType[] values = AdminUserAuthType.values();
		for(AdminUserAuthType value : values) 
		{
			if(value.getCode().equalsIgnoreCase(code))
				return value;
		}
		
		throw new IllegalArgumentException("Invalid AuthType Code: " + code);
	}
}
