package com.evtenia.gfaces.component.fileupload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.jupiter.api.Test;

class MultipartRequestTest {

	private static final String BOUNDARY = "xyz";

	private static String part(String field, String fileName, String content) {
		// File parts also get a filename and a text/plain Content-Type. A blank line separates the
		// headers from the content, and CRLF ends the part before the next "--" boundary.
		return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: text/plain") + "\r\n\r\n" + content + "\r\n";
	}

	@Test
	void fieldsBecomeParametersAndAcceptedFilesAreWritten() throws Exception {
		// The body holds one form field, one file the factory accepts and one file it skips by its
		// name.
		byte[] body = (part("whenFileExists_input", null, "skip") + part("file", "kept.txt", "kept content")
				+ part("file", "skip.txt", "skipped content") + "--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
		RequestContext context = new RequestContext() {
			public String getCharacterEncoding() {
				return "UTF-8";
			}

			public String getContentType() {
				return "multipart/form-data; boundary=" + BOUNDARY;
			}

			public int getContentLength() {
				return body.length;
			}

			public InputStream getInputStream() {
				return new ByteArrayInputStream(body);
			}
		};
		DiskFileItemFactory items = new DiskFileItemFactory();
		List<FileItem> written = new ArrayList<FileItem>();
		// Every file item created is recorded in written, so the test can count them and read
		// their content.
		UploadFileItemFactory factory = new UploadFileItemFactory() {
			public FileItem createParameterItem(String fieldName, String contentType, boolean isFormField) throws IOException {
				return items.createItem(fieldName, contentType, isFormField, null);
			}

			public FileItem createFileItem(String fieldName, String contentType, boolean isFormField, String fileName) {
				FileItem item = items.createItem(fieldName, contentType, isFormField, fileName);
				written.add(item);
				return item;
			}

			public void validateFileItem(FileItem item) throws FileUploadException {
				// A name starting with "skip" is refused with FileSkippedException. The assertions
				// below expect this to leave getException null.
				if (item.getName().startsWith("skip")) {
					throw new FileSkippedException("File skipped");
				}
			}
		};
		HttpServletRequest original = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> null);

		// The start time of 123 is passed in here and read back unchanged below.
		MultipartRequest request = new MultipartRequest(original, new FileUpload(items).getItemIterator(context), null, factory, 123L);

		assertNull(request.getException());
		// Two items means an item was created for the skipped file too, so validation runs after
		// creation.
		assertEquals(2, written.size());
		assertEquals(123L, request.getStartTime());
		assertEquals("skip", request.getParameter("whenFileExists_input"));
		// The first recorded item is the accepted file, holding its content.
		assertArrayEquals("kept content".getBytes(StandardCharsets.UTF_8), written.get(0).get());
	}
}
