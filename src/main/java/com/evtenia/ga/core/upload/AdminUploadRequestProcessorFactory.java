/*
 * Chooses the upload processor for an administration request by processor type and sets the
 * per-file size limit on the given ServletFileUpload, so each type parses with its own limit.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.ga.core.settings.SettingsAPI;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class AdminUploadRequestProcessorFactory extends UploadRequestProcessorFactory {

	protected UploadRequestProcessor getProcessor(HttpServletRequest request, UploadRequestProcessorType type, ServletFileUpload upload, List<FileItem> parameterMap) {
		UploadRequestProcessor processor = null;

		switch (type) {
			case FILE_MANAGER:
				processor = new FileManagerUploadRequestProcessor();
				// The file manager limit comes from the admin security settings at call time.
				upload.setFileSizeMax(SettingsAPI.getAdminSecuritySettings().getFileManagerMaxUploadSizeInBytes());
				break;
			case BASIC:
				processor = new BasicUploadRequestProcessor();
				// 1024 * 1024 * 10 = 10,485,760 bytes, which fits in an int.
				upload.setFileSizeMax(1024 * 1024 * 10);
				break;
			case SOFTWARE_LIBRARY:
				processor = new SoftwareLibraryUploadRequestProcessor();
				// 1,073,741,824 bytes is 1024 cubed.
				upload.setFileSizeMax(1073741824L);
				break;
			default:
				// Any type not handled above fails immediately instead of returning null.
				throw new IllegalArgumentException("Invalid upload request processor type: " + type);
		}

		return processor;
	}
}
