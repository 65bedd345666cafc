/*
 * Lists the transfer directions, each with a one-letter code, and parses a code back into its
 * constant.
 */
package com.evtenia.ga.data.db.dashboard;

public enum TransferType 
{
    UPLOAD("U"), DOWNLOAD("D"),
    Both("B");    
    private String code = null;

    TransferType(String code) {
        this.code = code;
    }    
    public String getCode() {
        return this.code;
    } 
    /**
     * Matching ignores case, so "u" gives UPLOAD; an unknown or null code throws
     * IllegalArgumentException.
     */
    public static TransferType parse(String code)
    {
        TransferType [] types = TransferType.values();
        for(TransferType tt : types) {
            if(tt.getCode().equalsIgnoreCase(code)) {
                return tt;
            }
        }
        throw new IllegalArgumentException("Invalid Transfer Type Code: " + code);
    }
}
