/*
 * Extends the device request with a Commons FileUpload item stream and the content length, both
 * null until set. The constructor passes every argument to the parent, so the addresses, session
 * id, client type and empty maps are set up exactly as for a plain request.
 */
package com.evtenia.ga.core.godrive.device;

import org.apache.commons.fileupload.FileItemStream;

public class ExternalDeviceUploadRequest extends ExternalDeviceRequest {

	private FileItemStream fileItemStream = null;

	/**
	 * Kept as the text it was given; nothing here parses or checks it.
	 */
	private String contentLength = null;

	public ExternalDeviceUploadRequest(String sessionID, String remoteHost,
			int remotePort, String localHost, int localPort,
			DeviceClientType deviceClientType) {
		super(sessionID, remoteHost, remotePort, localHost, localPort,
				deviceClientType);
	}

	public FileItemStream getFileItemStream() {
		return this.fileItemStream;
	}

	public void setFileItemStream(FileItemStream fileItemStream) {
		this.fileItemStream = fileItemStream;
	}

	public String getContentLength() {
		return this.contentLength;
	}

	public void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}
}
