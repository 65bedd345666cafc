/*
 * Adds one optional string, whenFileExists, to the path parameters; it stays null until set.
 */
package com.evtenia.ga.ws.rest.files.parameter;

public class UploadParameters extends PathParameters
{
	private String whenFileExists = null;

	
	public String getWhenFileExists() {
		return whenFileExists;
	}

	public void setWhenFileExists(String whenFileExists) {
		this.whenFileExists = whenFileExists;
	}
}
