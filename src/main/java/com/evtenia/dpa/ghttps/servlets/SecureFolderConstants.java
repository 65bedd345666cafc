package com.evtenia.dpa.ghttps.servlets;

/**
 * Contains constants used across Secure Folder leaf levels.
 */
public class SecureFolderConstants {
	
	/**
	 * Name of request-scoped variable for current Secure Folder
	 */
	public static final String CURRENT_FOLDER="currentFolder";
	
	/**
	 * Root path
	 */
	public static final String ROOT_PATH="/";

}
