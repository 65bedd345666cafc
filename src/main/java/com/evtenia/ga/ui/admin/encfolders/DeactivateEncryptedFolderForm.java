/*
 * Drives a wizard that removes encryption from an existing encrypted folder, choosing its single
 * step when built. The constructor resolves the stored folder path and records its name and
 * whether it exists. For an existing folder it also records the file and byte counts, and it
 * offers a decryption step only when that folder has files. deactivate passes the stored folder
 * record, backup information and decrypt flag to EncryptedFolderAPI. When files are to be
 * decrypted it uses a progress monitor and modalDone later reports the result; otherwise the
 * outcome and success message come back at once.
 */
package com.evtenia.ga.ui.admin.encfolders;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.backups.BackupInformation;
import com.evtenia.ga.core.encfolders.EncryptedFolderAPI;
import com.evtenia.ga.core.encfolders.EncryptedFolderProgressMonitor;
import com.evtenia.ga.core.encfolders.EncryptedFolderUtilities;
import com.evtenia.ga.core.encfolders.FolderInformation;
import com.evtenia.ga.core.encfolders.FolderProperties;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.data.db.encfolders.EncryptedFolderVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.wizard.WizardManager;
import com.evtenia.ga.ui.core.wizard.WizardStep;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File: DeactivateEncryptedFolderForm.java
 *
 * Function: Managing the different steps
 *
 */
public class DeactivateEncryptedFolderForm extends WizardManager
{
	//~ Static fields/initializers --------------------------------------------

	private static final Logger LOGGER = LoggerFactory.getLogger(DeactivateEncryptedFolderForm.class);

	//~ Instance fields -------------------------------------------------------

	private FolderInformation folderInformation = null;
	/**
	 * Set through setBackupInformation; it stays null unless a caller sets it, and it is passed on
	 * as is.
	 */
	private BackupInformation backupInformation = null;
	private EncryptedFolderVO folderVO = null;
	/**
	 * Defaults to false, so without a choice the folder is deactivated without decryption and
	 * without a monitor.
	 */
	private boolean decrypt = false;
	private EncryptedFolderProgressMonitor monitor = null;
	/**
	 * True only when the folder resolved and reported that it exists; every exception path leaves
	 * it false.
	 */
	private boolean exists = false;
	/**
	 * Holds a resolution failure whose cause is not NoDataFoundException; when it is set, init was
	 * never called, so the wizard has no steps and callers must check getConnectionException
	 * first.
	 */
	private Exception connectionException = null;

	//~ Constructors ----------------------------------------------------------

	/**
	 * Creates a new DeactivateEncryptedFolderForm object.
	 *
	 * @param folderVO
	 *
	 * @throws FileSystemException If an {@link FileSystemException} occurred while processing the request.
	 * @throws IOException         If an {@link IOException} occurred while processing the request.
	 */
	public DeactivateEncryptedFolderForm(EncryptedFolderVO folderVO) throws FileSystemException, IOException
	{
		this.folderVO = folderVO;

		List<WizardStep> steps = new ArrayList<WizardStep>();
		folderInformation = new FolderInformation();
		// The path is recorded before resolving, so it is available even if resolution fails.
		folderInformation.setPath(folderVO.getPath());

		try
		{
			// An IOException here is not caught and leaves the constructor, so no form is built.
			BaseFile folder = FileSystemUtilities.resolveLocalOrNetworkFile(-1, folderVO.getPath(), AdminClientUIUtilities.getCurrentPrincipal());
			folderInformation.setName(folder.getName());
			exists = folder.exists();

			if(exists)
			{
				// Counts are read only for an existing folder; otherwise they keep
				// FolderInformation's own values.
				FolderProperties props = EncryptedFolderUtilities.getFolderProperties(folder);
				folderInformation.setNumBytes(props.getNumBytes());
				folderInformation.setNumFiles(props.getNumFiles());
				
				// A folder with zero files has nothing to decrypt: 0 files gives the no-decrypt
				// step, and 5 files gives the decryption step.
				if(folderInformation.getNumFiles() <= 0)
					steps.add(new EFWStepDeactivateNoDecrypt(this));
				else
					steps.add(new EFWStepDeactivateDecryptionInfo(this));
				init(steps);
			}
			else
			{
				steps.add(new EFWStepDeactivateNoDecrypt(this));
				init(steps);
			}
		}
		catch(FileSystemException e)
		{
			// A NoDataFoundException cause is treated like a folder that is gone, so the
			// no-decrypt step is offered.
			if(e.getCause() instanceof NoDataFoundException)
			{
				steps.add(new EFWStepDeactivateNoDecrypt(this));
				init(steps);
			}
			else
				connectionException = e;
		}
	}

