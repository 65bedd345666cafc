/*
 * Wraps one stored SSH key record for display, passing most fields straight through and turning
 * codes into labels from the given message bundle in the current language. The labels for key
 * type, algorithm and format, and the two formatted timestamps, are computed on the first call and
 * kept in fields, so later calls reuse them.
 */
package com.evtenia.ga.ui.admin.kms.ssh;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.dpa.crypto.ssh.PublicKeyFormat;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.ArrayList;
import java.util.List;

public class SSHKeyUI extends UIWrapperVO
{
	private static final long serialVersionUID = 6768658996950019290L;
	private SSHKeyVO key = null;
	private String algorithm = null;
	private String keyType = null;
	private String format = null;
	private String createdOn = null;
	private String modifiedOn = null;
	
	public SSHKeyUI(SSHKeyVO key,String bundleName)
	{
		super(AdminClientUIUtilities.getCurrentLanguage(),bundleName);
		this.key = key;
	}

	public SSHKeyVO getKeyVO()
	{
		return key;
	}
	
	public String getKeyId()
	{
		return key.getKeyId();
	}
	
	public String getName()
	{
		return key.getName();
	}
	
	public boolean isPrivateKey()
	{
		return key.getKeyType() == KeyVaultKeyType.PRIVATE;
	}
	
	public boolean isPublicKey()
	{
		return key.getKeyType() == KeyVaultKeyType.PUBLIC;
	}
	
	/**
	 * A key that is neither PRIVATE nor PUBLIC leaves keyType null, so the lookup is tried again
	 * on each call.
	 */
	public String getKeyType()
	{
		if (keyType == null)
		{
			if (key.getKeyType() == KeyVaultKeyType.PRIVATE)
				keyType = getBundleString("keytype.code.private");
			else if (key.getKeyType() == KeyVaultKeyType.PUBLIC)
				keyType = getBundleString("keytype.code.public");
		}
		
		return keyType;
	}
	
	public String getStoredPassphraseLabel()
	{
		// Public keys get an empty label; any other type shows the stored or not-stored text,
		// chosen by the passphrase flag.
		if (key.getKeyType() == KeyVaultKeyType.PUBLIC)
			return "";
		else if (key.isPassphraseStored())
			return getBundleString("option.storepassphrase.true");
		else
			return getBundleString("option.storepassphrase.false");
		
	}
	
	public boolean isPassphraseStored()
	{
		return key.isPassphraseStored();
	}
	
	public String getKeySize()
	{
		return String.valueOf(key.getSize());
	}
	
	public String getDescription()
	{
		return key.getDescription();
	}
	
	public String getComments()
	{
		return key.getComments();
	}
	
	public String getFingerprint()
	{
		return key.getFingerprint();
	}
	
	public String getAlgorithm()
	{
		if (algorithm == null)
		{
			// Only DSA, RSA and ECDSA map to a label; any other parsed result leaves algorithm
			// null, and null is returned.
			AsymmetricKeyType type = AsymmetricKeyType.parseByCode(key.getAsymmetricAlgorithmCode());
			
			if (type == AsymmetricKeyType.DSA)
				algorithm = getBundleString("algorithm.code.dsa");
			else if (type == AsymmetricKeyType.RSA)
				algorithm = getBundleString("algorithm.code.rsa");
			else if (type == AsymmetricKeyType.ECDSA)
				algorithm = getBundleString("algorithm.code.ecdsa");
		}
		
		return algorithm;
	}
	
	public String getFormat()
	{
		// Private keys and empty format codes return null, because the field is never set for
		// them.
		if (key.getKeyType() != KeyVaultKeyType.PRIVATE && format == null && StringUtilities.isNotEmpty(key.getPublicKeyFormatCode()))
		{
			// This local variable shadows the field, so the label is stored through this.format.
			PublicKeyFormat format = PublicKeyFormat.parseByCode(key.getPublicKeyFormatCode());
			
			if (format == PublicKeyFormat.OpenSSH)
				this.format = getBundleString("format.code.openssh");
			else if (format == PublicKeyFormat.SecureShell)
				this.format = getBundleString("format.code.secureshell");
		}
		
		return format;
	}
	
	public String getCreatedBy()
	{
		return key.getCreatedBy();
	}
	
	public String getCreatedOn()
	{
		// Formatted once; a later change to the wrapped record's timestamp does not show here.
		if (createdOn == null)
			createdOn = formatTimestamp(key.getCreatedOn());
		
		return createdOn;
	}
	
	public String getModifiedBy()
	{
		return key.getModifiedBy();
	}
	
	public String getModifiedOn()
	{
		if (modifiedOn == null)
			modifiedOn = formatTimestamp(key.getModifiedOn());
		
		return modifiedOn;
	}

	public List<String> getWebUsers()
	{
		List<String> list = new ArrayList<>(10);
		
		// Each id is resolved through the shared profile cache to a user name, in the order the
		// record lists them, and the list is rebuilt on every call.
		for (Integer w: key.getWebUserIds())
			list.add(WebUserProfileCache.getInstance().getProfile(w.intValue()).getUserName());
		
		return list;
	}
}
