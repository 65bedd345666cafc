/*
 * Collects whether and where to back up a folder before it is encrypted, and turns that choice
 * into a BackupInformation stored on the shared activation form. init fills defaults, and validate
 * checks the path only when a backup is wanted. process builds the backup target from the folder
 * name the form already holds, so the folder step's process must have run first. The step also
 * supplies four localized consideration texts for the page.
 */
package com.evtenia.ga.ui.admin.encfolders;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.ga.core.backups.BackupInformation;
import com.evtenia.ga.core.backups.BackupType;
import com.evtenia.ga.core.backups.BackupUtilities;
import com.evtenia.ga.core.backups.CompressionFormat;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.wizard.WizardException;
import com.evtenia.ga.ui.core.wizard.WizardStep;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * File: EFWStepActivateBackupInfo.java
 *
 * Function: Step to manage the backup information
 *
 */
public class EFWStepActivateBackupInfo implements WizardStep
{
	//~ Static fields/initializers --------------------------------------------

	private static final String NAV_RULE = "efwStepActivateBackupInfo";

	//~ Instance fields -------------------------------------------------------

	private ActivateEncryptedFolderForm form = null;

	/**
	 * These defaults are replaced by init, which turns backups on.
	 */
	private boolean createBackup = false;
	private String backupFolderPath = null;
	/**
	 * ZIP after init; passed both into BackupInformation and into the target computation.
	 */
	private CompressionFormat compressionFormat = null;

	//~ Constructors ----------------------------------------------------------

	/**
	 * Creates a new EFWStepActivateBackupInfo object.
	 *
	 * @param form
	 */
	public EFWStepActivateBackupInfo(ActivateEncryptedFolderForm form)
	{
		this.form = form;
	}

	//~ Methods ---------------------------------------------------------------

	/**
	 * Method isCreateBackup
	 *
	 * @return
	 */
	public boolean isCreateBackup()
	{
		return createBackup;
	}

	/**
	 * Method setCreateBackup
	 *
	 * @param createBackup
	 */
	public void setCreateBackup(boolean createBackup)
	{
		this.createBackup = createBackup;
	}

	/**
	 * Method getBackupFolderPath
	 *
	 * @return
	 */
	public String getBackupFolderPath()
	{
		return backupFolderPath;
	}

	/**
	 * Method setBackupFolderPath
	 *
	 * @param backupFolderPath
	 */
	public void setBackupFolderPath(String backupFolderPath)
	{
		this.backupFolderPath = backupFolderPath;
	}

	/**
	 * Method getCompressionFormat
	 *
	 * @return
	 */
	public CompressionFormat getCompressionFormat()
	{
		return compressionFormat;
	}

	/**
	 * Method setCompressionFormat
	 *
	 * @param compressionFormat
	 */
	public void setCompressionFormat(CompressionFormat compressionFormat)
	{
		this.compressionFormat = compressionFormat;
	}

	@Override
	public void init()
	{
		// Each call to init resets the user's choices to these defaults: backup on, ZIP, and the
		// default folder for encrypted-folder backups.
		createBackup = true;
		compressionFormat = CompressionFormat.ZIP;
		backupFolderPath = BackupUtilities.getBackupFolder(BackupType.ENCRYPTED_FOLDER).getPath();
	}

	@Override
	public void validate() throws WizardException
	{
		// With createBackup false no check runs, so any path, empty or not, passes.
		if(createBackup)
		{
			if(StringUtilities.isEmpty(backupFolderPath))
			{
				String msg = EncryptedFolderUIMessages.getUIString("error.backupFolderRequired", AdminClientUIUtilities.getCurrentLanguage());
				throw new WizardException(msg);
			}
			else if(!ResourcePathUtilities.validateFilePath("backupLocation", backupFolderPath))
			{
				// The pattern receives the path as its only argument, so the message names the
				// rejected folder.
				String pattern = CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage());
				String msg = MessageFormat.format(pattern, new Object[] { backupFolderPath });
				throw new WizardException(msg);
			}
		}
	}

	@Override
	public void process() throws WizardException
	{
		// Built on every process call, whatever createBackup is, and replaces any earlier backup
		// information on the form.
		BackupInformation backupInformation = new BackupInformation();
		backupInformation.setBackupFolderPath(backupFolderPath);
		backupInformation.setCompressionFormat(compressionFormat);
		backupInformation.setCreateBackup(createBackup);

		File backupTarget;
		try
		{
			// Needs form.getFolderInformation() to be set and backupFolderPath to be non-null for
			// the File; the target comes from the folder name, the chosen format and the backup
			// type.
			backupTarget = BackupUtilities.getBackupTarget(form.getFolderInformation().getName(), new File(backupFolderPath), compressionFormat,
														   BackupType.ENCRYPTED_FOLDER);
		}
		catch(IOException e)
		{
			// Keeps the cause so the wizard reports the underlying I/O message.
			throw new WizardException(e.getMessage(), e);
		}

		backupInformation.setBackupTarget(backupTarget);
		form.setBackupInformation(backupInformation);
	}

	/**
	 * Nothing to undo here: the state lives in the fields and init resets it.
	 */
	@Override
	public void reset()
	{
	}

	@Override
	public String getNavigationRule()
	{
		return NAV_RULE;
	}

	public List<String> getConsiderations()
	{
		// Considerations one to four are added in that order, localized for the current language
		// on each call.
		List<String> result = new ArrayList<String>(4);
		result.add(EncryptedFolderUIMessages.getUIString("text.activate.backupinfo.consideration1", AdminClientUIUtilities.getCurrentLanguage()));
		result.add(EncryptedFolderUIMessages.getUIString("text.activate.backupinfo.consideration2", AdminClientUIUtilities.getCurrentLanguage()));
		result.add(EncryptedFolderUIMessages.getUIString("text.activate.backupinfo.consideration3", AdminClientUIUtilities.getCurrentLanguage()));
		result.add(EncryptedFolderUIMessages.getUIString("text.activate.backupinfo.consideration4", AdminClientUIUtilities.getCurrentLanguage()));

		return result;
	}
	
	/**
	 * Method getLastStepNavigationRule
	 *
	 * @return
	 */
	@Override
	public String getLastStepNavigationRule()
	{
		// This step supplies no navigation rule of its own for the last-step case.
		return null;
	}
}
