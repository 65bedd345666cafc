/*
 * Lists a package's inbox states, each stored as a one-letter code. parse maps a code back to its
 * constant ignoring case, and throws IllegalArgumentException for an unknown or null code.
 */
package com.evtenia.dpa.packages;

public enum PackageInboxStatus {

    UNREAD("U"), READ("R"), DELETED("D");

    private String code = null;

    private PackageInboxStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static PackageInboxStatus parse(String code) {

        for (PackageInboxStatus iStatus : PackageInboxStatus.values()) {

            if (iStatus.getCode().equalsIgnoreCase(code)) {
                return iStatus;
            }
        }

        throw new IllegalArgumentException("Invalid package inbox status code: " + code);

    }

}
