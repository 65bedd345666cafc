/*
 * Exports one SSH key from a key vault as a command-center command, returning the key bytes
 * Base64-encoded in the response properties. The setters fill keyName, keyType, format, domain and
 * keyVault. validate() resolves the domain and vault, checks the caller's vault permission, and
 * looks up the key record, parsing the public-key format on the way. execute() then reads the key
 * bytes from that record, and getResponseProperties() hands back the map built there. The calls
 * must come in that order: execute() uses the key and format that validate() stored, and the
 * response is null until execute() has run.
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
import com.evtenia.dpa.crypto.ssh.PublicKeyFormat;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *<p>	Export SSH key
 */
public class ExportSSHKeyAction extends AbstractXMLBean implements ExternalActionInterface {
	private static final Logger LOGGER = LoggerFactory.getLogger(ExportSSHKeyAction.class);

	private static final String TAG_NAME ="command";
	private CommandDefinition commandDefinition = null;
	private String keyName = null;
	private String keyType = null;
	private String format = null; //used only for public SSH key
	private String domain = null;
	private String keyVault = null;
	/**
	 * Format used for a public export when no format is given; validate() replaces it only when a
	 * non-empty format parses.
	 */
	private PublicKeyFormat publicFormat = PublicKeyFormat.OpenSSH;

	//VO
	private SSHKeyVO key = null;

	/**
	 * Built by execute() and returned as is by getResponseProperties(), so it stays null until a
	 * successful export.
	 */
	private Map<String, String> response = null;

