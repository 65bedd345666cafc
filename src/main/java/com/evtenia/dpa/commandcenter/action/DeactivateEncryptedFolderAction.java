/*
 * Exposes deactivation of a registered encrypted folder as a command-center command whose
 * parameters are filled in through the bean's setters. The constructor builds the command
 * definition. validate checks the caller's permission, checks that the folder resolves to an
 * existing file, and checks that the backup options are consistent. execute then looks the folder
 * up by path and passes it to the encrypted-folder API, with backup settings built from the same
 * fields. The resolved folder file is cached in a field, so validate and execute share one
 * resolution per instance.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.backups.BackupInformation;
import com.evtenia.ga.core.backups.BackupType;
import com.evtenia.ga.core.backups.BackupUtilities;
import com.evtenia.ga.core.backups.CompressionFormat;
import com.evtenia.ga.core.encfolders.EncryptedFolderAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.data.db.encfolders.EncryptedFolderVO;
import com.evtenia.ga.ui.admin.encfolders.EncryptedFolderUIMessages;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeactivateEncryptedFolderAction extends AbstractXMLBean
		implements ExternalActionInterface {
	private static Logger LOGGER = LoggerFactory
			.getLogger(DeactivateEncryptedFolderAction.class);
	private static String COMMAND_NAME = "deactivateEncryptedFolder"; //$NON-NLS-1$

	private CommandDefinition commandDefinition = null;
	private static final String TAG_NAME = "command";

	private String folderPath = null;
	/**
	 * Both flags default to true, so a command that omits decryptContents and createBackup
	 * decrypts the contents and must supply a backup folder path to pass validate.
	 */
	private boolean decryptContents = true;
	private boolean createBackup = true;
	private String backupFolderPath = null;
	/**
	 * Validation accepts only an empty value or "none" or "zip" in any case; getBackupInformation
	 * maps every value except "none" to ZIP.
	 */
	private String backupCompression = null;
	/**
	 * getFolderObj resolves this lazily and reuses it afterwards; nothing resets it, so changing
	 * folderPath after the first resolution does not change this file.
	 */
	private BaseFile folderObj = null;

	/**
	 * Declares one required parameter, folderPath, and four optional ones; descriptions come from
	 * the message bundle in the system log locale, so a missing key makes construction throw.
	 */
	public DeactivateEncryptedFolderAction() {
		List parms = new ArrayList(2);
		parms.add(new CommandParameter("folderPath", true,
				CommandParameterType.STRING,
				getBundleString("description.parameter.folderPath")));

		parms.add(new CommandParameter("decryptContents", false,
				CommandParameterType.BOOLEAN,
				getBundleString("description.parameter.decryptContents")));
		parms.add(new CommandParameter("createBackup", false,
				CommandParameterType.BOOLEAN,
				getBundleString("description.parameter.createBackup")));
		parms.add(new CommandParameter("backupFolderPath", false,
				CommandParameterType.STRING,
				getBundleString("description.parameter.backupFolderPath")));
		parms.add(new CommandParameter("backupCompression", false,
				CommandParameterType.STRING,
				getBundleString("description.parameter.backupCompression")));
		commandDefinition = new CommandDefinition(COMMAND_NAME,
				getBundleString("description.command"), parms);
	}

	public void validate(DefaultPrincipal principal, UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
		// Permission is checked before any file access, so an unauthorized caller gets an
		// authorization error even for a path that does not exist.
		if (!AuthorizationAPI.isActionAllowed(
				IAMAction.ENCRYPTEDFOLDERS_DELETE, new AuthorizationContext(
						principal.getId()))) {
			throw new CommandAuthorizationException();
		}

		try {
			// This first call resolves and caches folderObj; execute later reuses it to name the
			// backup.
			if (!getFolderObj(principal).exists())
				throw new CommandValidationException(MessageFormat.format(
						getBundleString("error.folder.notFound"), folderPath));
			// Backup options are checked only when a backup is requested; with createBackup false,
			// an empty backup path or an unknown compression value is accepted.
			if (createBackup) {
				// This message uses the session locale through EncryptedFolderUIMessages, while
				// the other messages here use the system log locale.
				if (StringUtilities.isEmpty(backupFolderPath))
					throw new CommandValidationException(
							EncryptedFolderUIMessages.getUIString(
									"error.backupFolderRequired",
									session.getLocale()));
				if (StringUtilities.isNotEmpty(backupCompression)
						&& !"none".equalsIgnoreCase(backupCompression)
						&& !"zip".equalsIgnoreCase(backupCompression))
					throw new CommandValidationException(
							MessageFormat
									.format(getBundleString("error.invalidBackupCompression"),
											backupCompression));
			}
		}
		catch (FileSystemException e) {
			// Resolution failures surface as validation errors that carry only the file-system
			// message.
			throw new CommandValidationException(e.getMessage());
		}
	}

	public String execute(DefaultPrincipal principal, UserSession session)
			throws Throwable {
		String rs = "";

		try {
			// The path must also be registered as an encrypted folder; existing on disk, as
			// validate checks, is not enough.
			EncryptedFolderVO folder = EncryptedFolderAPI
					.getFolderByPath(folderPath);
			// The catch below catches this DAOException too, so like any other exception it is
			// logged and rethrown as an ExecutionException.
			if (folder == null)
				throw new DAOException(MessageFormat.format(
						getBundleString("error.path.notRegistered"), folderPath));
			// The backup target is named after the resolved folder's name, which is cached since
			// validate.
			EncryptedFolderAPI.deactivateFolder(folder,
					getBackupInformation(getFolderObj(principal).getName()),
					principal, decryptContents, session);
		}
		catch (Exception e) {
			DeactivateEncryptedFolderAction.LOGGER.error(e.getMessage(), e);
			throw new ExecutionException(e.getMessage(), e);
		}

		return getBundleString("info.deactivationSuccessful");
	}

	public Map<String, String> getResponseProperties() {
		return new HashMap();
	}

	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * Resolves folderPath once per instance using the caller's principal; later calls return the
	 * cached file, even with a different principal.
	 */
	private BaseFile getFolderObj(DefaultPrincipal principal)
			throws FileSystemException {
		if (folderObj == null)
			folderObj = FileSystemUtilities.resolveLocalOrNetworkFile(-1,
					folderPath, principal);
		return folderObj;
	}

	/**
	 * Builds the backup settings from the command fields. Compression defaults to ZIP and only
	 * "none" in any case selects NONE, so null, empty or "zip" all give ZIP, while "None" gives
	 * NONE. A backup target is computed whenever a backup folder path is present, even when
	 * createBackup is false.
	 */
	private BackupInformation getBackupInformation(String folderName)
			throws IOException {
		CompressionFormat compression = CompressionFormat.ZIP;

		if ("none".equalsIgnoreCase(backupCompression))
			compression = CompressionFormat.NONE;

		BackupInformation rs = new BackupInformation();
		rs.setBackupFolderPath(backupFolderPath);
		rs.setCompressionFormat(compression);
		rs.setCreateBackup(createBackup);
		if (StringUtilities.isNotEmpty(backupFolderPath))
			rs.setBackupTarget(BackupUtilities.getBackupTarget(folderName,
					new File(backupFolderPath), compression,
					BackupType.ENCRYPTED_FOLDER));
		return rs;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	/**
	 * The Element setters receive the command's raw string values; for path and compression the
	 * value is stored as is.
	 */
	public void setFolderPathElement(String folderPath) {
		this.folderPath = folderPath;
	}

	public boolean isDecryptContents() {
		return decryptContents;
	}

	public void setDecryptContents(boolean decryptContents) {
		this.decryptContents = decryptContents;
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any case, so "yes", "1" or null set the
	 * flag to false and override the true default.
	 */
	public void setDecryptContentsElement(String decryptContents) {
		this.decryptContents = Boolean.parseBoolean(decryptContents);
	}

	public boolean isCreateBackup() {
		return createBackup;
	}

	public void setCreateBackup(boolean createBackup) {
		this.createBackup = createBackup;
	}

	public void setCreateBackupElement(String createBackup) {
		this.createBackup = Boolean.parseBoolean(createBackup);
	}

	public String getBackupFolderPath() {
		return backupFolderPath;
	}

	public void setBackupFolderPath(String backupFolderPath) {
		this.backupFolderPath = backupFolderPath;
	}

	public void setBackupFolderPathElement(String backupFolderPath) {
		this.backupFolderPath = backupFolderPath;
	}

	public String getBackupCompression() {
		return backupCompression;
	}

	public void setBackupCompression(String backupCompression) {
		this.backupCompression = backupCompression;
	}

	public void setBackupCompressionElement(String backupCompression) {
		this.backupCompression = backupCompression;
	}

	/**
	 * Loads the bundle in the system log locale on every call; ResourceBundle.getString throws
	 * MissingResourceException for an absent key.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle(
				"com.evtenia.dpa.commandcenter.action.DeactivateEncryptedFolderActionMessages", //$NON-NLS-1$
				DPASettings.getCurrentSettings().getSystemLogLocale()).getString(
				key);
	}
}
