package com.evtenia.dpa.ghttps.as2;

import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.ga.core.as.ASMessage;

import java.util.ArrayList;

/**
 * Adds a list of local files attached to the AS message, kept in insertion order.
 */
public class AS2Message extends ASMessage {

	private ArrayList<ASFile> physicalFilePaths = null;

	public AS2Message() {

		physicalFilePaths = new ArrayList<ASFile>();
	}

	public void addPhysicalFile(ASFile f) {
		physicalFilePaths.add(f);
	}

	/**
	 * Returns the live list, so changes by callers affect this message.
	 */
	public ArrayList<ASFile> getPhysicalFiles() {
		return physicalFilePaths;
	}

	/**
	 * Joins paths with CRLF and no trailing separator; an empty list gives an empty string.
	 */
	public String getPhysicalFilePaths() {
		String ret = "";
		for (int i = 0; i < physicalFilePaths.size(); i++) {
			if (i > 0)
				ret += "\r\n";
			ret += physicalFilePaths.get(i).getPath();
		}
		return ret;
	}

	/**
	 * @return "true" or "false", as the structured log data shows it
	 */
	public String getCompressed() {
		return String.valueOf(isCompressed());
	}

	/**
	 * @return "true" or "false", as the structured log data shows it
	 */
	public String getMdnSigned() {
		return String.valueOf(isMdnSigned());
	}
}
