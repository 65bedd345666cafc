package com.evtenia.ga.core.as4.out;

import com.evtenia.ga.projects.tasks.as.ContentTransferEncoding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.AbstractContentBody;

/**
 * The MIME part body of an attachment: streams the attachment's content (compressed and
 * encrypted as the message is) when the multipart entity is written.
 */
public class AttachmentFileBody extends AbstractContentBody {

	private final SOAPAttachment attachment;
	private final ContentTransferEncoding transferEncoding;

	public AttachmentFileBody(SOAPAttachment attachment, ContentType contentType, ContentTransferEncoding transferEncoding) {
		super(contentType);
		this.attachment = attachment;
		// A null encoding falls back to binary.
		this.transferEncoding = transferEncoding == null ? ContentTransferEncoding.BINARY : transferEncoding;
	}

	@Override
	public String getFilename() {
		return attachment.getName();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// Each write opens and closes a new content stream. Closing a compressed stream deletes
		// its temporary gzip file.
		try (InputStream in = attachment.openContentStream()) {
			IOUtils.copy(in, out);
		}
	}

	@Override
	public String getTransferEncoding() {
		return transferEncoding.getValue();
	}

	/**
	 * Unknown before the content is written.
	 */
	@Override
	public long getContentLength() {
		// -1 is HttpClient's value for an unknown length, since compression or encryption changes
		// the size.
		return -1;
	}
}
