package com.evtenia.ga.data.db.auditlog.sourcedata;

public enum GlobalCreationSource
{
    JOB ("J"),
    USER ("U");
    
    private String code = null;
    
    private GlobalCreationSource(String code)
    {
        this.code = code;
    }
    
    /**
     * Gets the String code for the creation source.
     * 
     * @return String code
     */
    public String getCode()
    {
        return this.code;
    }
    
    /**
     * Parses the index creation sources.
     * 
     * @param code a given code
     * 
     * @return creation source
     */
    public static GlobalCreationSource parse(String code)
    {
        for (GlobalCreationSource source : values())
        {
            // Case-insensitive match on the one-letter code, so "j" parses as JOB.
            if (source.code.equalsIgnoreCase(code))
                return source;
        }
        
        // Unknown or null codes throw rather than default, unlike severity and user type.
        throw new IllegalArgumentException("Invalid index creation source code: " + code);
    }
}
