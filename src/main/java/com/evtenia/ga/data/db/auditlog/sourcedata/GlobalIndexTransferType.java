package com.evtenia.ga.data.db.auditlog.sourcedata;

/**
 * Defines transfer types.
 */
public enum GlobalIndexTransferType
{
	UPLOAD("U"), DOWNLOAD("D"), NO_TRANSFER("N");

	private String code = null;

	private GlobalIndexTransferType(String code)
	{
		this.code = code;
	}

	/**
	 * Gets the String code for the transfer type.
	 * 
	 * @return String code
	 */
	public String getCode()
	{
		return this.code;
	}

    /**
     * Parses the global index transfer types.
     * 
     * @param code a given code
     * 
     * @return transfer type
     */
    public static GlobalIndexTransferType parse(String code)
    {
        for(GlobalIndexTransferType transferType : values())
        {
            // Unlike the other parsers this one is case-sensitive, so "u" fails while "U"
            // succeeds.
            if(transferType.getCode().equals(code))
                return transferType;
        }
        
        // A null or unmatched code throws IllegalArgumentException.
        throw new IllegalArgumentException("Invalid transfer type code: " + code);
    }
}
