/*
 * Streams a remote FTP file to the reader through a pipe. The first read starts a daemon thread
 * that logs in and downloads into the write end, optionally through a bandwidth-throttling stream,
 * while reads drain the read end. A failure in that thread is stored and surfaced once, on the
 * next read or on close, in place of the pipe's own error.
 */
package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.bandwidth.BandwidthThrottleOutputStream;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.project.WorkflowTransferInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class FTPFileInputStream extends InputStream
{
	private AbstractFTPFile file = null;
	private PipedInputStream in = null;
	private boolean open = false;
	private IOException exception = null;
	private boolean thrownException = false;
	private TransferInfo pipeTransferInfo = null;
	private Downloader downloader = null;

	protected FTPFileInputStream(AbstractFTPFile file, TransferInfo transferInfo)
	{
		this.file = file;
		this.pipeTransferInfo = transferInfo;
	}

	@Override
	public int read() throws IOException
	{
		byte[] b = new byte[1];
		int count = read(b, 0, 1);
		if (count == -1)
			return -1;
		// Masking maps the signed byte into 0..255, so a byte of 0xFF returns 255 rather than the
		// end-of-stream value -1.
		return b[0] & 0xFF;
	}

	@Override
	public int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (!open)
			open();
		if (exception != null)
			throwException(exception);
		try
		{
			return in.read(b, off, len);
		}
		catch (IOException e)
		{
			// If the download thread recorded a cause, that cause is reported instead of the pipe
			// error it led to.
			if (exception != null)
				throwException(exception);
			thrownException = true;
			throw e;
		}
	}

	@Override
	public void close() throws IOException
	{
		if (in != null)
			in.close();
		if (downloader != null)
		{
			try
			{
				// Waits for the download thread to finish, so any error it stored is known before
				// close returns; an interrupt ends the wait silently.
				downloader.join();
			}
			catch (InterruptedException e)
			{
			}
		}
		if (exception != null)
			throwException(exception);
	}

	/**
	 * Reports at most one error per stream: after the first throw, later calls return without
	 * throwing.
	 */
	private void throwException(IOException e) throws IOException
	{
		if (!thrownException)
		{
			thrownException = true;
			throw e;
		}
	}

	private void open() throws IOException
	{
		downloader = new Downloader();
		downloader.setName("FTPDownloader-" + file.getName());
		downloader.setDaemon(true);
		downloader.start();
		open = true;
	}

	private class Downloader extends Thread
	{
		private OutputStream out = null;

		/**
		 * Runs on the caller's thread inside open, so the shared read end is set before the thread
		 * starts.
		 */
		private Downloader() throws IOException
		{
			out = new PipedOutputStream();
			in = new PipedInputStream();
			((PipedOutputStream) out).connect(in);
			// Without a supplied record, non-service files get a new inbound transfer record.
			// Service files with no record are not throttled.
			if (!(file instanceof ServiceFile) && pipeTransferInfo == null)
			{
				pipeTransferInfo = new WorkflowTransferInfo(file, file.getClient().getType(), file.getResource().getHost(), file.getResource().getResourceName());
				pipeTransferInfo.setOutbound(false);
			}
			if (pipeTransferInfo != null)
			{
				if (file instanceof ServiceFile)
					((ServiceTransferInfo) pipeTransferInfo).setDestinationProtocol(file.getResource().getResourceType());
				out = new BandwidthThrottleOutputStream(out, file, file.getClient().getConnectionInfo().isThrottled(), pipeTransferInfo);
			}
		}

		@Override
		public void run()
		{
			try
			{
				file.getClient().connectAndLogin();
				file.getClient().download(file.getWrappedFile().getPath(), out);
			}
			catch (Exception e)
			{
				exception = new IOException(e.getMessage(), e);
			}
			finally
			{
				// Closing the write end lets the reader see end of stream once the buffered data
				// is drained.
				if (out != null)
				{
					try
					{
						out.close();
					}
					catch (IOException e)
					{
					}
				}
				file.getClient().disconnect();
			}
		}
	}
}
