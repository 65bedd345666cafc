package com.evtenia.ga.core.encfolders;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.adminlog.AdminLogEncryptedFolderWorker;
import com.evtenia.ga.core.backups.BackupInformation;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.gofast.GoFastSettings;
import com.evtenia.ga.core.secureform.SecureFormsSettings;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.encfolders.EncryptedFolderDAO;
import com.evtenia.ga.data.db.encfolders.EncryptedFolderVO;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Controller for managing encrypted folders.
 */
public class EncryptedFolderController {

	/**
	 * Activates encryption for the specified folder. A new key is generated if
	 * requested, then a worker is run to encrypt the folder, in the background
	 * when a progress monitor is given.
	 * 
	 * @param folder           the underlying folder path.
	 * @param principal        the principal used to resolve the folder.
	 * @param info             the encryption information.
	 * @param backupInfo       structured data of backing up the folder.
	 * @param backup           whether to perform a backup of the folder.
	 * @param progressMonitor  the monitor for the progress of this operation.
	 * @param session          user session associated with the operation.
	 * @throws FileSystemException
	 * @throws IOException
	 * @throws DAOException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws CryptoException
	 */
	public static void activateFolder(String folder, DefaultPrincipal principal, EncryptionInformation info,
			BackupInformation backupInfo, boolean backup, EncryptedFolderProgressMonitor progressMonitor,
			UserSession session)
			throws FileSystemException, IOException, DAOException, NoSuchAlgorithmException, InvalidKeySpecException,
			CryptoException {
		
		// Replaces any supplied key material with a freshly generated one, so the stored key and
		// UUID below always match what the worker encrypts with.
		if (info.isAutoGenerateKey()) {
			info.setEncryptionInfo(new StandardEncryptionInfo(SystemInfo.getProviderName()));
		}
		EncryptedFolderVO efvo = new EncryptedFolderVO();
		efvo.setPath(folder);
		efvo.setEncryptedKey(info.getEncryptionInfo().getEncryptedKey());
		efvo.setUuid(info.getEncryptionInfo().getUuid());
		efvo.setCreatedBy(principal.getName());
		
		EncryptedFolderWorker worker = new ActivateEncryptedFolderWorker(folder, principal, efvo,  
				info.getEncryptionInfo(), backupInfo, backup, progressMonitor, session);
		// With a monitor the worker runs as a daemon thread and this method returns at once; the
		// caller polls the monitor. Without one the work runs on the calling thread and exceptions
		// reach the caller.
		if (progressMonitor != null) {
			worker.setName("EncryptFolder");
			worker.setDaemon(true);
			worker.start();
		} else {
			worker.execute();
		}
	}

	/**
	 * Deactivates the encryption for the specified folder. A worker is run to
	 * decrypt the folder, in the background when a progress monitor is given.
	 * 
	 * @param efvo             the encrypted folder value object
	 * @param info             structured data of restoring the folder
	 * @param principal        the principal associated with the operation
	 * @param restore          whether to restore the folder contents from backup
	 * @param progressMonitor  the monitor for the progress of this operation.
	 * @param session          user session associated with the operation.
	 * @throws FileSystemException
	 * @throws IOException
	 * @throws DAOException
	 * @throws CryptoException
	 */
	public static void deactivateFolder(EncryptedFolderVO efvo, BackupInformation info, DefaultPrincipal principal,
			boolean restore, EncryptedFolderProgressMonitor progressMonitor, UserSession session)
			throws FileSystemException, IOException, DAOException, CryptoException {
		
		// Same threading rule as activation: a monitor means background execution, otherwise
		// synchronous.
		EncryptedFolderWorker worker = new DeactivateEncryptedFolderWorker(efvo, info, principal, restore, 
				progressMonitor, session);
		
		if (progressMonitor != null) {
			worker.setName("DecryptFolder");
			worker.setDaemon(true);
			worker.start();
		} else {
			worker.execute();
		}
	}

