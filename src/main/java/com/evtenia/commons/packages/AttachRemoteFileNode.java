package com.evtenia.commons.packages;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

/**
 * A file on the server to attach to a package, given by its path.
 */
public class AttachRemoteFileNode extends AbstractXMLBean {

	/**
	 * Null until a path element is set.
	 */
	private String path = null;

	@Override
	public String getTagName() {
		return "remoteFile";
	}

	public String getPath() {
		return path;
	}

	public void setPathElement(String path) {
		this.path = path;
	}
}
