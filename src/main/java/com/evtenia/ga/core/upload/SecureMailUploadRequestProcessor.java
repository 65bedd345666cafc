/*
 * Stores each file part of a secure mail upload as a disk-backed item in the folder of the
 * session's package, creating the package and its folder on first use. createFileItem gets the
 * package, strips the client path from the name and picks a free name under a per-package lock,
 * creating the empty target before releasing it. validateFileItem then runs the base checks and
 * inserts a stubbed file record for the package, storing the returned row id on the item. All of
 * these read the package id from the session attribute attachToPackage.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.locker.LockService;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.upload.exception.FileDirectoryNotFoundException;
import com.evtenia.ga.core.upload.exception.FileLimitException;
import com.evtenia.ga.core.upload.exception.FileNameLengthException;

import java.util.concurrent.locks.Lock;

import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

public class SecureMailUploadRequestProcessor extends GHTTPSUploadRequestProcessor {
	public SecureMailUploadRequestProcessor() {
		super();
	}
	
	/**
	 * The name check and rename are done under a per package lock, so two uploads of the same name
	 * do not both see the target as free.
	 */
	public FileItem createFileItem(String fieldName, String contentType, boolean isFormField, String fileName) throws FileUploadException {
		try {
			// Creates the package and its folder when the session has none yet.
			PackageVO packageVO = getPackage();
			String name = toFileName(fileName);
			ServiceFile sfile = packageVO.getPackageFolder().resolve(name);
			WebUserSession webUserSession = GHTTPSEventUtilities.getGhttpsWebUserSession(request);					
			WebClientFileItem item = null;
			// The lock is per package, so uploads into different packages do not wait on each
			// other.
			Lock nameLock = LockService.getInstance().getLocalLock("PackageFileName_" + packageVO.getId());
			
			try {
			nameLock.lock();
			if (sfile.exists()) {
				ServiceFile renamedFile = ServiceFileSystemUtilities.autoRename(sfile);
				
				item = new WebClientFileItem(fieldName, contentType, isFormField, renamedFile.getName(),
						renamedFile, webUserSession, GlobalContentScanService.SECURE_MAIL);
				
				item.setWfeStatus(WebClientFileItem.WFEStatus.RENAMED);
				item.setOriginalName(sfile.getName());
			} else {
				item = new WebClientFileItem(fieldName, contentType, isFormField, name,
						sfile, webUserSession, GlobalContentScanService.SECURE_MAIL);
				
				item.setWfeStatus(WebClientFileItem.WFEStatus.NONE);
			}				
			// The target is made on disk while the lock is held, as its content comes after the
			// lock is released.
			item.getFile().createNewFile();
			} finally {
				nameLock.unlock();
			}

			// These settings need no lock, as they touch only this item.
			item.setThrottled(true);
			item.setApplyDiskQuota(false);
			
			// Content is encrypted only for secure packages.
			if (packageVO.isSecure())
				item.setEncryptionInfo(packageVO.getEncryptionInfo());

			WebUserVO webUserVO = GHTTPSServletUtilities.getCurrentUser(request);
			
			// Anonymous uploads are recorded with user id 0.
			if (webUserVO != null)
				item.setTransferInfo(new ServiceTransferInfo(item.getName(), 1, webUserVO.getId()));
			else
				item.setTransferInfo(new ServiceTransferInfo(item.getName(), 1, 0));
	
			return item;
		} catch (FileNameLengthException fnle) {
			throw fnle;
		} catch (FileLimitException fle) {
			throw fle;
		} catch (FileSystemException fse) {
			throw new FileUploadException(fse.getMessage(), fse);
		}
	}
	
	/**
	 * Keeps the text after the last '/' or '\', so "docs/a.txt" gives "a.txt". An input ending in
	 * a separator is rejected, null returns null, and "" stays "".
	 */
	private static String toFileName(String name) throws FileUploadException {
		if (name == null)
			return null;
		String baseName = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (baseName.equals(".") || baseName.equals("..") || (baseName.isEmpty() && !name.isEmpty()))
			throw new FileUploadException("Invalid file name: " + name);
		return baseName;
	}

	@Override
	public void validateFileItem(FileItem item) throws FileUploadException {
		// Base checks run first, so the record below is only inserted for an item that passed
		// them.
		super.validateFileItem(item);
		PackageDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
		
		// Needs an existing session, because getSession(false) does not create one.
		HttpSession session = request.getSession(false);
		String id = (String)session.getAttribute("attachToPackage");
		// This lock is keyed by session, so record inserts from one session run one at a time.
		Lock lock = LockService.getInstance().getLocalLock("PackageCount_" + session.getId());
		
		try {
			lock.lock();
			PackageVO packageVO = SecureMailAPI.getPackageDetails(id, true);			
			PackageFileVO packageFileVO = new PackageFileVO();
			
			packageFileVO.setFileName(item.getName());
			packageFileVO.setFileSize(item.getSize());
			packageFileVO.setPackageId(packageVO.getId());
			packageFileVO.setStubbed(true);

			// The cast relies on the item having come from createFileItem as a WebClientFileItem.
			int rowID = dao.insertFile(packageVO, packageFileVO);
			((WebClientFileItem)item).setRowID(rowID);
		} catch (Throwable e) {
			throw new FileUploadException(e.getMessage(), e);
		} finally {
			lock.unlock();
		}
	}
			
	/**
	 * Loads the session's package and ensures its folder exists, throwing
	 * FileDirectoryNotFoundException when the folder is still absent after creation.
	 */
	private PackageVO getPackage() throws FileUploadException {
		PackageVO packageVO = null;
		HttpSession session = request.getSession(false);
		
		try {
			packageVO = SecureMailAPI.getPackageDetails(getPackageId(session), true);
		} catch (DAOException e) {
			throw new FileUploadException(e.getMessage(), e);
		}

		try {
			ServiceFile packageFolder = packageVO.getPackageFolder();

			PackageUtilities.createPackageFolder(packageFolder);

			if (!packageFolder.exists())
				throw new FileDirectoryNotFoundException();
		} catch (Exception e) {
			throw new FileDirectoryNotFoundException(e.getMessage(), e);
		}

		return packageVO;
	}
	
	/**
	 * Returns the session's package id, creating a new package from the default one when there is
	 * none. The lock on the bare session id keeps two first uploads from creating two packages.
	 */
	private String getPackageId(HttpSession session) throws FileUploadException {
		String returnID = null;
		Lock lock = LockService.getInstance().getLocalLock(session.getId());
		try {
			lock.lock();
			String id = (String)session.getAttribute("attachToPackage");

			if (id == null) {
				try {
					PackageVO packageVO = PackageUtilities.getDefaultPackage();

					packageVO.setId(null);
					
					WebUserVO webUserVO = GHTTPSServletUtilities.getCurrentUser(request);
					
					// A signed-in sender gives the package its from-address and domain, while an
					// anonymous one gets the domain-agnostic domain.
					if (webUserVO != null) {
						packageVO.setFromAddress(webUserVO.getEmail());
						packageVO.setDomain(webUserVO.getDomain());
					} else {
						packageVO.setDomain(DomainAPI.getAgnosticDomain());
					}

					SecureMailAPI.createPackage(packageVO,
							WebUserSessionUtilities.getWebUserSession(request));

					PackageUtilities.createPackageFolder(packageVO.getPackageFolder());

					session.setAttribute("attachToPackage", packageVO.getId());

					// The id comes from packageVO after createPackage, so that call must fill it
					// in.
					returnID = packageVO.getId();
				} catch (Exception e) {
					throw new FileUploadException(e.getMessage(), e);
				}
			} else {
				returnID = id;
			}
		} finally {
			lock.unlock();
		}
		
		return returnID;
	}

	@Override
	protected String[] getValidURIs() {
		return new String[]{"/webclient/Compose.xhtml",
							       "/webclient/ReplyAnonymous.xhtml",
							       "/webclient/RequestFiles.xhtml",
							       "/webclient/SendFiles.xhtml"};
	}

	@Override
	protected boolean validatePermission(HttpSession session) {
		// URIs are compared in lower case, so differences in letter case do not matter.
		String URI = getContextRelativeURI().toLowerCase();
		
		// The reply, request and send pages allow uploads without a signed-in user, while Compose
		// needs a web user allowed to send mail.
		if(URI.equals("/webclient/ReplyAnonymous.xhtml".toLowerCase())) {
			return true;
		} else if(URI.equals("/webclient/RequestFiles.xhtml".toLowerCase())) {
			return true;
		} else if(URI.equals("/webclient/SendFiles.xhtml".toLowerCase())) {
			return true;
		} else if(URI.equals("/webclient/Compose.xhtml".toLowerCase())) {
			WebUserVO webUserVO = (WebUserVO)session.getAttribute("webUserVO");

			if(webUserVO != null)
				if(webUserVO.isSendMailAllowed())
					return true;
		}
		
		return false;
	}
}
