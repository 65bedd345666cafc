package com.evtenia.dpa.services.triggers.action;

/*
 * Importance levels of an outgoing email, with the value used for the "importance" header.
 */
public enum ImportanceType {
    /**
     * Each label is the exact value written to the "importance" header of an outgoing message.
     */
    LOW("low"), NORMAL("normal"), HIGH("high");
    private String label = null;

    ImportanceType(String l) {
        label = l;
    }

    public String getLabel() {
        return label;
    }

    public String toString() {
        return label;
    }

    /**
     * Matches a label ignoring case, so "HIGH" and "High" both give HIGH; unknown or null input
     * returns null rather than throwing.
     */
    public static ImportanceType parse(String label) {
        for (ImportanceType o : values()) {
            if (o.getLabel().equalsIgnoreCase(label)) {
                return o;
            }
        }
        return null;
    }
}
