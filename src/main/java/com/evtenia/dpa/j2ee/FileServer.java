/*
 * Streams a download that was prepared earlier and stored in the HTTP session. GET and POST share
 * one path: the pending request is read from the session and removed, so it is served once.
 * Headers are then set from it (charset, content type, Content-Disposition), and it is dispatched
 * by runtime type. A zip is compressed straight into the response, a BaseFile is copied in 16 KB
 * chunks, and a string is sent as UTF-8 bytes. A request of any other type gets its headers but no
 * body.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.core.zip.ZipUtilities;

import ipworkszip.IPWorksZipException;
import ipworkszip.Zip;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileServer extends HttpServlet
{
	private static final long serialVersionUID = -456221549556374081L;
	private static final Logger LOGGER = LoggerFactory.getLogger(FileServer.class);
	
	/**
	 * Delegating makes a link and a form post take exactly the same path.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		// Passing false never creates a session, so a caller without one cannot have a pending
		// download and gets 400.
		HttpSession session = request.getSession(false);

		if (session == null)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad Request");
			return;
		}

		DownloadRequest dr = (DownloadRequest)session.getAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey());

		if (dr == null)
		{
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad Request");
			return;
		}

		// Removing the request before sending means a second hit, such as a reload, finds no
		// attribute and gets 400 instead of the same content.
		session.removeAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey());

		Charset charset = dr.getCharset();
		
		// The charset is optional; when it is null the container's default encoding is left in
		// place.
		if (charset != null)
			response.setCharacterEncoding(charset.name());

		response.setContentType(dr.getContentType());

		String name = dr.getName();

		// The name falls back to the file's own name only for file requests; for zip and string
		// requests a null name is passed on unchanged.
		if (name == null && dr instanceof BaseFileDownloadRequest)
		{			
			BaseFile file = ((BaseFileDownloadRequest)dr).getFile();
			name = file.getName();
		}

		String contentDisposition = dr.getContentDisposition();
		
		// The value "none", in any letter case, suppresses the header entirely; a null disposition
		// would throw here.
		if (!contentDisposition.equalsIgnoreCase("none"))
		{
			response.setHeader("Content-Disposition", JSFUtilities.getBrowserContentDisposition(request.getHeader("User-Agent"),
					contentDisposition, name));
		}

		// A PackageDownloadRequest is a BaseFileDownloadRequest, so it reaches sendBaseFile.
		if (dr instanceof ZipDownloadRequest)
			sendZippedFile((ZipDownloadRequest)dr, session, response);
		else if (dr instanceof BaseFileDownloadRequest)
			sendBaseFile((BaseFileDownloadRequest)dr, response);
		else if (dr instanceof StringDownloadRequest)
			sendString((StringDownloadRequest)dr, response);
	}

	
	/**
	 * Sets Content-Length before writing, because headers can no longer change once the body
	 * starts. It then copies the file's stream to the response, closes it, and deletes the file
	 * only if the request asks for that.
	 */
	private void sendBaseFile(BaseFileDownloadRequest bfdr, HttpServletResponse response)
	throws IOException
	{
		BaseFile file = bfdr.getFile();		
		boolean delete = bfdr.isDelete();		
		BufferedInputStream fis = null;
		
		try
		{
			/* Set header Content-Length */
			response.setHeader("Content-Length", String.valueOf(file.length()));

			// The input stream is opened with the request's encryption info, carried in the
			// options object.
			InputStreamOptions options = new InputStreamOptions();
			options.setEncryptionInfo(bfdr.getEncryptionInfo());
			
			fis = new BufferedInputStream(file.getInputStream(options));
			// read returns the count actually filled, and only that many bytes are written, so a
			// 20000-byte file goes out as 16384 + 3616 bytes with no padding.
			byte[] b = new byte[16384];
			int bytesRead = 0;			
			ServletOutputStream os = response.getOutputStream();

			while ((bytesRead = fis.read(b)) != -1)
				os.write(b, 0, bytesRead);
			
			os.flush();			
			// The stream is closed before the delete is attempted; the finally block covers paths
			// where an exception skipped this line.
			fis.close();
						
			// A failed delete is only logged, because the body has already been sent by this
			// point.
			if (delete && !file.delete())
				LOGGER.error("Failed to delete the file: " + file);
		}
		catch (FileSystemException fse)
		{
			// File system errors are logged and rethrown, so the client gets no success with a
			// truncated body.
			LOGGER.error(fse.getMessage(), fse);
			// Wrapping the exception in an IOException fits the checked exceptions that doPost
			// declares.
			throw new IOException(fse.getMessage(), fse);
		}
		finally
		{
			// fis is still null if opening the input stream threw.
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (Throwable t1)
				{
					LOGGER.error(t1.getMessage(), t1);
				}
			}
		}
	}

	/**
	 * The body is always encoded as UTF-8, whatever charset doPost set. Content-Length counts
	 * bytes, not characters, so "é" is sent as 2 bytes. A null content throws before any header is
	 * set.
	 */
	private void sendString(StringDownloadRequest sdr, HttpServletResponse response) 
	throws IOException
	{
		String content = sdr.getContent();
		ByteArrayInputStream bain = null;
		
		try
		{
			byte[] bytes = content.getBytes("UTF-8");
			
			/* Set header Content-Length */
			response.setHeader("Content-Length", String.valueOf(bytes.length));
		
			bain = new ByteArrayInputStream(bytes);
			byte[] b = new byte[16384];
			int bytesRead = 0;			
			ServletOutputStream os = response.getOutputStream();

			while ((bytesRead = bain.read(b)) != -1)
				os.write(b, 0, bytesRead);
			
			os.flush();			
			
		}
		finally
		{
			if (bain != null)
			{
				try
				{
					bain.close();
				}
				catch (Throwable t1)
				{
					LOGGER.error(t1.getMessage(), t1);
				}
			}
		}
		
	}
	/**
	 * Zip writes its archive straight into the servlet output stream, so no Content-Length is
	 * sent. Exceptions are logged and reported to listeners but not rethrown. fireAfterDownload
	 * runs on both success and failure, while fireDownloadFailed runs only on failure, after it.
	 */
	private void sendZippedFile(ZipDownloadRequest zdr, HttpSession session, HttpServletResponse response)
	{
		Zip zipFile = zdr.getZipFile();

		try
		{
			zipFile.setArchiveOutputStream(response.getOutputStream());
			zipFile.compress();
			zipFile.reset();
			
			zdr.fireAfterDownload();
		}
		catch (IPWorksZipException izex)
		{
			ZipUtilities.resetZip(zipFile);
			// When the cause is an IOException, only a short message is logged, without the stack
			// trace; any other cause is logged in full.
			if (izex.getCause() != null && izex.getCause() instanceof IOException)
				LOGGER.error( "Stream closed during compression.");
			else
				LOGGER.error(izex.getMessage(), izex);

			zdr.fireAfterDownload();
			zdr.fireDownloadFailed(izex);			
		}
		catch (IOException ioex)
		{
			ZipUtilities.resetZip(zipFile);
			LOGGER.error(ioex.getMessage(), ioex);

			zdr.fireAfterDownload();
			zdr.fireDownloadFailed(ioex);			
		}
		finally
		{
			// The session key is cleared again whatever the outcome, although doPost already
			// removed it before dispatch.
			session.removeAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey());
		}
	}
}
