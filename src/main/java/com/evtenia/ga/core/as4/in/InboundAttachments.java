package com.evtenia.ga.core.as4.in;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.fileupload.FileItemHeaders;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.io.IOUtils;
import org.apache.wss4j.common.ext.Attachment;
import org.apache.wss4j.common.ext.AttachmentRequestCallback;
import org.apache.wss4j.common.ext.AttachmentResultCallback;

/**
 * The MIME attachments of a received message, read once into temporary files (keyed by content
 * id) so WSS4J can check and decrypt them before they are saved. Also the attachment callback
 * WSS4J reads them through and hands decrypted ones back to.
 */
final class InboundAttachments implements CallbackHandler {

	/**
	 * One attachment: its temporary file, MIME type, file name and MIME headers.
	 */
	static final class Part {
		File file;
		String mimeType;
		String fileName;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
	}

	private final Map<String, Part> parts = new LinkedHashMap<String, Part>();

	/**
	 * Reads every remaining part of the iterator.
	 */
	void read(FileItemIterator iterator) throws IOException {
		// A null iterator leaves the map empty, so isEmpty() is true and nothing needs cleaning
		// up.
		if (iterator == null) {
			return;
		}
		try {
			int index = 0;
			while (iterator.hasNext()) {
				FileItemStream item = iterator.next();
				Part part = new Part();
				part.mimeType = item.getContentType();
				part.fileName = item.getName();
				FileItemHeaders headers = item.getHeaders();
				String id = null;
				if (headers != null) {
					for (Iterator<String> names = headers.getHeaderNames(); names.hasNext();) {
						String name = names.next();
						String value = headers.getHeader(name);
						part.headers.put(name, value);
						if ("Content-ID".equalsIgnoreCase(name)) {
							id = value;
						}
					}
				}
				// Parts without a Content-ID are keyed "part1", "part2" and so on; the counter
				// advances only for those parts. Keys are stored stripped, so a later part with
				// the same id replaces the earlier one while keeping its first place in the order.
				id = stripContentId(id == null ? "part" + (++index) : id);
				part.file = File.createTempFile("as4in", ".part");
				// The stream is copied in full before hasNext() is called again, because a
				// streaming item can no longer be read once the iterator moves past it.
				try (InputStream in = item.openStream(); OutputStream out = Files.newOutputStream(part.file.toPath())) {
					IOUtils.copy(in, out);
				}
				parts.put(id, part);
			}
		} catch (FileUploadException e) {
			throw new IOException("Unable to read the AS4 attachments: " + e.getMessage(), e);
		}
	}

	Part get(String contentId) {
		return parts.get(stripContentId(contentId));
	}

	boolean isEmpty() {
		return parts.isEmpty();
	}

	/**
	 * Deletes the temporary files.
	 */
	void cleanUp() {
		for (Part p : parts.values()) {
			// A file that cannot be deleted now, for example because a stream on it is still open,
			// is deleted when the JVM exits.
			if (p.file != null && !p.file.delete()) {
				p.file.deleteOnExit();
			}
		}
	}

	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			if (callback instanceof AttachmentRequestCallback) {
				AttachmentRequestCallback request = (AttachmentRequestCallback) callback;
				List<Attachment> list = new ArrayList<Attachment>();
				String wanted = request.getAttachmentId();
				for (Map.Entry<String, Part> e : parts.entrySet()) {
					// A null, empty or "Attachments" id asks for every part in arrival order. Any
					// other id is stripped first, so "cid:x", "<x>" and "x" all match the same
					// part.
					if (wanted == null || wanted.isEmpty() || "Attachments".equals(wanted) || e.getKey().equals(stripContentId(wanted))) {
						list.add(toAttachment(e.getKey(), e.getValue()));
					}
				}
				request.setAttachments(list);
			} else if (callback instanceof AttachmentResultCallback) {
				AttachmentResultCallback result = (AttachmentResultCallback) callback;
				Attachment attachment = result.getAttachment();
				// The id passed with the result takes precedence over the attachment's own id.
				// Both are stripped so they match the keys written by read().
				String id = stripContentId(result.getAttachmentId() != null ? result.getAttachmentId() : attachment.getId());
				Part part = parts.get(id);
				// A result for an id that was never read becomes a new part with no headers and no
				// file name.
				if (part == null) {
					part = new Part();
					parts.put(id, part);
				}
				File decrypted = File.createTempFile("as4in", ".dec");
				try (InputStream in = attachment.getSourceStream(); OutputStream out = Files.newOutputStream(decrypted.toPath())) {
					IOUtils.copy(in, out);
				}
				// The earlier file is dropped only after the decrypted copy has been fully
				// written. If the copy fails, the part keeps its previous file.
				if (part.file != null) {
					part.file.delete();
				}
				part.file = decrypted;
				if (attachment.getMimeType() != null) {
					part.mimeType = attachment.getMimeType();
				}
			} else {
				throw new UnsupportedCallbackException(callback);
			}
		}
	}

	private static Attachment toAttachment(String id, Part part) throws IOException {
		Attachment a = new Attachment();
		a.setId(id);
		a.setMimeType(part.mimeType);
		a.addHeaders(part.headers);
		// Each request opens a new stream on the temporary file, and this method does not close
		// it.
		a.setSourceStream(new FileInputStream(part.file));
		return a;
	}

	/**
	 * "&lt;id&gt;" or "cid:id" to "id".
	 */
	static String stripContentId(String id) {
		if (id == null) {
			return null;
		}
		// The "cid:" prefix is removed before the angle brackets. So " cid:<a@b> " gives "a@b",
		// but "<cid:a>" gives "cid:a".
		String s = id.trim();
		if (s.startsWith("cid:")) {
			s = s.substring(4);
		}
		if (s.startsWith("<") && s.endsWith(">")) {
			s = s.substring(1, s.length() - 1);
		}
		return s;
	}
}
