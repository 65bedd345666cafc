/*
 * Renames a file or directory in the current user's service file system, resolving newName as a
 * path in that same file system. It resolves both source and target, checks that the source exists
 * and that the matching rename permission for a file or directory is granted, then performs the
 * rename. Every exit after resolution shows a localized message and fires a rename event carrying
 * the request and start time. The event type is folder or file according to what is being renamed.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

public class RenameFileAction extends AbstractWebClientAction
{
	private WebClientFile file=null;
	private String newName=null;
	
	public RenameFileAction(WebClientFile file,String newName)
	{
		this.file=file;
		this.newName=newName;
	}
	
	public void execute()
	{
		// Captured before any work so every event fired, success or failure, carries the same
		// start time.
		long startProcessTime=System.currentTimeMillis();
		HttpServletRequest request=UIUtilities.getRequest() ;
		ServiceFileSystem fileSystem=WebClientUIUtilities.getCurrentUserFileSystem();
		ServiceFile svFile=null;
		ServiceFile newSVFile=null;
				
		try
		{
			svFile=fileSystem.getFile(file.getPath());
			// newName is trimmed in place, so "  report.txt " resolves as "report.txt"; a null
			// newName throws here and is reported through the catch below.
			newName=newName.trim();
			newSVFile=fileSystem.getFile(newName);
		}catch(Throwable t)
		{
			UIUtilities.addError(t,true);
			GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),request,
					startProcessTime,svFile,newSVFile,t.getMessage());
			return;
		}
		
		// The source's virtual path is read once and reused in every message that follows.
		String originalName=svFile.getServiceFileInfo().getVirtualPath();
		try
		{
			if(!svFile.exists())
			{
				UIUtilities.addError(MessageFormat.format(WebClientMessages.
						getLocalizedFacesString("error.rename.invalidFrom"),originalName),true);
				GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),request,
						startProcessTime,svFile,newSVFile,WebClientMessages.
						getEnglishString("log.error.objectNotFound"));
				return;
			}
			
			// Files and directories use separate permissions, so a user may be allowed to rename
			// files but not folders, or the other way round.
			if(svFile.isFile() && !svFile.getServiceFileInfo().isRenameFileAllowed())
			{
				UIUtilities.addError(MessageFormat.format(WebClientMessages.
						getLocalizedFacesString("error.rename.filePermission"),originalName),true);
				GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),request,
						startProcessTime,svFile,newSVFile,WebClientMessages.
						getEnglishString("error.permissionDenied"));
				return;
			}
			
			if(svFile.isDirectory() && !svFile.getServiceFileInfo().isRenameDirAllowed())
			{
				UIUtilities.addError(MessageFormat.format(WebClientMessages.
						getLocalizedFacesString("error.rename.dirPermission"),originalName),true);
				GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(),request,
						startProcessTime,svFile,newSVFile,WebClientMessages.
						getEnglishString("error.permissionDenied"));
				return;
			}
			
			// The target's virtual path is read before the rename, so the success and failure
			// messages both show it.
			String newNameVirtualPath=newSVFile.getServiceFileInfo().
				getVirtualPath();
			if(ServiceFileSystemUtilities.rename(svFile,newSVFile))
			{
				UIUtilities.addInfo(MessageFormat.format(WebClientMessages.
						getLocalizedFacesString("info.rename"),
						originalName,newNameVirtualPath));
				String message=MessageFormat.format(WebClientMessages.
						getEnglishString("log.info.objectRenamedTo"),
						newSVFile);
				// On success the event type is chosen from the renamed target, while the failure
				// branch below tests the source.
				if(newSVFile.isDirectory())
					GHTTPSEventUtilities.fireGhttpsRenameFolderSuccessfulEvent(GHTTPSService.getInstance(),request,
							startProcessTime,svFile,newSVFile,message);
				else
					GHTTPSEventUtilities.fireGhttpsRenameFileSuccessfulEvent(GHTTPSService.getInstance(),request,
							startProcessTime,svFile,newSVFile,message);
				successful=true;
			}
			else
			{
				UIUtilities.addError(MessageFormat.format(WebClientMessages.
						getLocalizedFacesString("error.rename"),originalName,
						newNameVirtualPath),true);
				if(svFile.isDirectory())
					GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(),request,
							startProcessTime,svFile,newSVFile,WebClientMessages.
							getEnglishString("log.error.objectNotRenamed"));
				else
					GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),request,
							startProcessTime,svFile,newSVFile,WebClientMessages.
						getEnglishString("log.error.objectNotRenamed"));
			}
		}catch(FileSystemException e)
		{
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"),true);
			LOGGER.error(e.getMessage(),e);
			GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(),request,
					startProcessTime,svFile,newSVFile,e.getMessage());
		}
	}
}
