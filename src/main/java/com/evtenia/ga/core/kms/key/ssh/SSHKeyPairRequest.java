package com.evtenia.ga.core.kms.key.ssh;

import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.crypto.ssh.PrivateKeyEncryptionAlgorithms;
import com.evtenia.dpa.crypto.ssh.PublicKeyFormat;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;

/**
 * Asks for a new SSH key pair in a key vault: algorithm and size, the public key file format and
 * comments, and the passphrase (entered twice) that encrypts the private key.
 */
public class SSHKeyPairRequest
{
	private String vaultId=null;
	private String name=null;
	/**
	 * With nothing set, the request asks for a 2048-bit RSA key in OpenSSH format, with the
	 * private key encrypted by AES128 and the passphrase not stored.
	 */
	private AsymmetricKeyType algorithm=AsymmetricKeyType.RSA;
	private int size=2048;
	private PublicKeyFormat format=PublicKeyFormat.OpenSSH;
	private PrivateKeyEncryptionAlgorithms encryptionAlgorithm=PrivateKeyEncryptionAlgorithms.AES128;
	private String comments=null;
	private String passphrase=null;
	private String confirmPassphrase=null;
	/**
	 * Starts as Boolean.FALSE, but the setter may still put null; generatePrivateKeyVO treats null
	 * as false.
	 */
	private Boolean storePassphrase=Boolean.FALSE;

	/**
	 * @return the public key of the pair as it is stored in the vault, without key id, bytes or
	 * fingerprint
	 */
	public SSHKeyVO generatePublicKeyVO()
	{
		// Both halves come from generateKeyVO, so they carry the same vault, name, comments, size,
		// algorithm and format, and differ only in key type.
		SSHKeyVO vo=generateKeyVO();
		vo.setKeyType(KeyVaultKeyType.PUBLIC);
		return vo;
	}

	/**
	 * @return the private key of the pair as it is stored in the vault, with the passphrase when
	 * it is to be stored
	 */
	public SSHKeyVO generatePrivateKeyVO() throws CryptoException
	{
		SSHKeyVO vo=generateKeyVO();
		vo.setKeyType(KeyVaultKeyType.PRIVATE);
		// Boolean.TRUE.equals keeps a null flag from unboxing into a NullPointerException. The
		// passphrase goes onto the key unencrypted, and only when it is to be stored.
		if(Boolean.TRUE.equals(storePassphrase))
			vo.setUnencryptedPassphrase(passphrase);
		return vo;
	}

	/**
	 * Builds only the fields the public and private key share. encryptionAlgorithm, passphrase and
	 * confirmPassphrase are not copied onto the key here.
	 */
	private SSHKeyVO generateKeyVO()
	{
		SSHKeyVO vo=new SSHKeyVO();
		vo.setVaultId(vaultId);
		vo.setName(name);
		vo.setComments(comments);
		vo.setSize(size);
		// algorithm and format are dereferenced here, so a null put in through their setters
		// throws NullPointerException.
		vo.setAsymmetricAlgorithmCode(algorithm.getCode());
		vo.setPublicKeyFormatCode(format.getCode());
		return vo;
	}

	public String getVaultId()
	{
		return vaultId;
	}

	public void setVaultId(String vaultId)
	{
		this.vaultId=vaultId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}

	public AsymmetricKeyType getAlgorithm()
	{
		return algorithm;
	}

	public void setAlgorithm(AsymmetricKeyType algorithm)
	{
		this.algorithm=algorithm;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size=size;
	}

	public PublicKeyFormat getFormat()
	{
		return format;
	}

	public void setFormat(PublicKeyFormat format)
	{
		this.format=format;
	}

	public PrivateKeyEncryptionAlgorithms getEncryptionAlgorithm()
	{
		return encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(PrivateKeyEncryptionAlgorithms encryptionAlgorithm)
	{
		this.encryptionAlgorithm=encryptionAlgorithm;
	}

	public String getComments()
	{
		return comments;
	}

	public void setComments(String comments)
	{
		this.comments=comments;
	}

	public String getPassphrase()
	{
		return passphrase;
	}

	public void setPassphrase(String passphrase)
	{
		this.passphrase=passphrase;
	}

	public String getConfirmPassphrase()
	{
		return confirmPassphrase;
	}

	public void setConfirmPassphrase(String confirmPassphrase)
	{
		this.confirmPassphrase=confirmPassphrase;
	}

	public Boolean getStorePassphrase()
	{
		return storePassphrase;
	}

	public void setStorePassphrase(Boolean storePassphrase)
	{
		this.storePassphrase=storePassphrase;
	}
}
