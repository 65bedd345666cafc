/*
 * Holds the SFTP server's host key settings as one node of the admin server configuration tree,
 * backed by a DOM element. The constructor calls loadConfig, which reads the element's attributes
 * into fields. The UI then reads and edits those fields through getters, setters and
 * ManagePasswordModel wrappers; validate checks them and update writes them back to the element.
 * The keyLocation field chooses between key files and key vault entries, and update writes only
 * the chosen set while nulling the other set's attributes. Passphrases are held as plain text in
 * memory and are AES-encrypted only when written to the element.
 */
package com.evtenia.ga.ui.admin.services.config.sftp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * GSFTP Host Keys Configuration
 */
public class GSFTPHostKeys implements ServerComponent {

	/**
	 * Shared by every instance; records lookup, encryption and validation failures before they are
	 * reported or turned into messages.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(GSFTPHostKeys.class);

	/**
	 * Returned by getTagName as the element tag name this component stands for.
	 */
	public static final String TAG_NAME = "hostKeys";

	public static final String LABEL = "Host Keys";

	/**
	 * Source and target of all settings: loadConfig reads its attributes and update writes them.
	 * When it is null, loadConfig returns early and every field stays null.
	 */
	private Element element = null;

	/**
	 * Decides which branch update and validate take. It is stored in the element by name, but the
	 * UI reads and sets it by code.
	 */
	private KeyLocation keyLocation = null;
		
	// Vault Keys
	private SSHKeyVO rsaKey = null;
	/**
	 * Holds the plain vault passphrase for the RSA key; update encrypts it, and validate checks it
	 * against the vault only when the vault does not store the passphrase itself.
	 */
	private ManagePasswordModel rsaKMSPassphraseModel = null;
	private SSHKeyVO dsaKey = null;
	private ManagePasswordModel dsaKMSPassphraseModel = null;

	
	// File Keys
	private String rsaKeyFile = null;
	/**
	 * Plain passphrase as it was read at load time. update writes from rsaKeyPassphraseModel
	 * instead, so edits made in the UI are not reflected here.
	 */
	private String rsaKeyPassphrase = null;
	/**
	 * Wraps the file key passphrase for the UI; its password is what update encrypts and saves.
	 */
	private ManagePasswordModel rsaKeyPassphraseModel = null;
	// Vault Keys
	private SSHKeyVO ecdsaKey = null;
	private ManagePasswordModel ecdsaKMSPassphraseModel = null;
	// File Keys
	private String dsaKeyFile = null;
	private String dsaKeyPassphrase = null;
	private ManagePasswordModel dsaKeyPassphraseModel = null;
	private String ecdsaKeyFile = null;
	private String ecdsaKeyPassphrase = null;
	private ManagePasswordModel ecdsaKeyPassphraseModel = null;
	
	/**
	 * Enclosing component: delete removes this element from the parent's element, and getParent
	 * casts it to GSFTPServer.
	 */
	private ServerComponent parent = null;
	
	/**
	 * Both fields are assigned before loadConfig runs, because loadConfig reads element. Every
	 * field is therefore populated as soon as construction ends.
	 */
	public GSFTPHostKeys(ServerComponent parent,Element element)
	{
		this.element = element;
		this.parent = parent;
		loadConfig();
	}
	
	@Override
	public List<ServerComponent> getChildren() {
		// A new empty list on each call, so the child loop in validate never runs for this
		// component.
		return new ArrayList<ServerComponent>();
	}

	@Override
	public String getDisplayString() {
		return LABEL;
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}


	@Override
	public String getLabel() {
		return LABEL;
	}

	@Override
	public Element getElement() {
		return element;
	}
	
