/*
 * Lists the actions taken when a target file already exists, each with a label and an integer
 * code, and can be parsed from either. NOTSPECIFIED carries the label "Default" and the code -1.
 */
package com.evtenia.dpa.ghttps.as;

public enum WhenFileExists {
    NOTSPECIFIED("Default", -1),

    RENAME("Rename", 0),

    APPEND("Append", 1),

    OVERWRITE("Overwrite", 2),

    ERROR("Error", 3);

    String label = null;
    int code = 0;

    private WhenFileExists(String label, int code) {
        this.label = label;
        this.code = code;
    }

    /**
     * Labels are compared without case, so "overwrite" gives OVERWRITE; an unknown label, or null,
     * throws.
     */
    public static WhenFileExists parse(String label) {
        WhenFileExists[] values = values();
        for (int index = 0; index < values.length; index++) {
            if (values[index].label.equalsIgnoreCase(label)) {
                return values[index];
            }
        }
        throw new IllegalArgumentException("Unknown or unsupported when file exists option: " + label);
    }

    /**
     * Each code belongs to one constant, so 2 gives OVERWRITE and -1 gives NOTSPECIFIED; any other
     * code throws.
     */
    public static WhenFileExists parse(int code) {
        WhenFileExists[] values = values();
        for (int index = 0; index < values.length; index++) {
            if (values[index].code == code) {
                return values[index];
            }
        }
        throw new IllegalArgumentException("Unknown or unsupported when file exists option: " + code);
    }

    public String toString() {
        return this.label;
    }

    public int getCode() {
        return code;
    }
}
