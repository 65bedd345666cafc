/*
 * Lists the choices for an AS2 upload directory, each with a display label and a stored integer
 * code, and parses either form back to a constant.
 */
package com.evtenia.dpa.ghttps.as2;

public enum AS2UploadDirOption
{
    DEFAULT("Default",-1),
    HOME_DIRECTORY("Home Directory",0),
    OTHER("Other...",1);

    String label = null;
    int code = 0;
    AS2UploadDirOption(String label,int code)
    {
        this.label = label;
        this.code = code;
    }

    /**
     * Matching ignores case, so "home directory" parses to HOME_DIRECTORY. An unknown label,
     * including null, throws IllegalArgumentException.
     */
    public static AS2UploadDirOption parse(String label)
    {
        for (AS2UploadDirOption mode : values())
            if (mode.label.equalsIgnoreCase(label))
                return mode;
        throw new IllegalArgumentException("Unknown or unsupported AS2 Upload Directory option: " + label);
    }

    /**
     * Codes map -1 to DEFAULT, 0 to HOME_DIRECTORY and 1 to OTHER, and any other value throws
     * IllegalArgumentException.
     */
    public static AS2UploadDirOption parse(int code)
    {
        for (AS2UploadDirOption mode : values())
            if (mode.code == code)
                return mode;
        throw new IllegalArgumentException("Unknown or unsupported AS2 Upload Directory option: " + code);
    }

    /**
     * Returns the display label, so toString output parses back to the same constant through
     * parse(String).
     */
    public String toString()
    {
        return this.label;
    }

    public int getCode() {
        return code;
    }
}
