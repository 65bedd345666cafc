/*
 * Checked, message-only exception that FIPSUtilities throws when a keystore holds more than one
 * private key.
 */
package com.evtenia.dpa.util;

public class IncompatibileRSAKeyStoreException extends Exception
{
	private static final long serialVersionUID = -3540323940282214467L;
	public IncompatibileRSAKeyStoreException(String message)
	{
		super(message);
	}
}
