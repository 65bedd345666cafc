package com.evtenia.ga.service.log.antivirus;

import java.io.Serializable;

/**
 * Scan details stored with an antivirus audit log record as compressed JSON in its scan_info
 * column.
 */
public class ScanInfoVO implements Serializable {

	private static final long serialVersionUID = 2695120442981151473L;

	/**
	 * The response is set only by the constructor, since there is no setter, and it may be null.
	 */
	private AntivirusResponseVO response = null;

	public ScanInfoVO(AntivirusResponseVO response) {
		this.response = response;
	}

	public AntivirusResponseVO getResponse() {
		return this.response;
	}
}
