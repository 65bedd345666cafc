/*
 * Exports one PGP key from a key vault as Base64-encoded ASC data for a command-center command.
 * The ...Element setters fill in the key name, key type, domain and vault name. validate resolves
 * the domain and vault, checks that the caller may manage that vault, and looks up the key into
 * `key`. execute exports that key into `response`, which getResponseProperties returns. validate
 * must succeed before execute, and getResponseProperties returns null until execute has run. The
 * ascOutputFile parameter is declared, but its setter discards the value.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.Base64;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.pgp.PGPKeyVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An external action for export PGP keys in ASC format.
 */
public class ExportPGPKeyAction extends AbstractXMLBean implements ExternalActionInterface
{
	private final static Logger LOGGER = LoggerFactory.getLogger(ExportPGPKeyAction.class);

	private static final String TAG_NAME = "command";
	/**
	 * Built once in the constructor and returned unchanged by getCommandDefinition.
	 */
	private CommandDefinition commnadDefinition = null;
	private String keyName = null;
	private String keyType = null;
	private String domain = null;
	private String keyVault = null;
	/**
	 * Set only by a successful validate; execute dereferences it, so calling execute first fails
	 * with a NullPointerException.
	 */
	private PGPKeyVO key = null;
	/**
	 * Stays null until execute fills it with the "asc" and "base64" entries.
	 */
	private Map<String, String> response = null;
	
	/**
	 * Constructor.
	 */
	public ExportPGPKeyAction()
	{
		// Five parameters in declaration order: keyName, keyType and ascOutputFile are required,
		// while domain and keyVault are optional.
		List<CommandParameter> orderedParams=new ArrayList<CommandParameter>(5);
		orderedParams.add(new CommandParameter("keyName", true, CommandParameterType.STRING, getBundleString("description.parameter.keyName")));
		orderedParams.add(new CommandParameter("keyType", true, CommandParameterType.STRING, getBundleString("description.parameter.keyType")));
		orderedParams.add(new CommandParameter("ascOutputFile", true, CommandParameterType.STRING, getBundleString("description.parameter.ascOutputFile")));
		orderedParams.add(new CommandParameter("domain", false, CommandParameterType.STRING, getBundleString("description.parameter.domain")));
		orderedParams.add(new CommandParameter("keyVault", false, CommandParameterType.STRING, getBundleString("description.parameter.keyVault")));
		// All descriptions are read from the resource bundle here, so a missing bundle key makes
		// the constructor itself throw.
		commnadDefinition=new CommandDefinition("exportPGPKey", getBundleString("description.action"), orderedParams);
	}

	@Override
	public void validate(DefaultPrincipal user, UserSession userSession) throws CommandValidationException, CommandAuthorizationException
	{
		// The access-denied message is formatted before the call, with the supplied domain name as
		// its argument, whether or not it is needed.
		DomainVO domainVO=CommandCenterUtilities.validateDomain(user, this.domain, MessageFormat.format(getBundleString("error.domainAccessDenied"), this.domain));
		KeyVaultVO kv=null;
		try
		{
			// With no vault name the domain's default vault is loaded by id; otherwise the vault
			// is looked up by name within the resolved domain.
			if (StringUtilities.isEmpty(this.keyVault))
			 kv=KeyVaultAPI.getKeyVault(domainVO.getDefaultKeyVault());
			else
				kv=KeyVaultAPI.findKeyVault(domainVO.getId(), this.keyVault);
		}
		catch(NoDataFoundException ndfe)
		{
			LOGGER.error(ndfe.getMessage(), ndfe);
			// A vault that cannot be found is reported as an authorization failure, not a
			// validation failure, with the requested vault name in the message.
			String message=MessageFormat.format(getBundleString("error.keyVaultNotAccessible"), this.keyVault);
			throw new CommandAuthorizationException(message, ndfe);
		}
		catch(DAOException daoe)
		{
			LOGGER.error(daoe.getMessage(), daoe);
			// Data-access failures during the vault lookup become validation errors that wrap the
			// original exception.
			throw new CommandValidationException(daoe);
		}
		
		// SYSTEM vaults need the global KEYVAULTS_MANAGESYSTEM permission. Any other vault is
		// checked for KEYVAULTS_MANAGEKEYVAULTS against that specific vault.
		boolean authorized=true;
		if (kv.getType().equals(KeyVaultType.SYSTEM))
		 authorized=AuthorizationAPI.isActionAllowed(IAMAction.KEYVAULTS_MANAGESYSTEM, new AuthorizationContext(user.getId()));
		else
			authorized=AuthorizationAPI.isKeyVaultsActionAllowed(IAMAction.KEYVAULTS_MANAGEKEYVAULTS, new AuthorizationContext(user.getId()), kv);
		
		if (!authorized)
		 throw new CommandAuthorizationException();
		
		try
		{
			// The key is found by name within the resolved vault only. keyType plays no part in
			// the lookup; it appears only in the success message.
			this.key=PGPKeyAPI.findKey(kv.getId(), this.keyName);
		}
		catch(NoDataFoundException ndfe)
		{
			LOGGER.error(ndfe.getMessage(), ndfe);
			throw new CommandValidationException(getBundleString("error.keyNotFound"), ndfe);
		}
		catch(DAOException daoe)
		{
			LOGGER.error(daoe.getMessage(), daoe);
			throw new CommandValidationException(daoe);
		}
	}

