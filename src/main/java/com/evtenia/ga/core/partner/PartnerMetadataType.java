/*
 * Maps each partner metadata type to the key prefix it is stored under in the database, and parses
 * a prefix back to its type.
 */
package com.evtenia.ga.core.partner;

/**
 * Enum for the prefix use in the database for key-value pairs in metadata
 *
 */
public enum PartnerMetadataType
{
    EDI ("edi"),
    CUSTOM ("");
    
    private String prefix = null;
    
    private PartnerMetadataType(String prefix) {
        this.prefix = prefix;
    }
    
    public String getPrefix()
    {
        return this.prefix;
    }
    
    public static PartnerMetadataType parseByPrefix(String prefix)
    {
        // Matching ignores case, so "EDI" parses as EDI; a null or unknown prefix matches no type
        // and reaches the exception below.
        for (PartnerMetadataType type : PartnerMetadataType.values())
            if (type.getPrefix().equalsIgnoreCase(prefix))
                return type;
        
        throw new IllegalArgumentException("Unrecongized PartnerMetadataType code '" + prefix + "'.");
    }
    
    
}
