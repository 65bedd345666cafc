/*
 * Holds a server component's certificate settings, either file keystore and truststore fields or a
 * key vault key pair reference, selected by keyLocation. validate checks whichever source is
 * active and gathers problems as messages rather than throwing them. exportHeadCertificate and
 * openAliasDialog use the same fields to export the certificate or open a key chooser. Before any
 * keystore use, the password from keystorePasswordModel is decrypted with AESEncryptor when its
 * encrypted flag is set.
 */
package com.evtenia.ga.ui.admin.services.config;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.kms.cert.AdminClientCertificateActions;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.admin.x509.ExportType;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCertificateComponent implements ServerComponent{
	
	private static Logger LOGGER = LoggerFactory.getLogger(AbstractCertificateComponent.class);

	// authorization used for key vault lookups made by the system
	private static final String SYSTEM_AUTHORIZATION = "7ad62dc6-56e4-57bb-218f-349ed1097ad9";

	/**
	 * Chooses which fields are used: FILE reads the keystore and truststore fields, KEY_VAULT
	 * reads keyNameKey and keyNamePasswordModel. Any other value makes validate return no messages
	 * and exportHeadCertificate do nothing.
	 */
	protected KeyLocation keyLocation = null;
	protected String keystoreFile = null;
	protected ManagePasswordModel keystorePasswordModel = null;
	/**
	 * keystorePass and truststorePass have only getters here; validation and export take passwords
	 * from the password models instead.
	 */
	protected String keystorePass = null;
	protected String keystoreType = null;
	protected String keystoreProvider = null;
	protected String truststoreFile = null;
	protected String truststorePass = null;
	protected ManagePasswordModel truststorePasswordModel = null;
	protected String truststoreType = null;
	protected String truststoreProvider = null;
	protected String keyAlias = null;
	protected CertificateKeyVO keyNameKey = null;
	protected ManagePasswordModel keyNamePasswordModel;

	public String getKeyLocationCode()
	{
		return keyLocation.getCode();
	}

	/**
	 * Converts the UI's code string back into a KeyLocation, the reverse of getKeyLocationCode.
	 */
	public void setKeyLocationCode(String code)
	{
		keyLocation = KeyLocation.parseByCode(code);
	}

	public KeyLocation getKeyLocation()
	{
		return keyLocation;
	}

	public void setKeyLocation(KeyLocation keyLocation)
	{
		this.keyLocation = keyLocation;
	}

	public String getKeystoreFile()
	{
		return keystoreFile;
	}

	public void setKeystoreFile(String keystoreFile)
	{
		this.keystoreFile = keystoreFile;
	}

	public ManagePasswordModel getKeystorePasswordModel()
	{
		return keystorePasswordModel;
	}

	public void setKeystorePasswordModel(ManagePasswordModel keystorePasswordModel)
	{
		this.keystorePasswordModel = keystorePasswordModel;
	}

	public String getKeystorePass()
	{
		return keystorePass;
	}

	public String getKeystoreType()
	{
		return keystoreType;
	}

	public void setKeystoreType(String keystoreType)
	{
		this.keystoreType = keystoreType;
	}

	public String getKeystoreProvider()
	{
		return keystoreProvider;
	}

	public void setKeystoreProvider(String keystoreProvider)
	{
		this.keystoreProvider = keystoreProvider;
	}

	public String getKeyAlias()
	{
		return keyAlias;
	}

	public void setKeyAlias(String keyAlias)
	{
		this.keyAlias = keyAlias;
	}

	public String getTruststoreFile()
	{
		return truststoreFile;
	}

	public void setTruststoreFile(String truststoreFile)
	{
		this.truststoreFile = truststoreFile;
	}

	public String getTruststorePass()
	{
		return truststorePass;
	}
	
	public ManagePasswordModel getTruststorePasswordModel()
	{
		return truststorePasswordModel;
	}
	
	public void setTruststorePasswordModel(ManagePasswordModel truststorePasswordModel)
	{
		this.truststorePasswordModel = truststorePasswordModel;
	}

	public String getTruststoreType()
	{
		return truststoreType;
	}

	public void setTruststoreType(String truststoreType)
	{
		this.truststoreType = truststoreType;
	}

	public String getTruststoreProvider()
	{
		return truststoreProvider;
	}

	public void setTruststoreProvider(String truststoreProvider)
	{
		this.truststoreProvider = truststoreProvider;
	}

	/*
	 * Certificate Key Vault Configuration
	 */
	
	public CertificateKeyVO getKeyNameKey()
	{
		return keyNameKey;
	}
	
	public void setKeyNameKey(CertificateKeyVO keyNameKey)
	{
		this.keyNameKey = keyNameKey;
	}

	public ManagePasswordModel getKeyNamePasswordModel()
	{
		return keyNamePasswordModel;
	}

	public void setKeyNamePasswordModel(ManagePasswordModel keyNamePasswordModel)
	{
		this.keyNamePasswordModel = keyNamePasswordModel;
	}

	/**
	 * Returns every problem found as a message; an empty list means the active source passed all
	 * checks.
	 */
	public List<Message> validate()
	{
		List<Message> messages = new ArrayList<Message>();
		try
		{
			boolean valid = true;
			if ( keyLocation == KeyLocation.FILE )
			{
				// Only a non-empty path is checked against allowed resource locations; an empty
				// path skips this check and goes straight to the keystore check.
				if ( !StringUtilities.isEmpty(keystoreFile) && !ResourcePathUtilities.validateFilePath("keystoreFile", keystoreFile))
				{
					String msg = MessageFormat.format(CommonMessages.getSystemString("error.resourceDir"), keystoreFile);
					messages.add(new Message(msg));
					valid = false;
				}
				// The keystore is opened only if its path passed. If validatePrivateKeystore
				// throws a ValidationException, the outer catch adds its messages and the
				// truststore check below is skipped.
				if (valid)
				{
					// decrypt returns null for an empty value or when decryption fails, so the
					// keystore check may receive a null password.
					String padecrypted = keystorePasswordModel.getPassword();
					if (keystorePasswordModel.isEncryptedFlag())
						padecrypted = decrypt(padecrypted);

					ServerConfigUtils.validatePrivateKeystore(keystoreFile, padecrypted,
						keystoreType, keystoreProvider, keyAlias, true,
						AdminClientUIUtilities.getCurrentLanguage());
				}
				// A bad truststore path adds a message but does not stop the remaining checks.
				if (!StringUtilities.isEmpty(truststoreFile) && !ResourcePathUtilities.validateFilePath("truststoreFile", truststoreFile))
				{
					String msg = MessageFormat.format(CommonMessages.getSystemString("error.resourceDir"), truststoreFile);
					messages.add(new Message(msg));
				}
			}
			
			if ( keyLocation == KeyLocation.KEY_VAULT )
			{
				if ( keyNameKey != null && !StringUtilities.isEmpty(keyNameKey.getName()))
				{
					try
					{
						CertificateKeyVO certificateKeyVO = CertificateKeyAPI.find(SYSTEM_AUTHORIZATION, keyNameKey.getName() , KeyVaultKeyType.KEY_PAIR);
												
						// A password is demanded only when the vault does not store one. An empty
						// entry gives keyPasswordRequired; otherwise it is checked with
						// isPasswordValid against the key's id.
						if(!certificateKeyVO.isPasswordStored())
						{
							if(StringUtilities.isEmpty(keyNamePasswordModel.getPassword()))
							{
								String msg = ServiceConfigMessages.getUIString("error.keyPasswordRequired", AdminClientUIUtilities.getCurrentLanguage());
								messages.add(new Message(Message.Severity.ERROR, msg));	
							}
							else
							{
								if(!CertificateKeyAPI.isPasswordValid(certificateKeyVO.getId(), keyNamePasswordModel.getPassword()))
								{
									String msg = ServiceConfigMessages.getUIString("error.keyPasswordInvalid", AdminClientUIUtilities.getCurrentLanguage());
									messages.add(new Message(Message.Severity.ERROR, msg));
								}
							}
						}
					}
					catch ( NoDataFoundException e )
					{
						String msg = ServiceConfigMessages.getUIString("error.keyNameKeyPairMissing", AdminClientUIUtilities.getCurrentLanguage());
						msg = MessageFormat.format(msg, keyNameKey.getName());
						messages.add(new Message(Message.Severity.ERROR, msg));
					}
					catch ( DAOException e )
					{
						LOGGER.error("Error validating key vault configuration", e);
						messages.add(new Message(e.getMessage()));
					}
				}
				else
				{
					String msg = ServiceConfigMessages.getUIString("error.keyNameRequired", AdminClientUIUtilities.getCurrentLanguage());
					messages.add(new Message(Message.Severity.ERROR, msg));
				}				
			}
		} 
		catch (ValidationException e)
		{
			messages.addAll(e.getMessages());
		}
		return messages;
	}
	
	public boolean isKeyLocationFile()
	{
		if ( keyLocation == KeyLocation.FILE )
			return true;
		else
			return false;
	}
	
	/**
	 * Returns null both for empty input and when encryption throws (after logging), so a caller
	 * cannot tell the two cases apart from the result.
	 */
	protected String encrypt(String p)
	{
		if ( !StringUtilities.isEmpty(p))
		{
			try
			{
				return AESEncryptor.getInstance().encrypt(p);
			}
			catch (Exception e)
			{
				LOGGER.error("Error encrypting value", e);
			}
			return null;
		}
		else
			return null;
	}
	
	/**
	 * Same contract as encrypt: null for empty input and null after a logged failure.
	 */
	protected String decrypt(String p)
	{
		if ( !StringUtilities.isEmpty(p))
		{
			try
			{
				return AESEncryptor.getInstance().decrypt(p);
			}
			catch (Exception e)
			{
				LOGGER.error("Error decrypting value", e);
			}
			return null;
		}
		else
			return null;
	}

	/**
	 * Suggests key pair names matching query for the autocomplete. On any error it reports a
	 * generic error and returns null rather than an empty list.
	 */
	public List<CertificateKeyVO> completeKeyNameKey(String query)
	{
		try
		{
			return CertificateKeyAPI.findKeys(SYSTEM_AUTHORIZATION, query, KeyVaultKeyType.KEY_PAIR);
		} 		
		catch(Exception e)
		{
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error looking up Key Name Key(Certificate Key Pair) in KMS", e);
		}
		return null;
	}
	
	/**
	 * For FILE it validates the keystore, then sends the head certificate as "<alias>.crt"; alias
	 * "server" gives "server.crt". For KEY_VAULT it looks up the key pair and exports its head
	 * certificate. It always returns null, so JSF stays on the current view.
	 */
	public String exportHeadCertificate()
	{
		if ( keyLocation == KeyLocation.FILE )
		{			
			try
			{
				String padecrypted = keystorePasswordModel.getPassword();
				if (keystorePasswordModel.isEncryptedFlag())
					padecrypted = decrypt(padecrypted);
				
				ServerConfigUtils.validatePrivateKeystore(keystoreFile, padecrypted, keystoreType, keystoreProvider, keyAlias, true, AdminClientUIUtilities.getCurrentLanguage());
				
				JSFUtilities.sendChars(ServerConfigUtils.exportHeadCertificate(keystoreFile, padecrypted, keystoreProvider, keystoreType, keyAlias), keyAlias + ".crt");
			}
			catch(ValidationException e)
			{
				UIUtilities.addMessages(e.getMessages());
			} 
			catch (Throwable e)
			{
				UIUtilities.addError(e);
			}
		}
		
		if ( keyLocation == KeyLocation.KEY_VAULT )
		{
			if ( keyNameKey != null && !StringUtilities.isEmpty(keyNameKey.getName()))
			{
				try
				{
					CertificateKeyVO certificateKeyVO = CertificateKeyAPI.find(SYSTEM_AUTHORIZATION, keyNameKey.getName(), KeyVaultKeyType.KEY_PAIR);
					// The two nulls are passed for the second and third arguments of
					// exportCertificateKey; only the export type and the found key are given.
					AdminClientCertificateActions.exportCertificateKey(ExportType.HEAD_CERTIFICATE, null, null, certificateKeyVO);
				}
				catch(NoDataFoundException e)
				{
					String msg = ServiceConfigMessages.getUIString("error.keyNameKeyPairMissing", AdminClientUIUtilities.getCurrentLanguage());
					msg = MessageFormat.format(msg, keyNameKey.getName());
					UIUtilities.addError(msg);
				} 
				catch(DAOException e)
				{
					LOGGER.error("Error retrieving key vault key", e);
					AdminClientActions.handleUnexpectedError();
				} 
			}
			else
			{			
				String msg = ServiceConfigMessages.getUIString("error.keyNameRequired", AdminClientUIUtilities.getCurrentLanguage());
				UIUtilities.addError(msg);
			}
		}
		return null;
	}
	
	/**
	 * An empty selection keeps the previously chosen alias.
	 */
	public void keystoreEntryChosen(SelectEvent event)
	{
		String key = ( String ) event.getObject();
		if (!StringUtilities.isEmpty(key))
			keyAlias = key;
	}
	
	/**
	 * Decrypts the password if flagged, validates the keystore and opens the private key chooser
	 * on the keystore file. Unlike validate and exportHeadCertificate, it passes false as the
	 * sixth argument to validatePrivateKeystore.
	 */
	public void openAliasDialog(ActionEvent event)
	{
		try
		{
			String padecrypted = keystorePasswordModel.getPassword();
			if (keystorePasswordModel.isEncryptedFlag())
				padecrypted = decrypt(padecrypted);
			
			ServerConfigUtils.validatePrivateKeystore(keystoreFile, padecrypted, keystoreType, keystoreProvider, keyAlias, false, AdminClientUIUtilities.getCurrentLanguage());
			DialogUtils.showX509PrivateKeyChooser(new KeyStoreInfo(KeyStoreType.parse(keystoreType), new File(keystoreFile), padecrypted, keystoreProvider));
		}
		catch(ValidationException e)
		{
			UIUtilities.addMessages(e.getMessages());
		} 
		catch (Throwable e)
		{
			// Only the exception's message text is shown here, whereas exportHeadCertificate
			// passes the whole exception to addError.
			UIUtilities.addError(e.getMessage());
		}		
	}
}
