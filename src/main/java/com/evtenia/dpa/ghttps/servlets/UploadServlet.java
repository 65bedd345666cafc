/*
 * Accepts one multipart file upload for a logged-in session and stores it in that session's
 * service file system. The single file part is streamed into a local temp file, and the temp file
 * is then renamed onto the target. An optional "to" form field names the target; without it, the
 * file goes into the working directory under its client-side name. Most failures fire an
 * upload-failed event and send a status code with a localized message, while success fires an
 * upload-successful event and sends 200. The temp file is removed whenever the rename did not
 * happen.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceLocalFile;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A servlet used to upload files.
 */
@Deprecated
public class UploadServlet extends HttpServlet {

	private static final long serialVersionUID = -7382114856076852135L;
	private static final Logger LOGGER = LoggerFactory.getLogger(UploadServlet.class);

	public UploadServlet() {
		
	}
	
	/**
     * Process a file upload request.
     */
    public void doPost(HttpServletRequest request,
        HttpServletResponse response) throws ServletException, IOException {
    	// One id is taken per request and passed to every event fired below.
    	long eventId = System.currentTimeMillis();
    	Locale locale = SystemInfo.getAdminInterfaceLocale();
    	
    	//authenticate the user...
    	if (!GHTTPSServletUtilities.isAuthenticated(request)) {
    		GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(GHTTPSService.getInstance(), request, eventId, Command.UPLOAD.getCode());
    		GHTTPSServletUtilities.sendResponse(response, 530,
    				GDXMessages.getNotLoggedInMessage(locale));
    		return;
        }
        // This rejection sends 550 without firing an event, unlike the later checks.
        if (!GHTTPSServletUtilities.isSecureFoldersAllowed(request)) {
        	GHTTPSServletUtilities.sendResponse(response, 550,
    				GDXMessages.getPermissionDeniedError(locale));
    		return;
        }
        // Get the file system for this session
        ServiceFileSystem fs = GHTTPSServletUtilities.getFileSystem(request);
        WebUserSession sess = GHTTPSEventUtilities.getGhttpsWebUserSession(request);
        
        //File uploads *must* be "multipart" requests, otherwise we won't be able to parse the request.
        if(!ServletFileUpload.isMultipartContent(request)) {
        	GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), sess, eventId, null,
        			"Request is not multi-part");
        	GHTTPSServletUtilities.sendResponse(response, 513,
					GDXMessages.getNotMultipartRequestError(locale));
            return;
        }
        ServletFileUpload upload = new ServletFileUpload();
        // The setting is in megabytes and is converted to bytes, so a setting of 5 gives 5242880.
        long maxSize = 1048576L * GHTTPSSettings.getCurrentSettings().getMaxUploadFileSize();
        
        // This is a per-file cap. It is enforced while the part is being read, so the error
        // surfaces from the copy below rather than from parsing.
        upload.setFileSizeMax(maxSize);
        
        // These locals are shared across loop iterations and with the catch and finally blocks,
        // which need tempFile and fileReceived for cleanup.
        String fileName = null;
        ServiceLocalFile tempFile = null;
        boolean fileReceived = false;
        ServiceFile outputFile = null;
        String targetPath = null;
        try {
            // Parse the request
            FileItemIterator iter = upload.getItemIterator(request);
            // Parts are read in the order sent. A "to" field that arrives before the file part is
            // checked before any bytes are stored.
            while (iter.hasNext()) {
                FileItemStream item = iter.next();

                String fieldName = item.getFieldName();
                
                if (item.isFormField()) {
                	// Form fields other than "to" are skipped without reading them.
                	if (fieldName.equalsIgnoreCase("to")) {
                		String path = Streams.asString(item.openStream());
                		// A blank or whitespace-only path is ignored, which leaves outputFile null
                		// so the working directory is used later.
                		if ((path != null) && (path.trim().length() > 0)) {
	                		try {
	                			outputFile = fs.getFile(path);
	                			targetPath = outputFile.getServiceFileInfo().getVirtualPath();
	                			// Only the last segment of the resolved virtual path is checked as
	                			// a file name.
	                			ServiceUtilities.validateFileName(GHTTPSService.getInstance(), FilenameUtils.getName(targetPath));
	        					// A new target needs write permission, and an existing one needs
	        					// overwrite permission. Either refusal sends 550.
	        					if (!outputFile.exists()) {
	        						if (!outputFile.getServiceFileInfo().isWriteAllowed()) {
	        							GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), sess, eventId, outputFile,
	        									"Write permission denied");
	        							GHTTPSServletUtilities.sendResponse(response, 550,
	        								GDXMessages.getPermissionDeniedError(locale));
	        							return;
	        						}
	        					} else if (!outputFile.getServiceFileInfo().isOverwriteAllowed()) {
	        						GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), sess, eventId, outputFile,
	        								"Overwrite permission denied");
    	        					GHTTPSServletUtilities.sendResponse(response, 550,
                    					GDXMessages.getPermissionDeniedError(locale));
	        						return;
	        					}
	        					GHTTPSService service = GHTTPSService.getInstance();
	        					try {
		        					// A target outside the user's allowed inbound area causes a
		        					// 565 response.
		        					ServiceUtilities.validateInboundDirectoryRestriction(GHTTPSServletUtilities.getCurrentUser(request), service, targetPath);
	        					} catch (ServiceException se) {
	        						GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(service, sess, eventId, outputFile, se.getMessage());
	        						GHTTPSServletUtilities.sendResponse(response, 565,
		                    			GDXMessages.getRestrictedToInboundError(locale, "/inbound"));
	        						return;
	        					}
	                		} catch (Throwable t) {
	                			GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), sess, eventId, null,
	                					t.getMessage());
	                			LOGGER.error(t.getMessage(), t);
	    	                	GHTTPSServletUtilities.sendResponse(response, 560,
	    	                			GDXMessages.getInvalidPathError(locale, path));
	    	                	return;
	                		}
                		}
                	}
                } else {
                	// A second file part is rejected with 510.
                	if (fileName != null) {
                		GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), sess, eventId, null, 
                				"Invalid request. Too many files sent");
                		GHTTPSServletUtilities.sendResponse(response, 510,
    	                		GDXMessages.getBadRequestError(locale));
    	                return;
                	}
                	// Any directory part the client sends is stripped, so "C:\docs\a.txt" becomes
                	// "a.txt".
                	fileName = FilenameUtils.getName(item.getName());
                	if (StringUtilities.isEmpty(fileName)) {
                		GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), sess, eventId, null, 
                				"Invalid request. No file name found");
                		GHTTPSServletUtilities.sendResponse(response, 510,
	                		GDXMessages.getBadRequestError(locale));
	                	return;
                	}
                	try {
            			ServiceUtilities.validateFileName(GHTTPSService.getInstance(), fileName);
                	} catch (ServiceException se) {
                		// This exception reaches the outer catch, which fires a failed event and
                		// sends 500 with its message.
                		throw new ServletValidationException(se.getMessage(), se);
                	}
                	// The temp file is created in the JVM's default temp directory. It is wrapped
                	// as a ServiceLocalFile by resolving its name against its parent directory.
                	File file = File.createTempFile("gdx", ".tmp");
                	tempFile = new ServiceLocalFile(file.getParentFile());
                	
                	tempFile = (ServiceLocalFile)tempFile.resolve(file.getName());
                	GHTTPSEventUtilities.fireGhttpsBeforeUploadEvent(GHTTPSService.getInstance(), request, tempFile);
                	try {
	                	OutputStreamOptions options = new OutputStreamOptions();
	                	options.setMonitored(true);
	                	options.setThrottled(true);
	                	tempFile.setTransferInfo(new ServiceTransferInfo(tempFile.getName(), 1, sess.getUserId()));
	                    // The copy is where the size cap trips. Commons FileUpload wraps
	                    // FileSizeLimitExceededException inside FileUploadIOException.
	                    FileUtilities.copy(item.openStream(), tempFile.getOutputStream(options));
                	} catch (FileUploadBase.FileUploadIOException e) {
                		Throwable t = e.getCause();
                		String message;
                		if (t instanceof FileUploadBase.FileSizeLimitExceededException) {
                			// The oversize message is always taken from the English resources and
                			// includes the file name and the limit in bytes.
                			message = MessageFormat.format(WebClientMessages.getEnglishString("error.exceedsMaxSize"), fileName, String.valueOf(maxSize));
                		} else {
                			message = t.getMessage();
                		}
                		// The rethrown ServletException is handled by the outer catch and sent as
                		// 500.
                		throw new ServletException(message, t);
                	}
                }
            }
            // A request with no file part, even one with a "to" field, ends here with 510.
            if (tempFile == null) {
            	GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), sess, eventId, null, 
            			"No files sent");
            	GHTTPSServletUtilities.sendResponse(response, 510,
                		GDXMessages.getBadRequestError(locale));
                return;
            }
            // With no usable "to" field, the target is the uploaded name inside the current
            // working directory. That directory must exist and must not be a plain file.
            if (outputFile == null) {
            	ServiceFile dir;
	            try {
					dir = fs.getWorkingDirectory();
	            } catch (Throwable t) {
            		GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), sess, eventId, null, 
                			t.getMessage());
	            	t.printStackTrace();
	            	// The error text uses the file system's current directory string, since dir
	            	// could not be obtained.
	            	GHTTPSServletUtilities.sendResponse(response, 560,
		            		GDXMessages.getInvalidPathError(locale, fs.getCurrDir()));
	                return;
	            }
				if (!dir.exists() || (dir.isFile())) {
					GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), sess, eventId, dir,
							"Target directory does not exist");
	            	GHTTPSServletUtilities.sendResponse(response, 562,
		            		GDXMessages.getInvalidDirError(locale, fs.getCurrDir()));
	                return;
				}
				// The inbound-directory check is repeated here because this target was never
				// checked in the loop.
				outputFile = dir.resolve(fileName);
				targetPath = outputFile.getServiceFileInfo().getVirtualPath();
				GHTTPSService service = GHTTPSService.getInstance();
    			try {
        			ServiceUtilities.validateInboundDirectoryRestriction(GHTTPSServletUtilities.getCurrentUser(request), service, targetPath);
				} catch (ServiceException se) {
					GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(service, sess, eventId, outputFile, se.getMessage());
					GHTTPSServletUtilities.sendResponse(response, 565,
            			GDXMessages.getRestrictedToInboundError(locale, "/inbound"));
					return;
				}
            }
            // Only an existing regular file is removed. If the target is a directory, it is left
            // alone and the rename decides the outcome.
            if (outputFile.exists() && outputFile.isFile()) {
            	outputFile.delete(); //if the file already exists, we delete it before renaming our temp file.
            }
            // fileReceived stays false unless the rename succeeds. The finally block relies on
            // this flag to decide whether to clean up.
            fileReceived = ServiceFileSystemUtilities.rename(tempFile, outputFile);
            if (fileReceived) {
            	GHTTPSEventUtilities.fireGhttpsUploadSuccessfulEvent(GHTTPSService.getInstance(), sess, eventId, outputFile, 
            			"File uploaded successfully");
            	GHTTPSServletUtilities.sendResponse(response, 200, 
    		        	"File '" + targetPath + "' was received successfully");
            } else {
            	GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), sess, eventId, outputFile, 
    					"Failed to rename the temp file " + tempFile + " to " + outputFile);
            	// The temp file is deleted here as well as in finally, whose own delete also
            	// covers the catch path.
            	tempFile.delete();
            	GHTTPSServletUtilities.sendResponse(response, 500,
                    "Error storing file: " + targetPath);
            }
        } catch(Throwable t) {
        	GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), sess, eventId,
        			this.getLoggedFile(request, fs, outputFile, fileName), t.getMessage());
        	LOGGER.error(t.getMessage(), t);
        	GHTTPSServletUtilities.sendResponse(response, 500,
		        	t.getMessage());
        	try {
        		if (tempFile != null) {
        			tempFile.delete();
        		}
        	} catch (FileSystemException e) {
        		LOGGER.error("Failed to delete temp file: " + e.getMessage(), e);
        	}
        } finally {
        	//if the file hasn't been "moved" to the user's home directory, we delete it
        	try {
	        	// Cleanup runs on every exit, including the early returns inside the loop. If
	        	// delete reports failure, the underlying file is scheduled for deletion at JVM
	        	// exit instead.
	        	if ((!fileReceived) && (tempFile != null)) {
	        		if (!tempFile.delete()) {
	        			tempFile.getWrappedFile().deleteOnExit();
	        		}
	        	}
            } catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
			}
        }
    }
    
    /**
     * The resolved target is returned when one exists. Otherwise the given name is looked up
     * through the file system, and null is returned when the name is null or the lookup throws.
     */
    private ServiceFile getLoggedFile(HttpServletRequest req, ServiceFileSystem fsys, ServiceFile outputFile, String targetPath) {
    	if (outputFile != null) {
    		return(outputFile);
    	}
    	if (targetPath == null) {
    		return(null);
    	}
    	try {
	    	return(fsys.getFile(targetPath));
    	} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
    	}
    	return(null);
    }
}
