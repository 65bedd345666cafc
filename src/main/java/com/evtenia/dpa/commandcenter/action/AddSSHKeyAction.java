/*
 * Implements the addSSHKey command, which imports a public or private SSH key into a key vault or
 * attaches a public key to a web user, either from a supplied file or an existing vault key of the
 * same name. Parameters arrive through the setter pairs and are held in instance fields. validate
 * must run before execute: it checks the input and permissions, and it resolves webUserVo,
 * keyVaultVO and publicSSHKeyVO, which execute then reads without looking them up again. Lookups
 * and authorization go through static APIs, and each failure becomes a validation or authorization
 * exception carrying a localized message.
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
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.sshtools.publickey.InvalidPassphraseException;
import com.sshtools.publickey.SshPrivateKeyFile;
import com.sshtools.publickey.SshPrivateKeyFileFactory;
import com.sshtools.publickey.SshPublicKeyFileFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddSSHKeyAction extends AbstractXMLBean implements ExternalActionInterface {

	private static String COMMAND_NAME = "addSSHKey";
	/**
	 * Both key type names are compared case-insensitively, so "PUBLIC" and "Private" are accepted.
	 */
	private static String KEY_TYPE_PUBLIC = "public";
	private static String KEY_TYPE_PRIVATE = "private";	
	private static final String TAG_NAME = "command";	
	private String keyName = null;
	private String userName = null;
	private String keyType = null;
	/**
	 * Raw key file bytes: setInputFileElement Base64-decodes its argument, while setInputFile
	 * stores the bytes as given.
	 */
	private byte[] inputFile = null;
	private String keyPassword = null;
	/**
	 * The fields from here to keyVaultVO are filled by validate and consumed by execute, so an
	 * instance carries state between the two calls.
	 */
	private WebUserVO webUserVo = null;
	private String domain = null;
	private String keyVault = null;
	private SSHKeyVO publicSSHKeyVO = null;
	private SSHKeyVO privateSSHKeyVO = null;
	private CommandDefinition commandDefinition = null;
	private KeyVaultVO keyVaultVO = null;
	/**
	 * Defaults to true and is only passed on when a private key is imported.
	 */
	private boolean storeKeyPassword = true;
	private static Logger LOGGER = LoggerFactory.getLogger(AddSSHKeyAction.class);

	/**
	 * Only keyName is declared required here; the other seven parameters are optional, and their
	 * combinations are enforced in validate. The list capacity of 5 is only an initial size.
	 */
	public AddSSHKeyAction() {
		List<CommandParameter>parameters = new ArrayList<CommandParameter>(5);
		parameters.add(new CommandParameter("keyName",
				true,
				CommandParameterType.STRING,
				getBundleString("description.addsshkey.keyname")));
		parameters.add(new CommandParameter("keyType",
				false,
				CommandParameterType.STRING,
				getBundleString("description.addsshkey.keytype")));
		parameters.add(new CommandParameter("userName",
				false,
				CommandParameterType.STRING,
				getBundleString("description.addsshkey.username")));
		parameters.add(new CommandParameter("inputFile",
				false,
				CommandParameterType.FILE64,
				getBundleString("description.addsshkey.inputfile")));
		parameters.add(new CommandParameter("keyPassword",
				false,
				CommandParameterType.STRING,
				getBundleString("description.addsshkey.keypassword")));		
		
		parameters.add(new CommandParameter("storeKeyPassword",
				false,
				CommandParameterType.BOOLEAN,
				getBundleString("description.addsshkey.storeKeyPassword")));
		
		parameters.add(new CommandParameter("domain",
				false,
				CommandParameterType.STRING,
				getBundleString("description.addsshkey.domain")));
		
		parameters.add(new CommandParameter("keyVault",
				false,
				CommandParameterType.STRING,
				getBundleString("description.addsshkey.keyVault")));
		
		commandDefinition = new CommandDefinition(COMMAND_NAME,getBundleString("description.addsshkey"),parameters);
	}
	
	
	public String getKeyNameElement() {
		return keyName;
	}
	
	public void setKeyNameElement(String value) {
		keyName = value;
	}	
	
	public String getKeyName() {
		return keyName;
	}
	
	public void setKeyName(String value) {
		keyName = value;
	}	

	public String getKeyTypeElement() {
		return keyType;
	}
	
	public void setKeyTypeElement(String value) {
		keyType = value;
	}	

	public String getKeyType() {
		return keyType;
	}
	
	public void setKeyType(String value) {
		keyType = value;
	}	

	public String getUserNameElement() {
		return userName;
	}
	
	public void setUserNameElement(String value) {
		userName = value;
	}	

	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String value) {
		userName = value;
	}	
	
	public String getKeyPasswordElement() {
		return keyPassword;
	}
	
	public void setKeyPasswordElement(String value) {
		keyPassword = value;
	}	
	
	public String getKeyPassword() {
		return keyPassword;
	}
	
	public void setKeyPassword(String value) {
		keyPassword = value;
	}	
	
	public byte[] getInputFileElement() {
		return inputFile;
	}

	public void setInputFileElement(byte[] value) {
		// The element form carries the file as Base64 text, so it is decoded once here and the
		// field always holds the raw bytes.
		inputFile = Base64.decodeBase64(value);
	}

	public void setInputFile(byte[] value) {
		inputFile = value;
	}
	
	/**
	 * Splits on userName: with a user, the key must be public (or untyped), the vault comes from
	 * the user's domain, and the domain parameter is not used; without a user, keyType and a file
	 * are both required, and the domain parameter chooses the vault. Checks run cheapest first, so
	 * format errors are reported before any database lookup.
	 */
	public void validate(DefaultPrincipal principal,UserSession session) throws CommandValidationException,CommandAuthorizationException {
		RDBMSDAOFactory factory = RDBMSDAOFactory.getInstance();
		String msg = "";
		
		if(StringUtilities.isEmpty(keyName)) {
			msg = getBundleString("error.keyname.required");
			throw new CommandValidationException(msg);
		}
		
		if(!StringUtilities.isEmpty(keyType)) {
			// Any other non-empty type, e.g. "rsa", is rejected; an empty type passes here and is
			// handled per branch.
			if(!keyType.equalsIgnoreCase(KEY_TYPE_PUBLIC) && !keyType.equalsIgnoreCase(KEY_TYPE_PRIVATE)) {
				msg = MessageFormat.format(getBundleString("error.invalidKeyType"),keyType);
				throw new CommandValidationException(msg);
			}
		}
		
		// The limit applies to the trimmed name: a 130-character name with two trailing spaces
		// passes, while 129 non-blank characters fail.
		int length = 128;
		if(keyName.trim().length() > length) {
			msg = MessageFormat.format(getBundleString("error.keynametoolong"),length);
			throw new CommandValidationException(msg);
		}
		
		if(!StringUtilities.isEmpty(userName)) {
			// A user can only be linked to a public key, so an explicit private type is rejected;
			// an omitted type is treated as public later in execute.
			if(!StringUtilities.isEmpty(keyType) && keyType.equalsIgnoreCase(KEY_TYPE_PRIVATE)) {
				msg = getBundleString("error.invalidKeyTypeCombination");
				throw new CommandValidationException(msg);
			}
			
			if(!StringUtilities.isEmpty(keyPassword)) {
				msg = getBundleString("error.keyPasswordNotNeeded");
				throw new CommandValidationException(msg);
			}

			DomainVO domainVO = null;
			WebUserDAO dao = factory.getWebUserDAO();
			
			try {			
				webUserVo = dao.findWebUser(userName, false);
				// Anonymous users cannot hold SSH keys, so this is checked before any domain or
				// permission lookup.
				if(webUserVo.isAnonymous()) {
					msg = getBundleString("error.userIsAnonymous");
					throw new CommandValidationException(msg);
				}		
	
				domainVO = webUserVo.getDomain();
				if(!DomainAPI.isAccessToDomainAllowed(principal.getId(), domainVO.getId())) {
					msg = MessageFormat.format(getBundleString("error.unauthorizedDomain"),
							principal.getName(),webUserVo.getDomain().getName());
					throw new CommandValidationException(msg);
				}			
			} catch(NoDataFoundException e) {
				msg = MessageFormat.format(getBundleString("error.userNotFound"),userName);
				throw new CommandAuthorizationException(msg,e);
			} catch(DAOException e) {
				LOGGER.error(e.getMessage(),e);
				msg = MessageFormat.format(getBundleString("error.unknown"),keyName,e.getMessage());
				throw new CommandValidationException(msg,e);
			}
			
			// Besides access to the user's domain, the principal needs the web-user SSH-key
			// permission on this specific user.
			if(!AuthorizationAPI.isWebUserActionAllowed(
					IAMAction.WEBUSERS_SSHKEYS,new AuthorizationContext(principal.getId()),webUserVo)) {
				msg = MessageFormat.format(getBundleString("error.unauthorizedAssociateKey"),principal.getName());
				throw new CommandAuthorizationException(msg);
			}
			
			keyVaultVO = getKeyVault(domainVO);
			boolean isAllowed = true;
			// System vaults need the global manage-system permission; every other vault is checked
			// against the per-vault manage permission.
			if(keyVaultVO.getType().equals(KeyVaultType.SYSTEM)) {
				isAllowed = AuthorizationAPI.isActionAllowed(IAMAction.KEYVAULTS_MANAGESYSTEM, 
						new AuthorizationContext(principal.getId()));
			} else{
				isAllowed = AuthorizationAPI.isKeyVaultsActionAllowed(IAMAction.KEYVAULTS_MANAGEKEYVAULTS,
						new AuthorizationContext(principal.getId()), keyVaultVO);
			}
			if(!isAllowed) {
				msg = MessageFormat.format(getBundleString("error.unauthorizedAddKey"),
						principal.getName());
				throw new CommandAuthorizationException(msg);
			}
				
			// With no file, the command only links an existing public key: a public key named
			// keyName must already be in the vault and must not already be linked to the user,
			// compared by key id.
			if(inputFile == null) {
				publicSSHKeyVO = getSSHKeyVO(keyVaultVO.getId(),KeyVaultKeyType.PUBLIC);	
				if(publicSSHKeyVO == null) {					
					msg = MessageFormat.format(getBundleString("error.publicKeyNotFound"),keyName);
					throw new CommandValidationException(msg);
				}
				
				try {
					List<SSHKeyVO>sshKeys = SSHKeyAPI.getWebUserKeys(webUserVo.getId());
					boolean found = false;
					for(SSHKeyVO sshKey : sshKeys) {
						if(sshKey.getKeyId().equals(publicSSHKeyVO.getKeyId())) {
							found = true;
							break;
						}
					}
					
					if(found) {
						msg = MessageFormat.format(getBundleString("error.keyAlreadyAssociatedToUser"),keyName,userName);
						throw new CommandValidationException(msg);
					}
				} catch(DAOException e) {
					LOGGER.error(e.getMessage(),e);
					msg = MessageFormat.format(getBundleString("error.unknown"),keyName,e.getMessage());
					throw new CommandValidationException(msg,e);
				}
				
				// Early return keeps the file checks below from running; execute's no-file branch
				// uses the publicSSHKeyVO found here.
				return;
			}
				
			// With a file, the name must not be taken by a public key in this vault, and the bytes
			// must parse as a public key.
			publicSSHKeyVO = getSSHKeyVO(keyVaultVO.getId(),KeyVaultKeyType.PUBLIC);	
			if(publicSSHKeyVO != null) {
				msg = MessageFormat.format(getBundleString("error.keyExists"),KEY_TYPE_PUBLIC,keyName);
				throw new CommandValidationException(msg);
			}		
			
			validatePublicKeyFile(inputFile);
		} else {
			if(StringUtilities.isEmpty(keyType)) {
				msg = getBundleString("error.keyTypeNotSupplied");
				throw new CommandValidationException(msg);
			}
			
			if(inputFile == null) {
				msg = getBundleString("error.inputFileNotSupplied");
				throw new CommandValidationException(msg);
			}
			
			// The unauthorized-domain message is built up front and handed to the utility, which
			// raises it if the principal may not use the domain.
			DomainVO vo = CommandCenterUtilities.validateDomain(principal, domain, 
					MessageFormat.format(getBundleString("error.unauthorizedDomain"), 
							principal.getName(), domain));
			keyVaultVO = getKeyVault(vo);
			
			boolean isAllowed = true;
			if(keyVaultVO.getType().equals(KeyVaultType.SYSTEM)) {
				isAllowed = AuthorizationAPI.isActionAllowed(IAMAction.KEYVAULTS_MANAGESYSTEM, 
						new AuthorizationContext(principal.getId()));
			} else{
				isAllowed = AuthorizationAPI.isKeyVaultsActionAllowed(IAMAction.KEYVAULTS_MANAGEKEYVAULTS,
						new AuthorizationContext(principal.getId()), keyVaultVO);
			}
			if(!isAllowed) {
				msg = MessageFormat.format(getBundleString("error.unauthorizedAddKey"),
						principal.getName());
				throw new CommandAuthorizationException(msg);
			}
			
			if(keyType.equalsIgnoreCase(KEY_TYPE_PUBLIC)) {
				// Public keys have no passphrase, so supplying one is treated as an input error.
				if(!StringUtilities.isEmpty(keyPassword)) {
					msg = getBundleString("error.keyPasswordNotNeeded");
					throw new CommandValidationException(msg);
				}
				
				publicSSHKeyVO = getSSHKeyVO(keyVaultVO.getId(),KeyVaultKeyType.PUBLIC);
				if(publicSSHKeyVO != null) {
					msg = MessageFormat.format(getBundleString("error.keyExists"),keyType,keyName);
					throw new CommandValidationException(msg);					
				}
				
				validatePublicKeyFile(inputFile);
			} else if(keyType.equalsIgnoreCase(KEY_TYPE_PRIVATE)) {
				if(StringUtilities.isEmpty(keyPassword)) {
					// A missing password is passed on as an empty passphrase
					keyPassword = "";
				}
				
				privateSSHKeyVO = getSSHKeyVO(keyVaultVO.getId(),KeyVaultKeyType.PRIVATE);
				if(privateSSHKeyVO != null) {
					msg = MessageFormat.format(getBundleString("error.keyExists"),keyType,keyName);
					throw new CommandValidationException(msg);
				}
				
				SshPrivateKeyFile pk = null;
				try {
					// Parsing only checks the file format; the passphrase is tested separately
					// below.
					pk = SshPrivateKeyFileFactory.parse(inputFile);
				} catch(IOException e) {
					msg = MessageFormat.format(getBundleString("error.invalidPrivateKeyInput"),e.getMessage());
					throw new CommandValidationException(msg);
				}
				try {
					// The key pair is decoded only to prove the passphrase works and is then
					// discarded; a wrong passphrase gives a specific message, and any other
					// failure is logged and reported as unknown.
					pk.toKeyPair(keyPassword);
				} catch (InvalidPassphraseException e) {
					msg = getBundleString("error.invalidKeyPassword");
					throw new CommandValidationException(msg);				
				} catch(Exception e) {
					LOGGER.error(e.getMessage(),e);
					msg = MessageFormat.format(getBundleString("error.unknown"),keyName,e.getMessage());
					throw new CommandValidationException(msg,e);
				}
			}
		}
	}
	
	/**
	 * Relies on the fields resolved by validate; it does not repeat any lookup or permission
	 * check.
	 */
	public String execute(DefaultPrincipal principal,UserSession session) throws Throwable {
		String msg = "";
		try {
			if(inputFile != null) {
				ByteArrayInputStream in = new ByteArrayInputStream(inputFile);

				// && binds tighter than ||, so this reads as (keyType null and user given) or
				// keyType is public. Trace: user "bob" with no type gives true on the first
				// operand and short-circuits; no user with type "private" gives false and falls to
				// the private import. validate ensures keyType is set whenever userName is empty,
				// so the second operand is reached only with a non-null type.
				if(keyType == null && userName != null || keyType.equalsIgnoreCase(KEY_TYPE_PUBLIC)) {
					if(!StringUtilities.isEmpty(userName)) {
						int id = webUserVo.getId();
						// With a user, the key is imported and linked to that user in one call;
						// without one, it is only imported into the vault.
						WebUserAPI.addSSHPublicKey(session, keyVaultVO.getId(), keyName, "", in, id);
					} else {
						SSHKeyAPI.importPublicKey(keyVaultVO.getId(), keyName, "", in,
								session);
					}
				} else {
					SSHKeyAPI.importPrivateKey(keyVaultVO.getId(), keyName, "", keyPassword, storeKeyPassword, in,
							session);
				}
			} else {
				// Reached only in the link-existing-key case, because validate requires a file
				// whenever userName is empty.
				if(!StringUtilities.isEmpty(userName)) {				
					WebUserAPI.addSSHPublicKey(session,publicSSHKeyVO,webUserVo.getId());
				}
			}

			// The message depends on the path taken: import plus link, link only, or plain import,
			// and only the last is also logged.
			if(!StringUtilities.isEmpty(userName) && inputFile != null) {
				msg = MessageFormat.format(getBundleString("info.sshPublicAddedAndUserAssociated"),keyName,userName);
			} else if(!StringUtilities.isEmpty(userName)) {
				msg = MessageFormat.format(getBundleString("info.sshPublicAssociatedToWebUser"),keyName,userName);
			} else {
				msg = MessageFormat.format(getBundleString("info.sshKeyAdded"),keyType,keyName);
				LOGGER.info(MessageFormat.format(getBundleString("info.log.sshKeyAdded"),
						principal,keyType,keyName));
			}
			
			return msg;
		} catch(Exception e) {
			LOGGER.error(e.getMessage(),e);
			throw new ExecutionException(e.getMessage(),e);
		}
	}
	
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}
	
	public String getTagName() {
		return TAG_NAME;
	}
	
	/**
	 * This command reports no response properties, so the map is always empty.
	 */
	public Map<String,String> getResponseProperties() {
		HashMap<String,String>properties = new HashMap<String,String>();
		
		return properties;
	}

	/**
	 * Looks a key up by the current keyName and the given type in the vault with the given id; a
	 * missing key yields null, meaning the name is free, while DAO errors become validation
	 * errors.
	 */
	private SSHKeyVO getSSHKeyVO(String value,KeyVaultKeyType type) throws CommandValidationException {
		try {
			return SSHKeyAPI.find(value, keyName, type);
		} catch(NoDataFoundException e) {
			return null;
		} catch(DAOException e) {
			LOGGER.error(e.getMessage(),e);
			String msg = MessageFormat.format(getBundleString("error.unknown"),keyName,e.getMessage());
			throw new CommandValidationException(msg,e);
		}
	}
	
	/**
	 * Uses the named vault within the domain if keyVault was supplied, otherwise the domain's
	 * default vault; a vault that is not found is reported as an authorization error.
	 */
	private KeyVaultVO getKeyVault(DomainVO domain) throws CommandValidationException, CommandAuthorizationException {
		KeyVaultVO vo = new KeyVaultVO();
		vo.setId("");
		
		try {			
			if(!StringUtilities.isEmpty(keyVault)) {				
				vo = KeyVaultAPI.findKeyVault(domain.getId(),keyVault);
			} else {
				vo = KeyVaultAPI.getKeyVault(domain.getDefaultKeyVault());
			}
		
			return vo;
		} catch(NoDataFoundException e) {
			LOGGER.error(e.getMessage(),e);
			String msg = MessageFormat.format(getBundleString("error.keyVaultNotAccessible"), keyVault);
			throw new CommandAuthorizationException(msg,e);
		} catch(DAOException e) {
			LOGGER.error(e.getMessage(),e);
			String msg = MessageFormat.format(getBundleString("error.unknown"),keyName,e.getMessage());
			throw new CommandValidationException(msg,e);
		}
	}

	/**
	 * Parses the whole file only to confirm it is a readable public key; the result is not kept,
	 * because execute reads the bytes again from the field.
	 */
	private void validatePublicKeyFile(byte[] data) throws CommandValidationException {
		try {
			SshPublicKeyFileFactory.parse(inputFile); 

		} catch(IOException e) {
			String msg = MessageFormat.format(getBundleString("error.invalidPublicKeyInput"),e.getMessage());
			throw new CommandValidationException(msg);
		} catch(Exception e) {			
			LOGGER.error(e.getMessage(),e);
			String msg = MessageFormat.format(getBundleString("error.unknown"),keyName,e.getMessage());
			throw new CommandValidationException(msg,e);
		}	
	}
	
	public String getKeyVaultElement() {
		return keyVault;
	}
	
	public void setKeyVaultElement(String value) {
		keyVault = value;
	}
	
	public String getDomainElement() {
		return domain;
	}
	
	public void setDomainElement(String value) {
		domain = value;
	}
	
	public boolean isStoreKeyPasswordElement() {
		return storeKeyPassword;
	}
	
	public void setStoreKeyPasswordElement(boolean value) {
		storeKeyPassword = value;
	}
	
	/**
	 * The bundle is looked up on every call, using the system log locale rather than the caller's.
	 */
	private static String getBundleString(String key) {
		ResourceBundle resources = ResourceBundle.getBundle(
				"com.evtenia.dpa.commandcenter.action.AddSSHKeyActionMessages",
				DPASettings.getCurrentSettings().getSystemLogLocale());
		return resources.getString(key);
	}
}
