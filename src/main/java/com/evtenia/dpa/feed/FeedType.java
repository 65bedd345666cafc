package com.evtenia.dpa.feed;

/**
 * Identifies all possible types of feed URL parameter values.
 * 
 * PERMANENT = Paid license
 * EVALUATION = Evaluation license
 * FREE = Free license
 * LIMITED_FREE_TRIAL = Limited free trial
 * NO_LICENSE = No license installed yet
 * 
 */
public enum FeedType 
{
    /**
     * The codes are the values sent as the "l" query parameter of the feed URL.
     */
    PERMANENT("PAID"), 
    EVALUATION("EVAL"), 
    FREE("FREE"), 
    LIMITED_FREE_TRIAL("LFT"), 
    NO_LICENSE("NONE");

    
    private String code = null;

    
    /**
     * Constructor
     * 
     * @param code
     */
    FeedType(String code) 
    {
        this.code = code;
    }

    
    /**
     * Returns the code of the enumerated type.
     * 
     * @return The code of the enum.
     */
    public String getCode() 
    {
        return code;
    }

    
    /**
     * Returns the FeedType enum that matches the input code. If
     * the input code does not match, an IllegalArgumentException is
     * thrown.
     * 
     * @param code The code of the enum.
     * @return The FeedType corresponding to the input code.
     * @throws IllegalArgumentException if the input code does not match.
     */
    public static FeedType parse(String code) 
    {
        for (FeedType type : values()) 
        {
            // Matching ignores case, so "eval" and "EVAL" both give EVALUATION; a null code
            // matches nothing and throws.
            if (type.getCode().equalsIgnoreCase(code)) 
            {
                return type;
            }
        }
        throw new IllegalArgumentException("Invalid FeedType Code: " + code);
    }

}
