/*
 * Picks the upload request processor for a request's processor type and, as a side effect, sets
 * the per-file size cap on the supplied ServletFileUpload. Three types take the global maximum
 * from the current GHTTPS settings. The secure form type instead asks its processor for a cap tied
 * to the selected dropzone component found among the parsed items.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * The factory used to return an upload request processor for uploading
 * files to the Web client.
 */
public class WebClientUploadRequestProcessorFactory extends UploadRequestProcessorFactory
{
    @Override
    protected UploadRequestProcessor getProcessor(HttpServletRequest request, UploadRequestProcessorType type,
        ServletFileUpload servletFileUpload, List<FileItem> fileItems)
    {
        UploadRequestProcessor processor = null;
        // A type with no case here reaches the default and throws IllegalArgumentException, and a
        // null type throws NullPointerException from the switch itself.
        switch (type)
        {
            case GODRIVE:
                processor = new GoDriveUploadRequestProcessor();
                servletFileUpload.setFileSizeMax(GHTTPSSettings.getCurrentSettings().getMaxUploadFileSizeInBytes());
                break;
            case WEB_CLIENT:
                processor = new WebClientUploadRequestProcessor();
                servletFileUpload.setFileSizeMax(GHTTPSSettings.getCurrentSettings().getMaxUploadFileSizeInBytes());
                break;
            case SECURE_MAIL:
                processor = new SecureMailUploadRequestProcessor();
                servletFileUpload.setFileSizeMax(GHTTPSSettings.getCurrentSettings().getMaxUploadFileSizeInBytes());
                break;
            case SECURE_FORM:
                processor = new SecureFormUploadRequestProcessor();

                // Find the selectedDropzone generic upload component.
                UploadMemoryItem uploadMemoryItem = null;
                // Takes the first item whose field name is selectedDropzone_input; if none
                // matches, null is passed on to getUploadComponentMaxFileSize.
                for (FileItem fileItem : fileItems)
                {
                    if (fileItem.getFieldName().equals("selectedDropzone_input"))
                    {
                        // The matching item must be an UploadMemoryItem, or this cast throws
                        // ClassCastException.
                        uploadMemoryItem = (UploadMemoryItem)fileItem;
                        break;
                    }
                }

                SecureFormUploadRequestProcessor secureFormUploadRequestProcessor = (SecureFormUploadRequestProcessor)processor;
                servletFileUpload.setFileSizeMax(secureFormUploadRequestProcessor
                    .getUploadComponentMaxFileSize(request, uploadMemoryItem));
                break;
            default:
                throw new IllegalArgumentException("Invalid upload request processor type: " + type);
        }

        return processor;
    }
}
