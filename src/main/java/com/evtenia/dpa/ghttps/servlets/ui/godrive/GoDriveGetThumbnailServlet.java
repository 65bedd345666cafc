/*
 * Serves thumbnail bytes for an index given in request parameter "a", looking that index up in a
 * map of GoDriveGetThumbnailRequest objects held in the HTTP session. GET and POST behave the same
 * because doGet hands off to doPost. A missing session, parameter or map, or a non-numeric index,
 * ends in a 400 response through error(). An unknown or invalid entry, a file that does not exist,
 * or a FileSystemException yields the transparentImage bytes instead, sent as PNG with no-cache
 * headers.
 */
package com.evtenia.dpa.ghttps.servlets.ui.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveMediaType;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.GoDriveGetThumbnailRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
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

public class GoDriveGetThumbnailServlet extends HttpServlet {

	private static final long serialVersionUID = -7507471551856485971L;

	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveGetThumbnailServlet.class);
	
	/**
	 * Fallback body for every case where no real thumbnail can be streamed; it is decoded once at
	 * class load and shared by all requests.
	 */
	private static final byte[] transparentImage = Base64.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyFpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNS1jMDIxIDc5LjE1NDkxMSwgMjAxMy8xMC8yOS0xMTo0NzoxNiAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENDIChXaW5kb3dzKSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpBRjgxM0RBNDFGRTkxMUU0QjJDMDhDRkQ0RkVDQTNDMSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpBRjgxM0RBNTFGRTkxMUU0QjJDMDhDRkQ0RkVDQTNDMSI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOkFGODEzREEyMUZFOTExRTRCMkMwOENGRDRGRUNBM0MxIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOkFGODEzREEzMUZFOTExRTRCMkMwOENGRDRGRUNBM0MxIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+YU7XTAAAABBJREFUeNpi+P//PwNAgAEACPwC/tuiTRYAAAAASUVORK5CYII=".getBytes());

	public GoDriveGetThumbnailServlet() {
		super();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Passing false keeps the servlet from creating a session, since the thumbnail map can
		// only exist in one the client already has; with a null key, error() sends the 400 without
		// logging.
		HttpSession session = request.getSession(false);
		if (session==null) {
			error(response, null);
			return;
		}

		String parameter = request.getParameter("a");
		if (StringUtilities.isEmpty(parameter)) {
			error(response, "error.itemMissing");
			return;
		}

		int index = 0;
		// Any parse failure counts as an invalid file, including values outside int range such as
		// "99999999999".
		try {
			index = Integer.parseInt(parameter);
		}
		catch(Throwable t) {
			error(response, "error.invalidFile");
			return;
		}
	
		Object o = session.getAttribute(SessionAttributes.GODRIVE_GET_THUMBNAIL_REQUEST.getAttributeKey());
		if (o!=null && o instanceof Map<?,?>) {
			// The cast is unchecked, so get finds an entry only if the map really uses Integer
			// keys; a miss gives null and leads to the fallback image.
			@SuppressWarnings("unchecked")
			GoDriveGetThumbnailRequest gdgtiti = ((Map<Integer, GoDriveGetThumbnailRequest>)o).get(index);
			BufferedInputStream bis = null;
			ServletOutputStream os = response.getOutputStream();
			try {
				
				// Headers are set before any body bytes because they cannot change once the
				// response is committed; an Expires date of 0 marks the image as already stale.
				response.setContentType(GoDriveMediaType.PNG.getContentType());
				response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
				response.setHeader("Pragma", "no-cache");
				response.setDateHeader("Expires", 0);
				if (gdgtiti!=null && gdgtiti.isValid()) {
					BaseFile file = GoDriveAPI.getFile(gdgtiti);
					if (!file.exists()) {
						os.write(transparentImage);
					}
					else {			
						InputStreamOptions options = new InputStreamOptions();
						options.setMonitored(false);
						options.setThrottled(false);
						options.setEncryptionInfo(gdgtiti.getEncryptionInfo());
						bis = new BufferedInputStream(file.getInputStream(options), 16384);
						// Copies in 16384-byte chunks; read returns -1 at end of stream, and each
						// write sends only len bytes because the last read may fill the array only
						// partly.
						byte[] data=new byte[16384];
						int len=0;
						while ((len = bis.read(data))!=-1) {
							os.write(data,0,len);
						}
					}
				}
				else {
					os.write(transparentImage);
				}
				os.flush();
			}
			catch(FileSystemException e1) {
				// If some file bytes were already written before the failure, the fallback bytes
				// are appended after them.
				os.write(transparentImage);
			}
			catch (ClientAbortException e2) {
				// The client closed the connection, so nothing more can be sent and nothing is
				// logged.
				return;
			}
			catch(Throwable t) {
				LOGGER.error(t.getMessage(), t);
				throw new IOException(t.getMessage(), t);
			}
			finally{
				if (bis!=null) {
					bis.close();
				}
			}
		}
		else {
			error(response, "error.mapMissing");
		}
	}

	/**
	 * Logs the localized message for key when one is given, then always answers 400 with the same
	 * English bad-request text, whichever check failed.
	 */
	private void error(HttpServletResponse response, String key) throws IOException {
		if (key!=null) {
			String msg = getBundleString(key);
			LOGGER.error(msg);
		}
		response.sendError(HttpServletResponse.SC_BAD_REQUEST, 
			WebClientMessages.getEnglishString("error.download.badRequest"));
	}

	public static String getBundleString(String key) {
		// Reads from the Thumbnail bundle in the system log locale; getString throws
		// MissingResourceException for an unknown key.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.core.godrive.Thumbnail", 
				DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}
}
