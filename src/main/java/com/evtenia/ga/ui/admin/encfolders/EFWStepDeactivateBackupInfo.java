/*
 * Gathers whether and where to back up an encrypted folder's contents before deactivation, and
 * hands the result to the deactivation form. init fills the defaults: backup on, ZIP compression
 * and the standard encrypted-folder backup folder. validate checks the path only when a backup is
 * requested. process resolves the concrete backup target file from the folder name, path and
 * format, and stores everything as a BackupInformation on the form. getConsiderations supplies
 * four localized notes for the page.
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

public class EFWStepDeactivateBackupInfo implements WizardStep {

	private static final String NAV_RULE = "efwStepDeactivateBackupInfo";

	private DeactivateEncryptedFolderForm form = null;
	private boolean createBackup = false;
	private String backupFolderPath = null;
	private CompressionFormat compressionFormat = null;

	public EFWStepDeactivateBackupInfo(DeactivateEncryptedFolderForm form) {
		this.form = form;
	}
	
	public boolean isCreateBackup() {
		return createBackup;
	}
	
	public void setCreateBackup(boolean createBackup) {
		this.createBackup = createBackup;
	}
	
	public String getBackupFolderPath() {
		return backupFolderPath;
	}

	public void setBackupFolderPath(String backupFolderPath) {
		this.backupFolderPath = backupFolderPath;
	}
	
	public CompressionFormat getCompressionFormat() {
		return compressionFormat;
	}
	
	public void setCompressionFormat(CompressionFormat compressionFormat) {
		this.compressionFormat = compressionFormat;
	}

	@Override
	public void init() {
		// The constructor leaves these fields unset, so the step only has usable defaults after
		// init has run.
		createBackup = true;
		compressionFormat = CompressionFormat.ZIP;
		backupFolderPath = BackupUtilities.getBackupFolder(
				BackupType.ENCRYPTED_FOLDER).getPath();
	}

	@Override
	public void validate() throws WizardException {
		if (createBackup) {
			if (StringUtilities.isEmpty(backupFolderPath)) {
				String msg = EncryptedFolderUIMessages.getUIString("error.backupFolderRequired", AdminClientUIUtilities.getCurrentLanguage());
				throw new WizardException(msg);
			} else {
				// An invalid path is reported by placing backupFolderPath into the common
				// error.resourceDir pattern with MessageFormat.
				if (!ResourcePathUtilities.validateFilePath(
						"backupLocation", backupFolderPath)) {
					String msg = MessageFormat.format(
									CommonMessages.getUIString("error.resourceDir",
											AdminClientUIUtilities.getCurrentLanguage()),
									backupFolderPath);
					throw new WizardException(msg);
				}
			}
		}
	}

	@Override
	public void process() throws WizardException {
		BackupInformation bi = new BackupInformation();
		bi.setBackupFolderPath(backupFolderPath);
		bi.setCompressionFormat(compressionFormat);
		bi.setCreateBackup(createBackup);

		File backupTarget;
		// The target is resolved even when createBackup is false, so backupFolderPath must still
		// hold a usable path here; an IOException from the lookup is rethrown as a WizardException
		// that keeps the cause.
		try {
			backupTarget = BackupUtilities.getBackupTarget(
					form.getFolderInformation().getName(),
					new File(backupFolderPath),
					compressionFormat,
					BackupType.ENCRYPTED_FOLDER);

		} catch (IOException e) {
			throw new WizardException(e.getMessage(), e);
		}

		bi.setBackupTarget(backupTarget);

		// The form receives the complete object only after the target is known, so a failed lookup
		// leaves any earlier backup information on the form unchanged.
		form.setBackupInformation(bi);
	}

	@Override
	public void reset() {	
	}

	@Override
	public String getNavigationRule() {
		return NAV_RULE;
	}

	public List<String> getConsiderations() {
		// Capacity 4 matches the four fixed message keys below, each looked up in the current
		// language.
		List<String> items = new ArrayList<String>(4);
		
		items.add(EncryptedFolderUIMessages.getUIString(
				"text.deactivate.backupinfo.consideration1",
				AdminClientUIUtilities.getCurrentLanguage()));
		items.add(EncryptedFolderUIMessages.getUIString(
				"text.deactivate.backupinfo.consideration2",
				AdminClientUIUtilities.getCurrentLanguage()));
		items.add(EncryptedFolderUIMessages.getUIString(
				"text.deactivate.backupinfo.consideration3",
				AdminClientUIUtilities.getCurrentLanguage()));
		items.add(EncryptedFolderUIMessages.getUIString(
				"text.deactivate.backupinfo.consideration4",
				AdminClientUIUtilities.getCurrentLanguage()));
		
		return items;
	}
	
	@Override
	public String getLastStepNavigationRule() {
		return null;
	}
}
