/*
 * Copies the selected GoDrive files and folders, one item at a time, into a destination directory
 * of the current user's file system. The destination and the when-file-exists choice come from the
 * CopyToFileManagerResponse. Files go through GoDriveAPI.copyFileFrom and folders through
 * GoDriveAPI.copyFolderFrom. For each outcome the code adds an info, warning or error message to
 * the page and fires the matching upload or create-folder event through GHTTPSEventUtilities. A
 * failure on one item clears successful but does not stop the loop, so later items are still
 * copied.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.DiskQuotaException;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.comm.request.CopyFileFromRequest;
import com.evtenia.ga.core.godrive.comm.request.CopyFolderFromRequest;
import com.evtenia.ga.core.godrive.comm.response.CopyFileFromResponse;
import com.evtenia.ga.core.godrive.comm.response.CopyFolderFromResponse;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.upload.exception.FileAlreadyExistsException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.CopyToFileManagerResponse;

import java.text.MessageFormat;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class GDCopyToSecureFoldersAction extends AbstractWebClientGoDriveAction
{
	/**
	 * Items to copy. A null array makes execute return at once and leaves successful untouched.
	 */
	private GoDriveItemUI items[] = null;
	/**
	 * Supplies the destination directory (getFile) and the when-file-exists action
	 * (getWhenFileExists) used for every item.
	 */
	private CopyToFileManagerResponse response = null;

	public GDCopyToSecureFoldersAction(GoDriveItemUI items[], CopyToFileManagerResponse response)
	{
		this.items = items;
		this.response = response;
	}

	public void execute()
	{
		if (items == null)
			return;

		WebClientFile destinationDir = response.getFile();
                // Passed unchanged to each file copy request. It is also compared with "overwrite"
                // to pick the permission-denied message.
                String action = response.getWhenFileExists();
                GoDriveItemUI item = null;
                // One timestamp is taken for the whole run, so every event fired for every item
                // carries the same time.
                long timestamp = System.currentTimeMillis();
                // The create-folder events take this servlet request, while the upload events take
                // userSession.
                HttpServletRequest request = UIUtilities.getRequest();
		ServiceFileSystem fileSystem = WebClientUIUtilities.getCurrentUserFileSystem();

		// Starts true and is only cleared inside the loop, so it ends true only when no item
		// failed.
		successful = true;
		for (int i = 0; i < items.length; i++)
		{
			item = items[i];
			// Files and folders take separate paths: a file copy has a single outcome, while a
			// folder copy returns lists of copied and failed entries.
			if (item.isFile())
			{
                            try
                            {
                        	// The destination is resolved again for each item from the chosen
                        	// directory's path.
                        	ServiceFile uploadDir = fileSystem.getFile(destinationDir.getPath());

				CopyFileFromRequest request_ = new CopyFileFromRequest(userSession, item.getUserId(), uploadDir, item.getVo(), action);
                            	CopyFileFromResponse response_ = GoDriveAPI.copyFileFrom(request_);

                            	// A failed copy fires the upload-failed event for the target path,
                            	// which is the destination path plus "/" plus the item name
                            	// ("/docs" and "a.txt" give "/docs/a.txt"). It then rethrows the
                            	// carried exception so the catch below picks the message.
                            	if(!response_.isSuccessful())
                                {
                                	GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(),
    									userSession,
    									timestamp,
    									fileSystem.getFile(destinationDir.getPath() + "/" + item.getName()),
    									response_.getException().getMessage());
                                    throw response_.getException();
                                }

                            	// The action actually taken decides the message. Overwrite, rename
                            	// and any other value also fire an upload-successful event, while
                            	// skip only adds an info message and fires no event.
                            	if(response_.getActionTaken().equals("overwrite"))
                                {
                                    UIUtilities.addInfo(MessageFormat.format(getBundleString("info.copyFile.overwriteSuccessful"), new Object[]{item.getName()}));
	    							GHTTPSEventUtilities.fireGhttpsUploadSuccessfulEvent(GHTTPSService.getInstance(),
		    														userSession,
		    														timestamp,
		    														fileSystem.getFile(destinationDir.getPath() + "/" + item.getName()),
		    														WebClientMessages.getEnglishString("log.info.fileUploaded"));
                                }
                                else if(response_.getActionTaken().equals("rename"))
                                {
                                    UIUtilities.addInfo(MessageFormat.format(getBundleString("info.copyFile.renameSuccessful"), new Object[]{item.getName()}));
	    							GHTTPSEventUtilities.fireGhttpsUploadSuccessfulEvent(GHTTPSService.getInstance(),
		    														userSession,
		    														timestamp,
		    														fileSystem.getFile(destinationDir.getPath() + "/" + item.getName()),
		    														WebClientMessages.getEnglishString("log.info.fileUploaded"));
                                }
                                else if(response_.getActionTaken().equals("skip"))
                                {
                                    UIUtilities.addInfo(MessageFormat.format(getBundleString("info.copyFile.skipSuccessful"), new Object[]{item.getName()}));
                                }
                                else
                                {  
	                            	UIUtilities.addInfo(MessageFormat.format(getBundleString("info.copyFile.successful"), new Object[]{item.getName()}));
	    							GHTTPSEventUtilities.fireGhttpsUploadSuccessfulEvent(GHTTPSService.getInstance(),
		    														userSession,
		    														timestamp,
		    														fileSystem.getFile(destinationDir.getPath() + "/" + item.getName()),
		    														WebClientMessages.getEnglishString("log.info.fileUploaded"));
                                }
                            }
                            catch(Exception e)
                            {
                            	// Any exception, whether thrown by the API or rethrown above,
                            	// clears successful and is mapped by type to one error message for
                            	// this item; the loop then moves on.
                            	successful = false;
                                if(e instanceof FileAlreadyExistsException)
                                	UIUtilities.addError(MessageFormat.format(getBundleString("error.copy.file.alreadyExists"), item.getName()));
                                else if(e instanceof PermissionDeniedException)
                                {
                                    // For a denied overwrite the message names the file; otherwise
                                    // it names the destination directory, falling back to its path
                                    // when it has no name.
                                    if(action.equals("overwrite"))
                                    	UIUtilities.addError(MessageFormat.format(getBundleString("error.copy.overwriteDenied"), item.getName()));
                                    else
                                    {
                                        String name = destinationDir.getName();
                                        if(name == null)
                                            name = destinationDir.getPath();
                                        	// This error is added whether or not the name was
                                        	// null; only the fallback assignment is conditional.
                                        	UIUtilities.addError(MessageFormat.format(getBundleString("error.copy.uploadDenied"), name));
                                    }
                                }
                                else if(e instanceof GoDriveLockException)
                                	UIUtilities.addError(MessageFormat.format(getBundleString("error.copy.file.locked"), item.getName()));
                                else if(e instanceof DiskQuotaException)
                                	UIUtilities.addError(getBundleString("error.upload.diskQuotaExceeded"));
                                else
                                	UIUtilities.addError(getBundleString("error.unknown"));
                            } 
			}
			else
			{
                            try
                            {
                                ServiceFile uploadDir = fileSystem.getFile(destinationDir.getPath());

				// Unlike the file request, the folder request takes the file system and no
				// when-file-exists action.
				CopyFolderFromRequest request_ = new CopyFolderFromRequest(userSession, item.getUserId(), uploadDir, item.getVo(), fileSystem);
                            	CopyFolderFromResponse response_ = GoDriveAPI.copyFolderFrom(request_);
                                // Events are fired only when something was copied. Copied files
                                // get an upload-successful event and copied folders a
                                // create-folder-successful event, both at the destination path
                                // plus "/" plus the entry name.
                                if(response_.getCopiedItems().size() > 0)
                                {
                                	Iterator<GoDriveItemVO> copiedIterator = response_.getCopiedItems().iterator();
                                	while(copiedIterator.hasNext())
                                    {
                                		GoDriveItemVO copiedItem = copiedIterator.next();
                                		if(copiedItem.isFile())
                                			GHTTPSEventUtilities.fireGhttpsUploadSuccessfulEvent(
        									GHTTPSService.getInstance(),
        									userSession,
        									timestamp,
        									fileSystem.getFile(destinationDir.getPath() + "/" + copiedItem.getName()),
        									WebClientMessages.getEnglishString("log.info.fileUploaded"));
                                		else
	                                		GHTTPSEventUtilities.fireGhttpsCreateFolderSuccessfulEvent(GHTTPSService.getInstance(), 
		        									request, 
		        									timestamp, 
		        									fileSystem.getFile(destinationDir.getPath() + "/" + copiedItem.getName()),
		        									WebClientMessages.getEnglishString("log.info.directoryCreated")); 
                                    }

                                	// If some entries failed, the info says the folder was
                                	// created; if none failed, it says the copy succeeded.
                                	if(response_.getFailedItems().size() > 0)
                                    {
	                                	UIUtilities.addInfo(MessageFormat.format(getBundleString("info.copyFolder.created"), item.getName()));
                                    }
                                    else
	                                	UIUtilities.addInfo(MessageFormat.format(getBundleString("info.copyFolder.successful"), item.getName()));
                                }
                                // Runs on an outright failure or a partial failure. Both clear
                                // successful and fire a failed event for each failed entry.
                                if(!response_.isSuccessful() || response_.getFailedItems().size() > 0)
                                {
                                    successful = false;
                                    // Only failed files are counted; failed folders fire an event
                                    // but do not add to the number shown in the warning.
                                    int failedCount = 0;
                                    Iterator<GoDriveItemVO> iterator = response_.getFailedItems().iterator();
                                    while(iterator.hasNext())
                                    {
                                    	GoDriveItemVO failedItem = iterator.next();
                                    	if(failedItem.isFile())
                                    	{
	                                		GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(
		    									GHTTPSService.getInstance(),
		    									userSession,
		    									timestamp,
		    									fileSystem.getFile(destinationDir.getPath() + "/" + failedItem.getName()),
	                                			WebClientMessages.getEnglishString("log.error.fileUploadFailed"));
	                                		failedCount++;
                                    	}
                                    	else
                                    	{
                                    		// The folder event carries the response's exception
                                    		// message when there is one, and otherwise the English
                                    		// mkdir-failed text.
                                    		GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), 
		        									request, 
		        									timestamp, 
		        									fileSystem.getFile(destinationDir.getPath() + "/" + failedItem.getName()),
		        									response_.getException() != null ? response_.getException().getMessage() : WebClientMessages.getEnglishString("log.error.mkdirFailed"));
                                    	}
                                    }
                                    // An outright failure rethrows to the catch below for an error
                                    // message, while a partial failure only adds a warning. For
                                    // example, three failed files and one failed subfolder under
                                    // "Projects" give the warning with 3 and "Projects".
                                    if(!response_.isSuccessful())
                                        throw response_.getException();
                                    else
                                    {
                                    	String message = MessageFormat.format(getBundleString("warn.copyFolder.failedPermission"), failedCount, item.getName());
                                        UIUtilities.addMessage(new Message(Message.Severity.WARN, message));
                                    }
                                }
                            }
                            catch(Exception e)
                            {
                            	// Uses the same type-to-message mapping as for files, with two
                            	// differences: the already-exists case uses the folder text, and
                            	// the permission case always names the destination directory with
                            	// the create-directory-denied text.
                            	successful = false;
                            	if(e instanceof FileAlreadyExistsException)
                                	UIUtilities.addError(MessageFormat.format(getBundleString("error.copy.folder.alreadyExists"), item.getName()));
                                else if(e instanceof PermissionDeniedException)
                                {
                                    String name = destinationDir.getName();
                                    if(name == null)
                                        name = destinationDir.getPath();
                                    	UIUtilities.addError(MessageFormat.format(getBundleString("error.copy.createDir.denied"), name));
                                }
                                else if(e instanceof GoDriveLockException)
                                	UIUtilities.addError(MessageFormat.format(getBundleString("error.copy.file.locked"), item.getName()));
                                else if(e instanceof DiskQuotaException)
                                	UIUtilities.addError(getBundleString("error.upload.diskQuotaExceeded"));
                                else
                                	UIUtilities.addError(getBundleString("error.unknown"));
                            } 
			}
		}
	}
}
