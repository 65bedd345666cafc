/*
 * Handles an authenticated device upload sent as a multipart stream. Parts are read in order with
 * the streaming commons-fileupload API. Form fields are read as strings and added as parameters to
 * the upload request, and the first file part triggers DeviceAPI.deviceUpload with that part's
 * stream. Form fields must therefore come before the file part to reach DeviceAPI.
 */
package com.evtenia.ga.ui.wc.godrive.servlets;

import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.ExternalDeviceResponse;
import com.evtenia.ga.core.godrive.device.ExternalDeviceUploadRequest;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

public class DeviceUploadServlet extends AbstractAuthenticatedDeviceServlet
{
	private static final long serialVersionUID = -3570946485947432872L;
	
	@Override
	protected void performAuthenticatedAction(HttpServletRequest request , HttpServletResponse response) throws Exception
	{
		// The upload request is created before parsing so that each form field can be added to it
		// as the iterator reaches it.
		ExternalDeviceUploadRequest deviceUploadRequest = generateUploadRequest(request);
		
		ServletFileUpload servletFileUpload = new ServletFileUpload();
		servletFileUpload.setHeaderEncoding("UTF-8");
		// Reading a file part past the configured maximum fails with a size-limit exception, which
		// propagates out of this method.
		servletFileUpload.setFileSizeMax(GHTTPSSettings.getCurrentSettings().getMaxUploadFileSizeInBytes());
		
		FileItemIterator iterator = servletFileUpload.getItemIterator(request);
		String charset = request.getCharacterEncoding();
		while(iterator.hasNext())
		{
			FileItemStream stream = iterator.next();
			String fieldName = stream.getFieldName();
			if(stream.isFormField())
			{
				String requestString = null;
				// Without a request charset, the field is decoded with the platform default
				// charset.
				if(charset != null)
					requestString = Streams.asString(stream.openStream() , charset);
				else
					requestString = Streams.asString(stream.openStream());
				deviceUploadRequest.addParameter(fieldName , requestString);
			}
			else // uploaded file
			{
				deviceUploadRequest.setFileItemStream(stream);
				ExternalDeviceResponse deviceUploadResponse = DeviceAPI.deviceUpload(deviceUploadRequest);
				response.setCharacterEncoding(request.getCharacterEncoding());
				processResponse(deviceUploadResponse , request.getSession() , response);
				// The loop stops at the first file, so later parts are never read; if there is no
				// file part, this method writes no response.
				break;
			}
		}
	}
}
