/*
 * Stores each file part of a secure form upload as a disk-backed item in the caller's payload
 * directory, inside a subfolder named by the selected dropzone. createFileItem holds a lock keyed
 * by web-user session and form while it gets or creates the payload whose id sits in the session,
 * checks the dropzone and file name, and picks a free target name. Still under that lock, it
 * enforces the dropzone's file count and extension settings, runs the base validation and records
 * the file in the payload. The dropzone comes from the selectedDropzone_input entry already in
 * parameterMap, and is null when that entry is absent.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.commons.FileExtensionFilter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.filesystem.FileSizeUnit;
import com.evtenia.ga.core.locker.LockService;
import com.evtenia.ga.core.secureform.SFFileType;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.component.SFPropertyKey;
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileLimitException;
import com.evtenia.ga.data.db.secureform.ComponentVO;
import com.evtenia.ga.data.db.secureform.PayloadFileVO;
import com.evtenia.ga.data.db.secureform.PayloadVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.wc.fileupload.FileUploadMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class SecureFormUploadRequestProcessor extends GHTTPSUploadRequestProcessor {

	public SecureFormUploadRequestProcessor() {
		super();
	}

	public FileItem createFileItem(String fieldName, String contentType, 
			boolean isFormField, String fileName) throws FileUploadException {
		// The secure form must already be in the session, since its id is part of the lock key
		// below.
		SecureFormVO vo = (SecureFormVO)request.getSession().getAttribute(SessionAttributes.SECURE_FORM.getAttributeKey());
		String selectedDropzone = null;
				
		UploadMemoryItem dropzoneIdtem = (UploadMemoryItem)parameterMap.get("selectedDropzone_input"); 

		if(dropzoneIdtem != null)
			selectedDropzone = dropzoneIdtem.getString();
		
		WebUserVO webUser = GHTTPSServletUtilities.getCurrentUser(request);;
		WebUserSession webUserSession = GHTTPSEventUtilities.getGhttpsWebUserSession(request);
		WebClientFileItem item = null;
		ServiceFile sfile = null;
		// For example, session id "abc" and form id 7 give the key "abc7", so uploads from one
		// session to one form run one at a time through the block below.
		String key = webUserSession.getId() + String.valueOf(vo.getId());
		Lock lock = LockService.getInstance().getLocalLock(key);
		PayloadVO payload = null;
		

		try {
			lock.lock();
			// Getting the payload under the lock means two first uploads in one session do not
			// each create a temporary payload.
			payload = getPayload(webUserSession,vo);
			// Checked before the dropzone is used as a path segment in the next lines.
			checkDropzone(selectedDropzone);
			String name = toFileName(fileName);
			sfile = SecureFormAPI.getPayloadDirectory(payload).resolve(selectedDropzone);
			// The dropzone folder is made on the first file uploaded to it.
			if(!sfile.exists())
				sfile.mkdirs();
			
			sfile = sfile.resolve(name);
						
			// This item uses the requested name and is replaced below when that name is already
			// taken on disk.
			item = new WebClientFileItem(fieldName, contentType, isFormField, name,
					sfile, webUserSession, GlobalContentScanService.SECURE_FORMS);
			
			
			if (sfile.exists()) {
				ServiceFile renamedFile = ServiceFileSystemUtilities.autoRename(sfile);
				
				item = new WebClientFileItem(fieldName, contentType, isFormField, renamedFile.getName(),
						renamedFile, webUserSession, GlobalContentScanService.SECURE_FORMS);
				
				item.setWfeStatus(WebClientFileItem.WFEStatus.RENAMED);
				// The requested name is kept on the renamed item as its original name.
				item.setOriginalName(sfile.getName());
			} else {
				item.setWfeStatus(WebClientFileItem.WFEStatus.NONE);
			}
		
			item.setThrottled(true);
			item.setApplyDiskQuota(false);
			// Content is encrypted with the payload's own encryption info.
			item.setEncryptionInfo(payload.getEncryptionInfo());

			// Anonymous uploads are recorded with user id 0.
			if (webUser != null)
				item.setTransferInfo(new ServiceTransferInfo(item.getName(), 1, webUser.getId()));
			else
				item.setTransferInfo(new ServiceTransferInfo(item.getName(), 1, 0));

			// Both checks run after naming, so the extension check sees the final, possibly
			// renamed, name. The count stays exact because each upload's record is inserted under
			// the same lock.
			checkFileCount(vo);
			checkFileExtension(vo, item);

			// The base validation is called directly because this class's own validateFileItem
			// does nothing, so the check runs here, under the lock and before the record is
			// inserted.
			super.validateFileItem(item);
			insertTempPayloadFile(vo, item, payload.getPayloadId());
			// The target is made on disk while the lock is held, so a parallel upload of the same
			// name, whose content comes after the lock is released, is renamed and not written over it.
			item.getFile().createNewFile();
			
		} catch (CryptoException | FileSystemException e) {
			// FileUploadExceptions from the checks pass through unchanged; only crypto and file
			// system errors are wrapped here.
			throw new FileUploadException(e.getMessage(), e);
		} finally {
			lock.unlock();
		}
		
		return item;
	}	
		
	/**
	 * Returns the payload whose id is in the session attribute sfPayloadId, creating a temporary
	 * payload and storing its id on the first call.
	 */
	private PayloadVO getPayload(WebUserSession webUserSession, SecureFormVO vo) throws FileUploadException {
		PayloadVO payload = null;
		String payloadId = (String) request.getSession().getAttribute("sfPayloadId");

		try {
			if (payloadId == null) {
				WebUserVO webUser = GHTTPSServletUtilities.getCurrentUser(request);

				payload = SecureFormAPI.insertTempPayload(webUserSession, vo, webUser);

				request.getSession().setAttribute("sfPayloadId", payload.getPayloadId());
				// For an anonymous user, the new payload is also kept in the session's
				// tempDraftMap under its payload id.
				if(webUser == null) {
					@SuppressWarnings("unchecked")
					Map<String, PayloadVO> tempDraftMap = (Map<String, PayloadVO>) request.getSession().getAttribute("tempDraftMap");				

					if(tempDraftMap != null) {
						tempDraftMap.put(payload.getPayloadId(), payload);
					} else {
						tempDraftMap = new HashMap<String, PayloadVO>();	
						tempDraftMap.put(payload.getPayloadId(), payload);
					}
										
					// Setting the attribute again also stores a map that was just created.
					request.getSession().setAttribute("tempDraftMap", tempDraftMap);
				}
				
			} else {
					payload = SecureFormAPI.getPayloadDetails(payloadId);
			}
		} catch (Exception e) {
			throw new FileUploadException(e.getMessage(), e);
		}

		return payload;
	}

	/**
	 * Does nothing when called on its own; createFileItem calls the base validation itself while
	 * holding its lock.
	 */
	@Override
	public void validateFileItem(FileItem item) throws FileUploadException {
	}

	/**
	 * Keeps the dropzone a single folder name below the payload directory: "docs" passes, while
	 * ".", "..", "a/b" and "a\b" are rejected. A null dropzone passes.
	 */
	private static void checkDropzone(String dropzone) throws FileUploadException {
		if (dropzone != null && (dropzone.equals(".") || dropzone.equals("..")
				|| dropzone.indexOf('/') >= 0 || dropzone.indexOf('\\') >= 0))
			throw new FileUploadException("Invalid dropzone: " + dropzone);
	}

	/**
	 * Keeps only the text after the last '/' or '\', so "C:\dir\report.pdf" gives "report.pdf". An
	 * input ending in a separator, such as "dir/", gives an empty base and is rejected, while null
	 * returns null and "" stays "".
	 */
	private static String toFileName(String name) throws FileUploadException {
		if (name == null)
			return null;
		// With no separator, both lastIndexOf calls return -1, so the substring starts at 0 and
		// keeps the whole name.
		String baseName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (baseName.equals(".") || baseName.equals("..") || (baseName.isEmpty() && !name.isEmpty()))
			throw new FileUploadException("Invalid file name: " + name);
		return baseName;
	}

	/**
	 * Enforces the dropzone component's MAX_FILE_COUNT setting against the INPUT files already
	 * recorded for the session's payload. With no settings or no such key, there is no limit.
	 */
	private void checkFileCount(SecureFormVO vo) throws FileUploadException {
		String selectedDropzone = null;
		
		UploadMemoryItem dropzoneIdtem = (UploadMemoryItem)parameterMap.get("selectedDropzone_input"); 

		if(dropzoneIdtem != null)
			selectedDropzone = dropzoneIdtem.getString();
		
		Map<String, String> settings = vo.getFileUploadComponent(selectedDropzone).getSettings();
		int maxFileCount = -1;

		try {
			if (settings != null) {
				if (settings.get(SFPropertyKey.MAX_FILE_COUNT.getKey()) != null) {
					maxFileCount = Integer.valueOf(settings.get(SFPropertyKey.MAX_FILE_COUNT.getKey()));

					// Within createFileItem, getPayload has already put this id in the session.
					String payloadId = (String)request.getSession().getAttribute("sfPayloadId");

					if (payloadId != null) {
						int fileCount = SecureFormAPI.getPayloadFileCount(payloadId, vo.getFileUploadComponent(selectedDropzone).getComponentId(),
								SFFileType.INPUT);

						// Uses >= because the current file is not yet recorded: with a limit of 3
						// and 3 files recorded, the fourth upload is refused.
						if (fileCount >= maxFileCount) {
							throw new FileLimitException(FileUploadMessages.getEnglishString("exception.file.maxCount"), maxFileCount);
						}
					}
				}
			}
		} catch (DAOException e) {
			throw new FileUploadException(e.getMessage(), e);
		}
	}

	
	/**
	 * Rejects the item when the dropzone's ALLOWED_FILE_TYPES setting is non-empty and does not
	 * accept the item's name. An empty or absent setting accepts any name.
	 */
	private void checkFileExtension(SecureFormVO vo, FileItem item) throws FileExtensionException {
		String selectedDropzone = null;
		
		UploadMemoryItem dropzoneIdtem = (UploadMemoryItem)parameterMap.get("selectedDropzone_input"); 

		if(dropzoneIdtem != null)
			selectedDropzone = dropzoneIdtem.getString();

		String allowedExtensions = vo.getFileUploadComponent(selectedDropzone).getSettings().get(
				SFPropertyKey.ALLOWED_FILE_TYPES.getKey());

		if (!StringUtilities.isEmpty(allowedExtensions)) {
			FileExtensionFilter filter = new FileExtensionFilter(FileExtensionFilter.ExtensionFilterType.ACCEPT.getCode(),
					allowedExtensions, false, true, true);

			if (!filter.accept(item.getName())) {
				throw new FileExtensionException("File '" + item.getName() + "' is rejected due to File Extension policy.");
			}
		}
	}

	/**
	 * Records the file in the payload under the dropzone's component id and its VARIABLE_NAME
	 * setting, as an INPUT file.
	 */
	private void insertTempPayloadFile(SecureFormVO vo, WebClientFileItem item, String payloadId)
			throws FileUploadException {
		String selectedDropzone = null;
		UploadMemoryItem dropzoneIdtem = (UploadMemoryItem)parameterMap.get("selectedDropzone_input"); 

		if(dropzoneIdtem != null)
			selectedDropzone = dropzoneIdtem.getString();

		ComponentVO component = vo.getFileUploadComponent(selectedDropzone);
		PayloadFileVO payloadFileVO = new PayloadFileVO();

		payloadFileVO.setComponentId(component.getComponentId());
		payloadFileVO.setFileName(item.getName());
		// A size of -1 is stored because the content has not been received at this point.
		payloadFileVO.setFileSize(-1L);
		payloadFileVO.setFileType(SFFileType.INPUT);
		payloadFileVO.setPayloadId(payloadId);
		payloadFileVO.setVariableName(component.getSettings().get(SFPropertyKey.VARIABLE_NAME.getKey()));

		try {
			SecureFormAPI.insertPayloadFile(payloadFileVO);
		} catch (DAOException e) {
			throw new FileUploadException(e.getMessage(), e);
		}
	}
			
	/**
	 * Returns the dropzone's size limit in bytes, built from its MAX_FILE_SIZE number and
	 * MAX_FILE_SIZE_UNIT. The dropzone is read from the item passed in, not from parameterMap.
	 */
	public long getUploadComponentMaxFileSize(HttpServletRequest request, UploadMemoryItem item) {
		SecureFormVO vo = (SecureFormVO)request.getSession().getAttribute(SessionAttributes.SECURE_FORM.getAttributeKey());
		String selectedDropzone = null;
				
		if(item != null)
			selectedDropzone = item.getString();
		
		ComponentVO component = vo.getFileUploadComponent(selectedDropzone);
		String maxFileSize = component.getSettings().get(SFPropertyKey.MAX_FILE_SIZE.getKey());
		String maxFileSizeUnit = component.getSettings().get(SFPropertyKey.MAX_FILE_SIZE_UNIT.getKey());
		long maxSize = 0;
		
		if (maxFileSizeUnit != null) {
			FileSizeUnit fileSizeUnit = FileSizeUnit.parse(maxFileSizeUnit);
			
			if(maxFileSize != null)
				maxSize = fileSizeUnit.getBytes(Long.valueOf(maxFileSize));
		}
					
		// A missing unit, a missing size, or a size of "0" all leave 0, which is turned into
		// Long.MAX_VALUE, meaning no limit.
		if (maxSize == 0)
			maxSize = Long.MAX_VALUE;
		
		return maxSize;
	}

	@Override
	protected String[] getValidURIs() {
		// Only the secure form renderer page may post uploads to this processor.
		return new String[] {"/webclient/secureform/SecureFormRenderer.xhtml"};
	}

	@Override
	protected boolean validatePermission(HttpSession session) {
		// Without a secure form in the session, permission is refused.
		SecureFormVO vo = (SecureFormVO)session.getAttribute(SessionAttributes.SECURE_FORM.getAttributeKey());

		if(vo != null) {
			// A public form accepts anyone; otherwise the session must hold a web user allowed to
			// use secure forms.
			if(vo.isPublicAccess())
				return true;
			
			WebUserVO webUserVO = (WebUserVO)session.getAttribute("webUserVO");

			if(webUserVO != null)
				if(webUserVO.isSecureFormAllowed())
					return true;
		}
			
		return false;
	}
	
}