	/**
	 * Writes the in-memory settings into the element. keyLocation must be non-null here, because
	 * its name is written first with no check.
	 */
	@Override
	public void update() 
	{
		// Saved by name, and loadConfig parses it back by name; the code form is used only by
		// getKeyLocationCode and setKeyLocationCode.
		ServerConfigUtils.updateAttribute(element,"keyLocation", keyLocation.getName());
		
		// Update the Files
		if (keyLocation == KeyLocation.FILE)
		{
			// Each passphrase is paired with a flag that is "true" only when the model's password
			// is non-empty. For example, an empty passphrase makes encrypt return null and the
			// flag "false", so loadConfig will not try to decrypt it.
			ServerConfigUtils.updateAttribute(element,"rsaKeyFile", rsaKeyFile);
			ServerConfigUtils.updateAttribute(element,"rsaKeyPassphrase", encrypt(rsaKeyPassphraseModel.getPassword()));
			ServerConfigUtils.updateAttribute(element,"isRsaKeyPassphraseEncrypted", Boolean.toString(!StringUtilities.isEmpty(rsaKeyPassphraseModel.getPassword())));
			ServerConfigUtils.updateAttribute(element,"dsaKeyFile", dsaKeyFile);
			ServerConfigUtils.updateAttribute(element,"dsaKeyPassphrase", encrypt(dsaKeyPassphraseModel.getPassword()));
			ServerConfigUtils.updateAttribute(element,"isDsaKeyPassphraseEncrypted", Boolean.toString(!StringUtilities.isEmpty(dsaKeyPassphraseModel.getPassword())));
			ServerConfigUtils.updateAttribute(element,"ecdsaKeyFile", ecdsaKeyFile);
			ServerConfigUtils.updateAttribute(element,"ecdsaKeyPassphrase", encrypt(ecdsaKeyPassphraseModel.getPassword()));
			ServerConfigUtils.updateAttribute(element,"isEcdsaKeyPassphraseEncrypted", Boolean.toString(!StringUtilities.isEmpty(ecdsaKeyPassphraseModel.getPassword())));
			
			// Remember to clear out the Vault keys
			ServerConfigUtils.updateAttribute(element,"rsaKey", null);
			ServerConfigUtils.updateAttribute(element,"rsaKMSPassphrase", null);
			ServerConfigUtils.updateAttribute(element,"dsaKey", null);
			ServerConfigUtils.updateAttribute(element,"dsaKMSPassphrase", null);
			ServerConfigUtils.updateAttribute(element,"ecdsaKey", null);
			ServerConfigUtils.updateAttribute(element,"ecdsaKMSPassphrase", null);
		}
		
		// Update the Vault Keys
		if (keyLocation == KeyLocation.KEY_VAULT)
		{
			// RSA Key
			if (rsaKey != null)
				ServerConfigUtils.updateAttribute(element,"rsaKey", rsaKey.getName().trim());
			else
				ServerConfigUtils.updateAttribute(element,"rsaKey", null);
			// Saved only when a model exists and its password is non-empty; otherwise null is
			// written, so clearing the field in the UI drops the stored passphrase. Key names are
			// trimmed before saving.
			if (rsaKMSPassphraseModel != null && !StringUtilities.isEmpty(rsaKMSPassphraseModel.getPassword()))
				ServerConfigUtils.updateAttribute(element,"rsaKMSPassphrase", encrypt(rsaKMSPassphraseModel.getPassword()));
			else
				ServerConfigUtils.updateAttribute(element,"rsaKMSPassphrase", null);

			// DSA Key
			if (dsaKey != null)
				ServerConfigUtils.updateAttribute(element,"dsaKey", dsaKey.getName().trim());
			else
				ServerConfigUtils.updateAttribute(element,"dsaKey", null);
			// Same rule as the RSA passphrase: an empty or missing DSA model writes null.
			if (dsaKMSPassphraseModel != null && !StringUtilities.isEmpty(dsaKMSPassphraseModel.getPassword()))
				ServerConfigUtils.updateAttribute(element,"dsaKMSPassphrase", encrypt(dsaKMSPassphraseModel.getPassword()));
			else
				ServerConfigUtils.updateAttribute(element,"dsaKMSPassphrase", null);
			
			// ECDSA Key
			if (ecdsaKey != null)
				ServerConfigUtils.updateAttribute(element,"ecdsaKey", ecdsaKey.getName().trim());
			else
				ServerConfigUtils.updateAttribute(element,"ecdsaKey", null);
			// Same rule for the ECDSA passphrase.
			if (ecdsaKMSPassphraseModel != null && !StringUtilities.isEmpty(ecdsaKMSPassphraseModel.getPassword()))
				ServerConfigUtils.updateAttribute(element,"ecdsaKMSPassphrase", encrypt(ecdsaKMSPassphraseModel.getPassword()));
			else
				ServerConfigUtils.updateAttribute(element,"ecdsaKMSPassphrase", null);

			// Remember to clear out the File keys
			ServerConfigUtils.updateAttribute(element,"rsaKeyFile", null);
			// File passphrase flags are nulled along with the values, so a later load finds no
			// flag and uses no decryption.
			ServerConfigUtils.updateAttribute(element,"rsaKeyPassphrase", null);
			ServerConfigUtils.updateAttribute(element,"isRsaKeyPassphraseEncrypted", null);
			ServerConfigUtils.updateAttribute(element,"dsaKeyFile", null);
			ServerConfigUtils.updateAttribute(element,"dsaKeyPassphrase", null);
			ServerConfigUtils.updateAttribute(element,"isDsaKeyPassphraseEncrypted", null);
			ServerConfigUtils.updateAttribute(element,"ecdsaKeyFile", null);
			ServerConfigUtils.updateAttribute(element,"ecdsaKeyPassphrase", null);		
			ServerConfigUtils.updateAttribute(element,"isEcdsaKeyPassphraseEncrypted", null);
		}
				
	}