	public ExportSSHKeyAction() {
		// The capacity of six matches the six parameters added below; keyName, keyType and
		// keyOutputFile are declared required, the others optional.
		List<CommandParameter> params = new ArrayList<CommandParameter>(6);
		params.add(
				new CommandParameter ("keyName", true, CommandParameterType.STRING, 
								getBundleString("description.parameter.keyName")));
		params.add(
				new CommandParameter ("keyType", true, CommandParameterType.STRING, 
								getBundleString("description.parameter.keyType")));
		params.add(
				new CommandParameter ("format", false, CommandParameterType.STRING, 
								getBundleString("description.parameter.format")));
		params.add(
				new CommandParameter ("keyOutputFile", true, CommandParameterType.STRING, 
								getBundleString("description.parameter.keyOutputFile")));
		params.add(
				new CommandParameter ("domain", false, CommandParameterType.STRING, 
								getBundleString("description.parameter.domain")));
		params.add(
				new CommandParameter ("keyVault", false, CommandParameterType.STRING, 
								getBundleString("description.parameter.keyVault")));
		commandDefinition = new CommandDefinition ("exportSSHKey",
										getBundleString("description.action"),
										params);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#validate(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
	 */
	@Override
	public void validate(DefaultPrincipal p, UserSession session) throws CommandValidationException, CommandAuthorizationException {
		// The formatted access-denied message is passed to the helper together with the domain
		// name; the returned domain supplies both the default vault and the id used in the vault
		// lookup below.
		DomainVO d = CommandCenterUtilities.validateDomain(p, domain, MessageFormat.format(getBundleString ("error.domainAccessDenied"), domain));
		KeyVaultVO v = null;
		try {
			// With no vault name the domain's default vault is used; otherwise the vault is looked
			// up by name inside the resolved domain only.
			if (StringUtilities.isEmpty (keyVault))
				v = KeyVaultAPI.getKeyVault(d.getDefaultKeyVault());
			else
				v = KeyVaultAPI.findKeyVault (d.getId(), keyVault);
		} catch (NoDataFoundException ex) {
			// A vault that cannot be found is reported as an authorization failure, so a missing
			// vault and an inaccessible one look the same to the caller.
			LOGGER.error (ex.getMessage(), ex);
			String msg = MessageFormat.format(getBundleString ("error.keyVaultNotAccessible"), keyVault);
			throw new CommandAuthorizationException(msg, ex);
		} catch (DAOException ex) {
			LOGGER.error (ex.getMessage(), ex);
			throw new CommandValidationException(ex);
		}
		// The initial true is always overwritten by one of the two branches below.
		boolean b = true;
		// A SYSTEM vault needs the global manage-system permission, while any other vault is
		// checked with the per-vault permission against this vault.
		if (v.getType().equals (KeyVaultType.SYSTEM))
			b = AuthorizationAPI.isActionAllowed (IAMAction.KEYVAULTS_MANAGESYSTEM, new AuthorizationContext(p.getId()));
		else
			b = AuthorizationAPI.isKeyVaultsActionAllowed (
															IAMAction.KEYVAULTS_MANAGEKEYVAULTS, 
															new AuthorizationContext(p.getId()), 
															v);
		if (!b) {
			throw new CommandAuthorizationException();
		}
		try {
			// A null keyType makes this string switch throw NullPointerException, which none of
			// the catch blocks below handle.
			switch (keyType) {
				case "private":
					key = SSHKeyAPI.find (v.getId(), keyName, KeyVaultKeyType.PRIVATE);
					break;
				case "public":
					// The format is only read for public keys; for example an empty format keeps
					// OpenSSH, while a value that PublicKeyFormat.parse cannot map returns null
					// and is rejected.
					if (!StringUtilities.isEmpty(format)) {
						publicFormat = PublicKeyFormat.parse(format);
						if (publicFormat == null) {
							throw new CommandValidationException(getBundleString ("error.formatInvalid"));
						}
					}
					key = SSHKeyAPI.find (v.getId(), keyName, KeyVaultKeyType.PUBLIC);
					break;
				default:
					// Any other key type is rejected here, so execute() only ever sees "private"
					// or "public".
					throw new CommandValidationException(getBundleString ("error.invalidKeyType"));
				}
		} catch (NoDataFoundException ex) {
			// A key that is not found in the vault is reported as a validation error, unlike the
			// missing vault above.
			LOGGER.error (ex.getMessage(), ex);
			String msg = MessageFormat.format(getBundleString ("error.keyNotFound"), keyVault);
			throw new CommandValidationException(msg, ex);
		} catch (DAOException ex) {
			LOGGER.error (ex.getMessage(), ex);
			throw new CommandValidationException(ex);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#execute(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
	 */
	@Override
	public String execute(DefaultPrincipal p, UserSession session) throws Throwable {
		byte[] keyBytes = null;
		// Relies on validate() having set key and publicFormat for the same keyType; the private
		// branch ignores the format.
		switch (keyType) {
			case "private":
				keyBytes = SSHKeyAPI.getKeyBytes(key.getKeyId());
				break;
			case "public":
				keyBytes = SSHKeyAPI.getKeyBytes(key.getKeyId(), publicFormat);
				break;
		}
		response = new HashMap<String, String> ();
		// The raw key bytes are Base64-encoded so they fit in a string map, and the "base64" entry
		// tells the receiver to decode them.
		response.put ("key", Base64.encode(keyBytes));
		response.put ("base64", "true");
		// The message pattern gets the key type as argument 0 and the key name as argument 1.
		return MessageFormat.format (
						getBundleString ("info.exportSuccessful"), 
						keyType, 
						keyName);
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#getResponseProperties()
	 */
	@Override
	public Map<String, String> getResponseProperties () {
		return response;
	}


	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#getCommandDefinition()
	 */
	@Override
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	public String getKeyNameElement() {
		return keyName;
	}

	public void setKeyNameElement(String keyName) {
		this.keyName = keyName;
	}

	public String getKeyTypeElement() {
		return keyType;
	}

	public void setKeyTypeElement(String keyType) {
		this.keyType = keyType;
	}

	public String getFormatElement() {
		return format;
	}

	public void setFormatElement(String format) {
		this.format = format;
	}

	public String getDomainElement() {
		return domain;
	}

	public void setDomainElement(String domain) {
		this.domain = domain;
	}

	public String getKeyVaultElement() {
		return keyVault;
	}

	public void setKeyVaultElement(String keyVault) {
		this.keyVault = keyVault;
	}

	/**
	 * The required keyOutputFile value is accepted here without being stored; the key itself
	 * travels back in the response map.
	 */
	public void setKeyOutputFileElement(String keyOutputFile) {
	}

	/**
	 * The bundle is looked up on every call in the system log locale, and ResourceBundle throws
	 * MissingResourceException for an unknown key.
	 */
	protected static String getBundleString (String key) {
		return ResourceBundle.getBundle(
			    "com.evtenia.dpa.commandcenter.action.ExportSSHKeyActionMessages",
				DPASettings.getCurrentSettings().getSystemLogLocale()
			).getString(key);
	}

}
