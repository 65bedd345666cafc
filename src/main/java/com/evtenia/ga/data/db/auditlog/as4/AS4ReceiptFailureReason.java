/*
 * Receipt failure reasons, each tied to a fixed code string that toString returns and parse maps
 * back without regard to case.
 */
package com.evtenia.ga.data.db.auditlog.as4;

public enum AS4ReceiptFailureReason 
{
	INVALID_RECEIPT("InvalidReceipt"),
	MISSING_RECEIPT("MissingReceipt");
	
	private String code = null;
	
	private AS4ReceiptFailureReason(String p_strCode)
	{
		code = p_strCode;
	}
	
	public String getCode()
	{
		return code;
	}
	
	/**
	 * Checks codes in declaration order, ignoring case, so MISSINGRECEIPT yields MISSING_RECEIPT;
	 * null or any unknown code throws IllegalArgumentException.
	 */
	public static AS4ReceiptFailureReason parse(String p_strCode)
	{
		for(AS4ReceiptFailureReason element : AS4ReceiptFailureReason.values())
		{
			if(element.getCode().equalsIgnoreCase(p_strCode)) return element;
		}
		
		throw new IllegalArgumentException("Invalid Receipt Failure Reason: " + p_strCode);
	}
	
	@Override
	public String toString()
	{
		return getCode();
	}
}
