package com.evtenia.ga.core.godrive.event;

/**
 * A source is the user type assigned to request 
 * the server to perform an operation
 */

public enum GoDriveSourceType
{
    /**
     * Single-letter codes used for storage and parsing; each letter must stay unique.
     */
    JOB("J"),
    WEB_USER("W"),
    LINK("L");
    
    private String code = null;
    
	GoDriveSourceType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Case-insensitive lookup; "w" returns WEB_USER. Null or unknown input throws
	 * IllegalArgumentException.
	 */
	public static GoDriveSourceType parse(String value) 
	{
		for ( GoDriveSourceType et : values() ) 
		{
			if ( et.getCode().equalsIgnoreCase(value) )
				return et;
		}
		
		throw new IllegalArgumentException("Invalid GoDrive Source type: " + value);
	}
	
}