	/**
	 * Rebuilds every field from the element, replacing any earlier in-memory edits. It runs from
	 * the constructor and may be called again to discard changes.
	 */
	@Override
	public void loadConfig() 
	{
		// With no element to read, keyLocation and all key fields stay null.
		if (element == null)
			return;
		
		// A DOM Element returns an empty string for a missing attribute, so the empty check also
		// covers an absent keyLocation.
		String keyLocationValue = element.getAttribute("keyLocation");
		if (StringUtilities.isEmpty(keyLocationValue))
		{
			// Default when nothing is saved: restricted mode forces the key vault, and in that
			// mode isKeyLocationRendered hides the choice from the user.
			keyLocation = SystemInfo.isRestrictedMode() ? KeyLocation.KEY_VAULT : KeyLocation.FILE;		
		}
		else
		{
			keyLocation = KeyLocation.parseByName(keyLocationValue);
		}
		
		// Load Vault Keys
		String rsaKeyName = element.getAttribute("rsaKey");
		// A key object is created even when no name is saved, so the vault key fields are non-null
		// after a load. The null checks in update and validate matter only after a setter has
		// stored null.
		rsaKey = new SSHKeyVO();
		// Because getAttribute returns an empty string rather than null for a missing attribute,
		// this branch runs every time and sets the name to "" when nothing was saved.
		if (rsaKeyName != null)
		{
			rsaKeyName = rsaKeyName.trim();
			rsaKey.setName(rsaKeyName);
		}
		
		String rsaKMSPassphraseValue = element.getAttribute("rsaKMSPassphrase");
		// decrypt returns null for an empty value or a failed decryption, so the model then starts
		// with a null password.
		rsaKMSPassphraseModel = new ManagePasswordModel(decrypt(rsaKMSPassphraseValue));
		
		String dsaKeyName = element.getAttribute("dsaKey");
		dsaKey = new SSHKeyVO();
		if (dsaKeyName != null)
		{
			dsaKeyName = dsaKeyName.trim();
			dsaKey.setName(dsaKeyName);
		}

		String dsaKMSPassphraseValue = element.getAttribute("dsaKMSPassphrase");
		dsaKMSPassphraseModel = new ManagePasswordModel(decrypt(dsaKMSPassphraseValue));

		String ecdsaKeyName = element.getAttribute("ecdsaKey");
		ecdsaKey = new SSHKeyVO();
		if (ecdsaKeyName != null)
		{
			ecdsaKeyName = ecdsaKeyName.trim();
			ecdsaKey.setName(ecdsaKeyName);
		}

		String ecdsaKMSPassphraseValue = element.getAttribute("ecdsaKMSPassphrase");
		ecdsaKMSPassphraseModel = new ManagePasswordModel(decrypt(ecdsaKMSPassphraseValue));

		// Load File Keys
		rsaKeyFile = element.getAttribute("rsaKeyFile");
		rsaKeyPassphrase = element.getAttribute("rsaKeyPassphrase");
		// Decryption happens only when the matching flag parses as true. A missing flag gives
		// Boolean.parseBoolean("") == false, so the stored text is used as the passphrase
		// unchanged.
		if (Boolean.parseBoolean(element.getAttribute("isRsaKeyPassphraseEncrypted")))
			rsaKeyPassphrase = decrypt(rsaKeyPassphrase);
		rsaKeyPassphraseModel = new ManagePasswordModel(rsaKeyPassphrase);
		dsaKeyFile = element.getAttribute("dsaKeyFile");
		dsaKeyPassphrase = element.getAttribute("dsaKeyPassphrase");
		if (Boolean.parseBoolean(element.getAttribute("isDsaKeyPassphraseEncrypted")))
			dsaKeyPassphrase = decrypt(dsaKeyPassphrase);
		dsaKeyPassphraseModel = new ManagePasswordModel(dsaKeyPassphrase);		
		ecdsaKeyFile = element.getAttribute("ecdsaKeyFile");
		ecdsaKeyPassphrase = element.getAttribute("ecdsaKeyPassphrase");
		if (Boolean.parseBoolean(element.getAttribute("isEcdsaKeyPassphraseEncrypted")))
			ecdsaKeyPassphrase = decrypt(ecdsaKeyPassphrase);
		ecdsaKeyPassphraseModel = new ManagePasswordModel(ecdsaKeyPassphrase);
	}



