package com.evtenia.gfaces.component.fileupload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.util.Streams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A multipart request with its parts read: form fields become request parameters, and each
 * uploaded file is written to the item that the factory makes for it, unless the factory refuses
 * the file. The rest of the filter chain sees the fields as ordinary parameters.
 */
public class MultipartRequest extends HttpServletRequestWrapper {

	private static final Logger LOGGER = LoggerFactory.getLogger(MultipartRequest.class);

	/**
	 * Order of first appearance is kept; a repeated field collects all its values in the order
	 * they came.
	 */
	private final Map<String, List<String>> formParameters = new LinkedHashMap<String, List<String>>();
	private final Map<FileItem, FileUploadException> fileItems = new LinkedHashMap<FileItem, FileUploadException>();
	private final FileUploadException exception;
	private final long startTime;

	/**
	 * Reads every part of the request.
	 *
	 * @param preProcessedItems form fields that were read from the request before, or null
	 * @param begin when the processing of the request began (milliseconds)
	 */
	public MultipartRequest(HttpServletRequest request, FileItemIterator items, List<FileItem> preProcessedItems, UploadFileItemFactory factory,
			long begin) {
		super(request);
		this.startTime = begin;
		FileUploadException failure = null;
		// Fields read before come first, so getParameter returns their value ahead of later fields
		// with the same name.
		if (preProcessedItems != null) {
			for (FileItem item : preProcessedItems) {
				addParameter(item);
			}
		}
		try {
			// The parts come as one stream: each must be read to its end before the next is taken.
			// That is why refused files are read past.
			while (items.hasNext()) {
				FileItemStream part = items.next();
				if (part.isFormField()) {
					FileItem item = factory.createParameterItem(part.getFieldName(), part.getContentType(), true);
					copy(part, item);
					addParameter(item);
				} else if (part.getName() != null && !part.getName().isEmpty()) {
					readFile(part, factory);
				}
			}
		} catch (FileUploadException e) {
			failure = e;
		} catch (IOException e) {
			// An IOException is wrapped, so callers see a single exception type.
			failure = new FileUploadException(e.getMessage(), e);
		}
		this.exception = failure;
		// The time is measured from begin, so it includes work done before this constructor ran.
		LOGGER.debug("Multipart request read in {} ms", System.currentTimeMillis() - begin);
	}

	/**
	 * A request whose parts could not be read.
	 */
	public MultipartRequest(HttpServletRequest request, FileUploadException exception, long begin) {
		// Without parts, only the wrapped request's own parameters are seen, and there are no
		// files.
		super(request);
		this.exception = exception;
		this.startTime = begin;
	}

	private void readFile(FileItemStream part, UploadFileItemFactory factory) throws FileUploadException, IOException {
		// The item is made before validation, so the factory can judge the file by its field, type
		// and name.
		FileItem item = factory.createFileItem(part.getFieldName(), part.getContentType(), false, part.getName());
		try {
			factory.validateFileItem(item);
		} catch (FileUploadException e) {
			// A refused file is read past and not written; a skipped one counts as uploaded.
			try (InputStream in = part.openStream()) {
				// The refused content is drained to nowhere so the stream reaches the next part.
				Streams.copy(in, OutputStream.nullOutputStream(), false);
			}
			LOGGER.debug("Upload of {} refused: {}", part.getName(), e.getMessage());
			fileItems.put(item, e instanceof FileSkippedException ? null : e);
			return;
		}
		try {
			copy(part, item);
			fileItems.put(item, null);
		} catch (IOException e) {
			LOGGER.debug("Upload of {} not written: {}", part.getName(), e.getMessage());
			// a file over the size limit comes as an IOException around the FileUploadException that says so
			fileItems.put(item, e.getCause() instanceof FileUploadException ? (FileUploadException) e.getCause()
					: new FileUploadException(e.getMessage(), e));
		}
	}

	private static void copy(FileItemStream part, FileItem item) throws IOException {
		try (InputStream in = part.openStream(); OutputStream out = item.getOutputStream()) {
			Streams.copy(in, out, false);
		}
	}

	private void addParameter(FileItem item) {
		String value;
		try {
			// Fields are read as UTF-8.
			value = item.getString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			value = item.getString();
		}
		formParameters.computeIfAbsent(item.getFieldName(), k -> new ArrayList<String>()).add(value);
	}

	/**
	 * @return when the processing of the request began (milliseconds)
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * @return the uploaded files in the order they came, each with why it was not written, or null
	 */
	public Map<FileItem, FileUploadException> getFileItems() {
		return fileItems;
	}

	/**
	 * @return why the request could not be read completely, or null
	 */
	public FileUploadException getException() {
		return exception;
	}

	@Override
	public String getParameter(String name) {
		List<String> values = formParameters.get(name);
		// A multipart field wins over a same-named parameter of the wrapped request, and its first
		// value is returned.
		if (values != null && !values.isEmpty()) {
			return values.get(0);
		}
		return super.getParameter(name);
	}

	@Override
	public String[] getParameterValues(String name) {
		List<String> values = formParameters.get(name);
		if (values != null) {
			return values.toArray(new String[0]);
		}
		return super.getParameterValues(name);
	}

	@Override
	public Map<String, String[]> getParameterMap() {
		// Multipart fields replace same-named parameters of the wrapped request. The map is
		// unmodifiable, as callers of getParameterMap expect.
		Map<String, String[]> map = new LinkedHashMap<String, String[]>(super.getParameterMap());
		for (Map.Entry<String, List<String>> entry : formParameters.entrySet()) {
			map.put(entry.getKey(), entry.getValue().toArray(new String[0]));
		}
		return Collections.unmodifiableMap(map);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		// Names come from the merged map, so they include the multipart fields.
		return Collections.enumeration(getParameterMap().keySet());
	}
}
