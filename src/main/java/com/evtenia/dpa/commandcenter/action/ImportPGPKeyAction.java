/*
 * Imports PGP keys into a key vault, either from one armored (ASC) file or from a public key ring
 * with an optional secret key ring. Setters fill the file, domain and vault fields before anything
 * runs. The Element variants Base64-decode their input; the plain ones store raw bytes. validate
 * checks the file combination, resolves the domain and vault, and checks the user's rights. It
 * also stores the chosen import mode and the resolved vault, which execute reads, so validate must
 * run first. execute passes the bytes to PGPKeyAPI and joins the returned messages into the
 * command's text result.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.exception.Message;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to import PGP keys from ASC files or Keyring files
 */
public class ImportPGPKeyAction extends AbstractXMLBean implements ExternalActionInterface
{
	/**
	 * The XML tag name this bean reports through getTagName.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ImportPGPKeyAction.class);
	private String TAG_NAME = "command";
	private CommandDefinition commandDefinition = null;
	/**
	 * Decoded file contents. A null value means the parameter was not supplied, and validate
	 * relies on that to pick the import mode.
	 */
	private byte[] ascFile = null;
	private byte[] publicKeyRingFile = null;
	private byte[] secretKeyRingFile = null;
	private String domain = null;
	private String keyVault = null;
	/**
	 * Resolved in validate and read by execute for the vault id.
	 */
	private KeyVaultVO keyVaultVO = null;
	/**
	 * Set by validate: true for an ASC import, false for a key ring import.
	 */
	private boolean isAscImport = false;
	
	/**
	 * Constructor
	 */
	public ImportPGPKeyAction()
	{
		// All five parameters are declared optional; the rules on which combinations are allowed
		// live in validate.
		List<CommandParameter> parameters = new ArrayList<CommandParameter>(5);
		
		parameters.add(new CommandParameter("ascFile", false, 
			CommandParameterType.FILE64, getBundleString("description.parameter.ascFile")));
		parameters.add(new CommandParameter("publicKeyRingFile", false, 
			CommandParameterType.FILE64, getBundleString("description.parameter.publicKeyRingFile")));
		parameters.add(new CommandParameter("secretKeyRingFile", false, 
			CommandParameterType.FILE64, getBundleString("description.parameter.secretKeyRingFile")));
		parameters.add(new CommandParameter("domain", false, 
			CommandParameterType.STRING, getBundleString("description.parameter.domain")));
		parameters.add(new CommandParameter("keyVault", false, 
			CommandParameterType.STRING, getBundleString("description.parameter.keyVault")));
		
		commandDefinition = new CommandDefinition("importPGPKey", 
			getBundleString("description.action"), parameters);
	}
	
	@Override
	public void validate(DefaultPrincipal user, UserSession session) 
		throws CommandValidationException, CommandAuthorizationException
	{
		// Validate that we have the required parameters
		if (ascFile != null && (publicKeyRingFile != null || secretKeyRingFile != null))
		{
			throw new CommandValidationException(
				getBundleString("error.invalidFileCombination"));
		}
		
		if (ascFile != null)
		{
			isAscImport = true;
		}
		else if (ascFile == null && publicKeyRingFile == null)
		{
			throw new CommandValidationException(
				getBundleString("error.noFiles"));
		}
		else
		{
			isAscImport = false;
		}
		
		// Validate domain access
		DomainVO domainVO = CommandCenterUtilities.validateDomain(
			user, domain, MessageFormat.format(
				getBundleString("error.domainAccessDenied"), domain));
		
		// Get key vault
        this.keyVaultVO = null;
		try
		{
			// With no vault name given, the domain's default vault is used; otherwise the name is
			// looked up within the domain.
			if(StringUtilities.isEmpty(keyVault))
				this.keyVaultVO = KeyVaultAPI.getKeyVault(domainVO.getDefaultKeyVault());
			else
				this.keyVaultVO = KeyVaultAPI.findKeyVault(domainVO.getId(), keyVault);
		}
		catch(NoDataFoundException e)
		{
			// A vault that cannot be found is reported as an authorization error rather than a
			// validation error.
			LOGGER.error(e.getMessage(), e);
			String errorMsg = MessageFormat.format(
				getBundleString("error.keyVaultNotAccessible"), keyVault);	
			throw new CommandAuthorizationException(errorMsg, e);
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			// Data access failures are reported as validation errors.
			throw new CommandValidationException(e);
		}
		
		// Verify user has authorization to manage this vault
		boolean authorized = false;
		// SYSTEM vaults need the system-wide manage permission; any other vault is checked against
		// the vault-specific manage permission.
		if(this.keyVaultVO.getType().equals(KeyVaultType.SYSTEM))
		{
			authorized = AuthorizationAPI.isActionAllowed(IAMAction.KEYVAULTS_MANAGESYSTEM, 
				new AuthorizationContext(user.getId()));
		}
		else
		{
			authorized = AuthorizationAPI.isKeyVaultsActionAllowed(
				IAMAction.KEYVAULTS_MANAGEKEYVAULTS, 
				new AuthorizationContext(user.getId()), this.keyVaultVO);
		}
		
		if(!authorized)
		{
			throw new CommandAuthorizationException();
		}
	}

