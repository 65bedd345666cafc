package com.evtenia.ga.core.webservices;

/**
 * The type of SOAP action being performed.
 */
public enum SOAPActionType {
	/**
	 * The only action type. Its URI code is matched ignoring case by parse.
	 */
	FORM("form");
	
	/**
	 * The URI code that describes this SOAP action.
	 */
	private String uriCode = null;
	
	
	/**
	 * Each constant is built with the code that appears as the first path segment after "/soap/".
	 */
	private SOAPActionType(String uriCode) {
		this.uriCode = uriCode;
	}
	
	
	/**
	 * Returns the SOAP action type from the given URI code.
	 * 
	 * @param uriCode	The URI code to parse.
	 * 
	 * @return The SOAP action type related with the specified URI code.
	 */
	public static SOAPActionType parse(String uriCode) {
		// Linear scan over all constants, comparing ignoring case, so "FORM" and "form" both
		// resolve to FORM.
		for (SOAPActionType soapAction : values())
			if (soapAction.getUriCode().equalsIgnoreCase(uriCode))
				return soapAction;
		
		// Unknown codes never yield null. A null code also ends here, because
		// equalsIgnoreCase(null) returns false.
		throw new IllegalArgumentException("Unknown SOAP action type: " + uriCode);
	}
	

	/**
	 * Returns the URI code that describes this SOAP action.
	 * 
	 * @return The URI code that describes this SOAP action.
	 */
	public String getUriCode() {
		return this.uriCode;
	}
}
