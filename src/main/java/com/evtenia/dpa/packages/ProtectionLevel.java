/*
 * Lists how a package is protected (by URL, password or certified delivery), each with a
 * one-letter code and a label string. parse matches the code ignoring case and throws
 * IllegalArgumentException for any other value.
 */
package com.evtenia.dpa.packages;

public enum ProtectionLevel {

    URL("U", "option.protectionLevel.url"),
    PASSWORD("P", "option.protectionLevel.password"),
    CERTIFIED_DELIVERY("C", "option.protectionLevel.certified");

    private String code = null;
    private String label = null;

    private ProtectionLevel(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Example: "c" returns CERTIFIED_DELIVERY, while "X" matches no code and throws.
     */
    public static ProtectionLevel parse(String code) {

        for (ProtectionLevel iPL : ProtectionLevel.values()) {

            if (iPL.getCode().equalsIgnoreCase(code)) {
                return iPL;
            }
        }

        throw new IllegalArgumentException("Invalid protection level code: " + code);

    }

}
