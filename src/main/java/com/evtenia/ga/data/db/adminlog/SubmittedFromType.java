package com.evtenia.ga.data.db.adminlog;

/**
 * Submitted From Type Enum, which specifies where the
 * audited item was submitted from.
 *
 */
public enum SubmittedFromType {
    /**
     * Administration Panel
     */
    ADMIN("A"),
    /**
     * Generic GACMD
     */
    GACMD("G"),
    /**
     * GACMD RESTFul Implementation
     */
    GACMD_REST("R"),
    /**
     * GACMD SOAP Implementation
     */
    GACMD_SOAP("S"),
    /**
     * GACMD CLI Implementation
     */
    GACMD_CLI("C");


    //Code
    private String code = null;

    /**
     * Constructor
     *
     * @param code   Wrapper Code
     */
    private SubmittedFromType(String code) {
        this.code = code;
    }

    /**
     * Get the Code Information
     *
     * @return Wrapper Code
     */
    public String getCode() {
        // This single letter is what AdminLogVO's v2 checksum hashes, so changing a code
        // invalidates existing checksums.
        return (code);
    }

    /**
     * Parse the Enum from the code
     *
     * @param wc Wrapper Code
     * @return Enum or NULL if not Found
     */
    public static SubmittedFromType parse(String wc) {
        // An unknown or null code returns null instead of throwing, which the v2 checksum hashes
        // as "null".
        for (SubmittedFromType submittedFromType : SubmittedFromType.values()) {
            if (submittedFromType.getCode().equalsIgnoreCase(wc)) {
                return (submittedFromType);
            }
        }
        return null;
    }
}
