/*
 * Builds file-manager upload items by resolving each uploaded file against the working directory
 * stored in the session and applying the client's when-file-exists action. createFileItem reads
 * the request and parameterMap fields of the base processor; if whenFileExists_input is not in
 * parameterMap, RENAME is used. validateFileItem later checks the user's file permissions and
 * turns SKIPPED and ERROR outcomes into exceptions, so the choice made at creation is enforced at
 * validation.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.ghttps.servlets.WhenFileExists;
import com.evtenia.dpa.security.SecurityFilterRequestWrapper;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.upload.exception.FileAlreadyExistsException;
import com.evtenia.ga.core.upload.exception.FileUploadPermissionDeniedException;
import com.evtenia.gfaces.component.fileupload.FileSkippedException;

import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class FileManagerUploadRequestProcessor extends UploadRequestProcessor {

	public FileManagerUploadRequestProcessor() {
		super();
	}

	public FileItem createFileItem(String fieldName, String content, boolean formField, String name) throws FileUploadException {
		// getSession(false) never creates a session, so an anonymous request fails here rather
		// than getting an empty one.
		HttpSession session = request.getSession(false);

		if (session == null) {
			throw new FileUploadException("Session is null");
		}

		BaseFile working = (BaseFile) session.getAttribute("fm_working_directory");
		if (working == null) {
			throw new FileUploadException("Unable to determine working directory");
		}

		// Only the last path segment is kept, so a name carrying directories cannot resolve
		// outside the working directory.
		name = getBaseName(name);

		FileManagerFileItem item = null;
		try {
			BaseFile file = working.resolve(name);
			WhenFileExists action = WhenFileExists.RENAME;
			UploadMemoryItem parameter;

			// The form field is read as an UploadMemoryItem, so parameterMap must hold that type
			// under this key.
			parameter = (UploadMemoryItem) parameterMap.get("whenFileExists_input");

			if (parameter != null) {
				action = WhenFileExists.parse(parameter.getString());
			}

			// A file that does not exist is always created under its own name with status NONE.
			if (file.exists()) {
				switch (action) {
					case ERROR:
						item = new FileManagerFileItem(fieldName, content, formField, name, file);
						item.setWfeStatus(FileManagerFileItem.WFEStatus.ERROR);
						break;
					case OVERWRITE:
						item = new FileManagerFileItem(fieldName, content, formField, name, file);
						item.setWfeStatus(FileManagerFileItem.WFEStatus.OVERWRITTEN);
						break;
					case RENAME:
						// autoRename supplies a different target; the item is named after it, and
						// the clashing name is kept in originalName for reporting.
						BaseFile renamed = FileSystemUtilities.autoRename(file);
						item = new FileManagerFileItem(fieldName, content, formField, renamed.getName(), renamed);
						item.setWfeStatus(FileManagerFileItem.WFEStatus.RENAMED);
						item.setOriginalName(file.getName());
						break;
					case SKIP:
						// A skipped file still gets an item so the decision can be reported;
						// validateFileItem throws FileSkippedException for it.
						item = new FileManagerFileItem(fieldName, content, formField, name, file);
						item.setWfeStatus(FileManagerFileItem.WFEStatus.SKIPPED);
						break;
					default:
						throw new RuntimeException();
				}
			} else {
				item = new FileManagerFileItem(fieldName, content, formField, name, file);
				item.setWfeStatus(FileManagerFileItem.WFEStatus.NONE);
			}

			return item;
		} catch (FileSystemException e) {
			// File system failures are rethrown as FileUploadException with the same message and
			// cause.
			throw new FileUploadException(e.getMessage(), e);
		}
	}

	/**
	 * Strips everything up to the last slash or backslash, e.g. "a/b\c.txt" has indexes 1 and 3,
	 * so the substring from 4 gives "c.txt"; with no separator, max(-1, -1) + 1 = 0 keeps the
	 * whole name. Null or empty input is returned unchanged, while a result that is empty, "." or
	 * ".." (from "dir/" or "x\..") throws.
	 */
	private static String getBaseName(String name) throws FileUploadException {
		if (name == null || name.isEmpty()) {
			return name;
		}
		String baseName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (baseName.isEmpty() || ".".equals(baseName) || "..".equals(baseName)) {
			throw new FileUploadException("Invalid file name: " + name);
		}
		return baseName;
	}

	protected String[] getValidURIs() {
		return new String[] { "/tools/filemanager/FileManager.xhtml" };
	}

	public void validateFileItem(FileItem item) throws FileUploadException {
		// 3 = full file permissions; the upload filter runs ahead of the security filter, so the
		// signed-in user is read from the session as that filter's request wrapper does
		boolean denied = ((DefaultUserPrincipal) new SecurityFilterRequestWrapper(request).getUserPrincipal()).getFilePermissions() != 3;
		if (denied) {
			throw new FileUploadPermissionDeniedException("Permission Denied");
		}

		// The cast relies on items coming from createFileItem above, which always builds
		// FileManagerFileItem.
		FileManagerFileItem fmItem = (FileManagerFileItem) item;
		// The permission check runs before the status checks, so a denied user gets the permission
		// error even for a skipped file.
		if (fmItem.getWfeStatus() == FileManagerFileItem.WFEStatus.SKIPPED) {
			throw new FileSkippedException("File skipped");
		}

		if (fmItem.getWfeStatus() == FileManagerFileItem.WFEStatus.ERROR) {
			throw new FileAlreadyExistsException("File already exists");
		}
	}
}
