package com.evtenia.ga.data.db.auditlog.sourcedata;

/**
 * Enumerates the possible severity types.
 */
public enum GlobalIndexSeverity
{
    SUCCESS ("S", "Successful"),
    FAILED ("F", "Failed"),
    WARNING ("W", "Warning"),
    UNKNOWN ("U", "Unknown");

    private String code = null;
    private String label = null;
    
    /**
     * Constructor.
     * 
     * @param code code
     * @param label label
     */
    private GlobalIndexSeverity(String code, String label)
    {
        this.code = code;
        this.label = label;
    }
    
    /**
     * Gets the code for the severity.
     * 
     * @return code
     */
    public String getCode()
    {
        return this.code;
    }
    
    /**
     * Gets the label for the severity.
     * 
     * @return label
     */
    public String getLabel()
    {
        return this.label;
    }
    
    /**
     * Parses a given code.
     * 
     * @param code a given code
     * 
     * @return severity type
     */
    public static GlobalIndexSeverity parse(String code)
    {
        for (GlobalIndexSeverity severity : values())
        {
            // Single-letter codes compared without regard to case.
            if (severity.code.equalsIgnoreCase(code))
                return severity;
        }
        
        // Unknown or null codes fall back to UNKNOWN rather than throwing, so bad stored values
        // still load.
        return GlobalIndexSeverity.UNKNOWN;
    }
}
