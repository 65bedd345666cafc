/*
 * Lists the receipt request options, each printing its lowercase label through toString.
 */
package com.evtenia.dpa.ghttps.as;

public enum RequestReceipt {
    SIGNED("signed"),

    UNSIGNED("unsigned"),

    NONE("none");

    String label = null;

    private RequestReceipt(String label) {
        this.label = label;
    }

    public String toString() {
        return this.label;
    }
}
