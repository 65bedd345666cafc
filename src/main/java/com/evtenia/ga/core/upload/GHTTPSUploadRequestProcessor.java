/*
 * Base for web-client upload processors: validateFileItem checks each file's name, and validate
 * requires a session whose user passes the subclass's validatePermission. Subclasses supply
 * validatePermission along with createFileItem and getValidURIs.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceUtilities;
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileNameLengthException;
import com.evtenia.ga.ui.wc.fileupload.FileUploadMessages;

import java.text.MessageFormat;

import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public abstract class GHTTPSUploadRequestProcessor extends UploadRequestProcessor {

	public void validateFileItem(FileItem item) throws FileUploadException {
		String name = item.getName();

		// A missing or empty name fails before the service's own name rules are consulted.
		if (StringUtilities.isEmpty(name)) {
			throw new FileUploadException(FileUploadMessages.getEnglishString("error.no.name"));
		}

		try {
			ServiceUtilities.validateFileName(GHTTPSService.getInstance(), name);
		} catch (ServiceException e) {
			// Any name rule failure from the service is reported as a FileExtensionException
			// carrying the service's message.
			throw new FileExtensionException(e.getMessage(), e);
		}

		// A name of exactly 128 characters passes; 129 or more fails.
		if (item.getName().length() > 128) {
			throw new FileNameLengthException(FileUploadMessages.getEnglishString("error.filenamelengthexceeded128"));
		}
	}

	public void validate() throws FileUploadException {
		// The base checks run first; the permission check only runs if they pass.
		super.validate();

		HttpSession session = request.getSession(false);
		// No session counts as no permission; the error message is formatted with the
		// context-relative URI.
		if (session != null && validatePermission(session)) {
			return;
		}

		String error = FileUploadMessages.getEnglishString("error.noPermission");
		throw new FileUploadException(MessageFormat.format(error, getContextRelativeURI()));
	}

	protected abstract boolean validatePermission(HttpSession session);
}
