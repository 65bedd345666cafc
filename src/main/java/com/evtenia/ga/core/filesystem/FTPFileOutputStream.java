/*
 * Uploads to a remote FTP file whatever is written to this stream, through a pipe. The first
 * write, or close if nothing was written, starts a daemon thread that logs in and uploads from the
 * read end, optionally through a bandwidth-throttling stream. Close ends the pipe, waits for the
 * upload and refreshes the file's remote details over the same connection. It then disconnects and
 * reports any stored upload error.
 */
package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.bandwidth.BandwidthThrottleInputStream;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.TransferInfo;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.project.WorkflowTransferInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public class FTPFileOutputStream extends OutputStream
{
	private AbstractFTPFile file = null;
	private PipedOutputStream out = null;
	private boolean open = false;
	private IOException exception = null;
	private boolean thrownException = false;
	private Uploader uploader = null;
	private TransferInfo pipeTransferInfo = null;

	public FTPFileOutputStream(AbstractFTPFile file, TransferInfo transferInfo)
	{
		this.file = file;
		this.pipeTransferInfo = transferInfo;
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		if (!open)
			open();
		if (exception != null)
			throwException(exception);
		try
		{
			out.write(b, off, len);
		}
		catch (IOException e)
		{
			if (exception != null)
				throwException(exception);
			// Errors are reported once; after the first, a failing write returns normally.
			throwException(e);
		}
	}

	@Override
	public void close() throws IOException
	{
		// Closing without any write still starts the uploader, so the upload runs with an empty
		// stream.
		if (!open)
			open();
		out.close();
		try
		{
			uploader.join();
			// Passing true reuses the uploader's still-open session, which the uploader never
			// closes; failures of this refresh are ignored.
			file.refreshProperties(true);
		}
		catch (FileSystemException e)
		{
		}
		catch (InterruptedException e)
		{
		}
		finally
		{
			// The connection is released here rather than in the uploader, after the refresh has
			// used it.
			file.getClient().disconnect();
		}
		if (exception != null)
			throwException(exception);
	}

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
		uploader = new Uploader();
		uploader.setName("FTPUploader-" + file.getName());
		uploader.setDaemon(true);
		uploader.start();
		open = true;
	}

	private class Uploader extends Thread
	{
		private InputStream in = null;

		private Uploader() throws IOException
		{
			out = new PipedOutputStream();
			in = new PipedInputStream();
			out.connect((PipedInputStream) in);
			// Only non-service files without a supplied record get a new outbound transfer record.
			// A throttling stream wraps the read end whenever a record exists.
			if (!(file instanceof ServiceFile) && pipeTransferInfo == null)
			{
				pipeTransferInfo = new WorkflowTransferInfo(file, file.getClient().getType(), file.getResource().getHost(), file.getResource().getResourceName());
				pipeTransferInfo.setOutbound(true);
			}
			if (pipeTransferInfo != null)
			{
				if (file instanceof ServiceFile)
					((ServiceTransferInfo) pipeTransferInfo).setDestinationProtocol(file.getResource().getResourceType());
				in = new BandwidthThrottleInputStream(in, file, file.getClient().getConnectionInfo().isThrottled(), pipeTransferInfo);
			}
		}

		@Override
		public void run()
		{
			try
			{
				file.getClient().connectAndLogin();
				file.getClient().upload(file.getWrappedFile().getPath(), in);
			}
			catch (Exception e)
			{
				exception = new IOException(e.getMessage(), e);
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
	}
}
