/*
 * Serves a PNG thumbnail for one entry of a per-session map of thumbnail requests. Parameters a, b
 * and c give the map key, a round value and a size name. The map under
 * GODRIVE_CREATE_THUMBNAIL_REQUEST supplies the source path, relative path and encryption info.
 * ThumbnailGeneration produces the thumbnail record, and GoDriveAPI resolves it to a file that is
 * streamed back. When no entry matches, the thumbnail is not valid or the file system fails, the
 * transparentImage bytes are written instead. A missing session, parameter or map gives 400. The
 * session map is left in place, so the same key can be requested again.
 */
package com.evtenia.dpa.ghttps.servlets.ui.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveMediaType;
import com.evtenia.ga.core.godrive.GoDriveThumbnailSize;
import com.evtenia.ga.core.godrive.thumbnail.ThumbnailGeneration;
import com.evtenia.ga.data.db.godrive.GoDriveThumbnailVO;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.GoDriveCreateThumbnailRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveCreateThumbnailServlet extends HttpServlet 
{
	private static final long serialVersionUID = 143248739469794292L;
	
	private static final Logger LOGGER=LoggerFactory.getLogger(
			GoDriveCreateThumbnailServlet.class
			);
	
	/**
	 * Decoded once at class load from the Base64 text; written as the body whenever no real
	 * thumbnail can be served, after the PNG content type has been set.
	 */
	private static final byte[] transparentImage=Base64.decodeBase64(
			("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAGXRFWHRTb2Z0d2FyZ" +
			"QBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyFpVFh0WE1MOmNvbS5hZG9iZS54bXAAAA" +
			"AAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3p" +
			"rYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1w" +
			"dGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NDkxMSwgMjAxMy8xMC8yO" +
			"S0xMTo0NzoxNiAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3" +
			"d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcml" +
			"wdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29t" +
			"L3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvM" +
			"S4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC" +
			"9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9" +
			"zaG9wIENDIChXaW5kb3dzKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpBRjgx" +
			"M0RBNDFGRTkxMUU0QjJDMDhDRkQ0RkVDQTNDMSIgeG1wTU06RG9jdW1lbnRJRD0" +
			"ieG1wLmRpZDpBRjgxM0RBNTFGRTkxMUU0QjJDMDhDRkQ0RkVDQTNDMSI+IDx4bXBN" +
			"TTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOkFGODEzREEyM" +
			"UZFOTExRTRCMkMwOENGRDRGRUNBM0MxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZG" +
			"lkOkFGODEzREEzMUZFOTExRTRCMkMwOENGRDRGRUNBM0MxIi8+IDwvcmRmOkRlc2N" +
			"yaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJy" +
			"Ij8+YU7XTAAAABBJREFUeNpi+P//PwNAgAEACPwC/tuiTRYAAAAASUVORK5CYII="
			).getBytes());
	
	public GoDriveCreateThumbnailServlet() 
	{
		super();
	}
	
	/**
	 * GET requests take exactly the same path as POST.
	 */
	public void doGet(HttpServletRequest request,HttpServletResponse response) 
				throws ServletException, IOException 
	{
		doPost(request, response);
	}

	@Override
	public void doPost(
			HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException 
	{
		HttpSession ses=null;
		// A missing session means there can be no request map; error is called with a null key, so
		// nothing is logged.
		if((ses=request.getSession(false))==null)
		{
			error(response,null);
			return;
		}
		String t1=request.getParameter("a");
		String t2=request.getParameter("b");
		String t3=request.getParameter("c");
		// All three parameters are required; if any is missing or empty, the client gets 400 and
		// error.parametersMissing is logged.
		if(StringUtilities.isEmpty(t1) || StringUtilities.isEmpty(t2) || 
				StringUtilities.isEmpty(t3))
		{
			error(response,"error.parametersMissing");
			return;
		}
		int mapKey;
		int size;
		int round=0;
		GoDriveCreateThumbnailRequest sri;
		
		try
		{
			// NumberFormatException from a or b is reported as error.invalidFile. It is a subclass
			// of IllegalArgumentException, so its catch must come first; any other
			// IllegalArgumentException from these lines is logged as error.invalidSize.
			mapKey=Integer.parseInt(t1);
			round=Integer.parseInt(t2);
			size=GoDriveThumbnailSize.parse(t3).getSize();
		}
		catch(NumberFormatException nfe)
		{
			error(response,"error.invalidFile");
			return;
		}
		catch(IllegalArgumentException iae)
		{
			error(response,"error.invalidSize");
			return;
		}
		Object obj=ses.getAttribute(SessionAttributes.
				GODRIVE_CREATE_THUMBNAIL_REQUEST.getAttributeKey());
		// The instanceof test is also false for null; anything other than a Map gives 400 with
		// error.mapMissing.
		if(obj==null || !(obj instanceof Map<?, ?>))
		{
			error(response,"error.mapMissing");
			return;
		}
		
		// The int key is autoboxed to Integer for the lookup, so a=7 finds the entry stored under
		// Integer 7; with no entry, sri is null and the placeholder is served.
		sri=(GoDriveCreateThumbnailRequest)((Map<?, ?>)obj).get(mapKey);
		
		
		InputStream is=null;
		GoDriveThumbnailVO th=null;
		BufferedInputStream bis=null;
		// The output stream is obtained before the try so the FileSystemException handler can
		// write the placeholder to it.
		ServletOutputStream out=response.getOutputStream();
		try
		{
			// All headers are set before any body bytes; the three cache headers make browsers and
			// proxies fetch the thumbnail again each time.
			response.setContentType(GoDriveMediaType.PNG.getContentType());
			response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate"); // HTTP 1.1
			response.setHeader("Pragma", "no-cache"); // HTTP 1.0
			response.setDateHeader("Expires", 0); // Proxies.
			boolean isValid=false;
			isValid=sri != null;
			if(isValid)
			{
				ServiceFile sf=ServiceFileSystemUtilities
					.resolveLocalOrNetworkFile(
					-1,
					sri.getSourceFilePath());
				th=ThumbnailGeneration.getInstance().getThumbnail(
					mapKey,
					round,
					size,
					sf,
					sri.getEncryptionInfo());
			}
			// Short-circuit evaluation keeps th from being dereferenced when sri is null, since th
			// is then still null.
			if(!isValid || !th.isValid())
			{
				out.write(transparentImage);
				out.flush();
				return;
			}
			// When the thumbnail record says to use the source, the request's relative path is
			// copied into it before GoDriveAPI.getFile resolves the file.
			if(th.isUseSource())
				th.setRelativePath(sri.getRelativePath());
			BaseFile bf=GoDriveAPI.getFile(th);
			// Thumbnail reads are neither monitored nor throttled, unlike the form download, but
			// are decrypted with the request's encryption info.
			InputStreamOptions io=new InputStreamOptions();
			io.setMonitored(false);
			io.setThrottled(false);
			io.setEncryptionInfo(sri.getEncryptionInfo());
			is=bf.getInputStream(io);
			bis=new BufferedInputStream(
					is,
					1024*16);
			byte[] buffer=new byte[1024*16];
			int c=0;
			while((c=bis.read(buffer)) != -1)
				out.write(buffer,0,c);
			out.flush();
		}
		catch(FileSystemException fe)
		{
			// A FileSystemException from resolving, generating or opening the file yields the
			// placeholder image rather than an error status.
			out.write(transparentImage);
		}
		catch(ClientAbortException ce2)
		{
			// ClientAbortException is an IOException raised when the client has gone; it is
			// ignored without logging, and it must be caught before Throwable.
			return;
		}
		catch(Throwable th2)
		{
			// Any other failure is logged and rethrown as IOException for the container.
			LOGGER.error(th2.getMessage(),th2);
			throw new IOException(th2.getMessage(),th2);
		}
		finally
		{
			// Closing the BufferedInputStream also closes the wrapped stream is.
			if(bis != null)
				bis.close();
		}
	}
	
	/**
	 * The key only selects the log message; the client always receives the same 400 text.
	 */
	private void error(
			HttpServletResponse response,
			String key) throws IOException
	{
		if(key != null)
			LOGGER.error(getBundleString(key));
		response.sendError(
				HttpServletResponse.SC_BAD_REQUEST,
				WebClientMessages.getEnglishString(
						"error.download.badRequest"
						));
		return;
	}
	
	/**
	 * Reads the Thumbnail bundle in the system log locale configured in DPASettings.
	 */
	public static String getBundleString(String key)
	{
		return ResourceBundle.getBundle(
				"com.evtenia.ga.core.godrive.Thumbnail",
				DPASettings.getCurrentSettings().getSystemLogLocale()
				).getString(key);
	}
}
