/*
 * Lists the kinds of device client, each with a one-letter code, a user agent prefix, a display
 * name and a flag for exemption from secondary validation.
 */
package com.evtenia.ga.core.godrive.device;

public enum DeviceClientType {
	WindowsGoDriveClient("W", "GDFW", "Windows", false),
	MacintoshGoDriveClient("M", "GDFM", "Macintosh", false),
	IOSGoDriveClient("I", "GDFI", "IOS", false),
	AndroidGoDriveClient("A", "GDFA", "Android", false),

	/**
	 * Codes are case-sensitive, and these lowercase entries share user agent prefixes with the
	 * uppercase entries above, so a prefix alone does not identify a type.
	 */
	WindowsClient("w", "GDFW", "Windows Client", false),
	MacintoshClient("m", "GDFM", "Macintosh Client", false),
	IOSClient("i", "GDFI", "iOS Client", false),
	AndroidClient("a", "GDFA", "Android Client", false),
	
	OutlookPluginWindows("o", "GAOutlook", "Outlook Plugin", true);
	
	private String code = null;
	private String userAgentPrefix = null;
	private String name = null;
	private boolean secondaryValidationExempt = false;

	DeviceClientType(String code, String userAgentPrefix, String name, boolean secondaryValidationExempt) {
		this.code = code;
		this.userAgentPrefix = userAgentPrefix;
		this.name = name;
		this.secondaryValidationExempt = secondaryValidationExempt;
	}
	
	public String getCode() { return this.code; }
	public String getUserAgentPrefix() { return this.userAgentPrefix; }
	public String getName() { return this.name; }
	
	/**
	 * Unlike DeviceClientStatus.parse, a null or unknown code throws IllegalArgumentException; for
	 * example, "x" fails, while "W" and "w" give different types.
	 */
	public static DeviceClientType parse(String code) {
		if(code != null) {
			for(DeviceClientType type : DeviceClientType.values()) {
				if(code.equals(type.getCode())) {
					return type;
				}
			}
		}
		
		throw new IllegalArgumentException("Invalid DeviceClientType: " + code);
	}
	
	public boolean isSecondaryValidationExempt() { return this.secondaryValidationExempt; }

}
