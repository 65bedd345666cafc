/*
 * Serializable result that the copy dialog hands to UIUtilities.closeDialog. It holds the chosen
 * target folder and the whenFileExists value exactly as the user set it, which may be null.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;

import java.io.Serializable;

public class CopyToFileManagerResponse implements Serializable {
	
	private static final long serialVersionUID = -3643773578791204342L;
	
	private WebClientFile file = null;
	private String whenFileExists = null;

	public CopyToFileManagerResponse(WebClientFile file, String whenFileExists) {
		this.file = file;
		this.whenFileExists = whenFileExists;
	}
	
	public WebClientFile getFile() {
		return file;
	}
	
	public void setFile(WebClientFile file) {
		this.file = file;
	}

	public String getWhenFileExists() {
		return whenFileExists;
	}

	public void setWhenFileExists(String whenFileExists) {
		this.whenFileExists = whenFileExists;
	}
	
}
