package com.evtenia.ga.data.db.kms.pgp;

/**
 * Enumeration defining the known PGP key types
 */
public enum PGPKeyType
{
    PUBLIC("P"),
    SECRET("S");

    private String code = null;

    /**
     * Private constructor
     * 
     * @param code The key type code
     */
    PGPKeyType(String code)
    {
        this.code = code;
    }

    /**
     * Returns the key type code
     *
     * @return A string key type code
     */
    public String getCode()
    {
        return(code);
    }

    /**
     * Returns the enum value associated with the specified key type code
     *
     * @param value The key type code to use
     * @return A {@code PGPKeyType} enum value
     */
    public static PGPKeyType parseByCode(String value)
    {
        for(PGPKeyType enumVal : PGPKeyType.values())
        {
            // Codes compare without case, so "p" also gives PUBLIC.
            if(enumVal.getCode().equalsIgnoreCase(value))
                return(enumVal);
        }

        // An unknown or null code gives null rather than an exception.
        return(null);
    }
}
