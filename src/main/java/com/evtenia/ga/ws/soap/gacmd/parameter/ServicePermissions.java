package com.evtenia.ga.ws.soap.gacmd.parameter;

/**
 * The service permissions of a web user in a SOAP request.
 */
public class ServicePermissions {

	/**
	 * A public field with no accessors. It is null when the request sets no permissions.
	 */
	public String[] servicePermissions = null;
}
