package com.evtenia.dpa.j2ee;

import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;

/**
 * A download of a file of the web user's file system requested in the web client; the servlet of
 * "/webclient/idownload" reads it from the session and sends the file.
 */
public class WebClientDownloadRequest extends DownloadRequest
{
	private final WebClientFile file;

	/**
	 * @param file the file to send
	 * @param requestTime when the download was asked for (its events carry it)
	 */
	public WebClientDownloadRequest(WebClientFile file, long requestTime)
	{
		// The browser is offered the file's own name. A null file fails here, since its name is
		// read at once.
		super(file.getName(), null, null, null, false, requestTime);
		this.file = file;
	}

	public WebClientFile getFile()
	{
		return file;
	}
}
