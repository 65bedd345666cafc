package com.evtenia.ga.data.db.dashboard;

/**
 * Enum class that represent all possible types of aggregate data from transfer 
 * history
 *
 */
public enum AggregateTransferType 
{
    /**
     * Each one-letter code is the form stored and passed to parse.
     */
    NUMBER_OF_TRANSFERS("N"),
    BYTES_TRANSFERED("B");
    
    private String code = null;
    
    /**
     * Constructor
     * 
     * @param code
     */
    AggregateTransferType (String code) 
    {
        this.code = code;
    }
    
    /**
     * Get Code
     * 
     * @return String
     */
    public String getCode() 
    {
        return this.code;
    }
    
    /**
     * Parse the passed in code to find the enum value that corresponds.
     * 
     * @param code
     * @return AggregateTransferType
     */
    public static AggregateTransferType parse(String code) 
    {
        AggregateTransferType[] values = AggregateTransferType.values();
        
        for (AggregateTransferType type : values) {
            // Matching ignores case, so "n" and "N" both parse. A null code matches nothing.
            if ( type.getCode().equalsIgnoreCase(code) ) {
                return type;
            }
        }
        
        // An unknown code throws, rather than returning null.
        throw new IllegalArgumentException("Invalid Aggregate Transfer Type Code: " + code);
    }
}