	/**
	 * Removes this node's element from the parent's element. It needs a non-null parent whose
	 * element directly contains this one, although isDeleteAllowed reports false to the tree.
	 */
	@Override
	public void delete() {
		parent.getElement().removeChild(element);
	}

	/**
	 * Collects every problem into one list and throws a single ValidationException at the end, so
	 * the user sees all errors together. It returns normally when the list is empty.
	 */
	@Override
	public void validate(boolean validateChildren) throws ValidationException {

		List list = new ArrayList();

		// File mode checks only the paths; passphrases are not validated here.
		if (keyLocation == KeyLocation.FILE)
		{
			// At least one key file is required
			if (StringUtilities.isEmpty(rsaKeyFile) && StringUtilities.isEmpty(dsaKeyFile)&& StringUtilities.isEmpty(ecdsaKeyFile))
			{
				// When all three paths are empty, only this one message is added and the per-path
				// checks are skipped.
				list.add(new Message(Message.Severity.ERROR,ServiceConfigMessages.getUIString("error.errorKeyFileRequired", AdminClientUIUtilities.getCurrentLanguage()) ));
			}
			else
			{
				// Validate RSA Key
				if (!StringUtilities.isEmpty(rsaKeyFile))
				{
					// Each non-empty path is checked on its own, with the attribute name passed
					// along. A failing path adds the resourceDir message formatted with that path,
					// so each bad file gets its own message.
					if (!ResourcePathUtilities.validateFilePath("rsaKeyFile", rsaKeyFile ))
					{
						String message = MessageFormat.format(CommonMessages.getSystemString("error.resourceDir"), rsaKeyFile );
						list.add(new Message(message));
					}
				}
			
				// Validate DSA Key
				if (!StringUtilities.isEmpty(dsaKeyFile))
				{
					if (!ResourcePathUtilities.validateFilePath("dsaKeyFile", dsaKeyFile ))
					{
						String message = MessageFormat.format(CommonMessages.getSystemString("error.resourceDir"), dsaKeyFile );
						list.add(new Message(message));
					}
				}
				
				// Validate ECDSA Key
				if (!StringUtilities.isEmpty(ecdsaKeyFile))
				{
					if (!ResourcePathUtilities.validateFilePath("ecdsaKeyFile", ecdsaKeyFile ))
					{
						String message = MessageFormat.format(CommonMessages.getSystemString("error.resourceDir"), ecdsaKeyFile );
						list.add(new Message(message));
					}
				}
			}
		}
		

		// Vault mode needs at least one named key; each named key is then looked up and its
		// passphrase is checked.
		if (keyLocation == KeyLocation.KEY_VAULT)
		{
			// A key counts only if it is non-null and has a non-empty name. With no such key, the
			// single errorSshKeyRequired message is added instead.
			if ((rsaKey != null && !StringUtilities.isEmpty(rsaKey.getName())) || (dsaKey != null && !StringUtilities.isEmpty(dsaKey.getName()))||(ecdsaKey != null && !StringUtilities.isEmpty(ecdsaKey.getName())))
			{
				if (rsaKey != null && !StringUtilities.isEmpty(rsaKey.getName()))
				{
					try
					{
						// Looks up the named private key; NoDataFoundException means no key of
						// that name exists and is reported with the name.
						SSHKeyVO vo = SSHKeyAPI.find("APPLICATION_KEY_PLACEHOLDER", rsaKey.getName(), KeyVaultKeyType.PRIVATE);
						// A passphrase is needed only when the vault does not store one for the
						// key. A missing passphrase adds the missing-passphrase error; a supplied
						// one is tested against the key's id.
						if (vo.isPassphraseStored() == false)
						{
							if (rsaKMSPassphraseModel != null && !StringUtilities.isEmpty(rsaKMSPassphraseModel.getPassword()))
							{
								if (SSHKeyAPI.isPassphraseValid(vo.getKeyId(),rsaKMSPassphraseModel.getPassword()) == false)
								{
									list.add(new Message(Message.Severity.ERROR, ServiceConfigMessages.getUIString("error.rsaKeyPassphraseInvalid", AdminClientUIUtilities.getCurrentLanguage())));
								}
							}
							else
							{
								list.add(new Message(Message.Severity.ERROR, ServiceConfigMessages.getUIString("error.rsaKeyPassphraseMissing", AdminClientUIUtilities.getCurrentLanguage()) ));
							}
						}
					}
					catch (NoDataFoundException ex)
					{
						String message = MessageFormat.format(ServiceConfigMessages.getUIString("error.rsaKeyMissing", AdminClientUIUtilities.getCurrentLanguage()), rsaKey.getName());
						list.add(new Message(Message.Severity.ERROR, message));
					}
					catch (Exception e)
					{
						// Any other failure is logged and its text added as a message, and
						// validation goes on to the DSA and ECDSA keys.
						LOGGER.error("Error validating SFTP RSA Key", e);
						list.add(new Message(e.getMessage()));					
					}
				}
			
				if (dsaKey != null && !StringUtilities.isEmpty(dsaKey.getName()))
				{
					try
					{
						// Same lookup and passphrase rules as for RSA, applied to the DSA key.
						SSHKeyVO vo = SSHKeyAPI.find("APPLICATION_KEY_PLACEHOLDER", dsaKey.getName(), KeyVaultKeyType.PRIVATE);
						if (vo.isPassphraseStored() == false)
						{
							if (dsaKMSPassphraseModel != null && !StringUtilities.isEmpty(dsaKMSPassphraseModel.getPassword()))
							{
								if (SSHKeyAPI.isPassphraseValid(vo.getKeyId(),dsaKMSPassphraseModel.getPassword()) == false)
								{
									list.add(new Message(Message.Severity.ERROR, ServiceConfigMessages.getUIString("error.dsaKeyPassphraseInvalid", AdminClientUIUtilities.getCurrentLanguage()) ));
								}
							}
							else
							{
								list.add(new Message(Message.Severity.ERROR, ServiceConfigMessages.getUIString("error.dsaKeyPassphraseMissing", AdminClientUIUtilities.getCurrentLanguage()) ));
							}
						}
					}
					catch (NoDataFoundException ex)
					{
						String message = MessageFormat.format(ServiceConfigMessages.getUIString("error.dsaKeyMissing", AdminClientUIUtilities.getCurrentLanguage()), dsaKey.getName());
						list.add(new Message(Message.Severity.ERROR, message));
					}
					catch (IOException e)
					{
						// IO and DAO failures are handled alike: logged, with their message added,
						// before moving on.
						LOGGER.error("Error validating SFTP DSA Key", e);
						list.add(new Message(e.getMessage()));					
					}
					catch (DAOException e)
					{
						LOGGER.error("Error validating SFTP DSA Key", e);
						list.add(new Message(e.getMessage()));					
					}
				}
				
				if (ecdsaKey != null && !StringUtilities.isEmpty(ecdsaKey.getName()))
				{
					try
					{
						// Same lookup and passphrase rules, applied to the ECDSA key.
						SSHKeyVO vo = SSHKeyAPI.find("APPLICATION_KEY_PLACEHOLDER", ecdsaKey.getName(), KeyVaultKeyType.PRIVATE);
						if (vo.isPassphraseStored() == false)
						{
							if (ecdsaKMSPassphraseModel != null && !StringUtilities.isEmpty(ecdsaKMSPassphraseModel.getPassword()))
							{
								if (SSHKeyAPI.isPassphraseValid(vo.getKeyId(),ecdsaKMSPassphraseModel.getPassword()) == false)
								{
									list.add(new Message(Message.Severity.ERROR, ServiceConfigMessages.getUIString("error.ecdsaKeyPassphraseInvalid", AdminClientUIUtilities.getCurrentLanguage()) ));
								}
							}
							else
							{
								list.add(new Message(Message.Severity.ERROR, ServiceConfigMessages.getUIString("error.ecdsaKeyPassphraseMissing", AdminClientUIUtilities.getCurrentLanguage()) ));
							}
						}
					}
					catch (NoDataFoundException ex)
					{
						String message = MessageFormat.format(ServiceConfigMessages.getUIString("error.ecdsaKeyMissing", AdminClientUIUtilities.getCurrentLanguage()), ecdsaKey.getName());
						list.add(new Message(Message.Severity.ERROR, message));
					}
					catch (IOException e)
					{
						LOGGER.error("Error validating SFTP ECDSA Key", e);
						list.add(new Message(e.getMessage()));					
					}
					catch (DAOException e)
					{
						LOGGER.error("Error validating SFTP ECDSA Key", e);
						list.add(new Message(e.getMessage()));					
					}			
				}
			}
			else
			{
				list.add(new Message(Message.Severity.ERROR, ServiceConfigMessages.getUIString("error.errorSshKeyRequired", AdminClientUIUtilities.getCurrentLanguage()) ));
			}
		}
		
		// Child messages are merged into this node's list instead of being thrown at once; since
		// getChildren is empty, nothing is added here.
		if (validateChildren)
		{
			for (ServerComponent component : getChildren())
			{
				try
				{
					component.validate(validateChildren);
				}
				catch (ValidationException ex)
				{
					list.addAll(ex.getMessages());
				}
			}
		}

		if ( list.size() > 0 )
		{
			throw new ValidationException(list);
		}
		
	}
	
