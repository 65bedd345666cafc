package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * One attachment of a package.
 */
public class GetLocalFileResponseParameters {

	private int fileId = 0;
	private String name = null;
	/**
	 * A long, so sizes above Integer.MAX_VALUE fit.
	 */
	private long size = 0;

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
