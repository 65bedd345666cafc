/*
 * The two kinds of address book, each with a short code, a display label and a message property
 * key.
 */
package com.evtenia.ga.core.addressbook;

public enum BookType {

    PERSONAL("P", "Personal", "label.personal"),
    SHARED("S", "Shared", "label.shared");

    private String code = null;
    private String label = null;
    private String property = null;

    private BookType(
        String pCode,
        String pLabel,
        String pProperty
    ) {
        code = pCode;
        label = pLabel;
        property = pProperty;
    }


    public String getCode()  {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getProperty() {
        return property;
    }


    /**
     * Matches the code case-insensitively, so "p" and "P" both give PERSONAL.
     */
    public static BookType parse(
        String pCode
    ) {
        for (BookType lType : BookType.values()) {
            if (lType.getCode().equalsIgnoreCase(pCode)) {
                return lType;
            }
        }
        // Reached for any unmatched code, including null, since equalsIgnoreCase(null) is false.
        throw new IllegalArgumentException(
            "Unsupported BookType type: " + pCode);
    }

}
