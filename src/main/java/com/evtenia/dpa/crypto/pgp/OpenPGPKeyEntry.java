package com.evtenia.dpa.crypto.pgp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A description of one OpenPGP key (master or sub key) for lists and views: IDs, user, algorithm,
 * size, dates and which parts (public, secret) the key ring holds. Entries sort by user ID (case
 * insensitive), then key ID.
 */
public class OpenPGPKeyEntry implements Comparable<OpenPGPKeyEntry>, Serializable
{
	private static final long serialVersionUID = 1L;

	private long keyID = 0L;
	private String userID = null;
	/**
	 * The setter stores the given list itself, and the getter returns the live list.
	 */
	private List<String> userIDs = new ArrayList<>();
	private String fingerprint = null;
	private int algorithm = 0;
	private int keySize = 0;
	private Date creationDate = null;
	private Date expirationDate = null;
	/**
	 * A new entry describes a master key until told otherwise.
	 */
	private boolean masterKey = true;
	private boolean encryptionKey = false;
	private boolean revoked = false;
	private boolean publicKey = false;
	private boolean secretKey = false;

	public long getKeyID()
	{
		return keyID;
	}

	public void setKeyID(long keyID)
	{
		this.keyID = keyID;
	}

	/**
	 * @return the key ID as 16 upper case hex digits
	 */
	public String getKeyIDHex()
	{
		return PGPUtilities.toHexKeyID(keyID);
	}

	/**
	 * @return the primary (first) user ID of the key; for a sub key the one of its master key
	 */
	public String getUserID()
	{
		return userID;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	public List<String> getUserIDs()
	{
		return userIDs;
	}

	public void setUserIDs(List<String> userIDs)
	{
		this.userIDs = userIDs;
	}

	/**
	 * @return the fingerprint as upper case hex digits
	 */
	public String getFingerprint()
	{
		return fingerprint;
	}

	public void setFingerprint(String fingerprint)
	{
		this.fingerprint = fingerprint;
	}

	/**
	 * @return the OpenPGP public key algorithm tag
	 */
	public int getAlgorithm()
	{
		return algorithm;
	}

	public void setAlgorithm(int algorithm)
	{
		this.algorithm = algorithm;
	}

	public String getAlgorithmName()
	{
		return PGPAsymmetricAlgorithms.getAlgorithmName(algorithm);
	}

	public int getKeySize()
	{
		return keySize;
	}

	public void setKeySize(int keySize)
	{
		this.keySize = keySize;
	}

	public Date getCreationDate()
	{
		return creationDate;
	}

	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}

	/**
	 * @return when the key expires, null when it never does
	 */
	public Date getExpirationDate()
	{
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate)
	{
		this.expirationDate = expirationDate;
	}

	public boolean isExpired()
	{
		// A key expires at the exact millisecond of its expiration date; a null date never
		// expires.
		return expirationDate != null && expirationDate.getTime() <= System.currentTimeMillis();
	}

	public boolean isMasterKey()
	{
		return masterKey;
	}

	public void setMasterKey(boolean masterKey)
	{
		this.masterKey = masterKey;
	}

	public boolean isEncryptionKey()
	{
		return encryptionKey;
	}

	public void setEncryptionKey(boolean encryptionKey)
	{
		this.encryptionKey = encryptionKey;
	}

	public boolean isRevoked()
	{
		return revoked;
	}

	public void setRevoked(boolean revoked)
	{
		this.revoked = revoked;
	}

	/**
	 * @return whether the key ring holds the public part of the key
	 */
	public boolean isPublicKey()
	{
		return publicKey;
	}

	public void setPublicKey(boolean publicKey)
	{
		this.publicKey = publicKey;
	}

	/**
	 * @return whether the key ring holds the secret part of the key
	 */
	public boolean isSecretKey()
	{
		return secretKey;
	}

	public void setSecretKey(boolean secretKey)
	{
		this.secretKey = secretKey;
	}

	/**
	 * @return whether both parts are held
	 */
	public boolean isKeyPair()
	{
		return publicKey && secretKey;
	}

	@Override
	public int compareTo(OpenPGPKeyEntry o)
	{
		// A null user ID sorts as "", before every non-empty one.
		String a = userID == null ? "" : userID;
		String b = o.userID == null ? "" : o.userID;
		int c = a.compareToIgnoreCase(b);
		if (c != 0)
			return c;
		// The unsigned comparison puts IDs with the top bit set after the others. For example,
		// 0x8000000000000000 sorts after 0x7FFFFFFFFFFFFFFF.
		return Long.compareUnsigned(keyID, o.keyID);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof OpenPGPKeyEntry))
			return false;
		OpenPGPKeyEntry o = (OpenPGPKeyEntry) obj;
		// Equality rests on the key ID and the three flags only. User IDs, dates, sizes and
		// algorithm do not count.
		return keyID == o.keyID && masterKey == o.masterKey && publicKey == o.publicKey && secretKey == o.secretKey;
	}

	@Override
	public int hashCode()
	{
		// Equal entries share a key ID, so hashing on it alone is consistent with equals.
		return Long.hashCode(keyID);
	}

	@Override
	public String toString()
	{
		return getKeyIDHex() + " " + userID;
	}
}