	@Override
	public GSFTPServer getParent() 
	{
		// The parent must be a GSFTPServer, or this cast throws ClassCastException.
		return (GSFTPServer) parent;
	}

	@Override
	public ServerComponent createChild() 
	{
		// Returns null because this node has no child type; isAddAllowed also returns false.
		return null;
	}

	@Override
	public boolean createChildAsFirstSibling() {
		return false;
	}
	
	@Override
	public boolean isDeleteAllowed() {
		return false;
	}

	@Override
	public boolean isAddAllowed() 	{
		return false;
	}
	
	@Override
	public String getAddLabel() 	{
		return null;
	}	

	
	/**
	 * Lets the view switch between the file fields and the vault fields.
	 */
	public boolean isKeyLocationFile()
	{
		if (keyLocation == KeyLocation.FILE)
			return true;
		return false;
	}
	
	/**
	 * Autocomplete source for the DSA key field: private vault keys of type DSA matching the typed
	 * text. On any failure it reports an unexpected error to the UI, logs it and returns null
	 * instead of a list.
	 */
	public List<SSHKeyVO> completeDSAKey(String name)
	{
		try 
		{
			return SSHKeyAPI.findKeys("APPLICATION_KEY_PLACEHOLDER", KeyVaultKeyType.PRIVATE, AsymmetricKeyType.DSA, name);
		}
		catch (Exception e)
		{
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error looking up SSH DSA Host Keys", e);
			return null;
		}
	}
	
