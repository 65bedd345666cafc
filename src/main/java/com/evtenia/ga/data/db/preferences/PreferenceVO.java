/*
 * Holds one named preference of a given PreferenceType with a string value. It can replace that
 * value in place with its encrypted or decrypted form through EncryptionTool's password methods.
 * Because both methods overwrite value, a second call works on the already converted text, so
 * callers must track which form the object holds.
 */
package com.evtenia.ga.data.db.preferences;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;

public class PreferenceVO
{
	private PreferenceType type = null;
	private String name = null;
	private String value = null;
	
	
	public PreferenceVO()
	{
	}
	
	public PreferenceVO(PreferenceType type, String name, String value)
	{
		this.type = type;
		this.name = name;
		this.value = value;
	}
	
	public PreferenceType getType()
	{
		return type;
	}
	
	public void setType(PreferenceType type)
	{
		this.type = type;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * A CryptoException is rethrown as an IllegalStateException, leaving value as it was;
	 * callers never receive an unencrypted value as if encrypted.
	 */
	public void encryptValue()
	{
		try{value = EncryptionTool.encryptPassword(value);}catch(CryptoException e){throw new IllegalStateException("Could not encrypt preference value", e);}
	}
	
	/**
	 * On a CryptoException the value is kept unchanged and no error is raised, so a caller cannot
	 * tell from this method whether decryption happened.
	 */
	public void decryptValue()
	{
		try{value = EncryptionTool.decryptPassword(value);}catch(CryptoException e){}
	}

	public String getValue()
	{
		return value;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
}
