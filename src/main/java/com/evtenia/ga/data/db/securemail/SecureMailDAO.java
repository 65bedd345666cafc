package com.evtenia.ga.data.db.securemail;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.gofast.common.StringUtilities;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Static facade that assembles package records from the per-table DAO classes; all calls share the
 * caller's connection.
 */
public class SecureMailDAO {

	/**
	 * Retrieve top packages
	 * 
	 * @param maxRows
	 * @param domains
	 * @return
	 * @throws DAOException
	 */
	public static List<PackageVO> getTopPackagesBySize(Connection con, int maxRows, List<DomainVO> domains) throws DAOException {

		List<PackageVO> packages = PackageDAOImpl.getTopPackagesBySize(con, maxRows, domains);

		// Files and recipients are loaded with two extra queries per package, so cost grows with
		// maxRows.
		for (PackageVO vo : packages) {
			vo.setFiles(PackageFileDAOImpl.getFiles(con, vo.getId()));
			vo.setRecipients(PackageRecipientDAOImpl.getRecipients(con, vo.getId()));
		}

		return packages;
	}

	/**
	 * Get the list of package recipient
	 * 
	 * @param con
	 * @param packageId
	 * @return
	 * @throws DAOException
	 */
	public static List<PackageRecipientVO> getRecipients(Connection con, String packageId) throws DAOException {
		return PackageRecipientDAOImpl.getRecipients(con, packageId);
	}

	/**
	 * Retrieve the list Secure Mail disk usage by user
	 * 
	 * @param con
	 * @param maxRows
	 * @param domains
	 * @return
	 * @throws DAOException
	 */
	public static List<SecureMailSizeVO> getSecureMailSizeByUser(Connection con, int maxRows, List<DomainVO> domains) throws DAOException {
		return PackageDAOImpl.getSecureMailSizeByUser(con, maxRows, domains);
	}

	/**
	 * Create package
	 * 
	 * @param con
	 * @param vo
	 * @throws DAOException
	 * @throws CryptoException
	 */
	public static void createPackage(Connection con, PackageVO vo) throws DAOException, CryptoException {

		String packageId = PackageDAOImpl.insert(con, vo);

		// The id returned by the insert is used as the encryption UUID, so the message below must
		// be written after this line.
		vo.getEncryptionInfo().setUuid(packageId);

		// Add package to address
		PackageToAddressDAOImpl.insertToAddress(con, packageId, vo.getToAddress());

		// Add package cc address if any
		if (!StringUtilities.isEmpty(vo.getCcAddress()) || vo.getStatus().equals(PackageStatus.DRAFT) || (vo.getStatus().equals(PackageStatus.TEMPLATE)))
			PackageCCAddressDAOImpl.insertCCAddress(con, packageId, vo.getCcAddress());

		// Add package bcc address if any
		if (!StringUtilities.isEmpty(vo.getBccAddress()) || vo.getStatus().equals(PackageStatus.DRAFT) || (vo.getStatus().equals(PackageStatus.TEMPLATE)))
			PackageBCCAddressDAOImpl.insertBCCAddress(con, packageId, vo.getBccAddress());

		// Create the message contained in the package
		PackageMessageDAOImpl.insertMessage(con, vo.getSanitizedMessage(), packageId, vo.getEncryptionInfo());
	}

	/**
	 * Update the package
	 * 
	 * @param con
	 * @param vo
	 * @throws DAOException
	 */
	public static void updatePackage(Connection con, PackageVO vo) throws DAOException {

		// Unlike createPackage, cc and bcc are updated unconditionally, which assumes their rows
		// already exist.
		PackageDAOImpl.update(con, vo);

		// Update package to address
		PackageToAddressDAOImpl.updateToAddress(con, vo.getId(), vo.getToAddress());

		// Update package cc address
		PackageCCAddressDAOImpl.updateCCAddress(con, vo.getId(), vo.getCcAddress());

		// Update package bcc address
		PackageBCCAddressDAOImpl.updateBCCAddress(con, vo.getId(), vo.getBccAddress());

		PackageMessageDAOImpl.updateMessage(con, vo.getSanitizedMessage(), vo.getId(), vo.getEncryptionInfo());
	}

	/**
	 * Update the package status
	 * 
	 * @param con
	 * @param packageId
	 * @param packageStatus
	 * @param modifiedOn
	 * @return
	 * @throws DAOException
	 */
	public static int updatePackageSendStatus(Connection con, String packageId, String packageStatus, Timestamp modifiedOn) throws DAOException {
		return PackageDAOImpl.updatePackageSendStatus(con, packageId, packageStatus, modifiedOn);
	}

	/**
	 * Insert the new package recipients
	 * 
	 * @param con
	 * @param recipients
	 * @throws DAOException
	 */
	public static void insertRecipients(Connection con, List<PackageRecipientVO> recipients) throws DAOException {
		PackageRecipientDAOImpl.insertRecipients(con, recipients);
	}

	/**
	 * Remove the recipients from the table
	 * 
	 * @param con
	 * @param packageId
	 * @throws DAOException
	 */
	public static void clearRecipients(Connection con, String packageId) throws DAOException {
		PackageRecipientDAOImpl.clearRecipients(con, packageId);
	}

	/**
	 * Update the recipient tracking information
	 * 
	 * @param con
	 * @param vo
	 * @return
	 * @throws DAOException
	 */
	public static int updateRecipient(Connection con, PackageRecipientVO vo) throws DAOException {
		return PackageRecipientDAOImpl.updateRecipient(con, vo);
	}

	/**
	 * Returns the recipient info
	 * 
	 * @param con
	 * @param packageId
	 * @return
	 * @throws DAOException
	 */
	public static PackageRecipientVO getRecipient(Connection con, String packageId) throws DAOException {
		return PackageRecipientDAOImpl.getRecipient(con, packageId);
	}

	/**
	 * Returns package info
	 * 
	 * @param con
	 * @param packageId
	 * @param withFiles
	 * @return
	 * @throws DAOException
	 */
	public static PackageVO getPackageDetails(Connection con, String packageId, boolean withFiles) throws DAOException {

		// Address and message lookups below use the encryption info read here, so the details
		// query must come first.
		PackageVO vo = PackageDAOImpl.getDetails(con, packageId);

		vo.setToAddress(PackageToAddressDAOImpl.getToAddress(con, packageId));
		vo.setCcAddress(PackageCCAddressDAOImpl.getCCAddress(con, packageId));
		vo.setBccAddress(PackageBCCAddressDAOImpl.getBCCAddress(con, packageId));
		vo.setMessage(PackageMessageDAOImpl.getMessage(con, packageId, vo.getEncryptionInfo()));

		if (withFiles) {
			vo.setFiles(PackageFileDAOImpl.getFiles(con, packageId));
		} else {
			vo.setFiles(new ArrayList<PackageFileVO>());
		}

		vo.setRecipients(PackageRecipientDAOImpl.getRecipients(con, packageId));

		return vo;
	}

	public static List<PackageFileVO> getPackageFiles(Connection con, String packageId) throws DAOException {
		return PackageFileDAOImpl.getFiles(con, packageId);
	}
}
