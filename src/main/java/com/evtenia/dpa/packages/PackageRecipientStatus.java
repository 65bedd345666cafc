/*
 * Lists the delivery states of a single recipient, each stored as a one-letter code. parse maps a
 * code back ignoring case and throws IllegalArgumentException for an unknown or null code.
 */
package com.evtenia.dpa.packages;

public enum PackageRecipientStatus {

    NOT_SENT("N"), SENT("S"), FAILED("F"), READ("R");

    private String code = null;

    private PackageRecipientStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static PackageRecipientStatus parse(String code) {

        for (PackageRecipientStatus iStatus : PackageRecipientStatus.values()) {

            if (iStatus.getCode().equalsIgnoreCase(code)) {
                return iStatus;
            }
        }

        throw new IllegalArgumentException("Invalid package recipient status code: " + code);

    }

}
