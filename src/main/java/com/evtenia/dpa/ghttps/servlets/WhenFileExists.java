/*
 * Lists the actions available when a target file already exists, and parse turns a string into one
 * of them.
 */
package com.evtenia.dpa.ghttps.servlets;

public enum WhenFileExists
{
    RENAME,
    OVERWRITE,
    SKIP,
    ERROR;
    
    public static WhenFileExists parse(String v)
    {
        for (WhenFileExists o: WhenFileExists.values())
        {
            // Matching ignores case, so "skip" gives SKIP; null or an unknown value matches no
            // constant and reaches the IllegalArgumentException.
            if (o.toString().equalsIgnoreCase(v))
                return(o);
        }
        throw new IllegalArgumentException("Invalid option for whenFileExists: " + v);
    }
}
