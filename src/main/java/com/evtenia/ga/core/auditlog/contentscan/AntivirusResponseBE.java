package com.evtenia.ga.core.auditlog.contentscan;

import java.io.Serializable;
import java.util.List;

/** The business entity for the antivirus response associated with the
 * service response.
 * 
 *
 */
public class AntivirusResponseBE implements Serializable {
	/**
	 * Keep this value stable while the serialized form stays compatible.
	 */
	private static final long serialVersionUID = 6544484913835209254L;
	
	private List<AntivirusHeaderBE> headers = null;
	
	/** Public constructor for the business entity.
	 * 
	 * @param headers the list of headers
	 */
	public AntivirusResponseBE(List<AntivirusHeaderBE> headers) {
		// The list is stored as given, so later changes by the caller show through getHeaders.
		this.headers = headers;
	}
	
	/** Returns the list of response headers.
	 * 
	 * @return the list of response headers
	 * @see AntivirusHeaderBE
	 */
	public List<AntivirusHeaderBE> getHeaders() {
		return headers;
	}
}
