package com.evtenia.dpa.j2ee;

import ipworkszip.Zip;

/**
 * A download of a zip archive compressed straight into the response from the files added to the
 * Zip. The listener, if any, is told when the download ended and when it failed.
 */
public class ZipDownloadRequest extends DownloadRequest implements DownloadListener
{
	private final Zip zipFile;
	private final DownloadListener listener;

	/**
	 * @param zipFile the archive to send, with its files added
	 * @param name the file name offered to the browser
	 * @param listener told about the end of the download, or null
	 */
	public ZipDownloadRequest(Zip zipFile, String name, DownloadListener listener)
	{
		// The content type is always application/zip, whatever the name. The request time is taken
		// at construction.
		super(name, null, "application/zip", null, false, System.currentTimeMillis());
		this.zipFile = zipFile;
		this.listener = listener;
	}

	public Zip getZipFile()
	{
		return zipFile;
	}

	@Override
	public void fireAfterDownload()
	{
		// With no listener both events are dropped, so null is an accepted listener.
		if (listener != null)
			listener.fireAfterDownload();
	}

	@Override
	public void fireDownloadFailed(Throwable t)
	{
		if (listener != null)
			listener.fireDownloadFailed(t);
	}
}
