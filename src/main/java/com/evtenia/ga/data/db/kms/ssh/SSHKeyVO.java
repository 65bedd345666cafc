/*
 * Carries one SSH key's vault record between the database layer and callers: identifiers,
 * algorithm and format codes, fingerprint, audit fields and the list of web user ids. The
 * passphrase is held only in the passphrase field. setUnencryptedPassphrase runs non-empty input
 * through AESEncryptor before storing it, and getUnencryptedPassphrase decrypts on each call, so
 * those two methods never keep plain text on the object. Loaders that already hold ciphertext use
 * the protected setEncryptedPassphrase to store it unchanged. clone builds a fresh instance and
 * copies fields across by reference.
 */
package com.evtenia.ga.data.db.kms.ssh;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * Value Object for an SSH key.
 */
public class SSHKeyVO
  implements Cloneable, Serializable
{
  private static final long serialVersionUID = 1L;
  private String keyId;
  private String vaultId;
  private String name;
  private KeyVaultKeyType keyType;
  private String description;
  private String comments;
  private int size;
  private String asymmetricAlgorithmCode;
  private String publicKeyFormatCode;
  private String fingerprint;
  /**
   * Holds either the AESEncryptor output or a null or empty value passed through unchanged;
   * isPassphraseStored looks only at this field.
   */
  private String passphrase;
  private String createdBy;
  private Timestamp createdOn;
  private String modifiedBy;
  private Timestamp modifiedOn;
  /**
   * Stored and returned by reference, so a caller that changes the list after setWebUserIds also
   * changes this object's list.
   */
  private List<Integer> webUserIds;
  private SSHPrivateKeyFormat privateKeyFormat;
  private String privateKeyEncryptionAlgorithmCode;
  
  /**
   * Sets each reference field to null and size to 0, so a new object reports isPassphraseStored as
   * false until a passphrase is set.
   */
  public SSHKeyVO()
  {
    keyType = null;
    passphrase = (name = (keyId = (vaultId = (description = null))));
    modifiedOn = (
        createdOn = modifiedOn =  null);
    modifiedBy = (createdBy = null);
     webUserIds = null;
    size = 0;
    privateKeyFormat =null;
    privateKeyEncryptionAlgorithmCode = null;
    asymmetricAlgorithmCode = (publicKeyFormatCode = (fingerprint = (comments = null)));
  }
  
  public String getKeyId()
  {
    return keyId;
  }
  
  public void setKeyId(String keyId)
  {
    this.keyId = keyId;
  }
  
  public String getVaultId()
  {
    return vaultId;
  }
  
  public void setVaultId(String vaultId)
  {
    this.vaultId = vaultId;
  }
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public KeyVaultKeyType getKeyType()
  {
    return keyType;
  }
  
  public void setKeyType(KeyVaultKeyType keyType)
  {
    this.keyType = keyType;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public String getComments()
  {
    return comments;
  }
  
  public void setComments(String comments)
  {
    this.comments = comments;
  }
  
  public int getSize()
  {
    return size;
  }
  
  public void setSize(int size)
  {
    this.size = size;
  }
  
  public String getAsymmetricAlgorithmCode()
  {
    return asymmetricAlgorithmCode;
  }
  
  public void setAsymmetricAlgorithmCode(String asymmetricAlgorithmCode)
  {
    this.asymmetricAlgorithmCode = asymmetricAlgorithmCode;
  }
  
  public String getPublicKeyFormatCode()
  {
    return publicKeyFormatCode;
  }
  
  public void setPublicKeyFormatCode(String publicKeyFormatCode)
  {
    this.publicKeyFormatCode = publicKeyFormatCode;
  }
  
  public String getFingerprint()
  {
    return fingerprint;
  }
  
  public void setFingerprint(String fingerprint)
  {
    this.fingerprint = fingerprint;
  }
  
  /**
   * Returns null when the stored value is empty by StringUtilities.isEmpty, and otherwise the
   * decrypted text. It decrypts on every call rather than caching, so plain text lives only in the
   * returned string.
   */
  public String getUnencryptedPassphrase()
    throws CryptoException
  {
    String result = null;
    if (!StringUtilities.isEmpty(passphrase)) {
      result = AESEncryptor.getInstance().decrypt(passphrase);
    }
    return result;
  }
  
  public String getEncryptedPassphrase()
  {
    return passphrase;
  }
  
  /**
   * Non-empty input is encrypted before it is stored, while null or empty input is stored as
   * given. So setUnencryptedPassphrase(null) clears the passphrase, but an empty string leaves
   * isPassphraseStored true, since that check tests only for null.
   */
  public void setUnencryptedPassphrase(String passphrase)
    throws CryptoException
  {
    if (!StringUtilities.isEmpty(passphrase)) {
      this.passphrase = AESEncryptor.getInstance().encrypt(passphrase);
    } else {
      this.passphrase = passphrase;
    }
  }
  
  public boolean isPassphraseStored()
  {
    return passphrase == null ? false : true;
  }
  
  /**
   * Stores ciphertext as it is, with no encryption step; passing the same value to
   * setUnencryptedPassphrase would encrypt it a second time.
   */
  protected void setEncryptedPassphrase(String passphrase)
  {
    this.passphrase = passphrase;
  }
  
  public String getCreatedBy()
  {
    return createdBy;
  }
  
  public void setCreatedBy(String createdBy)
  {
    this.createdBy = createdBy;
  }
  
  public Timestamp getCreatedOn()
  {
    return createdOn;
  }
  
  public void setCreatedOn(Timestamp createdOn)
  {
    this.createdOn = createdOn;
  }
  
  public String getModifiedBy()
  {
    return modifiedBy;
  }
  
  public void setModifiedBy(String modifiedBy)
  {
    this.modifiedBy = modifiedBy;
  }
  
  public Timestamp getModifiedOn()
  {
    return modifiedOn;
  }
  
  public void setModifiedOn(Timestamp modifiedOn)
  {
    this.modifiedOn = modifiedOn;
  }
  
  public List<Integer> getWebUserIds()
  {
    return webUserIds;
  }
  
  public void setWebUserIds(List<Integer> webUserIds)
  {
    this.webUserIds = webUserIds;
  }
  
  /**
   * Never calls super.clone, so CloneNotSupportedException is not thrown here. The copy shares the
   * Timestamp objects with this instance, so mutating createdOn or modifiedOn on one affects the
   * other.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    SSHKeyVO vo = new SSHKeyVO();
    vo.keyId = keyId;
    vo.vaultId = vaultId;
    vo.name = name;
    vo.keyType = keyType;
    vo.description = description;
    vo.passphrase = passphrase;
    vo.size = size;
    vo.asymmetricAlgorithmCode = asymmetricAlgorithmCode;
    vo.publicKeyFormatCode = publicKeyFormatCode;
    vo.comments = comments;
    vo.fingerprint = fingerprint;
    vo.createdBy = createdBy;
    vo.createdOn = createdOn;
    vo.modifiedBy = modifiedBy;
    vo.modifiedOn = modifiedOn;
    return vo;
  }

	public SSHPrivateKeyFormat getPrivateKeyFormat() {
		return privateKeyFormat;
	}

	public void setPrivateKeyFormat(SSHPrivateKeyFormat privateKeyFormat) {
		this.privateKeyFormat = privateKeyFormat;
	}

	public String getPrivateKeyEncryptionAlgorithmCode() {
		return privateKeyEncryptionAlgorithmCode;
	}

	public void setPrivateKeyEncryptionAlgorithmCode(
			String privateKeyEncryptionAlgorithmCode) {
		this.privateKeyEncryptionAlgorithmCode = privateKeyEncryptionAlgorithmCode;
	}
}
