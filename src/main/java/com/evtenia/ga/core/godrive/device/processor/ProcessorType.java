/*
 * Names each device operation a client can ask for, pairing each constant with the wire name that
 * parse matches against.
 */
package com.evtenia.ga.core.godrive.device.processor;

public enum ProcessorType {
	LOGIN("Login"),
	LOGINSETTINGS("LoginSettings"),
	LOGOUT("Logout"),
	SETTINGS("Settings"),
	REGISTER("Register"),
	UPDATEDEVICE("UpdateDevice"),
	SUBMITPIN("SubmitPIN"),
	REGENPIN("RegeneratePIN"),
	STATUS("Status"),
	DEACTIVATE("Deactivate"),
	REMOTESNAPSHOT("RemoteSnapshot"),
	DOWNLOAD("Download"),
	UPLOADSTUB("UploadStub"),
	UPLOAD("Upload"),
	RENAMEFILE("RenameFile"),
	MOVEFILE("MoveFile"),
	DELETEFILE("DeleteFile"),
	CREATEFOLDER("CreateFolder"),
	RENAMEFOLDER("RenameFolder"), 
	MOVEFOLDER("MoveFolder"),
	DELETEFOLDER("DeleteFolder"),
	NOTIFICATION("Notification"),
	SHAREFILEACKNOWLEDGMENT("AcknowledgeFileShare"),
	SHAREFOLDERACKNOWLEDGMENT("AcknowledgeFolderShare"),
    ACTIVATE("Activate");

	private String name;

	private ProcessorType(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Matches the wire name, ignoring case, not the constant name. For example, "regeneratepin"
	 * gives REGENPIN, while "regenpin" and null both give null, so callers must handle a null
	 * result.
	 */
	public static ProcessorType parse(String method) {
		if (method != null) {
			for (ProcessorType methodType : ProcessorType.values()) {
				if (method.equalsIgnoreCase(methodType.getName())) {
					return methodType;
				}
			}
		}
		return null;
	}
}