	/**
	 * Returns a list of all encrypted folders.
	 * 
	 * @return the list of {@link EncryptedFolderVO}
	 * @throws DAOException
	 */
	protected static List<EncryptedFolderVO> getFolders() throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return EncryptedFolderDAO.getFolders(conn);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Inserts a new {@link EncryptedFolderVO} into the system.
	 * 
	 * @param efvo    the new {@link EncryptedFolderVO}
	 * @param session user session requesting the new encrypted folder record
	 * @throws DAOException
	 */
	protected static void insert(EncryptedFolderVO efvo, UserSession session) throws DAOException {
		Connection conn = null;
		try {
			// Auto-commit is off so the record and its admin log entry commit or roll back
			// together.
			conn = RDBMSDataSource.getConnection(false);
			EncryptedFolderDAO.insert(conn, efvo);
			insertAdminLogEncryptedFolderEntry(conn, efvo, true, session);
			RDBMSDataSource.commit(conn);
		} catch (DAOException dae) {
			RDBMSDataSource.rollback(conn);
			throw dae;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		// Runs only after a successful commit, so the cache is never refreshed for a rolled-back
		// insert.
		SystemWorkerDispatcher.refreshCache(CacheType.ENCRYPTED_FOLDER_CACHE);
	}

	/**
	 * Deletes the encrypted folder record from the system. This operation will not
	 * impact contents of the already encrypted folder.
	 * 
	 * @param efvo    the {@link EncryptedFolderVO} to be removed from the system
	 * @param session user session requesting record deletion
	 * @return the number of affected records
	 * @throws DAOException
	 */
	protected static int delete(EncryptedFolderVO efvo, UserSession session) throws DAOException {
		Connection conn = null;
		int nbRecords = 0;
		try {
			conn = RDBMSDataSource.getConnection(false);
			// The admin log is written even if no row matched the id; the returned count tells the
			// caller.
			nbRecords = EncryptedFolderDAO.delete(conn, efvo.getId());
			insertAdminLogEncryptedFolderEntry(conn, efvo, false, session);
			RDBMSDataSource.commit(conn);
		} catch (DAOException dae) {
			RDBMSDataSource.rollback(conn);
			throw dae;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
		// Refreshed only after commit; a DAOException skips the refresh.
		SystemWorkerDispatcher.refreshCache(CacheType.ENCRYPTED_FOLDER_CACHE);
		return nbRecords;
	}

	/**
	 * Validates the specified encrypted folder does not already exist on the
	 * system, or is an invalid location (for example, is parent/child of an already
	 * encrypted folder).
	 * 
	 * @param folder    the folder to be validated
	 * @param principal the principal used to resolve the folder
	 * @throws BasicValidationException thrown if the folder is invalid, and
	 *                                  provides details on why the folder failed
	 */
	public static void validateFolder(String folder, DefaultPrincipal principal) throws BasicValidationException {
		try {
	        if (StringUtilities.isEmpty(folder)) {
	            throw new BasicValidationException(EncryptedFolderCoreMessages.getString("error.folderPathRequired"));
	        }
			// Network paths resolve as well as local ones, so later comparisons may see resource
			// URLs rather than file paths.
			BaseFile baseFile = FileSystemUtilities.resolveLocalOrNetworkFile(-1, folder, principal);
			if (!baseFile.exists() || baseFile.isFile()) {
				throw new BasicValidationException(EncryptedFolderCoreMessages.getString("error.folderDoesNotExist"));
			}

			// A filesystem root has no parent and is rejected outright.
			if (baseFile.getParentFile() == null) {
				String msg = MessageFormat.format(EncryptedFolderCoreMessages.getString("error.invalidDirectoryRoot"),
						baseFile);
				throw new BasicValidationException(msg);
			}

			String ncfolder = EncryptedFolderUtilities.canonicalizedPath(baseFile);
			String canon = handleCase(ncfolder);
			String separator = baseFile.getSeparator();
			// A trailing separator makes prefix tests match whole path segments: "/data/a/" does
			// not prefix "/data/ab".
			String slashCanon = getFolderSWPath(canon, separator);
			File goHome = new File(SystemInfo.GOANYWHERE_HOME);
			String goSlashCanon = getFolderSWPath(handleCase(goHome.getCanonicalPath()), separator);
			
			// The install directory itself is allowed here, but none of its ancestors.
			validateApplicationFolder(canon, 
					FileSystemUtilities.resolveLocalFile(-1, goHome.getPath()), true);
			
			// Folders inside the install directory are invalid unless some domain's web docs or
			// workspace directory contains them, checked in the loop below.
			boolean isValid = !canon.startsWith(goSlashCanon);
			List<DomainVO> domains = DomainAPI.getDomains();
			for (Iterator<DomainVO> it = domains.iterator(); it.hasNext();) {
				DomainVO domainVO = it.next();
				validateApplicationFolder(canon, domainVO.getProjectsDirectory(), false);
				if (!isValid) {
					BaseFile webDocsDir = domainVO.getWebDocsDirectory();
					String docsCanon = handleCase(webDocsDir.getPath());
					String workCanon = handleCase(domainVO.getWorkspaceDirectory().getPath());
					isValid = canon.equals(docsCanon) || canon.startsWith(getFolderSWPath(docsCanon, webDocsDir.getSeparator()));
					// The workspace prefix uses the local separator, while web docs use the
					// separator of their own file.
					isValid = isValid || canon.equals(workCanon) || canon.startsWith(getFolderSWPath(workCanon, File.separator));
				}
			}
			
			if (!isValid) {
				String msg = MessageFormat.format(EncryptedFolderCoreMessages.getString("error.invalidDirectoryApplication"),canon);
				throw new BasicValidationException(msg);
			}

			validateApplicationFolder(canon, DPASettings.getCurrentSettings().getPackagesDirectory(), false);
			validateApplicationFolder(canon,LogManagerSettings.getInstance().getLogsDirectory(), false);
			validateApplicationFolder(canon,DPASettings.getCurrentSettings().getDocumentsDirectory(), false);
			validateApplicationFolder(canon,GAFileUtilities.resolveFile(GoDriveAPI.getVolume().getPath()), false);
			validateApplicationFolder(canon,DPASettings.getCurrentSettings().getIndexDirectory(), false);
			validateApplicationFolder(canon,DPASettings.getCurrentSettings().getMonitorsDirectory(), false);
			
			if(GoFastSettings.getInstance().isGoFastEnabled()) {
				validateApplicationFolder(canon,GoFastSettings.getInstance().getGoFastOverflowDirectory(), false);
			}
			
			validateApplicationFolder(canon,SecureFormsSettings.getInstance().getFormsDirectory(), false);
			
			// Each existing record blocks an exact match, a descendant of the new folder, or an
			// ancestor of it.
			List<EncryptedFolderVO> encVOs = getFolders();
			for (Iterator<EncryptedFolderVO> it = encVOs.iterator(); it.hasNext();) {
				EncryptedFolderVO efvo = it.next();
				String canonFolder = handleCase(efvo.getPath());
				if (canonFolder.equals(canon)) {
					String msg = MessageFormat.format(EncryptedFolderCoreMessages.getString("error.alreadyEncrypted"),canon);
					throw new BasicValidationException(msg);
				}
				if (canonFolder.startsWith(slashCanon)) {
					String msg = MessageFormat.format(EncryptedFolderCoreMessages.getString("error.childAlreadyEncrypted"),efvo.getPath(),canon);
					throw new BasicValidationException(msg);
				}
				BaseFile encFile = null;
				String canonEnc = null;
				try {
					encFile = FileSystemUtilities.resolveLocalOrNetworkFile(-1, efvo.getPath(), principal);
					canonEnc = handleCase(getFolderSWPath(encFile));
				} catch (FileSystemException fse) {
					canonEnc = getFolderSWPath(handleCase(efvo.getPath()), "/");
				}
				// Because canonEnc ends with a separator, this catches only true ancestors; exact
				// matches were already rejected above.
				if (canon.startsWith(canonEnc)) {
					String msg = MessageFormat.format(EncryptedFolderCoreMessages.getString("error.parentAlreadyEncrypted"),efvo.getPath());
					throw new BasicValidationException(msg);
				}
			}

		} catch (IOException ex) {
			throw new BasicValidationException(ex.getMessage(), ex);
		} catch (FileSystemException ex) {
			throw new BasicValidationException(ex.getMessage(), ex);
		} catch (DAOException ex) {
			throw new BasicValidationException(ex.getMessage(), ex);
		}
	}

	// Lowercases the folder on Windows or OS/400, and for SMB/share resources.
	private static String handleCase(String folder) {
		// Case-insensitive platforms and SMB or share URLs compare in lowercase so
		// differently-cased spellings of one folder match.
		boolean isCasePossible = (SystemInfo.isWindows() || SystemInfo.isOS400());
		if (isCasePossible || 
			folder.startsWith("resource:smb://") || folder.startsWith("resource:share://")) 
		{
			return folder.toLowerCase();
		}
		return folder;
	}

	/**
	 * Resolves a plain File to a BaseFile so it goes through the same checks.
	 */
	private static void validateApplicationFolder(String folder, File appDir, boolean allowExactMatch) throws BasicValidationException {
		try {
			validateApplicationFolder(folder, FileSystemUtilities.resolveLocalFile(-1, appDir.getPath()), allowExactMatch);
		} catch (FileSystemException ex) {
			throw new BasicValidationException(ex.getMessage(), ex);
		}
	}

	/**
	 * Rejects the application directory itself, unless allowExactMatch is set, anything beneath
	 * it, and every ancestor of it up to the root.
	 */
	private static void validateApplicationFolder(String folder, BaseFile appDir, boolean allowExactMatch) throws BasicValidationException {
		try {
			String testFolder = folder;
			boolean caseTransform = SystemInfo.isWindows() || SystemInfo.isOS400();
			String appDirPath = null;
			if (appDir instanceof SMBNetworkFile) {
				SMBNetworkFile ss = (SMBNetworkFile) appDir;
				// SMB files compare by resource URL, always lowercased, matching handleCase for
				// SMB paths.
				appDirPath = ss.getResourceUrl().toLowerCase();
			} else {
				appDirPath = appDir.getPath();
				appDirPath = caseTransform ? appDirPath.toLowerCase() : appDirPath;
			}

			if (folder.equals(appDirPath)
					|| (!allowExactMatch && testFolder.startsWith(getFolderSWPath(appDirPath, appDir.getSeparator())))) {
				String msg = MessageFormat.format(EncryptedFolderCoreMessages.getString("error.invalidDirectoryApplication"),testFolder);
				throw new BasicValidationException(msg);
			}

			BaseFile goAnywhereHome = appDir.getParentFile();
			while (goAnywhereHome != null) {
				if (appDir instanceof SMBNetworkFile) {
					// Ancestors are cast the same way as appDir, assuming the parent of an SMB
					// file is also an SMB file.
					SMBNetworkFile ss = (SMBNetworkFile) goAnywhereHome;
					appDirPath = ss.getResourceUrl().toLowerCase();
				} else {
					appDirPath = goAnywhereHome.getPath();
					appDirPath = caseTransform ? appDirPath.toLowerCase() : appDirPath;
				}

				if (folder.equals(appDirPath)) {
					String msg = MessageFormat.format(EncryptedFolderCoreMessages.getString("error.invalidDirectoryApplication"),testFolder);
					throw new BasicValidationException(msg);
				}

				goAnywhereHome = goAnywhereHome.getParentFile();
			}
		} catch (FileSystemException ex) {
			throw new BasicValidationException(ex.getMessage(), ex);
		}
	}

	private static String getFolderSWPath(BaseFile folder) throws FileSystemException {
		return getFolderSWPath(EncryptedFolderUtilities.canonicalizedPath(folder),folder.getSeparator());
	}

	/**
	 * Appends the separator only when it is missing, e.g. "C:\data" becomes "C:\data\" and "C:\"
	 * stays as is.
	 */
	private static String getFolderSWPath(String folderPath, String separator) {
		return folderPath.endsWith(separator) ? folderPath : folderPath + separator;
	}

	/**
	 * Generates an administrator log for the specified encrypted folder.
	 * 
	 * @param conn    the underlying database connection
	 * @param efvo    the encrypted folder value object
	 * @param add     whether it was an addition or delete
	 * @param session the user session of the admin
	 * @throws DAOException
	 */
	private static void insertAdminLogEncryptedFolderEntry(Connection conn, EncryptedFolderVO efvo, boolean add,
			UserSession session) throws DAOException {
		// The comparator messages describe the change, and the log entry is written on the
		// caller's connection so it joins its transaction.
		AdminActionType aat = add ? AdminActionType.ADD : AdminActionType.DELETE;
		List<DifferenceResult> comparatorMessages = null;
		if(add) {
			comparatorMessages = Comparator.addEncryptedFolder(efvo.getPath());
		} else {
			comparatorMessages = Comparator.deleteEncryptedFolder(efvo.getPath());
		}
		AdminLogEncryptedFolderWorker worker = new AdminLogEncryptedFolderWorker(aat, session);
		worker.logEvent(conn, comparatorMessages, session.getLocale());
	}

	/**
	 * Returns {@link EncryptedFolderVO} by its path.
	 * 
	 * @param folderPath the path of the {@link EncryptedFolderVO}
	 * @return the {@link EncryptedFolderVO}, null if no row found
	 * @throws DAOException
	 */
	protected static EncryptedFolderVO getFolderByPath(String folderPath) throws DAOException {
		Connection conn = null;
		try {
			conn = RDBMSDataSource.getConnection();
			return EncryptedFolderDAO.getFolderByPath(conn, folderPath);
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}
	}

}
