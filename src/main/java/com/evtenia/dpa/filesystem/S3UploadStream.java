package com.evtenia.dpa.filesystem;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.amazonaws.SdkClientException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.UploadPartRequest;

/**
 * Uploads what is written to an S3 object: small content in one put on close, larger content in
 * parts of a multipart upload as they fill (completed on close). abort() drops the upload.
 */
class S3UploadStream extends OutputStream
{
	/** Size of each part (S3 needs at least 5 MiB for all but the last part). */
	static final int PART_SIZE = 16 * 1024 * 1024;

	private final AmazonS3Client client;
	private final String bucket;
	private final String key;
	/**
	 * The buffer holds exactly one part, and a full buffer is uploaded at once.
	 */
	private byte[] buffer = new byte[PART_SIZE];
	private int count = 0;
	private String uploadId = null;
	private final List<PartETag> parts = new ArrayList<>();
	private boolean closed = false;
	private boolean aborted = false;

	S3UploadStream(AmazonS3Client client, String bucket, String key)
	{
		this.client = client;
		this.bucket = bucket;
		this.key = key;
	}

	@Override
	public void write(int b) throws IOException
	{
		write(new byte[] {(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		if (aborted)
			return; // the upload was dropped: what is still written is discarded
		if (closed)
			throw new IOException(FileSystemMessages.get("error.streamClosed", key));
		while (len > 0)
		{
			int n = Math.min(len, buffer.length - count);
			System.arraycopy(b, off, buffer, count, n);
			count += n;
			off += n;
			len -= n;
			// Parts are uploaded only when the buffer is full, so every part but the last is
			// PART_SIZE. 40 MiB gives parts of 16, 16 and, on close, 8.
			if (count == buffer.length)
				uploadPart();
		}
	}

	private void uploadPart() throws IOException
	{
		try
		{
			// The multipart upload starts only when the first part fills, so content under
			// PART_SIZE goes in one put on close.
			if (uploadId == null)
				uploadId = client.initiateMultipartUpload(new InitiateMultipartUploadRequest(bucket, key)).getUploadId();
			UploadPartRequest request = new UploadPartRequest().withBucketName(bucket).withKey(key).withUploadId(uploadId)
				.withPartNumber(parts.size() + 1).withInputStream(new ByteArrayInputStream(buffer, 0, count)).withPartSize(count);
			parts.add(client.uploadPart(request).getPartETag());
			// The buffer is reset only after the part is accepted.
			count = 0;
		}
		catch (SdkClientException e)
		{
			// A failed part drops the whole upload. Later writes are then discarded and close
			// stores nothing.
			abortQuietly();
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public void close() throws IOException
	{
		if (closed)
			return;
		// closed is set first, so a second close after a failure does not retry.
		closed = true;
		if (aborted)
			return;
		try
		{
			// Empty content also ends here and stores an empty object.
			if (uploadId == null)
			{
				ObjectMetadata meta = new ObjectMetadata();
				meta.setContentLength(count);
				client.putObject(bucket, key, new ByteArrayInputStream(buffer, 0, count), meta);
			}
			else
			{
				if (count > 0)
					uploadPart();
				client.completeMultipartUpload(new CompleteMultipartUploadRequest(bucket, key, uploadId, parts));
			}
		}
		catch (SdkClientException e)
		{
			abortQuietly();
			throw new IOException(e.getMessage(), e);
		}
		finally
		{
			// The buffer is released whether the upload succeeded or not.
			buffer = null;
		}
	}

	/**
	 * Drops what was uploaded so far; nothing is stored on close.
	 */
	void abort() throws IOException
	{
		if (aborted)
			return;
		aborted = true;
		// Once aborted, write returns before touching the buffer, so releasing it here is safe for
		// later writes.
		buffer = null;
		if (uploadId != null)
		{
			try
			{
				client.abortMultipartUpload(new AbortMultipartUploadRequest(bucket, key, uploadId));
			}
			catch (SdkClientException e)
			{
				throw new IOException(e.getMessage(), e);
			}
		}
	}

	private void abortQuietly()
	{
		try
		{
			abort();
		}
		catch (IOException e)
		{
			// the first failure is the one reported
		}
	}
}
