/*
 * Lists how a package password can be delivered (email, SMS or not at all), each with a one-letter
 * code and a label string. parse matches a code ignoring case and throws IllegalArgumentException
 * for an unknown or null code.
 */
package com.evtenia.dpa.packages;

public enum PasswordNotificationOptions {

    EMAIL("E", "option.sendPassword.email"),
    SMS("S", "option.sendPassword.sms"),
    NONE("N", "option.sendPassword.none");

    private String code = null;
    private String label = null;

    private PasswordNotificationOptions(String code, String label) {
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
     * Matching ignores case, so "e" parses to EMAIL.
     */
    public static PasswordNotificationOptions parse(String code) {

        for (PasswordNotificationOptions iPnO : PasswordNotificationOptions.values()) {

            if (iPnO.getCode().equalsIgnoreCase(code)) {
                return iPnO;
            }
        }

        throw new IllegalArgumentException("Invalid password notification option code: " + code);

    }


}