	@Override
	public String execute(DefaultPrincipal user, UserSession userSession) throws Throwable
	{
		// PGPKeyAPI.export takes a list of key ids, so the single key's id is wrapped in a
		// one-element list.
		List<String> ids=new ArrayList<String>(1);
		ids.add(this.key.getKeyId());
		byte b[]=PGPKeyAPI.export(ids, false);
		this.response=new HashMap<String, String>();
		// The exported bytes are Base64-encoded into the "asc" entry, and "base64" = "true" tells
		// the receiver to decode them.
		this.response.put("asc", Base64.encode(b));
		this.response.put("base64", "true");
		
		// The bundle pattern receives keyType as {0} and keyName as {1}.
		return MessageFormat.format(getBundleString("info.exportSuccessful"), this.keyType, this.keyName);
	}
	
	@Override
	public Map<String, String> getResponseProperties()
	{
		return this.response;
	}

	@Override
	public CommandDefinition getCommandDefinition()
	{
		return this.commnadDefinition;
	}
	

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
	
	/**
	 * Returns the PGP Key name.
	 * @return The PGP Key name.
	 */
	public String getKeyNameElement()
	{
		return this.keyName;
	}
	
	/**
	 * Sets the PGP Key name.
	 * @param keyName The PGP Key name.
	 */
	public void setKeyNameElement(String keyName)
	{
		this.keyName=keyName;
	}

	/**
	 * Returns the PGP Key type.
	 * @return The PGP Key type.
	 */
	public String getKeyTypeElement()
	{
		return this.keyType;
	}
	
	/**
	 * Sets the PGP Key type.
	 * @param keyType The PGP Key type.
	 */
	public void setKeyTypeElement(String keyType)
	{
		this.keyType=keyType;
	}
	
	/**
	 * Returns the domain name.
	 * @return The domain name.
	 */
	public String getDomainElement()
	{
		return this.domain;
	}
	
	/**
	 * Sets the domain name.
	 * @param domain The domain name.
	 */
	public void setDomainElement(String domain)
	{
		this.domain=domain;
	}
	
	/**
	 * Returns the key vault name.
	 * @return The key vault name.
	 */
	public String getKeyVaultElement()
	{
		return this.keyVault;
	}
	
	/**
	 * Sets the key vault name.
	 * @param keyVault The key vault name.
	 */
	public void setKeyVaultElement(String keyVault)
	{
		this.keyVault=keyVault;
	}
	
	/**
	 * Accepts the local ASC output file; the value is not used here.
	 * @param ascOutputFile The local ASC output file.
	 */
	public void setAscOutputFileElement(String ascOutputFile)
	{
	}
	

	/**
	 * The bundle is fetched on every call in the system log locale from the current settings;
	 * ResourceBundle.getString throws MissingResourceException for an unknown key.
	 */
	protected static String getBundleString(String key)
	{
		final String bundleName="com.evtenia.dpa.commandcenter.action.ExportPGPKeyActionMessages";
		return ResourceBundle.getBundle(bundleName, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
