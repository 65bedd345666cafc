/*
 * Deletes the selected web client files and folders from the current user's file system. execute()
 * checks the delete permission of each top-level entry, then calls delete(), which works through
 * folders depth-first. delete() returns counts of files deleted, folders deleted and failures,
 * which execute() adds up and reports as faces messages. Each delete attempt, whether it succeeds
 * or fails, fires a GHTTPS event carrying the item's size.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

public class DeleteFilesAction extends AbstractWebClientAction {
	private WebClientFile[] files = null;
	
	public DeleteFilesAction(WebClientFile[] files) {
		super();
		this.files = files;
	}

	@Override
	public void execute() {
		long startTimeMillis = System.currentTimeMillis();
		HttpServletRequest request = UIUtilities.getRequest();				
		ServiceFileSystem fsys = WebClientUIUtilities.getCurrentUserFileSystem();
		
		// A null or empty selection fires one failed event with no file and size 0, then returns
		// with successful left false.
		if ((files == null) || files.length == 0) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.delete.invalidRequest"));						
			GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), request, startTimeMillis, (ServiceFile) null, WebClientMessages.getEnglishString("log.error.missingParameter"), 0);
			return;
		}		
		
		try {
			int deletedFiles = 0;
			int deletedFolders = 0;
			int failedDeleted = 0;
			long physicalSize = 0;
			
			for (WebClientFile file : files) {
				ServiceFile serviceFile = fsys.getFile(file.getPath());				
				String logPath = serviceFile.getServiceFileInfo().getVirtualPath();
				// This holds only the size of the current entry, for its permission-failure event.
				physicalSize = serviceFile.getSize();		
				int[] results = {0,0,0};
				
				// A top-level entry without delete permission ends the loop. Entries that were
				// already handled stay deleted, later ones are not tried, and the summary and
				// successful = true still follow.
				if (serviceFile.isFile() && !serviceFile.getServiceFileInfo().isDeleteFileAllowed()) {
					String errMsgFmt = WebClientMessages.getLocalizedFacesString("error.delete.filePermission");
					String errMsg = MessageFormat.format(errMsgFmt, logPath);
					
					GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), request, startTimeMillis, serviceFile, WebClientMessages.getEnglishString("error.permissionDenied"), physicalSize);
					UIUtilities.addError(errMsg);
					break;
				}
				
				if (serviceFile.isDirectory() && !serviceFile.getServiceFileInfo().isDeleteDirectoryAllowed()) {
					String errMsgFmt = WebClientMessages.getLocalizedFacesString("error.delete.dirPermission");
					String errMsg = MessageFormat.format(errMsgFmt, logPath);
					
					GHTTPSEventUtilities.fireGhttpsDeleteFolderFailedEvent(GHTTPSService.getInstance(), request, startTimeMillis, serviceFile, WebClientMessages.getEnglishString("error.permissionDenied"), physicalSize);
					UIUtilities.addError(errMsg);
					break;						
				}
				
				// Index 0 counts deleted files, index 1 deleted folders and index 2 failures.
				results = delete(serviceFile, request);
				deletedFiles += results[0];
				deletedFolders += results[1];
				failedDeleted += results[2];
			}
			
			// The info message is added even when both counts are 0. For example, 3 files deleted
			// and 1 folder deleted fill the placeholders as 3 and 1.
			UIUtilities.addInfo(MessageFormat.format(WebClientMessages.getLocalizedFacesString("info.delete"), deletedFiles, deletedFolders));
			
			if (failedDeleted > 0) {
				UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString("error.delete"), failedDeleted));
			}
			
			// This is not reached only when a FileSystemException is thrown; per-item failures
			// still count as a successful run.
			successful = true;
		} catch (FileSystemException e) {
			GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), request, startTimeMillis, (ServiceFile) null, e.getMessage(), 0);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			LOGGER.error(e.getMessage(), e);				
		}
	}
	
	/**
	 * Deletes depth-first. All children are deleted before the folder, since the folder's own
	 * delete() can only succeed once it is empty. For example, a folder holding two deletable
	 * files returns {2,1,0}, and if one of those files is refused it returns {1,0,2}, because the
	 * folder delete then fails too.
	 */
	private int[] delete(ServiceFile file, HttpServletRequest request) throws FileSystemException {
		int[] result = {0,0,0};
		// The length is read before deleting, so the events still report the size the item had.
		long pSize = file.length();
		
		if (file.isDirectory()) {
			ServiceFile[] kids = file.listFiles();
			
			for (ServiceFile kid : kids) {
				int[] results = delete(kid, request);
				result[0] += results[0];
				result[1] += results[1];
				result[2] += results[2];
			}
			
			// Timing starts after the children are done, so the folder event measures only its own
			// delete call.
			long startTimeMillis = System.currentTimeMillis();
			if (file.delete()) {
				result[1]++;				
				GHTTPSEventUtilities.fireGhttpsDeleteFolderSuccessfulEvent(GHTTPSService.getInstance(), request, startTimeMillis, file, WebClientMessages.getEnglishString("log.info.directoryDeleted"), pSize);
			} else {
				result[2]++;								
				GHTTPSEventUtilities.fireGhttpsDeleteFolderFailedEvent(GHTTPSService.getInstance(), request, startTimeMillis, file, WebClientMessages.getEnglishString("log.error.directoryNotDeleted"), pSize);
			}
		} else {
			long startTimeMillis = System.currentTimeMillis();
			// Nested files are checked for delete permission here, but nested folders get no
			// directory permission check.
			if (!file.getServiceFileInfo().isDeleteFileAllowed()) {
				result[2]++;
				GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), request, startTimeMillis, file, WebClientMessages.getEnglishString("error.permissionDenied"), pSize);
			} else if (file.delete()) {
				result[0]++;								
				GHTTPSEventUtilities.fireGhttpsDeleteFileSuccessfulEvent(GHTTPSService.getInstance(), request, startTimeMillis, file, WebClientMessages.getEnglishString("log.info.fileDeleted"), pSize);
			} else {
				result[2]++;								
				GHTTPSEventUtilities.fireGhttpsDeleteFileFailedEvent(GHTTPSService.getInstance(), request, startTimeMillis, file, WebClientMessages.getEnglishString("log.error.fileNotDeleted"), pSize);
			}
		}
		
		return result;
	}	
}
