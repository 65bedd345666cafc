package com.evtenia.ga.ui.admin.icap;

import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

/**
 * Wraps a content scan service so that it can be shown on screen with a label
 * taken from the ICAP settings resource bundle.
 */
public class GlobalContentScanServiceUIWrapper extends UIWrapperVO {

	private static final long serialVersionUID = -422415373888931083L;
	
	private GlobalContentScanService service = null;
	
	public GlobalContentScanServiceUIWrapper(GlobalContentScanService service) {
		super( AdminClientUIUtilities.getCurrentLanguage(),"com.evtenia.ga.ui.admin.IcapSettings");		
		this.service = service;
	}

	/**
	 * Delegates directly, so the wrapped service must be non-null before any getter is used.
	 */
	public short getCode() {
		return service.getCode();
	}

	/**
	 * The bundle key is built from the numeric code, so each service code needs a matching
	 * "label.service.<code>" entry in the ICAP settings bundle.
	 */
	public String getPrettyLabel() {
		return this.getBundleString("label.service." + Integer.toString(service.getCode())); //$NON-NLS-1$
	}
}
