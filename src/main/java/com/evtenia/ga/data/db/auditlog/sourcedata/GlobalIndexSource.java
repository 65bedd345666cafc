package com.evtenia.ga.data.db.auditlog.sourcedata;

/**
 * Enumerates the possible source types for the global index table.
 */
public enum GlobalIndexSource
{
    /**
     * The codes mix cases ("https", "pesit", "contentScan"); parse ignores case, so codes must
     * stay unique regardless of case.
     */
    PROJECT_JOB_LOG ("PJL"),
    PROJECT_FILE_LOG ("PFL"),
    GODRIVE ("GD"),
    HTTPS ("https"),
    FTP ("FTP"),
    FTPS ("FTS"),
    SFTP ("SFT"),
    GOFAST ("GoFast"),
    AS2 ("AS2"),
    AS4 ("AS4"),
    TRIGGERS ("TRG"),
    SERVICE_LEVEL_AGREEMENTS ("SLA"),
    PESIT ("pesit"),
    CONTENT_SCAN ("contentScan");
    
    private String code = null;
    
    /**
     * Constructor.
     * 
     * @param code
     */
    private GlobalIndexSource(String code)
    {
        this.code = code;
    }
    
    /**
     * Gets the String code for the source.
     * 
     * @return String code
     */
    public String getCode()
    {
        return this.code;
    }
    
    /**
     * Parses a given code.
     * 
     * @param code a given code
     * 
     * @return source type
     */
    public static GlobalIndexSource parse(String code)
    {
        for (GlobalIndexSource source : values())
        {
            // Case-insensitive comparison, so "ftp" parses as FTP.
            if (source.code.equalsIgnoreCase(code))
                return source;
        }
        
        // Unmatched or null codes throw IllegalArgumentException.
        throw new IllegalArgumentException("Invalid index category type code: " + code);
    }
}
