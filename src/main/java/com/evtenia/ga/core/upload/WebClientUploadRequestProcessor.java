/*
 * Creates the file items for web client uploads into the user's current folder. For each file
 * part, createFileItem reads the folder, the when-file-exists setting and the user from the
 * existing session, then resolves the target in the user's file system. The outcome and the
 * permission result are recorded on a WebClientFileItem. validateFileItem later turns those
 * recorded outcomes into the matching exceptions before the parent's checks run. Accepted request
 * URIs are limited to the web client page.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.WebClientWhenFileExists;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.upload.exception.FileAlreadyExistsException;
import com.evtenia.ga.core.upload.exception.FileUploadPermissionDeniedException;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.common.WebClientSettings;
import com.evtenia.gfaces.component.fileupload.FileSkippedException;

import java.text.MessageFormat;

import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class WebClientUploadRequestProcessor extends GHTTPSUploadRequestProcessor
{
	/**
	 * Set on each createFileItem call, so it reflects the folder looked up for the latest file of
	 * the request.
	 */
	private ServiceFile targetDirectory = null;

	public FileItem createFileItem(String fieldName, String contentType, boolean isFormField, String filename)
			throws FileUploadException
	{

		// false means an upload never creates a session, and without one the item cannot be built.
		HttpSession session = this.request.getSession(false);

		if (session == null)
		{
			throw new FileUploadException("Session is null");
		}

		String targetDir = (String) session.getAttribute(SessionAttributes.WEB_CLIENT_CWD.getAttributeKey());

		if (targetDir == null)
		{
			throw new FileUploadException(
					WebClientMessages.getEnglishString("error.upload.unknownTarget"));
		}

		String wfeAction = (String) session
				.getAttribute(SessionAttributes.WHEN_FILE_EXISTS_ACTION.getAttributeKey());

		WebUserVO userVO = (WebUserVO) session.getAttribute("webUserVO");

		try
		{
			this.targetDirectory = userVO.getFileSystem().getFile(targetDir);

			if (this.targetDirectory == null)
			{
				throw new FileUploadException("Unable to determine working directory");
			}

			// A target that is missing, or is not a directory, fails with a message naming its
			// virtual path.
			if ((!this.targetDirectory.exists()) || (!this.targetDirectory.isDirectory()))
			{
				String message = MessageFormat.format(
						WebClientMessages.getEnglishString("error.invalidDirectory"),
						new Object[]
				{ this.targetDirectory.getServiceFileInfo().getVirtualPath() });

				throw new FileUploadException(message);
			}
		}
		catch (FileSystemException e)
		{
			throw new FileUploadException(e.getMessage(), e);
		}

		try
		{
			// Drops any client-side directory part, so "C:\\docs\\a.txt" and "../x/a.txt" both
			// become "a.txt".
			filename = getBaseName(filename);

			// The bare names "." and ".." would resolve to the folder itself or its parent, so
			// they are refused.
			if (".".equals(filename) || "..".equals(filename))
			{
				throw new FileUploadException("Invalid file name: " + filename);
			}

			ServiceFile file = this.targetDirectory.resolve(filename);

			// an explicit form choice wins over the session setting, which wins over the default
			WebClientWhenFileExists wfe = WebClientSettings.getInstance().getDefaultWfeAction();
			// A whenFileExists_input form field, if recorded in parameterMap, overrides the
			// session setting for this file.
			UploadMemoryItem memItem = (UploadMemoryItem) this.parameterMap.get("whenFileExists_input");

			if (memItem != null)
			{
				wfe = WebClientWhenFileExists.parse(memItem.getString());
			}
			else if (wfeAction != null)
			{
				wfe = WebClientWhenFileExists.parse(wfeAction);
			}

			WebUserSession ghttpsWebUserSession = GHTTPSEventUtilities.getGhttpsWebUserSession(request);
			
			WebClientFileItem result = null;
			
			if (file.exists())
			{
				switch (wfe)
				{
					// The item targets the name chosen by autoRename and keeps the taken name as
					// its original name. Write permission is checked on the renamed file, not the
					// existing one.
					case RENAME:
						ServiceFile outputFile = ServiceFileSystemUtilities.autoRename(file);

						result = new WebClientFileItem(fieldName, contentType, isFormField, outputFile.getName(), outputFile,ghttpsWebUserSession,GlobalContentScanService.SECURE_FOLDERS);

						result.setPermissionDenied(
								!outputFile.getServiceFileInfo().isWriteAllowed());

						result.setWfeStatus(WebClientFileItem.WFEStatus.RENAMED);

						result.setOriginalName(file.getName());

						break;
					// SKIP and ERROR only record the outcome here. validateFileItem turns them
					// into FileSkippedException and FileAlreadyExistsException.
					case SKIP:
						result = new WebClientFileItem(fieldName, contentType, isFormField, filename, file,ghttpsWebUserSession,GlobalContentScanService.SECURE_FOLDERS);

						result.setWfeStatus(WebClientFileItem.WFEStatus.SKIPPED);

						break;
					case ERROR:
						result = new WebClientFileItem(fieldName, contentType, isFormField, filename, file,ghttpsWebUserSession,GlobalContentScanService.SECURE_FOLDERS);

						result.setWfeStatus(WebClientFileItem.WFEStatus.ERROR);

						break;
					// Replacing an existing file checks overwrite permission rather than write
					// permission.
					case OVERWRITE:
						result = new WebClientFileItem(fieldName, contentType, isFormField, filename, file,ghttpsWebUserSession,GlobalContentScanService.SECURE_FOLDERS);

						if (!file.getServiceFileInfo().isOverwriteAllowed())
						{
							result.setPermissionDenied(true);
						}

						result.setWfeStatus(WebClientFileItem.WFEStatus.OVERWRITTEN);

						break;
					default:
						throw new RuntimeException();
				}

			}
			else
			{
				// A new file needs write permission in the target folder's view of the file.
				result = new WebClientFileItem(fieldName, contentType, isFormField, filename, file,ghttpsWebUserSession,GlobalContentScanService.SECURE_FOLDERS);

				if (!file.getServiceFileInfo().isWriteAllowed())
				{
					result.setPermissionDenied(true);
				}

				result.setWfeStatus(WebClientFileItem.WFEStatus.NONE);
			}

			result.setEncryptionInfo(EncryptedFolderCache.getInstance().getEncryptionInfo(file));
			result.setThrottled(true);
			result.setApplyDiskQuota(true);

			// result.getName() is the renamed name in the RENAME case, so the transfer is recorded
			// under the name the file is stored under.
			ServiceTransferInfo tInfo = new ServiceTransferInfo(result.getName(),1,GHTTPSServletUtilities.getCurrentUser(request).getId());
			result.setTransferInfo(tInfo);
			return result;
		}
		catch (FileSystemException e)
		{
			throw new FileUploadException(e.getMessage(), e);
		}
	}

	/**
	 * Checks run in a fixed order: permission, then skipped, then already exists, then the
	 * parent's checks, and the first failure throws. For example, NONE or RENAMED with permission
	 * denied gives "Write permission denied", and OVERWRITTEN gives "Overwrite permission denied".
	 */
	public void validateFileItem(FileItem item) throws FileUploadException
	{
		WebClientFileItem wcItem = (WebClientFileItem) item;
		if (wcItem.isPermissionDenied())
		{
			String message = null;
			switch (wcItem.getWfeStatus())
			{
				case NONE:
				case RENAMED:
					message = "Write permission denied";

					break;
				case OVERWRITTEN:
					message = "Overwrite permission denied";

					break;
				default:
					message = "Permission Denied";
			}

			throw new FileUploadPermissionDeniedException(message);
		}
		if (wcItem.getWfeStatus() == WebClientFileItem.WFEStatus.SKIPPED)
		{
			throw new FileSkippedException("File skipped");
		}
		if (wcItem.getWfeStatus() == WebClientFileItem.WFEStatus.ERROR)
		{
			throw new FileAlreadyExistsException("File already exists");
		}

		super.validateFileItem(item);
	}

	/**
	 * Compared against the context-relative URI, ignoring case, by validate.
	 */
	protected String[] getValidURIs()
	{
		return new String[]
		{ "/webclient/WebClient.xhtml" };
	}

	/**
	 * A null name passes through as null. Only the text after the later of the last '/' and the
	 * last '\\' is kept.
	 */
	private static String getBaseName(String filename)
	{
		if (filename == null)
		{
			return null;
		}

		int index = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));

		return filename.substring(index + 1);
	}

	/**
	 * Passes only when the session holds a WebUserVO that is allowed secure folders. A session
	 * without one fails.
	 */
	protected boolean validatePermission(HttpSession session)
	{
		WebUserVO user = (WebUserVO) session.getAttribute("webUserVO");

		return (user != null) && (user.isSecureFolderAllowed());
	}
}