	@Override
	public String execute(DefaultPrincipal user, UserSession session) 
		throws Throwable 
	{
		String summary = null;
		StringBuilder sb = new StringBuilder();
		List<Message> results = null;
		
		// Call APIs to import keys
		try
		{
			if(this.isAscImport)
			{
				ByteArrayInputStream ascIS = new ByteArrayInputStream(ascFile);
				// The vault id comes from the keyVaultVO resolved in validate.
				results = PGPKeyAPI.importKeysAsc(this.keyVaultVO.getId(), 
					ascIS, session);
			}
			else
			{
				ByteArrayInputStream publicKeyRingIS = new ByteArrayInputStream(publicKeyRingFile);
				// The secret key ring is optional, so a null stream is passed when it was not
				// supplied.
				ByteArrayInputStream secretKeyRingIS = (secretKeyRingFile == null) ? null
					: new ByteArrayInputStream(secretKeyRingFile);
				results = PGPKeyAPI.importKeyRing(this.keyVaultVO.getId(), 
					publicKeyRingIS, secretKeyRingIS, session);
			}
		}
		catch(Exception e)
		{
			LOGGER.error("Error importing PGP key", e);
			// Any failure from either import path is logged and rethrown as an ExecutionException
			// carrying the original message and cause.
			throw new ExecutionException(e.getMessage(), e);
		}
		
		// Assemble message to return.  
		if (results != null)
		{
			// Each message is localised with the session locale and ended with a newline. With no
			// results the summary is an empty string.
			for (Message message : results)
			{
				sb.append(message.getMessage(session.getLocale())).append("\n");
			}
		}

		summary = sb.toString();
		
		return summary;
	}

	public Map<String, String> getResponseProperties()
	{
		// This command adds no response properties.
		return new HashMap<String, String>();
	}
	
	public CommandDefinition getCommandDefinition()
	{
		return commandDefinition;
	}
	
	public String getTagName()
	{
		return TAG_NAME;
	}
	
	public byte[] getAscFileElement()
	{
		return ascFile;
	}
	
	public void setAscFileElement(byte[] data)
	{
		// Element setters receive Base64 text (the FILE64 parameter form) and keep the decoded
		// bytes.
		this.ascFile = Base64.decodeBase64(data);
	}
	
	public void setAscFile(byte[] data)
	{
		// Stores the bytes as given, without Base64 decoding.
		this.ascFile = data;
	}
	
	public byte[] getPublicKeyRingFileElement()
	{
		return publicKeyRingFile;
	}
	
	public void setPublicKeyRingFileElement(byte[] data)
	{
		this.publicKeyRingFile = Base64.decodeBase64(data);
	}
	
	public void setPublicKeyRingFile(byte[] data)
	{
		this.publicKeyRingFile = data;
	}
	
	public byte[] getSecretKeyRingFileElement()
	{
		return secretKeyRingFile;
	}
	
	public void setSecretKeyRingFileElement(byte[] data)
	{
		this.secretKeyRingFile = Base64.decodeBase64(data);
	}
	
	public void setSecretKeyRingFile(byte[] data)
	{
		this.secretKeyRingFile = data;
	}
		
	public String getDomainElement()
	{
		return domain;
	}

	public void setDomainElement(String domain)
	{
		this.domain = domain;
	}

	public String getKeyVaultElement()
	{
		return keyVault;
	}

	public void setKeyVaultElement(String keyVault)
	{
		this.keyVault = keyVault;
	}

	protected static String getBundleString(String key)
	{
		// The bundle is looked up on every call, using the system log locale rather than the
		// session locale.
		ResourceBundle rb = ResourceBundle.getBundle(
			"com.evtenia.dpa.commandcenter.action.ImportPGPKeyActionMessages", 
			DPASettings.getCurrentSettings().getSystemLogLocale());
		return rb.getString(key);
	}
}
