/*
 * Wraps one pull processing-mode record for editing in the admin UI, together with its key-vault,
 * certificate, password and message-channel selections. The constructor builds placeholder keys
 * from the key names stored in the record, loads the channel by its id, and decrypts any stored
 * key passwords into password models. The autocomplete methods choose the default or the custom
 * vault by the defaultKeyVaultUsed flag, re-read that vault by name within domainId, and then
 * search its keys. The key, vault and channel setters write names and ids back into the record, so
 * the record follows what the UI selects. Option arrays are built on first use and cached, and
 * nodes sort by channel name.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.as4.EncryptionAlgorithm;
import com.evtenia.ga.core.as4.SignatureAlgorithm;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.data.db.as4.messagechannel.MessageChannelVO;
import com.evtenia.ga.data.db.as4.messagechannel.PullProcessingModeVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"squid:S00115","squid:S00116","squid:S1104","squid:S1213","squid:S1192","squid:S1448","squid:S1125"})
public class AS4PullPModeTreeNode implements Comparable<AS4PullPModeTreeNode>
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AS4PullPModeTreeNode.class);

	// Record being edited; the key, key-vault and channel setters write through to it, so it ends
	// up holding the names and ids chosen in the UI.
	private PullProcessingModeVO vo = null;
	private boolean selected = false;
	// Loaded from the record's channel id in the constructor; compareTo and toString both read its
	// name.
	private MessageChannelVO selectedMessageChannel = null;	

	// PANEL - CERTIFICATES
	private boolean defaultKeyVaultUsed = true;
	// Custom vault, used when defaultKeyVaultUsed is false; only its name matters for lookups,
	// because the autocomplete methods re-fetch the vault by name.
	private KeyVaultVO keyVault = null;
	// Domain that scopes the by-name vault lookup.
	private int domainId = 0;
	// Both start null and are filled on first access by their getters, then reused.
	private SelectItem[] signatureOptions = null;
	private SelectItem[] encryptionOptions = null;

	private KeyVaultVO defaultKeyVault = null;
	// The constructor may fill these with placeholders that carry only a name, not keys read from
	// a vault.
	private CertificateKeyVO selectedSignatureKey = null;
	private CertificateKeyVO selectedEncryptionKey = null;
	private ManagePasswordModel signaturePasswordModel = null;
	private CertificateKeyVO selectedDecryptionKey = null;
	private ManagePasswordModel decryptionPasswordModel = null;
	
	public AS4PullPModeTreeNode(PullProcessingModeVO vo, KeyVaultVO defaultKeyVault, KeyVaultVO keyVault, int domainId, boolean defaultKeyVaultUsed)
	{		
		this.vo = vo;
		this.defaultKeyVault = defaultKeyVault;
		this.keyVault = keyVault;
		this.domainId = domainId;
		this.defaultKeyVaultUsed = defaultKeyVaultUsed;
		// Empty models are set first so that both fields are non-null even when no password is
		// stored or decryption below fails.
		setSignaturePasswordModel(new ManagePasswordModel());
		setDecryptionPasswordModel(new ManagePasswordModel());
		// Only the stored name is copied into a fresh CertificateKeyVO, enough to show the current
		// choice; the key itself is not loaded here.
		if(StringUtilities.isNotEmpty(this.vo.getEncryptionKeyName()))
		{
			CertificateKeyVO key = new CertificateKeyVO();
			key.setName(this.vo.getEncryptionKeyName());
			selectedEncryptionKey = key;
		}		
		if(StringUtilities.isNotEmpty(this.vo.getSignatureKeyName()))
		{
			CertificateKeyVO key = new CertificateKeyVO();
			key.setName(this.vo.getSignatureKeyName());
			selectedSignatureKey = key;
		}
		if(StringUtilities.isNotEmpty(this.vo.getDecryptionKeyName()))
		{
			CertificateKeyVO key = new CertificateKeyVO();
			key.setName(this.vo.getDecryptionKeyName());
			selectedDecryptionKey = key;
		}
		
		try 
		{
			// On a DAO failure the error is logged and reported, and selectedMessageChannel stays
			// null.
			selectedMessageChannel = MessageChannelAPI.getMessageChannel(this.vo.getMessageChannelId());
		}
		catch (DAOException e) 
		{
			LOGGER.error("Error loading the message channel.", e);
			AdminClientActions.handleUnexpectedError();
		} 
		
		try 
		{
			// Emptiness is tested on the stored, encrypted value, but the decrypted value goes
			// into the model. Both decryptions share one try block, so if the signature password
			// fails, the decryption password is not attempted.
			if(!StringUtilities.isEmpty(this.vo.getSignatureKeyPassword()))
			{
				setSignaturePasswordModel(new ManagePasswordModel(this.vo.getDecryptedSignatureKeyPassword()));
			}
			if(!StringUtilities.isEmpty(this.vo.getDecryptionKeyPassword()))
			{
				setDecryptionPasswordModel(new ManagePasswordModel(this.vo.getDecryptedDecryptionKeyPassword()));
			}
		} 
		catch (CryptoException e) 
		{
			LOGGER.error("Error decrypting AS4 key passwords.", e);
			AdminClientActions.handleUnexpectedError();
		}
	}
	// Autocomplete source for certificates of any key type. Returns an empty list when the active
	// vault has no name or is not found (each with a UI error) or on a DAO error; if the key
	// search itself throws, the error is logged and null is returned.
	public List<CertificateKeyVO> completePublicKey(String filter)
	{
		List<CertificateKeyVO> keys = null;
		// Local variable shadows the field, so reassigning it below never changes this.keyVault.
		KeyVaultVO keyVault = null;
		
		if(defaultKeyVaultUsed)
			keyVault = this.defaultKeyVault;
		else
			keyVault = this.keyVault;
		
		if(StringUtilities.isEmpty(keyVault.getName()))
		{
			UIUtilities.addError(getBundleString("error.as4Pull.keyVaultRequired"));
			return new ArrayList<CertificateKeyVO>(0);
		}
		
		try 
		{
			// Swaps the in-memory vault, which may hold only a name, for the stored one so that
			// its id is available for the key search.
			keyVault = KeyVaultAPI.findKeyVault(domainId, keyVault.getName());
		}
		catch (NoDataFoundException e) 
		{
			// The vault name fills the {0} parameter of the bundle message.
			UIUtilities.addError(MessageFormat.format(getBundleString("error.as4Pull.keyVaultNotFound"), keyVault.getName()));
			return new ArrayList<CertificateKeyVO>(0);
		}
		catch (DAOException e) 
		{
			LOGGER.error("Error completing AS4 Pull Processing mode Public Certificates", e);
			return new ArrayList<CertificateKeyVO>(0);
		} 
		
		try 
		{
			keys = CertificateKeyAPI.findKeys(keyVault.getId(), filter);
		}
		catch (Exception e) 
		{
			LOGGER.error("Error completing AS4 Pull Processing mode Public Certificates", e);
		} 		
		return keys;		
	}
	
	// Same flow and return cases as completePublicKey, except that the key search is limited to
	// KEY_PAIR entries.
	public List<CertificateKeyVO> completePrivateKey(String filter)
	{
		List<CertificateKeyVO> keys = null;
		KeyVaultVO keyVault = null;

		if(defaultKeyVaultUsed)
			keyVault = this.defaultKeyVault;
		else
			keyVault = this.keyVault;
		
		if(StringUtilities.isEmpty(keyVault.getName()))
		{
			UIUtilities.addError(getBundleString("error.as4Pull.keyVaultRequired"));
			return new ArrayList<CertificateKeyVO>(0);
		}
		
		try 
		{
			keyVault = KeyVaultAPI.findKeyVault(domainId, keyVault.getName());
		}
		catch (NoDataFoundException e) 
		{
			UIUtilities.addError(MessageFormat.format(getBundleString("error.as4Pull.keyVaultNotFound"), keyVault.getName()));
			return new ArrayList<CertificateKeyVO>(0);
		}
		catch (DAOException e) 
		{
			LOGGER.error("Error completing AS4 Pull Processing mode Key Pairs", e);
			return new ArrayList<CertificateKeyVO>(0);
		} 
		
		try 
		{
			keys = CertificateKeyAPI.findKeys(keyVault.getId(), filter, KeyVaultKeyType.KEY_PAIR);
		}
		catch (Exception e) 
		{
			LOGGER.error("Error completing AS4 Pull Processing mode Key Pairs", e);
		} 		
		return keys;		
	}	
		
	// Meant to run after the flag changes: when true, the field points at the shared default vault
	// object; when false, a new vault holding only the record's stored vault name replaces it.
	// Unlike setKeyVault, nothing is written back to the record.
	public void defaultKeyVaultChanged()
	{
		if(defaultKeyVaultUsed)
		{
			keyVault = this.defaultKeyVault;
		}
		else
		{
			keyVault = new KeyVaultVO();
			keyVault.setName(vo.getKeyVaultName());
		}
	}
	
	public PullProcessingModeVO getVo() 
	{
		return vo;
	}

	public void setVo(PullProcessingModeVO vo) 
	{
		this.vo = vo;
	}
	
	public void setSelected(boolean selected) 
	{
		this.selected = selected;
	}
	
	public boolean isSelected() 
	{
		return selected;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(AS4PullPModeTreeNode node) {
		// Sorts by channel name, case-insensitively, with a null name treated as an empty string
		// so it sorts first; for example null, "Alpha" and "beta" compare as "", "alpha" and
		// "beta", in that order.
		String t1 = getSelectedMessageChannel().getName() == null ? "" : getSelectedMessageChannel().getName().toLowerCase();
		String t2 = node.getSelectedMessageChannel().getName() == null ? "" : node.getSelectedMessageChannel().getName().toLowerCase();
		return t1.compareTo(t2);
	}

	@Override
	public String toString()
	{
		return this.selectedMessageChannel.getName();
	}
	/**
	 * @return the selectedSignatureKey
	 */
	public CertificateKeyVO getSelectedSignatureKey()
	{
		return this.selectedSignatureKey;
	}
	/**
	 * @param selectedSignatureKey the selectedSignatureKey to set
	 */
	public void setSelectedSignatureKey(CertificateKeyVO selectedSignatureKey)
	{
		this.selectedSignatureKey = selectedSignatureKey;
		// Keeps the record's key name in step with the selection; a null selection clears the
		// stored name.
		if(selectedSignatureKey!=null)
			this.vo.setSignatureKeyName(selectedSignatureKey.getName());
		else
			this.vo.setSignatureKeyName(null);
	}
	/**
	 * @return the selectedEncryptionKey
	 */
	public CertificateKeyVO getSelectedEncryptionKey()
	{
		return this.selectedEncryptionKey;
	}
	/**
	 * @param selectedEncryptionKey the selectedEncryptionKey to set
	 */
	public void setSelectedEncryptionKey(CertificateKeyVO selectedEncryptionKey)
	{
		this.selectedEncryptionKey = selectedEncryptionKey;
		// Same write-through as the signature key setter, for the encryption key name.
		if(selectedEncryptionKey!=null)
			this.vo.setEncryptionKeyName(selectedEncryptionKey.getName());
		else
			this.vo.setEncryptionKeyName(null);
	}
	/**
	 * @return the selectedDecryptionKey
	 */
	public CertificateKeyVO getSelectedDecryptionKey()
	{
		return this.selectedDecryptionKey;
	}
	/**
	 * @param selectedDecryptionKey the selectedDecryptionKey to set
	 */
	public void setSelectedDecryptionKey(CertificateKeyVO selectedDecryptionKey)
	{
		this.selectedDecryptionKey = selectedDecryptionKey;
		// Same write-through, for the decryption key name.
		if(selectedDecryptionKey!=null)
			this.vo.setDecryptionKeyName(selectedDecryptionKey.getName());
		else
			this.vo.setDecryptionKeyName(null);
	}
	/**
	 * @return the signaturePasswordModel
	 */
	public ManagePasswordModel getSignaturePasswordModel()
	{
		return this.signaturePasswordModel;
	}
	/**
	 * @param signaturePasswordModel the signaturePasswordModel to set
	 */
	public void setSignaturePasswordModel(ManagePasswordModel signaturePasswordModel)
	{
		this.signaturePasswordModel = signaturePasswordModel;
	}
	/**
	 * @return the decryptionPasswordModel
	 */
	public ManagePasswordModel getDecryptionPasswordModel()
	{
		return this.decryptionPasswordModel;
	}
	/**
	 * @param decryptionPasswordModel the decryptionPasswordModel to set
	 */
	public void setDecryptionPasswordModel(ManagePasswordModel decryptionPasswordModel)
	{
		this.decryptionPasswordModel = decryptionPasswordModel;
	}
	/**
	 * @return the defaultKeyVaultUsed
	 */
	public boolean isDefaultKeyVaultUsed()
	{
		return this.defaultKeyVaultUsed;
	}
	/**
	 * @param defaultKeyVaultUsed the defaultKeyVaultUsed to set
	 */
	public void setDefaultKeyVaultUsed(boolean defaultKeyVaultUsed)
	{
		this.defaultKeyVaultUsed = defaultKeyVaultUsed;
	}
	/**
	 * @return the keyVault
	 */
	public KeyVaultVO getKeyVault()
	{
		return this.keyVault;
	}
	/**
	 * @param keyVault the keyVault to set
	 */
	public void setKeyVault(KeyVaultVO keyVault)
	{
		// The record keeps only the vault name, which defaultKeyVaultChanged later reads back.
		this.keyVault = keyVault;
		if(keyVault!=null)
			vo.setKeyVaultName(keyVault.getName());
		else
			vo.setKeyVaultName(null);
	}	
	/**
	 * @return the signatureOptions
	 */
	public SelectItem[] getSignatureOptions() 
	{
		if(this.signatureOptions==null) 
		{
			// Five entries from SHA1 to SHA512; each value is the algorithm's AS4 code and each
			// label comes from the enum.
			this.signatureOptions = new SelectItem[5];			
			signatureOptions[0] = new SelectItem(SignatureAlgorithm.SHA1.getAs4Code(), SignatureAlgorithm.SHA1.getLabel());
			signatureOptions[1] = new SelectItem(SignatureAlgorithm.SHA224.getAs4Code(), SignatureAlgorithm.SHA224.getLabel());
			signatureOptions[2] = new SelectItem(SignatureAlgorithm.SHA256.getAs4Code(), SignatureAlgorithm.SHA256.getLabel());
			signatureOptions[3] = new SelectItem(SignatureAlgorithm.SHA384.getAs4Code(), SignatureAlgorithm.SHA384.getLabel());
			signatureOptions[4] = new SelectItem(SignatureAlgorithm.SHA512.getAs4Code(), SignatureAlgorithm.SHA512.getLabel());
		}
		return this.signatureOptions;
	}
	/**
	 * @return the encryptionOptions
	 */
	public SelectItem[] getEncryptionOptions() 
	{
		if(this.encryptionOptions==null) 
		{
			// Values are the enum toString results, and labels are bundle entries under
			// "label.encryption." followed by that same string.
			this.encryptionOptions = new SelectItem[3];			
			encryptionOptions[0] = new SelectItem(EncryptionAlgorithm.AES128.toString(), getBundleString("label.encryption." + EncryptionAlgorithm.AES128.toString()));
			encryptionOptions[1] = new SelectItem(EncryptionAlgorithm.AES256.toString(), getBundleString("label.encryption." + EncryptionAlgorithm.AES256.toString()));
			encryptionOptions[2] = new SelectItem(EncryptionAlgorithm.TRIPLE_DES.toString(), getBundleString("label.encryption." + EncryptionAlgorithm.TRIPLE_DES.toString()));
		}
		return this.encryptionOptions;
	}
	/**
	 * @return the selectedMessageChannel
	 */
	public MessageChannelVO getSelectedMessageChannel()
	{
		return this.selectedMessageChannel;
	}
	/**
	 * @param selectedMessageChannel the selectedMessageChannel to set
	 */
	public void setSelectedMessageChannel(MessageChannelVO selectedMessageChannel)
	{
		// Stores the channel id in the record. When the new channel has no subchannels, the
		// subchannel name and id are cleared so the record does not keep a subchannel from an
		// earlier choice. A null channel leaves the record unchanged.
		this.selectedMessageChannel = selectedMessageChannel;
		if(selectedMessageChannel!=null)
		{
			this.vo.setMessageChannelId(selectedMessageChannel.getId());
			if(!selectedMessageChannel.isHasSubchannels())
			{
				this.vo.setSubchannelName(null);
				this.vo.setSubchannelId(null);
			}
		}
	}
	private static String getBundleString(String key)
	{
		// Reads the key from the AS4PModeMessages bundle in the current admin UI language;
		// ResourceBundle.getString throws MissingResourceException for an unknown key.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.AS4PModeMessages", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
