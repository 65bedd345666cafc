/*
 * Special home-directory markers, compared case-insensitively. isOther is true for any other
 * value, including null and OTHER itself.
 */
package com.evtenia.dpa.j2ee.forms.filemanager;

public class HomeDirectory {

	public static String DEFAULT = "*DOCROOT/*USER";
	public static String DOCROOT = "*DOCROOT";
	public static String OTHER = "*OTHER";

	public static boolean isOther(String dir) {
		return !DEFAULT.equalsIgnoreCase(dir) && !DOCROOT.equalsIgnoreCase(dir);
	}

}
