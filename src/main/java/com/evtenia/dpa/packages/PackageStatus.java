/*
 * Lists a package's lifecycle states, each with a two-letter code and a label string. parse finds
 * the constant whose code matches ignoring case, and throws IllegalArgumentException for an
 * unknown or null code.
 */
package com.evtenia.dpa.packages;

public enum PackageStatus {

    DRAFT("DR", "option.packageStatus.draft"),
    ACTIVE("AC", "option.packageStatus.active"),
    INACTIVE("IN", "option.packageStatus.inactive"),
    REVOKED("RE", "option.packageStatus.revoked"),
    /**
     * The label for DELETED ends in userDeleted, not deleted.
     */
    DELETED("DE", "option.packageStatus.userDeleted"),
    DENIED("DN", "option.packageStatus.denied"),
    TEMPLATE("TP", "option.packageStatus.template");

    private String code = null;
    private String label = null;

    private PackageStatus(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public static PackageStatus parse(String code) {

        for (PackageStatus iStatus : PackageStatus.values()) {

            if (iStatus.getCode().equalsIgnoreCase(code)) {
                return iStatus;
            }
        }

        throw new IllegalArgumentException("Invalid package status code: " + code);

    }

}