	/**
	 * Same lookup for ECDSA keys, with the same null-on-failure behavior.
	 */
	public List<SSHKeyVO> completeECDSAKey(String name)
	{
		try 
		{
			return SSHKeyAPI.findKeys("APPLICATION_KEY_PLACEHOLDER", KeyVaultKeyType.PRIVATE, AsymmetricKeyType.ECDSA, name);
		}
		catch (Exception e)
		{
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error looking up SSH ECDSA Host Keys", e);
			return null;
		}
	}
	
	/**
	 * Same lookup for RSA keys, with the same null-on-failure behavior.
	 */
	public List<SSHKeyVO> completeRSAKey(String name)
	{
		try 
		{
			return SSHKeyAPI.findKeys("APPLICATION_KEY_PLACEHOLDER", KeyVaultKeyType.PRIVATE, AsymmetricKeyType.RSA, name);
		}
		catch (Exception e)
		{
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error looking up SSH RSA Host Keys", e);
			return null;
		}
	}

	@Override
	public String getComponentType() 
	{
		// Identifier for this component type, separate from its tag name and label.
		return "gsftpHostKeysConfig";
	}
	
	/**
	 * An empty input gives null instead of ciphertext. An encryption failure is logged and also
	 * gives null, so update then writes null for that passphrase.
	 */
	private String encrypt(String value)
	{
		if (StringUtilities.isEmpty(value) == false)
		{
			try
			{
				return AESEncryptor.getInstance().encrypt(value);
			}
			catch (Exception e)
			{
				LOGGER.error("Error encrypting value", e);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Mirror of encrypt: an empty input or a failed decryption gives null, which callers pass
	 * straight into a ManagePasswordModel.
	 */
	private String decrypt(String value)
	{
		if (StringUtilities.isEmpty(value) == false)
		{
			try
			{
				return AESEncryptor.getInstance().decrypt(value);
			}
			catch (Exception e)
			{
				LOGGER.error("Error decrypting value", e);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * @return the keyLocation code
	 */
	public String getKeyLocationCode() {
		// Exposes the code form for the UI selector; this throws NullPointerException if
		// loadConfig returned early and keyLocation was never set.
		return keyLocation.getCode();
	}

	/**
	 * @param code the keyLocation code to set
	 */
	public void setKeyLocationCode(String code) {
		// The UI sets the location by code, while update saves it by name.
		this.keyLocation = KeyLocation.parseByCode(code);
	}


	/**
	 * @return the rsaKey
	 */
	public SSHKeyVO getRsaKey() {
		return rsaKey;
	}

	/**
	 * @param rsaKey the rsaKey to set
	 */
	public void setRsaKey(SSHKeyVO rsaKey) {
		this.rsaKey = rsaKey;
	}

	/**
	 * @param rsaKMSPassphraseModel the rsaKMSPassphraseModel to set
	 */
	public void setRsaKMSPassphraseModel(ManagePasswordModel rsaKMSPassphraseModel) {
		this.rsaKMSPassphraseModel = rsaKMSPassphraseModel;
	}

	/**
	 * @return the rsaKMSPassphraseModel
	 */
	public ManagePasswordModel getRsaKMSPassphraseModel() {
		return rsaKMSPassphraseModel;
	}

	/**
	 * @return the dsaKey
	 */
	public SSHKeyVO getDsaKey() {
		return dsaKey;
	}

	/**
	 * @param dsaKey the dsaKey to set
	 */
	public void setDsaKey(SSHKeyVO dsaKey) {
		this.dsaKey = dsaKey;
	}

	/**
	 * @param dsaKMSPassphraseModel the dsaKMSPassphraseModel to set
	 */
	public void setDsaKMSPassphraseModel(ManagePasswordModel dsaKMSPassphraseModel) {
		this.dsaKMSPassphraseModel = dsaKMSPassphraseModel;
	}

	/**
	 * @return the dsaKMSPassphraseModel
	 */
	public ManagePasswordModel getDsaKMSPassphraseModel() {
		return dsaKMSPassphraseModel;
	}

	/**
	 * @param rsaKeyFile the rsaKeyFile to set
	 */
	public void setRsaKeyFile(String rsaKeyFile) {
		this.rsaKeyFile = rsaKeyFile;
	}


	/**
	 * @return the rsaKeyFile
	 */
	public String getRsaKeyFile() {
		return rsaKeyFile;
	}


	/**
	 * @param rsaKeyPassphraseModel the rsaKeyPassphraseModel to set
	 */
	public void setRsaKeyPassphraseModel(ManagePasswordModel rsaKeyPassphraseModel) {
		this.rsaKeyPassphraseModel = rsaKeyPassphraseModel;
	}


	/**
	 * @return the rsaKeyPassphraseModel
	 */
	public ManagePasswordModel getRsaKeyPassphraseModel() {
		return rsaKeyPassphraseModel;
	}


	/**
	 * @return the rsaKeyPassphrase
	 */
	public String getRsaKeyPassphrase() {
		// Passphrase as read and, when flagged, decrypted by the last loadConfig; setters and
		// update do not change it.
		return rsaKeyPassphrase;
	}

	public SSHKeyVO getEcdsaKey() {
		return ecdsaKey;
	}

	public void setEcdsaKey(SSHKeyVO ecdsaKey) {
		this.ecdsaKey = ecdsaKey;
	}

	public void setEcdsaKMSPassphraseModel(ManagePasswordModel ecdsaKMSPassphraseModel) {
		this.ecdsaKMSPassphraseModel = ecdsaKMSPassphraseModel;
	}

	public ManagePasswordModel getEcdsaKMSPassphraseModel() {
		return ecdsaKMSPassphraseModel;
	}

	public void setEcdsaKeyFile(String ecdsaKeyFile) {
		this.ecdsaKeyFile = ecdsaKeyFile;
	}

	public String getEcdsaKeyFile() {
		return ecdsaKeyFile;
	}

	public void setEcdsaKeyPassphraseModel(ManagePasswordModel ecdsaKeyPassphraseModel) {
		this.ecdsaKeyPassphraseModel = ecdsaKeyPassphraseModel;
	}

	public ManagePasswordModel getEcdsaKeyPassphraseModel() {
		return ecdsaKeyPassphraseModel;
	}

	public String getEcdsaKeyPassphrase() {
		return ecdsaKeyPassphrase;
	}

	public void setDsaKeyFile(String dsaKeyFile) {
		this.dsaKeyFile = dsaKeyFile;
	}

	public String getDsaKeyFile() {
		return dsaKeyFile;
	}

	public void setDsaKeyPassphraseModel(ManagePasswordModel dsaKeyPassphraseModel) {
		this.dsaKeyPassphraseModel = dsaKeyPassphraseModel;
	}

	public ManagePasswordModel getDsaKeyPassphraseModel() {
		return dsaKeyPassphraseModel;
	}

	public String getDsaKeyPassphrase() {
		return dsaKeyPassphrase;
	}

	/**
	 * The location selector is hidden in restricted mode, where loadConfig defaults an unset
	 * location to the key vault.
	 */
	public boolean isKeyLocationRendered()
	{
		if (SystemInfo.isRestrictedMode())
			return false;
		else
			return true;
	}
	
}
