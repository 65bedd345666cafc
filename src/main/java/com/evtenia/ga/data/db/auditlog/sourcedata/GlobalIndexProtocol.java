package com.evtenia.ga.data.db.auditlog.sourcedata;

/**
 * Enumerates the possible protocol types for the global index table.
 */
public enum GlobalIndexProtocol
{
    /**
     * Codes match the module and source codes for FTP, FTPS, SFTP, AS2 and AS4, but GOFAST is
     * stored as "GoFast" here and as "GFST" in modules.
     */
    HTTPS ("HT", "https"),
    AS2 ("AS2", "as2"),
    AS4 ("AS4", "as4"),
    FTP ("FTP", "ftp"),
    FTPS ("FTS","ftps"),
    SFTP ("SFT","sftp"),
    GOFAST ("GoFast", "gofast"),
    PESIT ("PST", "pesit"),
    NO_PROTOCOL ("NP","noProtocol");
    
    
    private String code = null;
    /**
     * Like GlobalIndexModule, this field shadows Enum.name().
     */
    private String name = null;
    
    /**
     * Constructor.
     * 
     * @param code
     * @param name
     */
    private GlobalIndexProtocol(String code, String name)
    {
        this.code = code;
        this.name = name;
    }
    
    /**
     * Gets the String code for the protocol.
     * 
     * @return String code
     */
    public String getCode()
    {
        return this.code;
    }
 
    /**
     * Gets the name for the protocol.
     * 
     * @return name
     */
    public String getName()
    {
        return this.name;
    }
    
    /**
     * Parses a given String.
     * 
     * @param code a given code
     * 
     * @return protocol type
     */
    public static GlobalIndexProtocol parse(String code)
    {
        for (GlobalIndexProtocol protocol : values())
        {
            // Case-insensitive, so "gofast" also parses as GOFAST.
            if (protocol.code.equalsIgnoreCase(code))
                return protocol;
        }
        
        // Unmatched or null codes throw IllegalArgumentException.
        throw new IllegalArgumentException("Invalid index protocol type code: " + code);
    }
}
