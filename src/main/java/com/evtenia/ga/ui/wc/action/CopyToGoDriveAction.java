/*
 * Copies the selected web client files and folders into a chosen GoDrive folder. execute() builds
 * one CopyItemsToRequest from the current session, the user's file system and the user's domain
 * id, then hands it to GoDriveAPI.copyItemsTo. The response is turned into faces messages: one
 * info message per copied item, and one error per failed item, picked by the type of its
 * exception. A failure of the whole request is rethrown so that the outer catch clauses report it.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.ga.core.godrive.BeforeGoDriveUploadException;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveClientMessages;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.comm.request.CopyItemsToRequest;
import com.evtenia.ga.core.godrive.comm.response.CopyItemsToResponse;
import com.evtenia.ga.core.godrive.exceptions.InvalidItemNameException;
import com.evtenia.ga.core.godrive.exceptions.ItemTrashedException;
import com.evtenia.ga.core.godrive.exceptions.NameAlreadyExistsException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.core.godrive.exceptions.VolumeDiskQuotaException;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.GoDriveFolder;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

public class CopyToGoDriveAction extends AbstractWebClientAction {
	private List<WebClientFile> filesToCopy = null;
	private GoDriveFolder selectedFolder = null;
	
	public CopyToGoDriveAction(List<WebClientFile> filesToCopyParam, GoDriveFolder selectedFolderParam) {
		super();
		filesToCopy = filesToCopyParam;
		selectedFolder = selectedFolderParam;
	}

	@Override
	public void execute() {
		// Taken once before the copy and passed to every success event, so each event measures
		// from the start of the whole batch.
		long startTimeMillis = System.currentTimeMillis();

		ServiceFileSystem fileSystem = WebClientUIUtilities.getCurrentUserFileSystem();
		
		// The owner and target come from selectedFolder, so the files are copied into that
		// folder's user space, not the caller's.
		CopyItemsToRequest request = new CopyItemsToRequest(
				userSession,
				selectedFolder.getUserId(),
				filesToCopy,
				selectedFolder.getId(),
				fileSystem,
				WebClientUIUtilities.getCurrentUser().getDomain().getId());
		
		// The copy runs outside the try block, so an exception thrown by copyItemsTo itself is not
		// handled by the catches below.
		CopyItemsToResponse response = GoDriveAPI.copyItemsTo(request, WebClientUIUtilities.getBrowserLocale());
		
		try {
			// Rethrowing the stored exception sends a whole-request failure to the outer catch
			// clauses, which show a message for it without logging it.
			if (!response.isSuccessful()) {
				throw response.getException();
			}
			
			// Set once the request as a whole succeeded, even when no item was copied or some
			// items failed.
			successful = true;
			
			// An empty success list gets one error; the loop below then adds no info messages.
			if (response.getSuccessfulItems().size() == 0) {
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.copyToGoDrive.nofiles"));
			}
			
			for (WebClientFile copiedFile : response.getSuccessfulItems()) {
				if (copiedFile.isFile()) {
					UIUtilities.addInfo(MessageFormat.format(WebClientMessages.getLocalizedFacesString("copy.fileCopied"), copiedFile.getName(), selectedFolder.getName()));
					
		        	// Only files, not folders, fire a download-successful event, using the copied
		        	// file's path resolved against the user's file system.
		        	GHTTPSEventUtilities.fireGhttpsDownloadSuccessfulEvent(
		        		GHTTPSService.getInstance(), 
		        		userSession, 
		        		startTimeMillis, 
		        		fileSystem.getFile(copiedFile.getPath()), 
		        		WebClientMessages.getEnglishString("log.info.fileDownloaded"));				
				} else {
					UIUtilities.addInfo(MessageFormat.format(WebClientMessages.getLocalizedFacesString("copy.folderCopied"), copiedFile.getName(), selectedFolder.getName()));
				}
			}
			
			for (Map.Entry<WebClientFile, Exception> failedFile : response.getFailedItems().entrySet()) {
				try {
					// Each stored exception is rethrown so that the catch clauses sort it by type;
					// every branch logs it and adds one error, so processing goes on with the next
					// failed item.
					throw failedFile.getValue();					
				} catch (UserDiskQuotaException e) {
					LOGGER.error(e.getMessage(), e);
					UIUtilities.addError(GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(), "error.user.disk.quota.exceeded"));
				} catch (VolumeDiskQuotaException e) {
					LOGGER.error(e.getMessage(), e);					
					UIUtilities.addError(GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(), "error.volume.disk.quota.exceeded"));
				} catch (NoAccessException e) {
					LOGGER.error(e.getMessage(), e);
					UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.noaccess"), true);
				} catch (PermissionDeniedException e) {
					LOGGER.error(e.getMessage(), e);
					UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.permissionDenied"), true);
				} catch (GoDriveLockException e) {
					LOGGER.error(e.getMessage(), e);
					// The locked item's name and the target folder's name fill the message
					// placeholders.
					UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString("error.copy.itemLocked"), failedFile.getKey().getName(), selectedFolder.getName()));						
				} catch (ItemTrashedException e) {
					LOGGER.error(e.getMessage(), e);
					UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString("error.copy.itemDeleted"), e.getMessage()));						
				} catch (NameAlreadyExistsException e) {
					LOGGER.error(e.getMessage(), e);
					UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString("error.copy.folderAlreadyExists"), failedFile.getKey().getName(), selectedFolder.getName()));
				} catch (InvalidItemNameException e) {
					LOGGER.error(e.getMessage(), e);
					
					// The item type decides whether the file or the folder wording is shown.
					if (failedFile.getKey().isFile()) {
						UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString("error.copy.file.invalidName"), failedFile.getKey().getName()));						
					} else {
						UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString("error.copy.folder.invalidName"), failedFile.getKey().getName()));						
					}
				} catch (BeforeGoDriveUploadException e) {
					LOGGER.error(e.getMessage(), e);
					
					// The message text comes from the exception's own denial reason, not from a
					// bundle.
					UIUtilities.addError(e.getDenialReason());
				} catch (Exception e) {
					LOGGER.error(e.getMessage(), e);
					UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
				}
			}			
		} catch (ItemTrashedException e) {
			UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString("error.copy.itemDeleted"), e.getMessage()));						
		} catch (PermissionDeniedException e) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.permissionDenied"), true);						
		} catch (NoAccessException e) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.noaccess"), true);						
		} catch (Exception e) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));												
		}	
	}
	
}
