/*
 * Groups the three ICAP rule lists that are saved together as one JSON setting object; the scalar
 * options are stored elsewhere as separate settings.
 */
package com.evtenia.ga.data.persistence.setting.icap.json;

import java.util.ArrayList;
import java.util.List;

public class IcapSettingsJsonObj {
	private List<IcapHeaderJsonObj> customRequestHeaders = null;
	private List<IcapFileActionJsonObj> fileActions = null;
	private List<IcapFileExemptionJsonObj> fileExemptions = null;
	
	/**
	 * Starting with empty lists lets callers loop over a fresh holder, or a deserialized one whose
	 * JSON lacks a list, without a null check.
	 */
	public IcapSettingsJsonObj() {
		customRequestHeaders = new ArrayList<IcapHeaderJsonObj>();
		fileActions = new ArrayList<IcapFileActionJsonObj>();
		fileExemptions = new ArrayList<IcapFileExemptionJsonObj>();
	}

	public List<IcapHeaderJsonObj> getCustomRequestHeaders() {
		return customRequestHeaders;
	}

	public void setCustomRequestHeaders(List<IcapHeaderJsonObj> customRequestHeaders) {
		this.customRequestHeaders = customRequestHeaders;
	}

	public List<IcapFileActionJsonObj> getFileActions() {
		return fileActions;
	}

	public void setFileActions(List<IcapFileActionJsonObj> fileActions) {
		this.fileActions = fileActions;
	}

	public List<IcapFileExemptionJsonObj> getFileExemptions() {
		return fileExemptions;
	}

	public void setFileExemptions(List<IcapFileExemptionJsonObj> fileExemptions) {
		this.fileExemptions = fileExemptions;
	}

}
