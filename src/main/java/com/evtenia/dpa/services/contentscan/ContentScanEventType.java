package com.evtenia.dpa.services.contentscan;

/**
 * Each constant pairs a numeric code with a lowercase name.
 */
public enum ContentScanEventType {
    ANTIVIRUS_SCAN_SKIPPED(1200, "antivirus_scan_skipped"),
    ANTIVIRUS_SCAN_SUCCESSFUL(1201, "antivirus_scan_successful"),
    ANTIVIRUS_SCAN_FAILED(1202, "antivirus_scan_failed"),
    ANTIVIRUS_SCAN_UNREACHABLE(1203, "antivirus_scan_unreachable");

    private int code = -1;
    private String name = null;

    ContentScanEventType(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Looks each constant up by linear scan over values(); a code with no constant, such as 1204,
     * throws IllegalArgumentException instead of returning null.
     */
    public static ContentScanEventType parse(int code) {
        for (ContentScanEventType e : ContentScanEventType.values()) {
            if (e.code == code)
                return e;
        }

        throw new IllegalArgumentException("Invalid ContentScanEventType code: " + code);
    }
}
