package com.evtenia.ga.service.log.antivirus;

import java.io.Serializable;
import java.util.List;

/**
 * The ICAP server's response to an antivirus scan, as far as the log keeps it: its headers.
 */
public class AntivirusResponseVO implements Serializable {

	private static final long serialVersionUID = -1405207305263452201L;

	/**
	 * This is null until setIcapHeaders is called, which is not the same as an empty header list.
	 */
	private List<AntivirusResponseHeaderVO> icapHeaders = null;

	public List<AntivirusResponseHeaderVO> getIcapHeaders() {
		return this.icapHeaders;
	}

	public void setIcapHeaders(List<AntivirusResponseHeaderVO> icapHeaders) {
		this.icapHeaders = icapHeaders;
	}
}