	//~ Methods ---------------------------------------------------------------

	/**
	 * Method getMonitor
	 *
	 * @return
	 */
	public EncryptedFolderProgressMonitor getMonitor()
	{
		return monitor;
	}

	/**
	 * Method getConnectionException
	 *
	 * @return
	 */
	public Exception getConnectionException()
	{
		return connectionException;
	}

	/**
	 * Method isExists
	 *
	 * @return
	 */
	public boolean isExists()
	{
		return exists;
	}

	/**
	 * Method getFolderInformation
	 *
	 * @return
	 */
	public FolderInformation getFolderInformation()
	{
		return folderInformation;
	}

	/**
	 * Method setFolderInformation
	 *
	 * @param folderInformation
	 */
	public void setFolderInformation(FolderInformation folderInformation)
	{
		this.folderInformation = folderInformation;
	}

	/**
	 * Method getBackupInformation
	 *
	 * @return
	 */
	public BackupInformation getBackupInformation()
	{
		return backupInformation;
	}

	/**
	 * Method setBackupInformation
	 *
	 * @param backupInformation
	 */
	public void setBackupInformation(BackupInformation backupInformation)
	{
		this.backupInformation = backupInformation;
	}

	/**
	 * Method isDecrypt
	 *
	 * @return
	 */
	public boolean isDecrypt()
	{
		return decrypt;
	}

	/**
	 * Method setDecrypt
	 *
	 * @param decrypt
	 */
	public void setDecrypt(boolean decrypt)
	{
		this.decrypt = decrypt;
	}

	public String deactivate()
	{
		try
		{
			// As in construction, only a folder with files and decrypt set uses a monitor;
			// deactivateFolder receives the decrypt flag either way.
			if((folderInformation.getNumFiles() > 0) && decrypt)
			{
				monitor = new EncryptedFolderProgressMonitor(false, AdminClientUIUtilities.getCurrentLanguage());
				monitor.setTotalBytes(folderInformation.getNumBytes());
				EncryptedFolderAPI.deactivateFolder(folderVO, backupInformation, AdminClientUIUtilities.getCurrentPrincipal(), decrypt,
													monitor, AdminClientUIUtilities.getAdminUserSession());
			}
			else
			{
				EncryptedFolderAPI.deactivateFolder(folderVO, backupInformation, AdminClientUIUtilities.getCurrentPrincipal(), decrypt,
													AdminClientUIUtilities.getAdminUserSession());
				// Success is reported here only on the unmonitored path; modalDone does it for the
				// monitored one.
				UIUtilities.addInfo(EncryptedFolderUIMessages.getUIString("info.deactivationSuccessful", AdminClientUIUtilities.getCurrentLanguage()));

				return "encryptedFolderManager";
			}
		}
		catch(FileSystemException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
		catch(IOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
		catch(Throwable e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}

		// Reached after the monitored call or any caught failure; no outcome is returned, and in
		// the monitored case modalDone supplies one.
		return null;
	}

	/**
	 * Method modalDone
	 *
	 * @return
	 */
	public String modalDone()
	{
		// Valid only after a monitored deactivate, since monitor is null otherwise.
		if(monitor.isError())
			UIUtilities.addError(monitor.getFinishedMessage());
		else
			UIUtilities.addInfo(EncryptedFolderUIMessages.getUIString("info.deactivationSuccessful", AdminClientUIUtilities.getCurrentLanguage()));

		// Cleared so the form no longer reports an operation in progress.
		monitor = null;

		return "encryptedFolderManager";
	}

	/**
	 * Method getHeadingPattern
	 *
	 * @return
	 */
	@Override
	protected String getHeadingPattern()
	{
		return EncryptedFolderUIMessages.getUIString("heading.decryptFolder", AdminClientUIUtilities.getCurrentLanguage());
	}
}
