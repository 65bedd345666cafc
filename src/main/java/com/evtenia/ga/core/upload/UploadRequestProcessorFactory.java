/*
 * Chooses and prepares the upload processor for a multipart request. getProcessor streams the
 * leading form fields into memory until it reaches uploaderType, and checks reqId against the
 * session token. It then builds a processor for the named type through the subclass hook, hands
 * over the still-open iterator and the fields read so far, and validates the request URI. Two
 * static subclass instances serve the web client and administration entry points. Upload library
 * failures surface as IOException, while a token mismatch or an absent token or reqId surfaces as
 * InvalidUploadException.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.upload.exception.InvalidUploadException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

public abstract class UploadRequestProcessorFactory
{
	private static final WebClientUploadRequestProcessorFactory webclientFactory = new WebClientUploadRequestProcessorFactory();
	private static final AdminUploadRequestProcessorFactory adminFactory = new AdminUploadRequestProcessorFactory();

	public static UploadRequestProcessor getWebClientUploadProcessor(HttpServletRequest request)
			throws IOException, InvalidUploadException
	{
		return webclientFactory.getProcessor(request);
	}

	public static UploadRequestProcessor getAdministrationUploadProcessor(HttpServletRequest request)
			throws IOException, InvalidUploadException
	{
		return adminFactory.getProcessor(request);
	}

	/**
	 * Reads leading form fields until uploaderType is found, checks reqId against the session CSRF
	 * token, then hands the still-open iterator to a processor; a form with neither is handed on
	 * with its fields. Non-multipart requests yield null.
	 */
	protected UploadRequestProcessor getProcessor(HttpServletRequest request) throws IOException, InvalidUploadException
	{
		try
		{
			boolean isMultipart = ServletFileUpload.isMultipartContent(request);

			if (!isMultipart)
				return null;

			ServletFileUpload upload = new ServletFileUpload();

			// Field and file names in part headers are decoded as UTF-8, whatever the request
			// encoding says.
			upload.setHeaderEncoding("UTF-8");

			// The streaming iterator only moves forward and each part must be read before the
			// next. Fields consumed here cannot be read again, so they are passed on as memory
			// items instead.
			FileItemIterator iter = upload.getItemIterator(request);

			String charSet = request.getCharacterEncoding();

			String uploaderType = null;

			String requestID = null;
			List items = new ArrayList();
			// Parts that are not form fields and come before uploaderType are passed over without
			// their content being read.
			while (iter.hasNext())
			{
				FileItemStream item = iter.next();
				String key = item.getFieldName();
				if (item.isFormField())
				{
					UploadMemoryItem uploadMemoryItem = parseMemoryItem(item, charSet);
					// Only the first uploaderType counts. It breaks out before being added to
					// items, so the processor never receives it.
					if (("uploaderType".equalsIgnoreCase(key)) && (uploaderType == null))
					{
						// the remaining items are left on the iterator for the processor
						uploaderType = uploadMemoryItem.getString();
						break;
					}

					// reqId is also kept in items. If it appears twice, the later value is the one
					// checked.
					if ("reqId".equalsIgnoreCase(key))
					{
						requestID = uploadMemoryItem.getString();
					}

					items.add(uploadMemoryItem);
				}
			}

			// A multipart form without an upload field (or with it not shown) carries its fields only,
			// all read above.
			if ((uploaderType == null) && (requestID == null))
			{
				UploadRequestProcessor processor = new BasicUploadRequestProcessor();
				processor.setItemIterator(iter);
				processor.setPreProcessedMemoryItems(items);
				processor.setRequest(request);
				return processor;
			}

			// getSession() creates a session if none exists, so a request with no session finds no
			// token and is refused below.
			String sessionToken = (String) request.getSession()
					.getAttribute(SessionAttributes.CSRF_SESSION_TOKEN.getAttributeKey());

			// For example, uploaderType "webclient" with reqId equal to the token proceeds. A
			// reqId without uploaderType reaches parse(null), which throws
			// IllegalArgumentException. An uploaderType without reqId ends at the
			// InvalidUploadException below.
			if ((sessionToken != null) && (requestID != null))
			{
				if (!sessionToken.equals(requestID))
				{
					throw new InvalidUploadException("Invalid Upload Request");
				}

				UploadRequestProcessorType uploadRequestProcessorType = UploadRequestProcessorType
						.parse(uploaderType);

				UploadRequestProcessor processor = getProcessor(request, uploadRequestProcessorType, upload, items);

				processor.setItemIterator(iter);
				processor.setPreProcessedMemoryItems(items);
				processor.setRequest(request);
				// validate runs after setRequest because it reads the request URI. A failing URI
				// check throws FileUploadException, which is rethrown as IOException.
				processor.validate();

				return processor;
			}

			throw new InvalidUploadException("Invalid Upload Request");
		}
		catch (FileUploadException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	protected abstract UploadRequestProcessor getProcessor(HttpServletRequest request,
			UploadRequestProcessorType paramUploadRequestProcessorType, ServletFileUpload upload, List<FileItem> paramList);

	/**
	 * Reads a whole form field as text in the request's charset, or the platform default when none
	 * is set, then stores it re-encoded as UTF-8. For example, "é" sent as ISO-8859-1 is stored as
	 * the two bytes C3 A9. Its content type gains "; charset=UTF-8", so getString decodes it back
	 * to "é".
	 */
	private static UploadMemoryItem parseMemoryItem(FileItemStream item, String charset) throws IOException
	{
		String content = null;
		if (!StringUtilities.isEmpty(charset))
			content = Streams.asString(item.openStream(), charset);
		else
		{
			content = Streams.asString(item.openStream());
		}

		// The stored bytes are UTF-8, so the content type must say so when it names no charset.
		String contentType = item.getContentType();
		if (contentType == null)
			contentType = "text/plain; charset=UTF-8";
		else if (contentType.toLowerCase().indexOf("charset") < 0)
			contentType = contentType + "; charset=UTF-8";

		UploadMemoryItem memoryItem = new UploadMemoryItem(item.getFieldName(), contentType,
				item.isFormField(), item.getName());

		ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes("UTF-8"));

		// The true flag closes the output stream, and closing is what stores the bytes in the
		// item.
		Streams.copy(bais, memoryItem.getOutputStream(), true);

		return memoryItem;
	}
}
