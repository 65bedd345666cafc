package com.evtenia.ga.data.db.auditlog.sourcedata;

/**
 * Enumerates the possible modules (aka categories) for the global index table.
 */
public enum GlobalIndexModule
{
    /**
     * The fields are the stored short code, the display label and the lower camel case key. Codes
     * vary in length, from "AS2" to "GFST".
     */
    AS2 ("AS2","AS2","as2"),
    AS4 ("AS4","AS4","as4"),
    FTP ("FTP","FTP","ftp"),
    /**
     * Stored codes are abbreviated ("FTS" for FTPS, "SFT" for SFTP), so look them up through parse
     * rather than the enum name.
     */
    FTPS ("FTS","FTPS","ftps"),
    SFTP ("SFT","SFTP","sftp"),
    GOFAST ("GFST","GoFast","gofast"),
    GODRIVE ("GD", "GoDrive","godrive"),
    SECUREMAIL ("SM", "Secure Mail","secureMail"),
    SECUREFOLDERS ("SF", "Secure Folders","secureFolders"),
    PROJECTS ("PR", "Projects","projects"),
    TRIGGERS ("TR", "Triggers","triggers"),
    NO_MODULE ("NM", "No Module","noModule"),
    SECUREFORMS ("SFM", "Secure Forms","secureForms"),
    SERVICE_LEVEL_AGREEMENTS ("SLA", "Service Level Agreements","serviceLevelAgreements"),
    PESIT ("PST","PeSIT","pesit"),
    ANTIVIRUS ("AV","Antivirus","antivirus");
    
        
    private String code = null;
    private String label = null;
    /**
     * This field shadows Enum.name(); getName returns this key, not the constant name.
     */
    private String name = null;
    
    /**
     * Constructor.
     * 
     * @param code
     * @param label
     * @param name
     */
    private GlobalIndexModule(String code, String label, String name)
    {
        this.code = code;
        this.label = label;
        this.name = name;
    }
    
    /**
     * Gets the String code for the module.
     * 
     * @return String code
     */
    public String getCode()
    {
        return this.code;
    }
    
    /**
     * Gets the label for the module.
     * 
     * @return label
     */
    public String getLabel()
    {
        return this.label;
    }
    
    /**
     * Gets the name of the module
     * 
     * @return name
     */
    public String getName()
    {
        return this.name;
    }
  
    /**
     * Parses the given category.
     * 
     * @param code a given code
     * @return category type
     */
    public static GlobalIndexModule parse(String code)
    {
        for (GlobalIndexModule indexCategory : values())
        {
            // Case-insensitive match on the short code, so "ftp" parses as FTP.
            if (indexCategory.code.equalsIgnoreCase(code))
                return indexCategory;
        }
        
        // Unmatched or null codes throw IllegalArgumentException.
        throw new IllegalArgumentException("Invalid index module type code: " + code);
    }
    
}
