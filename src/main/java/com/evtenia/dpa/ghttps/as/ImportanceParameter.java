/*
 * Maps the optional and required importance keywords to constants. parse compares the label
 * without case and throws IllegalArgumentException for anything else, including null. toString
 * prints the label, so values round-trip.
 */
package com.evtenia.dpa.ghttps.as;

public enum ImportanceParameter {
    OPTIONAL ("optional"),

    REQUIRED ("required");

    private String label = null;

    private ImportanceParameter(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public static ImportanceParameter parse(String importanceParameter) {
        ImportanceParameter[] values = values();
        for (int index = 0; index < values.length; index++) {
            if (values[index].label.equalsIgnoreCase(importanceParameter)) {
                return values[index];
            }
        }
        throw new IllegalArgumentException("Unknown or unsupported importance parameter: " + importanceParameter);
    }

    public String toString() {
        return this.label;
    }
}
