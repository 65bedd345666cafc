/*
 * Names the two MDN delivery modes, each with a full label and a one-letter code; parse accepts
 * either form.
 */
package com.evtenia.dpa.ghttps.as;

public enum MdnType {
    ASYNCHRONOUS("asynchronous", "a"),

    SYNCRONOUS("synchronous", "s");

    private String label = null;
    private String code = null;

    private MdnType(String label, String code) {
        this.label = label;
        this.code = code;
    }

    public String getLabel() {
        return this.label;
    }

    public String getCode() {
        return code;
    }

    /**
     * The label is compared without case but the code exactly, so "Synchronous" and "s" give
     * SYNCRONOUS. "S" throws IllegalArgumentException, as does null.
     */
    public static MdnType parse(String mdnType) {
        MdnType mdn = null;
        MdnType[] values = values();
        for (int index = 0; index < values.length; index++) {
            if (values[index].label.equalsIgnoreCase(mdnType) ||
                    values[index].code.equals(mdnType)) {
                mdn = values[index];
                break;
            }
        }

        if (mdn == null) {
            throw new IllegalArgumentException("Unknown or unsupported mdn type: " + mdnType);
        }
        return mdn;
    }
}
