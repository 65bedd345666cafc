package com.evtenia.ga.ws.rest.files.parameter;

/**
 * Path of the file to check and the checksum algorithm; a null algorithm takes the handler's default.
 */
public class ChecksumParameters extends PathParameters {

	/**
	 * path comes from PathParameters; only the algorithm is added here.
	 */
	private String algorithm = null;

	public String getAlgorithm() {
		return this.algorithm;
	}
}
