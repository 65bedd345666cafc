package com.evtenia.ga.ui.admin.tools;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.ga.ui.core.UIUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encrypts a value the way the program stores passwords, for use in project files.
 */
public class EncryptionToolForm
{
	private static final Logger LOGGER = LoggerFactory.getLogger(EncryptionToolForm.class);

	private String value = null;
	private String encryptedValue = null;

	public void encrypt()
	{
		try
		{
			// On failure encryptedValue keeps its earlier value, so the page may still show an old
			// result.
			encryptedValue = EncryptionTool.encryptPassword(value);
		}
		catch (CryptoException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getEncryptedValue()
	{
		return encryptedValue;
	}
}
