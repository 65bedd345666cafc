/*
 * Runs one activation or deactivation of an encrypted folder on its own thread, with subclasses
 * supplying the temp-folder prefix, the cipher direction, and the backup and database steps. run
 * marks the shared progress monitor as started, calls execute and records any throwable on the
 * monitor. When crypto is requested, execute renames the source folder aside and writes the
 * processed copy into a sibling working folder. It can back up the renamed original, then updates
 * the database, deletes the renamed original and moves the working folder into the original path.
 * Each phase registers its own progress listener on the monitor.
 */
package com.evtenia.ga.core.encfolders;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.backups.BackupInformation;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.data.db.encfolders.EncryptedFolderVO;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EncryptedFolderWorker extends Thread {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(EncryptedFolderWorker.class);

	protected enum WorkerMode {
		ACTIVATE, DEACTIVATE
	};

	protected EncryptedFolderProgressMonitor monitor = null;
	protected EncryptedFolderVO folderVO = null;
	private String folderPath = null;
	private DefaultPrincipal currentUser = null;
	private EncryptionInfo encryptedKeyInformation = null;
	private BackupInformation backupInformation = null;

	private boolean doCrypto = false;
	protected UserSession session = null;
	private Locale locale = null;

	/**
	 * session must be non-null, because the locale for the progress listeners is read from it
	 * here.
	 */
	public EncryptedFolderWorker(String path, DefaultPrincipal user,
			EncryptedFolderVO efvo, EncryptionInfo encInf,
			BackupInformation backupInfo, boolean doCrypto,
			EncryptedFolderProgressMonitor monitor, UserSession session) {
		this.folderVO = efvo;
		this.folderPath = path;
		this.doCrypto = doCrypto;
		this.currentUser = user;
		this.encryptedKeyInformation = encInf;
		this.backupInformation = backupInfo;
		this.monitor = monitor;
		this.session = session;
		this.locale = session.getLocale();
	}

	/**
	 * The path and key come from the stored record, and building the StandardEncryptionInfo can
	 * throw CryptoException.
	 */
	public EncryptedFolderWorker(EncryptedFolderVO efvo,
			BackupInformation backupInfo, DefaultPrincipal user,
			boolean doCrypto, EncryptedFolderProgressMonitor monitor,
			UserSession session) throws CryptoException {
		this.folderVO = efvo;
		this.folderPath = efvo.getPath();
		this.doCrypto = doCrypto;
		this.currentUser = user;
		this.encryptedKeyInformation = new StandardEncryptionInfo(
				folderVO.getEncryptedKey(), folderVO.getUuid(), false);
		this.backupInformation = backupInfo;
		this.monitor = monitor;
		this.session = session;
		this.locale = session.getLocale();
	}


	/**
	 * The returned prefix names the working folder as prefix.folderName.stamp, next to the source
	 * folder.
	 */
	protected abstract String getWorkingTempFolderName();

	protected abstract void updateDatabase(EncryptedFolderVO frec)
			throws DAOException;

	protected abstract void backupFolder(EncryptedFolderVO frec,
			BaseFile sourceFolder, BackupInformation backupInformation,
			EncryptedFolderProgressListener listener) throws IOException,
			FileSystemException;

	protected abstract void cryptFolder(BaseFile sourceFolder,
			BaseFile destinationFolder, EncryptionInfo encInfo,
			EncryptedFolderProgressListener listener)
			throws FileSystemException, IOException;

	protected abstract WorkerMode getWorkerMode();

	@Override
	public void run() {
		// run uses the monitor without a null check, so this path needs a monitor even though
		// execute tolerates a null one.
		monitor.setRunning(true);
		monitor.setStarted(true);
		try {
			execute();
		} catch (DAOException de) {
			System.out.println(folderVO);
			LOGGER.error(de.getMessage(), de);
			monitor.setError(de);
		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
			monitor.setError(t);
		} finally {
			monitor.setRunning(false);
		}
	}

	public void execute() throws FileSystemException, IOException, DAOException {
		if (!doCrypto) {
			// no file processing, only the database record is updated
			updateDatabase(folderVO);
		} else {
			EncryptedFolderProgressListener listener = new EncryptedFolderProgressListener(
					EncryptedFolderProgressListener.ListenerType.PREPARE,
					locale);
			if (monitor != null) {
				monitor.setError(null);
				monitor.addListener(listener);
			}
			listener.fireStart();

			BaseFile sourceFolder = FileSystemUtilities.resolveLocalOrNetworkFile(-1, folderPath, currentUser);
			String gaTempCryptoFolder = "gatemp";
			String workerTempCryptoFolder = getWorkingTempFolderName();
			String stamp = String.valueOf(System.currentTimeMillis());
			
			// Both temp folders share one stamp and sit in the source's parent. For a source
			// "docs" with stamp 123, the first is gatemp.docs.123.
			BaseFile newName = sourceFolder.getParentFile().resolve(gaTempCryptoFolder + "." + sourceFolder.getName()
					+ "." + stamp);
			BaseFile workingDir = sourceFolder.getParentFile().resolve(workerTempCryptoFolder + "."
					+ sourceFolder.getName() + "." + stamp);
			
			// If the name is already taken, it is replaced through FileSystemUtilities.autoRename
			// before any rename happens.
			if (newName.exists()) {
				newName = FileSystemUtilities.autoRename(newName);
			}
			if (workingDir.exists()) {
				workingDir = FileSystemUtilities.autoRename(workingDir);
			}

			// This rename happens before the try block, so if it fails there is nothing to roll
			// back.
			if (!sourceFolder.renameTo(newName)) {
				String message = MessageFormat.format(
						EncryptedFolderCoreMessages.getString("error.renameFailed"),
						sourceFolder, newName);
				throw new IOException(message);
			}
			// If anything after the rename throws, the finally block moves the original back and
			// deletes the working folder, and the exception still propagates.
			boolean processed = false;
			try {
				if (!workingDir.mkdirs()) {
					String message = MessageFormat
							.format(EncryptedFolderCoreMessages
									.getString("error.failedToCreateDir"),
									workingDir);
					throw new IOException(message);
				}
				listener.fireComplete();

				// do the backup, if required.
				if (backupInformation != null
						&& backupInformation.isCreateBackup()) {
					EncryptedFolderProgressListener backupListener = new EncryptedFolderProgressListener(
							EncryptedFolderProgressListener.ListenerType.BACKUP,
							locale);
					if (monitor != null) {
						monitor.addListener(backupListener);
					}
					backupListener.fireStart();
					backupFolder(folderVO, newName, backupInformation,
							backupListener);
					backupListener.fireComplete();
				}

				// do the actual "encryption" / "decryption" of the folder
				EncryptedFolderProgressListener heavyListener = new EncryptedFolderProgressListener(
						(getWorkerMode() == WorkerMode.ACTIVATE ? EncryptedFolderProgressListener.ListenerType.ENCRYPT
								: EncryptedFolderProgressListener.ListenerType.DECRYPT),
						locale);
				if (monitor != null) {
					monitor.addListener(heavyListener);
				}
				heavyListener.fireStart();
				// The renamed original is the source, and the processed copy is written into
				// workingDir.
				cryptFolder(newName, workingDir, encryptedKeyInformation,
						heavyListener);
				heavyListener.fireComplete();

				// update the database
				updateDatabase(folderVO);
				processed = true;
			} finally {
				if (!processed) {
					// revert the rename.
					newName.renameTo(sourceFolder);
					FileSystemUtilities.delete(workingDir, true);
				}
			}

			// delete temp folder
			FileSystemUtilities.delete(newName, true);

			// If this rename fails, the original has already been deleted and the processed data
			// remains under the working folder's name.
			if (!workingDir.renameTo(sourceFolder)) {
				String message = MessageFormat.format(
						EncryptedFolderCoreMessages.getString("error.renameFailed"),
						workingDir, sourceFolder);
				throw new IOException(message);
			}
		}
	}
}
