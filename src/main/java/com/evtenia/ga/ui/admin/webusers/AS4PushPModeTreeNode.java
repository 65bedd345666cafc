/*
 * Wraps one push processing-mode record for editing in the admin UI, with its key-vault choice,
 * receipt-signature and message-decryption keys, and their password models. The constructor builds
 * placeholder keys from the stored key names and decrypts any stored passwords. completePrivateKey
 * resolves the default or custom vault by name within domainId and lists its key pairs. The key
 * and vault setters write names back into the record. Select options for signature algorithm,
 * existing-attachment handling and reply mode are built once and cached, and nodes sort by
 * priority.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.as4.SignatureAlgorithm;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.data.db.as4.messagechannel.PushProcessingModeVO;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.projects.tasks.as4.WhenAttachmentExists;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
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
public class AS4PushPModeTreeNode implements Comparable<AS4PushPModeTreeNode> {
	private static final Logger LOGGER = LoggerFactory.getLogger(AS4PushPModeTreeNode.class);
	// Record being edited; the key and vault setters write names through to it.
	private PushProcessingModeVO vo = null;
	private boolean selected = false;
	
	// These start null and are filled on first access by their getters.
	private SelectItem[] signatureOptions = null;
	private SelectItem[] whenFileExistOptions = null;
	private SelectItem[] replyModeOptions = null; 
	 
	// PANEL - CERTIFICATES
	private boolean defaultKeyVaultUsed = true;
	// Custom vault, used when defaultKeyVaultUsed is false; only its name is used, since the vault
	// is re-fetched by name.
	private KeyVaultVO keyVault = null;
	private int domainId = 0;

	private KeyVaultVO defaultKeyVault = null;  
	// The constructor may set these to placeholders holding only a key name.
	private CertificateKeyVO selectedReceiptSignatureKey = null;
	private CertificateKeyVO selectedMessageDecryptionKey = null;
	private ManagePasswordModel decryptionPasswordModel = null;
	private ManagePasswordModel signaturePasswordModel = null;

	public AS4PushPModeTreeNode(PushProcessingModeVO vo, KeyVaultVO defaultKeyVault, KeyVaultVO keyVault, int domainId, boolean defaultKeyVaultUsed) 
	{		
		this.vo = vo;
		this.defaultKeyVault = defaultKeyVault;
		this.keyVault = keyVault;
		this.domainId = domainId;
		this.defaultKeyVaultUsed = defaultKeyVaultUsed;
		// Empty models come first so both fields are non-null even when no password is stored or
		// decryption fails.
		setDecryptionPasswordModel(new ManagePasswordModel());
		setSignaturePasswordModel(new ManagePasswordModel());
		// Copies only the name into a fresh CertificateKeyVO so the UI can show the current choice
		// without loading the key.
		if(StringUtilities.isNotEmpty(this.vo.getMessageDecryptionKeyName())) {
			CertificateKeyVO key = new CertificateKeyVO();
			key.setName(this.vo.getMessageDecryptionKeyName());
			selectedMessageDecryptionKey = key;
		}		
		if(StringUtilities.isNotEmpty(this.vo.getReceiptSignatureKeyName())) {
			CertificateKeyVO key = new CertificateKeyVO();
			key.setName(this.vo.getReceiptSignatureKeyName());
			selectedReceiptSignatureKey = key;
		}
		 
		try {
			// A decryption failure is only logged, with no UI error; because both calls share one
			// try block, a failure on the first skips the second.
			if(!StringUtilities.isEmpty(this.vo.getDecryptionKeyPassword())) {
				setDecryptionPasswordModel(new ManagePasswordModel(this.vo.getDecryptedDecryptionKeyPassword()));
			}
			if(!StringUtilities.isEmpty(this.vo.getSignatureKeyPassword())) {
				setSignaturePasswordModel(new ManagePasswordModel(this.vo.getDecryptedSignatureKeyPassword()));
			}
		}
		catch (CryptoException e) {
			LOGGER.error("Error decrypting AS4 key passwords.", e);
		} 
	}
	
	// Autocomplete source for key pairs. Returns an empty list when the active vault has no name
	// or is not found (each with a UI error) or on a DAO error; if the key search throws, it is
	// logged and null is returned.
	public List<CertificateKeyVO> completePrivateKey(String filter)
	{
		List<CertificateKeyVO> keys = null;
		// Shadows the field; reassigning it below leaves this.keyVault untouched.
		KeyVaultVO keyVault = null;

		if(defaultKeyVaultUsed) {
			keyVault = this.defaultKeyVault;
		} else {
			keyVault = this.keyVault;
		}
		
		if(StringUtilities.isEmpty(keyVault.getName())) {
			UIUtilities.addError(getBundleString("error.as4Push.keyVaultRequired"));
			return new ArrayList<CertificateKeyVO>(0);
		}
		
		try {
			// Swaps the possibly name-only vault for the stored one so its id can scope the key
			// search.
			keyVault = KeyVaultAPI.findKeyVault(domainId, keyVault.getName());
		} catch (NoDataFoundException e) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.as4Push.keyVaultNotFound"), keyVault.getName()));
			return new ArrayList<CertificateKeyVO>(0);
		} catch (DAOException e) {
			LOGGER.error("Error completing AS4 Push Processing mode Key Pairs", e);
			return new ArrayList<CertificateKeyVO>(0);
		} 
		
		try {
			keys = CertificateKeyAPI.findKeys(keyVault.getId(), filter, KeyVaultKeyType.KEY_PAIR);
		} catch (Exception e) {
			LOGGER.error("Error completing AS4 Push Processing mode Key Pairs", e);
		} 		
		return keys;		
	}	
		
	// When the flag is true, the field points at the shared default vault; when false, it becomes
	// a new vault holding only the record's stored vault name. Nothing is written to the record
	// here.
	public void defaultKeyVaultChanged()
	{
		if(defaultKeyVaultUsed) {
			keyVault = this.defaultKeyVault;
		} else {
			keyVault = new KeyVaultVO();
			keyVault.setName(vo.getKeyVaultName());
		}
	}
	
	/**
	 * @return the signatureOptions
	 */
	public SelectItem[] getSignatureOptions() {
		if(this.signatureOptions==null) {
			// Five entries, SHA1 through SHA512, with the AS4 code as value and the enum label as
			// display text.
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
	 * @return the whenFileExistOptions
	 */
	public SelectItem[] getWhenFileExistOptions() {
		if(this.whenFileExistOptions==null) {
			// Four entries whose values are the WhenAttachmentExists codes and whose labels are
			// bundle entries under "label.wfe." followed by the enum label.
			this.whenFileExistOptions = new SelectItem[4];			
			whenFileExistOptions[0] = new SelectItem(WhenAttachmentExists.RENAME.getCode(), getBundleString("label.wfe." + WhenAttachmentExists.RENAME.getLabel()));
			whenFileExistOptions[1] = new SelectItem(WhenAttachmentExists.OVERWRITE.getCode(), getBundleString("label.wfe." + WhenAttachmentExists.OVERWRITE.getLabel()));
			whenFileExistOptions[2] = new SelectItem(WhenAttachmentExists.SKIP.getCode(), getBundleString("label.wfe." + WhenAttachmentExists.SKIP.getLabel()));
			whenFileExistOptions[3] = new SelectItem(WhenAttachmentExists.ERROR.getCode(), getBundleString("label.wfe." + WhenAttachmentExists.ERROR.getLabel()));
		}
		return this.whenFileExistOptions;
	}

	/**
	 * @return the replyModeOptions
	 */
	public SelectItem[] getReplyModeOptions() {
		if(this.replyModeOptions==null) {
			// Three entries; the receipt type code serves both as the value and as the suffix of
			// the "label.replyMode." bundle key.
			this.replyModeOptions = new SelectItem[3];			
			replyModeOptions[0] = new SelectItem(AS4ReceiptType.SYNCHRONOUS.getCode(), getBundleString("label.replyMode." + AS4ReceiptType.SYNCHRONOUS.getCode()));
			replyModeOptions[1] = new SelectItem(AS4ReceiptType.ASYNCHRONOUS.getCode(), getBundleString("label.replyMode." + AS4ReceiptType.ASYNCHRONOUS.getCode()));
			replyModeOptions[2] = new SelectItem(AS4ReceiptType.NONE.getCode(), getBundleString("label.replyMode." + AS4ReceiptType.NONE.getCode()));
		}
		return this.replyModeOptions;
	}
	
	public PushProcessingModeVO getVo() {
		return vo;
	}

	public void setVo(PushProcessingModeVO vo) {
		this.vo = vo;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(AS4PushPModeTreeNode node) {
		// Ascending priority; for example priorities 3 and 1 place the priority-1 node first. Both
		// priorities must be non-null, because Integer.compareTo is called on them.
		Integer t1 = getVo().getPriority();
		Integer t2 = node.getVo().getPriority();
		return t1.compareTo(t2);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Display text is the record's name.
		return getVo().getName();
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
		this.keyVault = keyVault;
		// The record keeps only the vault name, which defaultKeyVaultChanged reads back.
		if(keyVault!=null)
			vo.setKeyVaultName(keyVault.getName());
		else
			vo.setKeyVaultName(null);
	}
	
	/**
	 * @return the selectedReceiptSignatureKey
	 */
	public CertificateKeyVO getSelectedReceiptSignatureKey()
	{
		return this.selectedReceiptSignatureKey;
	}
	

	/**
	 * @param vo the selectedReceiptSignatureKey to set
	 */
	public void setSelectedReceiptSignatureKey(CertificateKeyVO vo)
	{
		// The parameter is named vo and shadows the record field, so the record is reached through
		// this.vo; a bare vo here refers to the key.
		this.selectedReceiptSignatureKey = vo;
		if(vo!=null)
			this.vo.setReceiptSignatureKeyName(vo.getName());
		else
			this.vo.setReceiptSignatureKeyName(null);			
	} 
	/**
	 * @return the selectedMessageDecryptionKey
	 */
	public CertificateKeyVO getSelectedMessageDecryptionKey()
	{
		return this.selectedMessageDecryptionKey;
	}
	
	/**
	 * @param selectedMessageDecryptionKey the selectedMessageDecryptionKey to set
	 */
	public void setSelectedMessageDecryptionKey(CertificateKeyVO selectedMessageDecryptionKey)
	{
		this.selectedMessageDecryptionKey = selectedMessageDecryptionKey;
		// Keeps the record's decryption key name in step with the selection; null clears it.
		if(selectedMessageDecryptionKey!=null)
			this.vo.setMessageDecryptionKeyName(selectedMessageDecryptionKey.getName());
		else
			this.vo.setMessageDecryptionKeyName(null);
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
	 
	private static String getBundleString(String key)
	{
		// Reads from the same AS4PModeMessages bundle as the pull node, in the current admin UI
		// language; an unknown key throws MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.AS4PModeMessages", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	} 
}
