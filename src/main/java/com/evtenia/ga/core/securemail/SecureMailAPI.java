/*
 * Exposes secure-mail package, recipient and ignored-file operations as static methods, and each
 * one forwards its arguments to the SecureMailController method of the same name. Each returns the
 * controller's result unchanged. The class holds no state and adds no checks, so a DAOException
 * from the controller reaches the caller as is. SecureMailController is used without an import, so
 * it sits in this package, where the protected members of IgnoredPackageFileCache are visible to
 * it.
 */
package com.evtenia.ga.core.securemail;

import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.securemail.SecureMailSizeVO;
import com.evtenia.ga.ui.core.securemail.IgnoredPackageFileModal;
import com.evtenia.ga.ui.core.securemail.IgnoredPackageFileModalItem;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.List;

public class SecureMailAPI {

	/**
	 * limit and the domain list are forwarded untouched, so how they narrow or order the result is
	 * decided by the controller.
	 */
	public static List<PackageVO> getTopPackagesBySize(int limit, List<DomainVO> domains) throws DAOException {
		return SecureMailController.getTopPackagesBySize(limit, domains);
	}
	
	public static List<SecureMailSizeVO> getSecureMailSizeByUser(int limit, List<DomainVO> domains) throws DAOException {
		return SecureMailController.getSecureMailSizeByUser(limit, domains);
	}
	
	public static List<PackageVO> getRecentPackages(int limit, List<DomainVO> domains) throws DAOException {
		return SecureMailController.getRecentPackages(limit, domains);
	}

	public static IgnoredPackageFileModal getIgnoredPackageFileModal() {
		return SecureMailController.getIgnoredPackageFileModal();
	}	
	
	/**
	 * currentUser travels with the edited modal, and the boolean verdict is the controller's own.
	 */
	public static boolean saveIgnoredPackageFiles(DefaultUserPrincipal currentUser, IgnoredPackageFileModal ignoredPackageFileModal) throws DAOException {
		return SecureMailController.saveIgnoredPackageFiles(currentUser, ignoredPackageFileModal);
	}
	
	public static IgnoredPackageFileModalItem insertLocalIgnoredPackageFile(IgnoredPackageFileModal ignoredPackageFileModal, InputStream rawData, String name, long size) throws DAOException {
		return SecureMailController.insertLocalIgnoredPackageFile(ignoredPackageFileModal, rawData, name, size);
	}
	
	/**
	 * This returns nothing, so a caller can't tell from this call whether a reload succeeded.
	 */
	public static void refreshIgnoredPackageFileCache() {
		SecureMailController.refreshIgnoredPackageFileCache();
	}
	
	/**
	 * Verify if the package file is ignored.
	 * 
	 * @param stream file InputStream
	 * @param size file size
	 * @param fileName file name
	 * @return true if the file is ignored, otherwise false
	 * @throws DAOException
	 */
	public static boolean isPackageFileIgnored(InputStream stream, long size, String fileName) throws DAOException {
		// Two overloads share this name: this one takes a raw stream with its size and name, and
		// the one below takes a ServiceFile together with its PackageVO.
		return SecureMailController.isPackageFileIgnored(stream, size, fileName);
	}
	
	/**
	 * Verify if the package file is ignored.
	 * 
	 * @param file {@link ServiceFile}
	 * @param pkg {@link PackageVO}
	 * @return true if the file is ignored, otherwise false
	 * @throws DAOException
	 */
	public static boolean isPackageFileIgnored(ServiceFile file, PackageVO pkg) throws DAOException {
		return SecureMailController.isPackageFileIgnored(file, pkg);
	}	
	
	public static void createPackage(PackageVO vo, UserSession session) throws DAOException {
		SecureMailController.createPackage(vo, session);
	}
	
	public static void updatePackage(PackageVO vo) throws DAOException {
		SecureMailController.updatePackage(vo);
	}
	
	/**
	 * The int comes straight from the controller, and this method does not inspect it.
	 */
	public static int updatePackageSendStatus(String id, String sendStatus, Timestamp sendStatusTS) throws DAOException {
		return SecureMailController.updatePackageSendStatus(id, sendStatus, sendStatusTS);
	}
		
	public static void insertRecipients(List<PackageRecipientVO> recipients) throws DAOException {
		SecureMailController.insertRecipients(recipients);
	}
	
	public static void clearRecipients(String packageId) throws DAOException {
		SecureMailController.clearRecipients(packageId);
	}
	
	/**
	 * As with the send-status update, the int result is passed back without any check here.
	 */
	public static int updateRecipient(PackageRecipientVO recipientVo) throws DAOException {
		return SecureMailController.updateRecipient(recipientVo);
	}
	
	public static PackageRecipientVO getRecipient(String address) throws DAOException {
		return SecureMailController.getRecipient(address);
	}
	
	/**
	 * loadChildren is only forwarded, so what gets loaded with the package is decided by the
	 * controller.
	 */
	public static PackageVO getPackageDetails(String id, boolean loadChildren) throws DAOException {
		return SecureMailController.getPackageDetails(id, loadChildren);
	}
	
	public static List<PackageFileVO> getPackageFiles(String packageId) throws DAOException {
		return SecureMailController.getPackageFiles(packageId);
	}
}
