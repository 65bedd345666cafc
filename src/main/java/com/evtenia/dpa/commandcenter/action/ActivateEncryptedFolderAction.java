/*
 * Validates and runs a command that turns a folder into an encrypted folder, optionally creating
 * the folder first, generating or accepting a key, and taking a backup. Parameters arrive through
 * the plain and "Element" setters. validate checks permission, may create the directory, and
 * checks the folder, key and backup settings. execute builds the encryption and backup
 * descriptions and calls EncryptedFolderAPI.activateFolder. It then stores the key and seed in the
 * response map that getResponseProperties returns. The resolved folder is cached in folderObj, so
 * validate and execute work on the same resolved object.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.backups.BackupInformation;
import com.evtenia.ga.core.backups.BackupType;
import com.evtenia.ga.core.backups.BackupUtilities;
import com.evtenia.ga.core.backups.CompressionFormat;
import com.evtenia.ga.core.encfolders.EncryptedFolderAPI;
import com.evtenia.ga.core.encfolders.EncryptedFolderUtilities;
import com.evtenia.ga.core.encfolders.EncryptionInformation;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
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

/**
 * Action class used to activate encryption on a folder as an Encrypted Folder.
 */
public class ActivateEncryptedFolderAction extends AbstractXMLBean implements
		ExternalActionInterface
{
	/**
	 * Used only in execute, to log a failure before it is rethrown as an ExecutionException.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(ActivateEncryptedFolderAction.class);
	
	private static String COMMAND_NAME = "activateEncryptedFolder";
	/**
	 * Built once in the constructor and returned unchanged by getCommandDefinition.
	 */
	private CommandDefinition commandDefinition = null;
	private static final String TAG_NAME = "command";
	
	private String folderPath = null;
	private boolean createFolder = false;
	/**
	 * Null, empty or "random" (any case) selects random generation; "manual" requires
	 * encryptionKey and seedUUID; validate rejects any other value.
	 */
	private String keyGeneration = null;
	private String encryptionKey = null;
	private String seedUUID = null;
	/**
	 * Forced to true by getEncryptionInformation when the key is random, whatever the caller
	 * supplied.
	 */
	private boolean encryptContents = false;
	/**
	 * Defaults to true, so backupFolderPath is required unless the caller turns backups off
	 * explicitly.
	 */
	private boolean createBackup = true;
	private String backupFolderPath = null;
	/**
	 * Empty or "zip" yields ZIP and "none" yields NONE; any other value fails validation while a
	 * backup is requested.
	 */
	private String backupCompression = null;

	/**
	 * Stays null until execute succeeds; it then holds the "encryptionKey" and "seedUUID" entries.
	 */
	private Map<String, String> response = null;
	
	/**
	 * Lazily resolved from folderPath by getFolderObj and reused afterwards.
	 */
	private BaseFile folderObj = null;

	/**
	 * Declares the nine parameters, of which only folderPath is required, with descriptions read
	 * in the system log locale.
	 */
	public ActivateEncryptedFolderAction() 
	{
		List<CommandParameter> params = new ArrayList<CommandParameter>(9);
		params.add(new CommandParameter("folderPath", true, CommandParameterType.STRING, 
				getBundleString("description.parameter.folderPath")));
		
		params.add(new CommandParameter("createFolder", false, CommandParameterType.BOOLEAN, 
				getBundleString("description.parameter.createFolder")));
		
		params.add(new CommandParameter("keyGeneration", false, CommandParameterType.STRING, 
				getBundleString("description.parameter.keyGeneration")));
		
		params.add(new CommandParameter("encryptionKey", false, CommandParameterType.STRING, 
				getBundleString("description.parameter.encryptionKey")));
		
		params.add(new CommandParameter("seedUUID", false, CommandParameterType.STRING, 
				getBundleString("description.parameter.seedUUID")));
		
		params.add(new CommandParameter("encryptContents", false, CommandParameterType.BOOLEAN, 
				getBundleString("description.parameter.encryptContents")));
		
		params.add(new CommandParameter("createBackup", false, CommandParameterType.BOOLEAN, 
				getBundleString("description.parameter.createBackup")));
		
		params.add(new CommandParameter("backupFolderPath", false, CommandParameterType.STRING, 
				getBundleString("description.parameter.backupFolderPath")));
		
		params.add(new CommandParameter("backupCompression", false, CommandParameterType.STRING, 
				getBundleString("description.parameter.backupCompression")));
		
		commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.command"), params);
	}
	
	/**
	 * Checks run in this order and the first failure throws. Authorization is checked against the
	 * principal's id before any file-system work.
	 */
	@Override
	public void validate(DefaultPrincipal principal, UserSession userSession)
			throws CommandValidationException, CommandAuthorizationException
	{
		if (!AuthorizationAPI.isActionAllowed(IAMAction.ENCRYPTEDFOLDERS_CREATE, 
				new AuthorizationContext(principal.getId())))
		{
			throw new CommandAuthorizationException();
		}
		
		// The directory is created here, before validateFolder runs, so a folder that does not
		// exist yet can still pass. It stays created even if a later check in this method fails.
		if (createFolder)
		{
			try
			{
				if (!getFolderObj(principal).exists())
				{
					if (!getFolderObj(principal).mkdirs())
					{
						String error = MessageFormat.format(getBundleString("error.failedToCreateDir"), 
								getFolderObj(principal).getAbsolutePath());
						
						throw new CommandValidationException(error);
					}
				}
			}
			catch (FileSystemException fe)
			{
				// Errors from resolving the path are reported as validation failures that carry
				// the same message.
				throw new CommandValidationException(fe.getMessage());
			}
		}
		
		try
		{
			EncryptedFolderAPI.validateFolder(folderPath, principal);
		}
		catch (BasicValidationException e)
		{
			throw new CommandValidationException(e.getMessage());
		}
		
		// Accepts an empty value, "random" or "manual" in any case; for example "Manual" passes
		// and "auto" is rejected with the offending value in the message.
		if (!isKeyGenerationRandom() && !"manual".equalsIgnoreCase(keyGeneration))
		{
			String error = MessageFormat.format(getBundleString("error.invalidKeyGeneration"), 
					keyGeneration);
			
			throw new CommandValidationException(error);
		}
		
		// A manual key needs both parts, because getEncryptionInformation builds the
		// StandardEncryptionInfo from the key and the seed together.
		if ("manual".equalsIgnoreCase(keyGeneration))
		{
			if (StringUtilities.isEmpty(encryptionKey))
			{
				throw new CommandValidationException(getBundleString("error.encryptionKeyNotSupplied"));
			}
			
			if (StringUtilities.isEmpty(seedUUID))
			{
				throw new CommandValidationException(getBundleString("error.seedUUIDNotSupplied"));
			}	
		}
		
		// Backup settings are checked only when a backup is requested; with createBackup false, a
		// bad compression value goes unreported.
		if (createBackup)
		{
			if (StringUtilities.isEmpty(backupFolderPath))
			{
				String error = EncryptedFolderUIMessages.getUIString("error.backupFolderRequired", 
						userSession.getLocale());
				
				throw new CommandValidationException(error);
			}
			
			if (StringUtilities.isNotEmpty(backupCompression) && !"none".equalsIgnoreCase(backupCompression)
					&& !"zip".equalsIgnoreCase(backupCompression))
			{
				String error = MessageFormat.format(getBundleString("error.invalidBackupCompression"), 
						backupCompression);
				
				throw new CommandValidationException(error);
			}
		}	
	}

	/**
	 * Returns a localized success message; the generated values are exposed through
	 * getResponseProperties.
	 */
	@Override
	public String execute(DefaultPrincipal principal, UserSession userSession)
			throws Throwable
	{
		try
		{
			response = new HashMap<String, String>(2);
			// Must run before the activateFolder arguments are evaluated, because for random keys
			// it sets encryptContents to true and that field is passed below.
			EncryptionInformation encryptionInformation = getEncryptionInformation();
			
			// Uses the canonicalized path of the cached resolved folder, and names the backup
			// after that folder's name.
			EncryptedFolderAPI.activateFolder(EncryptedFolderUtilities.canonicalizedPath(
					getFolderObj(principal)), 
					principal, encryptionInformation, 
					getBackupInformation(getFolderObj(principal).getName()), 
					encryptContents, userSession);
			
			// For random keys getEncryptionInformation attached no encryptionInfo, so these values
			// are read from whatever activateFolder stored in encryptionInformation. Manual keys
			// are echoed back as they were supplied.
			if (isKeyGenerationRandom())
			{
				response.put("encryptionKey", encryptionInformation.getEncryptionInfo().getEncryptedKey());
				response.put("seedUUID", encryptionInformation.getEncryptionInfo().getUuid());
			}
			else
			{
				response.put("encryptionKey", encryptionKey);
				response.put("seedUUID", seedUUID);
			}
		}
		catch (Exception e)
		{
			// Any failure, including a runtime exception, is logged with its stack trace and
			// wrapped, so callers see only ExecutionException.
			LOGGER.error(e.getMessage(), e);
			
			throw new ExecutionException(e.getMessage(), e);
		}
		
		return getBundleString("info.activationSuccessful");
	}
	
	/**
	 * Compression defaults to ZIP; only "none" (any case) gives NONE, so null or "zip" both yield
	 * ZIP. The backup target is computed only when a folder path is set, so with no path the
	 * target is left unset.
	 */
	private BackupInformation getBackupInformation(String folderName) throws IOException
	{
		CompressionFormat compressionFormat = CompressionFormat.ZIP;
		
		if ("none".equalsIgnoreCase(backupCompression))
		{
			compressionFormat = CompressionFormat.NONE;
		}
		
		BackupInformation backupInformation = new BackupInformation();
		backupInformation.setBackupFolderPath(backupFolderPath);
		backupInformation.setCompressionFormat(compressionFormat);
		backupInformation.setCreateBackup(createBackup);
		
		if (StringUtilities.isNotEmpty(backupFolderPath))
		{
			backupInformation.setBackupTarget(BackupUtilities.getBackupTarget(
					folderName, new File(backupFolderPath), compressionFormat, BackupType.ENCRYPTED_FOLDER));	
		}
		
		return backupInformation;
	}
	
	/**
	 * Random generation only flags auto-generation and leaves encryptionInfo unset. Manual
	 * generation wraps the supplied key and seed.
	 */
	private EncryptionInformation getEncryptionInformation() throws CryptoException
	{
		EncryptionInformation encryptionInformation = new EncryptionInformation();
		StandardEncryptionInfo encryptionInfo = null;
		
		if (isKeyGenerationRandom())
		{
			encryptionInformation.setAutoGenerateKey(true);
			encryptContents = true;
		}
		else
		{
			encryptionInfo = new StandardEncryptionInfo(encryptionKey, seedUUID, false);
			encryptionInformation.setEncryptionInfo(encryptionInfo);
			encryptionInformation.setAutoGenerateKey(false);
		}
		
		return encryptionInformation;
	}
	
	/**
	 * True for null, "" or "random" in any case; for example "RANDOM" returns true and "manual"
	 * returns false.
	 */
	private boolean isKeyGenerationRandom()
	{
		if (StringUtilities.isEmpty(keyGeneration) 
				|| "random".equalsIgnoreCase(keyGeneration))
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Returns null if execute has not completed successfully.
	 */
	@Override
	public Map<String, String> getResponseProperties()
	{
		return response;
	}
	
	@Override
	public CommandDefinition getCommandDefinition()
	{
		return commandDefinition;
	}
	
	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
	
	/**
	 * Resolves the path once per instance; a later change to folderPath is not reflected after the
	 * first call.
	 */
	private BaseFile getFolderObj(DefaultPrincipal principal) throws FileSystemException
	{
		if (folderObj == null)
		{
			folderObj = FileSystemUtilities.resolveLocalOrNetworkFile(-1, 
					folderPath, principal);	
		}
		
		return folderObj;
	}
	
	public String getFolderPath()
	{
		return folderPath;
	}

	public void setFolderPath(String folderPath)
	{
		this.folderPath = folderPath;
	}
	
	/**
	 * The Element setters assign the same fields as their plain counterparts.
	 */
	public void setFolderPathElement(String folderPath)
	{
		this.folderPath = folderPath;
	}

	public boolean isCreateFolder()
	{
		return createFolder;
	}

	public void setCreateFolder(boolean createFolder)
	{
		this.createFolder = createFolder;
	}
	
	/**
	 * Boolean.parseBoolean yields true only for "true" in any case; null or "yes" give false.
	 */
	public void setCreateFolderElement(String createFolder)
	{
		this.createFolder = Boolean.parseBoolean(createFolder);
	}

	public String getKeyGeneration()
	{
		return keyGeneration;
	}

	public void setKeyGeneration(String keyGeneration)
	{
		this.keyGeneration = keyGeneration;
	}
	
	public void setKeyGenerationElement(String keyGeneration)
	{
		this.keyGeneration = keyGeneration;
	}

	public String getEncryptionKey()
	{
		return encryptionKey;
	}

	public void setEncryptionKey(String encryptionKey)
	{
		this.encryptionKey = encryptionKey;
	}
	
	public void setEncryptionKeyElement(String encryptionKey)
	{
		this.encryptionKey = encryptionKey;
	}

	public String getSeedUUID()
	{
		return seedUUID;
	}

	public void setSeedUUID(String seedUUID)
	{
		this.seedUUID = seedUUID;
	}
	
	public void setSeedUUIDElement(String seedUUID)
	{
		this.seedUUID = seedUUID;
	}

	public boolean isEncryptContents()
	{
		return encryptContents;
	}

	public void setEncryptContents(boolean encryptContents)
	{
		this.encryptContents = encryptContents;
	}
	
	/**
	 * As with the other Element flags, any text other than "true" leaves encryptContents false,
	 * though a random key still forces it on.
	 */
	public void setEncryptContentsElement(String encryptContents)
	{
		this.encryptContents = Boolean.parseBoolean(encryptContents);
	}

	public boolean isCreateBackup()
	{
		return createBackup;
	}

	public void setCreateBackup(boolean createBackup)
	{
		this.createBackup = createBackup;
	}
	
	/**
	 * A value such as "yes" parses to false and turns the default backup off.
	 */
	public void setCreateBackupElement(String createBackup)
	{
		this.createBackup = Boolean.parseBoolean(createBackup);
	}

	public String getBackupFolderPath()
	{
		return backupFolderPath;
	}

	public void setBackupFolderPath(String backupFolderPath)
	{
		this.backupFolderPath = backupFolderPath;
	}
	
	public void setBackupFolderPathElement(String backupFolderPath)
	{
		this.backupFolderPath = backupFolderPath;
	}

	public String getBackupCompression()
	{
		return backupCompression;
	}

	public void setBackupCompression(String backupCompression)
	{
		this.backupCompression = backupCompression;
	}
	
	public void setBackupCompressionElement(String backupCompression)
	{
		this.backupCompression = backupCompression;
	}
	
	/**
	 * Loads the bundle on every call using the system log locale; an unknown key throws
	 * MissingResourceException.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ActivateEncryptedFolderActionMessages", 
				DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
