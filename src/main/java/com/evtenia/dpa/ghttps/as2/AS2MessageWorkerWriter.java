/*
 * Decides where an incoming AS2 message's payloads are written and then stores them through
 * ASUtilities. validatePermissions must run first, because it resolves the upload directory and
 * the file-exists policy into fields that storeFiles reads. If storeFiles runs earlier, uploadDir
 * is still null. Both public methods report any failure to the project's event monitor and log it.
 * They then rethrow it as an ASException with a processed/error/processing-error disposition.
 */
package com.evtenia.dpa.ghttps.as2;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.ghttps.as.ASUtilities;
import com.evtenia.dpa.ghttps.as.WhenFileExists;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.ga.core.as.ASException;
import com.evtenia.ga.core.as.ASMessage;
import com.evtenia.ga.core.as.DispositionErrorType;
import com.evtenia.ga.core.as.DispositionModifier;
import com.evtenia.ga.core.as.DispositionType;
import com.evtenia.projects.context.ProjectContext;

import java.io.IOException;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AS2MessageWorkerWriter
{
	/**
	 * Set by validatePermissions and read by the private storeFiles when building folder paths.
	 */
	private ServiceFile uploadDir = null;
	private WhenFileExists whenFileExists = null;
	private AS2MessageWorkerContext as2MessageWorkerContext = null;
	private static Logger LOGGER = LoggerFactory.getLogger(AS2MessageWorkerWriter.class);
	
	public AS2MessageWorkerWriter(AS2MessageWorkerContext ctx) {
		as2MessageWorkerContext = ctx;
	}
	
    /**
     * Upload directory precedence: first the user's AS2 upload dir, trimmed, whenever it is
     * non-null, with an empty value still used. Next the recipient's default dir if it is
     * non-empty. Otherwise the file system's working directory.
     */
    public void validatePermissions()
        throws ASException {

        try {
            ServiceFileSystem fileSystem = as2MessageWorkerContext.getUser().getFileSystem();

            if (as2MessageWorkerContext.getUser().getAs2UploadDir() != null)
                uploadDir = fileSystem.getFile(as2MessageWorkerContext.getUser().getAs2UploadDir().trim());
            else if (!StringUtilities.isEmpty(as2MessageWorkerContext.getRecipient().getDefaultUploadDir()))
                uploadDir = fileSystem.getFile(as2MessageWorkerContext.getRecipient().getDefaultUploadDir().trim());
            else
                uploadDir = fileSystem.getWorkingDirectory();

            // A negative user value defers to the recipient's policy, while zero or above is the
            // user's own choice. For example, -1 takes the recipient's setting and 0 is parsed as
            // the user's.
            if (as2MessageWorkerContext.getUser().getAs2WhenFileExist() >= 0)
                whenFileExists = WhenFileExists.parse(as2MessageWorkerContext.getUser().getAs2WhenFileExist());
            else
                whenFileExists = WhenFileExists.parse(as2MessageWorkerContext.getRecipient().getWhenFileExists());

            // A directory that does not yet exist is accepted only when the file system allows
            // creating it. Otherwise the localized permission-denied text goes back as a
            // processing error. Nothing is created here.
            if (!uploadDir.exists() && !uploadDir.getServiceFileInfo().isMkDirAllowed())
            {
                String msg = as2MessageWorkerContext.getCreateDirPermissionDeniedError();
                throw new ASException(
                		DispositionType.PROCESSED,
                		DispositionModifier.ERROR,
                		DispositionErrorType.PROCESSING_ERROR,msg);
            }
        }
        catch (FileSystemException fe) {
        	ProjectContext.getInstance().getDrummondEventMonitor().setMessageReceivedError(fe.getMessage());
        	LOGGER.error(fe.getMessage(),fe);
            throw new ASException(
            		DispositionType.PROCESSED,
            		DispositionModifier.ERROR,
            		DispositionErrorType.PROCESSING_ERROR,null,"File System Exception: " + fe.getMessage(),fe);

        }
        catch (Exception e) {
        	ProjectContext.getInstance().getDrummondEventMonitor().setMessageReceivedError(e.getMessage());
        	LOGGER.error(e.getMessage(),e);
            throw new ASException(
            		DispositionType.PROCESSED,
            		DispositionModifier.ERROR,
            		DispositionErrorType.PROCESSING_ERROR,null,e.getMessage(),e);
        }
    }
		
	/**
	 * Only AS2Message instances are stored. Any other ASMessage type returns without writing
	 * anything.
	 */
	public void storeFiles(ASMessage message,WebUserSession session)
		throws ASException {
        try {

            if (message instanceof AS2Message)
            {
            	storeFiles((AS2Message)message,session);
            }
        }
        catch (FileSystemException fe) {
        	ProjectContext.getInstance().getDrummondEventMonitor().setMessageReceivedError(fe.getMessage());
        	LOGGER.error(fe.getMessage(),fe);
            throw new ASException(
            		DispositionType.PROCESSED,
            		DispositionModifier.ERROR,
            		DispositionErrorType.PROCESSING_ERROR,null,"File System Exception: " + fe.getMessage(),fe);

        }
        catch (Exception e) {
        	ProjectContext.getInstance().getDrummondEventMonitor().setMessageReceivedError(e.getMessage());
        	LOGGER.error(e.getMessage(),e);
            throw new ASException(
            		DispositionType.PROCESSED,
            		DispositionModifier.ERROR,
            		DispositionErrorType.PROCESSING_ERROR,null,e.getMessage(),e);
        }
    }

    /**
     * Records the virtual and physical upload folders on the message before writing. It then hands
     * the write, including the file-exists policy, to ASUtilities.storeFiles.
     */
    private void storeFiles(AS2Message message,WebUserSession session)
        throws IOException,MessagingException,ASException,FileSystemException {
        String virtualFolder = uploadDir.getServiceFileInfo().getVirtualPath();
        message.setVirtualFolder(virtualFolder);
        message.setPhysicalFolder(uploadDir.getAbsolutePath());
        ASUtilities as = new ASUtilities();
        as.storeFiles(message,uploadDir,virtualFolder,whenFileExists,session);
    }
}
