package com.evtenia.ga.ws.soap.gacmd.parameter;

/**
 * The permissions of a virtual file or folder in a SOAP request.
 */
public class FileFolderPermissions {

	/**
	 * A public field with no accessors. It is null when the request sets no permissions.
	 */
	public String[] permissions = null;
}
