package com.evtenia.dpa.filesystem;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream of an S3 object (see AmazonS3File.getOutputStream): it writes through the
 * encryption and bandwidth streams the options ask for into the object's upload. Closing completes
 * the upload; abortUpload() (e.g. when a content scan rejects the file) drops it, so no object is
 * stored.
 */
public class AmazonS3OutputStreamWrapper extends OutputStream
{
	/**
	 * The outermost stream of the chain (encryption, bandwidth) that ends in the upload. Every
	 * write, flush and close goes through it.
	 */
	private final OutputStream out;
	/**
	 * Kept only so that abortUpload can reach the upload beneath the wrapping streams.
	 */
	private final S3UploadStream upload;

	AmazonS3OutputStreamWrapper(OutputStream out, S3UploadStream upload)
	{
		this.out = out;
		this.upload = upload;
	}

	@Override
	public void write(int b) throws IOException
	{
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
	}

	@Override
	public void flush() throws IOException
	{
		out.flush();
	}

	@Override
	public void close() throws IOException
	{
		out.close();
	}

	/**
	 * Drops the upload; a following close stores nothing.
	 */
	public void abortUpload() throws IOException
	{
		upload.abort();
	}
}
