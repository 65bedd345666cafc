/*
 * Lists a package's sending states, each with a two-letter code for storage and a label string.
 * parse returns the constant whose code matches ignoring case, and throws IllegalArgumentException
 * for an unknown or null code.
 */
package com.evtenia.dpa.packages;

public enum PackageSendStatus {

    NOT_SENT("NS", "option.packageSendStatus.notSent"),
    PENDING("PE", "option.packageSendStatus.pending"),
    SENDING("SE", "option.packageSendStatus.sending"),
    /**
     * Codes need not echo constant names: ALL_EMAILS_SENT is stored as SU and SOME_EMAILS_SENT as
     * PA.
     */
    ALL_EMAILS_SENT("SU", "option.packageSendStatus.success"),
    SOME_EMAILS_SENT("PA", "option.packageSendStatus.partialSuccess"),
    FAILED("FA", "option.packageSendStatus.failed"),
    DENIED_SENDING("DS", "option.packageSendStatus.deniedSending");

    private String code = null;
    private String label = null;

    private PackageSendStatus(String code, String label) {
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
     * Scans values() in declaration order, so lowercase "su" also returns ALL_EMAILS_SENT.
     */
    public static PackageSendStatus parse(String code) {

        for (PackageSendStatus iStatus : PackageSendStatus.values()) {

            if (iStatus.getCode().equalsIgnoreCase(code)) {
                return iStatus;
            }
        }

        throw new IllegalArgumentException("Invalid package send status code: " + code);

    }

}
